/*
 * On a background thread, builds the status-page URL from the stream's host and port, joins the
 * reply's lines, strips tags and parses the values into a LoadResult. Each failure goes to onError
 * with a code and returns the shared empty result. On the main thread, onPostExecute passes the
 * result to onLoaded unless the task was cancelled, and onCancelled drops the listener so no late
 * result reaches it.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its SHOUTcast server's status page, http://host:port/7.html.
 * Its body is one line, CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,
 * BITRATE,SONGTITLE, inside HTML tags; for example
 * "<html><body>3,1,9,100,5,128,Artist - Song</body></html>".
 */
final class MetadataLoadTask extends FetchTask<String, LoadResult> {
    private ItemLoadListener listener;

    MetadataLoadTask(ItemLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Every failure is reported through onError and ends in LoadResult.empty().
     */
    @Override
    protected LoadResult doInBackground(String... urls) {
        String url = urls[0];
        try {
            URL stream = new URL(url);
            // Only host and port are kept from the stream URL. A URL without a port yields -1,
            // which makes the new URL use the default HTTP port.
            HttpURLConnection connection = (HttpURLConnection) new URL("http", stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // The server sends the page only to a browser; anything else gets the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                // The status is checked before the body is read, so an error page is never parsed.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    listener.onError(url, -3);
                    return LoadResult.empty();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                // Lines are joined with no separator, so a body split across lines parses as one
                // line.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    body.append(line);
                }
                reader.close();
                LoadResult result = parse(body.toString());
                if (result == null) {
                    listener.onError(url, -1);
                    return LoadResult.empty();
                }
                return result;
            } finally {
                // Runs on every exit, including the early returns and any IOException.
                connection.disconnect();
            }
        } catch (IOException e) {
            listener.onError(url, -2);
            return LoadResult.empty();
        }
    }

    /**
     * Null when the text without its tags is not the seven values. The title is the rest of the
     * line, commas included.
     */
    private static LoadResult parse(String html) {
        String[] values = html.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // A blank or partial page splits into fewer than seven parts.
        if (values.length < 7) {
            return null;
        }
        try {
            // For "3,1,9,100,5,128,Artist - Song": status is values[1]=1, current values[0]=3,
            // unique values[4]=5, peak values[2]=9, max values[3]=100 and bitrate values[5]=128.
            // The values are read in the constructor's order, not the page's.
            return new LoadResult(Integer.parseInt(values[1].trim()), Integer.parseInt(values[0].trim()),
                    Integer.parseInt(values[4].trim()), Integer.parseInt(values[2].trim()),
                    Integer.parseInt(values[3].trim()), Integer.parseInt(values[5].trim()), values[6]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        if (!isCancelled() && listener != null) {
            listener.onLoaded(result);
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }
}
