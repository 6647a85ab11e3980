/*
 * Runs the same tests against each of eight playlist manager classes, found by name through
 * reflection. Each test sets the manager's static current playlist and calls the protected
 * onHandleIntent directly, with an action prefixed by that class's own name. It then reads the
 * broadcasts the app recorded, by their last name segment. EXPAND reads four string arrays through
 * getResources(). newManager overrides that to serve this test's arrays under ids 1 to 4. Playlist
 * URLs are fetched from a local HTTP server.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each playlist manager, driven through its own intents as its screen sends them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Unlike the action and broadcast prefix p, the extra prefix carries no class number and is
     * shared by every manager.
     */
    private static final String E =
            "renmevia.developper_studio.renmevia_sabah_massa.PlaylistManager.extra.";

    @ParameterizedRobolectricTestRunner.Parameters(name = "Audio{0}_PlaylistManager")
    public static List<Object[]> managers() {
        // Each parameter is the number in a manager's class name; it also builds the action
        // prefix, file name, folder and array names.
        List<Object[]> managers = new ArrayList<Object[]>();
        for (String n : new String[] {"75234", "75243", "75245", "75248", "75249", "75250", "75253",
                "75256"}) {
            managers.add(new Object[] {n});
        }
        return managers;
    }

    private final String n;
    private final String p;
    private final String file;
    private final Application app = RuntimeEnvironment.getApplication();
    // The EXPAND arrays (files, titles, descriptions, types), served under the fake ids 1 to 4.
    private String[][] arrays;
    private HttpServer server;

    public PlaylistManagerTest(String n) {
        this.n = n;
        this.p = "renmevia.developper_studio.renmevia_sabah_massa.Audio" + n + ".PlaylistManager.";
        this.file = "Audio" + n + "_playlist.json";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void expandFetchesThePlaylistFilesAndBroadcastsTheirTracks() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The .pls has a live entry, with Length -1 and its own title, and a relative file, with
        // length 180 and no title.
        serve("/radio.pls", "[playlist]\nFile1=http://127.0.0.1/live\nTitle1=Live one\n"
                + "Length1=-1\nFile2=song.mp3\nLength2=180\nNumberOfEntries=2\n");
        serve("/radio.m3u", "#EXTM3U\n#EXTINF:-1,Live two\nhttp://127.0.0.1/live2\n");
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Three inputs: two playlist URLs and one asset.
        arrays = new String[][] {{base + "/radio.pls", base + "/radio.m3u", "tone.ogg"},
                {"Radio", "Radio 2", "Tone"}, {"Station", "Station 2", "A tone"},
                {"playlist", "playlist", "asset"}};
        setCurrentPlaylist(template());

        // SAVE_AFTER_EXPANDING is true, so PLAYLIST_SAVED follows PLAYLIST_EXPANDED.
        handle("EXPAND", expandIntent());

        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
        // Expansion keeps input order. A length of -1 gives LIVE_STREAM. The relative song.mp3
        // resolves against the server base as REMOTE_FILE and takes the input title "Radio", since
        // File2 has no Title2. Descriptions come from the input row, and the asset passes through
        // as it is.
        assertEquals(Arrays.asList("http://127.0.0.1/live|Live one|Station|LIVE_STREAM",
                base + "/song.mp3|Radio|Station|REMOTE_FILE",
                "http://127.0.0.1/live2|Live two|Station 2|LIVE_STREAM",
                "tone.ogg|Tone|A tone|ASSET"), tracks(currentPlaylist()));
        assertEquals(folder(), currentPlaylist().getFolder());
    }

    @Test
    public void saveThenLoadGivesTheSamePlaylistBack() throws Exception {
        Playlist saved = new PlaylistBuilder(app).setName(folder())
                .setTracks(app, array("files"), array("titles"), array("descriptions"),
                        array("types"))
                .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SHUFFLE)
                .setRepeatMode(RepeatMode.ONE_TRACK).setOwner("Audio" + n).build();
        // Index 1 is set so that the round trip also checks the current index.
        saved.setCurrentIndex(1);
        setCurrentPlaylist(saved);

        handle("SAVE", new Intent().putExtra(E + "FILENAME", file));
        // The current playlist is cleared, so only LOAD can bring it back.
        setCurrentPlaylist(null);
        handle("LOAD", new Intent().putExtra(E + "FILENAME", file));

        assertEquals(Arrays.asList("PLAYLIST_SAVED", "PLAYLIST_LOADED"), broadcasts());
        assertEquals(summary(saved), summary(currentPlaylist()));
    }

    @Test
    public void loadOfAFileOlderThanTheLimitAnswersNotLoaded() throws Exception {
        // A creation time two days back is past the manager's age limit, so LOAD answers
        // PLAYLIST_NOT_LOADED with status STALE.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        new PlaylistFile(new Playlist(folder(), "", "", ExpandMode.AUTOMATIC, null, twoDaysAgo,
                Collections.<AudioItem>emptyList())).save(app, file);

        handle("LOAD", new Intent().putExtra(E + "FILENAME", file));

        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), broadcasts());
        assertEquals("STALE", lastBroadcast().getStringExtra(E + "STATUS"));
    }

    @Test
    public void anUnreachableUrlEndsInTheExpansionError() throws Exception {
        // Binding a socket and then closing it gives a port that nothing listens on, so the fetch
        // is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        arrays = new String[][] {{"http://127.0.0.1:" + closed.getLocalPort() + "/radio.pls"},
                {"Radio"}, {"Station"}, {"playlist"}};
        setCurrentPlaylist(template());

        handle("EXPAND", expandIntent());

        assertEquals(Arrays.asList("ERROR"), broadcasts());
        assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(E + "STATUS"));
    }

    @Test
    public void aCancelBeforeExpandIsReportedOnceAsCancelled() throws Exception {
        arrays = new String[][] {{"tone.ogg"}, {"Tone"}, {"A tone"}, {"asset"}};
        setCurrentPlaylist(template());
        Intent cancel = new Intent(p + "action.CANCEL");
        IntentService manager = IntentServiceController.of(newManager(), cancel).create().get();
        // CANCEL reaches this manager only through onStartCommand; onHandleIntent then sees just
        // EXPAND on the same instance.
        manager.onStartCommand(cancel, 0, 1);

        handle(manager, "EXPAND", expandIntent());

        assertEquals(Arrays.asList("ERROR"), broadcasts());
        // A single ERROR broadcast is expected, not a second one when the expansion stops.
        assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(E + "STATUS"));
    }

    /**
     * The tracks as "uri|title|description|type".
     */
    private static List<String> tracks(Playlist playlist) {
        List<String> tracks = new ArrayList<String>();
        for (AudioItem item : playlist.getTracks()) {
            tracks.add(item.getUri() + "|" + item.getTitle() + "|" + item.getDescription() + "|"
                    + item.getTrackType());
        }
        return tracks;
    }

    private static String summary(Playlist playlist) {
        // All fields are joined in one string, so a single assertEquals shows every difference.
        return playlist.getId() + " " + playlist.getTitle() + " " + playlist.getDescription() + " "
                + playlist.getType() + " " + playlist.getPlaylistMode() + " "
                + playlist.getRepeatMode() + " " + playlist.getOwner() + " "
                + playlist.getCreatedAt() + " " + playlist.getCurrentIndex() + " "
                + tracks(playlist);
    }

    private String folder() {
        return "Audio" + n + "/playlist_506183_532887_" + n;
    }

    private int array(String name) {
        // getIdentifier gives 0 when no such array exists.
        return app.getResources().getIdentifier("Audio" + n + "_track_" + name, "array",
                app.getPackageName());
    }

    /**
     * The empty template a screen hands to its manager before EXPAND.
     */
    private Playlist template() {
        // The template has no tracks; EXPAND fills them in.
        return new PlaylistBuilder(app).setName(folder()).setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
                .setOwner("Audio" + n).build();
    }

    private Intent expandIntent() {
        // The ids 1 to 4 index into arrays, and FILENAME names the file to save to after
        // expanding.
        return new Intent().putExtra(E + "FILES_RES_ID", 1).putExtra(E + "TITLES_RES_ID", 2)
                .putExtra(E + "DESCRIPTIONS_RES_ID", 3).putExtra(E + "TRACK_TYPES_RES_ID", 4)
                .putExtra(E + "FILENAME", file).putExtra(E + "SAVE_AFTER_EXPANDING", true);
    }

    private void serve(String path, final String body) {
        // Every page answers 200 with its body.
        server.createContext(path, (HttpExchange exchange) -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /**
     * Runs one request on a fresh manager, as its worker thread would.
     */
    private void handle(String action, Intent intent) throws Exception {
        // Each request gets a fresh manager created through IntentServiceController, so it has a
        // context before onHandleIntent runs.
        handle(IntentServiceController.of(newManager(), intent).create().get(), action, intent);
    }

    private void handle(IntentService manager, String action, Intent intent) throws Exception {
        intent.setAction(p + "action." + action);
        // The lookup is on the named class, not on the anonymous subclass from newManager, which
        // does not declare the method; the method is protected, hence setAccessible.
        Method onHandleIntent = managerClass().getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(manager, intent);
    }

    /**
     * The manager's broadcasts, by their last name segment.
     */
    private List<String> broadcasts() {
        List<String> names = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            String action = intent.getAction();
            // Every broadcast must carry this manager's own prefix.
            assertEquals(p + "broadcast.", action.substring(0, action.lastIndexOf('.') + 1));
            names.add(action.substring(action.lastIndexOf('.') + 1));
        }
        return names;
    }

    private Intent lastBroadcast() {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // This throws if nothing was broadcast.
        return intents.get(intents.size() - 1);
    }

    private void setCurrentPlaylist(Playlist playlist) throws Exception {
        // setCurrentPlaylist and getCurrentPlaylist are static, so they are invoked on null.
        managerClass().getDeclaredMethod("setCurrentPlaylist", Playlist.class)
                .invoke(null, playlist);
    }

    private Playlist currentPlaylist() throws Exception {
        return (Playlist) managerClass().getDeclaredMethod("getCurrentPlaylist").invoke(null);
    }

    private Class<?> managerClass() throws ClassNotFoundException {
        // The manager class is looked up in the test's own package.
        return Class.forName(getClass().getPackage().getName() + ".Audio" + n + "_PlaylistManager");
    }

    /**
     * A manager that reads the EXPAND arrays from this test instead of the app's resources, as
     * the shipped arrays hold no playlist URL.
     */
    private IntentService newManager() {
        // Each manager needs its own anonymous subclass, because a subclass cannot be declared
        // from a class object found at runtime; default covers the last number.
        switch (n) {
            case "75234": return new Audio75234_PlaylistManager() {
                @Override public Resources getResources() { return testArrays(); } };
            case "75243": return new Audio75243_PlaylistManager() {
                @Override public Resources getResources() { return testArrays(); } };
            case "75245": return new Audio75245_PlaylistManager() {
                @Override public Resources getResources() { return testArrays(); } };
            case "75248": return new Audio75248_PlaylistManager() {
                @Override public Resources getResources() { return testArrays(); } };
            case "75249": return new Audio75249_PlaylistManager() {
                @Override public Resources getResources() { return testArrays(); } };
            case "75250": return new Audio75250_PlaylistManager() {
                @Override public Resources getResources() { return testArrays(); } };
            case "75253": return new Audio75253_PlaylistManager() {
                @Override public Resources getResources() { return testArrays(); } };
            default: return new Audio75256_PlaylistManager() {
                @Override public Resources getResources() { return testArrays(); } };
        }
    }

    @SuppressWarnings("deprecation")
    private Resources testArrays() {
        Resources resources = app.getResources();
        // Only getStringArray is replaced, and everything else comes from the app's assets. An id
        // outside 1 to 4 fails with an index error.
        return new Resources(resources.getAssets(), resources.getDisplayMetrics(),
                resources.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                return arrays[id - 1];
            }
        };
    }
}
