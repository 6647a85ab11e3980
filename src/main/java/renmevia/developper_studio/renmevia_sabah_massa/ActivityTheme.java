/*
 * apply has an empty body, so calling it at any point in a screen's setup has no effect.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Activity;

/**
 * Called by each screen after ActivityLifecycleHelper.onCreate. The manifest's theme already
 * applies, so there is nothing more to do.
 */
final class ActivityTheme {
    static void apply(Activity activity) {
    }
}
