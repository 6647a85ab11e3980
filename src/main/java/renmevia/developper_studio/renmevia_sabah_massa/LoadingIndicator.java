/*
 * Repeats a caller's action on the main looper. start() posts the tick after 500 ms, each tick
 * runs the action and posts itself again, and stop() removes the pending tick, which ends the
 * chain.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the blink action every half second on the main thread between start() and stop().
 */
final class LoadingIndicator {
    private static final long INTERVAL = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blinkAction;
    /**
     * The tick re-posts itself, so the loop ends only when removeCallbacks in stop() or start()
     * takes it off the queue.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            blinkAction.run();
            handler.postDelayed(this, INTERVAL);
        }
    };

    LoadingIndicator(Runnable blinkAction) {
        this.blinkAction = blinkAction;
    }

    /**
     * A second start() restarts the interval rather than adding another blink.
     */
    void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL);
    }

    void stop() {
        handler.removeCallbacks(tick);
    }
}
