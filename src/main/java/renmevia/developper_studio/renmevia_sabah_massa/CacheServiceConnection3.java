package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection
	{
		final Audio75253 activity;

		CacheServiceConnection3(final Audio75253 a)
		{
			this.activity = a;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			this.activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
			this.activity.bindingInProgress = true;

			// Saved cache state is loaded from Audio75253_cache.dat as soon as the service is
			// bound, before access$4800 runs.
			this.activity.cacheService.loadState("Audio75253_cache.dat");

			Audio75253.access$4800();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Disconnect clears bindingInProgress before access$7800 runs.
			this.activity.bindingInProgress = false;
			Audio75253.access$7800(this.activity);

			Audio75253.access$4800();
		}
	}
