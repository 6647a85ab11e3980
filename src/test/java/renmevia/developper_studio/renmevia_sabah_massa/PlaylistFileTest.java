/*
 * Checks how PlaylistFile.load fails. A missing file must throw FileNotFoundException, while
 * unreadable content must throw some other IOException and leave hasFailed() true. Each broken
 * case is first written to the app's private files, so the file lookup succeeds and only parsing
 * can fail.
 */
package renmevia.developper_studio.renmevia_sabah_massa;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFileTest {

    /**
     * The managers tell NOT_FOUND from ERROR_LOADING by the exception; neither may be a
     * RuntimeException, which would end the manager's worker.
     */
    @Test
    public void aMissingFileAndABrokenOneFailAsTheManagersExpect() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        try {
            new PlaylistFile().load(context, "missing.json");
            fail();
        } catch (FileNotFoundException e) {
            // expected
        }

        // Not JSON; no playlist; an unknown expand mode.
        String[] broken = {"{", "{\"timestamp\":1}", "{\"timestamp\":1,\"playlist\":"
                + "{\"id\":\"a\",\"expandMode\":\"NONE\",\"tracks\":[]}}"};
        for (String content : broken) {
            // The same file name is overwritten for each case.
            OutputStream out = context.openFileOutput("broken.json", Context.MODE_PRIVATE);
            out.write(content.getBytes("UTF-8"));
            out.close();
            PlaylistFile file = new PlaylistFile();
            try {
                file.load(context, "broken.json");
                fail(content);
            } catch (FileNotFoundException e) {
                fail(content);
            } catch (IOException e) {
                assertTrue(file.hasFailed());
            }
        }
    }
}
