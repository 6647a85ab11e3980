/*
 * Connects the activity to the cache service. On connect it stores the service, marks it bound and
 * switches the service to the activity's own cache file; on disconnect it clears the bound flag
 * and drops the activity's cache store.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

	final Audio75243 activity;

	CacheServiceConnection(Audio75243 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Get component's service
		activity.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		activity.cacheServiceBound = true;

		activity.cacheService.switchCache("Audio75243_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// cacheServiceBound is cleared before cacheStore is dropped.
		activity.cacheServiceBound = false;

		activity.cacheStore = null;
	}
}
