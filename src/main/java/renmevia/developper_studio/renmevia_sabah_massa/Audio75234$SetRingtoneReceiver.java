/*
 * Registered by the activity for the ringtone service's RINGTONE_SET and ERROR broadcasts. Both
 * branches are empty, so either result is received without any visible response.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio75234$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio75234 activity;
	
	public Audio75234$SetRingtoneReceiver(Audio75234 activity) {
		super();
		this.activity = activity;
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
