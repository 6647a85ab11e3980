/*
 * Closes dialog 3, passes the track and load result to setTrackInfo, resets the info scroll offset
 * to the top, marks the info as showing and opens dialog 2. Afterwards it hands the track's uri to
 * hasNewHtml.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class PlayTrackRunnable implements Runnable {

	final Audio75243 activity;
	final AudioItem track;
	final LoadResult loadResult;

	PlayTrackRunnable(Audio75243 activity, AudioItem track, LoadResult loadResult) {
		super();

		this.activity = activity;
		this.track = track;
		this.loadResult = loadResult;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);

		activity.setTrackInfo(track, loadResult);

		activity.trackInfoScrollY = 0;

		// Show info dialog
		activity.showingTrackInfo = true;
		activity.showDialog(2);

		activity.hasNewHtml(track.getUri());
	}
}
