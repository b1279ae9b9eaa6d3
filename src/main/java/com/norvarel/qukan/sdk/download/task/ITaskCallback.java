/*
 * Event codes reported through call: 0 to 5 are errors, 6 to 8 are successes, and 9 to 11 are
 * states such as switch closed, downloading or already installed.
 */
package com.norvarel.qukan.sdk.download.task;

public interface ITaskCallback {
    int CT_ERR_NETWORK = 0;
    int CT_ERR_PERMISSION = 1;
    int CT_ERR_SWITCH = 2;


    int CT_ERR_DOWNLOAD = 3;
    int CT_ERR_INSTALL = 4;
    int CT_ERR_LAUNCH = 5;
    int CT_DOWNLOAD_SUCCESS = 6;
    int CT_INSTALL_SUCCESS = 7;
    int CT_LAUNCH_SUCCESS = 8;

    int CT_SWITCH_CLOSE = 9;
    int CT_DOWNLOADING = 10;
    int CT_QTT_INSTALLED = 11;

    void call(int eventType);
}
