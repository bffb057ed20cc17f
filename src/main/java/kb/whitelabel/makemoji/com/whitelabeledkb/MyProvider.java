/*
 * Exposes saved images through the Makemoji keyboard library's file provider.
 */
package kb.whitelabel.makemoji.com.whitelabeledkb;

import com.makemoji.keyboard.MMFileProvider;

public class MyProvider extends MMFileProvider {

}
