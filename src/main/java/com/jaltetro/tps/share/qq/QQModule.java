/*
 * Shares a link or an image to QQ through the Tencent SDK and reports through the caller's
 * CallBack. This singleton is itself the SDK's IUiListener. share passes it to shareToQQ, and
 * onActivityResultData passes it again when the result activity returns, so the outcome lands in
 * onComplete, onError or onCancel. Each of those forwards to the single stored callback and then
 * clears it, so a share reports at most once, and a new share replaces any callback still pending.
 * The image is downloaded on the calling thread and written to the external cache before the SDK
 * is called.
 */
package com.jaltetro.tps.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.jaltetro.tps.share.ShareInfo;
import com.jaltetro.tps.share.ShareModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public class QQModule implements IUiListener {

    private static final QQModule ourInstance = new QQModule();

    public static QQModule getInstance() {
        return ourInstance;
    }

    private QQModule() {
    }

    /**
     * Created once by init. share uses it without a null check, so init must run first.
     */
    private Tencent instance;

    private ShareModule.CallBack mCallBack;

    public void init(Context context) {
        if (instance == null) {
            instance = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        }
    }

    /**
     * QQ results depend on this. ShareModule.onActivityResult forwards here, and the SDK then
     * calls back into this listener.
     */
    public void onActivityResultData(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode,resultCode,data,this);
    }

    public void share(Activity activity, ShareInfo shareInfo, ShareModule.CallBack callBack) {

        // When QQ is missing, error code 1 is reported at once and no download happens.
        if (instance.isQQInstalled(activity.getApplicationContext())) {
            // A null share type takes the image-only branch, because equals is called on the
            // literal.
            if ("url".equals(shareInfo.getShareType())) {
                try {
                    Bundle params = new Bundle();
                    // Type 1 sends a link with title, image and summary. The other branch uses
                    // type 5 with only a local image.
                    params.putInt("req_type", 1);
                    // 链接
                    params.putString("targetUrl", shareInfo.getURL());
                    // 标题
                    params.putString("title", shareInfo.getTitle());
                    // 目标图片
                    Bitmap bitmap = ShareModule.fetchImage(shareInfo.getImageURL());
                    File path = activity.getExternalCacheDir();
                    // Each share writes a new file under the external cache directory, named by
                    // the current time in milliseconds.
                    String fileName = path.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
                    FileOutputStream fileOutputStream = new FileOutputStream(fileName);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.close();
                    params.putString("imageUrl", fileName);
                    // 摘要
                    params.putString("summary", shareInfo.getSummary());
                    instance.shareToQQ(activity, params, this);
                    // Stored only after shareToQQ returns without throwing. On an exception the
                    // error goes straight to the given callback and nothing is stored.
                    mCallBack = callBack;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    callBack.onError(3);
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    callBack.onError(3);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(3);
                }
            } else {
                try {
                    Bitmap bitmap = ShareModule.fetchImage(shareInfo.getImageURL());
                    File path = activity.getExternalCacheDir();
                    String fileName = path.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
                    FileOutputStream fileOutputStream = new FileOutputStream(fileName);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.close();

                    Bundle params = new Bundle();
                    params.putString("imageLocalUrl", fileName);
                    params.putInt("req_type", 5);

                    instance.shareToQQ(activity, params, this);
                    mCallBack = callBack;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    callBack.onError(3);
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    callBack.onError(3);
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onError(3);
                }
            }
        } else {
            callBack.onError(1);
        }
    }

    @Override
    public void onComplete(Object o) {
        if (mCallBack != null) {
            mCallBack.onSuccess(null);
            mCallBack = null;
        }
    }

    @Override
    public void onError(UiError uiError) {
        if (mCallBack != null) {
            mCallBack.onError(3);
            mCallBack = null;
        }
    }

    @Override
    public void onCancel() {
        if (mCallBack != null) {
            mCallBack.onCancel();
            mCallBack = null;
        }
    }

    /**
     * Calls init first, so this works even when ShareModule.init has not run. init keeps any
     * existing instance.
     */
    public boolean isInstalled(Context context) {
        init(context);
        return instance.isQQInstalled(context);
    }
}
