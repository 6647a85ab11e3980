/*
 * Tests AudioCacheService by calling onStartCommand directly with action intents, against a local
 * HTTP server that answers any path ending in .html with a page and every other path with the
 * AUDIO bytes. Helper intents are passed through a Parcel before use, so only what survives
 * parceling reaches the helper. After each helper finishes, the tests read the service's map
 * through getStatus, getPath and isCached, and its broadcasts through the shadow application.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * AudioCacheService's actions through its intents. Each helper service it starts is run by hand,
 * and the helper's broadcasts reach the service's receivers through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Package prefix shared by the service's actions, broadcasts and extra keys, as in K +
     * "AudioCache.action.DOWNLOAD".
     */
    private static final String K = "renmevia.developper_studio.renmevia_sabah_massa.";
    /**
     * Body served for non-HTML paths; downloads are checked to reproduce it byte for byte.
     */
    private static final byte[] AUDIO = {'I', 'D', '3', 4, 0, 0, 1, 2, 3};

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, which url() reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean page = exchange.getRequestURI().getPath().endsWith(".html");
            byte[] body = page ? "<html></html>".getBytes() : AUDIO;
            // The content type is what refusedTypeEndsInError relies on: the service's error
            // message must name text/html.
            exchange.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "audio/mpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Only created; the tests deliver each command with onStartCommand themselves.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private void command(String action, String extra, String value) {
        service.onStartCommand(new Intent(K + "AudioCache.action." + action).putExtra(K + "extra." + extra, value), 0, 1);
    }

    /**
     * The intent of the helper service the last command started, passed through a Parcel as on a
     * device.
     */
    private Intent started(Class<? extends IntentService> type) {
        Parcel parcel = Parcel.obtain();
        shadowOf(app).getNextStartedService().writeToParcel(parcel, 0);
        // The parcel is rewound before reading, or createFromParcel would start past the written
        // data.
        parcel.setDataPosition(0);
        Intent started = Intent.CREATOR.createFromParcel(parcel);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * DOWNLOAD, with or without OVERWRITE, then FileDownloader runs and its broadcasts arrive.
     */
    private void download(String uri, boolean overwrite) {
        service.onStartCommand(new Intent(K + "AudioCache.action.DOWNLOAD")
                .putExtra(K + "extra.FROM_URI", uri).putExtra(K + "extra.OVERWRITE", overwrite), 0, 1);
        Intent start = started(FileDownloader.class);
        // onHandleIntent runs on the test thread, so the download has finished when it returns;
        // idle() then delivers the broadcasts it sent.
        Robolectric.buildIntentService(FileDownloader.class, start).create().get().onHandleIntent(start);
        shadowMainLooper().idle();
    }

    private List<String> serviceBroadcasts() {
        List<String> actions = new ArrayList<String>();
        String prefix = K + "AudioCache.broadcast.";
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Broadcast intents come back in sending order; only the service's own are kept,
            // without the prefix.
            if (i.getAction().startsWith(prefix)) actions.add(i.getAction().substring(prefix.length()));
        }
        return actions;
    }

    @Test
    public void downloadDownloadAgainWithOverwriteThenDelete() throws Exception {
        String uri = url("track.mp3");
        download(uri, false);

        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(uri));
        File file = new File(service.getPath(uri));
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertTrue(serviceBroadcasts().contains("DOWNLOADED"));
        // OVERWRITE fetches a file that is already there again.
        Files.write(file.toPath(), new byte[] {0});
        download(uri, true);
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));

        // Any AsyncTask the DELETE starts then runs its work on the calling thread, so idle() sees
        // the deletion finished.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        command("DELETE", "FROM_URI", uri);
        shadowMainLooper().idle();

        assertFalse(file.exists());
        // Deleting returns the entry to READY and clears its cached flag.
        assertEquals(CacheStatus.READY, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        assertTrue(serviceBroadcasts().contains("DELETED"));
    }

    @Test
    public void refusedTypeEndsInError() {
        String uri = url("page.html");
        download(uri, false);

        // A text/html response ends as ERROR, with no file left at the entry's path.
        assertEquals(CacheStatus.ERROR, service.getStatus(uri));
        assertFalse(new File(service.getPath(uri)).exists());
        // The last broadcast is the ERROR, carrying the URI and a message naming the refused type.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(K + "AudioCache.broadcast.ERROR", last.getAction());
        assertEquals(uri, last.getStringExtra(K + "extra.FILE"));
        assertTrue(last.getStringExtra(K + "extra.ERROR_MESSAGE").contains("text/html"));
    }

    @Test
    public void saveThenLoadGivesTheSameMap() {
        // Two entries cover the fields that must survive a round trip: path and downloaded flag on
        // one, status and size on the other.
        service.setPath("http://a/1.mp3", "/x/1.mp3");
        service.setDownloaded("http://a/1.mp3", true);
        service.setStatus("http://a/2.mp3", CacheStatus.QUEUED);
        service.setSize("http://a/2.mp3", 4200);
        // Kept to show that loading installs a new map object rather than changing this one.
        AudioCacheStore saved = service.cache;

        command("SAVE_CACHE", "FILENAME", "test_cache.dat");
        Intent save = started(AudioCacheSaver.class);
        Robolectric.buildIntentService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
        shadowMainLooper().idle();
        command("LOAD_CACHE", "FILENAME", "test_cache.dat");
        Intent load = started(AudioCacheLoader.class);
        Robolectric.buildIntentService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
        shadowMainLooper().idle();

        assertNotSame(saved, service.cache);
        assertEquals("test_cache.dat", service.cacheFile);
        assertEquals("/x/1.mp3", service.getPath("http://a/1.mp3"));
        assertTrue(service.isCached("http://a/1.mp3"));
        assertEquals(CacheStatus.QUEUED, service.getStatus("http://a/2.mp3"));
        assertEquals(4200, service.getItem("http://a/2.mp3").size);
        // the loaded map reports its changes as the service's STATUS_CHANGE
        service.setStatus("http://a/2.mp3", CacheStatus.READY);
        List<String> broadcasts = serviceBroadcasts();
        // The last three service broadcasts come in this order: the save, the load, then the
        // change made on the loaded map.
        assertEquals(List.of("SAVED", "LOADED", "STATUS_CHANGE"), broadcasts.subList(broadcasts.size() - 3, broadcasts.size()));
    }
}
