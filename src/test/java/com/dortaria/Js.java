/*
 * Records resolve and reject in public fields and fails the test if a promise settles twice. call
 * builds a native map from alternating keys and values, sends it through the module of the host's
 * current React context, then idles the main looper once. Work that finishes later needs await,
 * which polls a condition. logged searches Robolectric's captured log for an exact message.
 */
package com.dortaria;

import com.dortaria.modules.RNSocketModule;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Plays JS: calls the socket module of the app's React context, and reads the promise. */
public class Js implements Promise {
    /**
     * True once resolve or reject has run; code stays null on resolve, which map() uses to tell
     * the two apart.
     */
    public boolean settled;
    public Object value;
    public String code;
    public String message;

    public static Js call(String name, Object... keysAndValues) {
        Map<String, Object> vars = new HashMap<>();
        // Reads pairs two at a time, e.g. ("msg", "hello") becomes {msg=hello}; an odd count
        // throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            vars.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Js promise = new Js();
        ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactContext()
                .getNativeModule(RNSocketModule.class).send(name, Arguments.makeNativeMap(vars), promise);
        // Runs tasks posted to the main thread, so handlers that answer there settle before call
        // returns.
        ShadowLooper.idleMainLooper();
        return promise;
    }

    /** The resolved map, as JS reads it. */
    public Map<String, Object> map() {
        // Fails with the rejection code and message when the promise was rejected or never
        // settled.
        assertTrue("not resolved: " + code + " " + message, settled && code == null);
        return ((ReadableMap) value).toHashMap();
    }

    @Override
    public void resolve(Object value) {
        assertFalse("settled twice", settled);
        settled = true;
        this.value = value;
    }

    @Override
    public void reject(String code, String message) {
        assertFalse("settled twice", settled);
        settled = true;
        this.code = code;
        this.message = message;
    }

    /** Lets background work and the main looper run until the condition holds (5 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each pass sleeps 20 ms for background threads, then runs main-looper tasks; the
        // condition is checked once more after the loop, so the last pass counts.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.call());
    }

    public static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Exact match, e.g. "event: login_click" under tag Analytics.
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
