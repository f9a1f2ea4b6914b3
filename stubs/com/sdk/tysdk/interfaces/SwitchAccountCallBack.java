// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.interfaces;

public interface SwitchAccountCallBack {
    void switchAccount();
}
