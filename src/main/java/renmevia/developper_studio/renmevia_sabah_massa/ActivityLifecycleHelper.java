/*
 * Passes each screen's lifecycle events on to AdController. Create, resume and pause go to the
 * matching static hooks, and destroy releases the ad networks. Start, stop, restart and back press
 * are accepted and do nothing. reset acts on the one private AdController instance, and execute
 * runs a LaunchRequest at once on the calling thread.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Gets the lifecycle of every screen and each launch, and hands them on to AdController.
 */
final class ActivityLifecycleHelper {
    /**
     * The only instance here, used just by reset. Every other call goes through AdController's
     * static methods.
     */
    private static final AdController adController = new AdController();

    static void onCreate(Activity activity, LinearLayout contentLayout) {
        AdController.onActivityCreated(activity);
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
        AdController.onActivityResumed(activity);
    }

    static void onPause(Activity activity) {
        AdController.onActivityPaused(activity);
    }

    static void onStop(Activity activity) {
    }

    static void onRestart() {
    }

    static void onDestroy(Activity activity) {
        // This runs on every screen's destroy, not only the last screen's.
        AdController.releaseNetworks();
    }

    static void onBackPressed(Activity activity) {
    }

    /**
     * Called before every launch: the next fallback scan starts from the beginning.
     */
    static void reset() {
        adController.resetFallbackIndex();
    }

    static void execute(Activity activity, LaunchRequest request) {
        // Runs synchronously on the caller's thread, before execute returns.
        request.run();
    }
}
