package renmevia.developper_studio.renmevia_sabah_massa;

final class BlinkRunnable
        implements Runnable {

    final Audio75234 audio;

    BlinkRunnable(Audio75234 a) {
        audio = a;
    }

    /**
     * Each run flips timeCurrent between VISIBLE (0) and INVISIBLE (4); INVISIBLE keeps the view's
     * layout space.
     */
    @Override
    public final void run() {
        if (audio.timeCurrent != null) {
            if (audio.blinkState) {
                audio.timeCurrent.setVisibility(0);
            } else {
                audio.timeCurrent.setVisibility(4);
            }
            audio.blinkState = !audio.blinkState;
        }
    }
}
