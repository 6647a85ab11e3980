/*
 * Service connection that gives Audio75250 the cache service; cacheServiceBound is true from
 * connect until disconnect.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio75250$CacheServiceConnection
        implements ServiceConnection {
    final Audio75250 audio;

    Audio75250$CacheServiceConnection(Audio75250 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Stores the cache service and switches it to this screen's cache file as soon as it is
        // bound.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        // The flag is set before switchCache, so it already reads true while the switch runs.
        audio.cacheServiceBound = true;
        audio.cacheService.switchCache("Audio75250_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        audio.cacheServiceBound = false;
        // On disconnect trackLoadTask is dropped, while cacheService keeps its last reference.
        audio.trackLoadTask = null;
    }
}
