/*
 * Holds the immutable uri, title, description and TrackType of one track and moves them between
 * components through a Parcel. writeToParcel and CREATOR must agree on the field order: three
 * strings, then the type as its enum name. isSameItem compares only the uri and the title. The
 * shared EMPTY instance stands for "no current item".
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. It travels in Intents and Bundles, so it is Parcelable (and public, as
 * Parcel reads CREATOR by reflection).
 */
public final class AudioItem implements Parcelable {

    /**
     * Built with empty strings and ASSET, so isSameItem counts any other item whose uri and title
     * are both "" as equal to it.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

    public static final Parcelable.Creator<AudioItem> CREATOR =
            new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Reads the fields back in the order writeToParcel wrote them; a name that is not a
            // TrackType constant makes valueOf throw.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;

    /**
     * The uri is the file name inside the playlist's folder for an asset, else a URL. It is also
     * the cache key.
     */
    AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * The shared blank item that means "no current item".
     */
    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * True for the same object, or two items with the same uri and title; null-safe.
     */
    static boolean isSameItem(AudioItem a, AudioItem b) {
        if (a == b) {
            return true;
        }
        // Description and type are left out, so the same uri and title at two playlist positions
        // count as the same track.
        return (a != null) && (b != null) && equal(a.uri, b.uri) && equal(a.title, b.title);
    }

    private static boolean equal(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    boolean isSameAs(AudioItem other) {
        return isSameItem(this, other);
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    TrackType getTrackType() {
        return type;
    }

    // The resource arrays carry no tags, so artist, album, year and genre are always "".
    String getArtist() {
        return "";
    }

    String getAlbum() {
        return "";
    }

    String getYear() {
        return "";
    }

    String getGenre() {
        return "";
    }

    /**
     * A file in the app's assets, opened as folder + "/" + uri.
     */
    boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /**
     * The uri is a web URL, worth showing in the now-playing and share texts.
     */
    boolean isLink() {
        // Every type other than ASSET returns true here, while isCacheable accepts only
        // REMOTE_FILE.
        return type != TrackType.ASSET;
    }

    /**
     * A remote file that can be downloaded to the cache (not an asset, not a live stream).
     */
    boolean isCacheable() {
        return type == TrackType.REMOTE_FILE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // The type is stored by name rather than by ordinal, so CREATOR restores it with valueOf.
        out.writeString(type.name());
    }
}
