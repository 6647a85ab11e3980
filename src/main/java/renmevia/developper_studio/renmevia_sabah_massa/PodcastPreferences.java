/*
 * Returns STREAM on every call and never reads the context.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.Context;

/**
 * The user's player choice. No setting offers another player, so it is always STREAM.
 */
final class PodcastPreferences {
    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
