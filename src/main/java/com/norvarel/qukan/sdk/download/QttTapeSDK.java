package com.norvarel.qukan.sdk.download;

import android.content.Context;

import com.norvarel.qukan.sdk.download.report.Report;
import com.norvarel.qukan.sdk.download.task.DownloadManager;
import com.norvarel.qukan.sdk.download.task.ITaskCallback;
import com.norvarel.qukan.sdk.download.utils.DeviceUtil;

import java.util.Map;

/**
 * 趣头条SDK接口类，其他开发者只需要调用本类
 */
public class QttTapeSDK {

    /**
     * 必须首先调用本方法，初始化SDK
     *
     * @param context   要求必须传入application的上下文
     * @param isDebug   是否正式环境，true表示测试环境
     * @param dtu       客户的DTU
     * @param accountId 客户的account_id
     */
    public static void init(Context context, boolean isDebug, String dtu, String accountId) {
        // Must run before any other call: it sets the DTU and the request hosts, starts the config
        // fetch and sends the active-time report.
        QttTapeSDKInner.getInstance().init(context, isDebug, dtu, accountId);
    }

    /**
     * 异步后台下载/安装/启动，使用前请判断isQttInstalled是否已安装和isSwitchOpen开关是否打开，如果没有安装且开关打开，则调用此方法执行下载
     *
     * @param context              上下文
     * @param installAfterDownload 下载完成后是否安装
     * @param taskCallback         下载状态监听
     */
    public static void download(Context context, boolean installAfterDownload, ITaskCallback taskCallback) {
        // Only starts the task. Progress and results come back through taskCallback.
        DownloadManager.runSwitchTapeTask(context, installAfterDownload, taskCallback);
    }

    /**
     * 判断趣头条是否已安装
     */
    public static boolean isQttInstalled(Context context) {
        return DeviceUtil.isAppInstalled(context, DownloadManager.PKG_NAME);
    }

    /**
     * 判断趣头条引流开关是否开启
     *
     * @param context        上下文
     * @param switchCallback 回调监听，如果是首次访问，此处开关状态不及时，需在app启动时手动调用本方法预先初始化开关配置，并在实际执行时调用本方法获取开关状态
     */
    public static void isSwitchOpen(Context context, ISwitchCallback switchCallback) {
        // Once the config is cached, the callback fires at once with the cached state. Otherwise
        // it fires after the request finishes, and a failed request calls onFail instead.
        QttTapeSDKInner.getInstance().initConfig(context, switchCallback);
    }

    /**
     * 上报
     *
     * @param cmd 参照Report类中定义好的上报命令，表示上报哪个动作
     * @param map 拓展参数
     */
    public static void report(Context context, int cmd, Map<String, String> map) {
        Report.report(context, cmd, map);
    }

}
