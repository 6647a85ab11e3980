/*
 * Has one constant, AUTOMATIC, so every ExpandMode value is AUTOMATIC.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * How a playlist is made from its resource arrays. It is what Playlist.getType() returns.
 */
enum ExpandMode {
    AUTOMATIC
}
