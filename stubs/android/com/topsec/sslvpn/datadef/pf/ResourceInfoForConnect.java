// Stand-in for the TopSec SSL VPN SDK (not on Maven Central; a VPN is a device and is not rebuilt): how a resource is reached.
package com.topsec.sslvpn.datadef.pf;

public class ResourceInfoForConnect {
    public final String m_strHost;
    public final int m_iPort;

    public ResourceInfoForConnect(String host, int port) {
        m_strHost = host;
        m_iPort = port;
    }
}
