/* Stand-in for the emoji SDK's file provider: the support library's FileProvider does the work. */
package com.makemoji.keyboard;

import android.support.v4.content.FileProvider;

public class MMFileProvider extends FileProvider {
}
