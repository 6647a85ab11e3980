/*
 * Runnable that finishes a track-info load on Audio75250: applyTrackInfo copies the item and load
 * result into the screen, then the dialog opens.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Swaps dialog 3 for dialog 2 for the given item and load result. showingTrackInfo is set before
 * dialog 2 opens.
 */
final class Audio75250$ShowTrackInfoRunnable
        implements Runnable {
    final Audio75250 audio;
    final AudioItem item;
    final LoadResult loadResult;

    Audio75250$ShowTrackInfoRunnable(Audio75250 activity, AudioItem item, LoadResult loadResult) {
        audio = activity;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.applyTrackInfo(item, loadResult);
        // Resetting the saved scroll to 0 makes the new info open at the top rather than at an
        // earlier track's offset.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewHtml(item.getUri());
    }
}
