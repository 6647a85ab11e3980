package renmevia.developper_studio.renmevia_sabah_massa;

final class ShowLoadedTrackRunnable implements Runnable
	{
		final Audio75253 activity;
		final AudioItem item;
		final LoadResult result;

		ShowLoadedTrackRunnable(final Audio75253 a, final AudioItem item, final LoadResult result)
		{
			this.activity = a;
			this.item = item;
			this.result = result;
		}

		@Override
		public void run()
		{
			// loadTrackInfo gets the loaded result before dialog 2 is shown. hasNewHtml receives
			// the url only after the dialog is up.
			this.activity.removeDialog(3);
			this.activity.loadTrackInfo(this.item, this.result);
			this.activity.mTrackInfoScrollY = 0;
			this.activity.mShowingTrackInfo = true;
			this.activity.showDialog(2);
			this.activity.hasNewHtml(this.item.getUri());
		}
	}
