/*
 * One callback, called with the uri and its new CacheStatus for each status change.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Hears the status changes of a cache store.
 */
interface CacheListener {
    void onStatusChanged(String uri, CacheStatus status);
}
