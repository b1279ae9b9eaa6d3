/*
 * Response payload with one url field for the APK download.
 */
package com.norvarel.qukan.sdk.download.model;

import com.norvarel.qukan.sdk.download.http.BaseModel;

public class ApkUrlModel extends BaseModel {
    public String url;
}
