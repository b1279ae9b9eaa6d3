/*
 * Static helpers for a cached Walle channel tag, a cached telephony device id, install and launch
 * checks by package name, and a permission check. Both caches are static fields that live for the
 * process.
 */
package com.norvarel.qukan.sdk.download.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtil {
    private static String dtu; // 裂变渠道标识
    private static String deviceId;

    /**
     * 获取裂变渠道标识
     */
    public static String getDtu(Context context) {
        // Only a non-empty result is cached, so an empty channel is read again on every call.
        if (!TextUtils.isEmpty(dtu)) {
            return dtu;
        }
        String d = "";
        try {
            d = WalleChannelReader.getChannel(context,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 渠道号以 "d" 开头时去掉该前缀
        if (!TextUtils.isEmpty(d) && d.startsWith("d")) {
            // E.g. "d123" becomes "123".
            d = d.substring(1);
        }
        dtu = d;
        return dtu;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceCode(Context context) {
        // Queried only while the cache is empty and a context is given; a failure such as a
        // SecurityException without phone permission is logged and leaves the field unset.
        if (TextUtils.isEmpty(deviceId) && context != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Callers never get null, and an empty value is retried on the next call.
        if (deviceId == null) {
            deviceId = "";
        }
        return deviceId;
    }

    /**
     *   检查目标App是否被安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName) && context != null) {
            try {
                // GET_UNINSTALLED_PACKAGES also matches apps removed with data kept; only
                // NameNotFoundException maps to false.
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean startApp(Context context, String pkgName) {
        boolean success = false;
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
                // With no launch activity the intent is null, this call throws, and the catch
                // returns false.
                intent.getAction();
                context.startActivity(intent);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * 校验是否具有校验权限
     *
     * @param context context
     * @param permissions 权限列表
     * @return true表示权限齐全,false表示部分权限拒绝
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        boolean hasPermission = false;
        if (context != null) {
            List<String> surplusPermissions = new ArrayList<>();
            // An empty array yields true; a null context yields false without checking.
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    surplusPermissions.add(perm);
                }
            }
            hasPermission = surplusPermissions.isEmpty();
        }
        return hasPermission;
    }
}
