/*
 * Turns playback broadcasts from the audio service into updates of the activity's controls. Every
 * action is ignored unless isPlayingPlaylist() holds, so broadcasts about another playlist leave
 * this screen alone. State changes drive the seek bar, the play and pause buttons and the loading
 * indicator, and then redraw the list. Position changes move the seek bar and time label, while
 * text changes and errors go to the title line. The activity registers this receiver in onStart
 * and drops it in onStop.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio75243$AudioServiceReceiver extends BroadcastReceiver {
    final Audio75243 activity;

    public Audio75243$AudioServiceReceiver(Audio75243 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        String action = intent.getAction();
        // The gate needs both audioService and playlist, so a broadcast that arrives before the
        // service is bound is dropped.
        if (activity.isPlayingPlaylist()) {
            if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.STATE");
                // valueOf throws IllegalArgumentException for a name outside PlaybackState and
                // NullPointerException when the extra is missing.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.hideProgressIndicator();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Only Paused starts the loading indicator; Playing, Stopped and Preparing
                        // all stop it.
                        activity.showProgressIndicator();
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.hideProgressIndicator();
                        // After a stop the title is cleared, unless it already shows the no_track
                        // text, which then stays.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.hideProgressIndicator();
                        // Preparing starts from the beginning: progress 0 and a 0:00 label, with
                        // the pause button shown.
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state broadcast, including states the switch
                // ignores, so rows reflect the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra gives 0; the value is used directly as seek bar progress and
                    // formatted by TimeFormatter for the label.
                    int position = intent.getIntExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.NOW_PLAYING_TEXT");
                // A non-empty text is blanked while the service is stopped and the title is not
                // the no_track text; an empty or missing text becomes no_track.
                if (text != null && text.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no update here.
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.ERROR_MESSAGE");
                // An error without a message leaves the title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
