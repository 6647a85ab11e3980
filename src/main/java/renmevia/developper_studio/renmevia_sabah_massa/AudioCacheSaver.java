/*
 * Saves an AudioCacheMap on the IntentService worker thread, so the write never runs on the main
 * thread. onHandleIntent takes the file name and the map from the Intent, lets the map write
 * itself into a buffered private file, and closes the stream even when the write throws. Every
 * request ends with exactly one broadcast, whose action is switched from SAVED to ERROR when an
 * IOException occurs.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app's private file FILENAME, then broadcasts SAVED or ERROR
 * with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        // The name is given to the IntentService worker thread.
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUDIO_CACHE");
        Intent broadcast = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheSaver.broadcast.SAVED");
        try {
            // MODE_PRIVATE without MODE_APPEND replaces any earlier file, so each save holds the
            // whole map and nothing from an older one.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(file, MODE_PRIVATE)));
            try {
                map.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            broadcast.setAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheSaver.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // SAVED and ERROR both carry the file name, so a receiver can tell which save finished.
        broadcast.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME", file);
        sendBroadcast(broadcast);
    }
}
