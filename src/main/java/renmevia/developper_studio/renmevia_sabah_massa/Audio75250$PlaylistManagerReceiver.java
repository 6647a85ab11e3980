/*
 * Keeps the activity's playlist in step with Audio75250_PlaylistManager. The manager reports load,
 * expansion, save and error outcomes by broadcast, and the playlist itself is picked up from the
 * manager's static current playlist rather than from the intent. A failed load starts an expansion
 * from the track resources, and that result comes back here as PLAYLIST_EXPANDED. On a load or an
 * expansion, the persisted repeat and shuffle modes replace the new playlist's own modes before it
 * is synced to AudioService and shown.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Audio75250$PlaylistManagerReceiver
extends     BroadcastReceiver {

    /**
     * The activity whose playlist, service link and views are updated.
     */
    final Audio75250 activity;

    public Audio75250$PlaylistManagerReceiver (
            Audio75250 activity ) {
        this.activity = activity;
    }

    @Override
    public void onReceive (
            Context context,
            Intent intent ) {
        String statusName;
        RepeatMode repeatMode;
        PlaylistStatus status;
        Playlist newPlaylist;
        boolean shouldSetPlaylist;
        PlaylistMode shuffleMode;

        String action = intent.getAction();
        if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75250.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Hand the new playlist to the service only if the service has none or has the old one.
            shouldSetPlaylist = activity.audioService != null
                                    ? activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)
                                    : false;
            // shouldSetPlaylist was worked out above, before activity.playlist is replaced,
            // because it compares the service's playlist with the old one. A null service makes it
            // false, so the audioService calls guarded by it never see null.
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            // A null current playlist changes nothing: no adapter update, no save and no seek bar
            // refresh.
            newPlaylist = Audio75250_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
                activity.updateModeIcons();
                // Only a load saves here. An expansion is saved by the manager, because
                // expandPlaylist sets SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                if (shouldSetPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // The blinking time is set only by a Paused broadcast, so a service that is
                // already paused on this playlist gets it back here after the list is rebuilt.
                if (activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlinking();
                }
            }
        }
        else
        if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75250.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing usable was saved, so the playlist is rebuilt from the track arrays. The
            // outcome arrives as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        }
        else
        if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75250.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The playlist has just been expanded.
            shouldSetPlaylist = activity.audioService != null
                                    ? activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)
                                    : false;
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            newPlaylist = Audio75250_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
                activity.updateModeIcons();
                if (shouldSetPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Ends the progress shown by expandPlaylist whether or not a playlist was picked up.
            activity.hideRefreshProgress();
        }
        else
        if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75250.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // No particular action.
        }
        else
        if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75250.PlaylistManager.broadcast.ERROR".equals(action)) {
            statusName = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for a status name that matches no constant. Only ERROR_EXPANDING
                // gets a response; any other status is ignored.
                status = PlaylistStatus.valueOf(statusName);
                switch (status) {

                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    Toast.makeText(activity, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
                }
            }
        }
        return;
    }

}
