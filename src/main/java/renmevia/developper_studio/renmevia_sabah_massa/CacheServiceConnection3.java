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
			this.activity.mCacheService = (AudioCacheService)((ServiceBinder)service).getService();
			this.activity.mCacheServiceBound = true;

			// Saved cache state is loaded from Audio75253_cache.dat as soon as the service is
			// bound.
			this.activity.mCacheService.switchCache("Audio75253_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Disconnect clears mCacheServiceBound, then mPlaylistTask.
			this.activity.mCacheServiceBound = false;
			this.activity.mPlaylistTask = null;
		}
	}
