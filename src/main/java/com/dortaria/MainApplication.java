/*
 * Hosts the React Native app and wraps the download SDK's switch, install-check, download and
 * report calls for the rest of the app. onCreate stores the instance in a static field and then
 * sets up MainModule with the device's ANDROID_ID. The static helpers initQTT, checkShowRed and
 * install all pass that instance to the SDK, so they need onCreate to have run first. checkShowRed
 * and install both ask the SDK whether the switch is open and then answer their listener
 * asynchronously with one boolean. Events go to the SDK through report, tagged with the caller's
 * type.
 */
package com.dortaria;

import android.app.Application;
import android.provider.Settings;

import com.dortaria.modules.RNSocketPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.norvarel.qukan.sdk.download.ISwitchCallback;
import com.norvarel.qukan.sdk.download.QttTapeSDK;
import com.norvarel.qukan.sdk.download.report.Report;
import com.norvarel.qukan.sdk.download.task.ITaskCallback;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainApplication extends Application implements ReactApplication {
    /**
     * Null until onCreate runs, and the static helpers below pass it to the SDK as the context.
     */
    private static MainApplication instance;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // Native packages the React host loads: the socket bridge module that JS calls, and
            // the splash screen package.
            return Arrays.<ReactPackage>asList(new RNSocketPackage(), new SplashScreenReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before module setup so the static helpers below already see a context.
        instance = this;
        MainModule.initModule();
        // Settings.Secure.getString returns null when no ANDROID_ID is stored, and that null is
        // passed on unchanged; BridgeTest relies on a later onCreate supplying the id.
        MainModule.setDeviceInfo(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), this);
    }

    /**
     * The flavor is the app's DTU for the download SDK.
     */
    public static void initQTT() {
        // Uses instance, so it must run after onCreate; the debug flag follows the build type.
        QttTapeSDK.init(instance, BuildConfig.DEBUG, BuildConfig.FLAVOR, "YOUR_QTT_ACCOUNT_ID");
    }

    /**
     * Receives true only when the download task reports a launch or install success; a closed
     * switch, a failed switch query and any other task event all give false.
     */
    public interface InstallListener {
        void onInstallReward(boolean res);
    }

    /**
     * Receives false both when the switch is closed or the app is installed and when the switch
     * query itself fails.
     */
    public interface ShowListener {
        void onShowRed(boolean res);
    }

    /**
     * The red packet shows only with the switch open and the app not installed yet.
     */
    public static void checkShowRed(final String type, final ShowListener listener) {
        QttTapeSDK.isSwitchOpen(instance, new ISwitchCallback() {
            @Override
            public void onResult(boolean isOpen) {
                // Because of the short-circuit, the install check runs only once the switch has
                // answered open.
                boolean show = isOpen && !QttTapeSDK.isQttInstalled(instance);
                if (show) {
                    // The show event is reported only when the red packet will be shown, and
                    // before the listener hears of it.
                    report(Report.CMD_SHOW, type);
                }
                listener.onShowRed(show);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                listener.onShowRed(false);
            }
        });
    }

    /**
     * With the switch open, download launches the app when it is installed, else downloads and
     * installs it. The reward is earned once the app or its installer has started.
     */
    public static void install(final String type, final InstallListener listener) {
        // The click is reported before the switch check, so it is counted even when the switch is
        // closed or the query fails.
        report(Report.CMD_CLICK, type);
        QttTapeSDK.isSwitchOpen(instance, new ISwitchCallback() {
            @Override
            public void onResult(boolean isOpen) {
                if (!isOpen) {
                    listener.onInstallReward(false);
                    return;
                }
                // The listener is called once for each event the task reports, each time with its
                // own boolean.
                QttTapeSDK.download(instance, true, new ITaskCallback() {
                    @Override
                    public void call(int eventType) {
                        listener.onInstallReward(eventType == CT_LAUNCH_SUCCESS || eventType == CT_INSTALL_SUCCESS);
                    }
                });
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                listener.onInstallReward(false);
            }
        });
    }

    /**
     * Wraps the caller's type in a one-entry map, e.g. report(CMD_CLICK, "home") sends
     * {type=home}.
     */
    private static void report(int cmd, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        QttTapeSDK.report(instance, cmd, map);
    }
}
