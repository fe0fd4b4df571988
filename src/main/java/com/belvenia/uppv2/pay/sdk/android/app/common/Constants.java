package com.belvenia.uppv2.pay.sdk.android.app.common;

/**
 * SDK-wide constants.
 */
public class Constants {

    public static class AliPay {
        /**
         * Length of the "?biz_content" / "&biz_content" marker in an Alipay order string. ZfbPay
         * adds it to the marker's index and skips one more character, the '=' after it.
         */
        public static final int PAY_PARAM_BIZ_CONTENT_FLAG_LEN = "?biz_content".length();
    }

    /**
     * Result a payment app (UnionPay, ABC bank) hands back to the cashdesk: extra "pay_result"
     * holding "success", "fail" or "cancel".
     */
    public static class PayApp {
        public static final String EXTRA_PAY_RESULT = "pay_result";
    }
}
