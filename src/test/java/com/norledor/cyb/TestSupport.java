package com.norledor.cyb;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norledor.cyb.ui.base.X5WebView;

import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: what a page was sent, and waiting for work of other threads. */
public final class TestSupport {
    private TestSupport() {
    }

    /** A temporary folder served by the stub server on 127.0.0.1:443 while the test class runs. */
    public static class ServedFolder extends TemporaryFolder {
        private StubServer server;

        @Override
        protected void before() throws Throwable {
            super.before();
            server = StubServer.start(getRoot(), 443, "target/stub-server.jks", "changeit");
        }

        @Override
        protected void after() {
            server.stop();
            super.after();
        }
    }

    /** The system WebView that X5 falls back to under Robolectric. */
    public static WebView systemView(X5WebView view) {
        return (WebView) view.getView();
    }

    /** The last URL loaded, e.g. the javascript:postMessage(...) of a sendH5. */
    public static String lastUrl(X5WebView view) {
        return shadowOf(systemView(view)).getLastLoadedUrl();
    }

    /** The message of the last sendH5 (the argument of its postMessage), as JSON: type, success, msg, data. */
    public static JSONObject lastMessage(X5WebView view) {
        String url = lastUrl(view);
        return JSON.parseObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(",'*')")));
    }

    /** Runs the page's WebViewClient.onPageFinished as the WebView would. */
    public static void finishPage(X5WebView view, String url) {
        WebView web = systemView(view);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /**
     * A mounted SD card for the camera, and FileProvider's roots read anew: it keeps them in a static
     * cache, which would still point at an earlier test's folders.
     */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 20 s");
    }
}
