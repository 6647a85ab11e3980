/*
 * Handles one intent at a time on IntentService's worker thread. onHandleIntent reads the extras,
 * copy() streams the item from open() into a new media store entry through write(), and the
 * resulting uri becomes the system default for the chosen type. finish() then broadcasts the
 * outcome and posts a toast to the main thread. directoryFor and typeName map the ringtone type to
 * the target folder and the label used in the message. An IOException or SecurityException
 * anywhere ends in the same ERROR outcome.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a playlist item the default ringtone, notification or alarm sound. The item (an asset of
 * the playlist's folder, else the file at its URL) is copied into the public Ringtones,
 * Notifications or Alarms folder and registered with the media store. The screens have already
 * refused live streams, missing storage and ringtones without telephony. Their receivers do
 * nothing with the RINGTONE_SET and ERROR broadcasts, so the result is also shown as a toast.
 * Public, as the system creates it by reflection.
 */
public class SetRingtoneService extends IntentService {

    private static final String PREFIX =
            "renmevia.developper_studio.renmevia_sabah_massa.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    /**
     * AUDIO_ITEM (an AudioItem), AUDIO_FOLDER (the playlist's folder) and RINGTONE_TYPE
     * (RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM).
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type extra means TYPE_RINGTONE, so the item goes to Ringtones.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        try {
            // The copy must exist in the media store first, because the default is set to the uri
            // that the copy returns.
            Uri uri = copy(item, folder, type);
            // Needs WRITE_SETTINGS, which the user grants in the system settings from API 23 on.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            finish("RINGTONE_SET", R.string.ringtone_set, item, type);
        } catch (IOException e) {
            finish("ERROR", R.string.unable_to_set_ringtone, item, type);
        } catch (SecurityException e) {
            // For example, when WRITE_SETTINGS or storage access has not been granted.
            finish("ERROR", R.string.unable_to_set_ringtone, item, type);
        }
    }

    // Returns the media store uri of the copy. From API 29 on the media store makes the file in
    // the RELATIVE_PATH folder; before, the file is written and registered by its DATA path.
    private Uri copy(AudioItem item, String folder, int type) throws IOException {
        String directory = directoryFor(type);
        // The last path segment of the item's uri, so an asset uri and a URL that both end in
        // song.mp3 give the same name.
        String name = new File(Uri.parse(item.getUri()).getPath()).getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // Exactly one of the three flags is true for any given type.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE,
                type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        ContentResolver resolver = getContentResolver();
        InputStream in = open(item, folder);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The trailing slash marks the value as a folder path under shared storage.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/");
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // When insert returns null, nothing is written and the check below throws.
                if (uri != null) {
                    write(in, resolver.openOutputStream(uri));
                }
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                // The result of mkdirs is ignored; if the folder cannot be made, the
                // FileOutputStream below throws IOException.
                dir.mkdirs();
                File file = new File(dir, name);
                // An existing file with the same name in that folder is overwritten.
                write(in, new FileOutputStream(file));
                String path = file.getAbsolutePath();
                values.put(MediaStore.MediaColumns.DATA, path);
                Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
                // A row left by an earlier copy of the same file is replaced.
                resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
                uri = resolver.insert(table, values);
            }
            if (uri == null) {
                throw new IOException("The media store did not take " + name);
            }
            return uri;
        } finally {
            in.close();
        }
    }

    // An asset opens as folder + "/" + uri, the rule AudioService plays by; else the URL is
    // downloaded.
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // An empty folder opens the asset at the root of the assets.
            return getAssets().open(folder.isEmpty()
                    ? item.getUri() : folder + "/" + item.getUri());
        }
        return new URL(item.getUri()).openConnection().getInputStream();
    }

    private static void write(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Closes only the output stream; copy() closes the input stream in its own finally.
            out.close();
        }
    }

    private static String directoryFor(int type) {
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            return Environment.DIRECTORY_NOTIFICATIONS;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            return Environment.DIRECTORY_ALARMS;
        }
        return Environment.DIRECTORY_RINGTONES;
    }

    private static int typeName(int type) {
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            return R.string.notification_sound;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            return R.string.alarm_sound;
        }
        return R.string.ringtone;
    }

    // Broadcasts SetRingtoneService.RINGTONE_SET or .ERROR (no extras) and toasts the result on
    // the main thread.
    private void finish(String action, int message, AudioItem item, int type) {
        Intent intent = new Intent(PREFIX + action);
        // Limits the broadcast to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        // The item's title and the label for the type fill the message's format arguments.
        final String text = getString(message, item.getTitle(), getString(typeName(type)));
        // onHandleIntent runs on a worker thread, so the toast is posted to the main looper, which
        // also keeps it showing after the service stops.
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show());
    }
}
