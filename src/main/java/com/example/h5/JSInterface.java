/*
 * Passes the page's two calls to the activity's Handler as messages, so the work runs on that
 * Handler's looper and not on the thread the page calls from.
 */
package com.example.h5;

import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * Bridge object "android" for page scripts. Each call is handed to the activity's handler: what 1
 * pays, what 2 uploads role data, with the page's string as obj.
 */
public class JSInterface {
    private Handler mHandler;

    public JSInterface(Handler handler) {
        mHandler = handler;
    }

    @JavascriptInterface
    public void doPay(String str) {
        // obtainMessage takes a Message from the shared pool; str is never checked, so a null from
        // the page reaches the handler as obj.
        mHandler.sendMessage(mHandler.obtainMessage(1, str));
    }

    @JavascriptInterface
    public void uploadInfo(String str) {
        mHandler.sendMessage(mHandler.obtainMessage(2, str));
    }
}
