package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zfb;

import java.util.Map;

/**
 * Alipay's answer from PayTask.payV2: keys resultStatus, result and memo. A null map (the failure
 * path in ZfbPay) leaves all three null.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus=" + resultStatus + ", result=" + result + ", memo=" + memo;
    }
}
