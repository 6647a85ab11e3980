/*
 * Holds a read-only track list plus mutable position state: the current index, sequential or
 * shuffle mode, repeat mode and playback state. next and previous walk a play order, which is
 * plain index order in SEQUENTIAL mode and the order array in SHUFFLE mode. indexAt and positionOf
 * map between an index and its place in that order. The order array is made by shuffle, or lazily
 * on the first move in SHUFFLE mode, and begins with whichever item was current then.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A screen's list of tracks with its current index, play order, repeat mode and playback state.
 * Made by PlaylistBuilder, PlaylistExpander and PlaylistFile.
 */
final class Playlist {

    private final String id;
    private final String title;
    private final String description;
    private final ExpandMode type;
    private final String owner;
    private final long createdAt;
    private final List<AudioItem> tracks;

    /**
     * Stays -1 until next, previous or setCurrentIndex picks an item.
     */
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playbackState = PlaybackState.Stopped;
    // The shuffled play order: a permutation of the indexes, or null before the first shuffle.
    private int[] order;

    /**
     * The id is the screen's asset folder, "Audio752NN/playlist_...", unique per screen.
     */
    Playlist(String id, String title, String description, ExpandMode type, String owner,
             long createdAt, List<AudioItem> tracks) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
        this.owner = owner;
        this.createdAt = createdAt;
        // Copied and then wrapped, so later changes to the caller's list do not reach the
        // playlist, and getTracks cannot be used to change it.
        this.tracks = Collections.unmodifiableList(new ArrayList<AudioItem>(tracks));
    }

    /**
     * True if an entry of the types array is a playlist to fetch and expand; the screen then
     * builds its list through its playlist manager.
     */
    static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
        for (String type : context.getResources().getStringArray(typesArrayRes)) {
            if (TrackType.fromString(type) == TrackType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before the screens compare playlists; the comparisons need no preparation.
     */
    static void prepareCompare() {
    }

    /**
     * Same list of the same screen: the ids are equal.
     */
    boolean isSamePlaylist(Playlist other) {
        return (other != null) && id.equals(other.id);
    }

    /**
     * True if both play their items in the same order.
     */
    boolean hasSameOrder(Playlist other) {
        // Unshuffled lists both have a null order, and Arrays.equals counts two nulls as equal, so
        // same-size unshuffled lists match.
        return (other == this)
                || ((other != null) && (other.size() == size())
                && Arrays.equals(order, other.order));
    }

    /**
     * Makes a new random play order that starts with the current item, which stays current.
     */
    void shuffle() {
        // With 5 items and current index 2, rest is [0,1,3,4], shuffled to say [4,0,3,1], and the
        // order becomes [2,4,0,3,1].
        List<Integer> rest = new ArrayList<Integer>();
        for (int i = 0; i < size(); i++) {
            if (i != currentIndex) {
                rest.add(i);
            }
        }
        Collections.shuffle(rest);
        int[] newOrder = new int[size()];
        int position = 0;
        // When currentIndex is -1, rest already holds every index, so the array fills without a
        // leading slot.
        if (isValidIndex(currentIndex)) {
            newOrder[position++] = currentIndex;
        }
        for (int i : rest) {
            newOrder[position++] = i;
        }
        order = newOrder;
    }

    /**
     * Moves to the next item of the play order and returns true, or returns false when it stays.
     * MANUAL always moves, wrapping at the end. COMPLETED follows the repeat mode: ONE_TRACK stays
     * on the item, ALL_TRACKS wraps, OFF stops at the end.
     */
    boolean next(NextReason reason) {
        if (size() == 0) {
            return false;
        }
        // Runs first so that indexAt and positionOf never read a null order in SHUFFLE mode.
        prepareOrder();
        // With no current item, the first item of the play order becomes current, whatever the
        // reason or repeat mode.
        if (!isValidIndex(currentIndex)) {
            currentIndex = indexAt(0);
            return true;
        }
        if ((reason == NextReason.COMPLETED) && (repeatMode == RepeatMode.ONE_TRACK)) {
            return true;
        }
        // Sequential, 3 items, current index 2: position becomes 3, which equals size. COMPLETED
        // with repeat OFF then returns false and leaves index 2 current, while MANUAL wraps to
        // index 0.
        int position = positionOf(currentIndex) + 1;
        if (position == size()) {
            if ((reason == NextReason.COMPLETED) && (repeatMode == RepeatMode.OFF)) {
                return false;
            }
            position = 0;
        }
        currentIndex = indexAt(position);
        return true;
    }

    /**
     * Moves to the previous item of the play order, wrapping at the start.
     */
    void previous() {
        if (size() > 0) {
            prepareOrder();
            // With no current item, position is taken as 0, so previous lands on the last item of
            // the play order. From position 3 it moves to position 2.
            int position = isValidIndex(currentIndex) ? positionOf(currentIndex) : 0;
            currentIndex = indexAt((position == 0 ? size() : position) - 1);
        }
    }

    // A list set to SHUFFLE before any shuffle() (built or loaded so) gets its order here.
    private void prepareOrder() {
        if ((playlistMode == PlaylistMode.SHUFFLE) && (order == null)) {
            shuffle();
        }
    }

    private int indexAt(int position) {
        // Reads order without a null check; next and previous call prepareOrder first to fill it.
        return (playlistMode == PlaylistMode.SHUFFLE) ? order[position] : position;
    }

    /**
     * A linear search of the order array. In SEQUENTIAL mode, or when the index is not in the
     * order, the index itself is returned.
     */
    private int positionOf(int index) {
        if (playlistMode == PlaylistMode.SHUFFLE) {
            for (int position = 0; position < order.length; position++) {
                if (order[position] == index) {
                    return position;
                }
            }
        }
        return index;
    }

    int size() {
        return tracks.size();
    }

    boolean isValidIndex(int index) {
        return (index >= 0) && (index < size());
    }

    /**
     * Null for an invalid index.
     */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    String getUriAt(int index) {
        AudioItem item = getItem(index);
        return (item != null) ? item.getUri() : null;
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < size(); i++) {
            // The first track that AudioItem.isSameItem matches wins.
            if (AudioItem.isSameItem(tracks.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < size(); i++) {
            // Exact string equality on each track's URI; the first match wins.
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * -1 means no current item.
     */
    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        // There is no range check, so -1 or any other value is stored, and getCurrentItem then
        // returns null. The shuffle order is kept, so next continues from this index's place in
        // it.
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        // False while the index is -1, so no row counts as current before an item is picked.
        return isValidIndex(index) && (index == currentIndex);
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    PlaybackState getPlaybackState() {
        return playbackState;
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    void setPlaylistMode(PlaylistMode mode) {
        // Switching to SHUFFLE keeps any earlier order array; only shuffle(), or a move while the
        // order is null, makes a new one.
        playlistMode = mode;
    }

    String getId() {
        return id;
    }

    /**
     * The asset folder; the same value as the id.
     */
    String getFolder() {
        return id;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    /**
     * How the playlist was made.
     */
    ExpandMode getType() {
        return type;
    }

    /**
     * The class name of the screen the playlist belongs to.
     */
    String getOwner() {
        return owner;
    }

    /**
     * When the playlist was built or expanded; its saved file ages from this time.
     */
    long getCreatedAt() {
        return createdAt;
    }

    List<AudioItem> getTracks() {
        return tracks;
    }
}
