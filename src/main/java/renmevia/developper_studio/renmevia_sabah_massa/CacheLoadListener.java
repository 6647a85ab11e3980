/*
 * Ties one Audio75256 screen and one AudioItem to an ItemLoadListener, so a load result is shown
 * for the track the load was started for.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Forwards a successful load for one track to the activity and records the URL of some failed
 * loads.
 */
final class CacheLoadListener implements ItemLoadListener {

	final Audio75256 activity;
	final AudioItem track;

	CacheLoadListener(Audio75256 activity, AudioItem track) {
		super();

		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		// Passes both the track and the result on, so the screen does not need to look up which
		// track the result belongs to.
		activity.showTrackInfoAsync(track, result);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Remember the link that failed to load
		switch(errorCode)
		{
			// Only codes -3 and -1 store the failing URL in lastBadHtml; any other code is
			// ignored.
			case -3:
			case -1:
			{
				// A later failure overwrites an earlier URL, so only the last one is kept.
				activity.lastBadHtml = url;

				break;
			}
		}
	}

}
