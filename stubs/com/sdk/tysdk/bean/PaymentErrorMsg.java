// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.bean;

public class PaymentErrorMsg {
    public String msg;
    public int code;
}
