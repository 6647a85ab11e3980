/*
 * Receives the loader service's result broadcasts and applies them to the shared loading state of
 * the owning AudioCacheService. A result is used only when its file name equals
 * service.loadingFile. LOADED installs the received cache as the active one and re-broadcasts it.
 * CANCELLED and ERROR only re-broadcast. Every matching result clears loading and loadingFile.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String file = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME");
            // Matching loadingFile drops stale results: if "a.dat" was loading and
            // loadCache("b.dat") then replaced loadingFile, a late LOADED for "a.dat" leaves the
            // cache untouched.
            if(file != null && file.equals(this.service.loadingFile)) {
                this.service.cacheFile = file;
                this.service.cache = ((AudioCacheMap)intent.getParcelableExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUDIO_CACHE"));
                // When the loaded file is the one switchCache queued, the pending switch is done,
                // so pendingFile is cleared and the saver receiver will not load it again.
                if(file.equals(this.service.pendingFile)) {
                    this.service.pendingFile = "";
                }

                // The listener set in onCreate belongs to the replaced cache object, so the
                // received one gets its own ServiceCacheListener.
                this.service.cache.setListener(new ServiceCacheListener(this.service));
                this.service.broadcastLoaded(file);
                // loadCache skips a file equal to loadingFile, so leaving it set would turn a
                // later reload of the same file into a no-op.
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
        else if("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String file = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME");
            if(file != null && file.equals(this.service.loadingFile)) {
                this.service.broadcastCancelled(file);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
        else if("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String file = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME");
            if(file != null && file.equals(this.service.loadingFile)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
    }
}
