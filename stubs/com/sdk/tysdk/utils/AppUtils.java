// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

public class AppUtils {
    public static boolean isLand(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Reports a payment that did not happen and closes the pay screen. */
    public static void onPayReqFail(Activity activity, String msg, Double money) {
        Log.i("TYSDK", "onPayReqFail " + msg + " money=" + money);
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /** A plain solid blue for the pay buttons, under their white text. */
    public static void setTextViewBackground(TextView view) {
        view.setBackgroundColor(0xFF1976D2);
    }
}
