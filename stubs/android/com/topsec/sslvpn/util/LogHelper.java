// Stand-in for the TopSec SSL VPN SDK (not on Maven Central; a VPN is a device and is not rebuilt): logging.
package com.topsec.sslvpn.util;

import android.util.Log;

public class LogHelper {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
