/*
 * The link from an ad network back to its controller. AdNetwork keeps one in its callback field to
 * restart or continue the fallback scan.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Activity;
import android.view.View;

/**
 * What an ad network calls back on AdController to ask for the next fallback network.
 */
interface AdCallback {
    void resetFallbackIndex();

    void showNextFallback(Activity activity, View v);
}
