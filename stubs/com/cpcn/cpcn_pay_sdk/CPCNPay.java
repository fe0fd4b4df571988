// Stand-in for the CPCN (中金支付) payment SDK, a vendor SDK that no registry serves; no WeChat or Alipay app is behind it.
package com.cpcn.cpcn_pay_sdk;

import android.app.Activity;

/**
 * A billing service that never takes money: weixinPay cannot launch WeChat and returns false;
 * zhifubaoPay returns true as if Alipay had been launched, and never calls back, so the payment
 * stays unpaid and its result is only what the cashdesk's result query says.
 */
public class CPCNPay {
    public static boolean weixinPay(Activity activity, String wxAppId, String authCode) {
        return false;
    }

    public static boolean zhifubaoPay(Activity activity, String authCode, ZhifubaoCallback callback) {
        return true;
    }
}
