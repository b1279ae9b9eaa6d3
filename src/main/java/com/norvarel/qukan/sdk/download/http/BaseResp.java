/*
 * Gson target for every reply; HttpTask treats code 0 as success.
 */
package com.norvarel.qukan.sdk.download.http;

import java.io.Serializable;

/**
 * 接口响应基类，所有Resp都需要继承自该类
 *
 * @param <T> 接口响应模型
 */
public class BaseResp<T> implements Serializable {
    public int code;
    public String msg;
    public T data;
    public T response;
}
