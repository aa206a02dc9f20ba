/*
 * Reads and writes the private "settings" SharedPreferences file through MyApp's Context, so any
 * class can use it once MyApp.onCreate has run. Each getter has its own default for a key never
 * written. Each setter saves with apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.pelnetro.yunxietong.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnetro.yunxietong.MyApp;

/**
 * 本地设置：记住的账号和服务器地址
 */
public class SettingUtils {

    /**
     * Both default addresses end with a slash because request paths are appended to them directly.
     */
    private static final String DEFAULT_APP_URL = "https://203.0.113.10:38167/lw-zwbg-cloud/";
    private static final String DEFAULT_INTERFACE_ADDR = "http://203.0.113.10:25080/lw-zwbg-cloud/";

    /**
     * Fetched on every call; it throws while MyApp.getContext is still null.
     */
    private static SharedPreferences preferences() {
        return MyApp.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static String get(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    private static void set(String key, String value) {
        // apply returns at once, and a get right afterwards already sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    /**
     * false until a choice has been saved.
     */
    public static boolean getIsRememberPassword() {
        return preferences().getBoolean("isRememberPassword", false);
    }

    public static void setIsRememberPassword(boolean isRemember) {
        preferences().edit().putBoolean("isRememberPassword", isRemember).apply();
    }

    public static String getLoginUserName() {
        // Returns "" rather than null when unset, so the value can go straight into a text field.
        return get("loginUserName", "");
    }

    public static void setLoginUserName(String userName) {
        set("loginUserName", userName);
    }

    public static String getLoginPassword() {
        return get("loginPassword", "");
    }

    public static void setLoginPassword(String password) {
        set("loginPassword", password);
    }

    /**
     * 应用页面地址
     */
    public static String getAppUrl() {
        return get("appUrl", DEFAULT_APP_URL);
    }

    public static void setAppUrl(String appUrl) {
        set("appUrl", appUrl);
    }

    /**
     * 接口地址
     */
    public static String getInterfaceAddr() {
        // Once saved, a value replaces the default for good; the tests switch between the local
        // server and a closed port this way.
        return get("interfaceAddr", DEFAULT_INTERFACE_ADDR);
    }

    public static void setInterfaceAddr(String interfaceAddr) {
        set("interfaceAddr", interfaceAddr);
    }

    /**
     * VPN网关地址，默认为空
     */
    public static String getVpnGatewayAddr() {
        return get("vpnGatewayAddr", "");
    }

    public static void setVpnGatewayAddr(String vpnGatewayAddr) {
        set("vpnGatewayAddr", vpnGatewayAddr);
    }

    public static String getDeviceUnid() {
        // Returns "" when unset; DeviceUtils treats that as absent and stores a new UUID.
        return get("deviceUnid", "");
    }

    public static void setDeviceUnid(String deviceUnid) {
        set("deviceUnid", deviceUnid);
    }
}
