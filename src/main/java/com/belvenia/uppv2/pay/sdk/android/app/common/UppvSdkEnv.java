package com.belvenia.uppv2.pay.sdk.android.app.common;

/**
 * Environment of the payment SDK, set once by the host app before the cashdesk is opened.
 * HttpConstant picks the result-query host from the env, YsfPay the UnionPay mode, and the
 * ZJZF WeChat paths read the WeChat app id.
 */
public class UppvSdkEnv {
    public static final String ENV_DEV = "ENV_DEV";
    public static final String ENV_TEST = "ENV_TEST";
    public static final String ENV_PRO = "ENV_PRO";

    private static volatile String sEnv = null;
    private static volatile String sWxAppId = null;

    /**
     * Accepts only ENV_DEV, ENV_TEST or ENV_PRO and a non-empty WeChat app id. Bad input throws
     * and leaves the previous values in place.
     */
    public static synchronized void init(String env, String wxAppId) throws Exception {
        if (!ENV_DEV.equals(env) && !ENV_TEST.equals(env) && !ENV_PRO.equals(env)) {
            throw new Exception("invalid env: " + env);
        }
        if (wxAppId == null || wxAppId.trim().length() == 0) {
            throw new Exception("invalid wxAppId: " + wxAppId);
        }
        sEnv = env;
        sWxAppId = wxAppId;
    }

    /**
     * Null until init succeeds.
     */
    public static String getEnv() {
        return sEnv;
    }

    /**
     * Null until init succeeds.
     */
    public static String getWxAppId() {
        return sWxAppId;
    }
}
