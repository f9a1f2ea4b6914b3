// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.utils;

/** Reads a pay app answer of the form resultStatus={..};result={..};memo={..}. */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String raw) {
        for (String part : raw.split(";")) {
            int open = part.indexOf("={");
            if (open < 0 || !part.endsWith("}")) continue;
            String key = part.substring(0, open);
            String value = part.substring(open + 2, part.length() - 1);
            if (key.equals("resultStatus")) resultStatus = value;
            else if (key.equals("result")) result = value;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
