/*
 * Holds integer request codes for screen and permission requests, plus the intent extra key under
 * which a scan result is passed back.
 */
package com.norledor.cyb.appCommon.widget.zxing.util;

public class Constant {


    //请求的条码界面
    public static final int REQ_QR_CODE=11002;

    //请求打开相机
    public static final int REQ_PERM_CAMERA=11003;


    public static final int REQ_PERM_EXTERNAL_STORAGE=11004;


    //扫描条码的key
    public static final String INTENT_EXTRA_KEY_QR_SCAN="qr_scan_result";

    public static final int  REQ_JINJIAN_CODE=10005;

}
