/*
 * Acts as a trampoline: it forwards the wall's theme and the recent and unicode switches from
 * resources to MainActivity, then finishes itself so it leaves no screen behind.
 */
package kb.whitelabel.makemoji.com.whitelabeledkb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.makemoji.mojilib.Moji;

/* Starts the wall with its theme and options, then registers the advertising id as the user id. */
public class LaunchActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // MainActivity.onCreate reads these extras back and falls back to the same resources
            // when one is absent.
            final Intent i = new Intent(this, MainActivity.class);
            i.putExtra("com.makemoji.mojilib.wall.MojiWallActivity.THEME", R.style.AppTheme);
            i.putExtra("com.makemoji.mojilib.wall.MojiWallActivity.SHOWRECENT", getResources().getBoolean(R.bool.showRecent));
            i.putExtra("com.makemoji.mojilib.wall.MojiWallActivity.SHOWUNICODE", getResources().getBoolean(R.bool.showUnicode));
            startActivity(i);
        // The advertising id lookup blocks and may not run on the main thread, so it runs on a
        // worker that outlives this activity; any failure is only logged and no user id is set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(LaunchActivity.this);
                    final String id = adInfo.getId();

                    adInfo.isLimitAdTrackingEnabled();
                    Moji.setUserId(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
            finish();
        }

}
