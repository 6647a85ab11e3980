/*
 * Scrolls the given ScrollView to trackInfoScrollY, read when run rather than when built, with the
 * horizontal offset always 0.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.ScrollView;

final class ScrollToSavedPosition implements Runnable
	{
		final Audio75250 activity;
		final ScrollView scroll;

		ScrollToSavedPosition(final Audio75250 activity, final ScrollView scroll)
		{
			this.activity = activity;
			this.scroll = scroll;
		}

		@Override
		public void run()
		{
			this.scroll.scrollTo(0, this.activity.trackInfoScrollY);
		}
	}
