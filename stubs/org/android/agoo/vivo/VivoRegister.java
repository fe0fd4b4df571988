// Stand-in for the vivo push channel of the Umeng/agoo vendor add-ons, which no registry serves: registration only logs, no vendor service exists here.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    private VivoRegister() {
    }

    public static void register(Context context) {
        Log.i("VivoRegister", "vendor push channel not available; register ignored");
    }
}
