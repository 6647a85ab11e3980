/*
 * Service connection that gives Audio75248 the cache service; cacheServiceBound is true from
 * connect until disconnect.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio75248$CacheServiceConnection
        implements ServiceConnection {
    final Audio75248 audio;

    Audio75248$CacheServiceConnection(Audio75248 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Stores the cache service and switches it to this screen's cache file as soon as it is
        // bound.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        // The flag is set before switchCache, so it already reads true while the switch runs.
        audio.cacheServiceBound = true;
        audio.audioCacheService.switchCache("Audio75248_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        audio.cacheServiceBound = false;
        // On disconnect cacheStore is dropped, while audioCacheService keeps its last reference.
        audio.cacheStore = null;
    }
}
