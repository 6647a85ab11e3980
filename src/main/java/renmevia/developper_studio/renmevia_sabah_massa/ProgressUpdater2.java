/*
 * Periodic task that copies the player's position into the seek bar and the current-time label,
 * and posts again every 1000 ms while playing.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class ProgressUpdater2 implements Runnable {

	final Audio75245 activity;
	
	ProgressUpdater2(Audio75245 audio75245) {
		activity = audio75245;
	}
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getPosition();
				// A position of -1 is still passed to setProgress, but the label shows 0:00
				// instead of a formatted time.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(Audio75245.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent("0:00");
				}

				if (activity.audioService.isPlaying()) {
					// It posts activity.progressUpdater rather than this. Once playback is not
					// playing, no new post is made and the cycle ends.
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
				}
			} else {
			}
		}
	}

}
