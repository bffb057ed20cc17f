/*
 * Shared base for the Robolectric tests. A single MockWebServer serves files from stubs/server by
 * request path, and a static block hands its address to the stub SDK through the moji.server
 * property before any test runs. Helpers launch the activities, poll the main looper with real
 * sleeps so that OkHttp and image threads can finish, and flatten the wall's views into a line of
 * text that tests compare with ALL. This reading relies on WallFrag's layout: title and grid
 * children alternate, and each emoji's content description is its name.
 */
package kb.whitelabel.makemoji.com.whitelabeledkb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.*;
import android.widget.*;

import com.makemoji.mojilib.Moji;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;
import okio.Buffer;

abstract class StubServerTest {
    /**
     * Sections are joined by " | ", each being a title followed by its emoji names; the empty
     * Recent section still shows its title.
     */
    static final String ALL = "Recent | Faces grin blush wave | Animals cat frog | unicode 😀 🐱 ❤";
    static final MockWebServer server = new MockWebServer();

    static {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // The encoded path maps straight onto the folder, so /wall.json reads
                    // stubs/server/wall.json; query parameters such as sdkkey play no part.
                    File file = new File("stubs/server", request.getRequestUrl().encodedPath());
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                } catch (IOException e) {
                    // Any unreadable or missing file gives 404, which the /missing.png case in
                    // ShareTest relies on.
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        // This is set in the static block so it is in place before the first loadWall reads it.
        System.setProperty("moji.server", server.url("/").toString());
    }

    // FileProvider caches its roots across tests, but each test has a data folder of its own.
    @Before
    public void forgetProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Runs the main looper, letting other threads work, until done holds (at most 10 s). */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper by 100 ms, running posted callbacks, then sleeps 30 ms of
        // real time so that background threads can progress.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        // A final check lets a condition met on the last round pass, and turns a timeout into an
        // assertion failure.
        assertTrue(done.getAsBoolean());
    }

    /** Loads the wall through the SDK and returns the url that the server got for it. */
    static HttpUrl wallRequest() throws InterruptedException {
        while (server.takeRequest(100, TimeUnit.MILLISECONDS) != null) ;
        // The loop above drains earlier requests, stopping after 100 ms with none, so the request
        // taken below belongs to this load.
        Moji.loadWall(categories -> { });
        RecordedRequest request;
        // Image and other requests are skipped until wall.json arrives; if takeRequest waits 5 s
        // without one, it returns null and the test ends with an exception.
        do request = server.takeRequest(5, TimeUnit.SECONDS); while (!request.getPath().startsWith("/wall.json"));
        return request.getRequestUrl();
    }

    static Intent launch() {
        // LaunchActivity must finish right after setup; the intent it started is returned so that
        // tests can check or reuse it.
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Opens the wall as the launcher does, once it shows all the server's emoji. */
    static MainActivity openWall() throws InterruptedException {
        return openWall(launch(), ALL);
    }

    static MainActivity openWall(Intent intent, String text) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The wait is for the exact text, so it also waits for the server's sections, which arrive
        // asynchronously.
        waitUntil(() -> wallText(activity).equals(text));
        return activity;
    }

    static LinearLayout wall(MainActivity activity) {
        return ((WallFrag) activity.getSupportFragmentManager().findFragmentByTag("mojiWall")).wall;
    }

    /** The wall as text: each section's title and the names of its emoji. */
    static String wallText(MainActivity activity) {
        List<String> sections = new ArrayList<>();
        LinearLayout wall = wall(activity);
        // The index steps by two because children alternate title and grid; a null wall, before
        // the fragment has a view, gives an empty string.
        for (int i = 0; wall != null && i < wall.getChildCount(); i += 2) {
            String section = ((TextView) wall.getChildAt(i)).getText().toString();
            ViewGroup grid = (ViewGroup) wall.getChildAt(i + 1);
            // For example, Animals with cat and frog becomes "Animals cat frog".
            for (int j = 0; j < grid.getChildCount(); j++) section += " " + grid.getChildAt(j).getContentDescription();
            sections.add(section);
        }
        return String.join(" | ", sections);
    }

    static View emoji(MainActivity activity, String name) {
        ArrayList<View> views = new ArrayList<>();
        // Matching is a case-insensitive containment test on content descriptions, and only the
        // first match is used.
        wall(activity).findViewsWithText(views, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // If nothing matches, get(0) throws instead of returning null.
        return views.get(0);
    }
}
