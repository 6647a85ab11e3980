/*
 * Reacts only to drags by the user. It shows the dragged position in the current-time label and,
 * while a playlist is playing, seeks the service there. Changes made by code are ignored, and so
 * are touch start and stop. No audio service means not even the label changes.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio75243 activity;

	SeekBarListener(Audio75243 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser) {
			if(activity.audioService != null) {
				if(activity.isPlayingPlaylist()) {
					activity.audioService.seekTo(progress);
				}

				activity.setCurrentTime(TimeFormatter.format(progress));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
