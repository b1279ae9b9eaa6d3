// Stand-in for the QQ SDK (not served): QQ counts as installed when its package is; a share is
// an intent to QQ started for a result, and that result is read back into the listener
// (RESULT_OK: complete, or error when it carries a nonzero "errorCode"; anything else: cancel).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
                .putExtras(params).putExtra("appid", mAppId);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        int errorCode = data == null ? 0 : data.getIntExtra("errorCode", 0);
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra("errorMessage")));
        } else {
            listener.onComplete(data == null ? null : data.getExtras());
        }
        return true;
    }
}
