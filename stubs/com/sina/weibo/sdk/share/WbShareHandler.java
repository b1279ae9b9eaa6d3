// Stand-in for the Weibo SDK (not served): a share is an intent to Weibo; Weibo replies with a new
// intent to the sharing activity, whose int extra RESP_CODE (0 success, 1 cancel, else failure)
// doResultIntent reads back into the callback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String RESP_CODE = "weibo_resp_code";
    private final Activity mActivity;
    private String mAppKey;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public boolean registerApp() {
        mAppKey = WbSdk.getAuthInfo() == null ? null : WbSdk.getAuthInfo().getAppKey();
        return mAppKey != null;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WbSdk.WEIBO_PACKAGE)
                .putExtra("appKey", mAppKey)
                .putExtra("callerPackage", mActivity.getPackageName());
        if (message.textObject != null) {
            intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra("imagePath", message.imageObject.imagePath)
                    .putExtra("imageData", message.imageObject.imageData);
        }
        mActivity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(RESP_CODE)) {
            return;
        }
        int code = intent.getIntExtra(RESP_CODE, -1);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
