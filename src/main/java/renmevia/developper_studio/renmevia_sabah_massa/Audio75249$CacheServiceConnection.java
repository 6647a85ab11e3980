/*
 * Service connection that gives Audio75249 the cache service; startupPendingFlag is true from
 * connect until disconnect.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio75249$CacheServiceConnection
        implements ServiceConnection {
    final Audio75249 audio;

    Audio75249$CacheServiceConnection(Audio75249 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Stores the cache service and switches it to this screen's cache file as soon as it is
        // bound.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        // The flag is set before switchCache, so it already reads true while the switch runs.
        audio.startupPendingFlag = true;
        audio.audioCacheService.switchCache("Audio75249_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        audio.startupPendingFlag = false;
        // On disconnect pendingTask is dropped, while audioCacheService keeps its last reference.
        audio.pendingTask = null;
    }
}
