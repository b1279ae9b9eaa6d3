/*
 * Parses a JSON string into an instance of the given class, using a new Gson on each call. Only
 * syntax errors are caught.
 */
package com.norvarel.qukan.sdk.download.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {
    /**
     * 解析失败时返回null
     */
    public static <T> T toObj(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
