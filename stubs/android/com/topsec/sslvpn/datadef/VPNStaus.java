// Stand-in for the TopSec SSL VPN SDK (not on Maven Central; a VPN is a device and is not rebuilt): reads the running state.
package com.topsec.sslvpn.datadef;

public class VPNStaus {
    public static final int USER_LOGGED_IN = 1;
    public static final int SERVICE_RUNNING = 2;

    public static boolean IsUserLoggedin(int state) {
        return (state & USER_LOGGED_IN) != 0;
    }

    public static boolean IsVPNServiceRunning(int state) {
        return (state & SERVICE_RUNNING) != 0;
    }
}
