/*
 * Wraps RxPermissions to request a set of permissions and report one combined outcome. requestEach
 * emits one result per permission, and the subscriber counts them. Once the count reaches the
 * array length, it calls grant or unGrant and shows a toast. A permanent denial adds a hint that
 * the permission must be enabled in settings. A separate helper opens this app's details screen in
 * system settings.
 */
package com.norledor.cyb.appCommon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class PermissionUtils {

    public interface PermissionCallBack {
        void grant();
        void unGrant();
    }

    private RxPermissions rxPermissions;
    /**
     * These three fields hold the state of a single request; getPermission resets them, and they
     * are public so callers can read the outcome after the callback.
     */
    public boolean isPermissions = true;
    public boolean isToSetting = false;
    public int permissionSize = 0;

    public PermissionUtils(Activity mContext) {
        rxPermissions = new RxPermissions(mContext);
    }

    /**
     * @param permissions 申请权限List
     * @param mToastMsg 获取失败提示语
     * @param permissionCallBack
     */
    public void getPermission(String[] permissions, String mToastMsg, PermissionCallBack permissionCallBack) {
        // The reset keeps a reused instance from carrying results over from an earlier request.
        permissionSize = 0;
        isPermissions = true;
        isToSetting = false;
        rxPermissions.requestEach(permissions)
                .subscribe(permission -> {
                    permissionSize++;
                    if (permission.granted) {
                    } else if (permission.shouldShowRequestPermissionRationale) {//用户判断已拒绝
                        isPermissions = false;
                    } else {//用户选择了拒绝且不再提示
                        isPermissions = false;
                        isToSetting = true;
                    }
                    // The decision is made only on the last emission. With two permissions, the
                    // first emission (count 1) does nothing and the second (count 2) decides.
                    if (permissionSize == permissions.length) {
                        // Permanent denial is checked first, so when one permission is permanently
                        // denied and another is only denied, the settings hint is shown.
                        if (isToSetting) {
                            //申请不再提示，需到设置界面手动开启
                            permissionCallBack.unGrant();
                            ToastUtils.showToast(mToastMsg + ",需要到设置界面手动设置", ToastUtils.TIME_LONG);
                        } else if (!isPermissions) {
                            permissionCallBack.unGrant();
                            ToastUtils.showToast(mToastMsg, ToastUtils.TIME_LONG);
                        } else {
                            permissionCallBack.grant();
                        }
                    }
                });
    }


    /**
     * 按手机厂商跳转权限设置界面，目前各厂商均未做处理
     */
    public static void gotoPermissionSet(Context context) {
        String manufacture = Build.MANUFACTURER.toLowerCase();
        switch (manufacture) {
            case "xiaomi":
                break;

            default:
                break;
        }
    }

    /**
     * 跳转到应用详情
     */
    public static void goAppDetailSetting(Context context) {
        // Failures such as no activity handling the settings intent are caught and only printed.
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package name is a fixed string rather than context.getPackageName().
            intent.setData(Uri.fromParts("package", "com.norledor.cyb", null));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
