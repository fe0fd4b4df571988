// Stand-in for the OPPO push channel of the Umeng/agoo vendor add-ons, which no registry serves: registration only logs, no vendor service exists here.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    private OppoRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "vendor push channel not available; register ignored");
    }
}
