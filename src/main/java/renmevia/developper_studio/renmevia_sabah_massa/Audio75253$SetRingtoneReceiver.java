/*
 * Receives the success and error results of setting a ringtone on behalf of an Audio75253
 * activity, which registers it in onStart and unregisters it in onStop; neither action changes
 * anything in the activity.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the results broadcast by SetRingtoneService.
public class Audio75253$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio75253 activity;
    
    public Audio75253$SetRingtoneReceiver(Audio75253 audio75253) {
		activity = audio75253;
	}
    
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
