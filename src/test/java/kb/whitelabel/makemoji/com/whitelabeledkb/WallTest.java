/*
 * Robolectric tests of app start-up and the wall screen. They cover the SDK key and advertising id
 * sent with wall requests, the extras the launcher gives MainActivity, the header font, the
 * fragment's place and the crash-report log. They also cover which sections the wall shows and the
 * help dialog's disabled and enabled keyboard states. Requests are checked through the stub
 * server's recorded urls, and views through resource ids and StubServerTest's wall text.
 */
package kb.whitelabel.makemoji.com.whitelabeledkb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.Collections;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class WallTest extends StubServerTest {
    /**
     * Prefix for the extra keys that the launcher sets and the wall reads, for example EXTRA +
     * "THEME".
     */
    static final String EXTRA = "com.makemoji.mojilib.wall.MojiWallActivity.";

    @Test
    public void appStartInitialisesSdkWithKey() throws InterruptedException {
        // The stub Moji interceptor adds sdkkey to every request, so any wall request shows the
        // key given at start-up.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.makemoji_key), wallRequest().queryParameter("sdkkey"));
    }

    @Test
    public void launcherOpensWallWithExtrasFromResources() {
        Intent intent = launch();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing theme extra fail instead of matching by accident.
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
        // Up to 20 fresh wall loads are tried, each taking its own wall.json request, until the
        // userid matches.
        for (int i = 0; i < 20 && !id.equals(url.queryParameter("userid")); i++) url = wallRequest();
        assertEquals(id, url.queryParameter("userid"));
    }

    @Test
    public void wallScreenHasHeaderInBrandFontAboveWall() throws InterruptedException {
        MainActivity activity = openWall();
        ViewGroup container = activity.findViewById(R.id._mm_page_container);
        TextView header = container.getChildAt(0).findViewById(R.id.header_tv);
        // The Robolectric shadow keeps the family name the typeface was created from, here the
        // brand font's asset file.
        assertEquals("chyna.ttf", ((ShadowLegacyTypeface) shadowOf(header.getTypeface())).getFontDescription().getFamilyName());
        assertEquals(activity.getSupportFragmentManager().findFragmentByTag("mojiWall").getView(), container.getChildAt(1));
        // The Mint stub writes under the tag Mint, so any entry shows that the crash-report
        // session was started.
        assertFalse(ShadowLog.getLogsForTag("Mint").isEmpty());
    }

    @Test
    public void wallShowsSectionsAsAsked() throws InterruptedException {
        ImageView grin = (ImageView) emoji(openWall(), "grin");
        // This waits for Picasso to set grin's image, which needs the image url to resolve against
        // the stub server.
        waitUntil(() -> grin.getDrawable() != null);
        // Explicit false extras drop both the Recent section and the unicode category from the
        // expected text.
        openWall(new Intent().putExtra(EXTRA + "SHOWRECENT", false).putExtra(EXTRA + "SHOWUNICODE", false), "Faces grin blush wave | Animals cat frog");
    }

    @Test
    public void helpTellsKeyboardStateAndOpensInputSettings() throws InterruptedException {
        MainActivity activity = openWall();
        activity.findViewById(R.id.helpButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no enabled input methods, the dialog shows the disabled message with the app's
        // name.
        assertEquals(activity.getString(R.string.kb_disabled_message, "Chymoji"), ((TextView) dialog.findViewById(R.id.activate_tv)).getText());
        dialog.findViewById(R.id.kb_activate).performClick();
        // The activate button opens the system input settings and dismisses the dialog.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // Listing an input method from the app's package as enabled switches the dialog to its
        // enabled state.
        shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo("com.chymoji", "com.chymoji.Keyboard", "Chymoji", null)));
        activity.findViewById(R.id.helpButton).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.kb_enabled_message, "Chymoji"), ((TextView) dialog.findViewById(R.id.activate_tv)).getText());
        Button activate = dialog.findViewById(R.id.kb_activate);
        assertEquals("Enabled!", activate.getText());
        // In the enabled state the button only reports that state and can't be pressed.
        assertFalse(activate.isEnabled());
    }
}
