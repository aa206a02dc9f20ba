// Stand-in for the TopSec SSL VPN SDK (not on Maven Central; a VPN is a device and is not rebuilt): the phone's feature code.
package com.topsec.sslvpn.util;

import android.content.Context;
import android.os.Build;

public class FeatureCodeHelper {
    public static String getPhoneFeatureCode(Context context) {
        return Integer.toHexString((context.getPackageName() + Build.MANUFACTURER + Build.MODEL).hashCode());
    }
}
