/*
 * Listens for the ringtone-set and error results of the ringtone service. onReceive compares the
 * action against both names, but neither comparison changes the activity or shows anything to the
 * user.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts of the SetRingtoneService.
 */
public class Audio75245$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio75245 activity;

    public Audio75245$SetRingtoneReceiver(Audio75245 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!"renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR".equals(action);
        }
    }
}
