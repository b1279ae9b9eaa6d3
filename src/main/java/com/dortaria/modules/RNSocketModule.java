/*
 * Keeps a static table from names to handlers and the latest React context, so handlers registered
 * from anywhere are found and post works from static code. send looks up the handler by name and
 * passes it the current activity, the arguments as a HashMap and the promise, which that handler
 * is left to settle. Unknown names are rejected with code "0".
 */
package com.dortaria.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

/**
 * The one native module JS talks to: calls reach the handler registered under their name, and
 * events go back to JS through post.
 */
public class RNSocketModule extends ReactContextBaseJavaModule {
    /**
     * Shared by all module instances; registering a name again replaces the earlier handler.
     */
    private static final Map<String, RNSocketHandler> handlers = new HashMap<>();
    /**
     * Replaced by each new module instance, so post targets the most recently created React
     * context.
     */
    private static ReactApplicationContext sReactContext;

    public RNSocketModule(ReactApplicationContext reactContext) {
        super(reactContext);
        sReactContext = reactContext;
    }

    @Override
    public String getName() {
        return RNSocketConstants.MODULE_NAME;
    }

    public static void register(String name, RNSocketHandler handler) {
        handlers.put(name, handler);
    }

    @ReactMethod
    public void send(String name, ReadableMap map, Promise promise) {
        RNSocketHandler handler = handlers.get(name);
        if (handler == null) {
            promise.reject("0", "no handler " + name);
            return;
        }
        // getCurrentActivity can be null when no activity is in front; the handler receives it as
        // is.
        handler.handle(getCurrentActivity(), map.toHashMap(), promise);
    }

    public static void post(String event, Map<String, Object> map) {
        // Events posted before any module has been created are dropped without notice.
        if (sReactContext != null) {
            sReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(event, Arguments.makeNativeMap(map));
        }
    }
}
