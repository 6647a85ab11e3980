package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference; onReceive makes no change.
 */
public class Audio75256$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio75256 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
