/*
 * Tells whether a string is a whole web URL; null gives false instead of throwing.
 */
package com.norledor.cyb.appCommon.utils;

import android.util.Patterns;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isURL(String str) {
        return str != null && Patterns.WEB_URL.matcher(str).matches();
    }
}
