/*
 * Cancel listener that keeps its Audio75248 and writes false into its showingTrackInfo field, so
 * the screen stops treating the info dialog as open.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo, the same as the OK button.
 */
final class Audio75248$DialogCancelListener implements DialogInterface.OnCancelListener {
   
   final Audio75248 activity;
   
   Audio75248$DialogCancelListener(Audio75248 audio) {
      activity = audio;
   }   
   
   @Override
   public void onCancel(DialogInterface dialog) {
      activity.showingTrackInfo = false;
   }
   
}
