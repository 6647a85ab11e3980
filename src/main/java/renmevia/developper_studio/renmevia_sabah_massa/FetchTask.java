package renmevia.developper_studio.renmevia_sabah_massa;

import android.os.AsyncTask;

/**
 * The type of a screen's track-info task (MetadataLoadTask, AssetInfoTask or UrlLoadTask), which
 * the screen only cancels.
 */
abstract class FetchTask<P, R> extends AsyncTask<P, Void, R> {
}
