/*
 * Drives one screen through its whole start-up and prints the result instead of asserting. It
 * reuses GameScreenTest.webView, so the X5 screen reports its system core's URL.
 */
package com.example.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;

import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts a game screen the way Android would, with Robolectric as the host, and prints what it
 * shows. The account for the stand-in's sign-in comes from -Dmem_id and -Duser_token; the game
 * comes from assets/config_p.json. Run: mvn -q test -Dtest=GameStart -Dstart=MainActivity
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        // Falls back to 10086 and token-10086 when the properties are absent; the agree time is
        // the current Unix time in seconds.
        PreferencesUtils.sp(RuntimeEnvironment.getApplication()).edit()
                .putString("mem_id", System.getProperty("mem_id", "10086"))
                .putString("user_token", System.getProperty("user_token", "token-10086"))
                .putString("agree_time", "" + System.currentTimeMillis() / 1000)
                .apply();
        // The name must be a class in com.example.h5: an unknown name throws
        // ClassNotFoundException, and a non-Activity class throws ClassCastException from
        // asSubclass.
        Class<?> screen = Class.forName("com.example.h5." + System.getProperty("start", "MainActivity"));
        Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        // If sign-in fails, nothing has loaded and null is printed.
        String url = shadowOf(GameScreenTest.webView(activity)).getLastLoadedUrl();
        System.out.println("loaded: " + url);
        System.out.println("cookies: " + CookieManager.getInstance().getCookie(url));
    }
}
