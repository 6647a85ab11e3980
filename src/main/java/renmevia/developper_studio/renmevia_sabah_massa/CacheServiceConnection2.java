/*
 * Connects the player screen to the audio cache service. On connect it stores the service from the
 * binder, marks it bound and switches the service to this screen's cache file.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

	final Audio75245 activity;

	CacheServiceConnection2(Audio75245 audio75245) {
		activity = audio75245;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		ServiceBinder binder = (ServiceBinder)ibinder;
		activity.cacheService = (AudioCacheService)binder.getService();
		activity.cacheBound = true;
		// switchCache must come after the field is assigned, because it is called through that
		// field. The cache file name is fixed for this screen.
		activity.cacheService.switchCache("Audio75245_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		activity.cacheBound = false;
		// On disconnect, the flag is cleared and cache-related screen state is reset through
		// clearCacheStore.
		Audio75245.clearCacheStore(activity);
	}

}
