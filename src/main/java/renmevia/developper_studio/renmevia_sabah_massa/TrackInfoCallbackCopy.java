package renmevia.developper_studio.renmevia_sabah_massa;

final class TrackInfoCallbackCopy implements MetadataCallback
	{
		final Audio75253 activity;
		final AudioItem item;

		TrackInfoCallbackCopy(final Audio75253 a, final AudioItem item)
		{
			this.activity = a;
			this.item = item;
		}

		@Override
		public void onResult(final Metadata metadata)
		{
			// The fields are filled before showDialog(2) so the dialog reads this item's values
			// rather than a previous track's.
			this.activity.removeDialog(3);
			Audio75253.access$5000(this.activity);
			this.activity.trackInfoTitle = this.item.getTitle();

			// With no metadata, artist, album and year are blanked instead of keeping an earlier
			// track's.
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

			this.activity.trackInfoShoutcast = "";
			this.activity.trackInfoDescription = this.item.getDescription();
			Audio75253.access$4600(this.activity);
			this.activity.showingTrackInfo = true;
			Audio75253.access$5300(this.activity);
			this.activity.showDialog(2);
		}
	}
