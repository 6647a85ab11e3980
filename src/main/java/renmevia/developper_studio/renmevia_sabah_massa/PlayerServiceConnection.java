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

		Audio75243.access$4000();

		// A player already paused on connect gets access$6800.
		if(activity.audioService.getState() == PlaybackState.Paused) {
			Audio75243.access$6800(activity);
		}

		// Check if playlist was changed
		if(activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();

			// Check if player has a playlist
			if(playlist == null || playlist.size() == 0)
			{
				// Set player playlist to the current one
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setMode(Audio75243.access$4800());

			}
			else
			{
				// Check if playlist differs from the current one
				if(activity.playlist.differsFrom(playlist)) {
					activity.playlist = playlist;

					activity.audioService.refreshPlaylist();
					activity.audioService.setMode(Audio75243.access$4800());

					Audio75243.access$4800();

					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					// A null adapter is skipped; the playlist field is still updated.
					if(adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			}

			Audio75243.access$4800();

			// Check if playlist list needs refresh
			if(activity.listNeedsRefresh) {
				Audio75243.access$7600(activity);
				Audio75243.access$7700(activity);
			}
		}

		// Runs on every connect, even when the activity has no playlist.
		Audio75243.access$7100(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared here.
		activity.serviceConnected = false;
	}
}
