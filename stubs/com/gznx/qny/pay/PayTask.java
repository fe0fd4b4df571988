// Stand-in for the 黔农云 (Guizhou rural credit) payment SDK, a vendor SDK that no registry serves; no bank app is behind it.
package com.gznx.qny.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * A billing service that never takes money: payV2 answers, on the main thread after it returns,
 * with resultStatus "cancel".
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public void payV2(PayRequest request, final OnPayResultV2Listener listener) {
        if (listener == null) {
            return;
        }
        final Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "cancel");
        result.put("result", "用户取消支付");
        result.put("memo", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResultV2(result);
            }
        });
    }
}
