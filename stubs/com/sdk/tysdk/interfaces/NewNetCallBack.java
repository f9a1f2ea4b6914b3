// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.interfaces;

import com.sdk.tysdk.bean.OnetError;

public interface NewNetCallBack<T> {
    void onSuccess(T data);

    void onFail(OnetError error);
}
