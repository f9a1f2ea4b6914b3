// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.bean;

public class ErrorMsg {
    public int code;
    public String msg;

    public ErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
