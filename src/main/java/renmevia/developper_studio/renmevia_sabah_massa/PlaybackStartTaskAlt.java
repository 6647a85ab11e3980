/*
 * Runs for Audio75248 after info loads. It removes dialog 3, applies the info, sets
 * trackInfoScrollY to 0 directly, marks info as shown, shows dialog 2 and then calls
 * hasChangedBadHtml with the item URI.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

final class PlaybackStartTaskAlt
implements Runnable {

   final Audio75248 activity;
   final AudioItem item;
   final LoadResult info;

   PlaybackStartTaskAlt( Audio75248 audio, AudioItem audioitem, LoadResult loadresult ) {
      activity = audio;
      item = audioitem;
      info = loadresult;
   }

   @Override
   public final void run() {
      activity.removeDialog(3);
      activity.applyTrackInfo(item, info);
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog(2);
      activity.hasChangedBadHtml(item.getUri());
   }
}
