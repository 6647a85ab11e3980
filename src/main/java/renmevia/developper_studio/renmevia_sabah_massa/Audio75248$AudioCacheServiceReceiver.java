/*
 * A broadcast receiver holding a reference to the activity; its onReceive handler leaves every
 * intent unanswered.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio75248$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio75248 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
    }
}
