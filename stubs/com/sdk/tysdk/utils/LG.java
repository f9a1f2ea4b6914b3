// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.utils;

import android.util.Log;

public class LG {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
