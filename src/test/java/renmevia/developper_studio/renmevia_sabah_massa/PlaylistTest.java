/*
 * Plain JUnit tests of how Playlist moves its current index, with no Android runtime.
 * playlist(size) builds asset items named "t0.ogg", "t1.ogg" and so on, titled "T0", "T1" and so
 * on. The tests step the index with next(reason) and previous() under each repeat mode and under
 * shuffle, and check the bounds of item lookup.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlaylistTest {

    private static Playlist playlist(int size) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < size; i++) {
            items.add(new AudioItem("t" + i + ".ogg", "T" + i, "", TrackType.ASSET));
        }
        return new Playlist("Audio75234/p", "", "", ExpandMode.AUTOMATIC, null, 0L, items);
    }

    @Test
    public void aTrackEndFollowsTheRepeatModeWhileManualMovesWrap() {
        Playlist p = playlist(3);
        p.setCurrentIndex(2);
        // At the last track with repeat OFF, a finished track does not advance: next returns false
        // and the index stays 2.
        assertFalse(p.next(NextReason.COMPLETED));
        assertEquals(2, p.getCurrentIndex());
        // A manual next wraps from 2 to 0, and previous() wraps from 0 back to 2.
        assertTrue(p.next(NextReason.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        p.previous();
        assertEquals(2, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK replays index 2 and returns true; ALL_TRACKS then wraps 2 to 0.
        assertTrue(p.next(NextReason.COMPLETED));
        assertEquals(2, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(p.next(NextReason.COMPLETED));
        assertEquals(0, p.getCurrentIndex());
    }

    @Test
    public void shuffledPlayKeepsTheCurrentItemAndPlaysEachItemOnce() {
        Playlist p = playlist(20);
        p.setCurrentIndex(7);
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        p.shuffle();
        // shuffle() keeps the current item, so the play order starts at index 7.
        assertEquals(7, p.getCurrentIndex());
        List<Integer> played = playAround(p);
        assertEquals(20, new HashSet<Integer>(played).size());
        assertEquals(Integer.valueOf(7), played.get(0));
        p.previous();
        // previous() from the start of the play order wraps to its last item, played.get(19).
        assertEquals((int) played.get(19), p.getCurrentIndex());

        // A list that comes in shuffle mode without a shuffle() call, as a loaded one does.
        Playlist loaded = playlist(20);
        loaded.setPlaylistMode(PlaylistMode.SHUFFLE);
        // next() must still walk all 20 items once, even though shuffle() was never called.
        loaded.next(NextReason.MANUAL);
        assertEquals(20, new HashSet<Integer>(playAround(loaded)).size());
    }

    // The indexes met going once round the play order from the current item.
    private static List<Integer> playAround(Playlist p) {
        List<Integer> played = new ArrayList<Integer>();
        // After size() manual moves, the walk must be back where it began.
        for (int i = 0; i < p.size(); i++) {
            played.add(p.getCurrentIndex());
            p.next(NextReason.MANUAL);
        }
        assertEquals((int) played.get(0), p.getCurrentIndex());
        return played;
    }

    @Test
    public void aBadIndexGivesNoItem() {
        Playlist p = playlist(2);
        // A new playlist has no current item until an index is set.
        assertNull(p.getCurrentItem());
        assertNull(p.getItem(-1));
        assertNull(p.getItem(2));
        assertNull(p.getUriAt(2));
    }
}
