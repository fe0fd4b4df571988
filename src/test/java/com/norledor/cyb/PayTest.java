/*
 * Drives the payment cashdesk under Robolectric the way the app's main web page does. desk() opens
 * a WebActivity, calls uppDeskPay on its "android" bridge with a cashdesk URL, builds
 * GzdsyCashdeskActivity from the intent this starts, and hands back the PayFacade bridge of the
 * cashdesk's web view, which each test feeds a JSON command. Results are read on the main page:
 * result() waits until the page's last URL differs from the one recorded before the cashdesk
 * opened, then takes the last message sent to it. The fields web, desk and before are shared
 * between helpers, so desk() or pay() must run before deskView(), page() comparisons or result().
 */
package com.norledor.cyb;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.GzdsyCashdeskActivity;
import com.belvenia.uppv2.pay.sdk.android.app.pay.PayFacade;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.wx.WxPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zfb.ZfbPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zjzf.ZjzfPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.cpcn.cpcn_pay_sdk.CPCNPay;
import com.example.caller.BankABCCaller;
import com.norledor.cyb.ui.WebActivity;
import com.norledor.cyb.ui.base.WebViewMethod;
import com.norledor.cyb.wxapi.WXEntryActivity;
import com.norledor.cyb.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;


import static com.norledor.cyb.TestSupport.lastMessage;
import static com.norledor.cyb.TestSupport.lastUrl;
import static com.norledor.cyb.TestSupport.systemView;
import static com.norledor.cyb.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cashdesk and its channels, WeChat results, results that come back to the cashdesk; the payment rules. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String CASHDESK = "https://cashdesk.test.example/pay?redirectUrl=https%3A%2F%2Fshop.example%2Fdone";

    /**
     * A JUnit class rule, so it is applied once around all tests of the class rather than per
     * test.
     */
    @ClassRule
    public static final TestSupport.ServedFolder SERVED = new TestSupport.ServedFolder();

    /**
     * Built once per test and reused by every desk() call in it, so repeated payments in one test
     * share one main page and its message history.
     */
    private ActivityController<WebActivity> web;
    /**
     * Replaced on each desk() call; it always refers to the most recently opened cashdesk.
     */
    private ActivityController<GzdsyCashdeskActivity> desk;
    /**
     * The main page's last URL just before the current cashdesk opened; result() waits for it to
     * change, and an equal page() proves no result was sent yet.
     */
    private String before;

    /**
     * Only the main page is destroyed here; cashdesk controllers are left as they are.
     */
    @After
    public void closePage() {
        if (web != null) {
            web.destroy();
        }
    }

    @Test
    public void cashdeskShowsTitleAndPageAndForwardsPageResult() throws Exception {
        // Opens the cashdesk, whose web view must have loaded exactly CASHDESK.
        PayFacade facade = desk();
        assertEquals("储运宝收银台", ((TextView) desk.get().findViewById(R.id.gzdsy_uppv2_title)).getText().toString());
        assertEquals(CASHDESK, shadowOf(deskView()).getLastLoadedUrl());

        // notifyPayResult passes the page's own result through: status, msg and orderId arrive
        // unchanged on the main page, and the cashdesk finishes.
        facade.invoke("{\"funcName\":\"notifyPayResult\",\"payChannel\":\"ALIPAYAPP\","
                + "\"payResult\":{\"status\":\"success\",\"msg\":\"已支付\",\"orderId\":\"O9\"}}", "cb");
        JSONObject result = result();
        assertEquals("success", result.getString("status"));
        assertEquals("已支付", result.getString("msg"));
        assertEquals("O9", result.getString("orderId"));
        assertTrue(desk.get().isFinishing());
    }

    @Test
    public void badJsonUnknownFuncNameOrChannelGiveFail() throws Exception {
        // Unparseable JSON, an unknown funcName, and an unknown channel under arousePay each end
        // in "fail".
        for (String param : new String[]{"{bad", "{\"funcName\":\"refund\",\"payChannel\":\"WXAPP\"}",
                "{\"funcName\":\"arousePay\",\"payChannel\":\"CASH\"}"}) {
            // A fresh cashdesk per input re-records before, so result() sees this input's message
            // and not the previous one.
            desk().invoke(param, "cb");
            // The input itself is the assertion message, so a failure names which one broke.
            assertEquals(param, "fail", result().getString("status"));
            assertTrue(desk.get().isFinishing());
        }
    }

    @Test
    public void weChatPayLaunchesWeChatAndItsResultReachesPage() throws Exception {
        // With no WeChat app installed, the payment fails at once with "微信注册失败" in msg.
        pay("WXAPP", "param", wxOrder());
        assertEquals("fail", result().getString("status"));
        assertTrue(result().getString("msg").contains("微信注册失败"));

        // From here on the package manager holds a WeChat package the SDK accepts, so the next
        // payment launches it.
        installWeChat();
        pay("WXAPP", "param", wxOrder());
        assertEquals("com.tencent.mm", shadowOf(desk.get()).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(desk.get().isFinishing());
        // Launching WeChat sends nothing to the main page; the result only comes from the WeChat
        // response below.
        assertEquals(before, page());

        // errCode 0 maps to "success"; the same result also carries the redirectUrl decoded from
        // CASHDESK.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        JSONObject result = result();
        assertEquals("success", result.getString("status"));
        assertEquals("https://shop.example/done", result.getString("redirectUrl"));
    }

    @Test
    public void alipayAnswersWithOrderAndCashOrFailsWithoutBizContent() throws Exception {
        // biz_content holds URL-encoded JSON; out_trade_no and total_amount come back as orderId
        // and theCash.
        String biz = URLEncoder.encode("{\"out_trade_no\":\"O1\",\"total_amount\":\"0.01\"}", "UTF-8");
        pay("ALIPAYAPP", "param", "app_id=1&biz_content=" + biz + "&sign=s");
        // Checked before result() waits, so at this point the cashdesk is still open.
        assertFalse("Alipay is called with the cashdesk still open", desk.get().isFinishing());
        JSONObject result = result();
        assertEquals("fail", result.getString("status"));
        assertEquals("O1", result.getString("orderId"));
        assertEquals("0.01", result.getString("theCash"));
        assertTrue(desk.get().isFinishing());

        // Without biz_content no order can be read: orderId is null and descr is "null||null".
        pay("ALIPAYAPP", "param", "app_id=1&sign=s");
        result = result();
        assertEquals("fail", result.getString("status"));
        assertEquals("null||null", result.getString("descr"));
        assertNull(result.getString("orderId"));
    }

    @Test
    public void qnyResultReachesPage() throws Exception {
        // The GRCBAPP order is a JSON object, not a string; the main page receives "cancel" with
        // the message "用户取消支付".
        pay("GRCBAPP", "param", JSON.parseObject("{\"AppNo\":\"A\",\"MerNo\":\"M\",\"Sign\":\"S\",\"SignType\":\"RSA\",\"Token\":\"T\"}"));
        JSONObject result = result();
        assertEquals("cancel", result.getString("status"));
        assertEquals("用户取消支付", result.getString("msg"));
        assertTrue(desk.get().isFinishing());
    }

    @Test
    public void unionPayResultComesBackToCashdesk() throws Exception {
        // ZJZF_YSFAPP takes an object with tn; the main page gets "cancel" and the cashdesk
        // finishes.
        pay("ZJZF_YSFAPP", "param", JSON.parseObject("{\"tn\":\"T1\"}"));
        assertEquals("cancel", result().getString("status"));
        assertTrue(desk.get().isFinishing());
    }

    @Test
    public void zjzfWeChatFailsUnlaunched() throws Exception {
        // Without ShadowCPCNPay the WeChat launch through CPCN fails, and "fail" is sent at once.
        pay("ZJZF_WXAPP", "param", JSON.parseObject("{\"authCode\":\"A\"}"));
        assertEquals("fail", result().getString("status"));
    }

    @Test
    @Config(shadows = ShadowCPCNPay.class)
    public void zjzfWeChatMiniProgramResultReachesPage() throws Exception {
        // With the shadow, the launch reports success and nothing reaches the main page until
        // WXEntryActivity gets a response.
        pay("ZJZF_WXAPP", "param", JSON.parseObject("{\"authCode\":\"A\"}"));
        assertEquals(before, page());
        // backed out of the mini program: no extMsg
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(new WXLaunchMiniProgram.Resp());
        assertEquals("cancel", result().getString("status"));

        pay("ZJZF_WXAPP", "param", JSON.parseObject("{\"authCode\":\"A\"}"));
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // An extMsg with status "20" turns into "success"; each pay() above opened a new cashdesk,
        // so before was re-recorded for this second response.
        resp.extMsg = "{\"status\":\"20\"}";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        assertEquals("success", result().getString("status"));
    }

    @Test
    public void zjzfAlipayNeedsAlipayThenCashdeskQueriesResultOnResume() throws Exception {
        String order = "{\"body\":\"B\",\"tEzfMerchantid\":\"M1\",\"UPP_PAY_NO\":\"U1\"}";
        // This channel reads its order from the key "params", not "param".
        pay("ZJZF_ALIAPP", "params", JSON.parseObject(order));
        // With no app handling the alipays scheme, only a toast appears, and the cashdesk stays
        // open with no result sent.
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());
        assertFalse(desk.get().isFinishing());

        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "Pay");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(alipay);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents started by startActivity resolve only to filters with CATEGORY_DEFAULT,
        // so the filter needs it along with ACTION_VIEW and the alipays scheme.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        pm.addIntentFilterForActivity(alipay, filter);
        pay("ZJZF_ALIAPP", "params", JSON.parseObject(order));
        // Once the Alipay app is launched, no result is sent yet.
        assertEquals(before, page());
        // Coming back to the cashdesk (pause, then resume) is what produces the result, here
        // "fail" with "未支付".
        desk.pause().resume();
        JSONObject result = result();
        assertEquals("fail", result.getString("status"));
        assertEquals("未支付", result.getString("msg"));
    }

    @Test
    @Config(shadows = ShadowBankABCCaller.class)
    public void abcBankReturnComesBackToCashdesk() throws Exception {
        // The shadowed bank app starts the class it is given with pay_result "cancel", and that
        // class turns out to be the cashdesk itself.
        pay("ZJZF_ABC_APP", "param", JSON.parseObject("{\"form\":\"F1\"}"));
        Intent back = shadowOf(desk.get()).getNextStartedActivity();
        assertEquals(GzdsyCashdeskActivity.class.getName(), back.getComponent().getClassName());
        // Delivering that intent as a new intent to the running cashdesk is what sends "cancel" to
        // the main page.
        desk.newIntent(back);
        assertEquals("cancel", result().getString("status"));
    }

    @Test
    public void bizContentIsReadAfterQuestionMarkUpToNextParameter() throws Exception {
        // The method is private, so it is reached by reflection.
        Method read = ZfbPay.class.getDeclaredMethod("getBizContentFromOrigParam", String.class);
        read.setAccessible(true);
        // The value is taken after "biz_content=" up to the next "&", whether the string is a URL
        // with "?" or a bare query ("A" here, "B" below where it runs to the end).
        assertEquals("A", read.invoke(new ZfbPay(), "https://x/?biz_content=A&sign=s"));
        assertEquals("B", read.invoke(new ZfbPay(), "app_id=1&biz_content=B"));
    }

    @Test
    public void statusMappings() throws Exception {
        // For both WeChat mappings, -2 is "cancel"; WxPay gives "fail" for -1 and "unkown" for -3,
        // and ZjzfPay gives "success" for 0.
        assertEquals("cancel", WxPay.getPayStatusFromRespErrCode(-2));
        assertEquals("fail", WxPay.getPayStatusFromRespErrCode(-1));
        assertEquals("unkown", WxPay.getPayStatusFromRespErrCode(-3));
        assertEquals("cancel", ZjzfPay.getPayStatusFromRespErrCode(-2));
        assertEquals("success", ZjzfPay.getPayStatusFromRespErrCode(0));
        assertEquals("success", ZfbPay.getPayStatusFromRespStatus("9000"));
        assertEquals("success", ZjzfPay.getPayStatusFromRespStatus("9000"));
        // The mini program mapping is private and static, so it is invoked by reflection with a
        // null receiver; "30" gives "fail" and "10" gives "cancel".
        Method mini = ZjzfPay.class.getDeclaredMethod("getMiniPayStatusFromRespErrCode", String.class);
        mini.setAccessible(true);
        assertEquals("fail", mini.invoke(null, "30"));
        assertEquals("cancel", mini.invoke(null, "10"));
    }

    @Test
    public void payNotifyBundleEncodesSourceResult() {
        // srcResult is form-URL-encoded (space becomes "+", "=" becomes "%3D"), and a null source
        // becomes the empty string.
        assertEquals("a+b%3Dc", srcResult("a b=c"));
        assertEquals("", srcResult(null));
    }

    private static String srcResult(String src) {
        // Every optional argument except the source result is null; the bundle's "payResult" is a
        // JSON string whose nested payResult object holds srcResult.
        Bundle bundle = AbstractPayMethods.buildPayNotifyBundle("success", "m", null, null, null, null, src);
        return JSON.parseObject(bundle.getString("payResult")).getJSONObject("payResult").getString("srcResult");
    }

    /** CPCN with WeChat there: weixinPay launches it, and the answer comes the WeChat way. */
    @Implements(CPCNPay.class)
    public static class ShadowCPCNPay {
        @Implementation
        protected static boolean weixinPay(Activity activity, String wxAppId, String authCode) {
            return true;
        }
    }

    /** The ABC bank app, installed: it comes straight back to the activity it is given, with "cancel". */
    @Implements(BankABCCaller.class)
    public static class ShadowBankABCCaller {
        /**
         * Makes the bank app count as present, so startBankABC is reached.
         */
        @Implementation
        protected static boolean isBankABCAvaiable(Context context) {
            return true;
        }

        @Implementation
        protected static void startBankABC(Context context, String packageName, String className, String method, String param) {
            // method and param are ignored; the explicit intent goes back to packageName/className
            // carrying pay_result "cancel".
            context.startActivity(new Intent().setClassName(packageName, className).putExtra("pay_result", "cancel"));
        }
    }

    /** Opens a cashdesk as the main page does, through its bridge; returns the cashdesk page's PayFacade. */
    private PayFacade desk() {
        // Built only on the first call in a test, which keeps one main page for the whole test.
        if (web == null) {
            web = Robolectric.buildActivity(WebActivity.class).setup();
        }
        // Recorded before the bridge call, so any later message to the main page changes page()
        // from this value.
        before = page();
        ((WebViewMethod) shadowOf(systemView(web.get().webView)).getJavascriptInterface("android")).uppDeskPay(CASHDESK);
        // The cashdesk is built from the intent that uppDeskPay started, so it gets whatever URL
        // and extras the bridge put in it.
        desk = Robolectric.buildActivity(GzdsyCashdeskActivity.class, shadowOf(web.get()).getNextStartedActivity()).setup();
        return (PayFacade) shadowOf(deskView()).getJavascriptInterface("PayFacade");
    }

    /**
     * Builds {"funcName":"arousePay","payChannel":channel, key:param} and sends it to a newly
     * opened cashdesk; param may be a string or a JSONObject, since fastjson serialises either.
     */
    private void pay(String channel, String key, Object param) {
        JSONObject json = new JSONObject();
        json.put("funcName", "arousePay");
        json.put("payChannel", channel);
        json.put(key, param);
        desk().invoke(json.toJSONString(), "cb");
    }

    private WebView deskView() {
        return desk.get().findViewById(R.id.gzdsy_uppv2_webview);
    }

    private String page() {
        return lastUrl(web.get().webView);
    }

    /** The data of the pay message the main page got since the cashdesk opened. */
    private JSONObject result() throws InterruptedException {
        // A message to the main page shows up as a change of its last URL, so this waits for that
        // before reading the message.
        waitUntil(() -> !page().equals(before));
        JSONObject message = lastMessage(web.get().webView);
        // Only a message of type "pay" counts as a payment result.
        assertEquals("pay", message.getString("type"));
        return message.getJSONObject("data");
    }

    private static JSONObject wxOrder() {
        // The order fields the WeChat SDK's pay request takes, along with a status field.
        return JSON.parseObject("{\"status\":\"0000\",\"appid\":\"wx1\",\"partnerid\":\"P\",\"prepayid\":\"PP\","
                + "\"noncestr\":\"N\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"S\"}");
    }

    /** A WeChat app that the WeChat SDK accepts: the signature it checks, the pay entry it reads. */
    private static void installWeChat() throws Exception {
        // Reads the SDK's own private static signature, so the installed package carries exactly
        // the signature it compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        // Names a pay entry class in the metadata the SDK reads from the WeChat package.
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry");
        // The package stays installed in Robolectric's package manager for the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }
}
