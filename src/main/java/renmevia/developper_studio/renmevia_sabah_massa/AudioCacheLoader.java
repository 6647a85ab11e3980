/*
 * Background loader for a saved cache map: onHandleIntent takes the FILENAME extra, load opens
 * that private file and parses it with AudioCacheMap.readFrom, and one broadcast carries the
 * result back. IntentService handles intents one at a time on its worker thread, so loads never
 * overlap.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map that AudioCacheSaver wrote to the app's private file FILENAME and broadcasts
 * LOADED with FILENAME and the map as AUDIO_CACHE, or ERROR with FILENAME. A file not saved yet
 * loads as an empty map, so that the service takes the name and saves to it later.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        // The name is given to the IntentService worker thread.
        super("AudioCacheLoader");
    }

    private AudioCacheMap load(String file) throws IOException {
        DataInputStream in;
        // Only a missing file becomes an empty map; a file that exists but fails while being read
        // throws IOException to onHandleIntent.
        try {
            in = new DataInputStream(new BufferedInputStream(openFileInput(file)));
        } catch (FileNotFoundException e) {
            return new AudioCacheMap();
        }
        try {
            return AudioCacheMap.readFrom(in);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME");
        Intent broadcast = new Intent("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheLoader.broadcast.LOADED");
        try {
            broadcast.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.AUDIO_CACHE", load(file));
        } catch (IOException e) {
            e.printStackTrace();
            // The same Intent is reused with only its action changed, so an ERROR broadcast
            // carries no AUDIO_CACHE extra.
            broadcast.setAction("renmevia.developper_studio.renmevia_sabah_massa.AudioCacheLoader.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The name is added on both paths so a receiver can match the reply to its file.
        broadcast.putExtra("renmevia.developper_studio.renmevia_sabah_massa.extra.FILENAME", file);
        sendBroadcast(broadcast);
    }
}
