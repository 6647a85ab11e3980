/*
 * Applies the results that Audio75253_PlaylistManager broadcasts after loading, expanding or
 * saving the playlist to an Audio75253 activity. A loaded or expanded playlist is read from the
 * manager's static slot, given the stored shuffle and repeat modes, shown in the list and handed
 * to the audio service. A failed load falls back to expanding from resources, and an expansion
 * error hides the progress indicator and shows a toast.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Audio75253$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio75253 activity;
    
    public Audio75253$PlaylistManagerReceiver(Audio75253 audio75253) {
		activity = audio75253;
	}
    
    // Handles the results of loading, saving and expanding the playlist.

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();

    	if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		// Computed before mPlaylist is replaced, so it compares the service's playlist with
    		// the old one; true also when the service holds none, and false while the service is
    		// unbound.
    		boolean currentPlaylistMatches = false;

    		if (activity.mService != null) {
    			currentPlaylistMatches = (activity.mService.getPlaylist() == null || activity.mService.getPlaylist().isSamePlaylist(activity.mPlaylist));
    		}
	        // The modes stored in preferences win over whatever modes the loaded playlist carried.
	        RepeatMode repeatMode = activity.getRepeatMode();
	        PlaylistMode shuffleMode = activity.getShuffleMode();
	        Playlist sourcePlaylist = Audio75253_PlaylistManager.getCurrentPlaylist();

    		if (sourcePlaylist != null) {
	            activity.mPlaylist = sourcePlaylist;
	            activity.mPlaylist.setRepeatMode(repeatMode);
	            activity.mPlaylist.setPlaylistMode(shuffleMode);
	            activity.updateServicePlaylist(activity.mPlaylist);
	    		activity.refreshList(activity.getListView());
	    		activity.updateModeIndicators();
	    		// Writes the loaded playlist back through the manager; its PLAYLIST_SAVED answer
	    		// is ignored below.
	    		activity.savePlaylist();

	    		// currentPlaylistMatches can only be true when mService was non-null above, so
	    		// this call has a service.
	    		if (currentPlaylistMatches) {
					activity.mService.setPlaylist(activity.mPlaylist);
					activity.mService.refresh();
	    		}
	    		activity.updateSeekBar();

	    		// A paused service on this playlist gets its elapsed-time blink back after the
	    		// refresh.
	    		if (activity.mService != null && activity.isPlayingPlaylist()
	    				&& activity.mService.getState() == PlaybackState.Paused) {
	    			activity.startTimeBlink();
	    		}
    		}
    	}
    	else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// Build the playlist from the track resources instead.
    		activity.expandPlaylist();
    	}
    	else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    	}
    	else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		// Same steps as a load, without saving here, since expandPlaylist asked the manager to
    		// save after expanding.
    		boolean currentPlaylistMatches = false;

    		if (activity.mService != null) {
    			currentPlaylistMatches = (activity.mService.getPlaylist() == null || activity.mService.getPlaylist().isSamePlaylist(activity.mPlaylist));
    		}
	        RepeatMode repeatMode = activity.getRepeatMode();
	        PlaylistMode shuffleMode = activity.getShuffleMode();
	        Playlist sourcePlaylist = Audio75253_PlaylistManager.getCurrentPlaylist();

    		if (sourcePlaylist != null) {
	            activity.mPlaylist = sourcePlaylist;
	            activity.mPlaylist.setRepeatMode(repeatMode);
	            activity.mPlaylist.setPlaylistMode(shuffleMode);
	            activity.updateServicePlaylist(activity.mPlaylist);
	    		activity.refreshList(activity.getListView());
	    		activity.updateModeIndicators();

	    		if (currentPlaylistMatches && activity.mService != null) {
    				activity.mService.setPlaylist(activity.mPlaylist);
    				activity.mService.refresh();
	    		}
    		}
	    	// Runs even when no playlist came back, so the progress indicator does not stay on.
	    	activity.hideRefreshProgress();
    	}
    	else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75253.PlaylistManager.broadcast.ERROR".equals(action)) {
	        String errorStatus = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS");

			if (errorStatus != null) {
				// The status extra must name a PlaylistStatus constant, or valueOf throws.
				PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
				switch (status) {
				// Only an expansion error is reported to the user; every other status is ignored.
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
