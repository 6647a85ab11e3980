/*
 * Scrolls the given view to the activity's saved trackInfoScrollY, with x kept at 0. The offset is
 * read when the task runs, not when it is built.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
   final Audio75245 activity;
   final ScrollView scrollView;
   
   ScrollRunnable(Audio75245 audio75245, ScrollView scrollview)
    {
        activity = audio75245;
        scrollView = scrollview;
    }

    @Override
    public void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
