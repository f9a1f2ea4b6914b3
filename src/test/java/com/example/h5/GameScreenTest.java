/*
 * Tests both game screens, MainActivity on the X5 view and MainNoX5Activity on the system WebView,
 * through sign-in, page loading, keys, links, the floating account view and the keyboard. The
 * static helpers are shared with BridgeTest, PActTest and GameStart. storeAccount seeds the
 * credentials that sign-in reads, start runs the full lifecycle and drains the main looper,
 * webView unwraps the X5 view to the system view that Robolectric shadows, and logged searches the
 * TYSDK log.
 */
package com.example.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    static final String X5_GAME = "https://m.gamehub.example/index/h5game_jump.html?game_id=10001";
    /**
     * Sign-in appends the token, the member id and tyy_agree_time plus the game id (10001). The
     * values match storeAccount.
     */
    static final String SIGNED_IN = "&user_token=tok42&mem_id=42&tyy_agree_time10001=1700000000";

    /**
     * apply writes asynchronously, but SharedPreferences updates its in-memory copy at once, so a
     * screen started right after sees the account.
     */
    static void storeAccount() {
        PreferencesUtils.sp(RuntimeEnvironment.getApplication()).edit().putString("mem_id", "42")
                .putString("user_token", "tok42").putString("agree_time", "1700000000").apply();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        // setup drives create, start and resume; idling then runs anything those posted, such as
        // sign-in and the page load.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static View gameView(Activity activity) {
        // The id is resolved by its name "webview" at run time, so one helper serves both screens'
        // layouts.
        return activity.findViewById(activity.getResources().getIdentifier("webview", "id", activity.getPackageName()));
    }

    /** The web view's system core: the X5 view runs on it here. */
    static WebView webView(Activity activity) {
        View view = gameView(activity);
        // The X5 view exposes its inner system view through getView; the plain screen's view is
        // already a WebView.
        return (WebView) (view instanceof X5WebView ? ((X5WebView) view).getView() : view);
    }

    static boolean logged(String text) {
        // A substring match, so a fragment of a longer log line counts.
        return ShadowLog.getLogsForTag("TYSDK").stream().anyMatch(log -> log.msg.contains(text));
    }

    private static View floatView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The page is child 0 of the content frame and addContentView appends after it, so a
        // second child means the floating view is shown.
        return content.getChildCount() > 1 ? content.getChildAt(1) : null;
    }

    private static void assertGameLoaded(Class<? extends Activity> screen, String game) {
        storeAccount();
        // This cookie is set before start, and the expected cookie string lacks stale=1, so the
        // screen must clear earlier cookies before writing its own.
        CookieManager.getInstance().setCookie(game, "stale=1; Expires=Fri, 01 Jan 2100 00:00:00 GMT");
        WebView webView = webView(start(screen).get());
        assertEquals(game + SIGNED_IN, shadowOf(webView).getLastLoadedUrl());
        // The exact string fixes both values and their order: the login token first, then the
        // agree time under the game-specific name.
        assertEquals("tianyuyou_logininfo=tok42; tyy_agree_time10001=1700000000",
                CookieManager.getInstance().getCookie(game + SIGNED_IN));
        assertTrue(shadowOf(webView).getJavascriptInterface("android") instanceof JSInterface);
        assertTrue(shadowOf(webView).getJavascriptInterface("tyy_web_game") instanceof TYJS);
        // The user agent keeps its base value and gets tyy_web_game added at the end.
        assertTrue(webView.getSettings().getUserAgentString().endsWith("tyy_web_game"));
        assertTrue(logged("initSDK appid=10001 clientid=client-id"));
    }

    @Test
    public void x5ScreenSignsInAndLoadsTheGame() {
        assertGameLoaded(MainActivity.class, X5_GAME);
    }

    @Test
    public void systemWebViewScreenSignsInAndLoadsTheGame() {
        assertGameLoaded(MainNoX5Activity.class, "https://m.h5portal.example/index/h5game_jump.html?game_id=10001");
    }

    @Test
    public void withoutAStoredAccountThePageStaysUnloaded() {
        // Without stored credentials, sign-in fails; nothing loads, yet the screen stays open.
        MainNoX5Activity activity = start(MainNoX5Activity.class).get();
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesBackOffTheGameAndLogsOutOnIt() {
        storeAccount();
        MainActivity activity = start(MainActivity.class).get();
        WebView webView = webView(activity);
        // The history ends on a shop page, with the game URL one step back.
        shadowOf(webView).pushEntryToHistory(X5_GAME + SIGNED_IN);
        shadowOf(webView).pushEntryToHistory("https://shop.example/item");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        assertEquals(X5_GAME + SIGNED_IN, webView.getUrl());
        // On the game URL, back does not call goBack again (the count stays at 1); it logs out,
        // and logging out finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(logged("LogOut"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherKeysLeaveAPageOffTheGameWhereItIs() {
        // Runs on both screens without an account; only the back key may navigate or exit.
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, MainNoX5Activity.class)) {
            Activity activity = start(screen).get();
            WebView webView = webView(activity);
            shadowOf(webView).pushEntryToHistory("https://shop.example/");
            shadowOf(webView).pushEntryToHistory("https://shop.example/item");
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertEquals(0, shadowOf(webView).getGoBackInvocations());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void switchingAccountWarnsThenExitsAfterTwoSeconds() {
        storeAccount();
        MainActivity activity = start(MainActivity.class).get();
        // The floating view is added even without sign-in; a click switches account, which toasts
        // at once and defers finishing.
        floatView(activity).performClick();
        assertEquals("切换账号成功!游戏即将退出!请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Advances the fake clock by 2000 ms so the delayed finish runs.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSdksLogoutExits() {
        storeAccount();
        MainNoX5Activity activity = start(MainNoX5Activity.class).get();
        // A long click takes the SDK's logout path, which logs exit and finishes.
        floatView(activity).performLongClick();
        assertTrue(logged("exit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatViewFollowsTheLifecycleAndDestroyLogsOut() {
        ActivityController<MainActivity> controller = start(MainActivity.class);
        // No account is stored here, so the floating view is tied to the lifecycle, not to
        // sign-in.
        assertNotNull(floatView(controller.get()));
        controller.pause();
        assertNull(floatView(controller.get()));
        controller.resume();
        assertNotNull(floatView(controller.get()));
        // Stopping removes the view without logging out; only destroy logs out.
        controller.pause().stop();
        assertNull(floatView(controller.get()));
        assertFalse(logged("LogOut"));
        controller.destroy();
        assertTrue(logged("LogOut"));
    }

    @Test
    public void appLinksGoToTheSystemAndWebLinksStayInThePage() {
        storeAccount();
        MainActivity activity = start(MainActivity.class).get();
        WebView webView = webView(activity);
        // A non-web scheme is handed to the system as ACTION_VIEW, and the client returns true so
        // the page does not try to load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?id=1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://wap/pay?id=1", intent.getDataString());

        // A web link also returns true, but it is loaded into the same view and no activity
        // starts.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/item"));
        assertEquals("https://shop.example/item", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void keyboardShrinksTheContentToTheVisibleFrame() {
        MainNoX5Activity activity = start(MainNoX5Activity.class).get();
        View page = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int full = page.getRootView().getHeight();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // With the visible frame at half the root height, the page is shrunk to that height: H
        // becomes H/2.
        display.setHeight(full / 2);
        page.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full / 2, page.getLayoutParams().height);

        // At 4/5 of H the page goes back to the full H, so a drop to 80% is not treated as a
        // keyboard.
        display.setHeight(full * 4 / 5);
        page.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full, page.getLayoutParams().height);
    }
}
