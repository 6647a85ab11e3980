package renmevia.developper_studio.renmevia_sabah_massa;

final class Audio75248$LoadingCallback
        implements Runnable {

    final Audio75248 audio;
    private boolean blinkState;

    Audio75248$LoadingCallback(Audio75248 a) {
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
