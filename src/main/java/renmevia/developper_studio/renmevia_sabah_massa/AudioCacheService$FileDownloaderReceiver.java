/*
 * Copies FileDownloader progress into the owning service's cache entries and re-broadcasts it
 * under AudioCache actions. An event is applied only when its FROM_URI extra is non-empty and the
 * cache already holds an item for that uri, so downloads of unknown uris are ignored. DOWNLOADING
 * and DOWNLOADED update the status and re-broadcast with the target path. CANCELLED only records
 * the status. ERROR records it and sends either a generic error or one that carries the message.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI");
            // service.cache is not null-checked here. onDestroy unregisters this receiver before
            // it sets the cache to null.
            if(uri != null && uri.length() > 0 && this.service.cache.hasItem(uri)) {
                String path = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TO_PATH");
                this.service.cache.setStatus(uri, CacheStatus.DOWNLOADING);
                this.service.broadcastDownloading(uri, path);
            }
        }

        // This is a separate if rather than an else-if, but an action equals at most one of these
        // strings, so at most one branch runs.
        if("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String uri = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && this.service.cache.hasItem(uri)) {
                String path = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TO_PATH");
                // The downloaded flag and the DOWNLOADED status are both set. deleteItem later
                // resets the flag to false and the status to READY once the file is gone.
                this.service.cache.setDownloaded(uri, true);
                this.service.cache.setStatus(uri, CacheStatus.DOWNLOADED);
                // AUTOPLAY defaults to false when the downloader's broadcast does not carry it.
                boolean autoplay = intent.getBooleanExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(uri, path, autoplay);
            }
        }
        else if("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && this.service.cache.hasItem(uri)) {
                this.service.cache.setStatus(uri, CacheStatus.CANCELLED);
            }
        }
        else if("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI");
            if(uri != null && (uri.length() > 0) && this.service.cache.hasItem(uri)) {
                this.service.cache.setStatus(uri, CacheStatus.ERROR);
                String errorMessage = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.ERROR_MESSAGE");
                // Example: ERROR with no message calls broadcastError, whose FILE extra is "", so
                // the uri is not passed on. ERROR with a message calls broadcastErrorMessage,
                // which puts the uri in FILE.
                if(errorMessage == null || errorMessage.length() <= 0) {
                    this.service.broadcastError();
                }
                else {
                    this.service.broadcastErrorMessage(uri, errorMessage);
                }
            }
        }
    }
}
