package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Audio75249Test.TestArrays.class)
public class Audio75249Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private final Map<String, String> pages = new ConcurrentHashMap<String, String>();

    /** The system's part: binding hands the screen the service, whose tracks last 2 s. */
    @Before
    public void setUp() {
        service = Robolectric.setupService(AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), new ServiceBinder(service));
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        TestArrays.arrays = null;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves pages from 127.0.0.1 (404 for others), counting requests; returns the base URL. */
    private String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String page = pages.get(exchange.getRequestURI().getPath());
            byte[] bytes = (page != null ? page : "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(page != null ? 200 : 404,
                    page != null ? bytes.length : -1);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static ActivityController<? extends Activity> openController() throws Exception {
        return ScreenDriver.open("Audio75249");
    }

    private static Audio75249 open() throws Exception {
        return (Audio75249) openController().get();
    }

    /** Hands what the screen started to the services, as the system would, and runs the looper. */
    private void deliver() {
        shadowMainLooper().idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                service.onStartCommand(i, 0, 0);
            } else if (name.equals(Audio75249_PlaylistManager.class.getName())) {
                Robolectric.buildIntentService(Audio75249_PlaylistManager.class, i).create().get()
                        .onHandleIntent(i);
            }
            shadowMainLooper().idle();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = SystemClock.uptimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(SystemClock.uptimeMillis() < end);
            shadowMainLooper().idle();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static int icon(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void context(Audio75249 screen, int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
    }

    /** The track-info dialog, once shown. */
    private static View trackInfo() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).getRootView();
    }

    @Test
    public void listsItsTracksOpensAboutAndGoesUp() throws Exception {
        Audio75249 screen = open();
        ListView list = screen.getListView();
        String[] titles = screen.getResources().getStringArray(R.array.Audio75249_track_titles);
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(list.getAdapter().getView(i, null, list), R.id.row_title));
        }
        assertTrue(((ImageView) screen.findViewById(R.id.background_image)).getDrawable() != null);
        shadowOf(screen).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Main.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsPausesGoesNextAndRepeatsAll() throws Exception {
        ActivityController<? extends Activity> controller = openController();
        Audio75249 screen = (Audio75249) controller.get();
        shadowOf(screen.getListView()).performItemClick(1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 494 Hz", text(screen, R.id.track_title));
        assertEquals("0:02", text(screen, R.id.time_total));
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        shadowMainLooper().idle();
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        screen.findViewById(R.id.pause).performClick();
        deliver();
        assertEquals(PlaybackState.Paused, service.getState());
        screen = (Audio75249) controller.recreate().get();
        assertEquals("Tone 494 Hz", text(screen, R.id.track_title));
        screen.findViewById(R.id.next).performClick();
        deliver();
        assertEquals("Tone 330 Hz", text(screen, R.id.track_title));
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        shadowMainLooper().idleFor(Duration.ofMillis(2100));
        assertEquals("Tone 494 Hz", text(screen, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2100));
        assertEquals("Tone 330 Hz", text(screen, R.id.track_title));
        screen.findViewById(R.id.prev).performClick();
        deliver();
        assertEquals("Tone 494 Hz", text(screen, R.id.track_title));
        shadowOf(screen).clickMenuItem(R.id.stop);
        deliver();
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void shuffleAndRepeatAreKeptAcrossARestart() throws Exception {
        ActivityController<? extends Activity> controller = openController();
        Audio75249 screen = (Audio75249) controller.get();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track),
                ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(screen.getString(R.string.audio_shuffle_is_on),
                ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(screen.getString(R.string.repeating_all_songs),
                ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        screen = open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(screen, R.id.indicator_repeat));
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(screen, R.id.indicator_shuffle));
    }

    @Test
    public void assetTrackInfoShowsItsTags() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        DataSource asset = DataSource.toDataSource(new FileDescriptor(), 0, 0);
        ShadowMediaMetadataRetriever.addMetadata(asset,
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sine");
        ShadowMediaMetadataRetriever.addMetadata(asset,
                MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        context(open(), 6, 1);
        View dialog = trackInfo();
        assertEquals("Tone 494 Hz", text(dialog, R.id.title_text));
        assertEquals("Sine", text(dialog, R.id.artist_text));
        assertEquals("2024", text(dialog, R.id.year_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
        assertEquals("A two-second sine tone at 494 Hz.", text(dialog, R.id.description_text));
    }

    @Test
    public void liveStreamInfoReadsItsStatusPageAndRemembersABadOne() throws Exception {
        pages.put("/7.html", "<html><body>5,1,10,100,4,128,Song</body></html>");
        TestArrays.arrays = new String[][] {{serve() + "/live"}, {"Live"}, {"Station"}, {"live"}};
        ActivityController<? extends Activity> controller = openController();
        context((Audio75249) controller.get(), 6, 0);
        View dialog = trackInfo();
        assertEquals("Live" + System.lineSeparator() + System.lineSeparator() + "Song",
                text(dialog, R.id.title_text));
        assertTrue(text(dialog, R.id.shoutcast_text).contains(
                controller.get().getString(R.string.metadata_bitrate, 128)));
        pages.put("/7.html", "not a status page");
        // Recreated each time, as Robolectric prepares a dialog only when it first makes it.
        for (int i = 0; i < 2; i++) {
            context((Audio75249) controller.recreate().get(), 6, 0);
            dialog = trackInfo();
            assertEquals("Live", text(dialog, R.id.title_text));
            assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        }
        assertEquals(2, requests.get());
    }

    @Test
    public void ringtoneRefusesALiveStreamAndShareSendsListeningTo() throws Exception {
        TestArrays.arrays = new String[][] {{"http://127.0.0.1:1/live", "tone_330.ogg"},
                {"Live", "Tone"}, {"Station", "Sine"}, {"live", "asset"}};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio75249 screen = open();
        context(screen, 1, 0);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream,
                screen.getString(R.string.ringtone)), ShadowToast.getTextOfLatestToast());
        context(screen, 2, 1);
        Intent set = shadowOf(app).getNextStartedService();
        while (!set.getComponent().getClassName().equals(SetRingtoneService.class.getName())) {
            set = shadowOf(app).getNextStartedService();
        }
        String k = "renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.";
        assertEquals(2, set.getIntExtra(k + "RINGTONE_TYPE", 0));
        assertEquals("Tone", set.<AudioItem>getParcelableExtra(k + "AUDIO_ITEM").getTitle());
        context(screen, 4, 0);
        assertEquals(screen.getString(R.string.listening_to, "Live http://127.0.0.1:1/live"),
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.listening_to, screen.getString(R.string.app_name)),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void expandsSavesReloadsAndRefreshesItsPlaylist() throws Exception {
        pages.put("/radio.pls", "[playlist]\nFile1=http://127.0.0.1:1/live\nTitle1=Live one\n");
        TestArrays.arrays = new String[][] {{serve() + "/radio.pls"}, {"Radio"}, {"Station"},
                {"playlist"}};
        ActivityController<? extends Activity> controller = openController();
        deliver();
        Audio75249 screen = (Audio75249) controller.get();
        assertEquals("Live one", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
        assertEquals(1, requests.get());
        controller.pause().stop().destroy();
        deliver();
        controller = openController();
        deliver();
        screen = (Audio75249) controller.get();
        assertEquals("Live one", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
        assertEquals(1, requests.get());
        shadowOf(screen).clickMenuItem(R.id.refresh);
        deliver();
        assertEquals(2, requests.get());
        server.stop(0);
        server = null;
        shadowOf(screen).clickMenuItem(R.id.refresh);
        deliver();
        assertEquals(screen.getString(R.string.unable_to_expand_playlist),
                ShadowToast.getTextOfLatestToast());
    }

    /** Stands the screen's four track arrays in for test ones, when a test sets them. */
    @Implements(Resources.class)
    public static class TestArrays extends ShadowResources {
        static String[][] arrays;
        @RealObject private Resources real;

        @Implementation
        protected String[] getStringArray(int id) {
            int i = Arrays.asList(R.array.Audio75249_track_files,
                    R.array.Audio75249_track_titles, R.array.Audio75249_track_descriptions,
                    R.array.Audio75249_track_types).indexOf(id);
            return (arrays != null && i >= 0) ? arrays[i]
                    : reflector(ResourcesReflector.class, real).getStringArray(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            String[] getStringArray(int id);
        }
    }
}
