// Stand-in for the Xiaomi push channel of the Umeng/agoo vendor add-ons, which no registry serves: registration only logs, no vendor service exists here.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {
    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegistar", "vendor push channel not available; register ignored");
    }
}
