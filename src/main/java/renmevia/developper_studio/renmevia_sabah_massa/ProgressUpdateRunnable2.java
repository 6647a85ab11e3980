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
			if (this.activity.audioService != null)
			{
				if (this.activity.seekBar != null)
				{
					final int progress = this.activity.audioService.getPosition();

					// A position of -1 is still passed to the seek bar, but the label shows 0:00.
					if (progress != -1)
					{
						this.activity.seekBar.setProgress(progress);
						this.activity.setTimeCurrent(Audio75253.access$3000(progress));
					}
					else
					{
						this.activity.seekBar.setProgress(progress);
						this.activity.setTimeCurrent("0:00");
					}

					// Reposts itself every 1000 ms only while playing. Once playback stops,
					// updates end until it is posted again.
					if (this.activity.audioService.isPlaying())
					{
						this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
					}
				}
				else
				{
					Audio75253.access$4000();
				}
			}
		}
	}
