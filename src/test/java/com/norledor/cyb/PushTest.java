/*
 * Tests push handling under Robolectric. The Umeng key is set before any activity starts, and the
 * notification sound is prepared only after the consent dialog is confirmed. A push delivered to
 * WebActivity's message handler posts a notification with its title and text, and starts the sound
 * only when its extra has an orderId. Clicking that notification starts WebActivity and sends the
 * extra to the page as a "pushMessage". An offline push reaches MfrMessageActivity, which forwards
 * it marked "OFFLINE"; the page sends its extra once, after the page finishes loading, and not
 * again on a reload.
 */
package com.norledor.cyb;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.norledor.cyb.appCommon.helper.PushConstants;
import com.norledor.cyb.appCommon.helper.PushHelper;
import com.norledor.cyb.ui.MainActivity;
import com.norledor.cyb.ui.WebActivity;
import com.norledor.cyb.ui.thirdpush.MfrMessageActivity;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.List;

import static com.norledor.cyb.TestSupport.finishPage;
import static com.norledor.cyb.TestSupport.lastMessage;
import static com.norledor.cyb.TestSupport.lastUrl;
import static com.norledor.cyb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: start after consent, the custom notification, its click, an offline push opened from the tray. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The page built by page(); destroyed after each test.
     */
    private ActivityController<WebActivity> web;

    /** Robolectric plays no sound file: any data source is a one-second sound. */
    @Before
    public void sounds() {
        // A 1000 ms duration with no preparation delay, so prepare() completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void closePage() {
        if (web != null) {
            web.destroy();
        }
    }

    @Test
    public void pushIsPreInitialisedAndStartsAfterConsent() throws Exception {
        // The app key is already set before any activity is built, so it is configured at
        // application start.
        assertEquals(PushConstants.APP_KEY, UMConfigure.sAppkey);
        // Cleared so the wait below can only pass once consent creates and prepares a new player.
        PushHelper.mediaPlayer = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Confirming the consent dialog is what starts push and prepares the sound.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitUntil(() -> PushHelper.mediaPlayer != null && shadowOf(PushHelper.mediaPlayer).getState() == State.PREPARED);
    }

    @Test
    public void customNotificationHasTitleAndTextOnAppChannelAndSoundsForOrder() throws Exception {
        // The player has to exist before any push arrives, since the assertions below read its
        // state.
        PushHelper.prepareNotificationSound(RuntimeEnvironment.getApplication());
        WebActivity page = page(null);
        page.checkNotificationPermission();
        // An extra without orderId leaves the sound prepared but not playing.
        PushAgent.getInstance(page).getMessageHandler().handleMessage(page, message("{\"kind\":\"notice\"}"));
        assertEquals(State.PREPARED, shadowOf(PushHelper.mediaPlayer).getState());
        // An extra with orderId starts the sound.
        PushAgent.getInstance(page).getMessageHandler().handleMessage(page, message("{\"orderId\":\"42\"}"));
        assertEquals(State.STARTED, shadowOf(PushHelper.mediaPlayer).getState());

        List<Notification> shown = shadowOf((NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertFalse(shown.isEmpty());
        // The last posted notification belongs to the latest push; its channel, title and text
        // come from the push body.
        Notification notification = shown.get(shown.size() - 1);
        assertEquals("cyb_notification_id", notification.getChannelId());
        assertEquals("新订单", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("请及时处理", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void customActionClickOpensWebActivityAndSendsExtras() throws Exception {
        WebActivity page = page(null);
        page.checkNotificationPermission();
        PushAgent.getInstance(page).getMessageHandler().handleMessage(page, message("{\"orderId\":\"42\"}"));
        List<Notification> shown = shadowOf((NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Sending the click intent only queues work, so the main looper is idled before checking
        // what was started and sent.
        shown.get(shown.size() - 1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WebActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The click delivers the push extra, here orderId "42", to the page as a "pushMessage".
        JSONObject sent = lastMessage(page.webView);
        assertEquals("pushMessage", sent.getString("type"));
        assertEquals("42", sent.getJSONObject("data").getString("orderId"));
    }

    @Test
    public void offlinePushOpensWebActivityThatSendsExtrasOnceItsPageFinished() throws Exception {
        MfrMessageActivity tray = Robolectric.buildActivity(MfrMessageActivity.class).setup().get();
        // The "body" extra holds the whole push JSON as a string.
        tray.onMessage(new Intent().putExtra("body", push("{\"orderId\":\"7\"}")));
        // The tray activity finishes right after forwarding, and the intent it starts is marked as
        // coming from "OFFLINE".
        assertTrue(tray.isFinishing());
        Intent opened = shadowOf(tray).getNextStartedActivity();
        assertEquals("OFFLINE", opened.getStringExtra("NOTIFICATION_FROM_SOURCE"));

        WebActivity page = page(opened);
        // Before the page finishes loading, its last URL is still the page itself, so nothing has
        // been sent yet.
        String url = lastUrl(page.webView);
        assertFalse(url.startsWith("javascript:"));
        // Finishing the page load is what triggers sending the extras.
        finishPage(page.webView, url);
        JSONObject sent = lastMessage(page.webView);
        assertEquals("pushMessage", sent.getString("type"));
        assertEquals("7", sent.getJSONObject("data").getString("orderId"));

        // Loading and finishing the same page again sends nothing more, so the extras are
        // delivered once.
        page.webView.loadUrl(url);
        finishPage(page.webView, url);
        assertEquals(url, lastUrl(page.webView));
    }

    /**
     * A null intent builds the activity with Robolectric's default launch intent.
     */
    private WebActivity page(Intent intent) {
        web = Robolectric.buildActivity(WebActivity.class, intent).setup();
        return web.get();
    }

    /** A push as the push service sends it, the body of an offline one too. */
    private static String push(String extra) {
        // extra is spliced in as raw text, so it must itself be valid JSON.
        return "{\"msg_id\":\"m1\",\"display_type\":\"notification\",\"body\":"
                + "{\"title\":\"新订单\",\"text\":\"请及时处理\",\"after_open\":\"go_custom\",\"custom\":\"c\"},\"extra\":" + extra + "}";
    }

    private static UMessage message(String extra) throws Exception {
        // UMessage takes an org.json object, not a fastjson one.
        return new UMessage(new org.json.JSONObject(push(extra)));
    }
}
