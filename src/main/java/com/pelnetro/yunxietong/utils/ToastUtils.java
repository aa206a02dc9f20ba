/*
 * Posts to the main looper even when already on it, so the toast appears only after the current
 * task ends. It uses the application Context, so it does not depend on any activity still being
 * alive.
 */
package com.pelnetro.yunxietong.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelnetro.yunxietong.MyApp;

/**
 * 在主线程显示Toast，任何线程都可调用
 */
public class ToastUtils {

    public static void toast(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
