/*
 * Receives the loaded metadata for one item, copies it into the activity's track info fields and
 * opens dialog 2 in place of dialog 3.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class MetadataCallback implements MetadataListener {

	final Audio75245 activity;
	final AudioItem item;
	
	MetadataCallback(Audio75245 audio75245, AudioItem audioitem) {
		activity = audio75245;
		item = audioitem;
	}

	@Override
	public final void onMetadataLoaded(Metadata trackinfo) {
		activity.removeDialog(3);
		Audio75245.clearPendingItem(activity);
		
		activity.trackInfoTitle = item.getTitle();
		// Null metadata leaves artist, album and year empty. Title and description always come from
		// the item.
		if (trackinfo != null) {
			activity.trackInfoArtist = trackinfo.getArtist();
			activity.trackInfoAlbum = trackinfo.getAlbum();
			activity.trackInfoYear = trackinfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The shoutcast field is blanked on every call here, whatever the metadata holds.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// Scroll is reset to the top and showingTrackInfo is set before showDialog(2), so the
		// dialog opens at the top with the flag already true.
		Audio75245.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		
		Audio75245.clearInfoLoadTask(activity);
		activity.showDialog(2);
	}
	
}
