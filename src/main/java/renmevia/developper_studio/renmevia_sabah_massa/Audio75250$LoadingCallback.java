package renmevia.developper_studio.renmevia_sabah_massa;

final class Audio75250$LoadingCallback
        implements Runnable {

    final Audio75250 audio;
    private boolean blinkState;

    Audio75250$LoadingCallback(Audio75250 a) {
        audio = a;
    }

    /**
     * Each run flips timeCurrentView between VISIBLE (0) and INVISIBLE (4); INVISIBLE keeps the
     * view's layout space.
     */
    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (blinkState) {
                audio.timeCurrentView.setVisibility(0);
            } else {
                audio.timeCurrentView.setVisibility(4);
            }
            blinkState = !blinkState;
        }
    }
}
