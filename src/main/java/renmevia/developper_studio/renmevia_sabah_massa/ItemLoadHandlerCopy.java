package renmevia.developper_studio.renmevia_sabah_massa;

final class ItemLoadHandlerCopy implements ItemLoadListener
	{
		final Audio75253 activity;
		final AudioItem item;

		ItemLoadHandlerCopy(final Audio75253 a, final AudioItem item)
		{
			this.activity = a;
			this.item = item;
		}

		@Override
		public void onLoaded(final LoadResult result)
		{
			this.activity.showMetadata(this.item, result);
		}

		@Override
		public void onError(String url, int code)
		{
			// Only codes -3 and -1 record the url in mLastHtml. Any other error code is ignored.
			switch (code)
			{
				case -3:
				case -1:
					this.activity.mLastHtml = url;
					break;
			}
		}
	}
