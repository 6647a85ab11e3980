/*
 * A phase value for loading, expanding and saving, each paired with outcome values for that phase.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * The playlist managers' status. It is stored and sent by name(), so the names are fixed.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
