package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {

	final Audio75245 activity;

	PlayerServiceConnection2(Audio75245 audio75245) {
		activity = audio75245;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		// The cast assumes a ServiceBinder from a service in this process.
		ServiceBinder binder = (ServiceBinder)ibinder;

		activity.audioService = (AudioService)binder.getService();
		activity.serviceBound = true;
		
		activity.updateSeekBar();
		Audio75245.updateControls();
		// Paused state is restored only after the seek bar and controls are refreshed.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio75245.restorePausedState(activity);
		}

		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// If the service has no playlist, it takes the activity's playlist and starts from the
			// saved position.
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.loadPlaylist();
				activity.audioService.setPlaybackPosition(Audio75245.getSavedPosition());
			}
			else if (activity.playlist.isDifferentFrom(playlist)) {
				// If the service already holds a different playlist, the service's wins. The
				// activity and its adapter adopt it.
				activity.playlist = playlist;
				
				activity.audioService.loadPlaylist();
				activity.audioService.setPlaybackPosition(Audio75245.getSavedPosition());
				Audio75245.getSavedPosition();
				
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			Audio75245.getSavedPosition();

			// Scroll position is restored only while initialScrollPending is set.
			if (activity.initialScrollPending) {
				Audio75245.restoreListPosition(activity);
				Audio75245.scrollToCurrentTrack(activity);
			}
		}
		Audio75245.refreshLayout(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the flag is cleared. audioService keeps its last reference.
		activity.serviceBound = false;
	}

}
