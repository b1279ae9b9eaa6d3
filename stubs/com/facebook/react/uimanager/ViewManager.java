// Stand-in for React Native (its JS engine cannot run here): no view managers are made here.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
