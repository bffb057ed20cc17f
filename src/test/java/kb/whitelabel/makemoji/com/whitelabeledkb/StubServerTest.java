package kb.whitelabel.makemoji.com.whitelabeledkb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makemoji.mojilib.Moji;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Serves stubs/server on loopback as the SDK's server, and opens the wall against it. */
abstract class StubServerTest {
    static final MockWebServer server = new MockWebServer();

    static {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                File file = new File("stubs/server", request.getRequestUrl().encodedPath());
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("moji.server", server.url("/").toString());
    }

    /** Runs the main looper, letting other threads work, until done holds (at most 10 s). */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Loads the wall through the SDK and returns the url that the server got for it. */
    static HttpUrl wallRequest() throws InterruptedException {
        while (server.takeRequest(100, TimeUnit.MILLISECONDS) != null) ;
        Moji.loadWall(categories -> { });
        RecordedRequest request;
        do request = server.takeRequest(5, TimeUnit.SECONDS); while (!request.getPath().startsWith("/wall.json"));
        return request.getRequestUrl();
    }

    static MainActivity openWall(Intent intent, int sections) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> sectionTitles(activity).size() == sections);
        return activity;
    }

    static LinearLayout wall(MainActivity activity) {
        return ((WallFrag) activity.getSupportFragmentManager().findFragmentByTag("mojiWall")).wall;
    }

    static List<String> sectionTitles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; wall(activity) != null && i < wall(activity).getChildCount(); i += 2)
            titles.add(((TextView) wall(activity).getChildAt(i)).getText().toString());
        return titles;
    }

    /** The wall's view of the emoji of that name in the section at that index. */
    static View emoji(MainActivity activity, int section, String name) {
        ArrayList<View> views = new ArrayList<>();
        wall(activity).getChildAt(2 * section + 1).findViewsWithText(views, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views.get(0);
    }
}
