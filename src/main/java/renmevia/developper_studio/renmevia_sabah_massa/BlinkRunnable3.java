package renmevia.developper_studio.renmevia_sabah_massa;

import android.view.View;

/**
 * Each run flips the current-time label, using hidden as the toggle bit.
 */
final class BlinkRunnable3 implements Runnable {

   final Audio75245 activity;
   private boolean hidden;

   BlinkRunnable3( Audio75245 audio75245 ) {
      activity = audio75245;
   }

   @Override
   public final void run() {
      boolean toggled = false;
      // Does nothing when the label view is absent, and the flag stays unchanged.
      if( activity.timeCurrentView != null )
      {
         if( hidden )
            activity.timeCurrentView.setVisibility( View.VISIBLE );
         else
            activity.timeCurrentView.setVisibility( View.INVISIBLE );
         // Net effect is hidden = !hidden. Visible on one run, invisible on the next.
         if( !hidden )
            toggled = true;
         hidden = toggled;
      }
   }
}
