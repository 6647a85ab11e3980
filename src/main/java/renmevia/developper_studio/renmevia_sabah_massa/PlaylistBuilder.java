/*
 * Collects a playlist's name, tracks and modes through chained setters, then turns them into a
 * Playlist in build(). setTracks reads four string arrays from resources and pairs them index by
 * index into AudioItems. Any read or length problem only sets the failed flag, so the chain still
 * runs to the end and build() returns null there. Unless set, the modes start as AUTOMATIC,
 * SEQUENTIAL and OFF.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a screen's playlist on the UI thread from its four resource arrays, without any I/O.
 * With no tracks set it makes the empty template a playlist manager expands.
 */
final class PlaylistBuilder {

    private String name;
    private List<AudioItem> tracks = new ArrayList<AudioItem>();
    private ExpandMode expandMode = ExpandMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String owner;
    /**
     * Set by setTracks on any error and never cleared, so a later successful setTracks call does
     * not undo an earlier failure.
     */
    private boolean failed;

    PlaylistBuilder(Context context) {
    }

    /**
     * The playlist's id, which is also its asset folder.
     */
    PlaylistBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * One item per index of the four index-aligned arrays. Missing arrays, arrays of unequal
     * lengths or an unknown track type make build() return null.
     */
    PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes,
                              int typesRes) {
        // A fresh list on every call: a second setTracks replaces the first call's tracks instead
        // of adding to them.
        tracks = new ArrayList<AudioItem>();
        try {
            Resources resources = context.getResources();
            String[] files = resources.getStringArray(filesRes);
            String[] titles = resources.getStringArray(titlesRes);
            String[] descriptions = resources.getStringArray(descriptionsRes);
            String[] types = resources.getStringArray(typesRes);
            // For example, 3 files and 2 titles fail here before any item is added, which leaves
            // tracks empty.
            if ((titles.length != files.length) || (descriptions.length != files.length)
                    || (types.length != files.length)) {
                failed = true;
                return this;
            }
            for (int i = 0; i < files.length; i++) {
                tracks.add(new AudioItem(files[i], titles[i], descriptions[i],
                        TrackType.fromString(types[i])));
            }
        } catch (Resources.NotFoundException e) {
            failed = true;
        } catch (IllegalArgumentException e) {
            // Items added before the failing index stay in tracks, but build() returns null
            // regardless.
            failed = true;
        }
        return this;
    }

    PlaylistBuilder setExpandMode(ExpandMode mode) {
        expandMode = mode;
        return this;
    }

    PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /**
     * The class name of the screen that owns the playlist.
     */
    PlaylistBuilder setOwner(String className) {
        owner = className;
        return this;
    }

    /**
     * Null when no name was set or the tracks could not be read.
     */
    Playlist build() {
        if (failed || (name == null)) {
            return null;
        }
        // Title and description are always blank here, and the creation time is taken when build()
        // runs, not when the setters were called.
        Playlist playlist = new Playlist(name, "", "", expandMode, owner,
                System.currentTimeMillis(), tracks);
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }
}
