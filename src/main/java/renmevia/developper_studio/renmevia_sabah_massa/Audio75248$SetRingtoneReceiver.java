/*
 * Receives the two result broadcasts of the ringtone-setting service, registered by the activity
 * in onStart and unregistered in onStop; it tells success from error by action string, and neither
 * branch changes anything.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio75248$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio75248 activity;

    public Audio75248$SetRingtoneReceiver(Audio75248 audio)  {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       
        String action = intent.getAction();
        
        if("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
