/*
 * Applies user drags of the seek bar. It seeks the player when it is playing the playlist and
 * shows the dragged position as the current time.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio75245 activity;

	ProgressSeekListener(Audio75245 audio75245) {
		activity = audio75245;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		// Changes made in code, such as those from the progress updater, have fromUser false and
		// are ignored, so they never loop back into seekTo.
		if (fromUser) {
			if (activity.audioService != null) {
				if (activity.isPlayingPlaylist()) {
					activity.audioService.seekTo(progress);
				}
				
				String time = Audio75245.formatTime(progress);
				activity.setTimeCurrent(time);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}

}
