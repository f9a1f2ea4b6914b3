// Stand-in for the outside game SDK, which no registry serves: only what the app calls.
package com.sdk.tysdk.utils;

import com.google.gson.Gson;

public class JsonUtil {
    public static <T> T parseJsonToBean(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
