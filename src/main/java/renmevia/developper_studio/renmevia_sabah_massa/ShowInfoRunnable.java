/*
 * Removes dialog 3, clears the pending item and the load task, and fills the track info from the
 * item alone. It resets scroll and sets showingTrackInfo before dialog 2 opens.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Shows dialog 2 with only the item's title and description. All other fields are blank.
 */
final class ShowInfoRunnable implements Runnable {

	final Audio75245 activity;
	final AudioItem item;
	
	ShowInfoRunnable(Audio75245 audio75245, AudioItem audioitem) {
		activity = audio75245;
		item = audioitem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio75245.clearPendingItem(activity);
		Audio75245.clearInfoLoadTask(activity);
		// Only title and description come from the item, so the dialog shows no metadata even if
		// some was loaded earlier.
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio75245.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
	
}
