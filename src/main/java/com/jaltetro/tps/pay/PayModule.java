/*
 * wechatPay builds a new WeChat API for the order's appid on each call, replacing the stored one,
 * and parks the callback until a reply arrives. The intent WeChat returns with must be handed to
 * onNewIntent, and onResp then settles the callback once and clears it. Calling wechatPay again
 * before a reply replaces the pending callback, so only the latest caller hears the result.
 */
package com.jaltetro.tps.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltetro.tps.pay.wechat.WechatPayInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Singleton that sends WeChat pay requests and routes pay replies, and only those, to the one
 * pending callback. Codes as in ShareModule.CallBack: 1 WeChat not installed, 3 failure.
 */
public class PayModule implements IWXAPIEventHandler {

    public interface CallBack {
        void onSuccess(Object response);

        void onError(int errType);

        void onCancel();
    }

    private static final PayModule ourInstance = new PayModule();

    public static PayModule getInstance() {
        return ourInstance;
    }

    private PayModule() {
    }

    /**
     * Null until init is called, and wechatPay hands it to createWXAPI as is.
     */
    private Context mContext;
    /**
     * Set by the latest wechatPay; null before the first payment, so onNewIntent ignores intents
     * until then.
     */
    private IWXAPI api;
    /**
     * The single pending caller; cleared on the first pay reply, so a repeated reply is ignored.
     */
    private CallBack mCallBack;

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The API is registered under the appid that came with the order.
     */
    public void wechatPay(Activity activity, WechatPayInfo info, CallBack callBack) {
        api = WXAPIFactory.createWXAPI(mContext, info.getAppid(), false);
        // WeChat missing: error 1 at once, and no callback is kept.
        if (!api.isWXAppInstalled()) {
            callBack.onError(1);
            return;
        }
        api.registerApp(info.getAppid());
        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.packageValue = info.getPackageValue();
        req.sign = info.getSign();
        req.extData = info.getExtData();
        // Stored just before sending, so the early return above never leaves a callback pending.
        mCallBack = callBack;
        api.sendReq(req);
    }

    public void onNewIntent(Intent intent) {
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Replies other than pay are left to WeChatModule; with no pending callback the reply is
        // dropped.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX || mCallBack == null) {
            return;
        }
        // Cleared before calling out, so a callback that starts another payment keeps its new
        // callback.
        CallBack callBack = mCallBack;
        mCallBack = null;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            callBack.onSuccess(null);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callBack.onCancel();
        } else {
            // Any other non-OK code maps to error 3.
            callBack.onError(3);
        }
    }
}
