/*
 * A background task that opens the first URL it is given with a MediaMetadataRetriever and reads
 * its tags through AssetInfoTask.tags. On completion it hands the Metadata to the listener unless
 * the task was cancelled.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track at a URL, as AssetInfoTask does for an asset, with its tags().
 */
final class UrlLoadTask extends FetchTask<String, Metadata> {
    private MetadataListener listener;

    UrlLoadTask(MetadataListener listener) {
        this.listener = listener;
    }

    /**
     * Metadata.empty() when the retriever cannot read the URL.
     */
    @Override
    protected Metadata doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The headers form is the one that opens http URLs.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return AssetInfoTask.tags(retriever);
        } catch (RuntimeException e) {
            // setDataSource reports an unreadable source with an unchecked exception, which yields
            // empty metadata here.
            return Metadata.empty();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) { }
        }
    }

    @Override
    protected void onPostExecute(Metadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(metadata);
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener means a late completion cannot call back into it.
        listener = null;
    }
}
