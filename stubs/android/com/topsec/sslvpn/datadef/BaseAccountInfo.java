// Stand-in for the TopSec SSL VPN SDK (not on Maven Central; a VPN is a device and is not rebuilt): login account.
package com.topsec.sslvpn.datadef;

public class BaseAccountInfo {
    public int m_iLoginType;
    public int m_iAuthType;
    public int m_iProtocolType;
    public int m_iExtraCodeType;
    public String m_strAccount;
    public String m_strLoginPasswd;
    public String m_strCerPath;
    public String m_strCerPasswd;
    public String m_strExtraCode;
    public String m_strPhoneFeatureCode;
}
