/*
 * Sets the seek bar and the current-time label from the audio service's position. While the
 * service is playing, it posts the activity's seekUpdater again after 1000 ms, so the updates stop
 * once playback stops. Nothing happens if the service or the seek bar is null.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class ProgressUpdateRunnable implements Runnable {

	final Audio75243 activity;

	ProgressUpdateRunnable(Audio75243 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void run() {
		if(activity.audioService != null) {
			if(activity.seekBar != null) {
				final int position = activity.audioService.getPosition();

				if(position != -1) {
					activity.seekBar.setProgress(position);

					activity.setCurrentTime(TimeFormatter.format(position));
				} else {
					// A position of -1 is passed to setProgress unchanged, while the label shows
					// 0:00.
					activity.seekBar.setProgress(position);

					activity.setCurrentTime("0:00");
				}

				// Check if playing
				if(activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
				}
			}
		}
	}
}
