package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the AudioCacheService; it takes no action.
 */
public class Audio75245$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio75245 activity;

    /**
     * Every broadcast is ignored, whatever its action or extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
