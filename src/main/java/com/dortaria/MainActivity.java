/*
 * Hosts the React Native screen for the JavaScript component "hldz" and passes activity lifecycle
 * events to the TPS reporting and sharing objects. Creation shows the splash screen, starts the
 * QTT and TPS setup, and reports a sub-channel taken from the launch URI. Every resume runs the
 * file permission check again. Its listener shows one non-cancelable prompt at a time through the
 * shared dialog field. System permission results go back to ActivityPermission.handleResult, and
 * onDestroy closes any prompt still open.
 */
package com.dortaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.facebook.react.ReactActivity;
import com.dortaria.permission.ActivityPermission;
import com.dortaria.permission.PermissionSettings;
import com.jaltetro.tps.TPS;

import java.util.List;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {
    /**
     * Holds the permission prompt now on screen. Both prompt paths dismiss and clear the old one
     * before building a new one, so two prompts never stack.
     */
    private android.support.v7.app.AlertDialog dialog = null;

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "hldz";
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // Called before super.onCreate, so the splash appears before the React view is built.
        SplashScreen.show(this);
        super.onCreate(saveInstanceState);
        // WebView content debugging needs API 19 or later. With DEBUG false in this build, the
        // branch never runs.
        if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        MainApplication.initQTT();

        TPS.getInstance().initActivity(getApplicationContext());

        try {
            // A launch without a data URI makes getData() return null, and the resulting exception
            // sends control to the catch. A URI without "utm_sc" gives a null sub-channel, which
            // is still reported.
            String subchnl = getIntent().getData().getQueryParameter("utm_sc");
            TPS.getInstance().Report.sendJSSubChannel(subchnl);
            Log.e("TEST","onCreate: H5");
        }catch (Exception e){
            // In the fallback, an empty sub-channel is reported only when the intent carries
            // extras. A launch with neither a URI nor extras reports nothing.
            if (getIntent().getExtras() != null){
                Log.e("TEST","onCreate: MARKET");
                TPS.getInstance().Report.sendJSSubChannel("");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from system settings checks the permissions again.
        requestFilePermissions();
        TPS.getInstance().Report.onResume(this);
    }

    protected void requestFilePermissions() {
        ActivityPermission.filePermissions(this, new ActivityPermission.OnPermissionListener() {
            @Override
            public boolean showDialog(Activity activity, ActivityPermission.Request request) {
                // Replaces any earlier prompt so only the newest one stays attached to the window.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = new android.support.v7.app.AlertDialog.Builder(activity)
                        .setMessage("当前应用缺少必要权限\n请点击“授权”-“始终运行”授予所需权限")
                        .setNegativeButton("授权", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // The dialog cannot be cancelled, so this button is the only way
                                // to continue the pending request.
                                request.request();
                            }
                        })
                        .setCancelable(false)
                        .create();
                dialog.show();
                return true;
            }

            @Override
            public void gotPermissions() {
                // 获取权限成功
            }

            // With shouldRequest set, the request starts over at once. Otherwise the user is sent
            // to system settings, and the next onResume checks again.
            @Override
            public void rejectPermissions(List<String> permissions, boolean shouldRequest) {
                // 拒绝权限
                if (shouldRequest) {
                    requestFilePermissions();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // show() both builds and displays the dialog, and the returned instance is
                    // kept so later prompts and onDestroy can dismiss it.
                    dialog = new android.support.v7.app.AlertDialog.Builder(MainActivity.this)
                            .setMessage("当前应用缺少必要权限\n请点击“设置”-“权限”打开所需权限。")
                            .setNegativeButton("设置", new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    PermissionSettings.goToSetting(MainActivity.this);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system callback on so ActivityPermission can match it to its request and call
        // the listener above.
        ActivityPermission.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TPS.getInstance().Report.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // A prompt still showing is closed with its activity, so its window does not leak.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from other activities to the TPS sharing object so share and login flows
        // can finish.
        TPS.getInstance().Share.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes a new intent to the TPS sharing object while this activity stays on top.
        TPS.getInstance().Share.onNewIntent(intent, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SplashScreen.hide(this);
    }
}
