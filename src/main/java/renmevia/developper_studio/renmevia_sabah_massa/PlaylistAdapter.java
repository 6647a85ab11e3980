/*
 * Adapts a Playlist for a list view: the count and items come straight from the playlist. Each row
 * is inflated from the given layout or reused, then filled with the item's title, description and
 * a state icon. setPlaylist swaps the list and notifies the view, so a screen can attach or
 * replace its playlist later.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lists a playlist's tracks in a screen's row layout: title, description, and on the current
 * track a play or pause icon for the playlist's state.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /**
     * 0 while a screen has no playlist yet (one whose expansion failed).
     */
    @Override
    public int getCount() {
        return (playlist != null) ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every view below is set on each call rather than only in some
        // branches.
        View row = (convertView != null) ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        // Preparing and Stopped leave 0 even on the current row, so only Playing and Paused show
        // an icon.
        int icon = 0;
        if (playlist.isCurrentIndex(position)) {
            if (playlist.getPlaybackState() == PlaybackState.Playing) {
                icon = android.R.drawable.ic_media_play;
            } else if (playlist.getPlaybackState() == PlaybackState.Paused) {
                icon = android.R.drawable.ic_media_pause;
            }
        }
        // 0 clears the icon a recycled row may still show.
        ((ImageView) row.findViewById(R.id.row_state)).setImageResource(icon);
        return row;
    }
}
