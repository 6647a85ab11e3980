package renmevia.developper_studio.renmevia_sabah_massa;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Holds the view weakly, so a pending run does not keep it alive. The animation is skipped if the
 * view was collected or is GONE (8).
 */
final class AnimationStarter
  implements Runnable {
  private final Animation animation;
  private final WeakReference viewRef;
  
  public AnimationStarter(View view, Animation animation) {
    this.viewRef = new WeakReference(view);
    this.animation = animation;
  }
  
  @Override
  public final void run() {
    View localView = (View)this.viewRef.get();
    Animation localAnimation = this.animation;
    if ((localView != null) && (localAnimation != null) && (localView.getVisibility() != 8))
      localView.startAnimation(localAnimation);
  }
}
