/*
 * Links the React Native message bridge to native services. initModule registers one handler for
 * each RNSocketConstants message. Each handler reads arguments from the vars map and settles the
 * JavaScript promise from the result of TPS sharing, payment, reporting, the secure encoder or the
 * game launcher. The static deviceId and readyPromise let the app-ready request and setDeviceInfo
 * arrive in either order: the later of the two resolves the promise with the device id and the
 * WeChat and QQ install flags. Failures are rejected with a numeric code string and the text from
 * errorCodeToString. navigateTo posts a NAVIGATE_TO message with a JSON link back to JavaScript.
 */
package com.dortaria;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.dortaria.modules.RNSocketConstants;
import com.dortaria.modules.RNSocketHandler;
import com.dortaria.modules.RNSocketModule;
import com.inno.innosecure.InnoSecureUtils;
import com.jaltetro.laya_runtime.LayaRuntimeActivity;
import com.jaltetro.tps.TPS;
import com.jaltetro.tps.pay.PayModule;
import com.jaltetro.tps.pay.wechat.WechatPayInfo;
import com.jaltetro.tps.share.ShareInfo;
import com.jaltetro.tps.share.ShareModule;

import java.util.HashMap;
import java.util.Map;

public class MainModule {

    /**
     * An app-ready promise waiting for the device id, held only while deviceId is null. It is
     * cleared right after being resolved so it never settles twice.
     */
    private static Promise readyPromise = null;
    /**
     * Set once the device id is known. After that, app-ready requests resolve at once instead of
     * waiting.
     */
    private static String deviceId = null;

    /**
     * Stores the id first, so a later app-ready request takes the immediate path. If a request is
     * already waiting, it gets the same map the immediate path builds, with install checks run
     * against the given context.
     */
    public static void setDeviceInfo(String did, final Context context) {
        deviceId = did;
        if (readyPromise != null) {
            WritableMap map = Arguments.createMap();
            map.putString("device_id", did);
            map.putBoolean("isWechatInstalled", TPS.getInstance().Share.isInstall(context, ShareModule.TYPE_WECHAT));
            map.putBoolean("isQQInstalled", TPS.getInstance().Share.isInstall(context, ShareModule.TYPE_QQ));
            readyPromise.resolve(map);
            readyPromise = null;
        }
    }

    /**
     * The handlers exist only after this runs, so it has to be called before JavaScript sends any
     * of these messages.
     */
    public static void initModule() {
        RNSocketModule.register(RNSocketConstants.SEND_CLICK_QTT_RED, new RNSocketHandler() {
            @Override
            public void handle(Activity activity, Map<String, Object> vars, final Promise promise) {
                // A missing "type" becomes an empty string. The promise settles only when the
                // install listener reports, and it resolves with the reward flag.
                MainApplication.install(vars.get("type") == null ? "" : (String) vars.get("type"), new MainApplication.InstallListener() {
                    @Override
                    public void onInstallReward(boolean res) {
                        WritableMap map = Arguments.createMap();
                        map.putBoolean("reward", res);
                        promise.resolve(map);
                    }
                });
            }
        });
        RNSocketModule.register(RNSocketConstants.SEND_SHOW_QTT_RED, new RNSocketHandler() {
            @Override
            public void handle(Activity activity, Map<String, Object> vars, final Promise promise) {
                // The same pattern as the reward handler: an empty string for a missing type, then
                // resolution with the "show" flag from the listener.
                MainApplication.checkShowRed(vars.get("type") == null ? "" : (String) vars.get("type"), new MainApplication.ShowListener() {
                    @Override
                    public void onShowRed(boolean res) {
                        WritableMap map = Arguments.createMap();
                        map.putBoolean("show", res);
                        promise.resolve(map);
                    }
                });
            }
        });
        RNSocketModule.register(RNSocketConstants.SEND_APP_READY, new RNSocketHandler() {
            @Override
            public void handle(Activity activity, Map<String, Object> vars, Promise promise) {
                // With the device id already known, the request resolves now. Otherwise the
                // promise is parked for setDeviceInfo.
                if (deviceId != null) {
                    WritableMap map = Arguments.createMap();
                    map.putString("device_id", deviceId);
                    map.putBoolean("isWechatInstalled", TPS.getInstance().Share.isInstall(activity.getBaseContext(), ShareModule.TYPE_WECHAT));
                    map.putBoolean("isQQInstalled", TPS.getInstance().Share.isInstall(activity.getBaseContext(), ShareModule.TYPE_QQ));
                    promise.resolve(map);
                } else {
                    // Only one promise is kept, so a second ready request made before
                    // setDeviceInfo replaces the first.
                    readyPromise = promise;
                }
            }
        });
        RNSocketModule.register(RNSocketConstants.SEND_DATA_REPORT, new RNSocketHandler() {
            @Override
            public void handle(Activity activity, Map<String, Object> vars, Promise promise) {
                // Missing keys become empty strings, and the event name is event followed by
                // action, so event "game" with action "start" is reported as "gamestart".
                String event = vars.get("event") == null ? "" : (String) vars.get("event");
                String action = vars.get("action") == null ? "" : (String) vars.get("action");
                String type = vars.get("type") == null ? "" : (String) vars.get("type");
                // An empty type sends a plain event, "begin" and "end" start and stop a timed
                // event under the same combined name, and any other type is rejected with code
                // 100.
                if (type.equals("")){
                    TPS.getInstance().Report.event(event + action);
                    promise.resolve(null);
                }else {
                    if (type.equals("begin")){
                        TPS.getInstance().Report.beginTimeEvent(event + action);
                        promise.resolve(null);
                    } else if (type.equals("end")){
                        TPS.getInstance().Report.endTimeEvent(event + action);
                        promise.resolve(null);
                    } else {
                        promise.reject("100", errorCodeToString(100));
                    }
                }
            }
        });
        RNSocketModule.register(RNSocketConstants.SEND_WECHAT_LOGIN, new RNSocketHandler() {
            @Override
            public void handle(Activity activity, Map<String, Object> vars, final Promise promise) {
                TPS.getInstance().Share.login(activity, new ShareModule.CallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        // The login result is cast to String and returned to JavaScript as "code".
                        // A cancel is rejected with code 2, and other failures are rejected with
                        // the SDK's own code.
                        String code = (String) result;
                        WritableMap m = Arguments.createMap();
                        m.putString("code", code);
                        promise.resolve(m);
                    }

                    @Override
                    public void onCancel() {
                        promise.reject("2", errorCodeToString(2));
                    }

                    @Override
                    public void onError(int errorCode) {
                        promise.reject(errorCode + "", errorCodeToString(errorCode));
                    }
                });
            }
        });
        RNSocketModule.register(RNSocketConstants.SEND_SHARE_LINK, new RNSocketHandler() {
            @Override
            public void handle(Activity activity, Map<String, Object> vars, final Promise promise) {
                // The values are cast without null checks, so a missing key passes null into
                // ShareInfo.
                String type = (String) vars.get("type");
                String shareType = (String) vars.get("share_type");
                String url = (String) vars.get("link");
                String title = (String) vars.get("title");
                String imgUrl = (String) vars.get("image");
                String description = (String) vars.get("desc");
                ShareInfo info = new ShareInfo(type, shareType, url, title, imgUrl, description);
                TPS.getInstance().Share.share(activity, info, new ShareModule.CallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        promise.resolve(null);
                    }

                    @Override
                    public void onCancel() {
                        promise.reject("2", errorCodeToString(2));
                    }

                    @Override
                    public void onError(int errorCode) {
                        promise.reject(errorCode + "", errorCodeToString(errorCode));
                    }
                });
            }
        });
        RNSocketModule.register(RNSocketConstants.SEND_ERROR_REPORT, new RNSocketHandler() {
            @Override
            public void handle(Activity activity, Map<String, Object> vars, Promise promise) {
                // Without an "error" value, nothing is reported and the call is rejected with code
                // 100, "invalid input".
                if (vars.get("error") != null) {
                    String error = (String) vars.get("error");
                    TPS.getInstance().Report.error(error);
                    promise.resolve(null);
                } else {
                    promise.reject("100", errorCodeToString(100));
                }
            }
        });
        RNSocketModule.register(RNSocketConstants.SEND_USER_ID, new RNSocketHandler() {
            @Override
            public void handle(Activity activity, Map<String, Object> vars, Promise promise) {
                // Sets the member id for later reports. A missing "user_id" is rejected with code
                // 100.
                if (vars.get("user_id") != null) {
                    String user_id = (String) vars.get("user_id");
                    TPS.getInstance().Report.setMemberId(user_id);
                    promise.resolve(null);
                } else {
                    promise.reject("100", errorCodeToString(100));
                }
            }
        });
        RNSocketModule.register(RNSocketConstants.SEND_ENCODE, new RNSocketHandler() {
            @Override
            public void handle(Activity activity, Map<String, Object> vars, Promise promise) {
                if (vars.get("msg") != null) {
                    WritableMap m = Arguments.createMap();
                    // secureSo turns the message into bytes using the application context and
                    // APPLICATION_ID. NO_WRAP keeps the Base64 text on one line, with no line
                    // breaks inside the returned "code".
                    String base64_encode = Base64.encodeToString(InnoSecureUtils.secureSo(activity.getApplicationContext(), (String) vars.get("msg"), BuildConfig.APPLICATION_ID), Base64.NO_WRAP);
                    m.putString("code", base64_encode);
                    promise.resolve(m);
                } else {
                    promise.reject("100", errorCodeToString(100));
                }
            }
        });
        RNSocketModule.register(RNSocketConstants.SEND_START_GAME, new RNSocketHandler() {
            @Override
            public void handle(final Activity activity, Map<String, Object> vars, Promise promise) {
                Log.e("LRM","handle: start");
                // Both "platform" and "url" are needed. The outcome goes back to JavaScript
                // through navigateTo links, and the promise is not used on any path.
                if (vars.get("platform") != null && vars.get("url") != null) {
                    String platform = (String) vars.get("platform");
                    switch (platform) {
                        case RNSocketConstants.SEND_START_GAME_PLATFORM_LAYA:
                            // "timeout" is cast to Double, the type a JavaScript number takes in
                            // the vars map.
                            LayaRuntimeActivity.start(activity, (String) vars.get("url"),(Double) vars.get("timeout"));
                            // The delegate is set again on each launch. Each game ending maps to a
                            // gameruntime link type: 1 for exit, 101 for timeout and 102 for
                            // unload. The last two match errorCodeToString's "timeout" and
                            // "unload".
                            LayaRuntimeActivity.setDelegate(new LayaRuntimeActivity.LayaRuntimeDelegate() {
                                @Override
                                public void onGameExit() {
                                    navigateTo("{\"link\": \"hldz://hldz.me/gameruntime?type=1\"}");
                                }

                                @Override
                                public void onGameTimeout() {
                                    navigateTo("{\"link\": \"hldz://hldz.me/gameruntime?type=101\"}");
                                }

                                @Override
                                public void onGameUnload() {
                                    navigateTo("{\"link\": \"hldz://hldz.me/gameruntime?type=102\"}");
                                }
                            });
                            break;
                        // Any platform other than the Laya one is ignored and produces no
                        // navigation.
                        default:
                            break;
                    }
                } else {
                    // Type 100 matches errorCodeToString's "invalid input" for a missing platform
                    // or url.
                    navigateTo("{\"link\": \"hldz://hldz.me/gameruntime?type=100\"}");
                }
            }
        });
        RNSocketModule.register(RNSocketConstants.SEND_WECHAT_PAY, new RNSocketHandler() {
            @Override
            public void handle(Activity activity, Map<String, Object> vars, final Promise promise) {
                // All payment fields are cast to String without checks. The caller must send each
                // one as a string, or the cast throws.
                String appid = (String) vars.get("appid");
                String partnerid = (String) vars.get("partnerid");
                String prepayid = (String) vars.get("prepayid");
                String noncestr = (String) vars.get("noncestr");
                String timestamp = (String) vars.get("timestamp");
                String packageValue = (String) vars.get("packageValue");
                String sign = (String) vars.get("sign");
                String extData = (String) vars.get("extData");
                WechatPayInfo i = new WechatPayInfo(appid, partnerid, prepayid, noncestr, timestamp, packageValue, sign, extData);
                TPS.getInstance().Pay.wechatPay(activity, i, new PayModule.CallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        promise.resolve(null);
                    }

                    @Override
                    public void onCancel() {
                        promise.reject("2", errorCodeToString(2));
                    }

                    @Override
                    public void onError(int errorCode) {
                        promise.reject(errorCode + "", errorCodeToString(errorCode));
                    }
                });
            }
        });
    }

    /**
     * Maps the codes used in this class to short texts: 2 for cancel and 100 for invalid input.
     * Any code not listed, such as 0 or 4, returns an empty string.
     */
    private static String errorCodeToString(int errorCode) {
        String errMsg = "";
        switch (errorCode) {
            case 1:
                errMsg = "uninstall";
                break;
            case 2:
                errMsg = "cancel";
                break;
            case 3:
                errMsg = "error";
                break;
            case 100:
                errMsg = "invalid input";
                break;
            case 101:
                errMsg = "timeout";
                break;
            case 102:
                errMsg = "unload";
                break;
        }
        return errMsg;
    }

    /**
     * Wraps the JSON text under the "uri" key and posts it as a NAVIGATE_TO message for JavaScript
     * to route.
     */
    public static void navigateTo(String uri) {
        Map<String, Object> m = new HashMap<>();
        m.put("uri", uri);
        RNSocketModule.post(RNSocketConstants.NAVIGATE_TO, m);
    }
}
