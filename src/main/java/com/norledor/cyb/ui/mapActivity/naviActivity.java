package com.norledor.cyb.ui.mapActivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norledor.cyb.appCommon.service.MessageEvent;
import com.norledor.cyb.http.bean.NaviBean;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;

/**
 * 开启导航。
 * <p>
 * Started with the extra {@link #EXTRA_MODEL}: the page's JSON with start_lat, start_lng, end_lat
 * and end_lng. The route is handed to the phone's map app with one ACTION_VIEW intent on a
 * {@code geo:} URI for the destination; on success a {@link MessageEvent} with
 * {@link #NAVI_SUCCESS} is posted so the web page gets its pushMapNaviController answer. The
 * activity has no UI of its own and always finishes in onCreate.
 */
public class naviActivity extends Activity {

    public static final String EXTRA_MODEL = "model";

    /** Message posted on EventBus once the map app was started. */
    public static final String NAVI_SUCCESS = "导航开启成功";

    private static final String TAG = "naviActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NaviBean bean = parse(getIntent() == null ? null : getIntent().getStringExtra(EXTRA_MODEL));
        if (bean == null || bean.getEnd_lat() == null || bean.getEnd_lng() == null) {
            Toast.makeText(this, "导航参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, buildGeoUri(bean));
        try {
            startActivity(intent);
            EventBus.getDefault().post(new MessageEvent(NAVI_SUCCESS));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到可用的地图应用，无法开启导航", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    private static NaviBean parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, NaviBean.class);
        } catch (RuntimeException e) {
            Log.e(TAG, "bad navigation model: " + json, e);
            return null;
        }
    }

    /** {@code geo:<end_lat>,<end_lng>?q=<end_lat>,<end_lng>} */
    static Uri buildGeoUri(NaviBean bean) {
        String point = plain(bean.getEnd_lat()) + "," + plain(bean.getEnd_lng());
        return Uri.parse("geo:" + point + "?q=" + point);
    }

    private static String plain(Double value) {
        return BigDecimal.valueOf(value).toPlainString();
    }
}
