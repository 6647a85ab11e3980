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
		public void onLoadResult(final LoadResult result)
		{
			Audio75253.access$3700(this.activity, this.item, result);
		}

		@Override
		public void onError(String html, int code)
		{
			String errorMsg = "onError: " + code + " for: " + html;

			// Only codes -3 and -1 record the html in lastHtml. Any other error code is ignored.
			switch (code)
			{
				case -3:
				case -1:
					this.activity.lastHtml = html;
					break;
			}
		}
	}
