// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.utils;

import android.app.AlertDialog;
import android.content.Context;

public class Dialogs {
    public static AlertDialog showMessageDialog(Context context, String title, String msg, String button) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(button, null).show();
    }
}
