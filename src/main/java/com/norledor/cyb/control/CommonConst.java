/*
 * Groups shared constants in nested classes; KeyParam holds one intent extra key.
 */
package com.norledor.cyb.control;

public class CommonConst {
    /**
     *程序中启动其他界面时，传递数据的key
     */
    public static class KeyParam{
        public static final String JINJIAN_PATH="JINJIAN_PATH";
    }
}
