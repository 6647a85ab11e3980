/*
 * For Audio75248, turns user drags on the seek bar into player seeks and current-time text.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt implements SeekBar.OnSeekBarChangeListener
{
   final Audio75248 activity;
   
   ProgressSeekListenerAlt(Audio75248 audio)
    {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Programmatic updates are skipped. The time label is updated whenever the service exists,
        // even if no seek happens because the playlist is not playing.
        if(fromUser && activity.audioService != null)
        {
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            String time = TimeFormatter.format(progress);
            activity.setCurrentTimeText(time);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
