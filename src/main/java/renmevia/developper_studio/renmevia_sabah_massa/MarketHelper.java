/*
 * Opens a store page by trying ACTION_VIEW intents in turn: first the store-app URI, then the web
 * URL, and a toast when neither finds an app. The other helpers answer store questions with fixed
 * values or slice a link.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens store pages. This build is for Google Play, so neither the Amazon nor an alternative
 * store applies.
 */
final class MarketHelper {
    static boolean isAmazonStore() {
        return false;
    }

    static boolean isAlternativeStore() {
        return false;
    }

    /**
     * The app id after "id=" in a link such as "details?id=a.b", or "" when there is none.
     */
    static String getAmazonAppId(String link) {
        int start = link.indexOf("id=");
        // For "details?id=a.b&x=1" this returns "a.b&x=1". The first "id=" is used, and everything
        // after it is kept.
        return start < 0 ? "" : link.substring(start + 3);
    }

    /**
     * The link as it is: no alternative store rewrites it.
     */
    static String resolveStoreLink(Context context, String link) {
        return link;
    }

    /**
     * Opens the store app at marketUri, else the web page at webUrl, else shows a toast.
     */
    static void openMarket(Context context, String marketUri, String webUrl) {
        if (!view(context, marketUri) && !view(context, webUrl)) {
            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean view(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // NEW_TASK lets a context that is not an activity start the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }
}
