/*
 * Base class for the per-screen test classes: a subclass passes its activity class, and the two
 * tests here run once for each subclass. Before each test, a real AudioService is registered as
 * the binder that bindService returns, MediaPlayer tracks last two seconds, and AsyncTasks run on
 * the calling thread. open() reaches the screen through the home list. deliver() then plays the
 * system's part, feeding each started service intent to AudioService or to a fresh playlist
 * manager until none remain. The TestArrays shadow and a lazily started HTTP server let a test
 * replace track arrays and serve pages whose requests it counts.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The harness of the playlist screen tests: opens the screen from the home screen, as a user does,
 * with a real AudioService bound; runs the services it starts, as Android would; serves pages
 * from 127.0.0.1; and lets a test stand its own track arrays in for the screen's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenDriver.TestArrays.class)
public abstract class ScreenDriver<T extends Activity> {
    /** The home rows of the eight playlist screens, in order. */
    private static final List<String> SCREENS = List.of("Audio75234", "Audio75243", "Audio75245",
            "Audio75248", "Audio75249", "Audio75250", "Audio75253", "Audio75256");

    // Arrays that stand in for the app's own, by array id; emptied after each test.
    private static final Map<Integer, String[]> ARRAYS = new HashMap<>();

    /** Serves the arrays a test set in place of the app's own. */
    @Implements(Resources.class)
    public static class TestArrays extends ShadowResources {
        @RealObject
        private Resources real;

        @Implementation
        protected String[] getStringArray(int id) {
            String[] array = ARRAYS.get(id);
            // The reflector's @Direct call runs the unshadowed method, so arrays a test has not
            // set come from the app without looping back into this shadow.
            return (array != null) ? array : reflector(Real.class, real).getStringArray(id);
        }

        @ForType(Resources.class)
        interface Real {
            @Direct
            String[] getStringArray(int id);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    /** The paths asked of the test's servers, in order. */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    // The pages the servers have, by URL; null for a 404.
    private final Map<String, String> pages = Collections.synchronizedMap(new HashMap<>());
    private final Class<T> screenClass;
    AudioService service;
    HttpServer server;
    ActivityController<? extends T> controller;
    /** The screen last opened or recreated. */
    T screen;

    ScreenDriver(Class<T> screenClass) {
        this.screenClass = screenClass;
    }

    @Before
    public void bindAudioService() {
        // Every track lasts two seconds; background tasks run at once, on the test's thread.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Robolectric.buildService(AudioService.class).create().get();
        // A screen's bindService then receives this service's binder, so the screen and the test
        // share one service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(null));
    }

    @After
    public void stopServerAndArrays() {
        // ARRAYS is static, so it would carry over into the next test if it were not cleared.
        ARRAYS.clear();
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Opens the screen as a user does: taps its row on the home screen, starts the activity that
     * the tap launched, then delivers what it started.
     */
    T open() throws Exception {
        Intent intent = launch();
        // The started class must be screenClass or a subclass of it; asSubclass throws otherwise.
        controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(screenClass), intent)
                .setup();
        deliver();
        screen = controller.get();
        return screen;
    }

    /** What tapping the screen's row on the home screen starts. */
    private Intent launch() {
        Main home = Robolectric.setupActivity(Main.class);
        // The row is the screen's place in SCREENS, so SCREENS must follow the home list's order.
        int row = SCREENS.indexOf(screenClass.getSimpleName());
        home.getListView().performItemClick(null, row, row);
        return shadowOf(home).getNextStartedActivity();
    }

    T recreate() throws Exception {
        // A recreated screen may start services again, hence the delivery afterwards.
        controller.recreate();
        deliver();
        screen = controller.get();
        return screen;
    }

    void close() throws Exception {
        // Delivery after destroy handles services started while closing.
        controller.pause().stop().destroy();
        deliver();
    }

    /**
     * Hands what the screen started to AudioService and to the playlist manager, as Android
     * would, and lets their broadcasts arrive, until nothing more is started. Other services'
     * intents are dropped.
     */
    void deliver() throws Exception {
        // Idling first lets any posted work that starts a service run.
        shadowMainLooper().idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                service.onStartCommand(i, 0, 1);
            } else if (name.endsWith("_PlaylistManager")) {
                // Each manager intent gets a new IntentService, and handleIntent runs its
                // onHandleIntent synchronously.
                Robolectric.buildIntentService(
                        Class.forName(name).asSubclass(IntentService.class), i).create()
                        .handleIntent();
            }
            shadowMainLooper().idle();
        }
    }

    /** Stands the test's files, titles, descriptions and types in for the screen's arrays. */
    void tracks(String[][] arrays) {
        String[] names = {"files", "titles", "descriptions", "types"};
        for (int i = 0; i < names.length; i++) {
            String name = screenClass.getSimpleName() + "_track_" + names[i];
            // arrays must come as files, titles, descriptions, types; an array missing from the
            // app gets key 0.
            ARRAYS.put(app.getResources().getIdentifier(name, "array", app.getPackageName()),
                    arrays[i]);
        }
    }

    /** The URL of this path on the test's server at 127.0.0.1, started if need be. */
    String url(String path) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String at = exchange.getRequestURI().getPath();
                requests.add(at);
                // A page not in pages, or one stored as null, gives a 404 with an empty body.
                String page = pages.get(
                        "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + at);
                byte[] bytes = (page != null) ? page.getBytes(StandardCharsets.UTF_8) : new byte[0];
                exchange.sendResponseHeaders((page != null) ? 200 : 404, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
        }
        // url("") gives the server's base address.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves this page at this path (a 404 while it is null), and returns its URL. */
    String serve(String path, String page) throws IOException {
        // The first url() call starts the server, so the port in the key is known.
        pages.put(url(path), page);
        return url(path);
    }

    /** How many times this path was asked for. */
    int asked(String path) {
        return Collections.frequency(requests, path);
    }

    /**
     * Turned while the tags of an asset track are still being read, the screen prepares its
     * progress dialog again before its expandable playlist is back from the manager.
     */
    @Test
    public void turningWhileAnAssetsTagsAreReadKeepsTheScreen() throws Exception {
        // This reads the real first file, since ARRAYS is still empty here.
        String asset = app.getResources().getStringArray(app.getResources().getIdentifier(
                screenClass.getSimpleName() + "_track_files", "array", app.getPackageName()))[0];
        String base = url("");
        serve("/radio.pls", "[playlist]\nFile1=" + base + "/live\nTitle1=Live\nLength1=-1\n"
                + "NumberOfEntries=1\n");
        tracks(new String[][] {{base + "/radio.pls", asset}, {"Radio", "Tone"},
                {"Station", "A tone"}, {"playlist", "asset"}});
        ListView list = open().findViewById(android.R.id.list);
        // From now on tasks are dropped, so the asset's tag reading never finishes and the screen
        // keeps waiting.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        contextItem(screen, 6, titles(list).indexOf("Tone"));
        // The system makes the progress dialog (3) again as the turned screen starts.
        controller.recreate().get().showDialog(3);
        deliver();
        // The recreated dialog must show the chosen track's title.
        assertEquals("Tone", dialogText(R.id.title_text));
    }

    /** Stopped before the player's connection arrives, the screen lets its binding go. */
    @Test
    public void stoppedBeforeItsConnectionArrivesTheScreenUnbinds() throws Exception {
        Intent intent = launch();
        // Without idling or delivery, the service connection callback never arrives before
        // destroy.
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(screenClass), intent)
                .create().start().stop().destroy();
        // No connection may stay bound once the screen is gone.
        assertEquals(Collections.emptyList(), shadowOf(app).getBoundServiceConnections());
    }

    /** Chooses the context menu item of this group on this row, as onCreateContextMenu adds it. */
    static void contextItem(Activity screen, int group, int row) {
        // RoboMenuItem(row) makes the row the item id; idle() then runs whatever the selection
        // posts.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        shadowMainLooper().idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of this view of the dialog, or null while the view is hidden. */
    static String text(Dialog dialog, int id) {
        // A hidden view gives null rather than stale text.
        return shown(dialog, id) ? text(dialog.getWindow().getDecorView(), id) : null;
    }

    /** The text of this view of the latest dialog, or null while the view is hidden. */
    static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog(), id);
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The drawable resource this image view shows. */
    static int icon(Activity screen, int id) {
        // Gives the resource id the drawable was loaded from.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The title of the track at this row. */
    static String title(ListView list, int row) {
        return ((AudioItem) list.getItemAtPosition(row)).getTitle();
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(title(list, i));
        }
        return titles;
    }

    /** The titles the rows show. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Builds a fresh row view through the adapter, with no view to reuse, and reads its
            // title text.
            rows.add(text(list.getAdapter().getView(i, null, list), R.id.row_title));
        }
        return rows;
    }

    /** How many spinners (progress bars other than seek bars) are on show in this view. */
    static int spinners(View view) {
        // isShown() needs the whole chain of ancestors to be visible; SeekBar is excluded because
        // it is also a ProgressBar. The loop then adds the count for every child view.
        int n = (view instanceof ProgressBar && !(view instanceof SeekBar) && view.isShown())
                ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += spinners(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }
}
