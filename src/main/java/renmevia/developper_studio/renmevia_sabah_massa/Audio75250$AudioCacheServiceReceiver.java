package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; it takes no action.
 */
public class Audio75250$AudioCacheServiceReceiver
extends BroadcastReceiver {
	
	Audio75250 activity;

	/**
	 * Returns at once, so registering this receiver changes nothing for any broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
