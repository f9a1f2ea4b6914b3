/*
 * Shows a full-screen payment screen for the order passed in as a TYPayParam, lets the user pick
 * one of four pay types, and hands the order to the matching NetHandler call. newInstance starts
 * it with the "param" extra. onCreate reads that extra, copies its rate into the shared
 * TYAppService.rate, and builds a landscape and a portrait panel, showing only the one that fits
 * the orientation. Picking a type through choose or firstChoose marks both panels and recomputes
 * the amount text through setData, and toPay then dispatches on payType. Outcomes from aliHandler,
 * the network callbacks or onActivityResult are shown as toasts, and on most paths the activity
 * then finishes.
 */
package com.example.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.h5_72865.R;
import com.sdk.tysdk.bean.ErrorMsg;
import com.sdk.tysdk.bean.NewInitSdkBean;
import com.sdk.tysdk.bean.NewZJInfo;
import com.sdk.tysdk.bean.OnetError;
import com.sdk.tysdk.bean.TYPayParam;
import com.sdk.tysdk.bean.WXGFBean;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.interfaces.NetCallBack;
import com.sdk.tysdk.interfaces.NewNetCallBack;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.utils.AppUtils;
import com.sdk.tysdk.utils.Dialogs;
import com.sdk.tysdk.utils.LG;
import com.sdk.tysdk.utils.PayResult;
import com.sdk.tysdk.utils.Ry;

import java.math.BigDecimal;

public class PAct extends Activity {

    /**
     * Stays 0 until choose sets it, and toPay does nothing for 0 or for any code outside 1 to 4,
     * so the pay buttons are inert until a type is picked.
     */
    private int payType; //支付方式： 1 支付宝，2微信，3余额，4:微信官方
    /**
     * Formatted amount due with two decimals, written by setData and appended to the pay button
     * text by setPayText; setData skips it when rate is not above zero and payType is not 3, so it
     * keeps its previous value, null before any choice.
     */
    private String price;
    private TYPayParam mParam;
    private TextView mGameName;
    private TextView mPrice;
    private TextView mCurrentZK;
    private TextView mNeedPay;
    private View mLand_zfb_s;
    private View mLand_wx_s;
    private View mLand_yb_s;
    private TextView mLand_topay;
    private View mNo_land_zfb_s;
    private View mNo_land_wx_s;
    private View mNo_land_yb_s;
    private TextView mNo_land_topay;
    /**
     * Each panel holds its own copy of the option rows, selection marks and pay button;
     * onCreateView hides whichever panel does not match the orientation.
     */
    private View mLand_view;
    private View mNo_land_view;
    /**
     * Balance rows for both panels, visible only while payType is 3.
     */
    private View mYb_count_root1;
    private View mYb_count_root2;
    private TextView mYb_count1;
    private TextView mYb_count2;
    private View mLand_wxg_s;
    private View mNo_land_wxg_s;

    /**
     * A null activity is ignored; overridePendingTransition(0, 0) removes the open animation, and
     * FLAG_ACTIVITY_NEW_TASK lets the screen start in its own task.
     */
    public static  void newInstance(Activity activity, TYPayParam payParam) {
        if (activity == null) return;
        Intent intent = new Intent(activity, PAct.class);
        intent.putExtra("param", payParam);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tysdkn_activity_pay);
        View layout = window.findViewById(R.id.tysdkn_pay_root);
        // Expects the "param" extra set by newInstance; mParam is dereferenced on the next line
        // without a null check.
        mParam = (TYPayParam) getIntent().getSerializableExtra("param");
        // The rate is kept in the static TYAppService.rate, and initView and setData read it from
        // there rather than from mParam.
        TYAppService.rate = mParam.rate;
        onCreateView(layout);
    }

    public void onCreateView(View pLayout) {
        initView(pLayout);
        if (AppUtils.isLand(this)){
            mLand_view.setVisibility(View.VISIBLE);
            mNo_land_view.setVisibility(View.GONE);
        } else {
            mNo_land_view.setVisibility(View.VISIBLE);
            mLand_view.setVisibility(View.GONE);
        }
        pLayout.setClickable(true);
        // Refreshes the balance after initView filled it from the cached TYAppService.usertyb; an
        // empty tyb_num keeps the earlier text, and failure is ignored.
        NetHandler.getpayaccount(new NewNetCallBack<NewZJInfo>() {
            @Override
            public void onSuccess(NewZJInfo pNewZJInfo) {
                String tyb_num = pNewZJInfo.tyb_num;
                if (!TextUtils.isEmpty(tyb_num)){
                    mYb_count1.setText(tyb_num);
                    mYb_count2.setText(tyb_num);
                }
            }

            @Override
            public void onFail(OnetError pOnetError) {

            }
        });
    }

    private void initView(View rootView) {
        // Points info dialog; it returns silently when the shared init bean or its text is
        // missing, and the VIP handler below follows the same rule.
        rootView.findViewById(Ry.id.tysdkn_game_pay_jf_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewInitSdkBean newInitSdkBean = TYAppService.sNewInitSdkBean;
                if (newInitSdkBean == null) {
                    return;
                }
                String jifen = newInitSdkBean.jifenjieshao;
                if (TextUtils.isEmpty(jifen)){
                    return;
                }
                Dialogs.showMessageDialog(PAct.this,"积分说明",jifen,"我知道了");
            }
        });
        rootView.findViewById(Ry.id.tysdkn_game_pay_vip_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewInitSdkBean newInitSdkBean = TYAppService.sNewInitSdkBean;
                if (newInitSdkBean == null) {
                    return;
                }
                String vip = newInitSdkBean.vipjieshao;
                if (TextUtils.isEmpty(vip)){
                    return;
                }
                Dialogs.showMessageDialog(PAct.this,"VIP说明",vip,"我知道了");
            }
        });
        mYb_count_root1 = rootView.findViewById(Ry.id.tysdkn_game_pay_yb_count_land_root);
        mYb_count_root2 = rootView.findViewById(Ry.id.tysdkn_game_pay_yb_count_noland_root);
        mYb_count1 = rootView.findViewById(Ry.id.tysdkn_game_pay_yb_count_land);
        mYb_count2 = rootView.findViewById(Ry.id.tysdkn_game_pay_yb_count_noland);
        // Cached balance shown at once; null leaves the layout's default text until getpayaccount
        // answers.
        BigDecimal usertyb = TYAppService.usertyb;
        if (usertyb != null){
            mYb_count1.setText(usertyb.toString());
            mYb_count2.setText(usertyb.toString());
        }
        View zk = rootView.findViewById(Ry.id.tysdkn_pay_game_zk);
        // The discount row is hidden only when the rate is exactly 1f, meaning no discount.
        if (TYAppService.rate == 1f) {
            zk.setVisibility(View.GONE);
        }
        // Back reports a cancelled payment with the order amount through AppUtils.onPayReqFail
        // instead of simply closing.
        rootView.findViewById(Ry.id.tysdkn_game_pay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onPayReqFail(PAct.this,"取消支付",mParam.money);
            }
        });
        // Points are money / 10 and VIP value is money, each rounded to a whole number; for
        // example money 68.0 gives 7 points (6.8 rounds up) and 68.
        Double money = mParam.money;
        ((TextView) rootView.findViewById(Ry.id.tysdkn_game_pay_jf)).setText("" + Math.round(money / 10));
        ((TextView) rootView.findViewById(Ry.id.tysdkn_game_pay_vip)).setText("" + Math.round(money));
        mLand_view = rootView.findViewById(Ry.id.tysdkn_game_pay_right);
        mNo_land_view = rootView.findViewById(Ry.id.tysdkn_game_pay_bottom);
        mGameName = rootView.findViewById(Ry.id.tysdkn_game_pay_gamename);
        mPrice = rootView.findViewById(Ry.id.tysdkn_game_pay_price);
        mCurrentZK = rootView.findViewById(Ry.id.tysdkn_game_pay_zk);
        mNeedPay = rootView.findViewById(Ry.id.tysdkn_game_pay_pay);
        View land_zfb = rootView.findViewById(Ry.id.tysdkn_game_pay_land_zfb);
        mLand_zfb_s = rootView.findViewById(Ry.id.tysdkn_game_pay_land_zfb_s);
        View land_wx = rootView.findViewById(Ry.id.tysdkn_game_pay_land_wx);
        mLand_wx_s = rootView.findViewById(Ry.id.tysdkn_game_pay_land_wx_s);
        View land_wxg = rootView.findViewById(Ry.id.tysdkn_game_pay_land_wxg);
        mLand_wxg_s = rootView.findViewById(Ry.id.tysdkn_game_pay_land_wxg_s);
        View land_yb = rootView.findViewById(Ry.id.tysdkn_game_pay_land_yb);
        mLand_yb_s = rootView.findViewById(Ry.id.tysdkn_game_pay_land_yb_s);
        mLand_topay = rootView.findViewById(Ry.id.tysdkn_game_pay_land_topay);
        View no_land_zfb = rootView.findViewById(Ry.id.tysdkn_game_pay_no_land_zfb);
        mNo_land_zfb_s = rootView.findViewById(Ry.id.tysdkn_game_pay_no_land_zfb_s);
        View no_land_wx = rootView.findViewById(Ry.id.tysdkn_game_pay_no_land_wx);
        mNo_land_wx_s = rootView.findViewById(Ry.id.tysdkn_game_pay_no_land_wx_s);
        View no_land_wxg = rootView.findViewById(Ry.id.tysdkn_game_pay_no_land_wxg);
        mNo_land_wxg_s = rootView.findViewById(Ry.id.tysdkn_game_pay_no_land_wxg_s);
        View no_land_yb = rootView.findViewById(Ry.id.tysdkn_game_pay_no_land_yb);
        mNo_land_yb_s = rootView.findViewById(Ry.id.tysdkn_game_pay_no_land_yb_s);
        mNo_land_topay = rootView.findViewById(Ry.id.tysdkn_game_pay_no_land_topay);
        // Each option exists in both layouts with the same type code, and choose marks both
        // copies, so the two layouts never disagree.
        land_zfb.setOnClickListener(new PayTypeClick(1));
        land_wx.setOnClickListener(new PayTypeClick(2));
        land_yb.setOnClickListener(new PayTypeClick(3));
        land_wxg.setOnClickListener(new PayTypeClick(4));
        no_land_zfb.setOnClickListener(new PayTypeClick(1));
        no_land_wx.setOnClickListener(new PayTypeClick(2));
        no_land_yb.setOnClickListener(new PayTypeClick(3));
        no_land_wxg.setOnClickListener(new PayTypeClick(4));
        // Both pay buttons lead to toPay, which reads the shared payType, so it does not matter
        // which panel was clicked.
        mLand_topay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPay();
            }
        });
        mNo_land_topay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPay();
            }
        });
        AppUtils.setTextViewBackground(mLand_topay);
        AppUtils.setTextViewBackground(mNo_land_topay);
    }

    /**
     * Holds one pay type code and forwards every click to choose.
     */
    private class PayTypeClick implements View.OnClickListener {
        int type;

        PayTypeClick(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            choose(type);
        }
    }

    /**
     * Calls the click handler directly. PayTypeClick ignores its view, so null is accepted.
     */
    void firstChoose(int type) {
        clearChoice();
        new PayTypeClick(type).onClick(null);
    }

    /**
     * Fills the price, game name, discount and amount due. The price is money rounded HALF_UP to
     * two places, e.g. 6.0 gives "6.00". The discount shows rate * 10 rounded to two places and
     * printed as a double, e.g. rate 0.8 gives "8.0".
     */
    void setData() {
        BigDecimal price = new BigDecimal(mParam.money).setScale(2, BigDecimal.ROUND_HALF_UP);
        mPrice.setText(price.toString());
        String gameName = AppUtils.getApplicationName(this);
        mGameName.setText("" + gameName);
        if (TYAppService.rate > 0) {
            BigDecimal rate = new BigDecimal(TYAppService.rate * 10f);
            BigDecimal cuRate = rate.setScale(2, BigDecimal.ROUND_HALF_UP);
            double doubleValue = cuRate.doubleValue();
            mCurrentZK.setText(String.valueOf(doubleValue));
        }
        // Money goes through String into a Float, so the discounted product below is float
        // arithmetic.
        Float money = Float.valueOf(String.valueOf(mParam.money));
        // Balance payment (type 3) shows the undiscounted amount, e.g. 100 gives "100.00", while
        // other types multiply by rate, e.g. 100 at 0.8 gives "80.00".
        if (payType == 3) {
            String need = String.valueOf(money);
            BigDecimal needPay = new BigDecimal(need).setScale(2, BigDecimal.ROUND_HALF_UP);
            mNeedPay.setText(needPay.toString());
            this.price = needPay.toString();
        } else {
            String need = String.valueOf(money * TYAppService.rate);
            // With a rate of zero or below, the amount due and price are left unchanged.
            if (TYAppService.rate > 0) {
                BigDecimal needPay = new BigDecimal(need).setScale(2, BigDecimal.ROUND_HALF_UP);
                mNeedPay.setText(needPay.toString());
                this.price = needPay.toString();
            }
        }
        // Sets the button label to the type name plus "支付" and the price, e.g. "微信支付80.00";
        // payType 0 leaves the labels as they are.
        switch (payType) {
            case 1:
                setPayText("支付宝");
                break;
            case 2:
                setPayText("微信");
                break;
            case 3:
                setPayText("宇币");
                break;
            case 4:
                setPayText("微信官方");
                break;
        }
    }

    private void setPayText(String type) {
        mLand_topay.setText(type+"支付" + this.price);
        mNo_land_topay.setText(type+"支付" + this.price);
    }

    //选择了哪种支付
    void choose(int index) {
        clearChoice();
        // 支付方式： 1 支付宝，2微信，3余额，
        //4:微信官方
        switch (index) {
            case 1:
                payType = 1;
                mLand_zfb_s.setVisibility(View.VISIBLE);
                mNo_land_zfb_s.setVisibility(View.VISIBLE);
                break;
            case 2:
                payType = 2;
                mLand_wx_s.setVisibility(View.VISIBLE);
                mNo_land_wx_s.setVisibility(View.VISIBLE);
                break;
            case 4:
                payType = 4;
                mNo_land_wxg_s.setVisibility(View.VISIBLE);
                mLand_wxg_s.setVisibility(View.VISIBLE);
                break;
            case 3:
                payType = 3;
                mLand_yb_s.setVisibility(View.VISIBLE);
                mNo_land_yb_s.setVisibility(View.VISIBLE);
                break;
        }
        if (payType == 3){
            mYb_count_root1.setVisibility(View.VISIBLE);
            mYb_count_root2.setVisibility(View.VISIBLE);
        }else {
            mYb_count_root1.setVisibility(View.INVISIBLE);
            mYb_count_root2.setVisibility(View.INVISIBLE);
        }
        setData();
    }

    /**
     * Hides all eight marks, one per type in each of the two panels.
     */
    void clearChoice() {
        mLand_zfb_s.setVisibility(View.GONE);
        mLand_wx_s.setVisibility(View.GONE);
        mLand_yb_s.setVisibility(View.GONE);
        mNo_land_zfb_s.setVisibility(View.GONE);
        mNo_land_wx_s.setVisibility(View.GONE);
        mNo_land_yb_s.setVisibility(View.GONE);
        mNo_land_wxg_s.setVisibility(View.GONE);
        mLand_wxg_s.setVisibility(View.GONE);
    }


    /**
     * Passed to NetHandler.wd_Alipay. A message with what 1000 carries a result string that
     * PayResult parses: status "9000" is success, "8000" is pending, and anything else is failure.
     * Any other what counts as cancelled or interrupted. Every message ends by finishing the
     * activity.
     */
    private Handler aliHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        show("支付成功");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        show("支付结果确认中");
                    } else {
                        show("支付失败");
                    }
                    break;
                default:
                    show("支付取消或者支付过程供遇到的问题,中断了支付");
                    break;
            }
            finish();
        }
    };

    /**
     * Shows the progress dialog and starts the Alipay flow; only the failure callback acts here,
     * toasting the server's ErrorMsg text or a generic failure, while the final outcome arrives
     * through aliHandler.
     */
    private void goAlipay() {
        showDialog();
        NetHandler.wd_Alipay(this, mParam.order_no, aliHandler, new NetCallBack() {
            @Override
            public <T> void onInitSuccess(T mData) {
            }

            @Override
            public <T> void onInitFail(T message) {
                if (message != null) {
                    ErrorMsg msg = (ErrorMsg) message;
                    show("" + msg.msg);
                } else {
                    show("支付失败");
                }
            }
        });
    }

    /**
     * On success it URL-encodes the returned config and passes the order number, amount and config
     * to the init bean's getPayUrl, skipping that call when the bean is null. Both success and
     * failure dismiss the dialog and finish.
     */
    private void goWXPay() {
        final AlertDialog alertDialog = showDialog();
        NetHandler.wd_WXPay(mParam.order_no, new NewNetCallBack<WXGFBean>() {
            @Override
            public void onSuccess(WXGFBean mData) {
                alertDialog.dismiss();
                String officialweixinconfig = mData.officialweixinconfig;
                String order_no = mData.order_no;
                double payamount = mData.payamount;
                NewInitSdkBean newInitSdkBean = TYAppService.sNewInitSdkBean;
                if (newInitSdkBean != null){
                    String config = Uri.encode(officialweixinconfig);
                    // The amount is turned into text with Double.toString, e.g. 80.0 gives "80.0".
                    newInitSdkBean.getPayUrl(order_no,""+payamount,config);
                }
                finish();
            }
            @Override
            public void onFail(OnetError mOnetError) {
                if (mOnetError != null) {
                    show(mOnetError.getMsg()+"");
                } 
                alertDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * The "" prefix makes a null message show as "null" rather than throw.
     */
    void show(String msg) {
        Toast.makeText(this, "" + msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Used for payType 2. It sends the order number and real_amount as text, e.g. "80.0"; on
     * failure it toasts the server message, if any, after "支付失败" and finishes.
     */
    private void gowftPay() {
        showDialog();
        NetHandler.wd_WFTpay(this, mParam.order_no, mParam.real_amount + "", new NetCallBack() {
            @Override
            public <T> void onInitSuccess(T mData) {
            }

            @Override
            public <T> void onInitFail(T message) {
                String msg = "";
                if (message != null) {
                    ErrorMsg m = (ErrorMsg) message;
                    msg = m.msg;
                }
                show("支付失败 " + msg);
                finish();
            }
        });
    }

    /**
     * Balance payment: on success or failure it first requests the account again with no callback
     * and then finishes.
     */
    private void payYXB() {
        showDialog();
        NetHandler.wd_TYBPay(mParam.order_no, new NetCallBack() {
            @Override
            public <T> void onInitSuccess(T mData) {
                NetHandler.getpayaccount(null);
                show("支付成功 ");
                finish();
            }

            @Override
            public <T> void onInitFail(T message) {
                NetHandler.getpayaccount(null);
                show("支付失败 ");
                finish();
            }
        });
    }

    private void toPay() {
        switch (payType) {
            case 1:
                goAlipay();
                break;
            case 2:
                gowftPay();
                break;
            case 3:
                payYXB();
                break;
            case 4:
                goWXPay();
                break;
            default:
                break;
        }
    }

    /**
     * The only progress dialog, replaced by each showDialog call.
     */
    private AlertDialog mPayDialog;

    /**
     * Only one progress dialog exists at a time. It is kept in mPayDialog so onDestroy can dismiss it.
     */
    public  AlertDialog showDialog() {
        if (mPayDialog != null) mPayDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付中...");
        // builder.show() creates and displays the dialog; it is returned so goWXPay can dismiss it
        // from its callbacks.
        return mPayDialog = builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPayDialog != null) mPayDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LG.e("tyactivity", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        if (resultCode == 1180) {
            boolean success = data.getBooleanExtra("issc", false);
            if (success) {
                show("支付成功");
            } else {
                show("支付失败");
            }
            return;
        }
        if (data != null && data.getExtras() != null) {
            String result = data.getExtras().getString("resultCode");
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                show("支付成功");
            } else {
                show("支付失败");
            }
        }
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
