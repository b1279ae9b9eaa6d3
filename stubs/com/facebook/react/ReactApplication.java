// Stand-in for React Native (its JS engine cannot run here): only what this app calls.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
