/*
 * Receives the callbacks for one track's item load on Audio75249. A result goes straight to
 * showTrackMetadata together with the track it was made for, while an error can only change
 * lastBadHtml.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Forwards a successful load for one track to the activity and records the URL of some failed
 * loads.
 */
final class TrackMetadataListener implements ItemLoadListener {

	final Audio75249 activity;
	final AudioItem track;

	TrackMetadataListener(Audio75249 activity, AudioItem track) {
		super();

		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		activity.showTrackMetadata(track, result);
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Remember the link that failed to load
		switch(errorCode)
		{
			// Only codes -3 and -1 store the failing URL in lastBadHtml; any other code is
			// ignored.
			case -3:
			// Both codes fall through to one block, and the new URL overwrites any earlier value.
			case -1:
			{
				activity.lastBadHtml = url;

				break;
			}
		}
	}

}
