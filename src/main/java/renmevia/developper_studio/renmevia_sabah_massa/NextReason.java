/*
 * The caller of Playlist.next passes one of these; the end-of-list and repeat checks there branch
 * on it.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

/**
 * Why Playlist.next is called: MANUAL always moves on, COMPLETED (a track's natural end) follows
 * the repeat mode.
 */
enum NextReason {
    MANUAL,
    COMPLETED
}
