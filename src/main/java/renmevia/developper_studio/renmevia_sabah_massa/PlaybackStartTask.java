/*
 * Runs once an item's info has loaded. It removes dialog 3, stores the info, resets the scroll,
 * sets showingTrackInfo, shows dialog 2 and then passes the item URI to checkNewHtml.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class PlaybackStartTask
implements Runnable {

   final Audio75245 activity;
   final AudioItem item;
   final LoadResult info;

   PlaybackStartTask( Audio75245 audio75245, AudioItem audioitem, LoadResult loadresult ) {
      activity = audio75245;
      item = audioitem;
      info = loadresult;
   }

   @Override
   public final void run() {
      activity.removeDialog(3);
      Audio75245.setTrackInfo(activity, item, info);
      Audio75245.resetTrackInfoScroll(activity);
      activity.showingTrackInfo = true;
      activity.showDialog(2);
      Audio75245.checkNewHtml(activity, item.getUri());
   }
}
