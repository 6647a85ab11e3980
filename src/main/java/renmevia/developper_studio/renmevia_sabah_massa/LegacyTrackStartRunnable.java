package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Opens the info dialog with only title and description from the track; every other field is reset to
 * empty first.
 */
final class LegacyTrackStartRunnable implements Runnable {

	final Audio75234 activity;
	final AudioItem track;

	LegacyTrackStartRunnable(Audio75234 activity, AudioItem track) {
		super();

		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.loadTask = null;

		// Save important data
		activity.trackInfoTitle = track.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();

		activity.infoScrollY = 0;

		// Show info dialog
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
