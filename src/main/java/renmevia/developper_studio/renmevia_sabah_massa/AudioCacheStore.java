/*
 * Declares the uri-keyed view of the audio cache. Lookups still answer for unknown uris (getItem
 * gives an empty item, getPath gives ""), and setStatus and setPath create the entry. There are
 * setters for each CacheItem field and path helpers that tie an entry to a file in the cache
 * directory. setListener registers the CacheListener that is meant to hear status changes.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * The cache map as AudioCacheService and its clients see it: uri → CacheItem.
 */
interface AudioCacheStore {
    void setListener(CacheListener listener);

    /**
     * The uri's item, or an empty one when the uri is unknown.
     */
    CacheItem getItem(String uri);

    /**
     * Lets a caller tell a real entry from the empty item that getItem returns for an unknown uri.
     */
    boolean hasItem(String uri);

    void addItem(String uri, int downloads, CacheStatus status);

    /**
     * Creates the item when the uri is unknown.
     */
    void setStatus(String uri, CacheStatus status);

    CacheStatus getStatus(String uri);

    /**
     * The directory the downloads go to.
     */
    String getCachePath();

    /**
     * The uri's file, or "" when it has none; never null.
     */
    String getPath(String uri);

    /**
     * The uri's file is downloaded.
     */
    boolean isCached(String uri);

    void setDownloaded(String uri, boolean downloaded);

    String getFileName(String uri);

    void setSize(String uri, int size);

    /**
     * Creates the item when the uri is unknown.
     */
    void setPath(String uri, String path);

    /**
     * A new file path in the cache directory for the uri.
     */
    String generatePath(String uri);
}
