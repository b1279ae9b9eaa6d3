/*
 * Boots MainActivity under Robolectric with the file permissions granted, then drives the socket
 * module through Js.call. The tests check settled promises, logged analytics lines and the
 * installed-app flags. They rely on each handler settling while Js.call idles the main looper, and
 * they use the handler names and argument keys that JS sends.
 */
package com.dortaria;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Base64;

import com.inno.innosecure.InnoSecureUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JS calls the socket module's handlers, with the resumed MainActivity as current. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * The application whose settings, packages and permissions the shadows below change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void launch() {
        // Granted before launch so MainActivity's resume check raises no permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup runs create, start and resume, so the activity is current when handlers are
        // called.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void unknownHandlerIsRejected() {
        // An unregistered name is rejected at once with code "0".
        Js unknown = Js.call("NoSuchHandler");
        assertTrue(unknown.settled);
        assertEquals("0", unknown.code);
    }

    @Test
    public void appReadyWaitsForTheDeviceIdAndTellsWhichAppsAreInstalled() {
        // The host gives no ANDROID_ID at start, so MainApplication hands on none and AppReady waits.
        Js early = Js.call("AppReady");
        // Unsettled means the promise is held, not rejected.
        assertFalse(early.settled);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Running onCreate again passes the now-stored id on, which settles the earlier AppReady
        // call.
        app.onCreate();
        assertEquals("a1b2c3", early.map().get("device_id"));
        // Nothing is installed yet, so both flags are false.
        assertEquals(false, early.map().get("isWechatInstalled"));
        assertEquals(false, early.map().get("isQQInstalled"));

        // Installing both packages flips both flags for a new call; the loop variable shadows the
        // field, hence this.app below.
        for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(this.app.getPackageManager()).installPackage(info);
        }
        // A second call answers at once, with the id already known.
        Map<String, Object> ready = Js.call("AppReady").map();
        assertEquals("a1b2c3", ready.get("device_id"));
        assertEquals(true, ready.get("isWechatInstalled"));
        assertEquals(true, ready.get("isQQInstalled"));
    }

    @Test
    public void dataReportSendsEventAndTimedEvents() {
        // event and action are joined into the tracked name, e.g. "login" + "_click" gives
        // "login_click".
        assertNull(Js.call("DataReport", "event", "login", "action", "_click").value);
        assertTrue(Js.logged("Analytics", "event: login_click"));
        // type begin or end picks the timed-event report, under the same joined name.
        assertTrue(Js.call("DataReport", "event", "play", "action", "_time", "type", "begin").settled);
        assertTrue(Js.logged("Analytics", "beginTimeEvent: play_time"));
        assertTrue(Js.call("DataReport", "event", "play", "action", "_time", "type", "end").settled);
        assertTrue(Js.logged("Analytics", "endTimeEvent: play_time"));
    }

    @Test
    public void errorReportAndUserIdReachTheReports() {
        // The error text and the user id reach the error and memberId reports unchanged.
        assertTrue(Js.call("ErrorReport", "error", "boom").settled);
        assertTrue(Js.logged("Analytics", "error: boom"));
        assertTrue(Js.call("SendUserId", "user_id", "u42").settled);
        assertTrue(Js.logged("Analytics", "memberId: u42"));
    }

    @Test
    public void sendEncodeAnswersBase64OfTheSignedMessage() {
        String code = (String) Js.call("SendEncode", "msg", "hello").map().get("code");
        // Expected code: the bytes that secureSo returns for the message and the package name,
        // Base64-encoded without line breaks.
        assertEquals(Base64.encodeToString(InnoSecureUtils.secureSo(app, "hello", "com.dortaria"), Base64.NO_WRAP), code);
        // A different message must give a different code.
        assertNotEquals(code, Js.call("SendEncode", "msg", "world").map().get("code"));
    }
}
