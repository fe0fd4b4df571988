// Stand-in for the CPCN (中金支付) payment SDK, a vendor SDK that no registry serves.
package com.cpcn.cpcn_pay_sdk;

/**
 * Alipay answer handed to a ZhifubaoCallback; resultStatus "9000" means paid.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(String resultStatus, String result, String memo) {
        this.resultStatus = resultStatus;
        this.result = result;
        this.memo = memo;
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
}
