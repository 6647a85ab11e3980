/*
 * Static checks with no stored state. isAvailable reads the external storage state on every call,
 * so it tracks mounting and unmounting as they happen.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.os.Environment;

/**
 * What the cache may do now.
 */
final class ConnectionFlags {
    /**
     * The external storage that holds the cache is mounted, so files may be downloaded, kept and
     * deleted.
     */
    static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Queued downloads may be started again. Nothing turns this off.
     */
    static boolean isQueueEnabled() {
        return true;
    }
}
