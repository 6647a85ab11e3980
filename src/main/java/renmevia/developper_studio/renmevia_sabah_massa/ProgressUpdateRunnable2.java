/*
 * Copies the service's position into the seek bar and time label, then re-posts mProgressUpdater
 * after 1000 ms while the service is playing. With a null mService or mSeekBar nothing happens and
 * no repost is made.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class ProgressUpdateRunnable2 implements Runnable
	{
		final Audio75253 activity;

		ProgressUpdateRunnable2(final Audio75253 a)
		{
			this.activity = a;
		}

		@Override
		public void run()
		{
			if (this.activity.mService != null)
			{
				if (this.activity.mSeekBar != null)
				{
					final int progress = this.activity.mService.getPosition();

					// A position of -1 is still passed to setProgress, but the label shows "0:00"
					// instead of a formatted time.
					if (progress != -1)
					{
						this.activity.mSeekBar.setProgress(progress);
						this.activity.setTimeCurrent(TimeFormatter.format(progress));
					}
					else
					{
						this.activity.mSeekBar.setProgress(progress);
						this.activity.setTimeCurrent("0:00");
					}

					if (this.activity.mService.isPlaying())
					{
						// Once playback stops or pauses the chain ends, and it must be posted
						// again to resume.
						this.activity.mSeekBar.postDelayed(this.activity.mProgressUpdater, 1000);
					}
				}
				else
				{
				}
			}
		}
	}
