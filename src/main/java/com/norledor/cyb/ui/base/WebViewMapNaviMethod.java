/*
 * Turns a navigation request into a launch of the scan screen. The coordinate map is read only
 * after location permission is granted, and each start and end value must already be a Double, or
 * the cast throws. naviBean is one instance per object, so a key missing from a later call keeps
 * its value from the previous call. Refusal does nothing and sends no reply.
 */
package com.norledor.cyb.ui.base;

import android.Manifest;
import android.content.Intent;

import com.google.gson.Gson;
import com.norledor.cyb.appCommon.base.BaseActivity;
import com.norledor.cyb.appCommon.utils.PermissionUtils;
import com.norledor.cyb.appCommon.widget.zxing.activity.CaptureActivity;
import com.norledor.cyb.http.bean.NaviBean;
import com.norledor.cyb.ui.mapActivity.naviActivity;

import java.util.Map;

/**
 * Starts navigation. Once location permission is granted, it copies start and end coordinates into
 * naviBean and opens the scan screen with them.
 */
public class WebViewMapNaviMethod {
    /**
     * Shared by every startMapNavi call on this instance and serialized whole into the intent.
     */
    private NaviBean naviBean = new NaviBean();

    private BaseActivity mActivity;

    private PermissionUtils permissionUtils;

    private X5WebView webView;

    private WebViewMapNaviMethod() {
    }

    public WebViewMapNaviMethod(BaseActivity mActivity, PermissionUtils permissionUtils,X5WebView webView) {
        this.mActivity = mActivity;
        this.permissionUtils = permissionUtils;
        this.webView = webView;
    }


    /**
     * 获取定位权限后读取起止坐标，并打开扫码页面
     */
    public void startMapNavi(Map<String, Object> data) {

        String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};

        permissionUtils.getPermission(permissions, "您拒绝了导航相关权限，对应功能将无法正常使用",
                new PermissionUtils.PermissionCallBack() {
                    @Override
                    public void grant() {
                        // Coordinates are copied, then handed to the scan screen as JSON under "model".
                        initData(data);

                        Intent intent = new Intent(mActivity, CaptureActivity.class);
                        // The whole bean is serialized, including any coordinates left over from
                        // an earlier call that this call did not overwrite.
                        intent.putExtra(naviActivity.EXTRA_MODEL, new Gson().toJson(naviBean));
                        mActivity.startActivity(intent);
                    }

                    @Override
                    public void unGrant() {

                    }
                });

    }

    private void initData(Map<String, Object> data) {
        // Keys other than the four coordinates are ignored, and a null map throws here inside
        // grant(). A value boxed as Integer, such as 120, throws ClassCastException, while 120.0
        // as a Double is accepted.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            switch (entry.getKey()) {
                case "end_lng": {
                    naviBean.setEnd_lng((Double) entry.getValue());
                    break;
                }
                case "end_lat": {
                    naviBean.setEnd_lat((Double) entry.getValue());
                    break;
                }
                case "start_lng": {
                    naviBean.setStart_lng((Double) entry.getValue());
                    break;
                }
                case "start_lat": {
                    naviBean.setStart_lat((Double) entry.getValue());
                    break;
                }
                default:
                    break;
            }
        }
    }


}
