/*
 * Starts an activity from the application Context, so code holding no Activity, even on a worker
 * thread, can open a screen.
 */
package com.pelnetro.yunxietong.utils;

import android.content.Context;
import android.content.Intent;

import com.pelnetro.yunxietong.MyApp;

import java.util.Map;

public class ActivityUtils {

    /**
     * 从应用Context打开页面，参数以字符串传递；可在子线程调用
     */
    public static void startActivity(Class<?> cls, Map<String, Object> params) {
        Context context = MyApp.getContext();
        Intent intent = new Intent(context, cls);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Every value is turned into text with String.valueOf, e.g. 5 arrives as "5" and null
            // as "null", so receivers must use getStringExtra.
            intent.putExtra(param.getKey(), String.valueOf(param.getValue()));
        }
        context.startActivity(intent);
    }
}
