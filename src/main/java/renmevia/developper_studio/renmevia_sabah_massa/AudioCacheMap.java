/*
 * Keeps per-uri cache state in a HashMap behind AudioCacheStore. Setters go through item(), which
 * creates a CacheItem for an unknown uri, while getters fall back to CacheItem.empty(), so reads
 * never add entries. writeTo with readFrom and writeToParcel with CREATOR use the same field
 * order, differing only in how strings and the boolean are encoded.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache map: uri → CacheItem. It travels to AudioCacheSaver and back from AudioCacheLoader in
 * Intents, so it is Parcelable (and public, as Parcel reads CREATOR by reflection); the saver
 * writes it to a file with writeTo. The listener hears every setStatus and travels with neither.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {

    /**
     * Stands for "no map": AudioCacheService.onCreate replaces it with a new one.
     */
    static final AudioCacheMap NONE = new AudioCacheMap();

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be made
     * in the other; a count of 0 or less gives an empty map.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR =
            new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = map.item(in.readString());
                // valueOf throws IllegalArgumentException for a name that is not a CacheStatus
                // constant.
                item.status = CacheStatus.valueOf(in.readString());
                item.downloads = in.readInt();
                item.path = in.readString();
                item.size = in.readInt();
                item.downloaded = in.readInt() != 0;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    /**
     * A HashMap, so writeTo and writeToParcel emit items in no set order; each entry carries its
     * uri, so readers don't depend on it.
     */
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    /**
     * The uri's item, made when the uri is new.
     */
    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    /**
     * Reads a map that writeTo wrote.
     */
    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        for (int n = in.readInt(); n > 0; n--) {
            // A uri that appears twice reuses its item, so the later fields overwrite the earlier
            // ones.
            CacheItem item = map.item(in.readUTF());
            item.status = CacheStatus.valueOf(in.readUTF());
            item.downloads = in.readInt();
            item.path = in.readUTF();
            item.size = in.readInt();
            item.downloaded = in.readBoolean();
        }
        return map;
    }

    /**
     * Writes the items in a fixed plain format: their count, then per item the uri, the status
     * name, downloads, path, size and the downloaded mark.
     */
    void writeTo(DataOutputStream out) throws IOException {
        // status and path must be non-null here: name() and writeUTF throw NullPointerException on
        // null, and writeUTF also rejects a string over 65535 encoded bytes.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.status.name());
            out.writeInt(item.downloads);
            out.writeUTF(item.path);
            out.writeInt(item.size);
            out.writeBoolean(item.downloaded);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.status.name());
            out.writeInt(item.downloads);
            out.writeString(item.path);
            out.writeInt(item.size);
            // The boolean goes as an int, 1 for true and 0 for false, and CREATOR treats any
            // non-zero as true.
            out.writeInt(item.downloaded ? 1 : 0);
        }
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // A missing uri is not added, so hasItem stays false after any getter.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public void addItem(String uri, int downloads, CacheStatus status) {
        // Replaces any item already held for the uri, dropping its path, size and downloaded mark,
        // and does not call the listener.
        CacheItem item = new CacheItem();
        item.downloads = downloads;
        item.status = status;
        items.put(uri, item);
    }

    @Override
    public void setStatus(String uri, CacheStatus status) {
        item(uri).status = status;
        // The listener runs after the status is stored, so getStatus inside it sees the new value.
        if (listener != null) listener.onStatusChanged(uri, status);
    }

    @Override
    public CacheStatus getStatus(String uri) {
        return getItem(uri).status;
    }

    /**
     * The app's cache directory on the external storage (the one Context.getExternalCacheDir
     * names); the map has no Context, and the service makes the directory before each download.
     */
    @Override
    public String getCachePath() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/renmevia.developper_studio.renmevia_sabah_massa/cache").getPath();
    }

    @Override
    public String getPath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public boolean isCached(String uri) {
        return getItem(uri).downloaded;
    }

    @Override
    public void setDownloaded(String uri, boolean downloaded) {
        item(uri).downloaded = downloaded;
    }

    /**
     * The uri's hash, with the extension of its file when it has one.
     */
    @Override
    public String getFileName(String uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        // For example a uri whose hashCode is 255 with extension mp3 gives "ff.mp3", and a hash of
        // -1 gives "ffffffff"; two uris with the same hash share one name.
        return Integer.toHexString(uri.hashCode()) + (extension.length() > 0 ? "." + extension : "");
    }

    @Override
    public void setSize(String uri, int size) {
        item(uri).size = size;
    }

    @Override
    public void setPath(String uri, String path) {
        item(uri).path = path;
    }

    @Override
    public String generatePath(String uri) {
        // The path is only computed; setPath must store it before getPath returns it.
        return new File(getCachePath(), getFileName(uri)).getPath();
    }
}
