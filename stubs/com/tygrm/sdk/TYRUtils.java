// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.tygrm.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class TYRUtils {
    /** The asset's text, or "" when it is missing. */
    public static String readAssetsJson(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
