/*
 * Service connection that gives Audio75256 the cache service; connected is true from connect until
 * disconnect.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio75256$CacheConnection
        implements ServiceConnection {
    final Audio75256 audio;

    Audio75256$CacheConnection(Audio75256 a) {
        audio = a;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Stores the cache service and switches it to this screen's cache file as soon as it is
        // bound.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        // The flag is set before switchCache, so it already reads true while the switch runs.
        audio.connected = true;
        audio.audioCacheService.switchCache("Audio75256_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        audio.connected = false;
        // On disconnect cacheStore is dropped, while audioCacheService keeps its last reference.
        audio.cacheStore = null;
    }
}
