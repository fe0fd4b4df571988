// Stand-in for the Meizu push receiver of the Umeng/agoo vendor add-ons, which no registry serves: a plain receiver that only logs what it gets.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MeizuPushReceiver", "vendor push channel not available; ignored " + intent);
    }
}
