/*
 * A plain mutable record whose fields other classes in the package set directly. A new item has
 * status NONE, zero downloads, an empty path, size 0 and downloaded false.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * One entry of the cache map. AudioCacheMap writes the fields; the screens' sync tasks read the
 * status and the downloaded mark.
 */
final class CacheItem {
    CacheStatus status = CacheStatus.NONE;
    int downloads;
    /**
     * The file the download goes to; empty until a download is queued.
     */
    String path = "";
    /**
     * The saved playback position in ms (the screens' rewind writes 0).
     */
    int size;
    /**
     * Set once the file at path is complete.
     */
    boolean downloaded;

    /**
     * A new item that belongs to no map, for a uri the cache doesn't know.
     */
    static CacheItem empty() {
        // Returns a new object on every call, so a caller that changes it alters nothing shared.
        return new CacheItem();
    }

    CacheStatus getStatus() {
        return status;
    }

    boolean isDownloaded() {
        return downloaded;
    }
}
