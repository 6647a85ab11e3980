/*
 * Worker task for Audio75245 that syncs cache records with the playlist and the player, then tells
 * the list to redraw if any record changed. Each playlist item may lose a stale downloaded flag,
 * have a queued download restarted, have an outdated playing or streaming mark set to STOPPED, or,
 * if it is the player's current item, take PLAYING, STREAMING or PAUSED. If there is no player
 * service, only the downloaded flags are checked. onPostExecute does the adapter refresh on the UI
 * thread when the Boolean is true.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerStateSyncTaskAlt
extends AsyncTask
{

   /**
    * Must be assigned before execute, because doInBackground reads it off the UI thread.
    */
   Audio75245 activity;

   @Override
   protected final Object doInBackground( Object params[] )
   {
      boolean changed;
      // Either field being null skips all work and returns false.
      if( activity.playlist != null && activity.cacheService != null )
      {
         boolean cacheEnabled = ConnectionFlags.isAvailable();
         boolean queueEnabled = ConnectionFlags.isQueueEnabled();
         if( activity.audioService != null )
         {
            // If the player's playlist differs, currentItem becomes the empty item, and the
            // combined samePlaylist checks below then treat no entry as current.
            boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem currentItem;
            if( samePlaylist )
               currentItem = activity.audioService.getCurrentItem();
            else
               currentItem = AudioItem.empty();
            int count = activity.playlist.size();
            changed = false;
            // Each pass checks isCancelled, so cancelling stops the scan and keeps the changes
            // already made.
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
                  // Uses the static Audio75245.isCached helper. The flag is cleared unless caching
                  // is available and the file is still cached.
                  if( cacheItem.isDownloaded() && !(cacheEnabled && Audio75245.isCached(activity, id)) )
                  {
                     activity.cacheService.setDownloaded(id, false);
                     changed = true;
                  }
                  CacheStatus status = cacheItem.getStatus();
                  // A restarted download does not count as a change. A QUEUED item when queueing
                  // is off matches neither branch and is left as it is.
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
               // Non-current items stop here, and only the live item continues.
               if( !samePlaylist || !isCurrent )
                  continue;
               // STREAMING takes priority over PLAYING because it is tested first. PAUSED applies
               // only when not playing, and a stopped player writes nothing.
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
            // In this branch only downloaded flags are reset, and item statuses are left as they
            // are.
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
                           && !(cacheEnabled && Audio75245.isCached(activity, id)) )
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
      // The flag is returned boxed because the raw AsyncTask passes Object to onPostExecute.
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled()
   {
   }

   @Override
   protected final void onPostExecute( Object obj )
   {
      Boolean result = (Boolean)obj;
      // A cancelled task or an unchanged result skips notifyDataSetChanged.
      if( !isCancelled() && result.booleanValue() )
      {
         BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
         if( adapter != null )
            adapter.notifyDataSetChanged();
      }
   }
}
