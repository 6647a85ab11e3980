package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection
        implements ServiceConnection {
    final Audio75234 audio;

    PlayerConnection(Audio75234 a) {
        audio = a;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Assumes the binder is a ServiceBinder; any other binder throws ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        Audio75234.access$4000();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio75234.access$6800(audio);
        }
        // A missing or empty service playlist receives the activity's playlist. A matching service
        // playlist replaces the activity's copy and is passed to the list adapter. A non-matching
        // one is left as is.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.prepare();
                AudioService audioService2 = audio.audioService;
                audioService2.setAutoPlay(Audio75234.access$4800());
            } else if (audio.playlist.matches(playlist)) {
                audio.playlist = playlist;
                audio.audioService.prepare();
                AudioService audioService3 = audio.audioService;
                audioService3.setAutoPlay(Audio75234.access$4800());
                PlaylistAdapter adapter;
                Audio75234.access$4800();
                if ((adapter = (PlaylistAdapter) audio.getListAdapter()) != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio75234.access$4800();
            if (audio.refreshPending) {
                Audio75234.access$7600(audio);
                Audio75234.access$7700(audio);
            }
        }
        Audio75234.access$7100(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceConnected = false;
    }

}
