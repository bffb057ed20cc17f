package kb.whitelabel.makemoji.com.whitelabeledkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.makemoji.mojilib.RecentPopulator;
import com.makemoji.mojilib.model.MojiModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import okhttp3.HttpUrl;

/** The app's start as a launcher does it: App, LaunchActivity, then MainActivity and its wall. */
@RunWith(RobolectricTestRunner.class)
public class WallTest extends StubServerTest {
    static final String EXTRA = "com.makemoji.mojilib.wall.MojiWallActivity.";

    static Intent launch() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void appStartInitialisesSdkWithKey() throws InterruptedException {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.makemoji_key), wallRequest().queryParameter("sdkkey"));
    }

    @Test
    public void launcherOpensWallWithExtrasFromResources() {
        Intent intent = launch();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.style.AppTheme, intent.getIntExtra(EXTRA + "THEME", 0));
        assertTrue(intent.getBooleanExtra(EXTRA + "SHOWRECENT", false));
        assertTrue(intent.getBooleanExtra(EXTRA + "SHOWUNICODE", false));
    }

    @Test
    public void launcherRegistersAdvertisingIdAsUserId() throws InterruptedException {
        launch();
        String id = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
        // The id is registered on a thread of its own, so the first requests may go out before it.
        HttpUrl url = wallRequest();
        for (int i = 0; i < 20 && !id.equals(url.queryParameter("userid")); i++) url = wallRequest();
        assertEquals(id, url.queryParameter("userid"));
    }

    @Test
    public void wallScreenHasHeaderInBrandFontAboveWall() throws InterruptedException {
        MainActivity activity = openWall(launch(), 4);
        ViewGroup container = activity.findViewById(R.id._mm_page_container);
        TextView header = container.getChildAt(0).findViewById(R.id.header_tv);
        assertEquals("chyna.ttf", ((ShadowLegacyTypeface) shadowOf(header.getTypeface())).getFontDescription().getFamilyName());
        assertEquals(activity.getSupportFragmentManager().findFragmentByTag("mojiWall").getView(), container.getChildAt(1));
        assertFalse(ShadowLog.getLogsForTag("Mint").isEmpty());
    }

    @Test
    public void wallShowsRecentAndUnicodeOnlyWhenAsked() throws InterruptedException {
        MojiModel recent = new MojiModel();
        recent.name = "cat";
        recent.image_url = StubServerTest.server.url("/cat.png").toString();
        RecentPopulator.addRecent(recent);
        MainActivity activity = openWall(launch(), 4);
        assertEquals("[Recent, Faces, Animals, unicode]", sectionTitles(activity).toString());
        assertEquals(1, ((ViewGroup) wall(activity).getChildAt(1)).getChildCount());
        ImageView grin = (ImageView) emoji(activity, 1, "grin");
        waitUntil(() -> grin.getDrawable() != null);
        assertEquals("😀", ((TextView) emoji(activity, 3, "😀")).getText());

        Intent plain = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(EXTRA + "SHOWRECENT", false).putExtra(EXTRA + "SHOWUNICODE", false);
        assertEquals("[Faces, Animals]", sectionTitles(openWall(plain, 2)).toString());
    }

    static Dialog openHelp(MainActivity activity) {
        activity.findViewById(R.id.helpButton).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void helpSaysKeyboardDisabledAndOpensInputSettings() throws InterruptedException {
        MainActivity activity = openWall(launch(), 4);
        Dialog dialog = openHelp(activity);
        assertEquals(activity.getString(R.string.kb_disabled_message, "Chymoji"), ((TextView) dialog.findViewById(R.id.activate_tv)).getText());
        Button activate = dialog.findViewById(R.id.kb_activate);
        assertTrue(activate.isEnabled());
        activate.performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void helpSaysEnabledWhenOwnInputMethodIsEnabled() throws InterruptedException {
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo("com.chymoji", "com.chymoji.Keyboard", "Chymoji", null)));
        Dialog dialog = openHelp(openWall(launch(), 4));
        Button activate = dialog.findViewById(R.id.kb_activate);
        assertEquals("Enabled!", activate.getText());
        assertFalse(activate.isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.kb_enabled_message, "Chymoji"),
                ((TextView) dialog.findViewById(R.id.activate_tv)).getText());
    }
}
