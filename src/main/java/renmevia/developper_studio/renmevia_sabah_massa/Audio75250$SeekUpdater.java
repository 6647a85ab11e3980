/*
 * Runnable that copies the audio service's playback position into Audio75250's seek bar and time
 * label, using TimeFormatter for the label.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class Audio75250$SeekUpdater
        implements Runnable {

    final Audio75250 audio;

    Audio75250$SeekUpdater(Audio75250 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        // Reposts itself every 1000 ms only while playing, so updates stop on pause. A position of
        // -1 still goes to the seek bar, but the label shows "0:00".
        if (audio.audioService != null) {
            // With no service or no seek bar it returns without reposting, which ends the update
            // loop.
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    String formattedTime = TimeFormatter.format(position);
                    audio.setCurrentTimeText(formattedTime);
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // It reposts the screen's seekUpdater field rather than this object, so the
                    // loop goes on with whatever that field holds.
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000);
                }
            }
        }
    }
}
