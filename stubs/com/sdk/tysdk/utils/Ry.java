// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

/** The ids of the pay screen, looked up by their names in the app's resources by init. */
public class Ry {
    public static class id {
        public static int tysdkn_game_pay_back;
        public static int tysdkn_game_pay_bottom;
        public static int tysdkn_game_pay_gamename;
        public static int tysdkn_game_pay_jf;
        public static int tysdkn_game_pay_jf_dialog;
        public static int tysdkn_game_pay_land_topay;
        public static int tysdkn_game_pay_land_wx;
        public static int tysdkn_game_pay_land_wx_s;
        public static int tysdkn_game_pay_land_wxg;
        public static int tysdkn_game_pay_land_wxg_s;
        public static int tysdkn_game_pay_land_yb;
        public static int tysdkn_game_pay_land_yb_s;
        public static int tysdkn_game_pay_land_zfb;
        public static int tysdkn_game_pay_land_zfb_s;
        public static int tysdkn_game_pay_no_land_topay;
        public static int tysdkn_game_pay_no_land_wx;
        public static int tysdkn_game_pay_no_land_wx_s;
        public static int tysdkn_game_pay_no_land_wxg;
        public static int tysdkn_game_pay_no_land_wxg_s;
        public static int tysdkn_game_pay_no_land_yb;
        public static int tysdkn_game_pay_no_land_yb_s;
        public static int tysdkn_game_pay_no_land_zfb;
        public static int tysdkn_game_pay_no_land_zfb_s;
        public static int tysdkn_game_pay_pay;
        public static int tysdkn_game_pay_price;
        public static int tysdkn_game_pay_right;
        public static int tysdkn_game_pay_vip;
        public static int tysdkn_game_pay_vip_dialog;
        public static int tysdkn_game_pay_yb_count_land;
        public static int tysdkn_game_pay_yb_count_land_root;
        public static int tysdkn_game_pay_yb_count_noland;
        public static int tysdkn_game_pay_yb_count_noland_root;
        public static int tysdkn_game_pay_zk;
        public static int tysdkn_pay_game_zk;
    }

    public static void init(Context context) {
        for (Field field : id.class.getFields()) {
            try {
                field.setInt(null, context.getResources().getIdentifier(field.getName(), "id", context.getPackageName()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
