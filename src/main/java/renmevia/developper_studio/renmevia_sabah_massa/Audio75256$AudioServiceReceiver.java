/*
 * Mirrors the audio service's broadcasts onto the Audio75256 screen. State changes, seek
 * positions, now-playing text and errors update the title, seek bar, time label, play/pause
 * buttons and progress indicator through the activity's package-level fields and methods. Every
 * broadcast is dropped unless the activity's playlist is the one the service holds, so another
 * playlist playing elsewhere leaves this screen untouched. After a state change the list adapter
 * is told to redraw, so rows render against the new state.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio75256$AudioServiceReceiver extends BroadcastReceiver {
	final Audio75256 activity;

	public Audio75256$AudioServiceReceiver(Audio75256 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio75256 activity = this.activity;

		String action = intent.getAction();
		// Checked once per broadcast; when false, no action below runs.
		boolean playingPlaylist = activity.isPlaylistPlaying();

		if (playingPlaylist) {
			if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED".equals(action)) {
				// The STATE extra must hold the exact name of a PlaybackState constant;
				// Enum.valueOf throws on an unknown name or on null, and nothing here catches it.
				PlaybackState state = PlaybackState
						.valueOf(intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.STATE"));

				switch (state) {
				// A new track is starting: the title is taken from the service, the pause button
				// shows, and the bar and time are put back to zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);

					activity.stopProgressIndicator();

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00");
					break;

				// The title is blanked unless it already reads the no_track string, so that
				// placeholder survives a stop.
				case Stopped:
					activity.resetSeekBar();

					activity.updatePlayPauseButtons(false);

					activity.stopProgressIndicator();

					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					activity.updateSeekBar();

					activity.updatePlayPauseButtons(true);

					activity.stopProgressIndicator();
					break;

				// Paused is the only state that starts the indicator; the other three stop it.
				case Paused:
					activity.updatePlayPauseButtons(false);

					activity.startProgressIndicator();
					break;
				}

				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra gives 0, which moves the bar to the start.
					int position = intent.getIntExtra(
							"renmevia.developper_studio.renmevia_sabah_massa.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(position);

					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.NOW_PLAYING_TEXT");

				// Empty or missing text becomes the no_track string. Non-empty text is turned into
				// "" while the service is Stopped and the title is not no_track, matching the
				// Stopped case above.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null &&
							activity.audioService.getState() == PlaybackState.Stopped &&
							activity.statusText != null &&
							!activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						text = "";
					}
				}

				activity.setTrackTitle(text);
			} else if (!"renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED".equals(action)
					&& "renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR".equals(action)) {
				// Only ERROR gets here; TRACK_CHANGED passes the filter but has no branch. A null
				// message leaves the title unchanged.
				String errorMessage = intent
						.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.ERROR_MESSAGE");

				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
