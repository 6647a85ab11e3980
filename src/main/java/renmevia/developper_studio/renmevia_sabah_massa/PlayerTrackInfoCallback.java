/*
 * When metadata arrives, this closes dialog 3, clears the track-info item and copies the track's
 * title and description, plus artist, album and year from the metadata, into the activity. It then
 * resets the scroll offset, marks the info as showing, drops the loader and opens dialog 2. Null
 * metadata gives empty artist, album and year, and the shoutcast field is always emptied.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class PlayerTrackInfoCallback implements MetadataListener {

	final Audio75243 activity;
	final AudioItem track;

	PlayerTrackInfoCallback(Audio75243 activity, AudioItem track) {
		super();

		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void onMetadataLoaded(Metadata trackInfo) {
		activity.removeDialog(3);
		activity.trackInfoItem = null;

		// Save important data
		activity.trackInfoTitle = track.getTitle();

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
		activity.trackInfoDescription = track.getDescription();

		activity.trackInfoScrollY = 0;

		// Show info dialog
		activity.showingTrackInfo = true;
		activity.trackInfoLoader = null;
		activity.showDialog(2);
	}

}
