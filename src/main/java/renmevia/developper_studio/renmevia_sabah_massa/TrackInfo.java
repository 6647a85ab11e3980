/*
 * Mutable track details tied to a final owner. The text fields start as empty strings rather than
 * null, and tracks starts as an empty list. Package code creates it through the byte constructor.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {

    String title;
    String artist;
    String album;
    String genre;
    List tracks;
    final TrackOwner owner;

    private TrackInfo(TrackOwner owner) {
        this.owner = owner;
        title = "";
        artist = "";
        album = "";
        genre = "";
        tracks = new ArrayList();
    }

    TrackInfo(TrackOwner owner, byte unused) {
        this(owner);
    }
}
