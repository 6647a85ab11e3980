/*
 * Reacts to the playlist manager's broadcasts for the Audio75256 screen. A loaded or expanded
 * playlist is taken from the manager's static current playlist, given the repeat and shuffle modes
 * stored in preferences, passed to the service through applyPlaylist and shown in the list. A
 * failed load calls expandPlaylist, and that request reports back here as PLAYLIST_EXPANDED. Both
 * the expansion result and the ERROR_EXPANDING status clear the refresh spinner that
 * expandPlaylist started.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Audio75256$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio75256 activity;

	public Audio75256$PlaylistManagerReceiver(Audio75256 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			boolean sameTrackList;

			if (activity.audioService != null) {
				Playlist lastPlaylist = activity.audioService.getPlaylist();

				// Computed before activity.playlist is replaced, so it compares the service's list
				// with the old local one. True when the service has no playlist yet; false when no
				// service is bound.
				sameTrackList = lastPlaylist == null || lastPlaylist.isSamePlaylist(activity.playlist);
			} else {
				sameTrackList = false;
			}

			// Modes come from preferences, so the user's last choice overrides whatever the loaded
			// list carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// A null result means the manager holds no playlist, and the broadcast is then
			// ignored.
			Playlist loadedPlaylist = Audio75256_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.applyPlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());

				activity.updateModeIcons();

				// Only this branch saves; the expanded branch below does not, and the expand
				// request itself carries SAVE_AFTER_EXPANDING.
				activity.savePlaylist();

				// sameTrackList can only be true when audioService was non-null above.
				if (sameTrackList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				// A paused service playing this playlist gets the indicator back, as a Paused
				// state broadcast would.
				if (activity.audioService != null &&
						activity.isPlaylistPlaying() &&
						activity.audioService.getState() == PlaybackState.Paused) {
					activity.startProgressIndicator();
				}
			}
		} else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {

			// A failed load falls back to expanding the resource arrays.
			activity.expandPlaylist();
		} else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean sameTrackList;

			if (activity.audioService != null) {
				Playlist lastPlaylist = activity.audioService.getPlaylist();

				sameTrackList = lastPlaylist == null || lastPlaylist.isSamePlaylist(activity.playlist);
			} else {
				sameTrackList = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist expandedPlaylist = Audio75256_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.applyPlaylist(activity.playlist);

				activity.refreshListAdapter(activity.getListView());

				activity.updateModeIcons();

				if (sameTrackList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Runs even when no playlist came back, so an expansion broadcast always clears the
			// spinner.
			activity.hideProgress();
		} else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75256.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusString = intent
					.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS");

			if (statusString != null) {
				// valueOf throws on an unknown status name; ERROR_EXPANDING is the only status
				// with a reaction.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);

				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					Toast.makeText(activity, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
					break;

				default:
					break;
				}
			}
		}
	}
}
