// Stand-in for the Agricultural Bank of China (农行掌银) caller SDK, a vendor SDK that no registry serves; no bank app is behind it.
package com.example.caller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A billing service that never takes money: the bank app counts as not installed. Only a test
 * can make it available; startBankABC then comes straight back to the named activity with extra
 * "pay_result" = "cancel" (or "success" when a test makes it answer paid).
 */
public class BankABCCaller {
    public static final String EXTRA_PAY_RESULT = "pay_result";

    private static volatile boolean sAvailable = false;
    private static volatile boolean sAnswerPaid = false;

    /** Test only: makes isBankABCAvaiable answer true. */
    public static void setAvailableForTest(boolean available) {
        sAvailable = available;
    }

    /** Test only: true makes startBankABC answer "success"; false restores "cancel". */
    public static void setAnswerPaidForTest(boolean paid) {
        sAnswerPaid = paid;
    }

    public static boolean isBankABCAvaiable(Context context) {
        return sAvailable;
    }

    /**
     * Starts packageName/className, the activity the bank app would return to, with the answer;
     * a running top instance gets it through onNewIntent.
     */
    public static void startBankABC(Context context, String packageName, String className, String method, String param) {
        Intent back = new Intent();
        back.setClassName(packageName, className);
        back.putExtra(EXTRA_PAY_RESULT, sAnswerPaid ? "success" : "cancel");
        back.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(back);
    }
}
