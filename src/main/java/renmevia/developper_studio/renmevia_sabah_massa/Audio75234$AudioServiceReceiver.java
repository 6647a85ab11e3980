/*
 * Turns playback service broadcasts into screen updates on the owning Audio75234. Every action is
 * ignored unless the activity's playlist is the one the service is playing, so news about another
 * playlist leaves this screen alone. A state change resets or resumes the seek bar, toggles play
 * and pause, starts or stops the blinking elapsed time, and then redraws the list rows. Position,
 * now-playing text and error broadcasts each touch one part of the controls. The activity creates
 * and registers it in onStart and unregisters it in onStop.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio75234$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Read on every broadcast; the receiver writes the activity's fields and calls its
	 * package-visible methods directly.
	 */
	final Audio75234 activity;
	
	public Audio75234$AudioServiceReceiver(Audio75234 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio75234 activity = this.activity;
		String action = intent.getAction();
	if (activity.isPlayingPlaylist()) {
		if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent
					.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.STATE");
			// The extra carries an enum constant name. An unknown name makes valueOf throw
			// IllegalArgumentException, and a missing extra makes it throw as well.
			PlaybackState playbackState = PlaybackState.valueOf(stateString);
			switch (playbackState) {
			case Stopped:
				activity.resetSeekBar();
				activity.updatePlayButtons(false);
				activity.stopTimeBlink();
				// The title is blanked only when it is not already the no_track text, so that
				// message survives a stop.
				if (activity.statusText != null) {
					if (!activity.statusText.equals(activity
							.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
				}
				break;
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayButtons(true);
				activity.stopTimeBlink();
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setTimeCurrent("0:00");
				break;
			case Playing:
				activity.updateSeekBar();
				activity.updatePlayButtons(true);
				activity.stopTimeBlink();
				break;
			case Paused:
				activity.updatePlayButtons(false);
				// Paused is the only state that starts the blink; each other branch stops it.
				activity.startTimeBlink();
				break;
			}
			// Rows are redrawn after every state change so that their look follows the new
			// playback state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// A missing extra yields 0; the same value drives both the bar and the
				// elapsed-time label.
				int seekPos = intent.getIntExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPos);
				String time = TimeFormatter.format(seekPos);
				activity.setTimeCurrent(time);
			}
		} else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			String nowPlayingText = intent
					.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.NOW_PLAYING_TEXT");
			// A missing or empty text falls back to the no_track string.
			if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
				nowPlayingText = activity.getString(R.string.no_track);
			} else if (activity.audioService != null) {
				PlaybackState state = activity.audioService.getState();
				// While stopped, a real track name is replaced with an empty title, matching the
				// Stopped branch above.
				if (state == PlaybackState.Stopped) {
					if (activity.statusText != null) {
						if (!activity.statusText.equals(activity
								.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
			}
			activity.setTrackTitle(nowPlayingText);
		} else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR".equals(action)) {
			String errorMessage = intent
					.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.ERROR_MESSAGE");
			// A broadcast without a message leaves the current title in place.
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
	}
}
