/*
 * Seek bar listener for Audio75250 that turns user drags into service seeks and time-label
 * updates; the touch start and stop callbacks do nothing.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.SeekBar;

final class Audio75250$SeekBarListener
        implements SeekBar.OnSeekBarChangeListener {

    final Audio75250 audio;

    Audio75250$SeekBarListener(Audio75250 activity) {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Acts only on user drags and only with a bound service. The service seeks only while a
        // playlist is playing, but the time label always follows the thumb.
        if (fromUser && audio.audioService != null) {
            // With no playlist playing, a drag moves only the thumb and the label, so they can
            // differ from playback until the bar is next set.
            if (audio.isPlayingCurrentPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
