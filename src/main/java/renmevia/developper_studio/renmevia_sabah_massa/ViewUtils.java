/*
 * A null-safe view lookup: a null root yields null rather than a NullPointerException.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.view.View;

final class ViewUtils {
    /**
     * The view under root with the given id, or null.
     */
    static View findView(View root, int id) {
        return root == null ? null : root.findViewById(id);
    }
}
