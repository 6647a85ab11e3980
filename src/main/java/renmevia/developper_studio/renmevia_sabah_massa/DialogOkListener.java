/*
 * Clears showingTrackInfo on a dialog button click. The which argument is ignored, so every button
 * acts the same way.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener
{
   final Audio75245 activity;
   
    DialogOkListener(Audio75245 audio75245)
    {
        activity = audio75245;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which)
    {
        activity.showingTrackInfo = false;
    }
}
