package renmevia.developper_studio.renmevia_sabah_massa;

import android.view.View;

final class BlinkRunnable4 implements Runnable
	{
		final Audio75253 activity;
		private boolean timeHidden;

		BlinkRunnable4(final Audio75253 a)
		{
			this.activity = a;
		}

		@Override
		public void run()
		{
			if (this.activity.mTimeCurrent != null)
			{
				// timeHidden serves as the blink phase. Each run flips it, so visibility
				// alternates between calls.
				if (this.timeHidden)
				{
					this.activity.mTimeCurrent.setVisibility(View.VISIBLE);
				}
				else
				{
					this.activity.mTimeCurrent.setVisibility(View.INVISIBLE);
				}

				this.timeHidden = !this.timeHidden;
			}
		}
	}
