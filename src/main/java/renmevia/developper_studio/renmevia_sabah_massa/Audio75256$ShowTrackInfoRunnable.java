/*
 * Runnable that finishes a track-info load on Audio75256: setTrackInfo copies the item and load
 * result into the screen, then the dialog opens.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Swaps dialog 3 for dialog 2 for the given item and load result. showingTrackInfo is set before
 * dialog 2 opens.
 */
final class Audio75256$ShowTrackInfoRunnable
        implements Runnable {
    final Audio75256 audio;
    final AudioItem item;
    final LoadResult loadResult;

    Audio75256$ShowTrackInfoRunnable(Audio75256 a, AudioItem audioItem, LoadResult result) {
        audio = a;
        item = audioItem;
        loadResult = result;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, loadResult);
        // Resetting the saved scroll to 0 makes the new info open at the top rather than at an
        // earlier track's offset.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
