/*
 * Background task that brings the cache service's per-item records into line with the activity's
 * playlist and the player state. doInBackground walks the playlist, clears downloaded flags on
 * items that are no longer cached, restarts queued downloads, stops stale PLAYING or STREAMING
 * marks, and sets the live status of the current item. With no player service it only checks the
 * downloaded flags. The Boolean result goes to onPostExecute, which refreshes the list adapter
 * when something changed.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerStateSyncTask
extends AsyncTask {

   /**
    * Must be set before execute, because doInBackground reads it on the worker thread.
    */
   Audio75243 activity;

   @Override
   protected final Object doInBackground( Object... objects ) {
      boolean changed;
      // With no playlist or no cache service nothing is checked and the result is false.
      if( activity.playlist != null && activity.cacheService != null )
      {
         boolean cacheEnabled = ConnectionFlags.isAvailable();
         boolean queueEnabled = ConnectionFlags.isQueueEnabled();
         if( activity.audioService != null )
         {
            // When the player holds another playlist, currentItem is the empty item. The later
            // checks also test samePlaylist, so every entry is then treated as not current.
            boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem currentItem;
            if( samePlaylist )
               currentItem = activity.audioService.getCurrentItem();
            else
               currentItem = AudioItem.empty();
            int count = activity.playlist.size();
            changed = false;
            // The loop stops as soon as the task is cancelled, and changed keeps whatever was set
            // up to that point.
            for( int i = 0; i < count && !isCancelled(); i++ )
            {
               AudioItem audioItem = activity.playlist.getItem(i);
               if( audioItem == null )
                  continue;
               String id = audioItem.getUri();
               boolean isCurrent = audioItem.isSameAs(currentItem);
               if( activity.cacheService.hasItem(id) )
               {
                  CacheItem cacheItem = activity.cacheService.getItem(id);
                  // A downloaded flag stays only if caching is available and the activity still
                  // finds the item cached. Example: when cacheEnabled is false, every downloaded
                  // item is reset.
                  if( cacheItem.isDownloaded() && !(cacheEnabled && activity.isCached(id)) )
                  {
                     activity.cacheService.setDownloaded(id, false);
                     changed = true;
                  }
                  CacheStatus status = cacheItem.getStatus();
                  // Queued items are requested again only if they are cacheable and not local, and
                  // this does not set changed. When queueing is off, a QUEUED status falls to the
                  // next test, which does not match it.
                  if( queueEnabled && status == CacheStatus.QUEUED )
                  {
                     if( audioItem.isCacheable() && !audioItem.getTrackType().isLocal() )
                        activity.cacheService.downloadFile(audioItem.getUri(), false, false);
                  } else if( (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent) )
                  {
                     activity.cacheService.setStatus(id, CacheStatus.STOPPED);
                     changed = true;
                  }
               }
               // Only the player's current item in the same playlist reaches the status writes
               // below.
               if( !samePlaylist || !isCurrent )
                  continue;
               // Streaming is tested inside playing, so a streaming track gets STREAMING and not
               // PLAYING. A paused track gets PAUSED, and any other state leaves the status
               // unchanged.
               if( activity.audioService.isPlaying() )
               {
                  if( activity.audioService.isStreaming() )
                  {
                     activity.cacheService.setStatus(id, CacheStatus.STREAMING);
                     changed = true;
                     continue;
                  }
                  activity.cacheService.setStatus(id, CacheStatus.PLAYING);
                  changed = true;
                  continue;
               }
               if( activity.audioService.isPaused() )
               {
                  activity.cacheService.setStatus(id, CacheStatus.PAUSED);
                  changed = true;
               }
            }

         } else
         {
            // Without a player service no statuses are touched, and only the downloaded flags are
            // checked.
            int count = activity.playlist.size();
            changed = false;
            int index = 0;
            while( index < count && !isCancelled() )
            {
               AudioItem audioItem = activity.playlist.getItem(index);
               if( audioItem != null )
               {
                  String id = audioItem.getUri();
                  if( activity.cacheService.hasItem(id) && activity.cacheService.getItem(id).isDownloaded()
                           && !(cacheEnabled && activity.isCached(id)) )
                  {
                     activity.cacheService.setDownloaded(id, false);
                     changed = true;
                  }
               }
               index++;
            }
         }
      } else
      {
         changed = false;
      }
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute( Object obj ) {
      Boolean result = (Boolean)obj;
      // The adapter refreshes only if the task was not cancelled and at least one record changed.
      if( !isCancelled() &&  result.booleanValue() )
      {
         BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
         if( adapter != null )
            adapter.notifyDataSetChanged();
      }
   }
}
