/*
 * Applies results from the playlist manager service to the activity. A loaded or expanded playlist
 * is read from the manager's static current playlist and given the repeat and shuffle modes stored
 * in preferences. It is then pushed to the audio service and shown in the list. A load that finds
 * nothing starts an expansion instead. The expanded branch always stops the refresh spinner, and
 * error statuses are turned into user feedback.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Audio75243$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio75243 activity;

    public Audio75243$PlaylistManagerReceiver(Audio75243 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        String action = intent.getAction();
        if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced: true when the service has no playlist
            // or holds the same one as the screen, which decides whether the service is handed the
            // new object below.
            boolean sameList = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // Modes come from preferences through the activity getters and overwrite the ones the
            // new playlist arrived with.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio75243_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateModeIcons();
                // Saving hands the same object back through the manager's static slot, which
                // savePlaylist sets.
                activity.savePlaylist();
                if (sameList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // A paused service on this playlist restarts the loading indicator, which
                // updateSeekBar does not touch.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.showProgressIndicator();
                }
            }
        } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, so the track list is built again from the resource
            // arrays.
            activity.expandPlaylist();
        } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean sameList = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio75243_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateModeIcons();
                if (sameList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs even when the manager returned no playlist, so the spinner does not stay on
            // after an expansion reply.
            activity.hideRefreshIndicator();
        } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75243.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status leaves everything as it is, including a running spinner.
            String statusName = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on an unknown status; only ERROR_EXPANDING stops the spinner and
                // tells the user.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshIndicator();
                        Toast.makeText(activity, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
