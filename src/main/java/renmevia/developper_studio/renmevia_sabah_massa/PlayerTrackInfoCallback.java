package renmevia.developper_studio.renmevia_sabah_massa;

final class PlayerTrackInfoCallback implements MetadataListener {

	final Audio75243 activity;
	final AudioItem track;

	PlayerTrackInfoCallback(Audio75243 activity, AudioItem track) {
		super();

		this.activity = activity;
		this.track = track;
	}

	/**
	 * Fills the activity's track info fields for this track and opens the info dialog.
	 */
	@Override
	public final void onTrackInfo(TrackInfo2 trackInfo) {
		activity.removeDialog(3);
		Audio75243.access$5000(activity);

		// Save important data
		activity.trackInfoTitle = track.getTitle();

		// A null result still opens the dialog, with empty artist, album and year so values from
		// an earlier track never show.
		if(trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoGenre = track.getGenre();

		Audio75243.access$4600(activity);

		// Show info dialog
		activity.showingTrackInfo = true;
		Audio75243.access$5300(activity);
		activity.showDialog(2);
	}

}
