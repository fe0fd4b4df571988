// Stand-in for the CPCN (中金支付) payment SDK, a vendor SDK that no registry serves.
package com.cpcn.cpcn_pay_sdk;

public interface ZhifubaoCallback {
    void onResult(PayResult payResult);
}
