/*
 * Turns a playlist template into a Playlist on a worker thread. The with* setters copy the
 * template's fields, and withTracks must come before expandTracks, because tracks are appended in
 * call order. expandTracks adds plain entries directly and, for each "playlist" entry, calls
 * fetch, which downloads the file, and parse, which reads it as .pls or .m3u and builds each item
 * through item(). The volatile flags and the current connection are shared with the main thread:
 * cancel() stops the loop between entries and disconnects an open fetch. build() then yields null
 * after a failure or a cancel.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Expands a playlist template on a playlist manager's worker thread. An entry of type "playlist"
 * is a .pls or .m3u file at a URL: it is fetched over HTTP and replaced by the tracks it lists.
 * Other entries are copied as they are. cancel() may be called from the main thread.
 */
final class PlaylistExpander {

    /**
     * Applied separately to connecting and to each read, so it limits a stall, not a whole
     * download.
     */
    private static final int TIMEOUT_MILLISECS = 15000;

    private final String id;
    private final String title;
    private String description = "";
    private ExpandMode type = ExpandMode.AUTOMATIC;
    /**
     * Defaults to the time the expander was constructed, unless withCreatedAt replaces it.
     */
    private long createdAt = System.currentTimeMillis();
    private String owner;
    /**
     * Final and only ever appended to: withTracks items first, then each expanded entry in array
     * order.
     */
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private boolean failed;

    private volatile boolean loading;
    private volatile boolean expanding;
    private volatile boolean cancelled;
    /**
     * Holds the connection only while a fetch runs, so cancel() can disconnect it from another
     * thread.
     */
    private volatile HttpURLConnection connection;

    PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    PlaylistExpander withDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistExpander withType(ExpandMode type) {
        this.type = type;
        return this;
    }

    PlaylistExpander withCreatedAt(long createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    PlaylistExpander withOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /**
     * Tracks the playlist already has; they come before the expanded ones.
     */
    PlaylistExpander withTracks(List<AudioItem> tracks) {
        this.tracks.addAll(tracks);
        return this;
    }

    /**
     * Adds one track per entry of the four index-aligned arrays, fetching and expanding the
     * entries of type "playlist". A failure makes build() return null.
     */
    PlaylistExpander expandTracks(String[] files, String[] titles, String[] descriptions,
                                  String[] types) {
        expanding = true;
        try {
            if ((titles.length != files.length) || (descriptions.length != files.length)
                    || (types.length != files.length)) {
                // Thrown so that the catch below sets failed, the same as any fetch error.
                throw new IOException("The track arrays differ in length");
            }
            // Checked before each entry, so a cancel skips the remaining entries; build() also
            // returns null once cancelled.
            for (int i = 0; (i < files.length) && !cancelled; i++) {
                TrackType trackType = TrackType.fromString(types[i]);
                if (trackType == TrackType.PLAYLIST) {
                    tracks.addAll(fetch(files[i], titles[i], descriptions[i]));
                } else {
                    tracks.add(new AudioItem(files[i], titles[i], descriptions[i], trackType));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } catch (IllegalArgumentException e) {
            // NumberFormatException is an IllegalArgumentException, so an overlong .pls index such
            // as File99999999999 lands here and fails the whole expansion.
            e.printStackTrace();
            failed = true;
        } finally {
            // Cleared on success, failure and cancel alike.
            expanding = false;
        }
        return this;
    }

    /**
     * The expanded playlist, or null when expanding failed or was cancelled.
     */
    Playlist build() {
        if (failed || cancelled) {
            return null;
        }
        return new Playlist(id, title, description, type, owner, createdAt, tracks);
    }

    /**
     * Stops the expansion, closing a fetch under way.
     */
    void cancel() {
        cancelled = true;
        // Read once into a local, because fetch may set the field to null between the check and
        // the call.
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    boolean isCancelled() {
        return cancelled;
    }

    /**
     * True while a playlist file is being fetched.
     */
    boolean isLoading() {
        return loading;
    }

    boolean isExpanding() {
        return expanding;
    }

    /**
     * Fetches the playlist file at the URL and returns its tracks.
     */
    private List<AudioItem> fetch(String url, String entryTitle, String entryDescription)
            throws IOException {
        loading = true;
        try {
            URL location = new URL(url);
            URLConnection opened = location.openConnection();
            // An https URL passes, since its connection class extends HttpURLConnection; file: and
            // other schemes are refused.
            if (!(opened instanceof HttpURLConnection)) {
                throw new IOException("Not an http(s) URL: " + location);
            }
            HttpURLConnection http = (HttpURLConnection) opened;
            // Published only after the type check, so cancel() only ever disconnects an HTTP
            // connection.
            connection = http;
            try {
                http.setConnectTimeout(TIMEOUT_MILLISECS);
                http.setReadTimeout(TIMEOUT_MILLISECS);
                // This call sends the request; any status other than 200, including 204 or 206, is
                // treated as a failure.
                int code = http.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + location);
                }
                // Relative entries in the file resolve against http.getURL().
                List<AudioItem> items = parse(read(http.getInputStream()), http.getURL(),
                        entryTitle, entryDescription);
                // An empty file counts as a failure, so a bad link does not silently drop out of
                // the playlist.
                if (items.isEmpty()) {
                    throw new IOException("No tracks in " + location);
                }
                return items;
            } finally {
                // Cleared before disconnecting, so a later cancel() does not act on a finished
                // connection.
                connection = null;
                http.disconnect();
            }
        } finally {
            loading = false;
        }
    }

    /**
     * The whole stream as UTF-8 text; the stream is closed. PlaylistFile reads its file with it.
     */
    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoded once at the end, so a multi-byte character split across two buffer reads
            // stays intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Reads a .pls (FileN=, TitleN=, LengthN=) or an .m3u (URL lines, each after an optional
     * "#EXTINF:length,title"). A title from the file wins over the entry's; an entry of unknown or
     * negative length is a live stream, else a remote file.
     */
    private static List<AudioItem> parse(String body, URL base, String entryTitle,
                                         String entryDescription) throws IOException {
        List<AudioItem> items = new ArrayList<AudioItem>();
        // Splits on CRLF, LF or a lone CR, so files from any platform give the same lines.
        String[] lines = body.split("\r?\n|\r");
        // Only a body whose first non-blank text is [playlist], in any case, is read as .pls;
        // every other body is read as .m3u.
        if (body.trim().toLowerCase(Locale.US).startsWith("[playlist]")) {
            // TreeMaps order the entries numerically, so File2 comes before File10; a repeated key
            // keeps its last value.
            Map<Integer, String> files = new TreeMap<Integer, String>();
            Map<Integer, String> titles = new TreeMap<Integer, String>();
            Map<Integer, String> lengths = new TreeMap<Integer, String>();
            for (String line : lines) {
                int equals = line.indexOf('=');
                // A line with no '=', or one that starts with '=', gets an empty key that matches
                // nothing, as do [playlist] and NumberOfEntries=2.
                String key = (equals > 0)
                        ? line.substring(0, equals).trim().toLowerCase(Locale.US) : "";
                String value = (equals > 0) ? line.substring(equals + 1).trim() : "";
                if (key.matches("file\\d+")) {
                    files.put(Integer.valueOf(key.substring(4)), value);
                } else if (key.matches("title\\d+")) {
                    titles.put(Integer.valueOf(key.substring(5)), value);
                } else if (key.matches("length\\d+")) {
                    lengths.put(Integer.valueOf(key.substring(6)), value);
                }
            }
            for (Map.Entry<Integer, String> file : files.entrySet()) {
                // A FileN with no TitleN or LengthN passes null, which falls back to the entry's
                // title and to a live stream.
                items.add(item(base, file.getValue(), titles.get(file.getKey()),
                        lengths.get(file.getKey()), entryTitle, entryDescription));
            }
        } else {
            String title = null;
            String length = null;
            for (String line : lines) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    // "#EXTINF:123,Song" gives length "123" and title "Song"; "#EXTINF:-1,Radio"
                    // gives a live stream; with no comma, the whole rest of the line is the length
                    // and the title is null.
                    length = (comma > 0) ? line.substring(8, comma) : line.substring(8);
                    title = (comma > 0) ? line.substring(comma + 1) : null;
                } else if ((line.length() > 0) && !line.startsWith("#")) {
                    items.add(item(base, line, title, length, entryTitle, entryDescription));
                    // Reset so an #EXTINF line applies only to the URL line right after it.
                    title = null;
                    length = null;
                }
            }
        }
        return items;
    }

    private static AudioItem item(URL base, String uri, String title, String length,
                                  String entryTitle, String entryDescription) throws IOException {
        boolean hasLength;
        try {
            // "180" gives a remote file; "0", "-1", "abc" or a missing length give a live stream.
            hasLength = (length != null) && (Integer.parseInt(length.trim()) > 0);
        } catch (NumberFormatException e) {
            hasLength = false;
        }
        // A bare file name resolves into the same folder as the playlist file and an absolute URL
        // stays as it is; an invalid one throws MalformedURLException, an IOException, which fails
        // the expansion.
        return new AudioItem(new URL(base, uri).toString(),
                ((title != null) && (title.trim().length() > 0)) ? title.trim() : entryTitle,
                entryDescription, hasLength ? TrackType.REMOTE_FILE : TrackType.LIVE_STREAM);
    }
}
