package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.ScrollView;

final class ScrollToSavedPositionCopy implements Runnable
	{
		final Audio75253 activity;
		final ScrollView scroll;

		ScrollToSavedPositionCopy(final Audio75253 a, final ScrollView scroll)
		{
			this.activity = a;
			this.scroll = scroll;
		}

		@Override
		public void run()
		{
			// Reads mTrackInfoScrollY when run, not when built. The horizontal offset is always 0.
			this.scroll.scrollTo(0, this.activity.mTrackInfoScrollY);
		}
	}
