/*
 * Runs SetRingtoneService on a real Intent in Robolectric and checks what it leaves behind: the
 * broadcast it sends, the row it inserts, the default sound it sets and the bytes it copies.
 * Before each test, setUp registers a fresh MediaStoreStandIn, so insert ids restart at 1 and the
 * copied file lands in the cache folder. setSound builds the playlist from the resource arrays,
 * packs the item, folder and type as extras, calls onHandleIntent directly and returns the first
 * broadcast's action, which each test compares with an expected action.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Prefix joined to each extra and action name; the tests only match the service if it uses
     * these exact keys.
     */
    private static final String K = "renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.";
    private static final String FOLDER = "Audio75234/playlist_506183_532887_75234";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stands in for the media store: row n is the file "n" in the cache folder, an ogg file.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Bumped before use in insert, so the first insert returns id 1, which is why the tests
         * expect media/1 and a cache file named 1.
         */
        int rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, ++rows);
        }

        @Override
        public String getType(Uri uri) {
            return "audio/ogg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(),
                    uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                            String order) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        MediaStoreStandIn mediaStore =
                Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").get();
        // RingtoneManager asks for the type with the user id in the authority.
        ShadowContentResolver.registerProviderInternal("0@media", mediaStore);
    }

    // Runs the service on the screens' Intent for Audio75234's item at this index.
    private String setSound(String folder, int index, int type) {
        Playlist playlist = new PlaylistBuilder(app).setName(folder)
                .setTracks(app, R.array.Audio75234_track_files, R.array.Audio75234_track_titles,
                        R.array.Audio75234_track_descriptions, R.array.Audio75234_track_types)
                .build();
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(K + "AUDIO_ITEM", playlist.getItem(index));
        intent.putExtra(K + "AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra(K + "RINGTONE_TYPE", type);
        // create() attaches the service to the app first; calling onHandleIntent directly runs the
        // work on the test thread, so the broadcast exists when the next line reads it.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get()
                .onHandleIntent(intent);
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        // The broadcast must be limited to this app's package.
        assertEquals(app.getPackageName(), broadcast.getPackage());
        return broadcast.getAction();
    }

    @Test
    public void anAssetBecomesTheDefaultNotificationSound() throws Exception {
        assertEquals(K + "RINGTONE_SET", setSound(FOLDER, 1, RingtoneManager.TYPE_NOTIFICATION));

        ShadowContentResolver.InsertStatement insert =
                shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        ContentValues values = insert.getContentValues();
        // Item 1 is expected to carry this title and the asset tone_330.ogg that is read below.
        assertEquals("Tone 330 Hz", values.getAsString("title"));
        assertEquals("Notifications/", values.getAsString("relative_path"));
        assertEquals(Boolean.TRUE, values.getAsBoolean("is_notification"));
        assertEquals(Boolean.FALSE, values.getAsBoolean("is_ringtone"));

        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app,
                RingtoneManager.TYPE_NOTIFICATION);
        assertEquals("content://media/external/audio/media/1", String.valueOf(sound));
        // The service's copy, written through openFile to cacheDir/1, must match the asset byte
        // for byte.
        byte[] copy = Files.readAllBytes(new File(app.getCacheDir(), "1").toPath());
        try (InputStream asset = app.getAssets().open(FOLDER + "/tone_330.ogg")) {
            assertArrayEquals(asset.readAllBytes(), copy);
        }
    }

    @Test
    public void aMissingAssetEndsInError() {
        assertEquals(K + "ERROR", setSound("Audio75234/no_such_folder", 0,
                RingtoneManager.TYPE_ALARM));
        // On error no alarm sound is set, so the default stays null.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
