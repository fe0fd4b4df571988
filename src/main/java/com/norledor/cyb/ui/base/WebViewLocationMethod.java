/*
 * Answers a page's location request with one AMap fix. getLocation asks for coarse and fine
 * location permission. On grant it reads the accuracy mode and coordinate type from the page's
 * JSON and calls getGdLocation, which configures the client, installs a fresh listener and starts
 * locating. On refusal it reports error -300. The listener and the refusal path both reply through
 * sendH5 with type getLocation. The client is created once per instance and reused, so repeated
 * requests restart the same client with new options.
 */
package com.norledor.cyb.ui.base;

import android.Manifest;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.norledor.cyb.appCommon.base.BaseActivity;
import com.norledor.cyb.appCommon.utils.LngLonUtil;
import com.norledor.cyb.appCommon.utils.PermissionUtils;
import com.norledor.cyb.http.bean.PostWebViewBean;
import com.norledor.cyb.ui.WebActivity;

import java.util.HashMap;
import java.util.Map;

public class WebViewLocationMethod {
    private BaseActivity mActivity;

    private PermissionUtils permissionUtils;

    private X5WebView webView;

    private WebViewLocationMethod() {
    }

    /**
     * permissionUtils drives the permission prompt, and webView receives every reply.
     */
    public WebViewLocationMethod(BaseActivity mActivity,PermissionUtils permissionUtils,X5WebView webView) {
        this.mActivity = mActivity;
        this.permissionUtils = permissionUtils;
        this.webView = webView;
    }

    /**
     * 地图定位
     *
     * @param localParam h5的参数
     */
    public void getLocation(String localParam) {

        String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};

        permissionUtils.getPermission(permissions, "您拒绝了定位相关权限，对应功能将无法正常使用，请前往应用管理中打开",
                new PermissionUtils.PermissionCallBack() {
                    @Override
                    public void grant() {
                        // These are the defaults used when the page leaves out isHighAccuracy or
                        // type. For example, {"type":"wgs84"} keeps Hight_Accuracy and converts
                        // the fix to WGS-84.
                        String isHighAccuracy = "Hight_Accuracy";
                        String locationType = "gcj02";
                        // localParam is only parsed after permission is granted, so a malformed
                        // value fails inside grant(). Null or empty input makes Gson return null:
                        // the defaults above apply.
                        Map<String, Object> maps = new Gson().fromJson(localParam, Map.class);
                        if (maps == null) {
                            maps = new HashMap<>();
                        }
                        for (Map.Entry<String, Object> entry : maps.entrySet()) {
                            switch (entry.getKey()) {
                                case "isHighAccuracy": {
                                    // Both values must be JSON strings; any other JSON type throws
                                    // ClassCastException inside grant().
                                    isHighAccuracy = (String) entry.getValue();
                                    break;
                                }
                                case "type": {
                                    locationType = (String) entry.getValue();
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        getGdLocation(isHighAccuracy, locationType);
                    }

                    @Override
                    public void unGrant() {
                        HashMap<String, Object> errorMap = new HashMap<>();
                        errorMap.put("errorCode", "-300");
                        errorMap.put("errorInfo", "未获取到相关权限，对应功能将无法正常使用");
                        // The page gets the failure envelope first. Then the activity, which this
                        // cast requires to be a WebActivity, shows its permission dialog.
                        sendH5("getLocation", errorMap, false, "未获取到相关权限，对应功能将无法正常使用");

                        ((WebActivity)mActivity).showPermissionDialog();
                    }
                });


    }


    /**
     * Client and listener persist across calls. The option object is rebuilt on every request, so
     * settings from an earlier request do not carry over.
     */
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private AMapLocationListener mLocationListener = null;

    private void getGdLocation(String isHighAccuracy, String locationType) {
        // Built from the application context rather than the activity, and only on the first
        // request.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(mActivity.getApplicationContext());
        }

        mLocationOption = new AMapLocationClientOption();

        // Strings other than the three listed leave the option's default mode, Hight_Accuracy.
        switch (isHighAccuracy) {
            case "Hight_Accuracy": {
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                break;
            }
            case "Device_Sensors": {
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                break;
            }
            case "Battery_Saving": {
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                break;
            }
            default:
                break;
        }


        //定位回调
        if (mLocationListener != null) {
            // Unregisters the previous request's listener before the new one is set. The new
            // listener captures this request's locationType.
            mLocationClient.unRegisterLocationListener(mLocationListener);
        }
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                Log.e("Location", "mLocationListener>>>>: ");

                if (null != aMapLocation) {
                    // Error code 0 means a valid fix. Any other code is forwarded to the page as a
                    // string errorCode together with AMap's errorInfo.
                    if (aMapLocation.getErrorCode() == 0) {

                        HashMap<String, Object> map = new HashMap<>();

                        // Only the exact string gcj02 passes AMap's coordinates through unchanged.
                        // Any other type, such as wgs84, converts them, reading index 0 as
                        // latitude and index 1 as longitude. Coordinates are sent as strings, so
                        // 31.2304 becomes "31.2304".
                        if (locationType.equals("gcj02")) {
                            map.put("latitude", String.valueOf(aMapLocation.getLatitude()));  // 纬度，浮点数，范围为-90 - 90
                            map.put("longitude", String.valueOf(aMapLocation.getLongitude()));    // 经度，浮点数，范围为-180 - 180
                        } else {
                            try {
                                double[] gps84 = LngLonUtil.gcj02_To_Gps84(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                map.put("latitude", String.valueOf(gps84[0]));  // 纬度，浮点数，范围为-90 - 90
                                map.put("longitude", String.valueOf(gps84[1]));  // 经度，浮点数，范围为-180 - 180
                            } catch (Exception e) {
                                HashMap<String, Object> errorMap = new HashMap<>();
                                errorMap.put("errorCode", "-300");
                                errorMap.put("errorInfo", "解析错误，请重试");
                                sendH5("getLocation", errorMap, false, "解析错误，请重试");

                                // Returning here stops this fix from also producing a success
                                // reply.
                                return;
                            }
                        }

                        // coordType is "wgs84" when the coordinates above were converted, else
                        // whatever AMap reports.
                        map.put("coordType", locationType.equals("gcj02") ? aMapLocation.getCoordType() : "wgs84");  // 坐标系类型  "wgs84" 或者 "gcj02”
                        map.put("adCode", aMapLocation.getAdCode()); // 城市编码
                        map.put("country", aMapLocation.getCountry());    // 国家信息
                        map.put("road", aMapLocation.getRoad()); // 街道信息
                        map.put("locationDetail", aMapLocation.getLocationDetail());  // 在室内或者没有GPS的时候，提供网络定位结果的地址信息描述
                        map.put("district", aMapLocation.getDistrict()); // 城区信息
                        map.put("citycode", aMapLocation.getCityCode());  // 区域编码
                        map.put("province", aMapLocation.getProvince());  // 省信息
                        map.put("city", aMapLocation.getCity());  // 城市信息
                        map.put("formattedAddress", aMapLocation.getAddress());  // 地址信息

                        sendH5("getLocation", map, true, "OK");

                    } else {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("errorCode", String.valueOf(aMapLocation.getErrorCode()));
                        map.put("errorInfo", aMapLocation.getErrorInfo());
                        sendH5("getLocation", map, false, aMapLocation.getErrorInfo());
                        // 显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        };
        mLocationClient.setLocationListener(mLocationListener);


        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //选择定位场景（签到：定位一次；它也把定位模式设为高精度）
        AMapLocationClientOption.AMapLocationMode mode = mLocationOption.getLocationMode();
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        //定位模式用页面选的，默认高精度
        mLocationOption.setLocationMode(mode);

        if (null != mLocationClient) {
            mLocationClient.setLocationOption(mLocationOption);
            //停止定位后，本地定位服务并不会被销毁
            mLocationClient.stopLocation();
        }
        //启动定位
        mLocationClient.startLocation();


    }


    /**
     * Same envelope as the device-info replies: the bean is logged, then passed as JSON to the
     * page's postMessage with origin '*'. The call runs on the UI thread, so the permission and
     * location callbacks can call this from any thread.
     */
    private void sendH5(String type, HashMap<String, Object> map, boolean success, String msg) {

        PostWebViewBean bean = new PostWebViewBean();
        bean.setType(type);
        bean.setSuccess(success);
        bean.setMsg(msg);
        bean.setData(map);
        Log.e("传值", new Gson().toJson(bean));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:postMessage(" + new Gson().toJson(bean) + ",'*')");
            }
        });
    }
}
