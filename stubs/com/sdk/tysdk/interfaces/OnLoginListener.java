// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.interfaces;

import com.sdk.tysdk.bean.ErrorMsg;
import com.sdk.tysdk.bean.LoginSucParam;
import com.sdk.tysdk.bean.RealNameInfo;

public interface OnLoginListener {
    void loginSuccess(LoginSucParam param, RealNameInfo info);

    void loginError(ErrorMsg error);
}
