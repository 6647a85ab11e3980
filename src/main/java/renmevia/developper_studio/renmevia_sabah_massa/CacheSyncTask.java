/*
 * Checks the cache entry of each playlist item against current playback and connection flags in
 * the background, and returns whether any entry was changed. When the activity's playlist matches
 * the audio service's, it also starts queued downloads, stops items wrongly marked as playing and
 * sets the current track's status from the service. Without an audio service, only the downloaded
 * flag is checked. After a run that was not cancelled and changed something, onPostExecute tells
 * the list adapter to redraw.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

	/**
	 * Must be assigned before execute, because doInBackground reads it without a null check.
	 */
	Audio75234 activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		final int count;
		boolean changed = false;

		if(activity.playlist != null && activity.cacheService != null) {
			// Both flags are read once per run, so every item is judged against the same values
			// even if they change mid-loop.
			final boolean wifiAllowed = ConnectionFlags.isAvailable();
			final boolean networkAllowed = ConnectionFlags.isQueueEnabled();
			boolean playlistMatch;

			if(activity.audioService != null) {
				// When the playlists differ, AudioItem.empty() is compared against instead of the
				// service's item.
				playlistMatch = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

				// Get audioService playlist item
				final AudioItem currentItem = playlistMatch ? activity.audioService.getCurrentItem() : AudioItem.empty();

				count = activity.playlist.size();

				// isCancelled is checked before each item, so a cancel stops the loop early;
				// changes already made to the cache stay.
				for(int index = 0; index < count && !(isCancelled()); ++index) {
					final AudioItem item = activity.playlist.getItem(index);

					if(item != null) {
						final String id = item.getUri();
						final boolean isCurrentTrack = item.isSameAs(currentItem);

						if(activity.cacheService.hasItem(id)) {
							final CacheItem cacheItem = activity.cacheService.getItem(id);

							// Downloaded flag synchronization
							if(cacheItem.isDownloaded() && !(wifiAllowed && activity.isCached(id))) {
								// The flag is cleared when wifi is not allowed or the activity no
								// longer has the file. For example, with wifiAllowed false, a
								// downloaded item is reset even if it is still cached.
								activity.cacheService.setDownloaded(id, false);

								changed = true;
							}

							// Status synchronization
							final CacheStatus status = cacheItem.getStatus();

							// Queued items start downloading only when the network is allowed and
							// the item is cacheable and not local; this branch does not set
							// changed.
							if(networkAllowed && (status == CacheStatus.QUEUED)) {
								if(item.isCacheable() && !(item.getTrackType().isLocal())) {
									activity.cacheService.downloadFile(item.getUri(), false, false);
								}
							} else if(status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
								// A playing or streaming status is kept only for the current track
								// of a matching playlist; any other item is reset to STOPPED.
								if(!(playlistMatch) || !(isCurrentTrack)) {
									activity.cacheService.setStatus(id, CacheStatus.STOPPED);

									changed = true;
								}
							}
						}

						// Current item synchronization
						if(playlistMatch && isCurrentTrack) {
							// This runs even when the item has no cache entry. If the service is
							// neither playing nor paused, the status is left as it is.
							if(activity.audioService.isPlaying()) {
								if(activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(id, CacheStatus.STREAMING);

									changed = true;
								} else {
									activity.cacheService.setStatus(id, CacheStatus.PLAYING);

									changed = true;
								}
							} else if(activity.audioService.isPaused()) {
								activity.cacheService.setStatus(id, CacheStatus.PAUSED);

								changed = true;
							}
						}
					}
				}
			} else {
				// Without an audio service there is no current track, so only the downloaded flag
				// is brought in line.
				count = activity.playlist.size();

				for(int index = 0; index < count && !(isCancelled()); ++index) {
					final AudioItem item = activity.playlist.getItem(index);

					if(item != null) {
						final String id = item.getUri();

						if(activity.cacheService.hasItem(id)) {
							final CacheItem cacheItem = activity.cacheService.getItem(id);

							// Downloaded flag synchronization
							if(cacheItem.isDownloaded() && !(wifiAllowed && activity.isCached(id))) {
								activity.cacheService.setDownloaded(id, false);

								changed = true;
							}
						}
					}
				}
			}
		}

		// Boxed so that onPostExecute can unbox it as the changed flag.
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		final boolean changed = (Boolean)result;

		// A cancelled run never refreshes the list, even if it changed entries before it stopped.
		if(!(isCancelled()) && changed) {
			final BaseAdapter adapter = ((BaseAdapter)activity.getListAdapter());

			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
