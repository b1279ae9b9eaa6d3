/*
 * Gets the Qutoutiao app onto the device in stages: it checks local state, reads the remote
 * switch, and then either launches the app, hands an existing APK to the installer, or downloads
 * it with the system DownloadManager and installs it once the download completes.
 * runSwitchTapeTask is the entry point; it wraps the caller's callback so every event also updates
 * the static CT_TASK, is logged, and may be toasted. CT_TASK and INSTALL_AFTER_DL are static, so
 * they are shared across calls and with the completion receiver. The APK always lands at one fixed
 * path under the public Downloads directory, which isApkDownloaded and both install paths read.
 */
package com.norvarel.qukan.sdk.download.task;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.norvarel.qukan.sdk.download.ISwitchCallback;
import com.norvarel.qukan.sdk.download.QttTapeSDKInner;
import com.norvarel.qukan.sdk.download.report.Report;
import com.norvarel.qukan.sdk.download.utils.DeviceUtil;
import com.norvarel.qukan.sdk.download.utils.ToastUtils;

import java.io.File;

public class DownloadManager {

    /**
     * Package that is checked for being installed and is launched when it is.
     */
    public static final String PKG_NAME = "com.norvarel.qukan";
    public static final String DIR = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Every runSwitchTapeTask call rewrites this flag. The completion receiver ORs it with its own
     * flag, so a later call that asks for install applies to a download that is already running.
     */
    public static boolean INSTALL_AFTER_DL = false;
    /**
     * 下载失败重试次数
     */
    public static final int RETRY_TIMES = 5;

    /**
     * Last task event seen. It starts at 0, which equals CT_ERR_NETWORK, and downloadAPK sets it
     * to CT_DOWNLOADING directly. While it holds CT_DOWNLOADING, runSwitchTapeTask starts nothing
     * new.
     */
    public static int CT_TASK;

    public static final String FILE_NAME = "qutoutiao.apk";

    /**
     * With DIR "Download" and a host package com.example.app this yields
     * "Download/com.example.app/qttsdk"; a null context drops the package level.
     */
    private static String getDownloadApkDir(Context context) {
        return context == null ? DIR + File.separator + "qttsdk"
                : DIR + File.separator + context.getPackageName() + File.separator + "qttsdk";
    }


    /**
     * installAfterDownload also decides whether an already installed app is launched or just
     * reported as installed.
     */
    public static void runSwitchTapeTask(Context context, final boolean installAfterDownload, ITaskCallback callback) {
        INSTALL_AFTER_DL = installAfterDownload;
        // Every event of the task passes through this wrapper, which records it in CT_TASK before
        // forwarding, so the guard below sees the latest state.
        final ITaskCallback taskCallbackInner = new ITaskCallback() {
            @Override
            public void call(int eventType) {
                CT_TASK = eventType;
                String eventMsg = getTaskEventMsg(eventType);
                // Users see only the downloading message; all other messages are toasted only in
                // debug mode.
                if (CT_DOWNLOADING == CT_TASK || (QttTapeSDKInner.getInstance().isDebug())) {
                    ToastUtils.show(context, eventMsg);
                }
                Log.d(QttTapeSDKInner.TAG, " eventType: " + eventType + " eventMsg: " + eventMsg);
                if (callback != null) {
                    callback.call(eventType);
                }
            }
        };

        // A repeated start while a download runs only re-announces CT_DOWNLOADING and does not
        // enqueue a second copy.
        if (ITaskCallback.CT_DOWNLOADING == CT_TASK) {
            taskCallbackInner.call(ITaskCallback.CT_DOWNLOADING);
            return;
        }

        // The download writes to shared external storage, so a missing permission ends the task
        // before any network call.
        if (!DeviceUtil.checkPermission(context,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            taskCallbackInner.call(ITaskCallback.CT_ERR_PERMISSION);
            return;
        }

        // The result arrives later through ISwitchCallback, and only an open switch lets the task
        // go on.
        QttTapeSDKInner.getInstance().initConfig(context, new ISwitchCallback() {
            @Override
            public void onFail(int errCode, String msg) {
                taskCallbackInner.call(ITaskCallback.CT_ERR_SWITCH);
            }

            @Override
            public void onResult(boolean isOpen) {
                if (isOpen) {
                    runTapeTask(context, installAfterDownload, taskCallbackInner);
                } else {
                    taskCallbackInner.call(ITaskCallback.CT_SWITCH_CLOSE);
                }
            }
        });
    }

    /**
     * Checks run in this order. An installed app is launched if install was requested and
     * otherwise reported as CT_QTT_INSTALLED. Next, an APK already on disk is installed or
     * reported as CT_DOWNLOAD_SUCCESS. Otherwise the APK is downloaded from the configured URL.
     */
    private static void runTapeTask(Context context, boolean installAfterDownload,
            ITaskCallback callback) {
        boolean isInstalled = DeviceUtil.isAppInstalled(context, PKG_NAME);
        if (isInstalled) {
            if (installAfterDownload) {
                boolean launch = DeviceUtil.startApp(context, PKG_NAME);
                if (callback != null) {
                    callback.call(launch ? ITaskCallback.CT_LAUNCH_SUCCESS : ITaskCallback.CT_ERR_LAUNCH);
                }
            } else {
                if (callback != null) {
                    callback.call(ITaskCallback.CT_QTT_INSTALLED);
                }
            }
        } else {
            boolean downloaded = isApkDownloaded(context);
            if (downloaded) {
                if (installAfterDownload) {
                    // Same file that downloadAPK writes: the public directory for the relative
                    // path from getDownloadApkDir, plus FILE_NAME.
                    File apk = new File(
                            Environment.getExternalStoragePublicDirectory(getDownloadApkDir(context)),
                            FILE_NAME);
                    installApk(context, apk, callback);
                } else {
                    if (callback != null) {
                        callback.call(ITaskCallback.CT_DOWNLOAD_SUCCESS);
                    }
                }
            } else {
                String url = QttTapeSDKInner.getInstance().getApkUrl();
                // An empty URL fails at once with CT_ERR_DOWNLOAD, and no retry is attempted.
                if (TextUtils.isEmpty(url)) {
                    if (callback != null) {
                        callback.call(ITaskCallback.CT_ERR_DOWNLOAD);
                    }
                } else {
                    downloadAPK(context, url, RETRY_TIMES, installAfterDownload, callback);
                }
            }
        }
    }


    /**
     * Enqueues one attempt and registers a receiver that, on failure, calls this method again with
     * one fewer try. A reTryTimes of zero or less reports CT_ERR_DOWNLOAD without enqueuing.
     */
    public static void downloadAPK(final Context context, final String apkUrl,
            final int reTryTimes, final boolean installAfterDownload, final ITaskCallback callback) {
        // Computed up front so the receiver's retry captures the remaining count.
        int times = reTryTimes - 1;
        if (times < 0) {
            if (callback != null) {
                callback.call(ITaskCallback.CT_ERR_DOWNLOAD);
            }
            return;
        }

        try {
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(apkUrl));
            request.setAllowedOverRoaming(false);

            request.setMimeType("application/vnd.android.package-archive");
            request.setTitle("趣头条");
            // The system notification is shown only when the SDK runs in debug mode; otherwise the
            // download runs with its notification hidden.
            if (QttTapeSDKInner.getInstance().isDebug()) {
                request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            } else {
                request.setNotificationVisibility(
                        android.app.DownloadManager.Request.VISIBILITY_HIDDEN);
            }
            // For the sub path below, the leading DIR and its separator are cut from
            // getDownloadApkDir: "Download/com.example.app/qttsdk" becomes
            // "com.example.app/qttsdk", and then "/qutoutiao.apk" is appended.
            request.setVisibleInDownloadsUi(true);
            // The type must be a standard directory (Android 10+); the rest goes in the sub path.
            request.setDestinationInExternalPublicDir(DIR,
                    getDownloadApkDir(context).substring(DIR.length() + 1) + File.separator + FILE_NAME);
            final android.app.DownloadManager downloadManager = (android.app.DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);

            // The id links the completion broadcast to this attempt; each retry gets a new id and
            // a new receiver.
            final long mTaskId = downloadManager.enqueue(request);

            // Set here directly rather than through the callback, so the download is marked as
            // running without notifying the caller.
            CT_TASK = ITaskCallback.CT_DOWNLOADING;

            Report.reportApk(context,null);

            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //检查下载状态
                    android.app.DownloadManager.Query query = new android.app.DownloadManager.Query();
                    // Filtering by this id makes the receiver act only on its own download.
                    // Statuses other than success or failure leave the receiver registered.
                    query.setFilterById(mTaskId);
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
                        switch (status) {
                            case android.app.DownloadManager.STATUS_SUCCESSFUL://下载完毕
                                // This download has ended, so later broadcasts must not retry or install it again.
                                context.unregisterReceiver(this);
                                // Installing is requested either by the flag given for this
                                // attempt or by a later runSwitchTapeTask call.
                                if (installAfterDownload || INSTALL_AFTER_DL) {
                                    File apk = new File(
                                            Environment.getExternalStoragePublicDirectory(
                                                    getDownloadApkDir(context)),
                                            FILE_NAME);
                                    installApk(context, apk,callback);
                                } else {
                                    if (callback != null) {
                                        callback.call(ITaskCallback.CT_DOWNLOAD_SUCCESS);
                                    }
                                }
                                break;
                            case android.app.DownloadManager.STATUS_FAILED://下载失败
                                // Unregistered before retrying so that the next attempt's receiver
                                // is the only one left for this task. The retry passes times, for
                                // example 4 after an attempt that started with 5.
                                context.unregisterReceiver(this);
                                downloadAPK(context, apkUrl, times, installAfterDownload, callback);
                                break;
                        }
                    }
                    c.close();
                }
            };

            // The receiver is tied to the given context and unregisters itself only on a
            // successful or failed status.
            context.registerReceiver(receiver,
                    new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
            // Any setup failure, such as a URI the Request rejects, ends the task with
            // CT_ERR_DOWNLOAD and is not retried.
            e.printStackTrace();
            if (callback != null) {
                callback.call(ITaskCallback.CT_ERR_DOWNLOAD);
            }
        }
    }

    /**
     * CT_INSTALL_SUCCESS only means the installer activity was started; the user still decides
     * whether to install, and no later event reports that outcome.
     */
    public static void installApk(Context context, File apk, ITaskCallback callback) {
        // If the host does not declare a FileProvider with authority "<host package>.fileprovider"
        // covering this file, getUriForFile throws and CT_ERR_INSTALL is sent.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets a non-Activity context start the installer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // From Android 7 a file Uri may not leave the app, so the apk is shared through its FileProvider.
            intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
                            : Uri.fromFile(apk),
                    "application/vnd.android.package-archive");

            context.startActivity(intent);
            if (callback != null) {
                callback.call(ITaskCallback.CT_INSTALL_SUCCESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.call(ITaskCallback.CT_ERR_INSTALL);
            }
        }
    }


    /**
     * Only tests whether a file exists at the fixed path; its content and size are not checked.
     */
    public static boolean isApkDownloaded(Context context) {
        File apk = new File(
                Environment.getExternalStoragePublicDirectory(getDownloadApkDir(context)),
                FILE_NAME);
        return (apk != null && apk.exists());
    }

    /**
     * Maps an event code to the user-facing text that the wrapper logs and may toast. Every code
     * from 0 to 11 has a message, and any other code gives an empty string.
     */
    public static String getTaskEventMsg(int eventType) {
        String msg = "";

        switch (eventType) {
            case ITaskCallback.CT_ERR_SWITCH:
                msg = "开关状态获取失败";
                break;
            case ITaskCallback.CT_ERR_NETWORK:
                msg = "网络异常";
                break;
            case ITaskCallback.CT_ERR_PERMISSION:
                msg = "权限缺失";
                break;
            case ITaskCallback.CT_ERR_DOWNLOAD:
                msg = "趣头条下载失败";
                break;
            case ITaskCallback.CT_ERR_INSTALL:
                msg = "安装器启动失败";
                break;
            case ITaskCallback.CT_ERR_LAUNCH:
                msg = "趣头条启动失败";
                break;

            case ITaskCallback.CT_DOWNLOAD_SUCCESS:
                msg = "趣头条下载成功";
                break;
            case ITaskCallback.CT_INSTALL_SUCCESS:
                msg = "安装器启动成功";
                break;
            case ITaskCallback.CT_LAUNCH_SUCCESS:
                msg = "趣头条启动成功";
                break;

            case ITaskCallback.CT_SWITCH_CLOSE:
                msg = "开关关闭";
                break;
            case ITaskCallback.CT_DOWNLOADING:
                msg = "趣头条下载中...";
                break;
            case ITaskCallback.CT_QTT_INSTALLED:
                msg = "已经安装了趣头条，无需下载";
                break;

        }

        return msg;
    }
}
