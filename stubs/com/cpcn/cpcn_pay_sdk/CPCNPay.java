// Stand-in for the CPCN (中金支付) payment SDK, a vendor SDK that no registry serves; no WeChat or Alipay app is behind it.
package com.cpcn.cpcn_pay_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A billing service that never takes money on its own:
 * weixinPay cannot launch WeChat and returns false; zhifubaoPay returns true as if Alipay had been
 * launched, and never calls back, so the payment stays unpaid and its result is only what the
 * cashdesk's result query says. Only a test can make it answer paid.
 */
public class CPCNPay {
    private static volatile boolean sAnswerPaid = false;

    /**
     * Test only: true makes weixinPay return true (the answer then comes the WeChat way) and
     * zhifubaoPay call back, on the main thread, with resultStatus "9000"; false restores unpaid.
     */
    public static void setAnswerPaidForTest(boolean paid) {
        sAnswerPaid = paid;
    }

    public static boolean weixinPay(Activity activity, String wxAppId, String authCode) {
        return sAnswerPaid;
    }

    public static boolean zhifubaoPay(Activity activity, String authCode, final ZhifubaoCallback callback) {
        if (sAnswerPaid && callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new PayResult("9000", "success", "paid"));
                }
            });
        }
        return true;
    }
}
