// Stand-in for the TopSec SSL VPN SDK (not on Maven Central; a VPN is a device and is not rebuilt): the log callback.
package com.topsec.sslvpn;

public interface OnAcceptSysLogListener {
    void onAcceptSysLogInfo(int level, String tag, String message);
}
