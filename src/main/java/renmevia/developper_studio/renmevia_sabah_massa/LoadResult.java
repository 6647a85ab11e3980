/*
 * Immutable value holding a stream's status code, four listener counts, bitrate and song title, as
 * MetadataLoadTask parses them from the status page. A null title is stored as "". One shared
 * all-zero instance marks a failed load.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * A live stream's status as its server's status page reports it.
 */
final class LoadResult {

    /**
     * Screens compare against this one object by identity, so a newly built all-zero result would
     * not count as empty.
     */
    private static final LoadResult EMPTY = new LoadResult(0, 0, 0, 0, 0, 0, "");

    private final int status;
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;
    private final String songTitle;

    LoadResult(int status, int currentListeners, int uniqueListeners, int peakListeners,
               int maxListeners, int bitrate, String songTitle) {
        this.status = status;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        this.songTitle = (songTitle != null) ? songTitle : "";
    }

    /**
     * The one shared "nothing loaded" result; screens compare it by identity.
     */
    static LoadResult empty() {
        return EMPTY;
    }

    /**
     * 0 means the stream is offline.
     */
    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    /**
     * Never null.
     */
    String getSongTitle() {
        return songTitle;
    }
}
