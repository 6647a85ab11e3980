package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

	final Audio75243 activity;

	PlayerServiceConnection(Audio75243 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Initialize audio service
		activity.audioService = (AudioService) ((ServiceBinder)service).getService();
		activity.serviceConnected = true;

		activity.updateSeekBar();

		// A player already paused on connect starts the progress indicator.
		if(activity.audioService.getState() == PlaybackState.Paused) {
			activity.showProgressIndicator();
		}

		// Check if playlist was changed
		if(activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();

			// Check if player has a playlist
			if(playlist == null || playlist.size() == 0)
			{
				// Set player playlist to the current one
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoResume(Audio75243.autoResume);

			}
			else
			{
				// Check if playlist is the current one
				if(activity.playlist.isSamePlaylist(playlist)) {
					activity.playlist = playlist;

					activity.audioService.refresh();
					activity.audioService.setAutoResume(Audio75243.autoResume);


					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					// A null adapter is skipped; the playlist field is still updated.
					if(adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			}


			// Check if playlist list needs refresh
			if(activity.listNeedsRefresh) {
				activity.playTrackAt(0);
				activity.listNeedsRefresh = false;
			}
		}

		// Runs on every connect, even when the activity has no playlist.
		activity.updateModeIcons();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared here.
		activity.serviceConnected = false;
	}
}
