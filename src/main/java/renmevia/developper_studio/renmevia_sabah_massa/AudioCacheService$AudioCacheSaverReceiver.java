/*
 * Receives the saver service's result broadcasts and finishes the second half of a cache switch. A
 * result counts only when its file name equals service.savingFile. Each matching SAVED, CANCELLED
 * or ERROR is re-broadcast, clears saving and savingFile, and then starts loading any pendingFile
 * left by switchCache. Saving the old cache and loading the new one therefore never overlap:
 * switchCache only starts the save, and the load waits for this receiver.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String file = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME");
            // A save that was replaced by a request for another file no longer matches savingFile,
            // so its late result is ignored.
            if(file != null && file.equals(this.service.savingFile)) {
                this.service.broadcastSaved(file);
                this.service.saving = false;
                this.service.savingFile = "";
                // Example: with "a.dat" active, switchCache("b.dat") sets pendingFile to "b.dat"
                // and saves "a.dat". When SAVED for "a.dat" arrives here, loadCache("b.dat")
                // starts and pendingFile becomes "".
                if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.loadCache(this.service.pendingFile);
                    // loadCache clears pendingFile only when it actually starts a load. When
                    // "b.dat" is already loading it does not, so this clear is still needed.
                    this.service.pendingFile = "";
                }
            }
        }
        else if("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String file = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME");
            if(file != null && file.equals(this.service.savingFile)) {
                this.service.broadcastCancelled(file);
                this.service.saving = false;
                this.service.savingFile = "";
                // The pending load also goes ahead after a cancelled save, so the switch does not
                // hang on a save that never completes.
                if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.loadCache(this.service.pendingFile);
                    this.service.pendingFile = "";
                }
            }
        }
        else if("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String file = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME");
            if(file != null && file.equals(this.service.savingFile)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFile = "";
                // The same applies after a failed save: the new file is loaded anyway, and the old
                // cache's unsaved state is not retried.
                if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.loadCache(this.service.pendingFile);
                    this.service.pendingFile = "";
                }
            }
        }
    }
}
