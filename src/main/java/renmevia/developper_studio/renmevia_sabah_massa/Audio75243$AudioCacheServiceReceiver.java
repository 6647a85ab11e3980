/*
 * A broadcast receiver that holds a reference to the audio activity; its onReceive does nothing
 * with any intent it gets.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio75243$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio75243 activity;

    @Override
    public void onReceive (Context context, Intent intent) {
    }
}
