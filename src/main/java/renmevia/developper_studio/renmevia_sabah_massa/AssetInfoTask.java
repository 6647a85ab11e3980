/*
 * Reads title, artist, album, year, duration and genre from an asset file descriptor in the
 * background, then hands the Metadata to a listener once the task finishes. Any failure gives
 * empty metadata instead. Cancelling the task drops the listener, so a late result is never
 * delivered.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.FileDescriptor;
import java.io.IOException;

public final class AssetInfoTask extends FetchTask<AssetFileDescriptor, Metadata> {
    /**
     * Cleared by onCancelled. onPostExecute also checks isCancelled, so a cancelled task reports
     * nothing.
     */
    private MetadataListener callback;

    public AssetInfoTask(MetadataListener metadataCallback) {
        this.callback = metadataCallback;
    }

    @Override
    protected final Metadata doInBackground(AssetFileDescriptor... afds) {
        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
        // Only the first descriptor is read. A null first descriptor skips the retriever and
        // returns empty metadata.
        if (afds[0] != null) {
            try {
                AssetFileDescriptor afd = afds[0];
                FileDescriptor fd = afd.getFileDescriptor();
                // The start offset and length limit the retriever to this asset's slice of the
                // file that holds it, not the whole file.
                mediaRetriever.setDataSource(fd, afd.getStartOffset(), afd.getLength());
                return tags(mediaRetriever);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // release() declares IOException from SDK 29 on. The screen opened the descriptor
                // for this task alone, so it is closed here.
                try {
                    mediaRetriever.release();
                    afds[0].close();
                } catch (IOException e) { }
            }
        }
        // Reached on a null descriptor or on any caught failure.
        return Metadata.empty();
    }

    /**
     * The tags of the retriever's data source; UrlLoadTask reads a URL's with it too.
     */
    static Metadata tags(MediaMetadataRetriever mediaRetriever) {
        // Each key whose value is absent is passed on as null. How null is stored is up to
        // MetadataBuilder.
        MetadataBuilder builder = new MetadataBuilder();
        // The artist falls back to the album artist when it is null.
        builder = builder.setTitle(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).
                setArtist(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).
                setAlbum(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).
                setYear(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).
                setDuration(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).
                setGenre(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
        return builder.build();
    }

    @Override
    protected final void onPostExecute(Metadata metadata) {
        // Both checks are needed: isCancelled covers a cancel racing completion, and the null
        // check covers a listener that was never set.
        if (!isCancelled() && this.callback != null) {
            this.callback.onMetadataLoaded(metadata);
        }
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener here keeps any later onPostExecute from reaching the screen.
        this.callback = null;
    }
}
