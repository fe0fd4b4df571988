// Stand-in for the Agricultural Bank of China (农行掌银) caller SDK, a vendor SDK that no registry serves; no bank app is behind it.
package com.example.caller;

import android.content.Context;

/**
 * A billing service that never takes money: the bank app counts as not installed, and
 * startBankABC starts nothing, so no answer comes back.
 */
public class BankABCCaller {
    public static boolean isBankABCAvaiable(Context context) {
        return false;
    }

    /**
     * The bank app would come back to packageName/className with extra "pay_result"; there is
     * no bank app here.
     */
    public static void startBankABC(Context context, String packageName, String className, String method, String param) {
    }
}
