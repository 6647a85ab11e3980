package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static org.robolectric.util.reflector.Reflector.reflector;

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
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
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
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Audio75248Test.ShadowArrays.class)
public class Audio75248Test {
    // Arrays that stand in for the screen's own, by resource id.
    static final Map<Integer, String[]> arrays = new HashMap<Integer, String[]>();

    @Implements(Resources.class)
    public static class ShadowArrays extends ShadowResources {
        @RealObject Resources real;

        @Implementation
        protected String[] getStringArray(int id) {
            return arrays.containsKey(id) ? arrays.get(id) : reflector(Direct.class, real).getStringArray(id);
        }

        @ForType(Resources.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct String[] getStringArray(int id);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private HttpServer server;
    private final AtomicInteger playlistRequests = new AtomicInteger();

    // An asset track, then a "live" stream or a "playlist" file at 127.0.0.1, which serves the
    // stream's status page and the playlist file.
    private void remoteArrays(String type) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        arrays.put(R.array.Audio75248_track_files, new String[] {"tone_294.ogg", url + ("live".equals(type) ? "/stream" : "/radio.pls")});
        arrays.put(R.array.Audio75248_track_titles, new String[] {"Tone 294 Hz", "Radio"});
        arrays.put(R.array.Audio75248_track_descriptions, new String[] {"A tone.", "A station."});
        arrays.put(R.array.Audio75248_track_types, new String[] {"asset", type});
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/7.html", "<html><body>3,1,9,100,5,128,Artist - Song</body></html>");
        serve("/radio.pls", "[playlist]\nFile1=http://127.0.0.1/one\nTitle1=Radio One\nLength1=-1\n"
                + "File2=http://127.0.0.1/two\nTitle2=Radio Two\nLength2=-1\nNumberOfEntries=2\n");
        server.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
        // Every data source is a two-second track; binding reaches this service.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        arrays.clear();
        server.stop(0);
    }

    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            if (path.endsWith(".pls")) {
                playlistRequests.incrementAndGet();
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private Audio75248 open() throws Exception {
        Audio75248 screen = (Audio75248) ScreenDriver.open("Audio75248").get();
        run();
        return screen;
    }

    // Hands the started services their intents, as Android would, until none is left.
    private void run() {
        shadowMainLooper().idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; shadowMainLooper().idle()) {
            if (i.getComponent().getClassName().equals(AudioService.class.getName())) {
                service.onStartCommand(i, 0, 1);
            } else if (i.getComponent().getClassName().equals(Audio75248_PlaylistManager.class.getName())) {
                Robolectric.buildIntentService(Audio75248_PlaylistManager.class, i).create().get().onHandleIntent(i);
            }
        }
    }

    private String rowTitle(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.row_title)).getText().toString();
    }

    @Test
    public void listsItsTracksWithAboutAndUp() throws Exception {
        Audio75248 screen = open();
        ListView list = screen.getListView();
        String[] titles = app.getResources().getStringArray(R.array.Audio75248_track_titles);
        assertEquals(titles.length, list.getAdapter().getCount());
        assertEquals(titles[1], rowTitle(list, 1));
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());

        shadowOf(screen).clickMenuItem(R.id.about);
        assertEquals(app.getString(R.string.about_dialog_title, app.getString(R.string.app_name)),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private String text(Audio75248 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void playsPausesGoesNextAndRepeatsAll() throws Exception {
        Audio75248 screen = open();
        String[] titles = app.getResources().getStringArray(R.array.Audio75248_track_titles);
        shadowOf(screen.getListView()).performItemClick(1);
        run();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(titles[1], text(screen, R.id.track_title));
        assertEquals("0:02", text(screen, R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        screen.findViewById(R.id.pause).performClick();
        run();
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        screen.findViewById(R.id.next).performClick();
        run();
        assertEquals(titles[0], text(screen, R.id.track_title));

        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        run();
        assertEquals(titles[1], text(screen, R.id.track_title));
        shadowMainLooper().idleFor(Duration.ofMillis(2000));
        run();
        assertEquals(titles[0], text(screen, R.id.track_title));
        assertEquals(PlaybackState.Playing, service.getState());
    }

    @Test
    public void goToCurrentTrackSelectsThePlayingRow() throws Exception {
        Audio75248 screen = open();
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        shadowOf(screen.getListView()).performItemClick(1);
        run();
        assertEquals(ListView.INVALID_POSITION, screen.getListView().getSelectedItemPosition());
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private int icon(Audio75248 screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shuffleAndRepeatFromTheBoxesAreKeptAcrossARestart() throws Exception {
        Audio75248 screen = open();
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(screen, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(screen, R.id.indicator_repeat));

        Audio75248 again = open();
        assertEquals(PlaylistMode.SHUFFLE, again.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, again.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(again, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_one, icon(again, R.id.indicator_repeat));
    }

    private static RoboMenuItem item(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return item;
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void trackInfoShowsAnAssetsTagsAndALiveStreamsStatusPage() throws Exception {
        remoteArrays("live");
        Audio75248 screen = open();
        screen.onContextItemSelected(item(6, 0));
        run();
        assertEquals("Tone 294 Hz", dialogText(R.id.title_text));
        assertEquals("Tone Maker", dialogText(R.id.artist_text));

        // Robolectric prepares a managed dialog only when it creates it, so a new screen shows it.
        screen = open();
        screen.onContextItemSelected(item(6, 1));
        run();
        assertEquals("Radio\n\nArtist - Song", dialogText(R.id.title_text));
        assertTrue(dialogText(R.id.shoutcast_text).startsWith(app.getString(R.string.metadata_status_online)));

        // Dialog 3 brought back with no item pending, as after a recreation that raced the load.
        screen.showDialog(3);
        run();
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesALiveStreamAsSoundAndSharesTheTrack() throws Exception {
        remoteArrays("live");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio75248 screen = open();
        screen.onContextItemSelected(item(2, 1));
        assertEquals(app.getString(R.string.unable_to_set_live_stream, app.getString(R.string.notification_sound)),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        screen.onContextItemSelected(item(2, 0));
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), sound.getComponent().getClassName());
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, sound.getIntExtra(SetRingtoneService.class.getName() + ".RINGTONE_TYPE", 0));

        screen.onContextItemSelected(item(4, 0));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.listening_to, "Tone 294 Hz"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void expandsItsPlaylistLoadsItWithinADayAndRefreshes() throws Exception {
        remoteArrays("playlist");
        Audio75248 screen = open();
        assertEquals(3, screen.getListAdapter().getCount());
        assertEquals("Radio Two", rowTitle(screen.getListView(), 2));
        assertEquals(1, playlistRequests.get());

        screen = open();
        assertEquals("Radio Two", rowTitle(screen.getListView(), 2));
        assertEquals(1, playlistRequests.get());

        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertTrue(screen.getWindow().getDecorView().findViewById(R.id.refresh) instanceof ProgressBar);
        run();
        assertEquals(2, playlistRequests.get());

        server.stop(0);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        run();
        assertEquals(app.getString(R.string.unable_to_expand_playlist), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.getWindow().getDecorView().findViewById(R.id.refresh) instanceof ProgressBar);
    }
}
