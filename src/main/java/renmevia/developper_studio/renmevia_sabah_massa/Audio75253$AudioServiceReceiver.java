/*
 * Turns playback broadcasts from the audio service into updates of an Audio75253 activity's title,
 * play and pause buttons, seek bar, elapsed time and list. The activity registers it in onStart
 * for five actions and unregisters it in onStop. Every branch works on the activity's
 * package-private fields and helpers directly, and nothing happens unless the service is playing
 * the activity's own playlist.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio75253$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose views and fields are changed; fixed at construction, so each receiver
	 * instance serves one activity.
	 */
	final Audio75253 activity;
    
    public Audio75253$AudioServiceReceiver(Audio75253 audio75253) {
		activity = audio75253;
	}

	@Override
    public void onReceive (Context context, Intent intent) {
        String action = intent.getAction();

        // If the service isn't playing this playlist, there is nothing to update.

        if (activity.isPlayingPlaylist()) {
	        // The state extra must hold the exact name of a PlaybackState constant, because
	        // Enum.valueOf throws for null or an unknown name and the exception escapes onReceive.
	        if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED".equals(action)) {
		        	String stateName = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.STATE");
		            switch (PlaybackState.valueOf(stateName)) {
	
		            // Preparing shows the pause button and resets progress to zero, so a newly
		            // started track does not show the previous track's position while it loads.
		            case Preparing:
		                if (activity.mService != null) {
		                    activity.setTrackTitle(activity.mService.getNowPlayingText());
		                }
		                activity.updatePlayPauseButtons(true);
		                activity.stopTimeBlink();
		                if (activity.mSeekBar != null) {
		                    activity.mSeekBar.setProgress(0);
		                }
		                activity.setTimeCurrent("0:00");
		                break;
	
		            // Stopped clears the title unless it already shows the no_track text; for
		            // example a status of "Listening to Dawn" becomes empty.
		            case Stopped:
		                activity.resetSeekBar();
		                activity.updatePlayPauseButtons(false);
		                activity.stopTimeBlink();
		                if (activity.mStatusText != null
		                    && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
		                    activity.setTrackTitle("");
		                }
	
		                break;
		            // updateSeekBar also reads duration and position from the service and
		            // schedules the periodic progress updater while it plays.
		            case Playing:
		                activity.updateSeekBar();
		                activity.updatePlayPauseButtons(true);
		                activity.stopTimeBlink();
		                break;
	
		            case Paused:
		            	activity.updatePlayPauseButtons(false);
		                activity.startTimeBlink();
		                break;
	
		            default:
		            	break;
		        }
	
	        	// Redrawn after every state change so the rows reflect the new state; the cast
	        	// assumes the list adapter is a BaseAdapter.
	        	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	        	if (adapter != null) {
	        		adapter.notifyDataSetChanged();
	        	}
	        }
	        else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED".equals(action)) {
	        	if (activity.mSeekBar != null) {
		            // Defaults to 0 when the extra is missing, and is used both as seek bar
		            // progress and, formatted, as the elapsed time.
		            int seekPosition = intent.getIntExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.SEEK_POSITION", 0);
		
		            activity.mSeekBar.setProgress(seekPosition);
		            activity.setTimeCurrent(TimeFormatter.format(seekPosition));
	        	}
	        }
	        else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals (action)) {
	        	String nowPlayingText = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.NOW_PLAYING_TEXT");
	        	// Empty or missing text falls back to no_track; otherwise a stopped service clears
	        	// the title unless it already shows no_track, matching the Stopped branch above.
	        	if (nowPlayingText == null || nowPlayingText.length() == 0) {
	        		nowPlayingText = activity.getString(R.string.no_track);
	        	}
	        	else if (activity.mService != null && activity.mService.getState() == PlaybackState.Stopped && activity.mStatusText != null
		            && !activity.mStatusText.equals(activity.getString(R.string.no_track))) {
	        		nowPlayingText = "";
	        	}
	        	activity.setTrackTitle(nowPlayingText);
	        }
	        else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED".equals(action)) {
	        	// Nothing to do for a track change.
	        }
	        else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR".equals (action)) {
	        	String errorString = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.ERROR_MESSAGE");
	        	if (errorString != null) {
	        		activity.setTrackTitle(errorString);
	        	}
	        }
        }
    }
}
