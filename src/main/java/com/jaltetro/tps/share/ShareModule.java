/*
 * Entry point to the social sharing modules. This singleton initialises the Weibo, QQ and WeChat
 * module singletons, routes each share request by its ShareInfo type, and forwards the intents and
 * activity results each SDK needs to report back to its module. Results reach the caller only
 * through the CallBack given to share or login. That happens later, when the SDK answers, or at
 * once for failures found up front. init must run before sharing, because QQModule.share uses the
 * SDK instance that init creates.
 */
package com.jaltetro.tps.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaltetro.tps.share.qq.QQModule;
import com.jaltetro.tps.share.wechat.WeChatModule;
import com.jaltetro.tps.share.weibo.WeiboModule;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ShareModule
 */

public class ShareModule {

    public static final String TYPE_WECHAT = "Wechat";
    public static final String TYPE_QQ = "QQ";
    public static final String TYPE_WEIBO = "Weibo";

    /**
     * Result listener. Codes used here and by the QQ and Weibo modules: 0 for an unknown share
     * type, 1 when QQ is not installed, 3 when the SDK reports a failure or the image cannot be
     * fetched.
     */
    public interface CallBack {
        void onSuccess(Object response);

        void onError(int errType);

        void onCancel();
    }


    private static final ShareModule ourInstance = new ShareModule();

    public static ShareModule getInstance() {
        return ourInstance;
    }

    private ShareModule() {
    }

    public void init(Context context) {
        WeiboModule.getInstance().init(context);
        QQModule.getInstance().init(context);
        WeChatModule.getInstance().init(context);
    }


    /**
     * WeChat results arrive as a new intent and go to the WeChat module. Any other intent goes to
     * the Weibo share handler. QQ results come through onActivityResult instead.
     */
    public void onNewIntent(Intent intent, boolean isWechat) {
        if (isWechat)
            WeChatModule.getInstance().handleIntent(intent);
        else
            WeiboModule.getInstance().doResultIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QQModule.getInstance().onActivityResultData(requestCode, resultCode, data);
    }

    /**
     * Login is offered only through WeChat here, and the callback is passed on unchanged.
     */
    public void login(Activity activity, CallBack callBack) {
        WeChatModule.getInstance().login(activity, callBack);
    }

    public void share(Activity activity, ShareInfo shareInfo, CallBack callBack) {
        // Matches lowercase type strings, a separate set from the TYPE_ constants that isInstall
        // takes. A null type makes the switch throw NullPointerException.
        switch (shareInfo.getType()) {
            case "wechat_friends":
                WeChatModule.getInstance().share(activity, shareInfo, callBack);
                break;
            // Makes the same call as the friends case. This method does not tell the two apart,
            // and the WeChat module receives the whole ShareInfo.
            case "wechat_timeline":
                WeChatModule.getInstance().share(activity, shareInfo, callBack);
                break;
            case "qq":
                QQModule.getInstance().share(activity, shareInfo, callBack);
                break;
            case "weibo":
                WeiboModule.getInstance().share(activity, shareInfo, callBack);
                break;
            default:
                callBack.onError(0);
                break;
        }
    }

    /**
     * Downloads a share image on the calling thread. Only the connect timeout is set, 6 * 1000 =
     * 6000 ms. A body that is not an image throws IOException, as a failed download does.
     */
    public static Bitmap fetchImage(String imageURL) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(imageURL).openConnection();
        conn.setConnectTimeout(6 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(inStream);
        // The stream is closed before the null check, so it is also closed when decoding fails.
        inStream.close();
        if (bitmap == null) {
            throw new IOException("not an image: " + imageURL);
        }
        return bitmap;
    }

    public boolean isInstall(Context context, String type) {
        boolean ret = false;
        // Unknown types leave ret false, and the match is case-sensitive. For example,
        // isInstall(ctx, "qq") returns false because TYPE_QQ is "QQ".
        switch (type){
            case TYPE_QQ:
               ret = QQModule.getInstance().isInstalled(context);
                break;
            case TYPE_WECHAT:
                ret = WeChatModule.getInstance().isInstalled(context);
                break;
            case TYPE_WEIBO:
                ret = WeiboModule.getInstance().isInstalled(context);
                break;
        }
        return ret;

    }

}
