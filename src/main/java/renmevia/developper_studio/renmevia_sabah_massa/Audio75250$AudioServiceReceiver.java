/*
 * Mirrors AudioService playback broadcasts onto the Audio75250 passed to the constructor, reading
 * and writing that activity's fields and helpers directly. onStart registers it for the five
 * actions tested here and onStop unregisters it, so it acts only between those two calls. Each
 * broadcast first passes the isPlayingCurrentPlaylist gate. It then updates the play and pause
 * buttons, the seek bar, the time text or the title, and a state change also redraws the list.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates {@link Audio75250}'s controls from {@link AudioService} broadcasts: state changes,
 * playback position, now-playing text and errors.  Broadcasts are ignored unless the
 * service is playing the activity's playlist.
 * 
 * @see Audio75250#onStart() Audio75250.onStart()
 * @see Audio75250#onStop() Audio75250.onStop()
 */
public class Audio75250$AudioServiceReceiver
extends     BroadcastReceiver {

    /**
     * The activity whose views and fields are updated; the receiver holds no state of its own.
     */
    final Audio75250 activity;
 
    public Audio75250$AudioServiceReceiver (
            Audio75250 activity ) {
        this.activity = activity;
    }

    /**
     * Handles the broadcasts of {@link AudioService}.
     * 
     * @param context   The context of the receiver.
     * @param intent    The intent received.
     */
    @Override
    public void onReceive (
            Context context,
            Intent intent ) {
        String action,  text;
        
        action = intent.getAction();
        // Every action, errors included, is dropped when audioService is null, when the activity
        // has no playlist, or when the service holds a different playlist.
        if (activity.isPlayingCurrentPlaylist()) {
            if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.STATE");
                // Enum.valueOf throws IllegalArgumentException for a name that matches no
                // PlaybackState constant, and NullPointerException when the STATE extra is absent.
                switch (PlaybackState.valueOf(state)) {
                // No now-playing text comes with this broadcast, so the title is read from the
                // service. Progress goes back to zero and the Pause button is shown, just as for
                // Playing.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;
    
                // A paused track is marked by the blinking current time; every other state handled
                // here stops the blinking.
                case Paused:
                    // Show Play controls.
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlinking();
                    break;
    
                // updateSeekBar re-reads the duration and position from the service and, while it
                // plays, schedules the periodic seek bar updates.
                case Playing:
                    // Show Pause controls.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    break;
    
                // The title is blanked only when it is not already the no-track text, so that
                // placeholder stays visible after a stop.
                case Stopped:
                    // Show Play controls.
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlinking();
                    // Reset status description.
                    if (activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
    
    			default:
    				break;
                }
                // Runs after every state, including ones with no case, so the list rows are
                // redrawn to match the new state.
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if (listAdapter != null) {
                    // Redraw the list for the new state.
                    listAdapter.notifyDataSetChanged();
                }
            }
            else
            if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED".equals(action)) {
            	int position;
                // Positions are dropped until a seek bar has been found, and again after onStop
                // clears it. A missing extra counts as 0, and the value is on the same scale as
                // the bar's maximum, which updateSeekBar sets to the duration.
                if (activity.seekBar != null) {
                    position = intent.getIntExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.extra.SEEK_POSITION",
                            0);
                    activity.seekBar.setProgress(position);
                    text = TimeFormatter.format(position);
                    activity.setCurrentTimeText(text);
                }
            }
            else
            if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                text = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no-track placeholder. Non-empty text is blanked
                // while the service is stopped and the current title is not the placeholder, which
                // matches the blanking done on a Stopped broadcast.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                }
                else {
                	if (activity.audioService != null
                			&& activity.audioService.getState() == PlaybackState.Stopped
                			&& activity.statusText != null
                			&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
                		text = "";
                	}
                }
                activity.setTrackTitle(text);
            }
            else
            if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED".equals(action)) {
            	// Nothing to update.
            }
            else
            if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR".equals(action)) {
                text = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.ERROR_MESSAGE");
                // A broadcast with no message leaves the current title unchanged.
                if (text != null) {
                    activity.setTrackTitle(text);
                }
            }
        }
        return;
    }

}
