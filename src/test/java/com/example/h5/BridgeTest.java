/*
 * Checks both page bridges that MainActivity registers on its web view: JSInterface as "android"
 * and TYJS as "tyy_web_game". Each test first stores an account, then starts the screen through
 * the GameScreenTest helpers. Calls that reach the activity through its Handler only take effect
 * after ShadowLooper.idleMainLooper, so those tests idle the looper before reading the TYSDK log.
 * Order tests first seed prices with storeOrder, and then look for the started PAct intent or for
 * toasts.
 */
package com.example.h5;

import static com.example.h5.GameScreenTest.gameView;
import static com.example.h5.GameScreenTest.logged;
import static com.example.h5.GameScreenTest.start;
import static com.example.h5.GameScreenTest.storeAccount;
import static com.example.h5.GameScreenTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sdk.tysdk.bean.TYPayParam;
import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private MainActivity activity;
    private WebView webView;

    /**
     * Writes amount_<order> and real_amount_<order> into the SDK preferences, which is where the
     * order lookup reads a price. PActTest shows that removing amount_A1 makes payment report
     * 订单不存在.
     */
    static void storeOrder(String order_no, String amount, String real_amount) {
        PreferencesUtils.sp(RuntimeEnvironment.getApplication()).edit().putString("amount_" + order_no, amount)
                .putString("real_amount_" + order_no, real_amount).apply();
    }

    /**
     * params is itself a JSON string, so it is escaped twice: orderpay("A1") gives
     * {"action":"orderpay","params":"{\"order_no\":\"A1\"}"}.
     */
    static String orderpay(String order_no) {
        return "{\"action\":\"orderpay\",\"params\":\"{\\\"order_no\\\":\\\"" + order_no + "\\\"}\"}";
    }

    @Before
    public void startGame() {
        // Must come before start, because sign-in runs during start-up and reads mem_id and
        // user_token then.
        storeAccount();
        activity = start(MainActivity.class).get();
        webView = webView(activity);
    }

    /**
     * Reads back the object the activity registered under that name; the cast fails if something
     * else was registered.
     */
    private JSInterface android() {
        return (JSInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    private TYJS tyyWebGame() {
        return (TYJS) shadowOf(webView).getJavascriptInterface("tyy_web_game");
    }

    @Test
    public void pagePaysThroughTheSdk() {
        // The fields are split on "|", and the expected log pins which positions matter. Index 3
        // becomes roleid, index 9 becomes money, index 10 becomes both product name and
        // description, and index 8 becomes both attach and remark.
        android().doPay("0|s1|cp9|role9|s1|Zone1|3|60|ext|6.0|Gems");
        ShadowLooper.idleMainLooper();
        assertTrue(logged("Pay roleid=role9 serverid=s1 money=6.0 productname=Gems productdesc=Gems attach=ext remark=ext"));
    }

    @Test
    public void pageUploadsRoleData() {
        // By position this maps level 30, vip 5, balance 999, name Hero, zone s1/Zone1, roleid r9
        // and party Guild. cp_id=42 comes from the stored mem_id, not from the page. The log
        // prints the info map with its keys sorted, and the three fragments skip the values after
        // rolectime= and rolelevelimtime=, so those two values are not pinned.
        android().uploadInfo("1|30|5|999|Hero|s1|Zone1|r9|Guild");
        ShadowLooper.idleMainLooper();
        assertTrue(logged("balance=999, cp_id=42, partyname=Guild, rolectime="));
        assertTrue(logged("roleid=r9, rolelevel=30, rolelevelimtime="));
        assertTrue(logged("rolename=Hero, vip=5, zoneid=s1, zonename=Zone1}"));
    }

    @Test
    public void pageOrderOpensThePaymentScreen() {
        // The amount "100" arrives as money 100.0, and real_amount stays the string "80". The rate
        // is real over amount: 80 / 100 = 0.8.
        storeOrder("A1", "100", "80");
        tyyWebGame().changeActivity(orderpay("A1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PAct.class.getName(), intent.getComponent().getClassName());
        TYPayParam param = (TYPayParam) intent.getSerializableExtra("param");
        assertEquals("A1", param.order_no);
        assertEquals(100.0, param.money, 0);
        assertEquals("80", param.real_amount);
        assertEquals(0.8f, param.rate, 0);
    }

    @Test
    public void orderRequestsThatCannotBePaidOpenNothing() {
        // An empty order number stops at a toast before any lookup.
        tyyWebGame().changeActivity(orderpay(""));
        assertEquals("_未获取订单号_", ShadowToast.getTextOfLatestToast());
        // NONE has no stored amounts at this point, and it gives a different toast.
        tyyWebGame().changeActivity(orderpay("NONE"));
        assertEquals("失败支付", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());

        storeOrder("A1", "100", "80");
        // Malformed JSON, another action, missing params and params that are not JSON all fail
        // silently, even though A1 is now stored. The toast count stays at 2 and no screen opens.
        tyyWebGame().changeActivity("{\"action\":\"orderpay\"");
        tyyWebGame().changeActivity("{\"action\":\"refund\",\"params\":\"{\\\"order_no\\\":\\\"A1\\\"}\"}");
        tyyWebGame().changeActivity("{\"action\":\"orderpay\"}");
        tyyWebGame().changeActivity("{\"action\":\"orderpay\",\"params\":\"A1\"}");
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nativeCodeCallsAPageFunctionWithEscapedArguments() {
        X5WebView x5 = (X5WebView) gameView(activity);
        // Each argument is put in single quotes, with a backslash before any quote, so it's
        // becomes 'it\'s'. The call is posted, so the looper must idle before the URL is read.
        tyyWebGame().loadFunc(x5, "onPaid", "it's");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript: onPaid('it\\'s')", shadowOf(webView).getLastLoadedUrl());
        // Arguments are joined by commas, and existing backslashes are doubled before quotes are
        // escaped: a\b becomes 'a\\b' and c\'d becomes 'c\\\'d'. The Java literals double each
        // backslash again.
        tyyWebGame().loadFunc(x5, "onIndex", "a\\b", "c\\'d");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript: onIndex('a\\\\b','c\\\\\\'d')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageFunctionsWithoutANameOrViewAreSkipped() {
        X5WebView x5 = (X5WebView) gameView(activity);
        // The baseline is the URL loaded at start-up; no skipped call may replace it.
        String loaded = shadowOf(webView).getLastLoadedUrl();
        tyyWebGame().loadFunc(x5, "", "v");
        tyyWebGame().loadFunc(x5, "undefined", "v");
        tyyWebGame().loadFunc(x5, "undefined", "i", "v");
        tyyWebGame().loadFunc(null, "f", "v");
        tyyWebGame().loadFunc(null, "f", "i", "v");
        ShadowLooper.idleMainLooper();
        assertEquals(loaded, shadowOf(webView).getLastLoadedUrl());
    }
}
