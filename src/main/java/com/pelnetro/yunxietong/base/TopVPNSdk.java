/*
 * Public static slots for the VPN service object and the auth configuration, resource lists and
 * security settings that go with it. Any screen can store them here for others to read; nothing in
 * this class sets or clears them.
 */
package com.pelnetro.yunxietong.base;

import com.topsec.sslvpn.datadef.BaseResourceInfo;
import com.topsec.sslvpn.datadef.SecurityConfig;
import com.topsec.sslvpn.datadef.ServiceAuthCfg;
import com.topsec.sslvpn.datadef.pf.ResourceInfoForConnect;
import com.topsec.sslvpn.lib.VPNService;

/**
 * VPN实例及其返回的数据
 */
public class TopVPNSdk {
    public static VPNService m_ihVPNService;
    public static ServiceAuthCfg m_sacAuthCfgInfo;
    public static BaseResourceInfo[] m_briArrayResInfo;
    public static ResourceInfoForConnect[] m_rifcpArrayConnectResInfo;
    public static SecurityConfig m_scSecurityConfig;
}
