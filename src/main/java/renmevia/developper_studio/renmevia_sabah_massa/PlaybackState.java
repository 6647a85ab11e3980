/*
 * Playlist starts each list in Stopped, and PlaylistAdapter draws an icon only for Playing and
 * Paused.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * The player's state. It travels by name() in the service's STATE extra, so the names are fixed.
 */
enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
