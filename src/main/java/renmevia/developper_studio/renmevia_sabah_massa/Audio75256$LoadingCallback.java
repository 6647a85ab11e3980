/*
 * Runnable that blinks Audio75256's current-time view one step per run; it never reposts itself,
 * and a null view leaves both the view and the phase unchanged.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.view.View;

final class Audio75256$LoadingCallback
        implements Runnable {

    final Audio75256 audio;

    /**
     * Starts false, so the first run hides the view and the second shows it.
     */
    private boolean blinkState;

    Audio75256$LoadingCallback(Audio75256 a) {
        audio = a;
    }

    /**
     * Each run flips currentTimeView between VISIBLE and INVISIBLE; INVISIBLE keeps the
     * view's layout space.
     */
    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (blinkState) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            blinkState = !blinkState;
        }
    }
}
