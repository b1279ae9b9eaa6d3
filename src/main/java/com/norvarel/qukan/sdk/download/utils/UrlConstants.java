/*
 * Hosts for two APIs and a config service, each in production and development variants, plus
 * request paths appended to a host.
 */
package com.norvarel.qukan.sdk.download.utils;

public class UrlConstants {
    public static final String HOST_WLX_PRO = "https://api-two.service.example";
    public static final String HOST_WLX_DEV = "http://test-api-two.service.example";

    public static final String HOST_LX_PRO = "https://api-one.service.example";
    public static final String HOST_LX_DEV = "http://test-api-one.service.example";

    /**
     * Not final, so they can be switched to the dev hosts at runtime; they start on production.
     */
    public static String HOST_LX = HOST_LX_PRO;
    public static String HOST_WLX = HOST_WLX_PRO;

    public static String HOST_CONFIG_DEV = "http://dev-config.service.example";
    public static String HOST_CONFIG_PRO = "https://config.service.example";
    public static String HOST_CONFIG = UrlConstants.HOST_CONFIG_PRO;

    public static final String URL_REPORT = "/api/report/htmlReport";
    public static final String URL_GET_CONFIG = "/configure/60";
    public static final String URL_GET_APK_DL_URL = "/act/familyNumber/getMainApk";
    public static final String URL_REPORT_APK = "/vendor/ocpa/reportClick";
}
