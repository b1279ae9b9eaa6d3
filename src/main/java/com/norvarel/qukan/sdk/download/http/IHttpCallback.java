package com.norvarel.qukan.sdk.download.http;

/**
 * 请求状态回调接口
 */
public interface IHttpCallback {

    /**
     * 请求回调
     *
     * @param baseResp 返回的Resp
     */
    void onSuccess(BaseResp baseResp);

    /**
     * 请求回调
     *
     * @param errCode 请求异常返回的code码
     * @param errMsg  请求异常返回的msg信息
     */
    void onFail(int errCode, String errMsg);
}
