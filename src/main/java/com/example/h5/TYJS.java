/*
 * Bridges a WebView page and native code. changeActivity, exposed to JavaScript, parses a message
 * of the form {action, params} and for "orderpay" hands the order number to
 * H5Callback.checkorder_. loadFunc calls a named page function with escaped single-quoted string
 * arguments, posted to the WebView's queue.
 */
package com.example.h5;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class TYJS {
    private Activity mActivity;
    /**
     * Receives the order numbers that the page submits through changeActivity.
     */
    H5Callback h5Callback;

    public TYJS(Activity pActivity, H5Callback callback) {
        mActivity = pActivity;
        h5Callback = callback;
    }

    @JavascriptInterface
    public void changeActivity( String message) {
        // Bad JSON, missing keys and unknown actions all throw, and the empty catch swallows them,
        // so the page gets no error back.
        try {
            JSONObject baseObj = new JSONObject(message);
            if (!(baseObj.has("action")&&baseObj.has("params"))){
                throw new Exception("参数错误");
            }
            // params is read as text and parsed again, so it parses whether it arrives as a nested
            // object or as a JSON string.
            String params = baseObj.getString("params");
            JSONObject obj = new JSONObject(params);
            String action = baseObj.getString("action");
            switch (action){
                case "orderpay"://订单支付action=orderpay
                    // optString returns an empty string when order_no is missing, which the check
                    // below rejects with a toast.
                    String order_no = obj.optString("order_no");
                    if (TextUtils.isEmpty(order_no)) {
                        Toast.makeText(mActivity, "_未获取订单号_", Toast.LENGTH_LONG).show();
                        return;
                    }
                    h5Callback.checkorder_(order_no);
                    break;
                default:
                    throw new Exception("未知的方法");
            }
        }catch (Exception e){

        }
    }

    // Escapes backslashes, single quotes and line breaks so the text stays inside a single-quoted JS string
    private static String escapeJs(String text) {
        if (text == null) return null;
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Skips a null view, an empty name or the literal "undefined". For func "cb" and value "it's"
     * the page runs cb('it\'s'); a null value becomes the text cb('null').
     */
    public void loadFunc(final WebView mWebView, final String func, final String value) {
        if (mWebView == null) return;
        if (TextUtils.isEmpty(func)) return;
        if (TextUtils.equals("undefined", func)) return;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript: " + func + "('" + escapeJs(value) + "')");
            }
        });
    }
    /**
     * Two-argument form with index first, e.g. func "cb", index "1", value "ok" runs cb('1','ok').
     */
    public void loadFunc(final WebView mWebView, final String func, final String index, final String value) {
        if (mWebView == null) return;
        if (TextUtils.isEmpty(func)) return;
        if (TextUtils.equals("undefined", func)) return;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript: " + func + "('"+escapeJs(index)+"','" + escapeJs(value) + "')");
            }
        });
    }

}
