package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Opens the info dialog with only title and description from the track; every other field is reset to
 * empty first.
 */
final class PlayerTrackStartRunnable implements Runnable {

	final Audio75243 activity;
	final AudioItem track;

	PlayerTrackStartRunnable(Audio75243 activity, AudioItem track) {
		super();

		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.trackInfoItem = null;
		activity.trackInfoLoader = null;

		// Save important data
		activity.trackInfoTitle = track.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();

		activity.trackInfoScrollY = 0;

		// Show info dialog
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
