package com.norvarel.qukan.sdk.download.http;

/**
 * 用于接口中无数据的场景，这种情况response中该对象的json可以是任意的
 */
public class BaseEmptyModel extends BaseModel {
    /**
     * response: {}
     */
}
