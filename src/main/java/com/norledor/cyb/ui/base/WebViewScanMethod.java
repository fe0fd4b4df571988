/*
 * Opens the QR scanner for the bridge's scanCode call once camera and storage permissions are
 * granted. The scan result returns to the host activity's onActivityResult under REQ_QR_CODE, and
 * a denial starts nothing.
 */
package com.norledor.cyb.ui.base;

import android.Manifest;
import android.content.Intent;

import com.norledor.cyb.appCommon.base.BaseActivity;
import com.norledor.cyb.appCommon.utils.PermissionUtils;
import com.norledor.cyb.appCommon.widget.zxing.activity.CaptureActivity;
import com.norledor.cyb.appCommon.widget.zxing.util.Constant;

/**
 * 扫一扫逻辑
 */

public class WebViewScanMethod {


    private PermissionUtils permissionUtils;
    private BaseActivity mActivity;
    private X5WebView webView;

    /**
     * A private constructor with no arguments forces callers to supply the activity, the
     * permission helper and the view.
     */
    private WebViewScanMethod() {
    }

    public WebViewScanMethod(BaseActivity mActivity, PermissionUtils permissionUtils, X5WebView webView) {
        this.mActivity = mActivity;
        this.permissionUtils = permissionUtils;
        this.webView = webView;
    }

    public void scanCode() {
        String[] permissions = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        permissionUtils.getPermission(permissions, "您拒绝了调用摄像头相关权限，对应功能将无法正常使用", new PermissionUtils.PermissionCallBack() {
            @Override
            public void grant() {
                Intent intent = new Intent( mActivity, CaptureActivity.class);
                mActivity.startActivityForResult(intent, Constant.REQ_QR_CODE);
            }
            @Override
            public void unGrant() {

            }
        });
    }



}
