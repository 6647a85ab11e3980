/*
 * Removes dialog 3 and clears pendingItem and infoTask, then fills the track info fields from the
 * item's title and description, blanking artist, album, year and shoutcast. It resets the scroll
 * to 0 and sets showingTrackInfo before dialog 2 is shown, so the dialog callbacks see fresh
 * values.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

// Shows the track info dialog without metadata
	final class ShowTrackInfoTask implements Runnable
	{
		final Audio75250 activity;
		final AudioItem currentItem;

		ShowTrackInfoTask(final Audio75250 activity, final AudioItem item)
		{
			this.activity = activity;
			this.currentItem = item;
		}

		@Override
		public void run()
		{
			this.activity.removeDialog(3);
			this.activity.pendingItem = null;
			this.activity.infoTask = null;
			this.activity.trackInfoTitle = this.currentItem.getTitle();
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
			this.activity.trackInfoShoutcast = "";
			this.activity.trackInfoDescription = this.currentItem.getDescription();
			this.activity.trackInfoScrollY = 0;
			this.activity.showingTrackInfo = true;
			this.activity.showDialog(2);
		}
	}
