// Stand-in for React Native (its JS engine cannot run here): an empty root view in place of the
// JS UI; the resumed activity is the React context's current one, and back press goes to JS.
package com.facebook.react;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public abstract class ReactActivity extends AppCompatActivity {

    protected abstract String getMainComponentName();

    private ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        getReactNativeHost().getReactContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactNativeHost().getReactContext().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactNativeHost().getReactContext().setCurrentActivity(null);
    }

    @Override
    public void onBackPressed() {
        getReactNativeHost().getReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("hardwareBackPress", null);
    }
}
