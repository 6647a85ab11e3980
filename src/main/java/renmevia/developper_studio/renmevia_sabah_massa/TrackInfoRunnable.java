/*
 * Shows loaded track details for one audio item: it removes dialog 3, fills the details, resets
 * the scroll position, then shows dialog 2 and reports the item's URI.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class TrackInfoRunnable
        implements Runnable {
    final Audio75234 audio;
    final AudioItem item;
    final LoadResult loadResult;

    TrackInfoRunnable(Audio75234 activity, AudioItem audioItem, LoadResult result) {
        audio = activity;
        item = audioItem;
        loadResult = result;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the details are filled, and dialog 2 is shown only after they
        // are in place.
        audio.removeDialog(3);
        audio.fillTrackInfo(item, loadResult);
        // Each display starts scrolled to the top, and showingTrackInfo is set before
        // showDialog(2) is called.
        audio.infoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.hasNewHtml(item.getUri());
    }
}
