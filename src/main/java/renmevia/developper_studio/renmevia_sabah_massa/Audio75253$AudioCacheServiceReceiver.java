/*
 * Broadcast receiver holding an Audio75253 reference whose onReceive ignores every intent it gets.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio75253$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio75253 activity;

	@Override
	public void onReceive(Context ctx, Intent intent) {

	    
	}
};
