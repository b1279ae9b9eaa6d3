/*
 * Launches MainActivity three ways: a deep link with utm_sc, an intent with from=market, and a
 * plain intent. Each launch runs against a config server on a JSON file and checks the splash
 * dialog, the Analytics log lines, the WeChat register broadcast and the download SDK's dtu and
 * switch. The first test also prints the activity's and the splash's view trees to standard
 * output.
 */
package com.dortaria;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarel.qukan.sdk.download.QttTapeSDKInner;
import com.norvarel.qukan.sdk.download.utils.UrlConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import configserver.ConfigServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, as Android launches the app; the README's start command prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private HttpServer configServer;

    @Before
    public void setUp() throws Exception {
        // The file path is relative to the working directory; the bound port is read back for the
        // SDK's config host.
        configServer = ConfigServer.start(0, new File("stubs/configserver/configure-60.json"));
        UrlConstants.HOST_CONFIG_PRO = "http://127.0.0.1:" + configServer.getAddress().getPort();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        configServer.stop(0);
    }

    @Test
    public void linkLaunchShowsSplashInitsSdksAndReportsSubChannel() throws Exception {
        // The utm_sc value sc42 is expected in the log as the sub-channel.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hldz://hldz.me/home?utm_sc=sc42"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Dialog splash = ShadowDialog.getLatestDialog();
        System.out.println("== MainActivity, with the splash dialog over it");
        print(activity.findViewById(android.R.id.content), "  ");
        print(splash.findViewById(android.R.id.content), "  ");

        assertTrue(splash.isShowing());
        assertTrue(Js.logged("Analytics", "subChannel: sc42"));
        assertTrue(Js.logged("Analytics", "pageResume: MainActivity"));
        // Registration shows up as one broadcast with the register action among all broadcasts
        // sent.
        boolean wechatRegistered = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            wechatRegistered |= "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction());
        }
        assertTrue(wechatRegistered);
        assertEquals("A008", QttTapeSDKInner.getInstance().getDtu());
        Js.await(() -> QttTapeSDKInner.getInstance().isSwitchOpen());

        // Back press closes the splash and leaves the activity running.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(splash.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void marketLaunchReportsEmptySubChannelAndPlainLaunchNone() {
        // from=market logs an empty sub-channel; after clearing the log, a plain intent logs a
        // page resume but no sub-channel.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", "market")).setup();
        assertTrue(Js.logged("Analytics", "subChannel: "));

        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        assertTrue(Js.logged("Analytics", "pageResume: MainActivity"));
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString(), !ShadowLog.getLogsForTag("Analytics").toString().contains("subChannel"));
    }

    /**
     * Prints depth-first, two more spaces per level; text views show their text in quotes and
     * views not shown are marked hidden.
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text + (view.isShown() ? "" : " (hidden)"));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
