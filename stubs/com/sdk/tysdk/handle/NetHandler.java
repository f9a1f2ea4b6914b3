// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.handle;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sdk.tysdk.bean.ErrorMsg;
import com.sdk.tysdk.bean.NewZJInfo;
import com.sdk.tysdk.bean.OnetError;
import com.sdk.tysdk.bean.WXGFBean;
import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;
import com.sdk.tysdk.interfaces.NetCallBack;
import com.sdk.tysdk.interfaces.NewNetCallBack;
import com.sdk.tysdk.ui.TYAppService;

import java.math.BigDecimal;

/**
 * The platform's server is not rebuilt: it answers from the orders and balance stored in
 * PreferencesUtils, and logs each call under the tag TYSDK. Every pay channel answers unpaid.
 */
public class NetHandler {
    /** The pay channels' answer: "9000" paid, "8000" being confirmed, else unpaid. Only tests set it. */
    public static String payStatus = "6001";

    public static boolean paid() {
        return "9000".equals(payStatus);
    }

    private static SharedPreferences sp() {
        return PreferencesUtils.sp(TYAppService.context);
    }

    /** Logs the call and gives the order's amount, or null for an unknown order. */
    private static String amount(String call, String order_no) {
        Log.i("TYSDK", call + " order_no=" + order_no);
        return sp().getString("amount_" + order_no, null);
    }

    public static void checkorder(String order_no, NetCallBack callBack) {
        String amount = amount("checkorder", order_no);
        if (amount == null) {
            callBack.onInitFail(new ErrorMsg(404, "订单不存在"));
            return;
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_id", order_no);
        order.addProperty("amount", amount);
        order.addProperty("real_amount", sp().getString("real_amount_" + order_no, amount));
        callBack.onInitSuccess(order.toString());
    }

    public static void getpayaccount(NewNetCallBack<NewZJInfo> callBack) {
        NewZJInfo info = new NewZJInfo();
        info.tyb_num = sp().getString("tyb_num", null);
        if (info.tyb_num != null) TYAppService.usertyb = new BigDecimal(info.tyb_num);
        if (callBack != null) callBack.onSuccess(info);
    }

    public static void wd_Alipay(Activity activity, String order_no, Handler handler, NetCallBack callBack) {
        if (amount("wd_Alipay", order_no) == null) {
            callBack.onInitFail(new ErrorMsg(404, "订单不存在"));
            return;
        }
        handler.sendMessage(handler.obtainMessage(1000, "resultStatus={" + payStatus + "};result={" + order_no + "};memo={}"));
    }

    public static void wd_WFTpay(Activity activity, String order_no, String real_amount, NetCallBack callBack) {
        answer(amount("wd_WFTpay real_amount=" + real_amount, order_no), order_no, callBack);
    }

    public static void wd_TYBPay(String order_no, NetCallBack callBack) {
        answer(amount("wd_TYBPay", order_no), order_no, callBack);
    }

    private static void answer(String amount, String order_no, NetCallBack callBack) {
        if (amount == null) callBack.onInitFail(new ErrorMsg(404, "订单不存在"));
        else if (paid()) callBack.onInitSuccess(order_no);
        else callBack.onInitFail(new ErrorMsg(402, "未支付"));
    }

    public static void wd_WXPay(String order_no, NewNetCallBack<WXGFBean> callBack) {
        String amount = amount("wd_WXPay", order_no);
        if (amount == null || !paid()) {
            callBack.onFail(new OnetError(amount == null ? "订单不存在" : "未支付"));
            return;
        }
        WXGFBean bean = new WXGFBean();
        bean.order_no = order_no;
        bean.payamount = Double.parseDouble(sp().getString("real_amount_" + order_no, amount));
        bean.officialweixinconfig = "{\"order_no\":\"" + order_no + "\"}";
        callBack.onSuccess(bean);
    }
}
