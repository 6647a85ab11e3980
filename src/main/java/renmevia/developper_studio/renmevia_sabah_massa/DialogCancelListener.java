/*
 * Clears showingTrackInfo when a dialog is cancelled, for example by the back key, so the activity
 * no longer treats track info as open.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
   
   final Audio75245 activity;
   
   DialogCancelListener(Audio75245 audio75245) {
      activity = audio75245;
   }   
   
   @Override
   public void onCancel(DialogInterface dialog) {
      activity.showingTrackInfo = false;
   }
   
}
