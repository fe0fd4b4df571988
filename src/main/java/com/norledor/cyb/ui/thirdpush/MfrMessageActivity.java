/*
 * Entry page for taps on vendor-channel push notifications: it forwards the message body to
 * WebActivity, marked as coming from the offline source, and then closes itself.
 */
package com.norledor.cyb.ui.thirdpush;

import android.content.Intent;
import android.os.Bundle;

import com.norledor.cyb.R;
import com.norledor.cyb.appCommon.helper.PushConstants;
import com.norledor.cyb.ui.WebActivity;
import com.umeng.message.UmengNotifyClickActivity;

public class MfrMessageActivity extends UmengNotifyClickActivity {

    private static final String TAG = "MfrMessageActivity";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(R.style.AppTheme);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");

        Intent webIntent = new Intent(this, WebActivity.class);
        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        webIntent.putExtra(PushConstants.MapKey.NOTIFICATION_FROM_SOURCE, PushConstants.MapValue.OFFLINE);
        webIntent.putExtra(PushConstants.MapKey.NOTIFICATION_MESSAGE, body);
        startActivity(webIntent);

        // Finishing right after the launch keeps this pass-through page off the back stack, so
        // pressing back from the web page does not return here.
        finish();
    }
}
