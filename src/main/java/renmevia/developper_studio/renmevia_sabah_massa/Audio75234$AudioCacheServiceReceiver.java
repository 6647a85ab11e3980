/*
 * Broadcast receiver tied to the Audio75234 activity through a package-visible field. It uses the
 * default constructor and reacts to nothing it receives.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive takes no action on the intent.
 */
public class Audio75234$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio75234 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		}
	}
