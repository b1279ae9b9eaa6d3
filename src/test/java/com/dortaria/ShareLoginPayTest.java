/*
 * Drives the login, share and pay bridge handlers under Robolectric and plays the other app's
 * side. Packages are installed through the shadow package manager, and each outgoing request is
 * read back from the next started activity. Replies return as each app returns them: WeChat's
 * through MMessageActV2 into WXEntryActivity, QQ's as an activity result on MainActivity, Weibo's
 * as a new intent to MainActivity. A loopback server supplies the app's logo PNG and a four-byte
 * text page, so image fetches meet a real image, a non-image and an unserved path. Tests expect
 * code null on success, 1 uninstalled, 2 cancelled, 3 failed.
 */
package com.dortaria;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.dortaria.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, share and pay, from the bridge handler to the other app's reply. */
@RunWith(RobolectricTestRunner.class)
public class ShareLoginPayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can feed MainActivity results and new intents.
     */
    private ActivityController<MainActivity> main;
    private HttpServer images;
    private String image;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Read relative to the working directory, which must be the module root.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only /logo.png and /page.html have contexts; any other path, such as missing.png, gets
        // the server's 404.
        images.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        images.createContext("/page.html", exchange -> {
            // Four bytes, matching the length sent; the body is text, not an image.
            exchange.sendResponseHeaders(200, 4);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("page".getBytes());
            }
        });
        images.start();
        image = "http://127.0.0.1:" + images.getAddress().getPort() + "/logo.png";
    }

    @After
    public void tearDown() {
        images.stop(0);
    }

    /** Installs the other app; WeChat names in its meta-data the screen that takes pay requests. */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Created because the pay entry meta-data is stored on applicationInfo.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The request the app sent to another app. */
    private Bundle sentTo(String packageName) {
        // Consumes one started intent per call; the package comes from the explicit component when
        // set, otherwise from the intent's package.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(packageName, sent.getComponent() != null ? sent.getComponent().getPackageName() : sent.getPackage());
        return sent.getExtras();
    }

    /** WeChat answers through the SDK's channel to com.dortaria.wxapi.WXEntryActivity. */
    private void replyFromWeChat(BaseResp resp, int errCode) {
        // Serialises resp with errCode into a Bundle and sends it with MMessageActV2 to this app's
        // WXEntryActivity. Robolectric records that start instead of running it, so the recorded
        // intent is taken back, given the token under wx_token_key, and used to build
        // WXEntryActivity. Idling the main looper runs what that activity posted before the test
        // asserts.
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.dortaria";
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        args.token = "com.tencent.mm.openapi.token";
        MMessageActV2.send(app, args);
        Intent reply = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wechatLoginResolvesCodeOrRejectsCancelErrorAndUninstalled() {
        // Without the package the call fails with code 1 and message uninstall; after install the
        // request asks for snsapi_userinfo and stays pending until WeChat answers.
        Js missing = Js.call("WechatLogin");
        assertEquals("1", missing.code);
        assertEquals("uninstall", missing.message);

        install("com.tencent.mm");
        Js login = Js.call("WechatLogin");
        assertEquals("snsapi_userinfo", new SendAuth.Req(sentTo("com.tencent.mm")).scope);
        assertFalse(login.settled);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        // ERR_OK resolves with the response's code; ERR_USER_CANCEL maps to 2 cancel and
        // ERR_AUTH_DENIED to 3 error.
        replyFromWeChat(resp, BaseResp.ErrCode.ERR_OK);
        assertEquals("c0de", login.map().get("code"));

        Js cancelled = Js.call("WechatLogin");
        replyFromWeChat(new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("2", cancelled.code);
        assertEquals("cancel", cancelled.message);
        Js failed = Js.call("WechatLogin");
        replyFromWeChat(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals("3", failed.code);
        assertEquals("error", failed.message);
    }

    @Test
    public void wechatSharesLinkToFriendsAndImageToTimeline() {
        install("com.tencent.mm");
        // wechat_friends with share_type url sends a webpage object to the session scene with
        // title and description; an ERR_OK reply settles with no code.
        Js link = Js.call("ShareLink", "type", "wechat_friends", "share_type", "url",
                "link", "https://hldz.me/a", "title", "T", "desc", "D", "image", image);
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentTo("com.tencent.mm"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://hldz.me/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("T", req.message.title);
        assertEquals("D", req.message.description);
        replyFromWeChat(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK);
        assertTrue(link.settled);
        assertNull(link.code);

        // wechat_timeline image shares use the timeline scene with the fetched image bytes; a
        // cancel reply gives code 2.
        Js picture = Js.call("ShareLink", "type", "wechat_timeline", "share_type", "image", "image", image);
        req = new SendMessageToWX.Req(sentTo("com.tencent.mm"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        replyFromWeChat(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("2", picture.code);
    }

    @Test
    public void qqSharesAndReadsItsResultThroughMainActivity() {
        install("com.tencent.mobileqq");
        // QQ is started for a result from MainActivity, so the request is read from the activity's
        // shadow, not the application's.
        ShadowActivity activity = shadowOf(main.get());
        Js link = Js.call("ShareLink", "type", "qq", "share_type", "url",
                "link", "https://hldz.me/a", "title", "T", "desc", "D", "image", image);
        Intent sent = activity.getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("https://hldz.me/a", sent.getStringExtra("targetUrl"));
        // The image is fetched and saved to a local file whose path goes in imageUrl; RESULT_OK
        // with no errorCode settles with no code.
        assertTrue(new java.io.File(sent.getStringExtra("imageUrl")).length() > 0);
        activity.receiveResult(sent, Activity.RESULT_OK, new Intent());
        assertTrue(link.settled);
        assertNull(link.code);

        Js picture = Js.call("ShareLink", "type", "qq", "share_type", "image", "image", image);
        sent = activity.getNextStartedActivityForResult().intent;
        assertTrue(sent.hasExtra("imageLocalUrl"));
        // An image share passes imageLocalUrl; a result carrying errorCode -6 gives code 3.
        activity.receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("errorCode", -6));
        assertEquals("3", picture.code);
    }

    @Test
    public void weiboSharesAndReadsItsReplyThroughNewIntent() {
        install("com.sina.weibo");
        Js link = Js.call("ShareLink", "type", "weibo", "share_type", "url",
                "link", "https://hldz.me/a", "title", "T", "image", image);
        Bundle sent = sentTo("com.sina.weibo");
        // The text is the title, a space and the link, with the image as bytes; RESP_CODE 0 on a
        // new intent settles with no code, 1 gives code 2.
        assertEquals("T https://hldz.me/a", sent.getString(Intent.EXTRA_TEXT));
        assertTrue(sent.getByteArray("imageData").length > 0);
        main.newIntent(new Intent().putExtra(WbShareHandler.RESP_CODE, 0));
        assertTrue(link.settled);
        assertNull(link.code);

        Js picture = Js.call("ShareLink", "type", "weibo", "share_type", "image", "title", "T", "image", image);
        assertTrue(sentTo("com.sina.weibo").getByteArray("imageData").length > 0);
        main.newIntent(new Intent().putExtra(WbShareHandler.RESP_CODE, 1));
        assertEquals("2", picture.code);

        // Type mail is answered with code 0.
        assertEquals("0", Js.call("ShareLink", "type", "mail", "share_type", "url").code);
    }

    @Test
    public void sharesWhoseImageCannotBeFetchedOrReadFail() {
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        install("com.sina.weibo");
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as Android decodes a page: to null
        // missing.png gets a 404 and page.html decodes to null; each call below, across QQ, WeChat
        // and Weibo and both share types, ends with code 3.
        String missing = image.replace("logo.png", "missing.png");
        String page = image.replace("logo.png", "page.html");
        assertEquals("3", Js.call("ShareLink", "type", "qq", "share_type", "url", "link", "https://hldz.me/a", "image", missing).code);
        assertEquals("3", Js.call("ShareLink", "type", "qq", "share_type", "image", "image", missing).code);
        assertEquals("3", Js.call("ShareLink", "type", "qq", "share_type", "url", "link", "https://hldz.me/a", "image", page).code);
        assertEquals("3", Js.call("ShareLink", "type", "qq", "share_type", "image", "image", page).code);
        assertEquals("3", Js.call("ShareLink", "type", "wechat_friends", "share_type", "image", "image", page).code);
        assertEquals("3", Js.call("ShareLink", "type", "weibo", "share_type", "url", "link", "https://hldz.me/a", "image", missing).code);
        assertEquals("3", Js.call("ShareLink", "type", "weibo", "share_type", "image", "image", missing).code);
    }

    @Test
    public void wechatPaySendsTheOrderAndOnlyPayRepliesSettleIt() {
        install("com.tencent.mm");
        // Each order field is passed through unchanged, as the PayReq read back from the sent
        // bundle shows.
        Js pay = Js.call("WechatPay", "appid", "wxa", "partnerid", "p1", "prepayid", "pp2", "noncestr", "n3",
                "timestamp", "1700000000", "packageValue", "Sign=WXPay", "sign", "s4", "extData", "e5");
        PayReq req = new PayReq();
        req.fromBundle(sentTo("com.tencent.mm"));
        assertEquals("wxa p1 pp2 n3 1700000000 Sign=WXPay s4 e5", req.appId + " " + req.partnerId + " " + req.prepayId + " "
                + req.nonceStr + " " + req.timeStamp + " " + req.packageValue + " " + req.sign + " " + req.extData);

        // With a login also pending, a PayResp settles only the pay call and a SendAuth.Resp only
        // the login, so replies are matched by response type rather than call order.
        Js login = Js.call("WechatLogin");
        sentTo("com.tencent.mm");
        replyFromWeChat(new PayResp(), BaseResp.ErrCode.ERR_OK);
        assertTrue(pay.settled);
        assertNull(pay.code);
        assertFalse(login.settled);
        replyFromWeChat(new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK);
        assertTrue(login.settled);

        // A pay call with only appid still gets its reply; ERR_USER_CANCEL gives code 2 and
        // ERR_COMM code 3.
        Js cancelled = Js.call("WechatPay", "appid", "wxa");
        replyFromWeChat(new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("2", cancelled.code);
        Js failed = Js.call("WechatPay", "appid", "wxa");
        replyFromWeChat(new PayResp(), BaseResp.ErrCode.ERR_COMM);
        assertEquals("3", failed.code);
    }
}
