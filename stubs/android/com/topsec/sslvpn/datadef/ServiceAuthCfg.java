// Stand-in for the TopSec SSL VPN SDK (not on Maven Central; a VPN is a device and is not rebuilt): the gateway's login settings.
package com.topsec.sslvpn.datadef;

public class ServiceAuthCfg {
    public enum eCaptchaType {
        GID_TYPE_OFF, GID_TYPE_ON, GID_TYPE_AUTO
    }

    public eCaptchaType m_ectCaptchaType = eCaptchaType.GID_TYPE_OFF;
}
