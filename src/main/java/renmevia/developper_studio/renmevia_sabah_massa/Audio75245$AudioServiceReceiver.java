/*
 * Turns the audio service's broadcasts into updates on the activity's controls. The playback state
 * drives the play and pause buttons, the blinking of the elapsed time, the seek bar and the list
 * rows. Position broadcasts move the seek bar, and text and error broadcasts set the track title.
 * Every update is skipped unless the activity's playlist is the one the service is playing, so
 * broadcasts about another list leave this screen unchanged. The receiver reads and writes the
 * activity's fields directly, including audioService, seekBar and statusText.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives the state, position, now playing text and error broadcasts of
 * the AudioService and updates the controls of the activity.
 */
public class Audio75245$AudioServiceReceiver extends BroadcastReceiver {
    /** The activity whose controls this receiver updates. */
    final Audio75245 activity;

    /**
     * The activity passes itself when it registers the receiver in onStart, and each callback
     * reaches the controls through this reference.
     */
    public Audio75245$AudioServiceReceiver(Audio75245 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // isPlayingPlaylist is false while audioService or playlist is null, so no branch runs
        // before the service is bound and a playlist exists.
        if (activity.isPlayingPlaylist()) {
            BaseAdapter adapter;
            if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED".equals(action)) {
                final String stateIntentExtra = intent.getStringExtra(
                        "renmevia.developper_studio.renmevia_sabah_massa.extra.STATE");

                // The extra must name a PlaybackState constant. valueOf throws for an unknown name
                // and for a missing extra.
                switch (PlaybackState.valueOf(stateIntentExtra)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            final String trackText = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(trackText);
                        }
                        // Preparing restarts from zero. The seek bar goes to 0 and the time text
                        // to 0:00 before the new track reports any position.
                        Audio75245.showPlayPause(activity, true);
                        Audio75245.stopBlinking(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        Audio75245.resetSeekBar(activity);
                        Audio75245.showPlayPause(activity, false);
                        Audio75245.stopBlinking(activity);
                        // The title is cleared on stop unless statusText already holds the
                        // no-track text, so that message stays on screen.
                        if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateSeekBar also reads the duration and position again, and
                        // reschedules progressUpdater if the service reports it is playing.
                        activity.updateSeekBar();
                        Audio75245.showPlayPause(activity, true);
                        Audio75245.stopBlinking(activity);
                        break;
                    case Paused:
                        Audio75245.showPlayPause(activity, false);
                        // Only Paused makes the elapsed time blink. Preparing, Stopped and Playing
                        // all stop the blinking.
                        Audio75245.startBlinking(activity);
                        break;
                    default:
                        break;
                }

                // The rows are redrawn after every state broadcast, whichever state it names.
                adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing position extra counts as 0. The same value sets the bar and,
                    // through formatTime, the elapsed time text.
                    final int newPos = intent.getIntExtra(
                            "renmevia.developper_studio.renmevia_sabah_massa.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(newPos);
                    activity.setTimeCurrent(Audio75245.formatTime(newPos));
                }
            } else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "renmevia.developper_studio.renmevia_sabah_massa.extra.NOW_PLAYING_TEXT");
                // An empty or missing text is replaced by the no-track string. A non-empty text is
                // blanked while the service is stopped, unless the title already shows the
                // no-track text.
                if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
                    // Leave the title blank once the player has stopped.
                    if ((activity.audioService != null)
                            && (activity.audioService.getState() == PlaybackState.Stopped)
                            && (activity.statusText != null)
                            && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(nowPlayingText);
            } else if (!"renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED".equals(action)
                    && "renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED is in the filter but falls through this chain with no update. Only
                // ERROR sets the title, and only when the message extra is present.
                String errMsg = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.ERROR_MESSAGE");
                if (errMsg != null) {
                    activity.setTrackTitle(errMsg);
                }
            }
        }
    }
}
