/*
 * Runnable that blinks Audio75250's time view one step per run; it never reposts itself, and a
 * null view leaves both the view and the phase unchanged.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.view.View;

final class Audio75250$LoadingCallback
        implements Runnable {

    final Audio75250 audio;
    /**
     * Starts false, so the first run hides the view and the second shows it.
     */
    private boolean blinkState;

    Audio75250$LoadingCallback(Audio75250 activity) {
        audio = activity;
    }

    /**
     * Each run flips timeCurrentView between VISIBLE and INVISIBLE; INVISIBLE keeps the
     * view's layout space.
     */
    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (blinkState) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            blinkState = !blinkState;
        }
    }
}
