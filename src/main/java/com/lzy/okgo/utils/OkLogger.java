/*
 * Prints a throwable's stack trace only while the static enabled switch is on.
 */
package com.lzy.okgo.utils;


public class OkLogger {
    private static boolean enabled = true;        //控制输出log信息的开关
    public static String TAG = "OkGo";            //设置全局的TAG

    public static void printStackTrace(Throwable e) {
        if (enabled) {
            e.printStackTrace();
        }
    }
}
