// Stand-in for the Meizu push channel of the Umeng/agoo vendor add-ons, which no registry serves: registration only logs, no vendor service exists here.
package org.android.agoo.mezu;

import android.content.Context;
import android.util.Log;

public class MeizuRegister {
    private MeizuRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.i("MeizuRegister", "vendor push channel not available; register ignored");
    }
}
