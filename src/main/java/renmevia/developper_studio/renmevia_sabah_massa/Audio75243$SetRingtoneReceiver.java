/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the activity.
 * onReceive compares the action against both names but changes no state and shows nothing for
 * either.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio75243$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio75243 activity;

    public Audio75243$SetRingtoneReceiver(Audio75243 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        String action = intent.getAction();
        if (!"renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR".equals(action);
        }
    }
}
