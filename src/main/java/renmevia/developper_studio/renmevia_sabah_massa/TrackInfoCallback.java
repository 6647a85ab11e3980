/*
 * Receives metadata for its fixed item, removes dialog 3 and fills the activity's track info
 * fields, taking title and description from the item. It resets the scroll, sets showingTrackInfo
 * and clears infoTask before showing dialog 2.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class TrackInfoCallback implements MetadataListener
	{
		final Audio75250 activity;
		final AudioItem item;

		TrackInfoCallback(final Audio75250 activity, final AudioItem item)
		{
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void onMetadataLoaded(final Metadata metadata)
		{
			this.activity.removeDialog(3);
			this.activity.pendingItem = null;
			this.activity.trackInfoTitle = this.item.getTitle();

			// Null metadata blanks artist, album and year rather than keeping values from a
			// previous item.
			if (metadata != null)
			{
				this.activity.trackInfoArtist = metadata.getArtist();
				this.activity.trackInfoAlbum = metadata.getAlbum();
				this.activity.trackInfoYear = metadata.getYear();
			}
			else
			{
				this.activity.trackInfoArtist = "";
				this.activity.trackInfoAlbum = "";
				this.activity.trackInfoYear = "";
			}

			// Shoutcast is blanked whether or not metadata arrived.
			this.activity.trackInfoShoutcast = "";
			this.activity.trackInfoDescription = this.item.getDescription();
			this.activity.trackInfoScrollY = 0;
			this.activity.showingTrackInfo = true;
			this.activity.infoTask = null;
			this.activity.showDialog(2);
		}
	}
