// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.bean;

public class OnetError {
    private final String msg;

    public OnetError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
