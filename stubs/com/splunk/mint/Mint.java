/* Plain stand-in for the Splunk MINT crash-report service, which no registry serves: a session only logs its start. */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
    public static void initAndStartSession(Context context, String apiKey) {
        Log.i("Mint", "crash-report session started for " + context.getPackageName());
    }
}
