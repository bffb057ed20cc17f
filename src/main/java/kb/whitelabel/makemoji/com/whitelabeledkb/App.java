/*
 * Initializes the Makemoji library once per process, using the key stored in string resources.
 */
package kb.whitelabel.makemoji.com.whitelabeledkb;

import android.app.Application;

import com.makemoji.mojilib.Moji;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Moji.initialize(this, getResources().getString(R.string.makemoji_key));
    }
}
