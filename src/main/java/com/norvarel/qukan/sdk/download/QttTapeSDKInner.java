/*
 * Keeps the SDK's process-wide state in one lazily created instance: the debug flag, the DTU, the
 * account id and the config fetched from the server. init stores the arguments, points the
 * UrlConstants hosts at test or live servers, starts a config fetch and reports an active time.
 * isSwitchOpen and getApkUrl read only the cached config, so they give false and null until a
 * fetch succeeds, or when the config is marked deleted. Once the config is cached, initConfig
 * answers from it; while it is still null, each call sends a new request.
 */
package com.norvarel.qukan.sdk.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norvarel.qukan.sdk.download.http.BaseResp;
import com.norvarel.qukan.sdk.download.http.HttpUtils;
import com.norvarel.qukan.sdk.download.http.IHttpCallback;
import com.norvarel.qukan.sdk.download.model.ConfigModel;
import com.norvarel.qukan.sdk.download.model.ConfigResp;
import com.norvarel.qukan.sdk.download.report.Report;
import com.norvarel.qukan.sdk.download.utils.DeviceUtil;
import com.norvarel.qukan.sdk.download.utils.UrlConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class QttTapeSDKInner {

    public static final String TAG = "QttTapeSDK";

    private boolean isDebug;
    private String dtu;
    private String accountId;
    /**
     * Set only by a successful fetch in initConfig, on the main thread since HttpTask posts its
     * callbacks there; nothing here resets it.
     */
    private ConfigModel configModel;

    private QttTapeSDKInner() {
    }

    public static QttTapeSDKInner getInstance() {
        return QttTapeSDKInner.Holder.INSTANCE;
    }

    private static class Holder {
        private static QttTapeSDKInner INSTANCE = new QttTapeSDKInner();
    }

    public boolean isDebug() {
        return isDebug;
    }

    public String getDtu() {
        return dtu;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean isSwitchOpen() {
        if (configModel == null || configModel.isDeleted()) {
            return false;
        }
        return configModel.isSwitchOpen(dtu);
    }

    public String getApkUrl() {
        if (configModel == null || configModel.isDeleted()) {
            return null;
        }
        return configModel.getApkUrl(dtu);
    }

    public void init(Context context, boolean isDebug, String dtu, String accountId) {
        this.isDebug = isDebug;
        String apkDtu = DeviceUtil.getDtu(context);
        // A non-empty DTU from DeviceUtil.getDtu wins over the argument; the argument is used only
        // when that value is null or empty.
        this.dtu = !TextUtils.isEmpty(apkDtu) ? apkDtu : dtu;
        this.accountId = accountId;

        Log.d(TAG, "init: "
                + " isDebug=" + isDebug
                + " apkDtu=" + apkDtu
                + " dtu=" + this.dtu
                + " accountId=" + accountId
        );

        // initHost must run first because initConfig builds its URL from UrlConstants.HOST_CONFIG
        // at call time.
        initHost(isDebug);
        initConfig(context, null);
        reportActiveTime(context);
    }

    private void initHost(boolean isDebug) {
        // Writes static fields, so the choice applies to every later request in the process.
        UrlConstants.HOST_LX = isDebug
                ? "http://test9-api-lx.example"
                : "https://api-lx.example";
        UrlConstants.HOST_WLX = isDebug
                ? "http://test5-api-wlx.example"
                : "https://api-wlx.example";
        UrlConstants.HOST_CONFIG = isDebug
                ? UrlConstants.HOST_CONFIG_DEV
                : UrlConstants.HOST_CONFIG_PRO;
    }

    public void initConfig(final Context context, final ISwitchCallback switchCallback) {
        // A cached config answers at once on the caller's thread, without a network call.
        if (configModel != null) {
            if (switchCallback != null) {
                switchCallback.onResult(isSwitchOpen());
            }
            return;
        }

        String url = UrlConstants.HOST_CONFIG + UrlConstants.URL_GET_CONFIG;
        HttpUtils.getInstance().get(url, null, ConfigResp.class, new IHttpCallback() {
            @Override
            public void onSuccess(BaseResp result) {
                ConfigResp resp = (ConfigResp) result;
                // A null body or null response leaves configModel null, so the callback gets false
                // and the next call fetches again.
                if (resp != null && resp.response != null) {
                    configModel = resp.response;
                }
                if (switchCallback != null) {
                    switchCallback.onResult(isSwitchOpen());
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (switchCallback != null) {
                    switchCallback.onFail(errCode, errMsg);
                }
            }
        });
    }

    private void reportActiveTime(Context context) {
        // Formats the current time in the device's default time zone, on a 24-hour clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(new Date());
        Map<String, String> map = new HashMap<>();
        map.put("active_time", time);
        Report.report(context, Report.CMD_TIME, map);
    }

}
