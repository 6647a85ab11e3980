/*
 * Walks the activity's playlist on a background thread and brings each item's cache entry in line
 * with the keep-cache setting and the playback service's state, then redraws the list on the UI
 * thread if anything changed. doInBackground hands a Boolean change flag to onPostExecute, and
 * cancellation is checked on every loop pass and again before the redraw. No constructor sets
 * activity, so it must be assigned before execute is called, because doInBackground dereferences
 * it without a check.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
	 * Updates the cache state of each playlist item in the background
	 */
	final class CacheStateRefreshTask extends AsyncTask
	{
		/**
		 * Assigned from outside after construction; it must be non-null before the task runs.
		 */
		Audio75250 activity;
		
		// Go straight through the playlist and decide what to do with each item
		@Override
		protected Object doInBackground(final Object[] params)
		{
			// Set to true by any change to a cache entry, and returned boxed so onPostExecute can
			// decide whether the adapter needs refreshing.
			boolean updateList = false;

			if (this.activity.playlist != null && this.activity.cacheService != null)
			{
				// Both flags are read once per run, so every item is judged against the same
				// settings even if they change mid-loop.
				final boolean keepCacheChecked = ConnectionFlags.isAvailable();
				final boolean queuedPlaylistCache = ConnectionFlags.isQueueEnabled();

				if (this.activity.audioService != null)
				{
					// When the activity's playlist is not the service's, currentItem is
					// AudioItem.empty(), and the current-item status updates below are also gated
					// on playlistIsCurrent.
					final boolean playlistIsCurrent = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
					final AudioItem currentItem = playlistIsCurrent ? this.activity.audioService.getCurrentItem() : AudioItem.empty();

					final int len = this.activity.playlist.size();

					// A cancel stops the walk early and leaves later items untouched, but the flag
					// gathered so far is still returned.
					for (int a = 0; a < len && !isCancelled(); a++)
					{
						final AudioItem anItem = this.activity.playlist.getItem(a);

						if (anItem == null)
						{
							continue;
						}

						final String url = anItem.getUri();
						final boolean isCurrentItem = anItem.isSameAs(currentItem);

						if (this.activity.cacheService.hasItem(url))
						{
							final CacheItem cacheItem = this.activity.cacheService.getItem(url);

							if (cacheItem.isDownloaded())
							{
								// A kept entry stays kept only while keep-cache is enabled and
								// isCached agrees for its url.
								final boolean keepCache = keepCacheChecked && this.activity.isCached(url);

								if (!keepCache)
								{
									this.activity.cacheService.setDownloaded(url, false);
									updateList = true;
								}
							}

							final CacheStatus status = cacheItem.getStatus();

							// QUEUED entries are restarted only when queueing is enabled and the
							// item is cacheable and not a local track.
							if (queuedPlaylistCache && status == CacheStatus.QUEUED)
							{
								// Restart caching of queued items
								if (anItem.isCacheable() && !anItem.getTrackType().isLocal())
								{
									this.activity.cacheService.downloadFile(anItem.getUri(), false, false);
								}
							}
							else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
							{
								// A PLAYING or STREAMING entry that is not the current item of the
								// service's playlist is reset to STOPPED.
								if (!playlistIsCurrent || !isCurrentItem)
								{
									this.activity.cacheService.setStatus(url, CacheStatus.STOPPED);
									updateList = true;
								}
							}
						}

						// This runs after the reset above, so the current item's status comes from
						// the service. For example, playing and streaming gives STREAMING, playing
						// only gives PLAYING, paused gives PAUSED, and neither leaves the status
						// unchanged.
						if (playlistIsCurrent && isCurrentItem)
						{
							if (this.activity.audioService.isPlaying())
							{
								if (this.activity.audioService.isStreaming())
								{
									this.activity.cacheService.setStatus(url, CacheStatus.STREAMING);
									updateList = true;
								}
								else
								{
									this.activity.cacheService.setStatus(url, CacheStatus.PLAYING);
									updateList = true;
								}
							}
							else if (this.activity.audioService.isPaused())
							{
								this.activity.cacheService.setStatus(url, CacheStatus.PAUSED);
								updateList = true;
							}
						}
					}
				}
				else
				{
					// Audio service not available so can't tell what's current
					final int len = this.activity.playlist.size();

					// Without the audio service only the downloaded flags are reconciled, and
					// statuses are left alone.
					for (int a = 0; a < len && !isCancelled(); a++)
					{
						final AudioItem anItem = this.activity.playlist.getItem(a);

						if (anItem == null)
						{
							continue;
						}

						final String url = anItem.getUri();

						if (this.activity.cacheService.hasItem(url))
						{
							final CacheItem cacheItem = this.activity.cacheService.getItem(url);

							if (cacheItem.isDownloaded())
							{
								final boolean keepCache = keepCacheChecked && this.activity.isCached(url);

								if (!keepCache)
								{
									this.activity.cacheService.setDownloaded(url, false);
									updateList = true;
								}
							}
						}
					}
				}
			}

			return new Boolean(updateList);
		}

		@Override
		protected void onPostExecute(final Object result)
		{
			final Boolean updateList = (Boolean)result;
			// A task cancelled after doInBackground finished does not redraw, even if entries
			// changed.
			if (!isCancelled() && updateList)
			{
				final BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Cancelling does nothing here, so the list is not refreshed.
		 */
		@Override
		protected void onCancelled()
		{
		}
	}
