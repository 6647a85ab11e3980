/*
 * Connects the Audio75250 screen to the audio playback service. On connect it keeps the service,
 * sets serviceBound, refreshes the seek bar, starts the time blinking if playback is paused,
 * reconciles the screen's and the service's playlists, plays the first track when
 * pendingListRestore is set, and updates the mode icons.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio75250$AudioServiceConnection
        implements ServiceConnection {
    final Audio75250 audio;

    Audio75250$AudioServiceConnection(Audio75250 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Assumes the binder is a ServiceBinder; any other binder throws ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.startTimeBlinking();
        }
        // A missing or empty service playlist receives the activity's playlist. A matching service
        // playlist replaces the activity's copy and is passed to the list adapter. A non-matching
        // one is left as is.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoResume(true);
            } else if (audio.playlist.isSamePlaylist(playlist)) {
                // From here the screen holds the service's Playlist object, not its own copy.
                audio.playlist = playlist;
                audio.audioService.refresh();
                audio.audioService.setAutoResume(true);
                PlaylistAdapter adapter;
                if ((adapter = (PlaylistAdapter) audio.getListAdapter()) != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The restore runs after either branch, and also when the service kept a different
            // playlist; clearing the flag after playTrack(0) makes it run once.
            if (audio.pendingListRestore) {
                audio.playTrack(0);
                audio.pendingListRestore = false;
            }
        }
        audio.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }

}
