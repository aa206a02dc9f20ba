// Stand-in for the TopSec SSL VPN SDK (not on Maven Central; a VPN is a device and is not rebuilt): captcha image.
package com.topsec.sslvpn.datadef;

public class BaseCaptchaInfo {
    public byte[] m_btData;
    public int m_iLength;
}
