/*
 * Saves a Playlist as JSON with a timestamp, and reads one back, in app-private storage. save()
 * serializes through toJson and load() parses through fromJson, and each call moves state through
 * LOADING or SAVING to DONE or FAILED. finish() and fail() never overwrite a CANCELLED set
 * meanwhile by another thread. Every error reaches the caller as an IOException, so callers handle
 * a single exception type. Use the no-argument constructor before load() and the Playlist
 * constructor before save().
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's files folder. Used by the playlist managers on their
 * worker thread; they may set state to CANCELLED from the main thread.
 */
final class PlaylistFile {

    /**
     * The playlist's creation (or expansion) time, not the save time: a playlist saved again and
     * again still ages from when it was made.
     */
    long timestamp;

    /**
     * Volatile so that a CANCELLED written by the main thread is seen by the worker thread between
     * steps.
     */
    volatile PlaylistFileState state = PlaylistFileState.IDLE;

    private Playlist playlist;

    /**
     * To load.
     */
    PlaylistFile() {
    }

    /**
     * To save.
     */
    PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
        this.timestamp = playlist.getCreatedAt();
    }

    /**
     * Throws FileNotFoundException when the file is missing, and IOException when it cannot be
     * read or holds no playlist.
     */
    void load(Context context, String filename) throws IOException {
        // Overwrites any earlier state, including a CANCELLED set before this call.
        state = PlaylistFileState.LOADING;
        try {
            // openFileInput throws FileNotFoundException for a missing file, and read() closes the
            // stream in every case.
            String text = PlaylistExpander.read(context.openFileInput(filename));
            // Checked once, after the slow read; a cancel that comes later still lets parsing
            // finish, but the state stays CANCELLED.
            if (state == PlaylistFileState.CANCELLED) {
                return;
            }
            JSONObject json = new JSONObject(text);
            // The stored creation time becomes the playlist's createdAt, so a playlist saved again
            // and again keeps its original age.
            timestamp = json.getLong("timestamp");
            playlist = fromJson(json.getJSONObject("playlist"), timestamp);
        } catch (JSONException e) {
            fail();
            // Wrapped so that callers only ever handle IOException.
            throw new IOException("Not a saved playlist: " + filename, e);
        } catch (IllegalArgumentException e) {
            // An unknown enum name.
            fail();
            throw new IOException("Not a saved playlist: " + filename, e);
        } catch (IOException e) {
            fail();
            throw e;
        }
        finish();
    }

    void save(Context context, String filename) throws IOException {
        state = PlaylistFileState.SAVING;
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", timestamp);
            json.put("playlist", toJson(playlist));
            // MODE_PRIVATE replaces any existing file of the same name.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                // Encoded as UTF-8 to match the decoding in PlaylistExpander.read.
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (JSONException e) {
            fail();
            throw new IOException("Cannot write the playlist: " + filename, e);
        } catch (IOException e) {
            fail();
            throw e;
        }
        finish();
    }

    /**
     * The loaded playlist.
     */
    Playlist getPlaylist(Context context) {
        return playlist;
    }

    boolean isLoading() {
        return state == PlaylistFileState.LOADING;
    }

    boolean isSaving() {
        return state == PlaylistFileState.SAVING;
    }

    boolean isCancelled() {
        return state == PlaylistFileState.CANCELLED;
    }

    boolean hasFailed() {
        return state == PlaylistFileState.FAILED;
    }

    // A cancel set meanwhile from the main thread is kept.
    private void finish() {
        if (state != PlaylistFileState.CANCELLED) {
            state = PlaylistFileState.DONE;
        }
    }

    private void fail() {
        if (state != PlaylistFileState.CANCELLED) {
            state = PlaylistFileState.FAILED;
        }
    }

    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONArray tracks = new JSONArray();
        for (AudioItem item : playlist.getTracks()) {
            tracks.put(new JSONObject()
                    .put("uri", item.getUri())
                    .put("title", item.getTitle())
                    .put("description", item.getDescription())
                    .put("type", item.getTrackType().name()));
        }
        // org.json removes a key whose value is null, so a null owner, title or description is
        // left out; on load that comes back as a null owner and an empty title and description.
        return new JSONObject()
                .put("id", playlist.getId())
                .put("title", playlist.getTitle())
                .put("description", playlist.getDescription())
                .put("expandMode", playlist.getType().name())
                .put("playlistMode", playlist.getPlaylistMode().name())
                .put("repeatMode", playlist.getRepeatMode().name())
                .put("owner", playlist.getOwner())
                .put("currentIndex", playlist.getCurrentIndex())
                .put("tracks", tracks);
    }

    private static Playlist fromJson(JSONObject json, long createdAt) throws JSONException {
        List<AudioItem> items = new ArrayList<AudioItem>();
        JSONArray tracks = json.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            items.add(new AudioItem(track.getString("uri"), track.getString("title"),
                    track.getString("description"), TrackType.valueOf(track.getString("type"))));
        }
        // id, expandMode and the modes are required and throw when missing; title, description and
        // owner are optional.
        Playlist playlist = new Playlist(json.getString("id"), json.optString("title"),
                json.optString("description"), ExpandMode.valueOf(json.getString("expandMode")),
                json.optString("owner", null), createdAt, items);
        playlist.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
        playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        // -1 when the key is absent.
        playlist.setCurrentIndex(json.optInt("currentIndex", -1));
        return playlist;
    }
}
