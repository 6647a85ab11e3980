/*
 * Receives the success and error results of SetRingtoneService while the activity is started. Both
 * actions are accepted and ignored, so nothing in the activity changes.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio75250$SetRingtoneReceiver
extends     BroadcastReceiver {

    /**
     * Set by the constructor; onReceive does not read it.
     */
    final Audio75250 activity;

    public Audio75250$SetRingtoneReceiver (
            Audio75250 activity ) {
        this.activity = activity;
    }

    /**
     * Receives the results of {@link SetRingtoneService}; no action is taken on them.
     */
    @Override
    public void onReceive (
            Context context,
            Intent intent ) {
        String action;
        
        action = intent.getAction();
        // Both outcomes fall through to the return with no effect.
        if ("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No particular action.
        }
        else
        if ("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR".equals(action)) {
            // No particular action.
        }
        return;
    }

}
