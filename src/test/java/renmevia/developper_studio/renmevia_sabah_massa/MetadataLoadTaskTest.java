/*
 * Runs MetadataLoadTask against a local HTTP server that answers /7.html with a given body, and
 * records the listener's callbacks. The URL handed to the task ends in "/;stream.mp3", while the
 * server has only the /7.html context. The tests can therefore pass only if the task asks for that
 * page on the same host and port. A direct executor runs the background work inside
 * executeOnExecutor, and idling the main looper then delivers the callbacks.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Serves a status page from 127.0.0.1 and runs the task on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MetadataLoadTaskTest {
    private HttpServer server;
    private final List<String> errors = new ArrayList<>();
    private final List<LoadResult> results = new ArrayList<>();

    @After
    public void stopServer() {
        // Every test calls load(), so server is always set by now.
        server.stop(0);
    }

    /**
     * Serves body at /7.html, runs the task on a stream URL of that server and returns the URL.
     */
    private String load(final String body) throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // The length is the UTF-8 byte count, which can differ from the character count.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
        new MetadataLoadTask(new ItemLoadListener() {
            @Override
            public void onLoaded(LoadResult result) {
                results.add(result);
            }

            @Override
            public void onError(String errorUrl, int code) {
                errors.add(errorUrl + " " + code);
            }
        }).executeOnExecutor(Runnable::run, url);
        shadowOf(Looper.getMainLooper()).idle();
        return url;
    }

    @Test
    public void parsesTheStatusLine() throws Exception {
        load("<html><body>3,1,9,100,5,128,Artist - Song, live</body></html>");

        assertEquals(0, errors.size());
        assertEquals(1, results.size());
        LoadResult result = results.get(0);
        // The comma-separated fields map in order to current, status, peak, max, unique and
        // bitrate. Everything after the sixth comma is the title, commas included, so "Artist -
        // Song, live" stays whole.
        assertEquals(3, result.getCurrentListeners());
        assertEquals(1, result.getStatus());
        assertEquals(9, result.getPeakListeners());
        assertEquals(100, result.getMaxListeners());
        assertEquals(5, result.getUniqueListeners());
        assertEquals(128, result.getBitrate());
        assertEquals("Artist - Song, live", result.getSongTitle());
    }

    @Test
    public void unparsablePageReportsTheStreamAndGivesTheEmptyResult() throws Exception {
        String url = load("<html><body>Not a status line</body></html>");

        assertEquals(1, errors.size());
        // The error names the stream URL with code -1, and onLoaded still receives the shared
        // empty instance, not a copy.
        assertEquals(url + " -1", errors.get(0));
        assertEquals(1, results.size());
        assertSame(LoadResult.empty(), results.get(0));
    }
}
