/*
 * Passes a load result for its fixed item to showTrackInfo. On error codes -3 or -1 it keeps the
 * html in lastBad7Html and ignores other codes.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class ItemLoadHandler implements ItemLoadListener
	{
		final Audio75250 activity;
		final AudioItem item;

		ItemLoadHandler(final Audio75250 activity, final AudioItem item)
		{
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void onLoaded(final LoadResult result)
		{
			this.activity.showTrackInfo(this.item, result);
		}

		@Override
		public void onError(String html, int code)
		{
			switch (code)
			{
				case -3:
				case -1:
					this.activity.lastBad7Html = html;
					break;
			}
		}
	}
