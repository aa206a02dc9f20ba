/*
 * Shows the message as a short toast through ToastUtils; toast does not read its Type argument.
 */
package com.pelnetro.yunxietong.utils;

/**
 * 按类型提示
 */
public class HToastUtils {

    public enum Type {
        ERROR, WARNING
    }

    public static void toast(String msg, Type type) {
        ToastUtils.toast(msg);
    }
}
