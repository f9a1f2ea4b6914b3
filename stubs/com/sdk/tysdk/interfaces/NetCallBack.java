// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.interfaces;

public interface NetCallBack {
    <T> void onInitSuccess(T response);

    <T> void onInitFail(T response);
}
