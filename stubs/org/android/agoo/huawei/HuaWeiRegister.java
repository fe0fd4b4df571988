// Stand-in for the Huawei push channel of the Umeng/agoo vendor add-ons, which no registry serves: registration only logs, no vendor service exists here.
package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    private HuaWeiRegister() {
    }

    public static void register(Application application) {
        Log.i("HuaWeiRegister", "vendor push channel not available; register ignored");
    }
}
