// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sdk.tysdk.bean.ErrorMsg;
import com.sdk.tysdk.bean.LoginSucParam;
import com.sdk.tysdk.bean.PaymentCallbackInfo;
import com.sdk.tysdk.bean.PaymentErrorMsg;
import com.sdk.tysdk.bean.RealNameInfo;
import com.sdk.tysdk.bean.TYParam;
import com.sdk.tysdk.bean.TYPayParam;
import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.interfaces.InitSDKListener;
import com.sdk.tysdk.interfaces.NeedLogoutCallBack;
import com.sdk.tysdk.interfaces.OnLoginListener;
import com.sdk.tysdk.interfaces.OnPaymentListener;
import com.sdk.tysdk.interfaces.SwitchAccountCallBack;
import com.sdk.tysdk.interfaces.UserLoginOutFinishCallBack;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.utils.Ry;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Sign-in and billing are not rebuilt: Login answers the account stored in PreferencesUtils, Pay
 * answers unpaid (see NetHandler.payStatus), and each call a server would get is logged (tag TYSDK).
 */
public class TYFactory {
    private static final TYFactory API = new TYFactory();
    private static final String FLOAT_VIEW = "tysdk_float_view";
    private NeedLogoutCallBack needLogoutCallBack;
    private SwitchAccountCallBack switchAccountCallBack;

    public static TYFactory getTYApi() {
        return API;
    }

    public void initSDK(Activity activity, TYParam param, boolean debug, InitSDKListener listener) {
        Log.i("TYSDK", "initSDK appid=" + param.TY_APPID + " clientid=" + param.TY_CLIENTID);
        TYAppService.context = activity.getApplicationContext();
        Ry.init(activity);
        listener.onSuccess();
    }

    public void Login(Activity activity, OnLoginListener listener, NeedLogoutCallBack needLogout) {
        needLogoutCallBack = needLogout;
        SharedPreferences sp = PreferencesUtils.sp(activity);
        LoginSucParam param = new LoginSucParam();
        param.mem_id = sp.getString("mem_id", null);
        param.user_token = sp.getString("user_token", null);
        if (param.mem_id == null || param.user_token == null) {
            listener.loginError(new ErrorMsg(401, "没有已保存的账号"));
            return;
        }
        listener.loginSuccess(param, new RealNameInfo());
    }

    public void Pay(Activity activity, TYPayParam param, OnPaymentListener listener) {
        Log.i("TYSDK", "Pay roleid=" + param.roleid + " serverid=" + param.serverid + " money=" + param.money
                + " productname=" + param.productname + " productdesc=" + param.productdesc
                + " attach=" + param.attach + " remark=" + param.remark);
        if (NetHandler.paid()) {
            PaymentCallbackInfo info = new PaymentCallbackInfo();
            info.msg = "支付成功";
            info.money = param.money;
            listener.paymentSuccess(info);
        } else {
            PaymentErrorMsg error = new PaymentErrorMsg();
            error.msg = "未支付";
            error.code = 402;
            listener.paymentError(error);
        }
    }

    public void setInfo(Activity activity, HashMap<String, String> info) {
        Log.i("TYSDK", "setInfo " + new TreeMap<>(info));
    }

    public void LogOut(Activity activity, UserLoginOutFinishCallBack callBack) {
        Log.i("TYSDK", "LogOut");
        callBack.LoginOut().finish();
    }

    public void exit(Activity activity) {
        Log.i("TYSDK", "exit");
        activity.finish();
    }

    /** A small view on the activity: a click switches account, a long click logs out. */
    public void showFloatView(Activity activity) {
        if (activity.getWindow().getDecorView().findViewWithTag(FLOAT_VIEW) != null) return;
        TextView view = new TextView(activity);
        view.setTag(FLOAT_VIEW);
        view.setText("账号");
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(0xFFE65100);
        view.setPadding(24, 24, 24, 24);
        view.setOnClickListener(v -> switchAccountCallBack.switchAccount());
        view.setOnLongClickListener(v -> {
            needLogoutCallBack.onLoginOut();
            return true;
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void removeFloatView(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewWithTag(FLOAT_VIEW);
        if (view != null) ((ViewGroup) view.getParent()).removeView(view);
    }

    public void setSwitchAccountListener(SwitchAccountCallBack callBack) {
        switchAccountCallBack = callBack;
    }
}
