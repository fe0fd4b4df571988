/*
 * Robolectric tests that drive the app's activities through ActivityControllers and check the
 * results through shadows: started intents, dialogs, toasts, clipboard and WebView loads. Each
 * test starts activities with start, which records its controller so destroyActivities can take it
 * down afterwards. Bridge tests get the WebViewMethod through bridge and call it through js, which
 * idles the main looper after the call so anything it posted has run before the asserts.
 */
package com.norledor.cyb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.norledor.cyb.appCommon.base.MyApplication;
import com.norledor.cyb.appCommon.helper.MyPreferences;
import com.norledor.cyb.appCommon.helper.PushHelper;
import com.norledor.cyb.appCommon.utils.ACache;
import com.norledor.cyb.appCommon.utils.DensityUtil;
import com.norledor.cyb.ui.ClauseWebActivity;
import com.norledor.cyb.ui.MainActivity;
import com.norledor.cyb.ui.WebActivity;
import com.norledor.cyb.ui.base.WebViewMethod;
import com.norledor.cyb.ui.base.X5WebView;
import com.norledor.cyb.ui.dialog.ClauseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static com.norledor.cyb.TestSupport.finishPage;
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

/**
 * The app shell (launch and consent, privacy page, main screen, storage bridge, device info, url
 * cache / goBack / closeCurrentPage / album), then the rules it rests on. Bridge methods are called on the object registered as "android", from a
 * thread of their own as the WebView's JavaBridge thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * The URL WebActivity loads on start; several tests compare lastUrl with it.
     */
    private static final String INDEX = "file:///android_asset/dist/index.html";
    private static final String VERSION = "1.0.0"; // android:versionName in the manifest

    /**
     * Robolectric's application for this test, used for preferences, assets, the package manager
     * and the clipboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by start; destroyActivities walks it after each test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * The push waits below treat a non-null player as the sign that PushHelper.init finished, so
     * an old value would pass them at once.
     */
    @Before
    public void noPushYet() {
        // Static, so it would outlive a test: set by PushHelper.init at its end.
        PushHelper.mediaPlayer = null;
    }

    /**
     * Runs pause, stop and destroy on every activity a test started, so none carries over into the
     * next test.
     */
    @After
    public void destroyActivities() {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
    }

    // ---------------------------------------------------------------- launch with consent

    @Test
    public void firstLaunchShowsConsentAndDisagreeCloses() {
        // The launcher intent comes from the manifest, so this checks that MainActivity is the
        // app's entry point.
        Intent launch = launcherIntent();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // No consent is stored yet, so the launch shows the ClauseDialog.
        MainActivity main = start(MainActivity.class, launch);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ClauseDialog);
        assertTrue(dialog.isShowing());
        String text = consentText(dialog).toString();
        assertTrue(text, text.startsWith("欢迎使用储运宝APP。"));
        assertTrue(text, text.contains("《用户隐私政策》"));

        // dialog_cancel is the disagree button: it closes the dialog and finishes MainActivity
        // without storing consent.
        dialog.findViewById(R.id.dialog_cancel).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        assertFalse(MyPreferences.getInstance(app).hasAgreePrivacyAgreement());
        // Two seconds is past the one-second delay that follows agreement, so a queued WebActivity
        // start would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("disagree opens nothing", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void agreeStoresConsentStartsSdksOpensWebActivityAfterOneSecondAndLaterLaunchSkipsDialog()
            throws Exception {
        // ENV_TEST matters below: it is the environment in which the update checks are skipped.
        assertEquals("ENV_TEST", MyApplication.getEnv()); // manifest CHANNEL_NAME
        MainActivity main = start(MainActivity.class, launcherIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Taken before the click so webActivityAfterOneSecond measures the delay from the moment
        // of agreement.
        long agreed = SystemClock.uptimeMillis();
        dialog.findViewById(R.id.dialog_confirm).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(MyPreferences.getInstance(app).hasAgreePrivacyAgreement());
        Intent next = webActivityAfterOneSecond(main, agreed);
        // initSDK's push thread ran PushHelper.init to its end (its last step makes the player).
        waitUntil(() -> PushHelper.mediaPlayer != null);

        // ENV_TEST skips the update checks: nothing downloaded, no service, no update dialog.
        assertNull(shadowOf(app).getNextStartedService());
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // WebActivity is started with the very intent MainActivity produced.
        WebActivity web = start(WebActivity.class, next);
        assertEquals(INDEX, lastUrl(web.webView));

        // A later launch: no dialog, SDKs started again, WebActivity after 1 s.
        PushHelper.mediaPlayer = null;
        // Shown dialogs are counted before the second launch; an equal count afterwards proves no
        // consent dialog appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        long launched = SystemClock.uptimeMillis();
        MainActivity again = start(MainActivity.class, launcherIntent());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Measured from launch, as there is no dialog to wait for this time.
        webActivityAfterOneSecond(again, launched);
        waitUntil(() -> PushHelper.mediaPlayer != null);
    }

    @Test
    public void linkLaunchPutsTheLinksQueryOnTheClipboard() {
        // The query a=1&b=2 is what should reach the clipboard.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cyb://open?a=1&b=2"));
        // An intent carrying a category resolves only to filters that declare it, so this checks
        // the manifest accepts browser links.
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertNotNull("the manifest routes cyb:// links", target);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        // The resolved class is set so buildActivity gets an explicit component.
        link.setClassName(app, target.activityInfo.name);

        start(MainActivity.class, link);

        // Only the query is copied, without the scheme or host.
        ClipData clip = clipboard().getPrimaryClip();
        assertNotNull(clip);
        assertEquals("a=1&b=2", clip.getItemAt(0).getText().toString());
    }

    // ---------------------------------------------------------------- privacy page

    @Test
    public void consentLinkOpensThePrivacyPage() throws Exception {
        MainActivity main = start(MainActivity.class, launcherIntent());
        Spanned text = (Spanned) consentText(ShadowDialog.getLatestDialog());
        // Exactly one clickable span must exist, so a second link or none fails here.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The span covers the policy's name exactly: the offsets are fixed numbers in ClauseDialog.
        assertEquals("《用户隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // The dialog's content view stands in for the view the user tapped.
        links[0].onClick(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content));

        // The privacy page is started for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ClauseWebActivity.class.getName(), opened.intent.getComponent().getClassName());
        // isPrivacy must be true for ClauseWebActivity to show the privacy title and file checked
        // below.
        assertTrue(opened.intent.getBooleanExtra("isPrivacy", false));
        ClauseWebActivity page = start(ClauseWebActivity.class, opened.intent);
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.headbar_title_tv)).getText().toString());
        assertEquals("file:///android_asset/privacy.html", lastUrl((X5WebView) page.findViewById(R.id.full_web_webview)));
        // Opening the asset proves privacy.html is packaged and not empty.
        assertAsset("privacy.html");
    }

    // ---------------------------------------------------------------- main screen

    @Test
    public void mainScreenLoadsIndexRegistersBridgeSendsVersionOnFirstFinishAndMaskHides() throws Exception {
        // A null intent makes start use buildActivity without one, as a plain start of
        // WebActivity.
        WebActivity web = start(WebActivity.class, null);

        assertEquals(INDEX, lastUrl(web.webView));
        assertAsset("dist/index.html");
        // The bridge object must be a WebViewMethod registered under "android" on the platform
        // WebView that systemView gives.
        assertTrue(shadowOf(systemView(web.webView)).getJavascriptInterface("android") instanceof WebViewMethod);

        // The first finished load makes the version call the last URL loaded.
        finishPage(web.webView, INDEX);
        assertEquals("javascript:getAppVersion('" + VERSION + "')", lastUrl(web.webView));
        // A second finished load must not send the version again, so the last URL stays the page's
        // own.
        web.webView.loadUrl(INDEX + "#/home");
        finishPage(web.webView, INDEX + "#/home");
        assertEquals("only the first finish sends the version", INDEX + "#/home", lastUrl(web.webView));

        // The mask is visible after start and hidden by a click on timer_btn.
        View mask = web.findViewById(R.id.mask_lly);
        assertEquals(View.VISIBLE, mask.getVisibility());
        web.findViewById(R.id.timer_btn).performClick();
        assertEquals(View.GONE, mask.getVisibility());
    }

    @Test
    public void backGoesBackInThePageElseTheFirstPressOnlyWarns() {
        WebActivity web = start(WebActivity.class, null);
        ShadowWebView view = shadowOf(systemView(web.webView));

        // With history, back is consumed, calls goBack once and keeps the activity.
        view.setCanGoBack(true);
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, view.getGoBackInvocations());
        assertFalse(web.isFinishing());

        // Without history, the first press only shows the toast; goBack stays at one call and
        // nothing finishes.
        view.setCanGoBack(false);
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(1, view.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // A second press within 2 s calls System.exit(0), which would end the test JVM: not run.
    }

    @Test
    public void linksToOtherAppsLeaveThePageAndPayHostsGetTheReferer() {
        WebActivity web = start(WebActivity.class, null);
        WebView view = systemView(web.webView);
        // The client WebActivity installed, taken from the shadow to call its URL hook directly.
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();

        // True means the WebView does not load tel: itself; the dialer gets the same URI.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // an outside site, even one naming a pay host, goes to the browser, away from the bridge
        for (String url : new String[]{"weixin://wap/pay?prepayid=wx1", "alipays://platformapi/startApp?appId=20000067",
                "https://example.com/a", "https://example.com/?r=https://uppweb.belvenia.com"}) {
            // Each URL is claimed by the client and handed to an ACTION_VIEW activity with the URL
            // unchanged.
            assertTrue(client.shouldOverrideUrlLoading(view, url));
            Intent out = shadowOf(web).getNextStartedActivity();
            assertEquals(url, Intent.ACTION_VIEW, out.getAction());
            assertEquals(url, out.getDataString());
        }
        // None of those URLs replaced the page in the WebView.
        assertEquals("the page stays", INDEX, lastUrl(web.webView));

        // A URL on the pay host is loaded in the WebView itself, with no outside activity and with
        // the test Referer header.
        String pay = "https://uppweb.belvenia.com/uppv2/check.html?orderNo=1";
        assertTrue(client.shouldOverrideUrlLoading(view, pay));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals(pay, lastUrl(web.webView));
        assertEquals(Config.TEST_WX_REFERER, shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));
        // where the pay page goes on to (WeChat's H5 pay) loads here, with the Referer it needs
        assertTrue(client.shouldOverrideUrlLoading(view, "https://pay.example/h5"));
        // The follow-on pay page also stays in the WebView and keeps the same Referer.
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals("https://pay.example/h5", lastUrl(web.webView));
        assertEquals(Config.TEST_WX_REFERER, shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void fileChooserCameraReturnsThePhotoAndACancelledCameraNothing() {
        WebActivity web = start(WebActivity.class, null);
        // Camera permission is granted up front, so the camera button goes straight to the capture
        // intent.
        shadowOf(web).grantPermissions(Manifest.permission.CAMERA);
        TestSupport.mountStorage();
        WebView view = systemView(web.webView);
        List<Object> answers = new ArrayList<>();
        // Every answer the chooser gives is collected in order, so a missing or extra answer shows
        // in the count.
        ValueCallback<Uri[]> callback = answers::add;
        Uri photo = null;
        // The same chooser flow runs twice: a taken photo, then a cancelled camera.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // True tells the WebView the app took over the file request.
            assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 拍照
            // Lets the click's posted work run before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            // Only the first photo URI is kept, for the check against the first answer.
            photo = photo == null ? camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : photo;
            shadowOf(web).receiveResult(camera.intent, result, null);
        }
        // The photo URI comes from the app's FileProvider authority.
        assertEquals("com.norledor.cyb.provider", photo.getAuthority());
        assertArrayEquals(new Uri[]{photo}, (Uri[]) answers.get(0));
        assertEquals(2, answers.size());
        // A cancelled camera still answers, with null.
        assertNull("no photo was taken", answers.get(1));
    }

    @Test
    public void fileChooserAlbumReturnsThePickedImageAndCancelReturnsNothing() {
        WebActivity web = start(WebActivity.class, null);
        WebView view = systemView(web.webView);
        List<Object> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;

        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null));
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser dialog's prompt text is checked as shown to the user.
        assertEquals("选择获取图片的方式", shadowOf(choose).getMessage().toString());
        // The neutral button opens the album picker.
        choose.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 相册
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(web).getNextStartedActivityForResult();
        assertAlbumPicker(picker.intent);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content URI is passed back as the chooser's only answer.
        shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{picked}, (Uri[]) answers.get(0));
        // Cleared so the final assertNull sees only what the cancel path started.
        shadowOf(web).clearNextStartedActivities();

        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null));
        // The negative button cancels: no picker starts, and the callback still answers with null
        // so the page's request is not left waiting.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 取消
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- storage bridge

    @Test
    public void storageBridgeSetThenGetRemoveAndEmptyKeySendsNothing() throws Exception {
        WebActivity web = start(WebActivity.class, null);
        WebViewMethod android = bridge(web);

        // setStorage takes JSON with key and value.
        js(() -> android.setStorage("{\"key\":\"token\",\"value\":\"abc-123\"}"));

        // getStorageSync returns the value directly to the caller.
        assertEquals("abc-123", js(() -> android.getStorageSync("{\"key\":\"token\"}")));
        // getStorage answers through a posted message; lastMessage reads the last one sent to the
        // page.
        js(() -> android.getStorage("{\"key\":\"token\"}"));
        JSONObject sent = lastMessage(web.webView);
        assertEquals("getStorage", sent.getString("type"));
        assertTrue(sent.getBoolean("success"));
        assertEquals("abc-123", sent.getJSONObject("data").getString("value"));

        // removeStorage takes the bare key, not a JSON object.
        js(() -> android.removeStorage("token"));
        assertNull(js(() -> android.getStorageSync("{\"key\":\"token\"}")));

        // The last load is saved so the empty-key call can be shown to load nothing.
        String before = lastUrl(web.webView);
        js(() -> android.getStorage("{\"key\":\"\"}"));
        assertEquals("an empty key sends nothing", before, lastUrl(web.webView));

        // values that are not strings are kept as the page's JSON
        js(() -> android.setStorage("{\"key\":\"n\",\"value\":5}"));
        // The number 5 reads back as the string "5".
        assertEquals("5", js(() -> android.getStorageSync("{\"key\":\"n\"}")));
        js(() -> android.setStorage("{\"key\":\"o\",\"value\":{\"a\":true}}"));
        // An object reads back as its JSON text.
        assertEquals("{\"a\":true}", js(() -> android.getStorageSync("{\"key\":\"o\"}")));
    }

    // ---------------------------------------------------------------- device info, version

    @Test
    public void deviceInfoPostsItsMapAndAppVersionIsTheManifests() throws Exception {
        WebActivity web = start(WebActivity.class, null);
        WebViewMethod android = bridge(web);

        // getDeviceInfo returns nothing; its data arrives as a message to the page.
        js(android::getDeviceInfo);

        JSONObject sent = lastMessage(web.webView);
        assertEquals("getDeviceInfo", sent.getString("type"));
        assertTrue(sent.getBoolean("success"));
        assertEquals("OK", sent.getString("msg"));
        JSONObject data = sent.getJSONObject("data");
        assertEquals(VERSION, data.getString("appVersion"));
        // bottomAreaHeight is a fixed 50.
        assertEquals(50, data.getIntValue("bottomAreaHeight"));
        // navigationBarHeight is sent as a string: dip2px of 40 for this display, compared as
        // String.valueOf.
        assertEquals(String.valueOf(DensityUtil.dip2px(web, 40)), data.get("navigationBarHeight"));
        // statusBarHeight is only checked to be numeric, as it depends on the device.
        assertTrue(data.get("statusBarHeight") instanceof Number);

        // getAppVersion returns the manifest's versionName, matching the value the package manager
        // reports.
        assertEquals(VERSION, js(android::getAppVersion));
        assertEquals(VERSION, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
    }

    // ---------------------------------------------------------------- url, back, close, album

    @Test
    public void currentUrlIsWhatCallBackWebUrlReported() throws Exception {
        // callBackWebUrl records the URL the page reports, and getCurrentUrl returns the latest
        // one.
        WebViewMethod android = bridge(start(WebActivity.class, null));
        js(() -> android.callBackWebUrl(INDEX + "#/orders"));
        assertEquals(INDEX + "#/orders", js(android::getCurrentUrl));
        js(() -> android.callBackWebUrl(INDEX + "#/mine"));
        assertEquals(INDEX + "#/mine", js(android::getCurrentUrl));
    }

    @Test
    public void goBackStepsBackInThePageThenClosesIt() throws Exception {
        WebActivity web = start(WebActivity.class, null);
        WebViewMethod android = bridge(web);
        ShadowWebView view = shadowOf(systemView(web.webView));

        // With history, the bridge's goBack steps back once and leaves the activity running.
        view.setCanGoBack(true);
        js(android::goBack);
        assertEquals(1, view.getGoBackInvocations());
        assertFalse(web.isFinishing());

        // Without history, goBack finishes the activity instead of stepping back.
        view.setCanGoBack(false);
        js(android::goBack);
        assertEquals(1, view.getGoBackInvocations());
        assertTrue(web.isFinishing());
    }

    @Test
    public void closeCurrentPageFinishes() throws Exception {
        WebActivity web = start(WebActivity.class, null);
        js(bridge(web)::closeCurrentPage);
        assertTrue(web.isFinishing());
    }

    @Test
    public void choosePhotoFromAlbumHandsThePickedImageToThePage() throws Exception {
        WebActivity web = start(WebActivity.class, null);
        // A call from the page, with no file chooser waiting.
        js(bridge(web)::choosePhotoFromAlbum);
        ShadowActivity.IntentForResult picker = shadowOf(web).getNextStartedActivityForResult();
        // Null here means the bridge started no picker at all.
        assertNotNull("no activity started", picker);
        assertAlbumPicker(picker.intent);
        // no file input waits: the pick goes to the page
        shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The picked URI goes to the page as a choosePhotoFromAlbum message with data.uri.
        JSONObject sent = lastMessage(web.webView);
        assertEquals("choosePhotoFromAlbum", sent.getString("type"));
        assertEquals("content://media/external/images/media/7", sent.getJSONObject("data").getString("uri"));
    }

    // ---------------------------------------------------------------- rules

    /** One agreement is one value: what the dialog stores is what MyPreferences reads, both ways. */
    @Test
    public void consentIsOneValueForClauseDialogAndMyPreferences() {
        // The launch shows its own dialog; the test then works with a second dialog built on the
        // same activity.
        MainActivity main = start(MainActivity.class, launcherIntent());
        ClauseDialog dialog = new ClauseDialog(main); // no listener: only the dialog's own write
        dialog.show();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // The dialog's own write is visible through MyPreferences.
        assertTrue(MyPreferences.getInstance(main).hasAgreePrivacyAgreement());

        MyPreferences.getInstance(app).setAgreePrivacyAgreement(false);
        // Read from the raw preferences file with default true, so false proves a stored false,
        // not a missing value.
        assertFalse(app.getSharedPreferences("agree_msg", Context.MODE_PRIVATE).getBoolean("agree_msg_value", true));
        int dialogs = ShadowDialog.getShownDialogs().size();
        start(MainActivity.class, launcherIntent());
        // With consent withdrawn, the next launch shows exactly one more dialog.
        assertEquals("withdrawn consent asks again", dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    /** The page's storage keys are its own: any characters, any length, each key its own value. */
    @Test
    public void storageKeysOfAnyCharactersKeepTheirOwnValues() throws Exception {
        WebActivity web = start(WebActivity.class, null);
        WebViewMethod android = bridge(web);
        // The keys mix path separators, parent-directory steps, a lone dot, case differences, CJK
        // and punctuation; "a/b", "a_b" and "A/B" must not share a value.
        String[] keys = {"a/b", "a_b", "A/B", "../../x", ".", "中文 键?*:|<>\\\"'"};
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            // Each value has its index, quotes and a newline, so a mix-up or bad escaping shows as
            // a wrong string.
            String value = "值 " + i + " \"quoted\"\nline";
            // json escapes the quotes and newline, so the bridge receives valid JSON.
            js(() -> android.setStorage(json("key", key, "value", value)));
        }
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            assertEquals(key, "值 " + i + " \"quoted\"\nline", js(() -> android.getStorageSync(json("key", key, null, null))));
        }
        // keys[5], the CJK key with punctuation, also round-trips through the message path.
        js(() -> android.getStorage(json("key", keys[5], null, null)));
        assertEquals("值 5 \"quoted\"\nline", lastMessage(web.webView).getJSONObject("data").getString("value"));

        // Removing "a/b" leaves "a_b", index 1, untouched.
        js(() -> android.removeStorage("a/b"));
        assertNull(js(() -> android.getStorageSync(json("key", "a/b", null, null))));
        assertEquals("值 1 \"quoted\"\nline", js(() -> android.getStorageSync(json("key", "a_b", null, null))));

        // Clearing the cache removes every page key.
        ACache.get(app).clear();
        for (String key : keys) {
            assertNull(key, js(() -> android.getStorageSync(json("key", key, null, null))));
        }

        // A long key, such as a page URL: 300 characters, 380 bytes of UTF-8.
        StringBuilder longKey = new StringBuilder("https://example.com/orders?");
        // The 27-character prefix grows by 6 characters per append and stops at the first length
        // of 300 or more: 27 + 46 × 6 = 303.
        while (longKey.length() < 300) {
            longKey.append("id=订单&");
        }
        js(() -> android.setStorage(json("key", longKey.toString(), "value", "long")));
        assertEquals("a 300-character key", "long", js(() -> android.getStorageSync(json("key", longKey.toString(), null, null))));
    }

    /** Only a link launch writes the clipboard: a plain launch leaves what the user copied. */
    @Test
    public void plainLaunchLeavesTheClipboardAlone() {
        // A value set before launch must survive a launch without a link.
        clipboard().setPrimaryClip(ClipData.newPlainText(null, "copied by the user"));
        start(MainActivity.class, launcherIntent());
        assertEquals("copied by the user", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    private Intent launcherIntent() {
        // The manifest's launcher intent, the same one the home screen uses.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Starts an activity and runs it to the visible state with setup; the controller is recorded
     * first, so teardown still reaches it if setup throws.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        started.add(c);
        return c.setup().get();
    }

    /** Nothing before 1 s from {@code since}, WebActivity at 1 s, and the launch screen closes. */
    private Intent webActivityAfterOneSecond(MainActivity main, long since) {
        // Idles to 999 ms after since, for example since 5000 and now 5010 gives 989 ms, to reach
        // 5999; this needs less than 999 ms to have passed already.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(since + 999 - SystemClock.uptimeMillis()));
        // peek leaves the queue as it is; only the check at 1000 ms consumes the intent.
        assertNull("nothing before 1 s", shadowOf(main).peekNextStartedActivity());
        // One more millisecond reaches exactly 1000 ms after since, when WebActivity must be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(since + 1000 - SystemClock.uptimeMillis()));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("WebActivity at 1 s", next);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        return next;
    }

    /**
     * Returns the dialog's text as a CharSequence, so its spans are kept for the link test.
     */
    private static CharSequence consentText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_content)).getText();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * open throws on a missing asset, and read returns -1 on an empty one, so this needs at least
     * one byte.
     */
    private void assertAsset(String path) throws Exception {
        try (InputStream in = app.getAssets().open(path)) {
            assertTrue(path + " is empty", in.read() >= 0);
        }
    }

    private static void assertAlbumPicker(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    /**
     * The object the activity registered under "android", the same one the page would call.
     */
    private static WebViewMethod bridge(WebActivity web) {
        return (WebViewMethod) shadowOf(systemView(web.webView)).getJavascriptInterface("android");
    }

    /**
     * Gson's JsonObject escapes quotes, backslashes and newlines; with k2 null the object has only
     * the first property.
     */
    private static String json(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        if (k2 != null) {
            o.addProperty(k2, v2);
        }
        return o.toString();
    }

    /** Runs a bridge call on a thread of its own, as the page's calls come, then the main looper. */
    private static <T> T js(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "JavaBridge").start();
        T result = task.get(20, TimeUnit.SECONDS);
        // Runs what the call posted to the main thread before the caller's asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Lets void bridge calls use the same thread and idle steps, returning null.
     */
    private static void js(Runnable call) throws Exception {
        js(() -> {
            call.run();
            return null;
        });
    }
}
