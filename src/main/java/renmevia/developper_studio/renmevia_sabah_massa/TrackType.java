/*
 * Parses a track type code into one of four constants; isLiveStream and isLocal each single out
 * one constant.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * The kind of an entry in a screen's "_track_types" array: "asset" (a file in the app's assets),
 * "remote" (a file at a URL), "live" (a stream at a URL) or "playlist" (a .pls or .m3u file at a
 * URL, expanded into its tracks by PlaylistExpander).
 */
enum TrackType {
    ASSET,
    REMOTE_FILE,
    LIVE_STREAM,
    PLAYLIST;

    /**
     * Parses an array value. An unknown value throws IllegalArgumentException.
     */
    static TrackType fromString(String code) {
        if ("asset".equals(code)) {
            return ASSET;
        } else if ("remote".equals(code)) {
            return REMOTE_FILE;
        } else if ("live".equals(code)) {
            return LIVE_STREAM;
        } else if ("playlist".equals(code)) {
            return PLAYLIST;
        }
        // Matching is exact and case-sensitive, so "Asset" or a null code ends here; a null gives
        // the message "Unknown track type: null".
        throw new IllegalArgumentException("Unknown track type: " + code);
    }

    boolean isLiveStream() {
        return this == LIVE_STREAM;
    }

    /**
     * Only ASSET counts as local, so a remote file is neither local nor live.
     */
    boolean isLocal() {
        return this == ASSET;
    }
}
