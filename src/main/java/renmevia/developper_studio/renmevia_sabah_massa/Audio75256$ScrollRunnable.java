/*
 * Runnable holding Audio75256 and a ScrollView; trackInfoScrollY is read when it runs, not when it
 * is built, so a value set after posting is the one applied.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.ScrollView;

/**
 * Scrolls the view back to the saved trackInfoScrollY.
 */
final class Audio75256$ScrollRunnable implements Runnable
{
   final Audio75256 activity;
   final ScrollView scrollView;
   
   Audio75256$ScrollRunnable(Audio75256 audio75256, ScrollView scrollview)
    {
        activity = audio75256;
        scrollView = scrollview;
    }

    @Override
    public void run()
    {
        // x is always 0. Only the vertical offset is restored.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
