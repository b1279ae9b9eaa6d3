/*
 * Declares string constants shared through an interface: a module name, twelve message names, and
 * one extra value whose name ties it to the start-game message.
 */
package com.dortaria.modules;

public interface RNSocketConstants {
    String MODULE_NAME = "HLDZReactNativeSocket";
    
    String SEND_APP_READY = "AppReady";
    String SEND_SHARE_LINK = "ShareLink";
    String SEND_USER_ID = "SendUserId";
    String SEND_WECHAT_LOGIN = "WechatLogin";
    String SEND_WECHAT_PAY = "WechatPay";
    String SEND_DATA_REPORT = "DataReport";
    String SEND_START_GAME = "StartGame";
    String SEND_SHOW_QTT_RED = "CheckShowQttRed";
    String SEND_CLICK_QTT_RED = "CheckClickQttRed";
    String SEND_ERROR_REPORT = "ErrorReport";
    String SEND_ENCODE = "SendEncode";
    String NAVIGATE_TO = "NavigateTo";

    String SEND_START_GAME_PLATFORM_LAYA = "laya";
}
