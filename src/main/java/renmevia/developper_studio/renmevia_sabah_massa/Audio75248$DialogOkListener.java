/*
 * Click listener that keeps its Audio75248 and writes false into its showingTrackInfo field, so
 * closing the info dialog by a button resets it.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.DialogInterface;

/**
 * Any button reaching this listener clears showingTrackInfo, whatever its index.
 */
final class Audio75248$DialogOkListener implements DialogInterface.OnClickListener
{
   final Audio75248 activity;
   
    Audio75248$DialogOkListener(Audio75248 audio)
    {
        activity = audio;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which)
    {
        activity.showingTrackInfo = false;
    }
}
