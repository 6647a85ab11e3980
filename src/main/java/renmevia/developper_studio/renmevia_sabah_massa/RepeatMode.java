/*
 * Renaming a constant changes the name() value that the screens store.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * What happens when a track ends. Screens store it by name() under "REPEAT_MODE".
 */
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
