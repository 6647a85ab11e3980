/*
 * Handles Audio75249_PlaylistManager broadcasts for the Audio75249 screen. A loaded or expanded
 * playlist is taken from the manager's static current playlist and given the user's
 * preference-backed repeat and shuffle modes. It is then pushed to the bound AudioService and
 * shown in the list. A failed load triggers an expansion instead. The loaded case also saves the
 * playlist back to file, and the expanded case and expansion errors hide the refresh progress.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Audio75249$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio75249 activity;

	public Audio75249$PlaylistManagerReceiver(Audio75249 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			boolean updateService = false;
			// updateService is decided from the activity's old playlist before that playlist is
			// replaced. It is true when the service has no playlist, or when isSamePlaylist
			// matches the service's playlist to the activity's.
			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() != null) {
					Playlist servicePlaylist = activity.audioService.getPlaylist();
					if (servicePlaylist.isSamePlaylist(activity.playlist)) {
						updateService = true;
					}
				} else {
					updateService = true;
				}
			}
			// The modes are read from preferences before the swap and applied to the new playlist,
			// so a file stored with other modes still follows the user's current choice.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio75249_PlaylistManager
					.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist keeps the service's current track selected in the new
				// playlist; the setPlaylist and refresh below repeat the handover only when
				// updateService is set.
				Audio75249.syncServicePlaylist(activity, activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				Audio75249.updateModeIcons(activity);
				activity.savePlaylistFile();
				// updateService can only be true when audioService was non-null, so this
				// dereference needs no separate check.
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					Audio75249.startLoadingIndicator(activity);
				}
			}
		} else {
			if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A failed load falls back to expandPlaylist, which asks the manager to build the
				// list from the bundled resource arrays.
				activity.expandPlaylist();
				return;
			}
			if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean updateService = false;
				if (activity.audioService != null) {
					if (activity.audioService.getPlaylist() != null) {
						Playlist servicePlaylist = activity.audioService.getPlaylist();
						if (servicePlaylist.isSamePlaylist(activity.playlist)) {
							updateService = true;
						}
					} else {
						updateService = true;
					}
				}
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getShuffleMode();
				Playlist expandedPlaylist = Audio75249_PlaylistManager
						.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					activity.playlist = expandedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					Audio75249.syncServicePlaylist(activity, activity.playlist);
					activity.refreshListAdapter(activity.getListView());
					Audio75249.updateModeIcons(activity);
					if (updateService) {
						activity.audioService
								.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				// The progress is hidden even when the manager supplied no playlist, so an
				// expansion broadcast always ends the spinner.
				activity.hideRefreshProgress();
				return;
			}
			if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				return;
			}
			if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75249.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String status = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING
					// changes the screen; every other status is ignored.
					PlaylistStatus playlistStatus = PlaylistStatus
							.valueOf(status);
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						Toast.makeText(activity, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
