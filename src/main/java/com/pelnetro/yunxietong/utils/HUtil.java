/*
 * exitApp calls finish on every activity MyApp has seen created and not yet destroyed. It loops
 * over a copy of that list.
 */
package com.pelnetro.yunxietong.utils;

import android.app.Activity;

import com.pelnetro.yunxietong.MyApp;

public class HUtil {

    /**
     * 退出应用：关闭所有打开的Activity
     */
    public static void exitApp() {
        for (Activity activity : MyApp.getActivities()) {
            activity.finish();
        }
    }
}
