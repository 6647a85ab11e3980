/*
 * Reacts to the playlist manager's results by installing the manager's current playlist in the
 * activity. A loaded or expanded playlist takes the repeat and shuffle modes stored in
 * preferences, is synced with the audio service, is bound to the list and is shown in the
 * indicators. A load that found nothing triggers an expansion, whose result arrives later as an
 * expanded broadcast. The playlist is read from Audio75245_PlaylistManager's static current
 * playlist, not from the intent.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Receives the broadcasts of the playlist manager and shows the loaded
 * or expanded playlist.
 */
public class Audio75245$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio75245 activity;

    public Audio75245$PlaylistManagerReceiver(Audio75245 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // This is computed before activity.playlist is replaced. The service takes the new
            // list only if it had none or was playing the activity's previous list, so a service
            // busy with another list keeps it.
            final boolean updateService = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null) ||
                    (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode playlistMode = activity.getShuffleMode();
            final Playlist currentPlaylist = Audio75245_PlaylistManager.getCurrentPlaylist();

            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                // The modes read from preferences override whatever modes the loaded playlist
                // carried.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio75245.syncServicePlaylist(activity, activity.playlist);
                Audio75245.attachList(activity, activity.getListView());
                Audio75245.updateIndicators(activity);

                // Only the load path saves at once. The expand request already asks the manager to
                // save after expanding.
                activity.savePlaylist();

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateSeekBar();

                // After a reload while the service is paused on this playlist, the elapsed time
                // starts blinking again.
                if ((activity.audioService != null) && activity.isPlayingPlaylist()
                        && (activity.audioService.getState() == PlaybackState.Paused)) {
                    Audio75245.startBlinking(activity);
                }
            }
        } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Nothing usable was loaded, so the list is rebuilt from the track resources.
            // expandPlaylist shows the spinner, which the expanded or error broadcast later hides.
            activity.expandPlaylist();
        } else if ("renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            final boolean updateService = (activity.audioService != null)
                    && ((activity.audioService.getPlaylist() == null) ||
                    (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaylistMode playlistMode = activity.getShuffleMode();
            final Playlist currentPlaylist = Audio75245_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio75245.syncServicePlaylist(activity, activity.playlist);
                Audio75245.attachList(activity, activity.getListView());
                Audio75245.updateIndicators(activity);

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager holds no current playlist.
            activity.hideProgress();
        } else if (!"renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "renmevia.developper_studio.renmevia_sabah_massa.Audio75245.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED is received but ignored, so only ERROR reaches this block.
            String statusText = intent.getStringExtra(
                    "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // An unknown status name makes valueOf throw. Only ERROR_EXPANDING changes
                // anything, by hiding the spinner and telling the user.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        Toast.makeText(activity, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
