// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.bean;

public class TYParam {
    public String TY_APPID;
    public String TY_CLIENTID;
    public String TY_CLIENTKEY;
}
