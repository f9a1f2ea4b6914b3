// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.tygrm.sdk.net;

public class TYR_KA {
    public static String K;
}
