// Stand-in for the TopSec SSL VPN SDK (not on Maven Central; a VPN is a device and is not rebuilt): a resource behind the gateway.
package com.topsec.sslvpn.datadef;

public class BaseResourceInfo {
    public final String m_strAddress;
    private String ssoAccount;
    private String ssoPassword;

    public BaseResourceInfo(String address) {
        m_strAddress = address;
    }

    public boolean canConfigureAuthInfo() {
        return ssoAccount == null;
    }

    public void saveSSOAuthInfo(String account, String password) {
        ssoAccount = account;
        ssoPassword = password;
    }
}
