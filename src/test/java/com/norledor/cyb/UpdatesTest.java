/*
 * Drives the app's update and sub-app paths end to end under Robolectric. Each test writes JSON
 * answers, zip files or a hand-built RAR into the served folder at the paths the app requests,
 * launches MainActivity, WebActivity or SubAppActivity, and checks dialogs, toasts, started
 * services, ACache entries and files in the cache directory. Robolectric only records service
 * starts, so tests take the next started service intent and run it themselves. They wait for the
 * next started activity while moving the main looper's clock forward. Setup switches the channel
 * to ENV_PRO and re-runs MyApplication.onCreate; teardown puts the manifest value back and runs
 * onCreate again.
 */
package com.norledor.cyb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norledor.cyb.appCommon.base.MyApplication;
import com.norledor.cyb.appCommon.helper.MyPreferences;
import com.norledor.cyb.appCommon.service.DownloadDissService;
import com.norledor.cyb.appCommon.subapp.DownloadSubAppService;
import com.norledor.cyb.appCommon.subapp.OpenSubAppUtils;
import com.norledor.cyb.appCommon.utils.ACache;
import com.norledor.cyb.appCommon.utils.UploadApkUtil;
import com.norledor.cyb.appCommon.widget.circle.CircleImageProgressBar;
import com.norledor.cyb.http.bean.ApkBean;
import com.norledor.cyb.http.bean.SubAppBean;
import com.norledor.cyb.ui.MainActivity;
import com.norledor.cyb.ui.SubAppActivity;
import com.norledor.cyb.ui.WebActivity;
import com.norledor.cyb.ui.base.WebViewMethod;
import com.norledor.cyb.ui.base.X5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


import static com.norledor.cyb.TestSupport.lastUrl;
import static com.norledor.cyb.TestSupport.systemView;
import static com.norledor.cyb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App update, H5 bundle update and sub-apps, against the stub version server. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    /**
     * Base of every download URL placed in an answer; the rest of the URL is the file's path
     * inside the served folder, the same path serve() writes to.
     */
    private static final String HOST = "https://app-version-rest.gcongo.com/";
    private static final String APK = "v/CYBSERVERID-1-official-android";
    /**
     * Served path of the bundle list, whose data is a JSON array of bundle() entries; an empty
     * array means no bundle.
     */
    private static final String BUNDLES = "bundles/1.0.0-CYBSERVERID-android-1";
    /**
     * Text of dist/index.html in every zip and in the RAR, so tests can compare an unpacked file
     * against it.
     */
    private static final String PAGE = "<html>downloaded</html>";

    /**
     * One folder and one server for the whole class; production() empties the folder before each
     * test so an earlier test's answers are never served.
     */
    @ClassRule
    public static final TestSupport.ServedFolder SERVED = new TestSupport.ServedFolder();

    private Application app;
    private Bundle metaData;
    /**
     * The manifest's own CHANNEL_NAME, kept so manifestEnvironment can restore it after the test.
     */
    private String channel;
    /**
     * Cache directory path that expected file locations and file: URLs are built from.
     */
    private String cache;

    /** ENV_PRO the way the app gets it: the manifest's CHANNEL_NAME, read by MyApplication.onCreate. */
    @Before
    public void production() throws Exception {
        // Files.walk yields a directory before its contents; sorting in reverse puts "a/b" before
        // "a", so each directory is already empty when its delete runs. The root is skipped
        // because the server keeps serving it.
        try (Stream<File> files = Files.walk(SERVED.getRoot().toPath()).map(p -> p.toFile())) {
            files.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(SERVED.getRoot())).forEach(File::delete);
        }
        app = RuntimeEnvironment.getApplication();
        cache = app.getCacheDir().getPath();
        // The package's mutable metadata is the bundle MyApplication reads, so the putString below
        // takes effect on the next onCreate.
        metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        channel = metaData.getString("CHANNEL_NAME");
        metaData.putString("CHANNEL_NAME", "ENV_PRO");
        ((MyApplication) app).onCreate();
        // Stored in preferences after onCreate, so every activity a test launches finds the
        // agreement already accepted.
        MyPreferences.getInstance(app).setAgreePrivacyAgreement(true);
    }

    @After
    public void manifestEnvironment() {
        // Restored before onCreate re-runs, so state built from ENV_PRO does not carry into the
        // next test class.
        metaData.putString("CHANNEL_NAME", channel);
        ((MyApplication) app).onCreate();
    }

    @Test
    public void newerAppShowsDialogAndCancelGoesOnToBundleCheck() throws Exception {
        // Newer app version with an empty download URL; the dialog's message is "版本:" plus the
        // version, a newline, then the description.
        serve(APK, envelope(apk("1.0.1", 1, "修复问题", "")));
        serve(BUNDLES, envelope("[" + bundle("2.0.0", "b/2.0.0.zip", 0) + "]"));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本:1.0.1\n修复问题", shadowOf(dialog).getMessage().toString());
        // No service starts while the dialog is open; the bundle check waits for the answer.
        assertNull(shadowOf(app).peekNextStartedService());

        // Cancelling goes on to the bundle check: the started service's APK_BEAN extra carries the
        // served bundle's version, 2.0.0.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("2.0.0", ((com.norledor.cyb.http.bean.ApkBean) nextService().getSerializableExtra("APK_BEAN")).getVersion());
    }

    /** The APK download, and the rule that only an APK signed like the app is installed. */
    @Test
    public void downloadedApkNotSignedLikeTheAppIsDeletedAndStartUpGoesOn() throws Exception {
        serve(APK, envelope(apk("1.0.1", 0, "", HOST + "files/cyb.apk")));
        // 2 << 20 is 2 MiB of zeros, enough that the progress dialog is still showing when the
        // next assertion runs.
        serve("files/cyb.apk", new byte[2 << 20]); // not an apk, and big enough to be still downloading below
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, so the progress dialog exists before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("downloading", ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // another check while it downloads (the download's start sets the flag) shows that download's progress
        MyApplication.isDownApk = true;
        new UploadApkUtil(main).update(new Gson().fromJson(apk("1.0.1", 0, "", ""), ApkBean.class), null, false);

        // The zero bytes are not an installable APK, so startup must still reach WebActivity.
        Intent next = nextActivity(main);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The downloaded file, named after the version in the external storage root, must be gone
        // after the failed check.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "1.0.1").exists());
    }

    @Test
    public void bridgeCheckVersionSaysCurrent() throws Exception {
        // The served version equals the one the test treats as current, so checkVersion reports
        // that no update exists.
        serve(APK, envelope(apk("1.0.0", 1, "", "")));
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        // The page's JavaScript reaches WebViewMethod under the interface name "android".
        WebViewMethod bridge = (WebViewMethod) shadowOf(systemView(webView(web))).getJavascriptInterface("android");
        bridge.checkVersion();
        // The toast comes after a network answer on another thread, so the test polls instead of
        // asserting at once.
        waitUntil(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forcedBundleIsUnpackedCachedAndLoadedByNextWebActivity() throws Exception {
        serve(APK, envelope(apk("1.0.0", 1, "", "")));
        serve(BUNDLES, envelope("[" + bundle("2.0.0", "b/2.0.0.zip", 1) + "]"));
        zip("b/2.0.0.zip");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With forcibly set to 1, startup starts the bundle service, and two seconds of clock time
        // pass without any activity being launched.
        Intent service = nextService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(main).peekNextStartedActivity());

        // Only after the service runs does MainActivity go on; the zip is deleted once unpacked,
        // and its version is stored as DIST_VERSION.
        run(service);
        Intent next = nextActivity(main);
        assertEquals("2.0.0", ACache.get(app).getAsString("DIST_VERSION"));
        assertFalse(new File(cache, "2.0.0.zip").exists());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        // A WebActivity opened with the forwarded intent loads the cached page:
        // cache/dist/<version>/dist/index.html.
        assertEquals("file:" + cache + "/dist/2.0.0/dist/index.html", lastUrl(webView(web)));
    }

    /** The rar branch of the unpacking, and the old version's files going. */
    @Test
    public void rarBundleReplacesOlderCachedVersion() throws Exception {
        // Sets up an installed 2.0.0 bundle, both in ACache and on disk, for the 2.1.0 update to
        // replace.
        ACache.get(app).put("DIST_VERSION", "2.0.0");
        File old = new File(cache, "dist/2.0.0/dist/index.html");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[1]);
        serve(APK, envelope(apk("1.0.0", 1, "", "")));
        serve(BUNDLES, envelope("[" + bundle("2.1.0", "b/2.1.0.rar", 1) + "]"));
        // The RAR stores its entry as dist\index.html; after unpacking it must appear as
        // dist/index.html under dist/2.1.0.
        serve("b/2.1.0.rar", rar(PAGE.getBytes(StandardCharsets.UTF_8)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(nextService());
        nextActivity(main);

        assertEquals(PAGE, new String(Files.readAllBytes(new File(cache, "dist/2.1.0/dist/index.html").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(cache, "dist/2.0.0").exists());
        assertEquals("2.1.0", ACache.get(app).getAsString("DIST_VERSION"));
    }

    @Test
    public void emptyBundleListClearsCacheAndFiles() throws Exception {
        ACache.get(app).put("DIST_VERSION", "2.0.0");
        assertTrue(new File(cache, "dist/2.0.0").mkdirs());
        serve(APK, envelope(apk("1.0.0", 1, "", "")));
        // An empty list means no bundle: the stored version and the whole dist folder must both
        // go.
        serve(BUNDLES, envelope("[]"));
        nextActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertNull(ACache.get(app).getAsString("DIST_VERSION"));
        assertFalse(new File(cache, "dist").exists());
    }

    @Test
    public void serverAnsweringNothingLetsTheAppGoOn() throws Exception {
        // Nothing is served here, so both checks fail, and startup must still open WebActivity.
        Intent next = nextActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
    }

    /** DownloadDissService's isInsideDir guard: a version that leaves the cache is refused (9529). */
    @Test
    public void bundleVersionLeavingTheCacheIsRefused() throws Exception {
        serve(APK, envelope(apk("1.0.0", 1, "", "")));
        // A version of "../x" would put the archive one level above the cache directory; the
        // service must refuse it and show a failure toast.
        serve(BUNDLES, envelope("[" + bundle("../x", "b/x.zip", 1) + "]"));
        zip("b/x.zip");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(nextService());
        nextActivity(main);
        assertEquals("更新主应用失败，请在应用市场重新下载", ShadowToast.getTextOfLatestToast());
        // The archive would have been named after the version, so x.zip must not exist beside the
        // cache directory.
        assertFalse(new File(new File(cache).getParentFile(), "x.zip").exists());
        assertNull(ACache.get(app).getAsString("DIST_VERSION"));
    }

    @Test
    public void subAppIsDownloadedUnpackedAndOpenedThenOpensFromCache() throws Exception {
        zip("sub/app1.zip");
        SubAppBean bean = subApp(HOST + "sub/app1.zip");
        // Sub-app files go under cache/<appId>_<type>/<version>, here app1_h5/1.2.0.
        String index = "file:" + cache + "/app1_h5/1.2.0/dist/index.html";
        SubAppActivity first = openSubApp(bean);
        CircleImageProgressBar circle = first.findViewById(R.id.circleImageProgressBar);
        // The progress circle stays at 0 until the test runs the download service by hand.
        assertEquals(0, circle.getProgress());
        run(nextService());
        waitUntil(() -> index.equals(lastUrl(webView(first))));
        assertEquals(100, circle.getProgress());

        // Opening the same version again loads the cached page at once; no download service is
        // started.
        SubAppActivity second = openSubApp(bean);
        assertEquals(index, lastUrl(webView(second)));
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void twoSubAppDownloadsAtOnceEachAnswerTheirOwnCaller() throws Exception {
        zip("sub/app1.zip");
        zip("sub/app2.zip");
        SubAppBean second = subApp(HOST + "sub/app2.zip");
        second.setAppId("app2");
        second.setAppVersion("3.0.0");
        // Each download reports to its own ResultReceiver, so the lists show whether results reach
        // the right caller.
        List<Integer> first = new ArrayList<>(), other = new ArrayList<>();
        ServiceController<DownloadSubAppService> service = Robolectric.buildService(DownloadSubAppService.class).create();
        // Both starts go to one service instance with start ids 1 and 2, so the two downloads
        // overlap inside it.
        service.withIntent(subAppDownload(subApp(HOST + "sub/app1.zip"), first)).startCommand(0, 1);
        service.withIntent(subAppDownload(second, other)).startCommand(0, 2);
        waitUntil(() -> first.contains(OpenSubAppUtils.DOWNLOAD_STATUS_FINISHED) && other.contains(OpenSubAppUtils.DOWNLOAD_STATUS_FINISHED));
        // Each finished sub-app stores its version under SUB_APP_CACHE_KEY plus appId_type.
        assertEquals("1.2.0", ACache.get(app).getAsString(OpenSubAppUtils.SUB_APP_CACHE_KEY + "app1_h5"));
        assertEquals("3.0.0", ACache.get(app).getAsString(OpenSubAppUtils.SUB_APP_CACHE_KEY + "app2_h5"));
    }

    /** After its process was killed, Android restarts a sticky service with no intent: no task, so it stops. */
    @Test
    public void downloadServicesRestartedWithoutIntentStop() {
        DownloadDissService bundles = Robolectric.buildService(DownloadDissService.class).create().get();
        // A null intent with START_FLAG_RETRY is how a sticky service is restarted; with no task
        // it must stop itself.
        bundles.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertTrue(shadowOf(bundles).isStoppedBySelf());
        DownloadSubAppService subApps = Robolectric.buildService(DownloadSubAppService.class).create().get();
        subApps.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertTrue(shadowOf(subApps).isStoppedBySelf());
    }

    @Test
    public void networkSubAppOpensItsAddressAndKeepsToItsOwnSite() {
        SubAppBean bean = subApp(HOST + "sub/app1.zip");
        // A network sub-app opens its URL directly and downloads nothing.
        bean.setNetworkAddress(true);
        bean.setOpenUrl("https://sub.example/app/index.html");
        SubAppActivity activity = openSubApp(bean);
        assertEquals("https://sub.example/app/index.html", lastUrl(webView(activity)));
        assertNull(shadowOf(app).peekNextStartedService());

        android.webkit.WebView view = systemView(webView(activity));
        // A page on the same scheme, host and port stays in the WebView; false means the WebView
        // loads it.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://sub.example/app/list.html"));
        // Each address differs from the sub-app's site in one way: host, scheme or port.
        for (String outside : new String[]{"https://other.example/", "http://sub.example/app/list.html", "https://sub.example:8443/"}) {
            assertTrue(outside, shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, outside));
            // An overridden URL is passed to another activity as the intent's data.
            assertEquals(outside, shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void subAppWithoutDownloadUrlShowsConfigError() {
        // With no download URL the activity shows its config error text and starts no download.
        SubAppActivity activity = openSubApp(subApp(null));
        assertEquals("小应用配置信息有错", ((TextView) activity.findViewById(R.id.downLoadSubAppMsg)).getText().toString());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    /** compareVersions(server, local): true only when the server's version is newer. */
    @Test
    public void compareVersions() {
        // compareVersions needs only an Activity, so a bare one built without lifecycle calls is
        // enough.
        UploadApkUtil util = new UploadApkUtil(Robolectric.buildActivity(Activity.class).get());
        String[][] cases = {
                // equal lengths
                {"1.0.1", "1.0.0", "true"}, {"1.0.0", "1.0.0", "false"}, {"1.0.9", "1.1.0", "false"},
                {"2", "1", "true"}, {"1", "1", "false"}, {"1.10", "1.9", "true"},
                // longer server version: only non-zero extra parts make it newer
                {"1.0.0.1", "1.0.0", "true"}, {"1.0.0.0", "1.0.0", "false"}, {"1.0.0.0.3", "1.0.0", "true"},
                {"1.1.0.0", "1.0.0", "true"}, {"0.9.9.9", "1.0.0", "false"}, {"1.1", "1", "true"},
                // shorter server version
                {"1.0.1", "1.0.0.5", "true"}, {"1.0.0", "1.0.0.1", "false"}, {"1.0", "0.9.9", "true"},
                {"1", "1.0.1", "false"}, {"2", "1.9", "true"},
                // empty
                {"", "1.0.0", "false"}, {"1.0.0", "", "false"}};
        for (String[] c : cases) {
            // The message names both versions, so a failing row is easy to find.
            assertEquals(c[0] + " vs " + c[1], Boolean.parseBoolean(c[2]), util.compareVersions(c[0], c[1]));
        }
    }

    /**
     * The WebActivity and SubAppActivity layouts both use this id for their X5WebView.
     */
    private static X5WebView webView(Activity activity) {
        return activity.findViewById(R.id.full_web_webview);
    }

    private static SubAppActivity openSubApp(SubAppBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubAppActivity.class).putExtra("SUB_APP_BEAN", bean);
        return Robolectric.buildActivity(SubAppActivity.class, intent).setup().get();
    }

    private static SubAppBean subApp(String downUrl) {
        SubAppBean bean = new SubAppBean();
        bean.setAppId("app1");
        bean.setType("h5");
        bean.setAppVersion("1.2.0");
        bean.setAppName("小应用");
        bean.setAppDownUrl(downUrl);
        return bean;
    }

    /** The intent OpenSubAppUtils starts DownloadSubAppService with; result codes go to the list. */
    private Intent subAppDownload(SubAppBean bean, List<Integer> results) {
        // Keys and bean match what OpenSubAppUtils passes, so the service reads this intent as it
        // would a real one.
        return new Intent(app, DownloadSubAppService.class).putExtra(OpenSubAppUtils.SUB_APP_VERSION_KEY, bean)
                .putExtra(OpenSubAppUtils.SUB_APP_DOWNLOAD_RECEIVER_KEY, new ResultReceiver(null) {
                    // A ResultReceiver with a null handler calls onReceiveResult on the sending
                    // thread, so the list is written from the service's thread.
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        results.add(resultCode);
                    }
                });
    }

    private Intent nextService() throws InterruptedException {
        // getNextStartedService also removes the intent from the queue, so a later call sees the
        // next service started.
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        return shadowOf(app).getNextStartedService();
    }

    /** Runs the started service as the system would. */
    @SuppressWarnings("unchecked")
    private static void run(Intent intent) throws ClassNotFoundException {
        // The service class is read from the intent's component, so any recorded service intent
        // can be run.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Waits, letting the clock run, until the activity has started another one. */
    private static Intent nextActivity(Activity activity) throws InterruptedException {
        waitUntil(() -> {
            // Advances the clock one second per poll, so delayed posts such as a splash delay run;
            // waitUntil's own idle does not move time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String envelope(String data) {
        // Every answer uses this wrapper with code 200; data is inserted unquoted, so it must
        // already be JSON.
        return "{\"code\":200,\"message\":\"ok\",\"data\":" + data + "}";
    }

    private static String apk(String version, int forceUpdate, String description, String downloadUrl) {
        // Values are inserted without escaping, so they must not contain quotes or backslashes.
        return String.format("{\"version\":\"%s\",\"forceUpdate\":%d,\"description\":\"%s\",\"downloadUrl\":\"%s\"}",
                version, forceUpdate, description, downloadUrl);
    }

    private static String bundle(String version, String path, int forcibly) {
        // forcibly 1 makes startup wait for the bundle download, as the forced-bundle test shows.
        return String.format("{\"version\":\"%s\",\"url\":\"%s\",\"forcibly\":%d}", version, HOST + path, forcibly);
    }

    private static void serve(String path, String body) throws Exception {
        serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void serve(String path, byte[] body) throws Exception {
        // Creates parent directories first, so nested paths such as b/2.0.0.zip can be served.
        File file = new File(SERVED.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    private static void zip(String path) throws Exception {
        // Writes an empty file first only so the parent directories exist; the zip stream then
        // overwrites it.
        serve(path, "");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(SERVED.getRoot(), path)))) {
            // One entry, dist/index.html, which the unpacking places under <version>/dist.
            zip.putNextEntry(new ZipEntry("dist/index.html"));
            zip.write(PAGE.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A RAR 4 archive holding dist/index.html stored (method 0x30): marker, archive and file headers. */
    private static byte[] rar(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed RAR 4 marker block, seven bytes, written before any header.
        out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00}, 0, 7);
        // Archive header: 11 buffer bytes plus the 2 CRC bytes block() adds give its declared size
        // of 13.
        block(out, le(11).put((byte) 0x73).putShort((short) 0).putShort((short) 13));
        // RAR stores paths with backslashes; the name is 15 bytes here.
        byte[] name = "dist\\index.html".getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(data);
        // File header: 30 + 15 = 45 buffer bytes plus 2 CRC bytes is the declared 47. Packed and
        // unpacked sizes are equal because the data is stored as is, and the CRC covers the data.
        block(out, le(30 + name.length).put((byte) 0x74).putShort((short) 0x8000)
                .putShort((short) (32 + name.length)).putInt(data.length).putInt(data.length).put((byte) 0)
                .putInt((int) crc.getValue()).putInt(0x21 << 16).put((byte) 20).put((byte) 0x30)
                .putShort((short) name.length).putInt(0x20).put(name));
        // The stored data follows its file header directly.
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    private static ByteBuffer le(int size) {
        // RAR 4 header fields are little-endian.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Writes a RAR 4 block: the low 16 bits of the CRC32 of its bytes, then the bytes. */
    private static void block(ByteArrayOutputStream out, ByteBuffer header) {
        CRC32 crc = new CRC32();
        crc.update(header.array());
        // write(int) keeps only the low 8 bits, so these two calls emit the CRC's low byte and
        // then its second byte.
        out.write((int) crc.getValue());
        out.write((int) crc.getValue() >> 8);
        // capacity equals the bytes put, because each header buffer is sized to exactly what is
        // written into it.
        out.write(header.array(), 0, header.capacity());
    }
}
