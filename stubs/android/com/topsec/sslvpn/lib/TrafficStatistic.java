// Stand-in for the TopSec SSL VPN SDK (not on Maven Central; a VPN is a device and is not rebuilt): traffic counter (no tunnel, so nothing to count).
package com.topsec.sslvpn.lib;

public class TrafficStatistic {
    public int syncTrafficStatisticData() {
        return 0;
    }
}
