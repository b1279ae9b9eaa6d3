/*
 * Exercises the red-packet bridge handlers and the SDK's HTTP helper under Robolectric, against
 * loopback HTTP servers. setUp writes an enabled config item to a temp file and starts
 * ConfigServer on it. It points the SDK's static URL constants at that server and at a recording
 * server, clears the SDK's cached config and static task code, and launches MainActivity, waiting
 * until the SDK reports its switch open. Tests then rewrite the temp file and call showRed, which
 * drops the cached config so each check fetches again. Every request the recording servers receive
 * lands in the shared static list asked, which reported scans.
 */
package com.dortaria;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.norvarel.qukan.sdk.download.QttTapeSDKInner;
import com.norvarel.qukan.sdk.download.http.BaseEmptyResp;
import com.norvarel.qukan.sdk.download.http.BaseResp;
import com.norvarel.qukan.sdk.download.http.HttpUtils;
import com.norvarel.qukan.sdk.download.http.IHttpCallback;
import com.norvarel.qukan.sdk.download.task.DownloadManager;
import com.norvarel.qukan.sdk.download.utils.UrlConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import configserver.ConfigServer;

import static android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE;
import static android.app.DownloadManager.STATUS_FAILED;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The red-packet handlers over the download SDK and its config server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QttTest {
    /**
     * The shadow download manager records requests without fetching them, so this URL is only
     * compared with the enqueued request, and tests set each download's status themselves.
     */
    private static final String APK = "http://127.0.0.1:9/qutoutiao.apk";
    /**
     * One config item that enables the red packet for dtu A008 with this APK; config() wraps it
     * into a full server response.
     */
    private static final String OPEN = "{\"dtu\": \"A008\", \"enable\": 1, \"apkUrl\": \"" + APK + "\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The temp file the config server serves; serve() overwrites it between checks.
     */
    private File config;
    private HttpServer server;
    /**
     * Recording server for the report URLs under HOST_WLX.
     */
    private HttpServer reports;

    @Before
    public void setUp() throws Exception {
        config = File.createTempFile("configure-60", ".json");
        serve(config(0, OPEN));
        // The port actually bound is read back from the server's address on the next line.
        server = ConfigServer.start(0, config);
        UrlConstants.HOST_CONFIG_PRO = "http://127.0.0.1:" + server.getAddress().getPort();
        // The SDK's task result code is a static field, so it is reset before each test; the
        // storage-permission test asserts its value.
        DownloadManager.CT_TASK = -1;
        // Cleared before the activity starts so the start-up fetch goes to this test's server
        // rather than reusing a config cached earlier.
        forgetConfig();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Starting MainActivity fetches the config; the next line waits until that fetch has
        // opened the SDK's switch.
        Robolectric.buildActivity(MainActivity.class).setup();
        Js.await(() -> QttTapeSDKInner.getInstance().isSwitchOpen());
        // Created after start-up, so only reports made by the test itself reach it; asked is
        // static, so clearing it also drops URIs left by earlier tests.
        reports = answering("{\"code\": 0}");
        UrlConstants.HOST_WLX = "http://127.0.0.1:" + reports.getAddress().getPort();
        asked.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
        reports.stop(0);
    }

    /**
     * True when one recorded URI starts with path plus "?" and contains each param as a plain
     * substring, so "/api/report/htmlReport?cmd=10003&type=home" matches "cmd=10003" but would
     * also match "cmd=1000"; with no params only the path is checked.
     */
    private static boolean reported(String path, String... params) {
        // Loops over a copy, because server threads may add to asked while it runs.
        for (String uri : new ArrayList<>(asked)) {
            boolean all = uri.startsWith(path + "?");
            for (String param : params) {
                all &= uri.contains(param);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites the whole config file in UTF-8; tests expect the next fetch after forgetConfig to
     * see the new content.
     */
    private void serve(String json) throws Exception {
        Files.write(config.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Envelope with code 0, id 60 and is_del as given; description is itself a JSON string holding
     * {"data": [item]}, so each quote in item is escaped, turning {"enable": 0} into {\"enable\":
     * 0}.
     */
    private static String config(int isDel, String item) {
        return "{\"code\": 0, \"msg\": \"\", \"response\": {\"id\": 60, \"is_del\": " + isDel
                + ", \"description\": \"{\\\"data\\\": [" + item.replace("\"", "\\\"") + "]}\"}}";
    }

    /** The SDK keeps the first config it fetched for the life of the process. */
    private static void forgetConfig() throws Exception {
        // Nulls the singleton's private configModel by reflection; if that field is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Field field = QttTapeSDKInner.class.getDeclaredField("configModel");
        field.setAccessible(true);
        field.set(QttTapeSDKInner.getInstance(), null);
    }

    /**
     * Calls handler with type=home, passes Js.await a condition on js.settled, then reads key from
     * js.map(); an absent key gives null.
     */
    private static Object answer(String handler, String key) throws Exception {
        Js js = Js.call(handler, "type", "home");
        Js.await(() -> js.settled);
        return js.map().get(key);
    }

    /**
     * Forgets the cached config first, so each call reflects the file as serve() last wrote it;
     * unboxing throws NullPointerException if the reply has no show key.
     */
    private boolean showRed() throws Exception {
        forgetConfig();
        return (Boolean) answer("CheckShowQttRed", "show");
    }

    /**
     * Registers PKG_NAME with a MAIN/LAUNCHER activity so the package manager can resolve a launch
     * intent for it.
     */
    private void installQtt() {
        PackageInfo info = new PackageInfo();
        info.packageName = DownloadManager.PKG_NAME;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(DownloadManager.PKG_NAME, "com.norvarel.qukan.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void redShowsOnlyWithThisDtuEnabledAndTheAppMissing() throws Exception {
        // With OPEN served and the app absent the red packet shows and a cmd=10003 report follows;
        // each later config differs in one respect (enable 0, another dtu, is_del 1, the app
        // installed) and hides it.
        assertTrue(showRed());
        Js.await(() -> reported("/api/report/htmlReport", "cmd=10003", "type=home", "dtu=A008"));
        serve(config(0, "{\"dtu\": \"A008\", \"enable\": 0}"));
        assertFalse(showRed());
        serve(config(0, "{\"dtu\": \"B001\", \"enable\": 1}"));
        assertFalse(showRed());
        serve(config(1, OPEN));
        assertFalse(showRed());
        serve(config(0, OPEN));
        installQtt();
        assertFalse(showRed());
    }

    @Test
    public void failedConfigFetchHidesRed() throws Exception {
        // An envelope with code 1, a config URL under an unserved path, and a stopped server each
        // give show=false.
        serve("{\"code\": 1, \"msg\": \"closed\"}");
        assertFalse(showRed());
        serve(config(0, OPEN));
        UrlConstants.HOST_CONFIG = UrlConstants.HOST_CONFIG_PRO + "/missing";
        assertFalse(showRed());
        // HOST_CONFIG is static, so it is pointed at the config server's base before the next
        // check.
        UrlConstants.HOST_CONFIG = UrlConstants.HOST_CONFIG_PRO;
        server.stop(0);
        assertFalse(showRed());
    }

    @Test
    public void clickLaunchesTheInstalledApp() throws Exception {
        installQtt();
        // With the package installed the click rewards and starts an activity in that package.
        assertEquals(true, answer("CheckClickQttRed", "reward"));
        assertEquals(DownloadManager.PKG_NAME, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Fully qualified because the SDK's class of the same simple name is imported.
     */
    private android.app.DownloadManager downloadManager() {
        return (android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Returns the shadow of the request with the largest COLUMN_ID, taken as the newest; the retry
     * test relies on this to fail the request just enqueued.
     */
    private ShadowDownloadManager.ShadowRequest lastDownload() {
        Cursor all = downloadManager().query(new android.app.DownloadManager.Query());
        long id = 0;
        while (all.moveToNext()) {
            id = Math.max(id, all.getLong(all.getColumnIndex(android.app.DownloadManager.COLUMN_ID)));
        }
        return shadowOf(shadowOf(downloadManager()).getRequest(id));
    }

    @Test
    public void clickDownloadsTheApkThenStartsTheInstaller() throws Exception {
        // As on a device, the public Download directory lies in external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Not awaited yet: the handler stays pending until the download completes.
        Js js = Js.call("CheckClickQttRed", "type", "home");
        ShadowDownloadManager downloads = shadowOf(downloadManager());
        Js.await(() -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = lastDownload();
        assertEquals(APK, request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Download/com.dortaria/qttsdk/qutoutiao.apk"));

        // Robolectric never advances a download itself, so the test marks it successful and sends
        // the completion broadcast.
        request.setStatus(STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE));
        Js.await(() -> js.settled);
        assertEquals(true, js.map().get("reward"));
        // Success sends both a cmd=10000 page report and a click report carrying the dtu to the
        // recording server.
        Js.await(() -> reported("/api/report/htmlReport", "cmd=10000", "type=home")
                && reported("/vendor/ocpa/reportClick", "dtu=A008", "account_id=YOUR_QTT_ACCOUNT_ID"));
        // The installer is opened with ACTION_VIEW, the APK MIME type and a content: URI to the
        // downloaded file.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        assertTrue(installer.getData().getPath().endsWith("/qttsdk/qutoutiao.apk"));
    }

    @Test
    public void failedDownloadsRetryThenEndWithoutReward() throws Exception {
        // Each round waits until the request count equals the round number, fails the newest
        // request and broadcasts completion; with RETRY_TIMES of 3, rounds wait for 1, 2 and 3
        // requests.
        Js js = Js.call("CheckClickQttRed", "type", "home");
        ShadowDownloadManager downloads = shadowOf(downloadManager());
        for (int id = 1; id <= DownloadManager.RETRY_TIMES; id++) {
            final int expected = id;
            Js.await(() -> downloads.getRequestCount() == expected);
            lastDownload().setStatus(STATUS_FAILED);
            app.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE));
        }
        // After the last failure the handler settles with reward false and no further request is
        // enqueued.
        Js.await(() -> js.settled);
        assertEquals(false, js.map().get("reward"));
        assertEquals(DownloadManager.RETRY_TIMES, downloads.getRequestCount());
    }

    @Test
    public void clickWithoutStoragePermissionEndsWithoutReward() throws Exception {
        // Only write permission is denied; the handler ends with reward false and the task code
        // set to CT_ERR_PERMISSION.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(false, answer("CheckClickQttRed", "reward"));
        assertEquals(com.norvarel.qukan.sdk.download.task.ITaskCallback.CT_ERR_PERMISSION, DownloadManager.CT_TASK);
    }

    /** A recording server: answers every GET with the given body. */
    private static final List<String> asked = java.util.Collections.synchronizedList(new ArrayList<>());

    /**
     * Binds loopback on a free port; the single context at / takes every path and method, records
     * the request URI with its query and replies 200 with body, its length sent up front.
     */
    private static HttpServer answering(String body) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        return http;
    }

    /**
     * Returns the callback's outcome: whether it ran on the main looper, then "ok" or the error
     * code and message, e.g. "true 7 refused"; the one-slot array lets the anonymous callback hand
     * its value back.
     */
    private static String get(HttpServer http, String path, Map<String, String> params) throws Exception {
        final String[] outcome = new String[1];
        HttpUtils.getInstance().get("http://127.0.0.1:" + http.getAddress().getPort() + path, params, BaseEmptyResp.class,
                new IHttpCallback() {
                    @Override
                    public void onSuccess(BaseResp resp) {
                        outcome[0] = (Looper.myLooper() == Looper.getMainLooper()) + " ok";
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        outcome[0] = (Looper.myLooper() == Looper.getMainLooper()) + " " + errCode + " " + errMsg;
                    }
                });
        Js.await(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void getAppendsNonEmptyParamsOnlyToUrlsWithoutQuery() throws Exception {
        HttpServer http = answering("{\"code\": 0}");
        Map<String, String> params = new HashMap<>();
        params.put("a", "1");
        params.put("b", "");
        params.put("", "2");
        // Cleared here so the list holds just these three requests.
        asked.clear();
        assertEquals("true ok", get(http, "/r", params));
        assertEquals("true ok", get(http, "/r?", params));
        assertEquals("true ok", get(http, "/r?k=1", params));
        assertEquals("[/r?a=1, /r?a=1, /r?k=1]", asked.toString());
        http.stop(0);
    }

    @Test
    public void serverCodesAndBadJsonReachOnFailOnTheMainThread() throws Exception {
        // A non-zero code reaches onFail with that code and msg, a non-JSON body reaches it with
        // -1, both on the main thread.
        HttpServer refused = answering("{\"code\": 7, \"msg\": \"refused\"}");
        assertEquals("true 7 refused", get(refused, "/r", null));
        refused.stop(0);
        HttpServer garbled = answering("not json");
        assertTrue(get(garbled, "/r", null).startsWith("true -1 "));
        garbled.stop(0);
    }
}
