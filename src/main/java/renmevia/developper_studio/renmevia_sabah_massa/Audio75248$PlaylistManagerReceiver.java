/*
 * Reacts to the playlist manager's result broadcasts for this activity's playlist. After a load or
 * an expansion the receiver reads the playlist from
 * Audio75248_PlaylistManager.getCurrentPlaylist(), reapplies the repeat and shuffle modes stored
 * in preferences, hands it to the audio service, rebinds the list and refreshes the mode icons. A
 * failed load starts an expansion, whose result arrives later as PLAYLIST_EXPANDED. An ERROR
 * broadcast reporting a failed expansion stops the refresh spinner and shows a toast; other
 * statuses and PLAYLIST_SAVED cause no change.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Audio75248$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio75248 activity;
    
    public Audio75248$PlaylistManagerReceiver(Audio75248 audio) {
        super();
        activity = audio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        
        boolean playlistInUse;
        if("renmevia.developper_studio.renmevia_sabah_massa.Audio75248.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // the service keeps following this list unless it is playing a different one
            playlistInUse = true;
            
            // Decided before activity.playlist is replaced, so the test is against the old list:
            // false with no service or when the service holds a playlist that isSamePlaylist
            // rejects, true when the service holds none or the same one. Only when true is the new
            // list pushed to the service a second time below.
            if(null == activity.audioService || (null != activity.audioService.getPlaylist() && ! activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                playlistInUse = false;
            }
            
            // Read before the swap; both getters prefer the values stored in preferences, so the
            // reloaded list takes the user's current modes, not those stored with it.
            RepeatMode mode = activity.getRepeatMode();
            PlaylistMode shuffle = activity.getShuffleMode();
            
            Playlist newPlaylist = Audio75248_PlaylistManager.getCurrentPlaylist();
            
            // With no playlist in the manager's slot the activity keeps its old list and nothing
            // else changes.
            if(null != newPlaylist) {
                activity.playlist = newPlaylist;
                
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlaylistMode(shuffle);
                
                // syncServicePlaylist carries the service's current track index and playback state
                // over to the new list when the service holds a matching playlist.
                activity.syncServicePlaylist(activity.playlist);
                
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();

                // Only the load path writes the list back through the manager; the expand path
                // asks the manager to save after expanding instead.
                activity.savePlaylist();
                
                // Guarded by playlistInUse, which is false whenever audioService is null, so this
                // dereference only runs with a connected service.
                if(playlistInUse) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
                activity.updateSeekBar();
                
                // A paused service on this playlist gets the paused-state indicator restarted so
                // the time display matches the service.
                if(null != activity.audioService && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlinking();
                }
                
            }
            
        }
        else if("renmevia.developper_studio.renmevia_sabah_massa.Audio75248.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to building the list from the resource arrays; the outcome
            // comes back here as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        }
        else if("renmevia.developper_studio.renmevia_sabah_massa.Audio75248.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same sequence as the load path, minus savePlaylist, updateSeekBar and the
            // paused-state indicator.
            playlistInUse = true;
            
            if(null == activity.audioService || (null != activity.audioService.getPlaylist() && ! activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                playlistInUse = false;
            }
            
            RepeatMode mode = activity.getRepeatMode();
            PlaylistMode shuffle = activity.getShuffleMode();
            
            Playlist newPlaylist = Audio75248_PlaylistManager.getCurrentPlaylist();
            
            if(null != newPlaylist) {
                activity.playlist = newPlaylist;

                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlaylistMode(shuffle);
                
                activity.syncServicePlaylist(activity.playlist);
                
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();
                
                if(playlistInUse) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
            }
            // Runs even when the manager slot is empty, so the spinner started by expandPlaylist
            // stops either way.
            activity.hideExpandProgress();
        }
        else if("renmevia.developper_studio.renmevia_sabah_massa.Audio75248.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if("renmevia.developper_studio.renmevia_sabah_massa.Audio75248.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS");
            if(null != status) {
                // The status must be the exact name of a PlaylistStatus constant or valueOf
                // throws.
                PlaylistStatus ps = PlaylistStatus.valueOf(status);
                switch(ps) {
                    case ERROR_EXPANDING:
                        activity.hideExpandProgress();
                        Toast.makeText(activity, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
                        break;
                    // Any other error status is ignored.
                    default:
                        break;
                }
            }
        }
    }
}
