/*
 * login and share first check that WeChat is installed, registering the API on first use if init
 * has not run, then store the callback and send one request. The intent WeChat returns with must
 * be passed to handleIntent, and onResp settles and clears the single pending callback. Only one
 * request is tracked at a time, so a new login or share before a reply replaces the earlier
 * callback and that caller never hears back. Errors are 1 when WeChat is absent and 3 for a failed
 * image fetch or a failed reply.
 */
package com.jaltetro.tps.share.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.jaltetro.tps.share.ShareInfo;
import com.jaltetro.tps.share.ShareModule;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

/**
 * Singleton that sends login and share requests to WeChat and routes its reply to the one pending
 * ShareModule callback. Pay replies are left to PayModule.
 */
public class WeChatModule implements IWXAPIEventHandler {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static final WeChatModule ourInstance = new WeChatModule();

    public static WeChatModule getInstance() {
        return ourInstance;
    }

    private WeChatModule() {
    }

    /**
     * Created by init, or by isInstalled on first use; handleIntent ignores intents while it is
     * still null.
     */
    private IWXAPI api;

    /**
     * Pending caller for a login or a share; null when nothing is pending.
     */
    private ShareModule.CallBack mCallBack;

    /**
     * Registers the app with WeChat on each start.
     */
    public void init(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, false);
        api.registerApp(APP_ID);
    }

    public boolean isInstalled(Context context) {
        // Registers on first use, so login and share work even if init was never called.
        if (api == null) {
            init(context);
        }
        return api.isWXAppInstalled();
    }

    public void login(Activity activity, ShareModule.CallBack callBack) {
        if (!isInstalled(activity)) {
            callBack.onError(1);
            return;
        }
        // On success onResp passes this request's auth code to onSuccess.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = activity.getPackageName();
        mCallBack = callBack;
        api.sendReq(req);
    }

    /**
     * A link share sends the page with title, summary and the image as thumb; any other shareType
     * sends the image itself.
     */
    public void share(Activity activity, ShareInfo shareInfo, ShareModule.CallBack callBack) {
        if (!isInstalled(activity)) {
            callBack.onError(1);
            return;
        }
        Bitmap bitmap;
        try {
            // Fetched for both kinds of share, since a link share still uses the image as its
            // thumbnail; an IOException ends the share with error 3 before any callback is stored.
            bitmap = ShareModule.fetchImage(shareInfo.getImageURL());
        } catch (IOException e) {
            e.printStackTrace();
            callBack.onError(3);
            return;
        }
        WXMediaMessage message;
        // Checked constant-first, so a null share type falls through to the image branch.
        if ("url".equals(shareInfo.getShareType())) {
            message = new WXMediaMessage(new WXWebpageObject(shareInfo.getURL()));
            message.title = shareInfo.getTitle();
            message.description = shareInfo.getSummary();
        } else {
            message = new WXMediaMessage(new WXImageObject(bitmap));
        }
        // Scaled to exactly 150x150 without keeping the aspect ratio, e.g. a 300x100 image is
        // stretched into a square; true turns on filtering.
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond time tags the request, so requests sent in different milliseconds get
        // different tags.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // Only type "wechat_timeline" goes to the timeline scene; any other value, null included,
        // goes to the chat session scene.
        req.scene = "wechat_timeline".equals(shareInfo.getType())
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Stored last, so the early returns above never leave a callback pending.
        mCallBack = callBack;
        api.sendReq(req);
    }

    public void handleIntent(Intent intent) {
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Pay replies are skipped so that PayModule can settle them; replies with no pending
        // callback are dropped.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX || mCallBack == null) {
            return;
        }
        // Cleared before the callback runs, so a callback that starts a new request keeps its own
        // callback.
        ShareModule.CallBack callBack = mCallBack;
        mCallBack = null;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Login replies carry the auth code; share replies succeed with null.
            callBack.onSuccess(resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : null);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callBack.onCancel();
        } else {
            callBack.onError(3);
        }
    }
}
