/*
 * An ad network that reports itself unavailable, refuses every view, never shows anything and has
 * priority 0, so selecting it leads to no ad being displayed.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyAdNetwork extends AdNetwork {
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
