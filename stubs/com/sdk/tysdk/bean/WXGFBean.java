// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.bean;

public class WXGFBean {
    public String officialweixinconfig;
    public String order_no;
    public double payamount;
}
