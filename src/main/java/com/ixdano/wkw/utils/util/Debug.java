/*
 * Sends debug-level log messages under one fixed tag.
 */
package com.ixdano.wkw.utils.util;

import android.util.Log;

/**
 * 存放调试时需要用到的方法
 */
public class Debug {

    public static void print(String info) {
        Log.d("111",info);
    }

}
