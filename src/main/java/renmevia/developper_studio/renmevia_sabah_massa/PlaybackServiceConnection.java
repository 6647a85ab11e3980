package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
	{
		final Audio75253 activity;

		PlaybackServiceConnection(final Audio75253 a)
		{
			this.activity = a;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The service is stored and marked bound before anything below calls into it.
			this.activity.audioService = (AudioService)((ServiceBinder)service).getService();
			this.activity.serviceBound = true;
			this.activity.updateSeekBar();
			Audio75253.access$4000();

			if (this.activity.audioService.getState() == PlaybackState.Paused)
			{
				Audio75253.access$6800(this.activity);
			}

			if (this.activity.playlist != null && this.activity.audioService != null)
			{
				final Playlist service_playlist = this.activity.audioService.getPlaylist();

				// A non-empty service playlist with the same items replaces the activity's, so
				// both share one instance. A non-empty one with other items leaves both lists
				// unchanged.
				if (service_playlist != null && service_playlist.size() != 0)
				{
					// Take the service's playlist if it matches the current one
					if (this.activity.playlist.hasSameItems(service_playlist))
					{
						this.activity.playlist = service_playlist;
						this.activity.audioService.syncPlaylist();
						this.activity.audioService.configure(Audio75253.access$4800());
						Audio75253.access$4800();
						final PlaylistAdapter playlist_adapter = (PlaylistAdapter)this.activity.getListAdapter();

						if (playlist_adapter != null)
						{
							playlist_adapter.setPlaylist(service_playlist);
						}
					}
				}
				else
				{
					// A missing or empty service playlist is given the activity's.
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
					this.activity.audioService.configure(Audio75253.access$4800());
				}

				Audio75253.access$4800();

				// Runs only when pendingListRestore is set, and only after the playlists are
				// reconciled.
				if (this.activity.pendingListRestore)
				{
					Audio75253.access$7600(this.activity);
					Audio75253.access$7700(this.activity);
				}
			}

			Audio75253.access$7100(this.activity);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			this.activity.serviceBound = false;
		}
	}
