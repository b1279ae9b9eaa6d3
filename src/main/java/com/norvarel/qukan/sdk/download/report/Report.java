/*
 * Sends fire-and-forget event reports as GET requests through HttpUtils, with a null callback so
 * the reply is not used. Each method builds a map of fixed fields, including the current dtu from
 * QttTapeSDKInner, then merges the caller's params. Those params override any fixed key of the
 * same name.
 */
package com.norvarel.qukan.sdk.download.report;

import android.content.Context;
import android.text.TextUtils;

import com.norvarel.qukan.sdk.download.QttTapeSDKInner;
import com.norvarel.qukan.sdk.download.http.BaseEmptyResp;
import com.norvarel.qukan.sdk.download.http.HttpUtils;
import com.norvarel.qukan.sdk.download.utils.DeviceUtil;
import com.norvarel.qukan.sdk.download.utils.MD5Utils;
import com.norvarel.qukan.sdk.download.utils.UrlConstants;

import java.util.HashMap;
import java.util.Map;

public class Report {
    /**
     * Event codes sent as the cmd query value by report.
     */
    public static final int CMD_CLICK = 10000;
    public static final int CMD_TIME = 10001;
    public static final int CMD_SHOW = 10003;

    /**
     *
     * @param context  context
     * @param cmd CMD_CLICK, CMD_TIME or CMD_SHOW
     * @param params 业务需要的点位参数
     */
    public static void report(Context context, int cmd, Map<String, String> params) {
        // The fixed fields go in first so that putAll below lets caller params replace them; for
        // example, a caller "type" of "5" wins over "2".
        Map<String, String> para = new HashMap<>();
        para.put("cmd", String.valueOf(cmd));
        para.put("type", "2");
        para.put("dtu", QttTapeSDKInner.getInstance().getDtu());
        para.put("platform", "qttdownloadersdk");
        para.put("deviceId", DeviceUtil.getDeviceCode(context));

        if (params != null && !params.isEmpty()){
            para.putAll(params);
        }
        HttpUtils.getInstance().get(UrlConstants.HOST_WLX + UrlConstants.URL_REPORT,para,BaseEmptyResp.class,null);
    }


    /**
     * DownloadManager calls this with null params each time a download is enqueued, retries
     * included, so one task can report several times.
     */
    public static void reportApk(Context context, Map<String,String> params){
        // The device code is sent only as a lowercase MD5 hex digest; an empty code is sent
        // unchanged, without hashing.
        String udid_md5 = DeviceUtil.getDeviceCode(context);
        if (!TextUtils.isEmpty(udid_md5)) {
            udid_md5 = MD5Utils.getMD5Code(udid_md5);
            if (!udid_md5.isEmpty()) {
                udid_md5 = udid_md5.toLowerCase();
            }
        }
        Map<String,String> para = new HashMap<>();
        para.put("platform","qttdownloadersdk");
        para.put("udid_md5",udid_md5);
        para.put("account_id",QttTapeSDKInner.getInstance().getAccountId());
        para.put("dtu",QttTapeSDKInner.getInstance().getDtu());
        para.put("feedback_type","android");
        para.put("access_type","1");
        if (params != null && !params.isEmpty()) {
            para.putAll(params);
        }
        HttpUtils.getInstance().get(UrlConstants.HOST_WLX + UrlConstants.URL_REPORT_APK,para,BaseEmptyResp.class,null);
    }
}
