/*
 * Typed server response whose payload is an ApkUrlModel carrying an APK url.
 */
package com.norvarel.qukan.sdk.download.model;

import com.norvarel.qukan.sdk.download.http.BaseResp;

public class ApkUrlResp extends BaseResp<ApkUrlModel>{
}
