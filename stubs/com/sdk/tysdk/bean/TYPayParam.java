// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.bean;

import java.io.Serializable;

public class TYPayParam implements Serializable {
    public String roleid;
    public Double money;
    public String serverid;
    public String productname;
    public String productdesc;
    public String attach;
    public String remark;
    public String order_no;
    public String real_amount;
    public float rate;
}
