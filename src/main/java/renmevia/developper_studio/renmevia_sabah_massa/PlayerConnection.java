/*
 * Wires the audio screen to the playback service. On connect it stores the service, refreshes the
 * seek bar, blinks the time while paused, and reconciles playlists. It pushes the screen's
 * playlist to an empty service, or adopts the service's playlist when both hold the same one. A
 * pending refresh then starts track 0, and the mode icons are updated last.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection
        implements ServiceConnection {
    final Audio75234 audio;

    PlayerConnection(Audio75234 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must wrap an AudioService. serviceConnected is set before updateSeekBar runs,
        // in case that method depends on the flag.
        audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        // A paused service makes the current time blink, so the pause is visible on screen.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.startTimeBlink();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the screen's, then the service
            // is refreshed and given the auto-resume setting.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoResume(Audio75234.autoResume);
            } else if (audio.playlist.isSamePlaylist(playlist)) {
                audio.playlist = playlist;
                audio.audioService.refresh();
                audio.audioService.setAutoResume(Audio75234.autoResume);
                PlaylistAdapter adapter;
                if ((adapter = (PlaylistAdapter) audio.getListAdapter()) != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The pending refresh is honoured only when the screen has a playlist. It plays track
            // 0 once and then clears the flag.
            if (audio.refreshPending) {
                audio.playTrack(0);
                audio.refreshPending = false;
            }
        }
        audio.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        audio.serviceConnected = false;
    }

}
