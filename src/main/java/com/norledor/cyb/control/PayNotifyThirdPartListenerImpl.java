/*
 * Routes a payment SDK's result notification back to the web screen that started the payment. Each
 * listener, when built, registers its activity in a static map under a web identifier. notify then
 * parses the result JSON into a flat map. Whether or not parsing succeeds, it looks the activity
 * up, removes the entry and forwards the map to the activity through sendH5 under the "pay" name.
 */
package com.norledor.cyb.control;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.norledor.cyb.ui.WebActivity;

import java.util.HashMap;
import java.util.Map;

public class PayNotifyThirdPartListenerImpl implements IPayNotifyThirdPartListener {
    /**
     * Shared by all instances and keyed by web identifier. A second listener built with the same
     * identifier replaces the earlier activity, and an entry is removed only when notify runs.
     */
    private static Map<String, WebActivity> sPayHistory = new HashMap<>();
    private String mTheWebActivityIdentifier = null;

    public PayNotifyThirdPartListenerImpl(String webIdentifier, WebActivity activity) {
        mTheWebActivityIdentifier = webIdentifier;
        sPayHistory.put(webIdentifier, activity);
    }

    @Override
    public void notify(Bundle bundle) {
        // Stays empty if any read below throws, because every put comes after all the reads. msg
        // keeps whatever was read before the failure, or the empty string.
        HashMap<String, Object> map = new HashMap<String, Object>();
        String msg = "";
        try {
            // 支付结果JSON
            String payResult = bundle.getString("payResult");
            JSONObject jsonObj = JSONObject.parseObject(payResult);
            // The bundle's JSON nests the fields one level deeper, under a second payResult key.
            JSONObject jsonTransInfo = jsonObj.getJSONObject("payResult");

            String status = jsonTransInfo.getString("status");
            msg = jsonTransInfo.getString("msg");
            String descr = jsonTransInfo.getString("descr");
            String redirectUrl = jsonTransInfo.getString("redirectUrl");
            String orderId = jsonTransInfo.getString("orderId");
            String theCash = jsonTransInfo.getString("theCash");

            map.put("status", status);
            map.put("descr", descr);
            map.put("redirectUrl", redirectUrl);
            map.put("orderId", orderId);
            map.put("theCash", theCash);
            map.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs even after a parse failure, so the page still gets a
            // callback. The entry is removed before forwarding, so the static map stops holding
            // the activity once its payment is answered.
            WebActivity activity = sPayHistory.get(mTheWebActivityIdentifier);
            sPayHistory.remove(mTheWebActivityIdentifier);
            activity.sendH5("pay", map, true, msg);
        }
    }
}
