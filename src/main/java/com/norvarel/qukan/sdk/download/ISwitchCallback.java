package com.norvarel.qukan.sdk.download;

/**
 * 开关状态回调，用于手动初始化开关时，给客户打开/关闭引流接口的回调
 */
public interface ISwitchCallback {

    /**
     * 成功回调 获取引流开关状态
     *
     * @param isOpen true 表示引流接口开启，false 表示关闭
     */
    void onResult(boolean isOpen);

    /**
     * 请求失败回调
     *
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    void onFail(int errCode, String errMsg);
}
