/*
 * Shares text with an image to Weibo through the Weibo SDK and reports through the caller's
 * CallBack. Each share stores the callback, creates and registers a fresh WbShareHandler, and
 * downloads the image into memory on the calling thread. It then hands the message to that
 * handler. The result comes back as an intent, which ShareModule.onNewIntent passes to
 * doResultIntent so the current handler can call this singleton's WbShareCallback methods. Each of
 * those forwards to the stored callback once and clears it, and download failures use the same
 * path by calling onWbShareFail directly.
 */
package com.jaltetro.tps.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.jaltetro.tps.share.ShareInfo;
import com.jaltetro.tps.share.ShareModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WeiboModule implements WbShareCallback {


    private static final WeiboModule ourInstance = new WeiboModule();

    public static WeiboModule getInstance() {
        return ourInstance;
    }

    private ShareModule.CallBack mCallBack;
    private WbShareHandler shareHandler;


    public void init(Context context) {
        WbSdk.install(context, new AuthInfo(context,"YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html", ""));
    }

    private WeiboModule() {
    }

    @Override
    public void onWbShareSuccess() {
        if (mCallBack != null) {
            mCallBack.onSuccess(null);
            mCallBack = null;
        }
    }

    @Override
    public void onWbShareCancel() {
        if (mCallBack != null) {
            mCallBack.onCancel();
            mCallBack = null;
        }
    }

    @Override
    public void onWbShareFail() {
        if (mCallBack != null) {
            mCallBack.onError(3);
            mCallBack = null;
        }

    }

    /**
     * Intents that arrive before any share, when no handler exists yet, are dropped.
     */
    public void doResultIntent(Intent intent) {
        if (shareHandler != null) {
            shareHandler.doResultIntent(intent, this);
        }
    }

    public void share(Activity activity, ShareInfo shareInfo, ShareModule.CallBack callBack) {
        // Unlike the QQ module, this calls equals on the share type itself, so shareType must not
        // be null.
        if (shareInfo.getShareType().equals("url")) {
            mCallBack = callBack;
            shareHandler = new WbShareHandler(activity);
            shareHandler.registerApp();
            WeiboMultiMessage message = new WeiboMultiMessage();
            TextObject t = new TextObject();
            // Title and link go in one text. For example, title "News" and URL "u" give "News u".
            t.text = shareInfo.getTitle() + " " + shareInfo.getURL();
            message.textObject = t;
            ImageObject i = new ImageObject();
            // imagePath takes a local file only, so the remote image is sent as data.
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(shareInfo.getImageURL()).openConnection();
                conn.setConnectTimeout(6 * 1000);
                i.imageData = readAll(conn.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                // Reports code 3 to the callback stored above and clears it. The return then skips
                // shareMessage.
                onWbShareFail();
                return;
            }
            message.imageObject = i;
            shareHandler.shareMessage(message, false);
        } else {
            try {

                // The callback and a new handler are set before the download, so an exception
                // below reports a failure through them.
                mCallBack = callBack;
                shareHandler = new WbShareHandler(activity);
                shareHandler.registerApp();
                WeiboMultiMessage message = new WeiboMultiMessage();
                TextObject t = new TextObject();
                t.text = shareInfo.getTitle();
                message.textObject = t;
                ImageObject i = new ImageObject();
                URL url = new URL(shareInfo.getImageURL());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6 * 1000);
                conn.setRequestMethod("GET");
                InputStream inStream = conn.getInputStream();

                // The body is read only on a 200 response. Any other code sends the message with
                // an ImageObject whose data was never set.
                if (conn.getResponseCode() == 200) {
                    i.imageData = readAll(inStream);
                }


                message.imageObject = i;
                shareHandler.shareMessage(message, false);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                onWbShareFail();
            } catch (IOException e) {
                e.printStackTrace();
                onWbShareFail();
            }
        }
    }

    /**
     * Copies the whole body into memory in 1024-byte chunks until read returns -1, then closes it.
     */
    private static byte[] readAll(InputStream inStream) throws IOException {
        ByteArrayOutputStream ou = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // read may return fewer than 1024 bytes, so only len bytes are copied each time. For
        // example, a 2500-byte body may arrive as 1024, 1024 and 452.
        while ((len = inStream.read(buffer)) != -1) {
            ou.write(buffer, 0, len);
        }
        inStream.close();
        return ou.toByteArray();
    }

    /**
     * Needs no prior init, since this is a static SDK check.
     */
    public boolean isInstalled(Context context) {
        return WbSdk.isWbInstall(context);
    }

}
