/*
 * Binds the audio screen to the cache service: on connect it stores the service, marks it bound
 * and selects the screen's cache file, and on disconnect it clears the bound flag.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection
        implements ServiceConnection {
    final Audio75234 audio;

    CacheConnection(Audio75234 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        audio.cacheServiceBound = true;
        // This runs after the bound flag is set, so the service reference is already in place when
        // the cache file is selected.
        audio.cacheService.switchCache("Audio75234_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        audio.cacheServiceBound = false;
        // The cacheService reference itself is kept; only the flag and cacheStore are reset.
        audio.cacheStore = null;
    }
}
