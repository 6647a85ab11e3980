/*
 * Receives the ringtone service's success and error broadcasts for Audio75256; both actions are
 * recognised but neither changes anything. The activity registers it in onStart and unregisters it
 * in onStop.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio75256$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio75256 activity;

	public Audio75256$SetRingtoneReceiver(Audio75256 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
