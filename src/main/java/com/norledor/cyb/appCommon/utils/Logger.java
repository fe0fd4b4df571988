/*
 * Static logging helpers that tag every message with "RedCode" and prefix it with the calling file
 * and method name. All output is gated by the mutable DEBUG flag, which each method checks before
 * building its message. Each level has a message-only form and a form that also takes a Throwable.
 */
package com.norledor.cyb.appCommon.utils;

import android.util.Log;

public class Logger
{

    protected static final String TAG = "RedCode";
    /**
     * Public and non-final, so any code can switch all output off at runtime; when it is off, the
     * stack walk in buildMessage is skipped too.
     */
    public static boolean DEBUG = true;

    /**
     * The private constructor leaves only static use.
     */
    private Logger()
    {
    }

    public static void v(final String msg)
    {
        if (DEBUG)
        {
            Log.v(TAG, buildMessage(msg));
        }
    }

    public static void v(final String msg, final Throwable thr)
    {
        if (DEBUG)
        {
            Log.v(TAG, buildMessage(msg), thr);
        }
    }

    public static void d(final String msg)
    {
        if (DEBUG)
        {
            Log.d(TAG, buildMessage(msg));
        }
    }

    public static void d(final String msg, final Throwable thr)
    {
        if (DEBUG)
        {
            Log.d(TAG, buildMessage(msg), thr);
        }
    }

    public static void i(final String msg)
    {
        if (DEBUG)
        {
            Log.i(TAG, buildMessage(msg));
        }
    }

    public static void i(final String msg, final Throwable thr)
    {
        if (DEBUG)
        {
            Log.i(TAG, buildMessage(msg), thr);
        }
    }


    public static void e(final String msg)
    {
        if (DEBUG)
        {
            Log.e(TAG, buildMessage(msg));
        }
    }

    public static void w(final String msg)
    {
        if (DEBUG)
        {
            Log.w(TAG, buildMessage(msg));
        }
    }

    public static void w(final String msg, final Throwable thr)
    {
        if (DEBUG)
        {
            Log.w(TAG, buildMessage(msg), thr);
        }
    }

    public static void w(final Throwable thr)
    {
        if (DEBUG)
        {
            // Logs only the caller prefix, with an empty message text, plus the throwable.
            Log.w(TAG, buildMessage(""), thr);
        }
    }

    public static void e(final String msg, final Throwable thr)
    {
        if (DEBUG)
        {
            Log.e(TAG, buildMessage(msg), thr);
        }
    }

    protected static String buildMessage(final String msg)
    {
        // Frame 0 is buildMessage and frame 1 is the Logger method, so index 2 is the caller; a
        // call from Foo.bar() logs "Foo.java.bar(): msg". This depends on every public method
        // calling buildMessage directly.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return caller.getFileName() + "." + caller.getMethodName() + "(): " + msg;
    }

}
