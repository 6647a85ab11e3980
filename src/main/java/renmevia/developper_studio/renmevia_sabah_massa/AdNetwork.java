/*
 * The base type for an ad network slot. Its lifecycle hooks have empty default bodies, which
 * subclasses may override. Each subclass must answer whether it is available, whether it can show
 * in a given view, how to show, and its priority. The callback field lets a network reach its
 * controller's fallback scan.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in: the base of an ad network slot. Ad services are not rebuilt here; a network gets the
 * activity lifecycle from AdController and does nothing with it.
 */
abstract class AdNetwork {
    AdCallback callback;
    boolean isFallback;

    void onActivityCreated(Activity activity) {
    }

    void onActivityResumed(Activity activity) {
    }

    void onActivityPaused(Activity activity) {
    }

    protected abstract boolean isAvailable();

    protected abstract boolean canShowIn(Activity activity, View view);

    public abstract boolean show(Activity activity, ViewGroup viewGroup, AdConfig adConfig);

    protected abstract int getPriority();
}
