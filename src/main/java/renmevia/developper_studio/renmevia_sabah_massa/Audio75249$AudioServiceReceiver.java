/*
 * Relays AudioService broadcasts into the Audio75249 screen. State changes drive the play and
 * pause buttons, the loading indicator and the seek bar. Position updates move the seek bar and
 * the current-time text, and now-playing text and error messages replace the track title. Every
 * broadcast is dropped unless the activity's playlist is the one the service is playing, so a
 * screen showing another playlist never mirrors the service. onStart registers it and onStop
 * unregisters it, and it works directly on the activity's package-private fields.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio75249$AudioServiceReceiver extends BroadcastReceiver {

	final Audio75249 activity;

	public Audio75249$AudioServiceReceiver(Audio75249 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist needs a bound service and a playlist that isSamePlaylist matches to
		// the service's, so audioService is non-null inside this block.
		if (activity.isPlayingPlaylist()) {
			if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.STATE");
				// The STATE extra must be the name of a PlaybackState constant; Enum.valueOf
				// throws on null or on any other string.
				switch (PlaybackState.valueOf(state)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					Audio75249.stopLoadingIndicator(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					Audio75249.resetSeekBar(activity);
					activity.updatePlayPauseButtons(false);
					Audio75249.stopLoadingIndicator(activity);
					// A title equal to the no_track text is kept; any other title is blanked when
					// playback stops.
					if ((activity.statusText != null)
							&& (!activity.statusText
									.equals(activity
											.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					Audio75249.stopLoadingIndicator(activity);
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					Audio75249.startLoadingIndicator(activity);
					break;
				default:
					break;
				}
				// The rows are redrawn after every state change; the adapter stays null until
				// refreshListAdapter sets one.
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					int position = intent
							.getIntExtra(
									"renmevia.developper_studio.renmevia_sabah_massa.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("renmevia.developper_studio.renmevia_sabah_massa.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.NOW_PLAYING_TEXT");
				// Example: a missing or empty text shows no_track. A text of "Song" while the
				// service is Stopped and the title is not no_track shows "" instead.
				if ((text == null) || (text.length() == 0)) {
					text = activity.getString(R.string.no_track);
				} else {
					if ((activity.audioService != null)
							&& (activity.audioService.getState() == PlaybackState.Stopped)
							&& (activity.statusText != null)
							&& (!activity.statusText
									.equals(activity
											.getString(R.string.no_track)))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if (!"renmevia.developper_studio.renmevia_sabah_massa.broadcast.TRACK_CHANGED".equals(action)
					&& "renmevia.developper_studio.renmevia_sabah_massa.broadcast.ERROR"
							.equals(action)) {
				String errorMessage = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
