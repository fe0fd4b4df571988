/*
 * Robolectric tests that drive the JavaScript bridge the main web activity exposes as "android",
 * calling its methods as a page would. They check what reaches the page, which activities start,
 * which permissions are asked for, and which dialogs or toasts appear. Each test builds a fresh
 * WebActivity and takes the bridge from its web view. Most location tests call sendUserInfo first,
 * because getLocation asks for nothing until a user is logged in. Answers are read back from the
 * web view's last URL and from messages logged under a fixed tag. Permission prompts are answered
 * by hand, the main looper's clock is advanced with idle, and location fixes are injected through
 * reflection into the listener list of the bridge's location client.
 */
package com.norledor.cyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norledor.cyb.appCommon.helper.PushHelper;
import com.norledor.cyb.appCommon.utils.LngLonUtil;
import com.norledor.cyb.appCommon.widget.zxing.activity.CaptureActivity;
import com.norledor.cyb.ui.JinjianWebActivity;
import com.norledor.cyb.ui.SubAppActivity;
import com.norledor.cyb.ui.SubWebActivity;
import com.norledor.cyb.ui.WebActivity;
import com.norledor.cyb.ui.base.WebViewMethod;
import com.norledor.cyb.ui.base.WebViewUrlMethod;
import com.norledor.cyb.ui.base.X5WebView;
import com.norledor.cyb.ui.mapActivity.naviActivity;
import com.norledor.cyb.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.norledor.cyb.TestSupport.lastMessage;
import static com.norledor.cyb.TestSupport.lastUrl;
import static com.norledor.cyb.TestSupport.systemView;
import static com.norledor.cyb.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The bridge's native methods (location to user info), reached through WebActivity's "android" object as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Coarse then fine; the order matters because one test compares the requested array to this
     * one element by element.
     */
    private static final String[] LOCATION = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
    /** Tiananmen in WGS-84, the fix the GPS gives. */
    private static final double LAT = 39.908692, LNG = 116.397477;

    /**
     * Kept so the activity can be destroyed after each test; setup() has already taken it through
     * create, start and resume.
     */
    private ActivityController<WebActivity> controller;
    private WebActivity web;
    /**
     * The object the main page's web view exposes to JavaScript as "android"; every bridge call in
     * the tests goes through it, so each runs as if the page had made it.
     */
    private WebViewMethod bridge;

    @Before
    public void startMainPage() {
        // A fresh main page and bridge for every test, so state the bridge keeps, such as a login,
        // does not carry over.
        controller = Robolectric.buildActivity(WebActivity.class).setup();
        web = controller.get();
        bridge = bridge(web.webView);
    }

    /**
     * Runs even when a test fails, so no page is left registered for the next test.
     */
    @After
    public void closeMainPage() {
        controller.destroy(); // unregisters it from EventBus
    }

    // ---- getLocation

    /**
     * AMap answers for real with an error: it finds no cell, Wi-Fi or GPS. A GPS fix fed to the shadowed
     * LocationManager does reach it, but races its own threads, so fixes are handed to the listener the
     * code registered, as AMap would: the point in AMap's own GCJ-02.
     */
    @Test
    public void getLocationAnswersAMapErrorOrFixInEitherCoordinateType() throws Exception {
        // Permission is granted up front so getLocation needs no prompt, and the login comes first
        // because the bridge asks for location only once a user is logged in; the first answer is
        // AMap's real failure, with error code "13" and a message equal to its error info.
        shadowOf(web).grantPermissions(LOCATION);
        bridge.sendUserInfo("u1");
        bridge.getLocation("{}");
        // Loops until a getLocation message is the latest URL; each round advances the clock 100
        // ms so AMap's timers get to run.
        waitUntil(() -> {
            idle(100); // AMap's own thread runs on the clock that this advances
            return lastUrl(web.webView).contains("\"type\":\"getLocation\"");
        });
        JSONObject error = lastMessage(web.webView);
        assertFalse(error.getBooleanValue("success"));
        assertEquals("13", error.getJSONObject("data").getString("errorCode"));
        assertEquals(error.getString("msg"), error.getJSONObject("data").getString("errorInfo"));

        // The test point converted to GCJ-02 by AMap's own converter; this is the fix handed to
        // the listeners, as AMap reports positions in GCJ-02.
        DPoint gcj = new CoordinateConverter(web).from(CoordinateConverter.CoordType.GPS).coord(new DPoint(LAT, LNG)).convert();
        // wgs84: brought back by LngLonUtil to within a few metres of the point
        JSONObject wgs84 = fix("{\"type\":\"wgs84\"}", gcj);
        // A 5 m bound rather than equality, since converting back to WGS-84 only approximates the
        // inverse of AMap's conversion.
        assertTrue(wgs84.toString(), metres(LAT, LNG, wgs84.getDoubleValue("latitude"), wgs84.getDoubleValue("longitude")) < 5);
        assertEquals("wgs84", wgs84.getString("coordType"));
        // gcj02, the default: as AMap gives it
        JSONObject gcj02 = fix("{\"isHighAccuracy\":\"Battery_Saving\"}", gcj);
        // Delta 0: with no type given, the coordinates reach the page exactly as the listener
        // received them.
        assertEquals(gcj.getLatitude(), gcj02.getDoubleValue("latitude"), 0);
        assertEquals(gcj.getLongitude(), gcj02.getDoubleValue("longitude"), 0);
        assertEquals(AMapLocation.COORD_TYPE_GCJ02, gcj02.getString("coordType"));
    }

    /**
     * Both the "{}" call and the one inside fix register listeners, yet the single fix they share
     * may produce only one success message. Log entries are counted because the last URL shows
     * only the latest message.
     */
    @Test
    public void oneFixAfterTwoGetLocationCallsAnswersOnce() throws Exception {
        shadowOf(web).grantPermissions(LOCATION);
        bridge.sendUserInfo("u1");
        bridge.getLocation("{}");
        // 600 ms lets the posted location work run before the test waits for AMap's listener to
        // appear.
        idle(600);
        waitUntil(() -> !listeners().isEmpty());
        fix("{\"type\":\"wgs84\"}", new DPoint(LAT, LNG));
        int answers = 0;
        // Each logged message holding a successful getLocation counts once; two answers to the one
        // fix would make the count 2.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("传值")) {
            answers += item.msg.contains("\"type\":\"getLocation\",\"success\":true") ? 1 : 0;
        }
        assertEquals(1, answers);
    }

    @Test
    public void getLocationWithoutParameterLocatesWithTheDefaults() throws Exception {
        // A null parameter is accepted; the only check is that AMap starts, shown by a listener
        // appearing in its list.
        shadowOf(web).grantPermissions(LOCATION);
        bridge.sendUserInfo("u1");
        bridge.getLocation(null);
        idle(600);
        waitUntil(() -> !listeners().isEmpty());
    }

    @Test
    public void getLocationDuringTheLoginPromptWaitsForTheUsersAnswer() throws Exception {
        // No permission is granted, so both the login and getLocation may start a prompt. The
        // first prompt started is answered as granted; every later one is answered empty, as
        // Android does for requests made while a prompt is open.
        bridge.sendUserInfo("u1");
        bridge.getLocation("{}");
        idle(600);
        ShadowActivity.IntentForResult prompt = shadowOf(web).getNextStartedActivityForResult();
        // Android answers a request made while a prompt is open with an empty result, at once
        for (ShadowActivity.IntentForResult more; (more = shadowOf(web).getNextStartedActivityForResult()) != null; ) {
            web.onRequestPermissionsResult(more.requestCode, new String[0], new int[0]);
        }
        // Grants exactly the names the first prompt asked for, then answers it with an array of
        // zeros, which is PERMISSION_GRANTED for each name.
        String[] names = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(web).grantPermissions(names);
        web.onRequestPermissionsResult(prompt.requestCode, names, new int[names.length]);
        waitUntil(() -> !listeners().isEmpty()); // AMap started for it
        // No message logged during the test may carry "-300", the code the page gets when location
        // is refused.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("传值")) {
            assertFalse(item.msg, item.msg.contains("\"errorCode\":\"-300\""));
        }
    }

    @Test
    public void getLocationRefusedAnswersMinus300AndShowsPermissionDialog() {
        // Both location permissions are refused, so the page gets a getLocation answer with error
        // code "-300" and a permission dialog appears.
        bridge.sendUserInfo("u1");
        bridge.getLocation("{}");
        idle(600);
        // Two results, one each for the coarse and fine permissions requested.
        answer(web, PERMISSION_DENIED, PERMISSION_DENIED);
        JSONObject msg = lastMessage(web.webView);
        assertEquals("getLocation", msg.getString("type"));
        assertEquals("-300", msg.getJSONObject("data").getString("errorCode"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请打开以下权限,否则相关功能无法使用", shadowOf(dialog).getTitle());

        // Dismissed first so the next check can tell a new dialog from this one; a second refusal
        // must show a fresh dialog rather than reuse it.
        dialog.dismiss();
        bridge.getLocation("{}");
        idle(600);
        answer(web, PERMISSION_DENIED, PERMISSION_DENIED);
        assertTrue("refused again, the dialog shows again", ShadowAlertDialog.getLatestAlertDialog() != dialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void getLocationWaitsForLoginAndStopsAfterLogout() {
        // Before login getLocation asks for no permission. The request is held, and sendUserInfo's
        // own permission check, once allowed, runs it.
        bridge.getLocation("{}");
        idle(600);
        assertNull(shadowOf(web).getLastRequestedPermission());
        bridge.sendUserInfo("u1");
        idle(600);
        allow(web);
        // the login's check, granted, runs the getLocation the page asked for before: it asks for location
        ShadowActivity.PermissionsRequest asked = shadowOf(web).getLastRequestedPermission();
        assertArrayEquals(LOCATION, asked.requestedPermissions);
        // After logout a new getLocation must ask nothing, so the last request stays the very same
        // object.
        bridge.userLoginout("u1");
        bridge.getLocation("{}");
        idle(600);
        assertSame(asked, shadowOf(web).getLastRequestedPermission());
    }

    @Test
    public void gcj02ToWgs84LeavesPointsOutsideChina() {
        // Points outside China come back unchanged, exactly, since the delta is zero.
        assertArrayEquals(new double[]{48.8584, 2.2945}, LngLonUtil.gcj02_To_Gps84(48.8584, 2.2945), 0);
        assertArrayEquals(new double[]{-6.1754, 106.8272}, LngLonUtil.gcj02_To_Gps84(-6.1754, 106.8272), 0);
    }

    // ---- scanCode

    @Test
    public void scanCodeDecodesCameraFrameAndAnswersPage() throws Exception {
        // Camera and storage are granted so scanCode opens the scanner without a prompt.
        shadowOf(web).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // scanCode runs on a thread named "JavaBridge", the thread WebView uses for calls from
        // JavaScript, so any hand-off to the main thread is exercised as in the app.
        Thread page = new Thread(bridge::scanCode, "JavaBridge");
        page.start();
        page.join();
        // Runs what the bridge posted to the main thread, which starts the scanner.
        shadowOf(web.getMainLooper()).idle();
        ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
        // The other scanner tests start CaptureActivity under this same request code.
        assertEquals(11002, scan.requestCode);
        CaptureActivity capture = openCapture(scan.intent, true);
        // One preview frame holding a QR code is enough for the scanner to decode it and finish
        // with a result.
        shadowOf(capture.getCamera()).invokePreviewCallback(frame("CYB-0042"));
        assertTrue(capture.isFinishing());
        // The scanner's own result code and intent go back to the main page, which posts the
        // decoded text as scanCode data.
        shadowOf(web).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        JSONObject msg = lastMessage(web.webView);
        assertEquals("scanCode", msg.getString("type"));
        assertEquals("CYB-0042", msg.getJSONObject("data").getString("code"));
    }

    @Test
    public void scanScreenIgnoresFramesWithoutCodeAndGivesUpWithoutCamera() throws Exception {
        // A blank frame decodes to nothing, so the scanner stays open for the next frame.
        CaptureActivity capture = openCapture(new Intent(), true);
        shadowOf(capture.getCamera()).invokePreviewCallback(frame(null));
        assertFalse(capture.isFinishing());

        // Kept so the check below can show that a cancelled scan posts nothing to the page.
        String before = lastUrl(web.webView);
        Intent request = new Intent(web, CaptureActivity.class);
        web.startActivityForResult(request, 11002);
        // With no camera registered the scanner gives up at once and finishes with
        // RESULT_CANCELED.
        CaptureActivity none = openCapture(request, false);
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        shadowOf(web).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(before, lastUrl(web.webView));
    }

    // ---- pushMapNaviController / pushMapNavi

    @Test
    public void pushMapNaviControllerHandsRouteToMapAppAndAnswersPage() {
        // Location is granted, so the navigation starts without a prompt.
        shadowOf(web).grantPermissions(LOCATION);
        bridge.pushMapNaviController("{\"start_lat\":39.9,\"start_lng\":116.4,\"end_lat\":31.2304,\"end_lng\":121.4737}");
        Intent model = shadowOf(web).getNextStartedActivity();
        // naviActivity is opened with the intent the bridge started, passed through a Parcel. It
        // hands the end point to a map app as a geo URI, here 31.2304,121.4737, and finishes.
        naviActivity navi = open(naviActivity.class, model);
        Intent map = shadowOf(navi).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:31.2304,121.4737?q=31.2304,121.4737", map.getDataString());
        assertTrue(navi.isFinishing());
        // The page learns of the success through the main page's URL, and the log holds a
        // pushMapNaviController message whose data carries the same value.
        assertTrue(lastUrl(web.webView).contains(naviActivity.NAVI_SUCCESS));
        assertEquals(naviActivity.NAVI_SUCCESS, logged("pushMapNaviController").getJSONObject("data").getString("success"));
        assertNull("a navigation is no login", logged("wxLogin"));

        // pushMapNavi opens the scanner instead, carrying the route as JSON in its "model" extra;
        // fields absent from the call, such as end_lat, are not checked.
        bridge.pushMapNavi("{\"start_lat\":39.9,\"end_lng\":121.4737}");
        Intent scan = shadowOf(web).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        JSONObject route = JSON.parseObject(scan.getStringExtra("model"));
        assertEquals(39.9, route.getDoubleValue("start_lat"), 0);
        assertEquals(121.4737, route.getDoubleValue("end_lng"), 0);
    }

    @Test
    public void naviRefusedOrWithoutDestinationStartsNothing() {
        // No permission is granted, so the bridge asks for it first, and both permissions are
        // refused.
        bridge.pushMapNaviController("{\"end_lat\":31.2,\"end_lng\":121.4}");
        answer(web, PERMISSION_DENIED, PERMISSION_DENIED);
        // The only activity started is the permission request itself; nothing follows it, and a
        // toast says navigation cannot open.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(web).getNextStartedActivity().getAction());
        assertNull(shadowOf(web).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("没有获取到定位权限，无法开启导航"));

        // For a route with no end point, naviActivity starts no map app, finishes, and logs no
        // navigation message.
        naviActivity navi = open(naviActivity.class, new Intent(web, naviActivity.class).putExtra("model", "{\"start_lat\":39.9}"));
        assertNull(shadowOf(navi).getNextStartedActivity());
        assertTrue(navi.isFinishing());
        assertNull(logged("pushMapNaviController"));
    }

    // ---- pushWebViewController

    @Test
    public void pushWebViewControllerOpensSubWebPageAndRedirectClosesCaller() {
        // A relative openUrl, a custom navigation bar, a light status bar and isRedirect true.
        bridge.pushWebViewController("{\"openUrl\":\"/dist/index.html#/orders\",\"navigationBarStyle\":\"custom\","
                + "\"statusBarStyle\":\"light\",\"isRedirect\":true}");
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals("custom", intent.getStringExtra(WebViewUrlMethod.PAGE_BAR));
        assertEquals("light", intent.getStringExtra(WebViewUrlMethod.PAGE_STATUS_BAR));
        // isRedirect makes the calling page finish once the new page is started.
        assertTrue(web.isFinishing());
        SubWebActivity sub = open(SubWebActivity.class, intent);
        X5WebView view = sub.findViewById(R.id.full_web_webview);
        assertEquals("file:///android_asset/dist/index.html#/orders", lastUrl(view));
        // The new page exposes the same "android" bridge to its own scripts.
        assertNotNull(bridge(view));
        // The custom navigation bar style hides the native back bar.
        assertEquals(View.GONE, sub.findViewById(R.id.web_back_rly).getVisibility());
        assertFalse(lightStatusBar(sub));
    }

    @Test
    public void pushWebViewControllerWithoutOpenUrlTellsPage() {
        // With no openUrl, the bridge answers the page with an error message and neither opens a
        // page nor finishes the caller, even though isRedirect is true.
        bridge.pushWebViewController("{\"isRedirect\":true}");
        JSONObject msg = lastMessage(web.webView);
        assertEquals("pushWebViewController", msg.getString("type"));
        assertEquals("缺少必填参数", msg.getString("msg"));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(web.isFinishing());
    }

    @Test
    public void pushWebViewControllerNativeRouteOpensNamedPageInSubApp() {
        // Type "native" routes to SubAppActivity instead of SubWebActivity, with the same
        // resolution of the relative openUrl.
        SubAppActivity app = subApp();
        assertEquals("file:///android_asset/dist/index.html#/map", lastUrl(app.findViewById(R.id.full_web_webview)));
        assertEquals(View.GONE, app.findViewById(R.id.downLoadSubAppMsg).getVisibility());
        // its own pages load here; an outside site goes to the browser, away from the bridge
        WebView view = systemView(app.findViewById(R.id.full_web_webview));
        // Returning false keeps an asset page in this web view. Returning true for the https site
        // means it is handed to another activity as a view intent with that URL.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/dist/index.html#/list"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/"));
        assertEquals("https://example.com/", shadowOf(app).getNextStartedActivity().getDataString());

        // a scan cancelled with an empty intent is no payment result
        Intent scan = new Intent(app, CaptureActivity.class);
        // Started for result under the scanner's request code, then cancelled with an empty
        // intent; the sub app must show no dialog for it.
        app.startActivityForResult(scan, 11002);
        shadowOf(app).receiveResult(scan, Activity.RESULT_CANCELED, new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- bars

    @Test
    public void statusBarStyleAndHardwareAccelerationOnMainPage() {
        // On the main page "light" sets the light-status-bar flag and "dark" clears it;
        // changeStatusBarStyle takes "0" to set it and "1" to clear it.
        bridge.setStatusBarStyle("{\"style\":\"light\"}");
        assertTrue(lightStatusBar(web));
        bridge.setStatusBarStyle("{\"style\":\"dark\"}");
        assertFalse(lightStatusBar(web));
        bridge.changeStatusBarStyle("0");
        assertTrue(lightStatusBar(web));
        bridge.changeStatusBarStyle("1");
        assertFalse(lightStatusBar(web));
        // "hard" selects a hardware layer, and the empty string falls back to a software layer.
        bridge.setHardwareAccelerated("hard");
        assertEquals(View.LAYER_TYPE_HARDWARE, web.webView.getLayerType());
        bridge.setHardwareAccelerated("");
        assertEquals(View.LAYER_TYPE_SOFTWARE, web.webView.getLayerType());
    }

    @Test
    public void subAppAppliesNavigationBarCalls() {
        SubAppActivity app = subApp();
        // The sub app's own bridge, taken from its web view, changes that activity's native bar.
        WebViewMethod subBridge = bridge(app.findViewById(R.id.full_web_webview));
        View bar = app.findViewById(R.id.web_back_rly), floating = app.findViewById(R.id.web_absolute_back_rly);
        // Colours given as "#rrggbb" come out opaque: "#ff0000" reads back as 0xffff0000 for the
        // title text and "#00ff00" as 0xff00ff00 for the bar background.
        subBridge.configureNavigationBar("{\"frontColor\":\"#ff0000\",\"background\":\"#00ff00\"}");
        assertEquals(0xffff0000, ((TextView) app.findViewById(R.id.headbar_title_tv)).getCurrentTextColor());
        assertEquals(0xff00ff00, ((ColorDrawable) bar.getBackground()).getColor());
        // The custom style swaps the full bar for a floating back button, and hideNavigationBar
        // then hides that as well.
        subBridge.setNavigationBarStyle("{\"style\":\"custom\"}");
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, floating.getVisibility());
        subBridge.hideNavigationBar();
        assertEquals(View.GONE, floating.getVisibility());
    }

    // ---- jumpJinjian

    @Test
    public void jumpJinjianOpensPageAndBackRefreshesApplicationStatus() {
        // jumpJinjian starts JinjianWebActivity for a result, and that activity loads the given
        // URL unchanged.
        bridge.jumpJinjian("https://jinjian.test/apply?id=7");
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        JinjianWebActivity jinjian = open(JinjianWebActivity.class, started.intent);
        assertEquals("https://jinjian.test/apply?id=7", lastUrl(jinjian.findViewById(R.id.full_web_webview)));

        // the upload's camera, closed without a photo: the page gets no file
        shadowOf(jinjian).grantPermissions(CAMERA);
        // Storage is mounted and the camera granted so the file chooser's camera choice can start
        // the camera.
        TestSupport.mountStorage();
        WebView view = systemView(jinjian.findViewById(R.id.full_web_webview));
        List<Object> answers = new ArrayList<>();
        // Records every value the page's file callback receives, so the test can tell one null
        // answer from none at all.
        ValueCallback<Uri[]> callback = answers::add;
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 拍照
        // idle(0) runs the work already queued by the click without moving the clock, so the
        // camera activity gets started.
        idle(0);
        ShadowActivity.IntentForResult camera = shadowOf(jinjian).getNextStartedActivityForResult();
        // Cancelling the camera must still answer the page's callback exactly once, with null; an
        // unanswered callback would leave the list empty.
        shadowOf(jinjian).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        // Back closes the page with RESULT_OK, and handing that result to the main page makes it
        // post refreshApplicationStatus.
        jinjian.onBackPressed();
        assertTrue(jinjian.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(jinjian).getResultCode());
        shadowOf(web).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("refreshApplicationStatus", lastMessage(web.webView).getString("type"));
    }

    // ---- wxLogin

    @Test
    public void wxLoginWithoutWeChatToastsAndAuthCodeReachesPage() {
        // With no WeChat client on the test device, wxLogin only shows a toast.
        bridge.wxLogin();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // A cancelled authorization closes the entry activity and posts nothing to the page.
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(cancelled);
        assertTrue(entry.isFinishing());
        assertNull(logged("wxLogin"));

        // A successful one carries the auth code to the still-open main page and logs a wxLogin
        // message with it.
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "wx-auth-code";
        entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(ok);
        assertTrue(entry.isFinishing());
        assertTrue(lastUrl(web.webView).contains("wx-auth-code"));
        assertEquals("wx-auth-code", logged("wxLogin").getJSONObject("data").getString("code"));
        assertNull("a login is no navigation", logged("pushMapNaviController"));
    }

    // ---- sendUserInfo / userLoginout

    @Test
    public void sendUserInfoBindsAliasThenChecksPermissionsAndNotifications() throws Exception {
        // Notifications are switched off so the notification check after login has something to
        // report.
        shadowOf(web.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        bridge.sendUserInfo("u1");
        // The alias bind answers on Umeng's own thread, so the test waits for its log entry, which
        // must include the user id.
        waitUntil(() -> !ShadowLog.getLogsForTag("useid绑定消息addAlias").isEmpty()); // Umeng answered the bind
        assertTrue(ShadowLog.getLogsForTag("useid绑定消息addAlias").get(0).msg.contains("u1"));
        // 500 ms of the clock lets the posted permission check run and ask for permissions,
        // location among them.
        idle(500);
        List<String> asked = Arrays.asList(shadowOf(web).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(LOCATION)));
        // Once the user allows, the bridge goes on to the notification check and shows its dialog.
        allow(web);
        assertEquals("检测到通知权限未开启", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The push message handler must be PushHelper or a class nested in it, which the name
        // prefix match covers.
        assertTrue(PushAgent.getInstance(web).getMessageHandler().getClass().getName().startsWith(PushHelper.class.getName()));
    }

    // ---- helpers

    private static WebViewMethod bridge(X5WebView view) {
        // Read from the shadow of the underlying system WebView, under the name "android" the
        // bridge was added with.
        return (WebViewMethod) shadowOf(systemView(view)).getJavascriptInterface("android");
    }

    /** The message a sendH5 loaded last: javascript:postMessage({...},'*'). */
    /** The last message of this type that any sendH5 logged, or null. */
    private static JSONObject logged(String type) {
        // Walks every message logged under the tag and keeps the last one whose type matches, so a
        // later message of that type replaces an earlier one; null when none matches. Every
        // message under the tag must parse as a JSON object.
        JSONObject found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("传值")) {
            JSONObject msg = JSON.parseObject(item.msg);
            found = type.equals(msg.getString("type")) ? msg : found;
        }
        return found;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs each task that falls due; idle(0) runs
        // only what is already due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Answers the activity's pending permission prompt as the user would. */
    private static void answer(Activity activity, int... results) {
        // Uses the code and names of the last permission request, so the results must line up with
        // its names by index.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The user allows the pending prompt; Android still refuses BIND_NOTIFICATION_LISTENER_SERVICE to an app. */
    private static void allow(Activity activity) {
        // Grants every name except BIND_NOTIFICATION_LISTENER_SERVICE: for coarse, fine and that
        // one, the results are 0, 0 and -1.
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = BIND_NOTIFICATION_LISTENER_SERVICE.equals(names[i]) ? PERMISSION_DENIED : PERMISSION_GRANTED;
        }
        answer(activity, results);
    }

    /** Starts the activity with the intent as Android delivers it: through a Parcel. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the intent targets this class, then round-trips it through a Parcel, so
        // extras that cannot be parcelled fail here as they would on a device.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras class loader is set to the target's so app classes inside the extras can be
        // read back.
        delivered.setExtrasClassLoader(type.getClassLoader());
        return Robolectric.buildActivity(type, delivered).setup().get();
    }

    private static CaptureActivity openCapture(Intent intent, boolean withCamera) {
        // Camera info is cleared first, so there is only a back camera with id 0 when withCamera
        // is true and no camera otherwise.
        ShadowCamera.clearCameraInfo();
        if (withCamera) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(0, back);
        }
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    /** A 640x480 NV21 preview frame showing the QR code of text (blank for null). */
    private static byte[] frame(String text) throws Exception {
        // An NV21 frame holds w*h*3/2 bytes: 640x480 gives 307200 luma and 153600 chroma bytes,
        // 460800 in all. Filling with 128 leaves the chroma neutral.
        int w = 640, h = 480;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        // The code is drawn as a 480x480 square, and a null text gives an empty matrix of that
        // size, so the frame is all white.
        BitMatrix qr = text == null ? new BitMatrix(h) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Only the luma plane is written: dark modules become 0 and everything else 255.
                // The x < h test keeps columns 480 to 639 white and outside the matrix's range.
                nv21[y * w + x] = x < h && qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    /** getLocation after sendUserInfo; hands AMap's fix to the listeners registered, as AMap would; returns the data posted. */
    private JSONObject fix(String json, DPoint gcj) throws Exception {
        // listeners() returns the client's live list, so a copy is taken before the call. The wait
        // ends once the live list holds a listener the copy lacks, meaning the new getLocation
        // registered one.
        List<AMapLocationListener> listeners = listeners();
        List<AMapLocationListener> before = new ArrayList<>(listeners);
        bridge.getLocation(json);
        idle(500);
        waitUntil(() -> !before.containsAll(new ArrayList<>(listeners)));
        // A successful GPS-provider fix at the given GCJ-02 point.
        AMapLocation location = new AMapLocation(LocationManager.GPS_PROVIDER);
        location.setLatitude(gcj.getLatitude());
        location.setLongitude(gcj.getLongitude());
        location.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        // Iterates over a snapshot, so any change the listeners make to the live list does not
        // disturb the loop.
        for (AMapLocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(location);
        }
        JSONObject msg = lastMessage(web.webView); // AMap's own answers reach the page through the main looper, not yet run
        assertEquals("getLocation", msg.getString("type"));
        assertTrue(msg.getBooleanValue("success"));
        return msg.getJSONObject("data");
    }

    /** AMap 5.5.0's own list of the listeners of the AMapLocationClient that the bridge built. */
    private List<AMapLocationListener> listeners() {
        // A reflection path from the bridge to its location helper, then its client, then the
        // client's listener list. An empty list stands for a bridge that has not built a client
        // yet.
        Object method = getField(bridge, "mWebViewLocationMethod");
        Object client = method == null ? null : getField(method, "mLocationClient");
        return client == null ? new ArrayList<>() : getField(getField(client, "b"), "e");
    }

    /** The native route of pushWebViewController, delivered to SubAppActivity. */
    private SubAppActivity subApp() {
        // The native route with a relative URL, opened with the intent the bridge started.
        bridge.pushWebViewController("{\"type\":\"native\",\"openUrl\":\"/dist/index.html#/map\"}");
        return open(SubAppActivity.class, shadowOf(web).getNextStartedActivity());
    }

    private static boolean lightStatusBar(Activity activity) {
        // True when the decor view carries the light-status-bar flag.
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        // A flat approximation that counts a degree of latitude as 111320 m and shrinks a degree
        // of longitude by cos(latitude). Near this latitude cos is about 0.767, so 0.00001 degrees
        // is about 1.11 m of latitude and 0.85 m of longitude, which is enough for the 5 m check.
        double dy = (lat2 - lat1) * 111320, dx = (lng2 - lng1) * 111320 * Math.cos(Math.toRadians(lat1));
        return Math.hypot(dx, dy);
    }
}
