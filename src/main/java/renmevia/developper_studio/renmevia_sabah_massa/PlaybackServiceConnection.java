/*
 * When the service binds, stores the playback service in the activity, updates the seek bar and
 * starts the time blink if playback is paused. It then reconciles the activity's playlist with the
 * service's, plays track 0 if a refresh was requested, and updates the mode indicators. On
 * disconnect only mServiceBound is cleared, and mService keeps its reference.
 */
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
			this.activity.mService = (AudioService)((ServiceBinder)service).getService();
			this.activity.mServiceBound = true;
			this.activity.updateSeekBar();

			if (this.activity.mService.getState() == PlaybackState.Paused)
			{
				this.activity.startTimeBlink();
			}

			if (this.activity.mPlaylist != null && this.activity.mService != null)
			{
				final Playlist service_playlist = this.activity.mService.getPlaylist();

				// A non-empty matching service playlist replaces the activity's own. A non-empty
				// one that does not match is left alone, and a null or empty one is replaced by
				// the activity's playlist.
				if (service_playlist != null && service_playlist.size() != 0)
				{
					// Take the service's playlist if it matches the current one
					if (this.activity.mPlaylist.isSamePlaylist(service_playlist))
					{
						this.activity.mPlaylist = service_playlist;
						this.activity.mService.refresh();
						this.activity.mService.setAutoResume(true);
						final PlaylistAdapter playlist_adapter = (PlaylistAdapter)this.activity.getListAdapter();

						if (playlist_adapter != null)
						{
							playlist_adapter.setPlaylist(service_playlist);
						}
					}
				}
				else
				{
					this.activity.mService.setPlaylist(this.activity.mPlaylist);
					this.activity.mService.refresh();
					this.activity.mService.setAutoResume(true);
				}

				// Runs only when mNeedsRefresh is set, and only after the playlists are
				// reconciled.
				if (this.activity.mNeedsRefresh)
				{
					this.activity.playTrack(0);
					this.activity.mNeedsRefresh = false;
				}
			}

			// This runs whether or not mPlaylist was set, so the indicators always reflect the
			// newly bound service.
			this.activity.updateModeIndicators();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// mService is not cleared here, so code must check mServiceBound rather than relying
			// on mService being null.
			this.activity.mServiceBound = false;
		}
	}
