/*
 * Broadcast receiver for the Audio75249 screen whose onReceive returns at once for every intent it
 * receives.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio75249$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio75249 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
