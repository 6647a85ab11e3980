package renmevia.developper_studio.renmevia_sabah_massa;

import android.view.View;

final class BlinkRunnable4 implements Runnable
	{
		final Audio75253 activity;

		BlinkRunnable4(final Audio75253 a)
		{
			this.activity = a;
		}

		@Override
		public void run()
		{
			if (this.activity.timeCurrent != null)
			{
				// trackInfoRequested serves as the blink phase. Each run flips it, so visibility
				// alternates between calls.
				if (this.activity.trackInfoRequested)
				{
					this.activity.timeCurrent.setVisibility(View.VISIBLE);
				}
				else
				{
					this.activity.timeCurrent.setVisibility(View.INVISIBLE);
				}

				this.activity.trackInfoRequested = !this.activity.trackInfoRequested;
			}
		}
	}
