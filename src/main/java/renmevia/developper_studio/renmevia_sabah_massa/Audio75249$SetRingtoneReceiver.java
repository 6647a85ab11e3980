/*
 * Broadcast receiver that Audio75249.onStart registers for the SetRingtoneService RINGTONE_SET and
 * ERROR actions; onReceive reads the action but changes nothing on the screen.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio75249$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio75249 activity;

	public Audio75249$SetRingtoneReceiver(Audio75249 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.ERROR".equals(action);
		}
	}
}
