/*
 * Decides which payment environment the app passes on: only ENV_PRO maps through unchanged, so
 * every other environment value, null included, becomes ENV_TEST.
 */
package com.norledor.cyb;

import com.norledor.cyb.appCommon.base.MyApplication;
import com.norledor.cyb.http.HttpConstant;

/**
 * 全局配置
 */
public class Config {
    /*** 微信H5支付Referer*/
    public static final String DEV_WX_REFERER = "https://uppweb.belvenia.com";
    public static final String TEST_WX_REFERER = "https://uppweb.belvenia.com";
    public static final String PRO_WX_REFERER = "https://uppweb.gcongo.com.cn";

    /**
     * 聚合支付环境：正式环境为ENV_PRO，其余为ENV_TEST
     */
    public static String getPayEnv() {
        return HttpConstant.ENV_PRO.equals(MyApplication.getEnv()) ? HttpConstant.ENV_PRO : HttpConstant.ENV_TEST;
    }
}
