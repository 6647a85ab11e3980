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
		// Paused state is restored only after the seek bar and controls are refreshed.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio75245.startBlinking(activity);
		}

		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// If the service has no playlist, it takes the activity's playlist.
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoResume(true);
			}
			else if (activity.playlist.isSamePlaylist(playlist)) {
				// If the service already holds this playlist, the service's copy wins. The
				// activity and its adapter adopt it.
				activity.playlist = playlist;
				
				activity.audioService.refresh();
				activity.audioService.setAutoResume(true);
				
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// The first track starts only while initialScrollPending is set.
			if (activity.initialScrollPending) {
				Audio75245.playFirstTrack(activity);
				Audio75245.clearInitialScroll(activity);
			}
		}
		Audio75245.updateIndicators(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the flag is cleared. audioService keeps its last reference.
		activity.serviceBound = false;
	}

}
