package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Gets a live stream's status from MetadataLoadTask.
 */
interface ItemLoadListener {
    /**
     * On the main thread, once per task; LoadResult.empty() when the load failed.
     */
    void onLoaded(LoadResult result);

    /**
     * From the task's background thread, before onLoaded. url is the stream's URL; code -1 means
     * the status page could not be parsed, -3 that the server has none, -2 a connection failure.
     */
    void onError(String url, int code);
}
