package renmevia.developper_studio.renmevia_sabah_massa;

import android.view.View;

final class BlinkRunnable
        implements Runnable {

    final Audio75234 audio;

    BlinkRunnable(Audio75234 activity) {
        audio = activity;
    }

    /**
     * Each run flips timeCurrent between VISIBLE and INVISIBLE; INVISIBLE keeps the view's
     * layout space.
     */
    @Override
    public final void run() {
        if (audio.timeCurrent != null) {
            if (audio.blinkState) {
                audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            audio.blinkState = !audio.blinkState;
        }
    }
}
