/*
 * Handles the playlist manager service's broadcasts for the Audio75234 activity. The loaded and
 * expanded cases both take the manager's static current playlist and reapply the stored repeat and
 * shuffle modes. They then hand it to the audio service, redraw the list and mode icons, and give
 * it to a service that is playing it. A playlist that was not loaded falls through to expansion,
 * whose result comes back later as the expanded broadcast. An expansion error hides the spinner
 * and shows a toast; saved results get no response.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Audio75234$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio75234 activity;
	
	public Audio75234$PlaylistManagerReceiver(Audio75234 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio75234 activity = this.activity;
		String action = intent.getAction();
		if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75234.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, because afterwards the comparison
			// would be against the new playlist. A service with no playlist yet counts as playing
			// this one.
			boolean isPlayingPlaylist = (activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // The modes come from the activity's preferences, so the user's current choice
            // overrides whatever the loaded playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist;
			// The broadcast carries no playlist; the manager hands it over through a static field.
			loadedPlaylist = Audio75234_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIcons();
				// Writes the playlist back through the manager. The expanded branch below skips
				// this because expandPlaylist already asks the manager to save after expanding.
				activity.savePlaylist();
				if (isPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A paused service restarts the blink here, which would otherwise start only on a
				// new Paused state broadcast.
				if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlaybackState.Paused)) {
					activity.startTimeBlink();
				}
			}
		}
		else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75234.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The saved file was not usable, so the playlist is rebuilt from resources and arrives
			// again as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		}
		else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75234.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlayingPlaylist = (activity.audioService != null) &&
					((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist expandedPlaylist = Audio75234_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIcons();
				if (isPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Hidden even when the manager has no playlist to hand over.
			activity.hideRefreshSpinner();
		}
		else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75234.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75234.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// An unknown status name makes valueOf throw. Only ERROR_EXPANDING gets a
				// response; other statuses are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch(status) {
				case ERROR_EXPANDING:
					activity.hideRefreshSpinner();
					Toast.makeText(activity, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
	}
}
