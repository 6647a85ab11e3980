package renmevia.developper_studio.renmevia_sabah_massa;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Holds the view weakly, so a pending run does not keep it alive. The animation is skipped if the
 * view was collected or is GONE.
 */
final class AnimationStarter
  implements Runnable {
  private final Animation animation;
  private final WeakReference<View> viewRef;
  
  public AnimationStarter(View view, Animation animation) {
    this.viewRef = new WeakReference<View>(view);
    this.animation = animation;
  }
  
  @Override
  public final void run() {
    View view = this.viewRef.get();
    Animation animation = this.animation;
    if ((view != null) && (animation != null) && (view.getVisibility() != View.GONE))
      view.startAnimation(animation);
  }
}
