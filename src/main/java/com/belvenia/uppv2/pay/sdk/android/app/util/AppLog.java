/*
 * Wraps android.util.Log so that nothing is written unless the static sDebug flag is set. The flag
 * starts true and changes only through init, so logging stays on until a caller passes false.
 * Every method checks the flag first and returns DEFAULT_RETURN when it is off. Overloads without
 * a tag parameter write under APPTAG.
 */
package com.belvenia.uppv2.pay.sdk.android.app.util;

import android.util.Log;

public class AppLog {
    public static final String APPTAG = "DsyPaySdkAndroidApp";
    /**
     * Value every method returns while logging is switched off.
     */
    private static final int DEFAULT_RETURN = -1;
    /**
     * Static, so one switch covers all callers in the process; because it starts true, messages
     * are written even if init is never called.
     */
    private static boolean sDebug = true;

    /**
     * Changes logging for the whole process; calls made before this run under the previous
     * setting.
     */
    public static void init(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static int verbose(String tag, String msg) {
        if (sDebug) {
            Log.v(tag, msg);
        }
        return DEFAULT_RETURN;
    }

    public static int verbose(String tag, String msg, Throwable thr) {
        if (sDebug) {
            return Log.v(tag, msg, thr);
        }
        return DEFAULT_RETURN;
    }

    public static int info(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, msg);
        }
        return DEFAULT_RETURN;
    }

    public static int info(String tag, String msg, Throwable thr) {
        if (sDebug) {
            return Log.i(tag, msg, thr);
        }
        return DEFAULT_RETURN;
    }

    public static int debug(String msg) {
        if (sDebug) {
            return Log.d(APPTAG, msg);
        }
        return DEFAULT_RETURN;
    }

    public static int debug(String tag, String msg) {
        if (sDebug) {
            return Log.d(tag, msg);
        }
        return DEFAULT_RETURN;
    }

    public static int debug(String tag, String msg, Throwable thr) {
        if (sDebug) {
            return Log.d(tag, msg, thr);
        }
        return DEFAULT_RETURN;
    }

    public static int warn(String msg) {
        if (sDebug) {
            return Log.w(APPTAG, msg);
        }
        return DEFAULT_RETURN;
    }

    public static int warn(String tag, String msg) {
        if (sDebug) {
            Log.w(tag, msg);
        }
        return DEFAULT_RETURN;
    }

    public static int warn(String tag, Throwable thr) {
        if (sDebug) {
            return Log.w(tag, thr);
        }
        return DEFAULT_RETURN;
    }

    public static int warn(String tag, String msg, Throwable thr) {
        if (sDebug) {
            return Log.w(tag, msg, thr);
        }
        return DEFAULT_RETURN;
    }

    public static int error(String msg) {
        if (sDebug) {
            return Log.e(APPTAG, msg);
        }
        return DEFAULT_RETURN;
    }

    public static int error(String tag, String msg) {
        if (sDebug) {
            Log.e(tag, msg);
        }
        return DEFAULT_RETURN;
    }

    public static int error(String tag, String msg, Throwable thr) {
        if (sDebug) {
            return Log.e(tag, msg, thr);
        }
        return DEFAULT_RETURN;
    }
}
