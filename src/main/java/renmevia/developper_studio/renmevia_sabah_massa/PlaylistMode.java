/*
 * Chooses between playing the items in list order and in shuffled order.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * The order in which a playlist plays its items. Screens store it by name() under "PLAYLIST_MODE".
 */
enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
