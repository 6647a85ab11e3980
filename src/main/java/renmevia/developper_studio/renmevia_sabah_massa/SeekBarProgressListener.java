/*
 * Acts only on progress changes made by the user, so calls to setProgress from code are ignored. A
 * drag seeks the service only while isPlayingPlaylist holds, but it updates the time label
 * whenever mService is set.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener
	{
		final Audio75253 activity;

		SeekBarProgressListener(final Audio75253 a)
		{
			this.activity = a;
		}

		@Override
		public void onProgressChanged(SeekBar seek_bar, int progress, boolean from_user)
		{
			if (from_user)
			{
				if (this.activity.mService != null)
				{
					// When this check fails, the label still moves with the thumb although
					// playback position is unchanged.
					if (this.activity.isPlayingPlaylist())
					{
						this.activity.mService.seekTo(progress);
					}

					this.activity.setTimeCurrent(TimeFormatter.format(progress));
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	}
