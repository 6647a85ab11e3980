/*
 * Normally runs from IDLE through LOADING or SAVING to DONE or FAILED, unless CANCELLED comes
 * first.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * The state of a PlaylistFile load or save. The managers set CANCELLED from the main thread.
 */
enum PlaylistFileState {
    IDLE,
    LOADING,
    SAVING,
    DONE,
    FAILED,
    CANCELLED
}
