package renmevia.developper_studio.renmevia_sabah_massa;

final class Audio75249$LoadingCallback
        implements Runnable {

    final Audio75249 audio;
    private boolean blinkState;

    Audio75249$LoadingCallback(Audio75249 a) {
        audio = a;
    }

    /**
     * Each run flips currentTimeView between VISIBLE (0) and INVISIBLE (4); INVISIBLE keeps the
     * view's layout space.
     */
    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (blinkState) {
                audio.currentTimeView.setVisibility(0);
            } else {
                audio.currentTimeView.setVisibility(4);
            }
            blinkState = !blinkState;
        }
    }
}
