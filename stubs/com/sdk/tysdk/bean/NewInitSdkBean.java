// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.bean;

import android.util.Log;

/** What the platform sends at start: the two info texts and the official WeChat pay page. */
public class NewInitSdkBean {
    public String jifenjieshao;
    public String vipjieshao;

    public String getPayUrl(String order_no, String amount, String config) {
        String url = "https://pay.example/wxpay?order_no=" + order_no + "&amount=" + amount + "&config=" + config;
        Log.i("TYSDK", "getPayUrl " + url);
        return url;
    }
}
