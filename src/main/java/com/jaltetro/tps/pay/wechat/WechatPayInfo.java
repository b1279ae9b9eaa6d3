/*
 * Holds the eight order fields for PayModule, which copies each into the matching PayReq field. It
 * has no setters, though its fields are visible to the rest of the package.
 */
package com.jaltetro.tps.pay.wechat;

/**
 * WeChat pay order as the server signed it; the constructor keeps the order of MainModule's fields.
 */
public class WechatPayInfo {

    String appid;
    String partnerid;
    String prepayid;
    String noncestr;
    /**
     * Kept as a string, since PayReq.timeStamp takes one.
     */
    String timestamp;
    String packageValue;
    String sign;
    String extData;

    /**
     * All eight arguments are strings, so swapping two compiles without complaint; callers must
     * keep this order.
     */
    public WechatPayInfo(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String packageValue, String sign, String extData) {
        this.appid = appid;
        this.partnerid = partnerid;
        this.prepayid = prepayid;
        this.noncestr = noncestr;
        this.timestamp = timestamp;
        this.packageValue = packageValue;
        this.sign = sign;
        this.extData = extData;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String getExtData() {
        return extData;
    }
}
