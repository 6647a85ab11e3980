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
			// access$3100 gets the loaded result before dialog 2 is shown. access$4100 receives
			// the url only after the dialog is up.
			this.activity.removeDialog(3);
			Audio75253.access$3100(this.activity, this.item, this.result);
			Audio75253.access$4600(this.activity);
			this.activity.showingTrackInfo = true;
			this.activity.showDialog(2);
			Audio75253.access$4100(this.activity, this.item.getUrl());
		}
	}
