/*
 * Passes a successful load of one item to deliverTrackInfo and records the URL on some errors.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class PlaybackListener implements ItemLoadListener {

	final Audio75245 activity;
	final AudioItem item;
	
	PlaybackListener(Audio75245 audio75245, AudioItem audioitem) {
		activity = audio75245;
		item = audioitem;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		Audio75245.deliverTrackInfo(activity, item, result);
	}

	@Override
	public final void onError(String url, int error) {
		// Only codes -3 and -1 store the failing URL in lastBad7Html. Any other error code is
		// ignored.
		switch (error) {
		case -3:
		case -1:
			activity.lastBad7Html = url;
			break;
		}
	}

}
