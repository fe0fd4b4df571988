/*
 * Builds environment-dependent version-check URLs and local storage paths for downloaded web
 * bundles. Every environment-sensitive method reads MyApplication.getEnv() and compares it against
 * the three ENV_ constants. The version-check URLs join a base, then the app version, a server or
 * sub-app id, the platform and a status digit, with hyphens between the segments. The path helpers
 * build on each other: first the cache directory, then a dist or sub-app folder, then a version
 * folder.
 */
package com.norledor.cyb.http;

import android.content.Context;

import com.norledor.cyb.Config;
import com.norledor.cyb.appCommon.base.MyApplication;
import com.norledor.cyb.appCommon.utils.DeviceUtil;
import com.norledor.cyb.appCommon.utils.Logger;

public class HttpConstant {

    /**
     * 开发环境
     */
    public static final String ENV_DEV = "ENV_DEV";
    /**
     * 测试环境
     */
    public static final String ENV_TEST = "ENV_TEST";
    /**
     * 正式环境
     */
    public static final String ENV_PRO = "ENV_PRO";

    public static final String SERVER = "";

    private static final String PLATFORM = "android";
    /**
     * 开发环境
     */
    private static final String STATUS_DEV = "2";

    //测试环境
    private static final String STATUS_TEST = "2";

    /**
     * 正式环境
     */
    private static final String STATUS_PRO = "1";

    /**
     * Joins every segment after the base in the version-check URLs.
     */
    private static final String SEPARATOR = "-";

    /**
     * 原生独立版本检测地址
     */
    private static final String GET_APK_DEV = "file:///android_asset/dist/index.html/v/";

    //测试环境
    private static final String GET_APK_TEST = "file:///android_asset/dist/index.html/v/";

    /**
     * 正式环境
     */
    private static final String GET_APK_PRO = "https://app-version-rest.gcongo.com/v/";



    /**
     *原生集成版本检测地址
     */
    private static final String DISS_APK_URL_DEV = "file:///android_asset/dist/index.html/bundles/";

    private static final String DISS_APK_URL_TEST = "file:///android_asset/dist/index.html/bundles/";

    private static final String DISS_APK_URL_PRO = "https://app-version-rest.gcongo.com/bundles/";

    /**
     * 获取独立的H5版本的地址
     * @return
     */
    public static String getDissAPKUrl(Context context){
        // Stays empty when the environment matches none of the three constants, so callers get an
        // empty URL rather than an exception.
        String url = "";
        String version = DeviceUtil.getVersionName(context);
        Logger.e("当前环境"+MyApplication.getEnv());
        // getEnv() must not return null, since equals is called on its result.
        if(MyApplication.getEnv().equals(ENV_DEV)){
            url = DISS_APK_URL_DEV + version + SEPARATOR + "CYBSERVERID" + SEPARATOR + PLATFORM + SEPARATOR + STATUS_DEV;
        }else if(MyApplication.getEnv().equals(ENV_TEST)){
            url = DISS_APK_URL_TEST + version + SEPARATOR + "CYBSERVERID" + SEPARATOR + PLATFORM + SEPARATOR + STATUS_TEST;
        }else if(MyApplication.getEnv().equals(ENV_PRO)){
            // Example: in production with version name 1.2.0, the result is the production bundles
            // base followed by 1.2.0-CYBSERVERID-android-1.
            url = DISS_APK_URL_PRO + version + SEPARATOR + "CYBSERVERID" + SEPARATOR + PLATFORM + SEPARATOR + STATUS_PRO;
        }
        return url;
    }


    /**
     * 获取下载地址根据子应用的ID
     * @param subAppId
     * @return
     */
    public static String getSubAppVersionUrl(Context context , String subAppId){
        // Same layout as getDissAPKUrl, with the caller's sub-app id in place of the fixed server
        // id segment. A null subAppId is concatenated as the text null.
        String url = "";
        String version = DeviceUtil.getVersionName(context);
        Logger.e("当前环境"+MyApplication.getEnv());
        if(MyApplication.getEnv().equals(ENV_DEV)){
            url = DISS_APK_URL_DEV + version + SEPARATOR + subAppId + SEPARATOR + PLATFORM + SEPARATOR + STATUS_DEV;
        }else if(MyApplication.getEnv().equals(ENV_TEST)){
            url = DISS_APK_URL_TEST + version + SEPARATOR + subAppId + SEPARATOR + PLATFORM + SEPARATOR + STATUS_TEST;
        }else if(MyApplication.getEnv().equals(ENV_PRO)){
            url = DISS_APK_URL_PRO + version + SEPARATOR + subAppId + SEPARATOR + PLATFORM + SEPARATOR + STATUS_PRO;
        }
        return url;
    }

    /**
     * 获取原生推出的APK地址
     * @return
     */
    public static String getAPKUrl(){
        // Unlike the two methods above, this URL has no app version segment. The server id is
        // followed by the fixed segment 1 and a test or official label.
        String url = "";
        if(MyApplication.getEnv().equals(ENV_DEV)){
            url = GET_APK_DEV + "CYBSERVERID" + SEPARATOR + "1" + SEPARATOR + "test" + SEPARATOR + PLATFORM;
        }else if(MyApplication.getEnv().equals(ENV_TEST)){
            url = GET_APK_TEST + "CYBSERVERID" + SEPARATOR + "1" + SEPARATOR + "test" + SEPARATOR + PLATFORM;
        }else if(MyApplication.getEnv().equals(ENV_PRO)){
            // In production this yields the production version base followed by
            // CYBSERVERID-1-official-android.
            url = GET_APK_PRO + "CYBSERVERID" + SEPARATOR + "1" + SEPARATOR + "official" + SEPARATOR + PLATFORM;
        }
        return url;
    }



    /**
     * 获取下载文件的存放路径
     * @param context
     * @return
     */
    public static  String getPrivateFilePath(Context context){
        // Android may clear the cache directory, so bundles stored under it are not guaranteed to
        // persist.
        return context.getCacheDir().getPath();
    }

    /**
     * 获取集成下来的H5文件路径
     * @param context
     * @return
     */
    public static String getUpdateH5FilePath(Context context){
        return getPrivateFilePath(context)+ "/dist";
    }


    /**
     * 集成下来H5文件入口路径
     * @param context
     * @return
     */
    public static String getUpdateH5IndexFilePath(Context context , String newestVersion){
        // Example: with newestVersion 2.0.1, the path is the cache directory followed by
        // /dist/2.0.1.
        return getUpdateH5FilePath(context) + "/" + newestVersion;
    }

    /**
     * 获取子应用根目录
     * @param context
     * @param subAppId
     * @param type
     * @return
     */
    public static String getSubAppFilePath(Context context , String subAppId,String type){
        // The folder name joins id and type with an underscore. For example, subAppId abc and type
        // web give the cache directory followed by /abc_web.
        return getPrivateFilePath(context) + "/" + subAppId + "_" + type;
    }

    /**
     * 子应用入口路径
     * @param context
     * @param newestVersion
     *
     * @return
     */
    public static String getSubAppIndexFilePath(Context context , String newestVersion,String subAppId,String type ){
        // Here the dist folder sits inside the version folder, the reverse of
        // getUpdateH5IndexFilePath, where version folders sit inside dist.
        return getSubAppFilePath(context , subAppId,type) + "/" + newestVersion + "/dist";
    }

    /**
     * Every branch returns false, so the result does not depend on the environment.
     */
    public static boolean getIsConfigNetwork(){
        if(MyApplication.getEnv().equals(ENV_DEV)){
            return false;
        }else if(MyApplication.getEnv().equals(ENV_TEST)){
            return false;
        }
        return false;
    }

    /**
     * Production and any unrecognised environment both fall through to the last address.
     */
    public static String getDomainAddress(){
        if(MyApplication.getEnv().equals(ENV_DEV)){
            return "http://10.10.15.252:9000/";
        }else if(MyApplication.getEnv().equals(ENV_TEST)){
            return "http://10.10.10.222:9000";
        }
        return "http://10.10.15.127:9000/";
    }

    /**
     * 是否启动下载功能，用于测试
     * @return
     */
    public static boolean getIsDownLoad(){
        // Downloading is on only when the environment is neither dev nor test.
        if(MyApplication.getEnv().equals(ENV_DEV)){
            return false;
        }else if(MyApplication.getEnv().equals(ENV_TEST)){
            return false;
        }
        return true;
    }

    /**
     * Any environment other than dev or test, including an unrecognised one, gets the production
     * referer from Config.
     */
    public static String getReferer(){
        if(MyApplication.getEnv().equals(ENV_DEV)){
            return Config.DEV_WX_REFERER;
        }else if(MyApplication.getEnv().equals(ENV_TEST)){
            return Config.TEST_WX_REFERER;
        }
        return Config.PRO_WX_REFERER;
    }

}
