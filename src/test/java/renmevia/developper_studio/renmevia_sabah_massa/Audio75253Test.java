package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class Audio75253Test {
    private static final String K = "renmevia.developper_studio.renmevia_sabah_massa.";

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private HttpServer server;
    private final AtomicInteger playlistRequests = new AtomicInteger();
    private final AtomicInteger statusRequests = new AtomicInteger();
    private volatile String statusPage = "<html><body>3,1,9,100,5,128,Artist - Song</body></html>";

    /**
     * The screen's four arrays as a test sets them (files, titles, descriptions, types), for the
     * screen and its playlist manager alike; the shipped arrays hold asset tracks only.
     */
    @Implements(Resources.class)
    public static class TestArrays extends ShadowResources {
        static String[][] arrays;
        @RealObject Resources real;

        @Implementation
        protected String[] getStringArray(int id) {
            int i = Arrays.asList(R.array.Audio75253_track_files, R.array.Audio75253_track_titles,
                    R.array.Audio75253_track_descriptions, R.array.Audio75253_track_types).indexOf(id);
            return (i >= 0) ? arrays[i] : reflector(Original.class, real).getStringArray(id);
        }

        @ForType(Resources.class)
        interface Original {
            @Direct
            String[] getStringArray(int id);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Every data source is a two-second track; the screen binds to this service.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent start = new Intent(K + "audio.action.START", null, app, AudioService.class);
        service = Robolectric.buildService(AudioService.class, start).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(start));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // A stream server: its playlist file names one live stream, whose status page it serves.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve("/radio.pls", "[playlist]\nFile1=" + base + "/;stream.mp3\nTitle1=Radio live\n"
                + "Length1=-1\nNumberOfEntries=1\n");
        serve("/7.html", null);
        server.start();
        TestArrays.arrays = new String[][] {{base + "/radio.pls", "tone_392.ogg"},
                {"Radio", "Tone 392 Hz"}, {"A station", "A tone"}, {"playlist", "asset"}};
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            (body != null ? playlistRequests : statusRequests).incrementAndGet();
            byte[] bytes = (body != null ? body : statusPage).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private Audio75253 open() throws Exception {
        Audio75253 screen = (Audio75253) ScreenDriver.open("Audio75253").get();
        deliver();
        return screen;
    }

    // Hands the intents the screen started to the audio service and the playlist manager, as
    // the system would, and runs what they post.
    private void deliver() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            shadowMainLooper().idle();
            String name = i.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                service.onStartCommand(i, 0, 1);
            } else if (name.equals(Audio75253_PlaylistManager.class.getName())) {
                Robolectric.buildIntentService(Audio75253_PlaylistManager.class, i).create().get()
                        .onHandleIntent(i);
            }
        }
        shadowMainLooper().idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return (view.getVisibility() == View.VISIBLE) ? view.getText().toString() : null;
    }

    private static String row(ListView list, int i) {
        return ((AudioItem) list.getItemAtPosition(i)).getTitle();
    }

    private static int icon(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // The options menu, as the action bar makes it.
    private static Menu menu(Audio75253 screen) {
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    // The text the action bar's ShareActionProvider gets when the screen makes its options menu;
    // the provider keeps it in its package-private model.
    private static String sharedText(Audio75253 screen) throws Exception {
        menu(screen);
        Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
                .getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, screen, "share_history.xml");
        Method intent = model.getClass().getMethod("getIntent");
        intent.setAccessible(true);
        return ((Intent) intent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT);
    }

    // Chooses a context menu entry (group) on the track at this position.
    private static void contextItem(Audio75253 screen, int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
    }

    @Test
    public void listsItsTracksOpensAboutAndGoesUpHome() throws Exception {
        Audio75253 screen = open();
        ListView list = screen.getListView();
        assertEquals(2, list.getCount());
        assertEquals("Tone 392 Hz", row(list, 0));
        assertEquals("Tone 587 Hz", row(list, 1));

        shadowOf(screen).clickMenuItem(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Main.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsPausesGoesNextAndRepeatsAll() throws Exception {
        Audio75253 screen = open();
        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 587 Hz", text(screen, R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("0:02", text(screen, R.id.time_total));

        screen.findViewById(R.id.pause).performClick();
        deliver();
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        screen.findViewById(R.id.play).performClick();
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());

        screen.findViewById(R.id.next).performClick();
        deliver();
        assertEquals("Tone 392 Hz", text(screen, R.id.track_title));

        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 587 Hz", text(screen, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 392 Hz", text(screen, R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());
    }

    @Test
    public void shuffleAndRepeatAreKeptAcrossARestart() throws Exception {
        Audio75253 screen = open();
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("Repeating current track", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(screen, R.id.indicator_repeat));

        Audio75253 again = open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(again, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(again, R.id.indicator_repeat));
        assertEquals(PlaylistMode.SHUFFLE, again.mPlaylist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, again.mPlaylist.getRepeatMode());
    }

    @Test
    public void goToCurrentTrackSelectsThePlayingRow() throws Exception {
        Audio75253 screen = open();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals("No current track.", ShadowToast.getTextOfLatestToast());

        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void trackInfoShowsTheTagsOfAnAssetTrack() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset",
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "An artist");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_YEAR,
                "1990");
        Audio75253 screen = open();
        contextItem(screen, 6, 1);
        shadowMainLooper().idle();

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Tone 587 Hz", text(info, R.id.title_text));
        assertEquals("An artist", text(info, R.id.artist_text));
        assertEquals("1990", text(info, R.id.year_text));
        assertNull(text(info, R.id.album_text));
        assertEquals("A two-second sine tone at 587 Hz.", text(info, R.id.description_text));
    }

    @Test
    @Config(shadows = TestArrays.class)
    public void trackInfoOfALiveStreamShowsItsStatusPage() throws Exception {
        Audio75253 screen = open();
        contextItem(screen, 6, 0);
        shadowMainLooper().idle();

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        String n = System.getProperty("line.separator");
        assertEquals("Radio live" + n + n + "Artist - Song", text(info, R.id.title_text));
        assertEquals("Status: online" + n + "Listeners: 3 (5)" + n + "Peak listeners: 9" + n
                + "Max listeners: 100" + n + "Bitrate: 128 kbps", text(info, R.id.shoutcast_text));
    }

    @Test
    @Config(shadows = TestArrays.class)
    public void anUnreadableStatusPageIsNotAskedAgainAndAMissingItemIsReported() throws Exception {
        statusPage = "<html><body>No status here</body></html>";
        Audio75253 screen = open();
        contextItem(screen, 6, 0);
        shadowMainLooper().idle();
        assertEquals("Radio live", text(ShadowDialog.getLatestDialog(), R.id.title_text));
        assertNull(text(ShadowDialog.getLatestDialog(), R.id.shoutcast_text));
        contextItem(screen, 6, 0);
        shadowMainLooper().idle();
        assertEquals(1, statusRequests.get());

        // The progress dialog as the system brings it back without the item it was loading.
        screen.showDialog(3);
        shadowMainLooper().idle();
        assertEquals("Unable to get track info.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = TestArrays.class)
    public void ringtoneRefusesALiveStreamAndShareSaysWhatIsPlaying() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio75253 screen = open();
        contextItem(screen, 1, 0);
        assertEquals("Unable to set a live stream as ringtone.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        contextItem(screen, 2, 1);
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), sound.getComponent().getClassName());
        assertEquals(RingtoneManager.TYPE_NOTIFICATION,
                sound.getIntExtra(K + "SetRingtoneService.RINGTONE_TYPE", 0));

        contextItem(screen, 4, 1);
        assertEquals("Listening to Tone 392 Hz", shadowOf(screen).getNextStartedActivity()
                .getStringExtra(Intent.EXTRA_TEXT));
        screen.getListView().performItemClick(null, 1, 1);
        deliver();
        assertEquals("Listening to Tone 392 Hz", sharedText(screen));
    }

    @Test
    @Config(shadows = TestArrays.class)
    public void expandsItsPlaylistLoadsItWithinADayRefreshesAndReportsAnError() throws Exception {
        ListView list = open().getListView();
        assertEquals(2, list.getCount());
        assertEquals("Radio live", row(list, 0));
        assertEquals("Tone 392 Hz", row(list, 1));
        assertEquals(1, playlistRequests.get());

        Audio75253 again = open();
        assertEquals("Radio live", row(again.getListView(), 0));
        assertEquals(1, playlistRequests.get());

        Menu menu = menu(again);
        shadowOf(again).clickMenuItem(R.id.refresh);
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        deliver();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(2, playlistRequests.get());
        assertEquals(2, again.getListView().getCount());

        server.stop(0);
        shadowOf(again).clickMenuItem(R.id.refresh);
        deliver();
        assertEquals("Unable to load the playlist.", ShadowToast.getTextOfLatestToast());
        assertNull(menu.findItem(R.id.refresh).getActionView());
    }
}
