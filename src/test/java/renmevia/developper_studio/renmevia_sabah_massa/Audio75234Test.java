package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Audio75234 opened from the home screen and driven through its UI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Audio75234Test.TestArrays.class)
public class Audio75234Test {
    // The screen's four arrays (files, titles, descriptions, types) as a test serves them, or
    // null for the app's own.
    static String[][] arrays;

    /**
     * Serves the test's arrays under the screen's own array ids.
     */
    @Implements(Resources.class)
    public static class TestArrays extends ShadowResources {
        @RealObject
        private Resources real;

        @Implementation
        protected String[] getStringArray(int id) {
            int[] ids = {R.array.Audio75234_track_files, R.array.Audio75234_track_titles,
                    R.array.Audio75234_track_descriptions, R.array.Audio75234_track_types};
            for (int i = 0; (arrays != null) && (i < ids.length); i++) {
                if (ids[i] == id) {
                    return arrays[i];
                }
            }
            return reflector(ResourcesReflector.class, real).getStringArray(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        String[] getStringArray(int id);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private ActivityController<? extends Activity> controller;
    private HttpServer server;
    private String base;
    private final AtomicInteger playlistRequests = new AtomicInteger();
    private final AtomicInteger statusRequests = new AtomicInteger();
    private volatile boolean statusPageDown;

    @Before
    public void setUp() {
        // Every track lasts two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(null));
        // Track-info lookups run at once, on the test's thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        arrays = null;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    // A playlist file with one live stream, and that stream's status page, on 127.0.0.1; the
    // screen's arrays expand it, next to an asset tone.
    private void serveLiveStream() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve("/radio.pls", "[playlist]\nFile1=" + base + "/live\nTitle1=Live one\nLength1=-1\n"
                + "NumberOfEntries=1\n");
        serve("/7.html", "<html><body>3,1,9,100,5,128,Artist - Song</body></html>");
        server.start();
        arrays = new String[][] {{base + "/radio.pls", "tone_220.ogg"}, {"Radio", "Tone"},
                {"Station", "A tone"}, {"playlist", "asset"}};
    }

    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            boolean statusPage = path.equals("/7.html");
            (statusPage ? statusRequests : playlistRequests).incrementAndGet();
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders((statusPage && statusPageDown) ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private Audio75234 open() throws Exception {
        controller = ScreenDriver.open("Audio75234");
        return (Audio75234) controller.get();
    }

    // Hands what the screen started to the player and the playlist manager, as Android would,
    // and lets their broadcasts arrive, until nothing more is started.
    private void deliver() {
        shadowMainLooper().idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                service.onStartCommand(i, 0, 1);
            } else if (name.equals(Audio75234_PlaylistManager.class.getName())) {
                Robolectric.buildIntentService(Audio75234_PlaylistManager.class, i).create().get()
                        .onHandleIntent(i);
            }
            shadowMainLooper().idle();
        }
    }

    private Audio75234 recreate() {
        controller.recreate();
        deliver();
        return (Audio75234) controller.get();
    }

    // The context menu item of this group for the row at this position.
    private static void contextItem(Audio75234 a, int group, int position) {
        a.onContextItemSelected(new RoboMenu(a).add(group, position, 0, "item"));
        shadowMainLooper().idle();
    }

    private static String title(Audio75234 a, int position) {
        return ((AudioItem) a.getListView().getAdapter().getItem(position)).getTitle();
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static boolean shown(AlertDialog d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsItsTracksShowsAboutAndGoesUp() throws Exception {
        Audio75234 a = open();
        ListView list = a.getListView();
        String[] titles = a.getResources().getStringArray(R.array.Audio75234_track_titles);
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.row_title)).getText());
        }
        assertTrue(shown(a, R.id.play));
        assertTrue(((ImageView) a.findViewById(R.id.background_image)).getDrawable() != null);

        controller.recreate();
        a = (Audio75234) controller.get();
        assertEquals(titles.length, a.getListView().getCount());

        shadowOf(a).clickMenuItem(R.id.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(a.getString(R.string.about_dialog_title, a.getString(R.string.app_name)),
                shadowOf(about).getTitle());

        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(Main.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playsPausesGoesNextAndRepeatsAll() throws Exception {
        Audio75234 a = open();
        a.getListView().performItemClick(null, 1, 1);
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Tone 330 Hz", text(a, R.id.track_title));
        assertEquals("0:02", text(a, R.id.time_total));
        assertTrue(shown(a, R.id.pause) && !shown(a, R.id.play));

        controller.recreate();
        a = (Audio75234) controller.get();
        assertEquals("Tone 330 Hz", text(a, R.id.track_title));
        assertTrue(shown(a, R.id.pause) && a.findViewById(R.id.seekbar).isEnabled());

        a.findViewById(R.id.pause).performClick();
        deliver();
        assertEquals(PlaybackState.Paused, service.getState());
        assertTrue(shown(a, R.id.play));
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1000, true);
        shadowMainLooper().idle();
        assertEquals(1000, service.getPosition());
        assertEquals("0:01", text(a, R.id.time_current));
        a.findViewById(R.id.play).performClick();
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertTrue(service.getPosition() >= 1000);

        a.findViewById(R.id.next).performClick();
        deliver();
        assertEquals("Tone 220 Hz", text(a, R.id.track_title));

        shadowOf(a).clickMenuItem(R.id.repeat_mode_all);
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 330 Hz", text(a, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        assertEquals("Tone 220 Hz", text(a, R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());

        shadowOf(a).clickMenuItem(R.id.share);
        assertEquals("Listening to Tone 220 Hz",
                shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(a).clickMenuItem(R.id.stop);
        deliver();
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void keepsShuffleAndRepeatAcrossARestart() throws Exception {
        Audio75234 a = open();
        a.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(a.getString(R.string.audio_shuffle_is_on), latestToast());
        a.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(a.getString(R.string.repeating_current_song), latestToast());
        shadowOf(a).clickMenuItem(R.id.repeat_mode_all);
        controller.pause().stop().destroy();

        a = open();
        assertEquals(PlaylistMode.SHUFFLE, a.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, a.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(a, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(a, R.id.indicator_repeat));
    }

    @Test
    public void goesToTheCurrentTrack() throws Exception {
        Audio75234 a = open();
        shadowOf(a).clickMenuItem(R.id.goto_current_track);
        assertEquals(a.getString(R.string.no_current_track), latestToast());

        a.getListView().performItemClick(null, 1, 1);
        deliver();
        ShadowToast.reset();
        shadowOf(a).clickMenuItem(R.id.goto_current_track);
        assertNull(latestToast());
        assertEquals(1, a.getListView().getSelectedItemPosition());
    }

    @Test
    public void showsTheTagsOfAnAsset() throws Exception {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset",
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "An Artist");
        Audio75234 a = open();
        contextItem(a, 6, 1);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("Tone 330 Hz", text(info, R.id.title_text));
        assertEquals("An Artist", text(info, R.id.artist_text));
        assertEquals(a.getResources().getStringArray(R.array.Audio75234_track_descriptions)[1],
                text(info, R.id.description_text));
        assertFalse(shown(info, R.id.album_text) || shown(info, R.id.shoutcast_text));

        controller.recreate();
        info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("An Artist", text(info, R.id.artist_text));
    }

    @Test
    public void showsALiveStreamsStatusPageAndRemembersABadOne() throws Exception {
        serveLiveStream();
        Audio75234 a = open();
        deliver();
        contextItem(a, 6, 0);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Live one\n\nArtist - Song", text(info, R.id.title_text));
        assertTrue(text(info, R.id.shoutcast_text).startsWith(
                a.getString(R.string.metadata_status_online)));
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A page that cannot be read: the dialog shows the item alone, and the page is not asked
        // for again, even after recreation. (Robolectric prepares a dialog only when it creates
        // it, so each lookup runs on a new activity.)
        statusPageDown = true;
        a = recreate();
        contextItem(a, 6, 0);
        info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Live one", text(info, R.id.title_text));
        assertFalse(shown(info, R.id.shoutcast_text));
        a = recreate();
        contextItem(a, 6, 0);
        assertEquals(2, statusRequests.get());
    }

    @Test
    public void refusesALiveStreamAsASoundAndSharesATrack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serveLiveStream();
        Audio75234 a = open();
        deliver();
        contextItem(a, 2, 0);
        assertEquals(a.getString(R.string.unable_to_set_live_stream,
                a.getString(R.string.notification_sound)), latestToast());
        assertNull(shadowOf(app).getNextStartedService());

        contextItem(a, 2, 1);
        Intent sound = shadowOf(app).getNextStartedService();
        String k = "renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.";
        assertEquals(SetRingtoneService.class.getName(), sound.getComponent().getClassName());
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, sound.getIntExtra(k + "RINGTONE_TYPE", 0));
        assertEquals("Tone", ((AudioItem) sound.getParcelableExtra(k + "AUDIO_ITEM")).getTitle());

        contextItem(a, 4, 1);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Tone", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void expandsLoadsRefreshesAndReportsAnExpansionError() throws Exception {
        serveLiveStream();
        Audio75234 a = open();
        deliver();
        assertEquals(2, a.getListView().getCount());
        assertEquals("Live one", title(a, 0));
        assertEquals("Tone", title(a, 1));
        assertEquals(1, playlistRequests.get());

        // Within a day the saved file is used, without a request.
        controller.pause().stop().destroy();
        deliver();
        a = open();
        deliver();
        assertEquals("Live one", title(a, 0));
        assertEquals(1, playlistRequests.get());

        // The refresh action shows a spinner until the expanded list is back.
        shadowOf(a).clickMenuItem(R.id.refresh);
        shadowMainLooper().idle();
        assertTrue(a.findViewById(R.id.refresh) instanceof ProgressBar);
        deliver();
        assertEquals(2, playlistRequests.get());
        assertFalse(a.findViewById(R.id.refresh) instanceof ProgressBar);

        server.stop(0);
        server = null;
        shadowOf(a).clickMenuItem(R.id.refresh);
        deliver();
        assertEquals(a.getString(R.string.unable_to_expand_playlist), latestToast());
    }
}
