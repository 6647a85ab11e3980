/*
 * Reports itself unavailable and unable to show in any activity or view, and show() returns false,
 * so this network never displays anything. Its priority is 0, the lowest value an int priority
 * here can take in practice.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Popup ad network, which is not rebuilt here: it never offers or shows anything.
 */
final class PopupNetwork extends AdNetwork {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean canShowIn(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup viewGroup, AdConfig adConfig) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}
