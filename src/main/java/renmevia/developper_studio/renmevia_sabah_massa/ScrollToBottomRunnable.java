/*
 * Reads activity.trackInfoScrollY when it runs, not when it is created, so the most recently saved
 * vertical offset is the one applied to the ScrollView.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.ScrollView;

/**
 * Scrolls the view back to the saved trackInfoScrollY.
 */
final class ScrollToBottomRunnable implements Runnable
{
   final Audio75248 activity;
   final ScrollView scrollView;
   
   ScrollToBottomRunnable(Audio75248 audio, ScrollView scrollview)
    {
        activity = audio;
        scrollView = scrollview;
    }

    @Override
    public void run()
    {
        // x is always 0. Only the vertical offset is restored.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
