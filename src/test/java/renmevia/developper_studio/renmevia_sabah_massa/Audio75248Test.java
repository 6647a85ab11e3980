package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Audio75248Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;

    @Before
    public void setUp() {
        // Every data source is a two-second track; binding reaches this service.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(null));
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
}
