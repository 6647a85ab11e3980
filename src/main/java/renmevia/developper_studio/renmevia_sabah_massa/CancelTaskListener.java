/*
 * Cancel handler that stops a running info load and clears the activity state tied to it.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
   final Audio75245 activity;
   
    CancelTaskListener(Audio75245 audio75245)
    {
        activity = audio75245;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        // Does nothing when no load is running. Otherwise it requests cancellation, clears the
        // task and the pending item, and removes dialog 3.
        if(activity.infoLoadTask != null)
        {
            activity.infoLoadTask.cancel(true);
            Audio75245.clearInfoLoadTask(activity);
            Audio75245.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}
