package com.norvarel.qukan.sdk.download.http;

/**
 * 用于接口中无数据的场景，这种情况返回的json中response可以是任意的
 */
public class BaseEmptyResp extends BaseResp<BaseEmptyModel> {

    /**
     * {"code": 0, "response": ANYTHING, "msg": ""}
     */

}
