/*
 * Cancel listener for Audio75248's progress dialog 3 that stops the running track-info load.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

/**
 * Cancelling stops the info load and clears the partial state. With no task, nothing happens.
 */
final class Audio75248$ProgressCancelListener implements DialogInterface.OnCancelListener
{
   final Audio75248 activity;
   
    Audio75248$ProgressCancelListener(Audio75248 audio)
    {
        activity = audio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        if(activity.trackInfoLoadTask != null)
        {
            // true allows the worker thread to be interrupted.
            activity.trackInfoLoadTask.cancel(true);
            // Nulling the task and pendingTrackItem leaves no load pending, and removeDialog(3)
            // makes the next showDialog(3) build a new dialog.
            activity.trackInfoLoadTask = null;
            activity.pendingTrackItem = null;
            activity.removeDialog(3);
        }
    }
}
