/*
 * Removes dialog 3 and drops mTrackInfoItem and mPendingTask, then sets title and description from
 * the item while emptying artist, album, year and shoutcast. It zeroes mTrackInfoScrollY and sets
 * mShowingTrackInfo before showDialog(2), so dialog setup reads the new values.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

// Shows the track info dialog without metadata
	final class ShowTrackInfoTaskCopy implements Runnable
	{
		final Audio75253 activity;
		final AudioItem currentItem;

		ShowTrackInfoTaskCopy(final Audio75253 a, final AudioItem item)
		{
			this.activity = a;
			this.currentItem = item;
		}

		@Override
		public void run()
		{
			this.activity.removeDialog(3);
			this.activity.mTrackInfoItem = null;
			this.activity.mPendingTask = null;
			this.activity.mTrackInfoTitle = this.currentItem.getTitle();
			this.activity.mTrackInfoArtist = "";
			this.activity.mTrackInfoAlbum = "";
			this.activity.mTrackInfoYear = "";
			this.activity.mTrackInfoShoutcast = "";
			this.activity.mTrackInfoDescription = this.currentItem.getDescription();
			this.activity.mTrackInfoScrollY = 0;
			this.activity.mShowingTrackInfo = true;
			this.activity.showDialog(2);
		}
	}
