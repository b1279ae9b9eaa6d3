package com.norvarel.qukan.sdk.download.http;

import java.io.Serializable;

/**
 * Model模型基类，所有Model都需要继承自该类
 */
public class BaseModel implements Serializable {

}
