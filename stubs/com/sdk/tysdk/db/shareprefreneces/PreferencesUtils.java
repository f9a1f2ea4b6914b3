// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.db.shareprefreneces;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stand-in keeps what the real SDK and its server would hold in SharedPreferences "tysdk": the
 * signed-in account (mem_id, user_token), agree_time, the balance tyb_num, and each order as
 * amount_&lt;order_no&gt; and real_amount_&lt;order_no&gt;. A run or test stores them.
 */
public class PreferencesUtils {
    public static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("tysdk", Context.MODE_PRIVATE);
    }

    public static String getAGREE_TIME(Context context) {
        return sp(context).getString("agree_time", "");
    }
}
