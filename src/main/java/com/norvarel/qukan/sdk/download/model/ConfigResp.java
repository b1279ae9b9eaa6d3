/*
 * Typed server response whose payload is a ConfigModel switch record.
 */
package com.norvarel.qukan.sdk.download.model;

import com.norvarel.qukan.sdk.download.http.BaseResp;

public class ConfigResp extends BaseResp<ConfigModel>{

}
