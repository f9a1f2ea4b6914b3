// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.ui;

import android.content.Context;

import com.sdk.tysdk.bean.NewInitSdkBean;

import java.math.BigDecimal;

public class TYAppService {
    public static boolean isWeiduan;
    public static float rate;
    public static BigDecimal usertyb;
    public static NewInitSdkBean sNewInitSdkBean;
    /** Kept by initSDK: the stand-in reads its stored data through it. */
    public static Context context;
}
