/*
 * Keeps app-wide state that code without a Context of its own can reach through static methods. In
 * onCreate the instance stores itself and registers as its own activity lifecycle listener. From
 * then on every activity created is appended to a list, and every activity destroyed is removed
 * from it. getContext and getActivities read the static instance, so they work only after onCreate
 * has run.
 */
package com.pelnetro.yunxietong;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局Context、当前用户和打开的Activity
 */
public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set once in onCreate; before that it is null, and getActivities would throw.
     */
    private static MyApp instance;
    private static String userid;
    /**
     * Kept in creation order; only the lifecycle callbacks below change it, and they run on the
     * main thread.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public static Context getContext() {
        return instance;
    }

    public static void setUserid(String userid) {
        MyApp.userid = userid;
    }

    /**
     * 当前打开的Activity
     */
    public static List<Activity> getActivities() {
        // Returns a copy, so a caller such as HUtil.exitApp can loop over it while
        // onActivityDestroyed removes entries from the live list.
        return new ArrayList<>(instance.activities);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
