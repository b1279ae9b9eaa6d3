/*
 * One-method callback taking an activity, a value map and a React Native Promise.
 */
package com.dortaria.modules;

import android.app.Activity;

import com.facebook.react.bridge.Promise;

import java.util.Map;

public interface RNSocketHandler {
    void handle(Activity activity,Map<String,Object> map, Promise promise);
}
