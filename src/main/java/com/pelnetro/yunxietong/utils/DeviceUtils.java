/*
 * getUniqueId may be called with any Context. Settings are read or written only when ANDROID_ID is
 * empty, and that keeps the fallback id the same for later calls.
 */
package com.pelnetro.yunxietong.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备唯一标识：ANDROID_ID，取不到时用首次生成并保存的UUID
 */
public class DeviceUtils {

    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Empty in the StringUtils sense: null or zero length.
        if (StringUtils.isEmpty(id)) {
            id = SettingUtils.getDeviceUnid();
        }
        if (StringUtils.isEmpty(id)) {
            // Stored before returning, so the next call finds it in settings instead of making a
            // new one.
            id = UUID.randomUUID().toString();
            SettingUtils.setDeviceUnid(id);
        }
        return id;
    }
}
