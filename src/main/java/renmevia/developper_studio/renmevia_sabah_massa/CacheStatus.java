/*
 * Puts download states and playback states in one set, so a single entry can report either kind.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * The state of a cache entry. It travels by name() in the STATUS extra of AudioCacheService's
 * STATUS_CHANGE broadcast, so the names are fixed.
 */
enum CacheStatus {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    STOPPED,
    STREAMING,
    PLAYING,
    PAUSED
}
