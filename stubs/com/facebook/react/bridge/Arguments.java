// Stand-in for React Native (its JS engine cannot run here): only what this app calls.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap(new HashMap<String, Object>());
    }

    public static WritableMap makeNativeMap(Map<String, Object> map) {
        return new JavaOnlyMap(map);
    }
}
