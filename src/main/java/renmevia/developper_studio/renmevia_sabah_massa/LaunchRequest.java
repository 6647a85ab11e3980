/*
 * Holds an activity and an intent, and starts that intent from that activity only when run() is
 * called. Building the object starts nothing.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Activity;
import android.content.Intent;

/**
 * A pending start of an activity, run by ActivityLifecycleHelper.execute.
 */
final class LaunchRequest implements Runnable {
    private final Activity activity;
    private final Intent intent;

    LaunchRequest(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
