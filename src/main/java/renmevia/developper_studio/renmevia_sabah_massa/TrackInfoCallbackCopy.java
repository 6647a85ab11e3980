/*
 * Fills the activity's track info from the loaded metadata and its fixed item, then replaces
 * dialog 3 with dialog 2, clearing mTrackInfoItem and mPendingTask along the way.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class TrackInfoCallbackCopy implements MetadataListener
	{
		final Audio75253 activity;
		final AudioItem item;

		TrackInfoCallbackCopy(final Audio75253 a, final AudioItem item)
		{
			this.activity = a;
			this.item = item;
		}

		@Override
		public void onMetadataLoaded(final Metadata metadata)
		{
			this.activity.removeDialog(3);
			this.activity.mTrackInfoItem = null;
			this.activity.mTrackInfoTitle = this.item.getTitle();

			// If no metadata arrived, artist, album and year become empty strings so stale text
			// from an earlier track is not shown.
			if (metadata != null)
			{
				this.activity.mTrackInfoArtist = metadata.getArtist();
				this.activity.mTrackInfoAlbum = metadata.getAlbum();
				this.activity.mTrackInfoYear = metadata.getYear();
			}
			else
			{
				this.activity.mTrackInfoArtist = "";
				this.activity.mTrackInfoAlbum = "";
				this.activity.mTrackInfoYear = "";
			}

			// Shoutcast is always empty, and title and description always come from the item, not
			// the metadata.
			this.activity.mTrackInfoShoutcast = "";
			this.activity.mTrackInfoDescription = this.item.getDescription();
			this.activity.mTrackInfoScrollY = 0;
			this.activity.mShowingTrackInfo = true;
			this.activity.mPendingTask = null;
			this.activity.showDialog(2);
		}
	}
