package com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf;

import android.os.Bundle;

import java.io.Serializable;

/**
 * The host app's receiver of payment results. Serializable because it is handed to the cashdesk
 * as an intent extra.
 */
public interface IPayNotifyThirdPartListener extends Serializable {

    /**
     * The bundle holds one string under "payResult" (see AbstractPayMethods.buildPayNotifyBundle).
     */
    void notify(Bundle bundle);
}
