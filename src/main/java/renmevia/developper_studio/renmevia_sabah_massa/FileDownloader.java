/*
 * Runs queued download requests as HTTP fetches on the IntentService worker, one at a time, with a
 * cancel flag shared between the two threads. onStartCommand runs on the main thread and sets
 * cancelledUri for CANCEL; the worker checks the flag before each buffer read and after the copy.
 * Each request passes the same checks in order: an existing file is kept, then the HTTP status,
 * the content type, the copy and the cancel check. The DOWNLOADED broadcast is built first, so the
 * early skip and the normal end send the same extras.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one request after another, for AudioCacheService. It broadcasts
 * DOWNLOADING when it starts on a request, then DOWNLOADED, CANCELLED or ERROR. A file that is not
 * complete is deleted, so a file at TO_PATH is always a whole download.
 */
public class FileDownloader extends IntentService {
    /**
     * The uri whose download is to stop; written by CANCEL on the main thread, read by the worker.
     */
    private volatile String cancelledUri;

    public FileDownloader() {
        // The name is given to the IntentService worker thread.
        super("FileDownloader");
    }

    /**
     * Every broadcast carries FROM_URI and the default category, so receivers can match it to the
     * request by its uri.
     */
    private Intent broadcast(String action, String uri) {
        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI", uri);
        return broadcast;
    }

    private void broadcastError(String uri, String message) {
        sendBroadcast(broadcast("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.broadcast.ERROR", uri)
                .putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.ERROR_MESSAGE", message));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // cancelling is handled in onStartCommand
        if ("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.action.CANCEL".equals(intent.getAction())) return;

        String uri = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI");
        String path = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TO_PATH");
        // AUTOPLAY is copied back from the request, or false when it is missing, so the receiver
        // gets the same value.
        Intent downloaded = broadcast("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.broadcast.DOWNLOADED", uri)
                .putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TO_PATH", path)
                .putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY",
                        intent.getBooleanExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUTOPLAY", false));
        File file = new File(path);
        // Without OVERWRITE a file already there is kept as the download.
        if (!intent.getBooleanExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.OVERWRITE", false) && file.exists()) {
            sendBroadcast(downloaded);
            return;
        }

        // DOWNLOADING is sent only when a network fetch really starts, never for a file that is
        // kept.
        sendBroadcast(broadcast("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.broadcast.DOWNLOADING", uri)
                .putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.TO_PATH", path));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setRequestProperty("Accept",
                    intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.ACCEPT_HEADER"));
            // getResponseCode sends the request; any code other than 200, even another 2xx, ends
            // as ERROR with a message such as "HTTP 404 Not Found".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                broadcastError(uri, "HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                return;
            }
            // An error page sent in place of the audio (text/html) is refused.
            ArrayList<String> refused = intent.getStringArrayListExtra(
                    "renmevia.developper_studio.renmevia_sabah_massa.extra.UNACCEPTABLE_MIME_TYPES");
            String type = connection.getContentType();
            // Only the media type before any ';' is compared, so "text/html; charset=utf-8" is
            // checked as "text/html".
            if (type != null && refused.contains(type.split(";")[0].trim())) {
                broadcastError(uri, "Unacceptable content type " + type);
                return;
            }

            InputStream in = connection.getInputStream();
            // The file is opened only after both checks, so a refused response leaves any existing
            // file untouched.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // The flag is read before every read, so after a cancel at most the read in
                // progress finishes, though a blocked read still has to return first.
                while (!uri.equals(cancelledUri) && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // The streams are closed in finally, so an IOException from a read or write still
                // frees both before the catch below deletes the file.
                out.close();
                in.close();
            }
            // The loop ends on both a cancel and a normal end, and this check tells them apart;
            // clearing the flag keeps a later request for the same uri from being cancelled as
            // well.
            if (uri.equals(cancelledUri)) {
                cancelledUri = null;
                file.delete();
                sendBroadcast(broadcast("renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.broadcast.CANCELLED", uri));
                return;
            }
            sendBroadcast(downloaded);
        } catch (IOException e) {
            // The exception's toString becomes the ERROR_MESSAGE.
            file.delete();
            broadcastError(uri, e.toString());
        } finally {
            // Disconnects on every path, including the early returns for a bad status or content
            // type.
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is acted on here, on the main thread. The worker handles intents in order and
        // would reach this one only after the running download, so it ignores it then. Other
        // queued downloads go on.
        if (intent != null && "renmevia.developper_studio.renmevia_sabah_massa.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // Only one uri is held, so a second CANCEL before the worker reads the first replaces
            // it.
            cancelledUri = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FROM_URI");
        }
        // Every intent, CANCEL included, still reaches the worker queue through the superclass.
        return super.onStartCommand(intent, flags, startId);
    }
}
