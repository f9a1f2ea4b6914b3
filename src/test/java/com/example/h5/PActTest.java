/*
 * Tests the PAct payment screen, opened the way the game opens it: MainActivity.checkorder starts
 * PAct with the order's intent. The outcome of each method comes from static SDK fields.
 * NetHandler.payStatus picks paid, pending or unpaid; TYAppService.usertyb holds the balance;
 * sNewInitSdkBean holds the info texts and the official WeChat page. Helpers click a view and then
 * idle the looper, so posted results land before the toasts, the log or isFinishing are checked.
 */
package com.example.h5;

import static com.example.h5.GameScreenTest.logged;
import static com.example.h5.GameScreenTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.example.h5_72865.R;
import com.sdk.tysdk.bean.NewInitSdkBean;
import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.ui.TYAppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class PActTest {
    @Before
    public void unpaidWithNoBalance() {
        // Statics outlive a test in the same JVM, so each one is reset: 6001 makes every method
        // report failure, and the null beans disable the info texts and the pay link.
        NetHandler.payStatus = "6001";
        TYAppService.usertyb = null;
        TYAppService.sNewInitSdkBean = null;
    }

    /** Opens the screen as the game does: checkorder on the server's order A1. */
    private static PAct open(String amount, String real_amount) {
        // Started without an account; only the order lookup matters here.
        MainActivity main = start(MainActivity.class).get();
        BridgeTest.storeOrder("A1", amount, real_amount);
        main.checkorder("A1");
        // Builds PAct from the exact intent MainActivity started, so the order extras match the
        // real path.
        return Robolectric.buildActivity(PAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity pay, int id) {
        return pay.findViewById(id).getVisibility();
    }

    private static void click(Activity pay, int id) {
        pay.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Only the chosen method (0 Alipay, 1 WeChat, 2 balance, 3 official WeChat) is marked, in both blocks. */
    private static void assertMarked(Activity pay, int method) {
        // Pairs of (landscape, portrait) markers in method order: Alipay, WeChat, balance,
        // official WeChat.
        int[] markers = {R.id.tysdkn_game_pay_land_zfb_s, R.id.tysdkn_game_pay_no_land_zfb_s,
                R.id.tysdkn_game_pay_land_wx_s, R.id.tysdkn_game_pay_no_land_wx_s,
                R.id.tysdkn_game_pay_land_yb_s, R.id.tysdkn_game_pay_no_land_yb_s,
                R.id.tysdkn_game_pay_land_wxg_s, R.id.tysdkn_game_pay_no_land_wxg_s};
        for (int i = 0; i < markers.length; i++) {
            // i / 2 maps a marker to its method: i = 5 gives 2, the portrait balance marker.
            assertEquals(i / 2 == method ? View.VISIBLE : View.GONE, visibility(pay, markers[i]));
        }
    }

    private static PAct payWith(int method) {
        PAct pay = open("100", "80");
        // method is a view id, not the 0–3 index used by assertMarked.
        click(pay, method);
        click(pay, R.id.tysdkn_game_pay_no_land_topay);
        return pay;
    }

    @Test
    public void showsPointsVipAndTheHeldBalance() {
        // A held balance of 7 fills both balance counts; portrait shows the bottom block and hides
        // the right block.
        TYAppService.usertyb = new BigDecimal("7");
        PAct pay = open("25", "25");
        assertEquals("3", text(pay, R.id.tysdkn_game_pay_jf));
        assertEquals("25", text(pay, R.id.tysdkn_game_pay_vip));
        assertEquals("7", text(pay, R.id.tysdkn_game_pay_yb_count_land));
        assertEquals("7", text(pay, R.id.tysdkn_game_pay_yb_count_noland));
        assertEquals(View.VISIBLE, visibility(pay, R.id.tysdkn_game_pay_bottom));
        assertEquals(View.GONE, visibility(pay, R.id.tysdkn_game_pay_right));
    }

    @Test
    public void landscapeShowsTheServersBalanceInTheRightBlock() {
        // With usertyb null, both counts fall back to the stored tyb_num of 12.
        PreferencesUtils.sp(RuntimeEnvironment.getApplication()).edit().putString("tyb_num", "12").apply();
        // The qualifier holds for the rest of this test, so PAct lays out in landscape and shows
        // the right block.
        RuntimeEnvironment.setQualifiers("+land");
        PAct pay = open("25", "25");
        assertEquals("12", text(pay, R.id.tysdkn_game_pay_yb_count_land));
        assertEquals("12", text(pay, R.id.tysdkn_game_pay_yb_count_noland));
        assertEquals(View.VISIBLE, visibility(pay, R.id.tysdkn_game_pay_right));
        assertEquals(View.GONE, visibility(pay, R.id.tysdkn_game_pay_bottom));
    }

    @Test
    public void choosingAMethodMarksItInBothBlocksAndPricesIt() {
        PAct pay = open("100", "80");
        // Paying before choosing a method does nothing: the screen stays open and no wd_ call is
        // logged.
        click(pay, R.id.tysdkn_game_pay_land_topay);
        assertFalse(pay.isFinishing());
        assertFalse(logged("wd_"));

        click(pay, R.id.tysdkn_game_pay_land_zfb);
        assertMarked(pay, 0);
        assertEquals("100.00", text(pay, R.id.tysdkn_game_pay_price));
        // The discount is real over amount on a scale of ten: 80 / 100 × 10 = 8.0. The price shows
        // 100.00 and the charge 80.00.
        assertEquals("8.0", text(pay, R.id.tysdkn_game_pay_zk));
        assertEquals("80.00", text(pay, R.id.tysdkn_game_pay_pay));
        assertEquals("支付宝支付80.00", text(pay, R.id.tysdkn_game_pay_land_topay));
        assertEquals("支付宝支付80.00", text(pay, R.id.tysdkn_game_pay_no_land_topay));
        assertEquals("H5游戏", text(pay, R.id.tysdkn_game_pay_gamename));
        assertEquals(View.INVISIBLE, visibility(pay, R.id.tysdkn_game_pay_yb_count_noland_root));

        click(pay, R.id.tysdkn_game_pay_no_land_wx);
        assertMarked(pay, 1);
        assertEquals("微信支付80.00", text(pay, R.id.tysdkn_game_pay_land_topay));
        click(pay, R.id.tysdkn_game_pay_no_land_wxg);
        assertMarked(pay, 3);
        assertEquals("微信官方支付80.00", text(pay, R.id.tysdkn_game_pay_land_topay));

        click(pay, R.id.tysdkn_game_pay_land_yb);
        assertMarked(pay, 2);
        // Balance pays the full amount, 100.00, not the discounted 80.00, and it shows the balance
        // counts in both blocks.
        assertEquals("100.00", text(pay, R.id.tysdkn_game_pay_pay));
        assertEquals("宇币支付100.00", text(pay, R.id.tysdkn_game_pay_no_land_topay));
        assertEquals(View.VISIBLE, visibility(pay, R.id.tysdkn_game_pay_yb_count_land_root));
        assertEquals(View.VISIBLE, visibility(pay, R.id.tysdkn_game_pay_yb_count_noland_root));
    }

    @Test
    public void unpaidMethodsReportTheirFailureAndClose() {
        int[] methods = {R.id.tysdkn_game_pay_no_land_zfb, R.id.tysdkn_game_pay_no_land_wx,
                R.id.tysdkn_game_pay_no_land_yb, R.id.tysdkn_game_pay_no_land_wxg};
        // Each method words its failure differently, and every failure closes the screen.
        String[] messages = {"支付失败", "支付失败 未支付", "支付失败 ", "未支付"};
        for (int i = 0; i < methods.length; i++) {
            PAct pay = payWith(methods[i]);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            assertTrue(pay.isFinishing());
        }
        // One of the four methods logs the real amount and order number under wd_WFTpay.
        assertTrue(logged("wd_WFTpay real_amount=80 order_no=A1"));
    }

    @Test
    public void alipayReportsPaidAndPendingAndAnUnknownOrder() {
        NetHandler.payStatus = "9000";
        assertTrue(payWith(R.id.tysdkn_game_pay_no_land_zfb).isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // 8000 gives a pending message.
        NetHandler.payStatus = "8000";
        payWith(R.id.tysdkn_game_pay_no_land_zfb);
        assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());

        PAct pay = open("100", "80");
        // The stored price is removed after the screen opened, so the lookup happens at pay time
        // and reports the order as missing.
        PreferencesUtils.sp(pay).edit().remove("amount_A1").apply();
        click(pay, R.id.tysdkn_game_pay_no_land_zfb);
        click(pay, R.id.tysdkn_game_pay_no_land_topay);
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidBalanceAndOfficialWeChatFlows() {
        NetHandler.payStatus = "9000";
        assertTrue(payWith(R.id.tysdkn_game_pay_no_land_yb).isFinishing());
        // The balance success message ends with a space, unlike Alipay's.
        assertEquals("支付成功 ", ShadowToast.getTextOfLatestToast());

        // With no init bean, official WeChat still closes the screen but never asks for a pay
        // link.
        assertTrue(payWith(R.id.tysdkn_game_pay_no_land_wxg).isFinishing());
        assertFalse(logged("getPayUrl"));
        TYAppService.sNewInitSdkBean = new NewInitSdkBean();
        assertTrue(payWith(R.id.tysdkn_game_pay_no_land_wxg).isFinishing());
        // The link carries the real amount as 80.0 and a URI-encoded JSON config holding the order
        // number.
        assertTrue(logged("getPayUrl https://pay.example/wxpay?order_no=A1&amount=80.0&config="
                + Uri.encode("{\"order_no\":\"A1\"}")));
    }

    @Test
    public void payAppResultsAreReported() {
        PAct pay = open("100", "80");
        // Result code 1180 reports success only when issc is true, and it leaves the screen open
        // either way.
        pay.onActivityResult(1, 1180, new Intent().putExtra("issc", true));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        pay.onActivityResult(1, 1180, new Intent());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        // RESULT_OK reads the resultCode extra: SUCCESS gives success and closes the screen, and
        // any other value gives failure.
        pay.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("resultCode", "SUCCESS"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        pay.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("resultCode", "fail"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A cancel with no data shows nothing, so the count stays at 4.
        pay.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void infoDialogsNeedTheirTextAndBackCancels() {
        PAct pay = open("100", "80");
        // With no init bean, no dialog opens.
        click(pay, R.id.tysdkn_game_pay_jf_dialog);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TYAppService.sNewInitSdkBean = new NewInitSdkBean();
        TYAppService.sNewInitSdkBean.vipjieshao = "VIP rules";
        // Only vipjieshao is set, and the points dialog needs jifenjieshao, so it still stays
        // closed.
        click(pay, R.id.tysdkn_game_pay_jf_dialog);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(pay, R.id.tysdkn_game_pay_vip_dialog);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("VIP说明", shadowOf(dialog).getTitle());
        assertEquals("VIP rules", shadowOf(dialog).getMessage());
        TYAppService.sNewInitSdkBean.jifenjieshao = "Points rules";
        click(pay, R.id.tysdkn_game_pay_jf_dialog);
        assertEquals("积分说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Back cancels the payment with a toast and closes the screen.
        click(pay, R.id.tysdkn_game_pay_back);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }
}
