/*
 * Robolectric tests of what a tap on a wall emoji does: sharing through a chooser, answering a
 * pick request, reporting load failures with a toast, and recording recents. They open
 * MainActivity through StubServerTest's helpers, click the view found by its content description,
 * and poll the main looper until the expected intent, result or toast appears. Expected names and
 * bytes match the files that the stub server serves from stubs/server.
 */
package kb.whitelabel.makemoji.com.whitelabeledkb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.makemoji.mojilib.model.MojiModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends StubServerTest {
    /** Taps the emoji and returns the send intent that it shares. */
    static Intent share(MainActivity activity, String name) throws InterruptedException {
        emoji(activity, name).performClick();
        // The chooser is started only after the image is saved asynchronously, so the test waits
        // for it instead of reading it straight after the click.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share emoji", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual send intent in EXTRA_INTENT, which is what the tests
        // inspect.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void stillEmojiIsSavedAndSharedThroughChooser() throws Exception {
        MainActivity activity = openWall();
        Intent send = share(activity, "grin");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The provider path is images/ plus the emoji name plus the image's extension, so grin
        // becomes images/grin.png.
        assertEquals(Uri.parse("content://com.chymoji.wall.provider/images/grin.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getBooleanExtra("com.makemoji.mojilib.EXTRA_MM", false));
        assertEquals("com.chymoji", send.getStringExtra("com.makemoji.mojilib.PACKAGE_ORIGIN"));
        assertEquals("grin", new JSONObject(send.getStringExtra("com.makemoji.mojilib.EXTRA_JSON")).getString("name"));
        // The flags are masked because the intent may carry others; only the read grant is
        // required.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The saved copy lives under the app's files folder, which is what the provider uri points
        // into.
        assertTrue(new File(activity.getFilesDir(), "images/grin.png").length() > 0);
    }

    @Test
    public void gifIsDownloadedAndReadableThroughProvider() throws Exception {
        MainActivity activity = openWall();
        Uri uri = share(activity, "wave").getParcelableExtra(Intent.EXTRA_STREAM);
        // A gif keeps its own extension, so the path ends in .gif rather than .png.
        assertEquals("/images/wave.gif", uri.getPath());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Reading through the content resolver goes through the FileProvider roots, which
            // forgetProviderRoots cleared for this test.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/wave.gif")), in.readAllBytes());
        }
    }

    @Test
    public void pickReturnsEmojiUriAndFinishes() throws InterruptedException {
        // A GET_CONTENT launch for images puts the wall in pick mode; even without the launcher's
        // extras, it is expected to show every section.
        MainActivity activity = openWall(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), ALL);
        emoji(activity, "frog").performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Uri.parse("content://com.chymoji.wall.provider/images/frog.png"), result.getData());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, result.getFlags());
        // Pick mode returns the uri as the activity's result and starts no chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void errorsToastAndShareNothing() throws InterruptedException {
        MainActivity activity = openWall();
        // Three failing cases: a ../x name on a served png, the same name on a served gif, and a
        // plain name whose url gives 404; each must end in the Load failed toast.
        for (String path : new String[] {"/grin.png", "/wave.gif", "/missing.png"}) {
            MojiModel model = new MojiModel();
            model.name = path.equals("/missing.png") ? "missing" : "../x";
            model.image_url = server.url(path).toString();
            // The reset makes each wait see its own toast rather than the previous case's.
            ShadowToast.reset();
            activity.mojiSelected(model, null);
            waitUntil(() -> "Load failed".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With checkActivities(true), Robolectric throws when no activity resolves a started
        // intent, so sharing blush must end in the No activity found toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        emoji(activity, "blush").performClick();
        waitUntil(() -> "No activity found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharedEmojiLeadRecentSectionOnceEach() throws InterruptedException {
        MainActivity activity = openWall();
        share(activity, "grin");
        share(activity, "wave");
        share(activity, "grin");
        // A fresh launch reads recents from preferences: grin, shared last, leads and appears only
        // once, so the text is Recent grin wave followed by ALL after its Recent title.
        openWall(launch(), "Recent grin wave" + ALL.substring("Recent".length()));
    }
}
