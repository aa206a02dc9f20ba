// Stand-in for the TopSec SSL VPN SDK (not on Maven Central; a VPN is a device and is not rebuilt): a code of the account info.
package com.topsec.sslvpn.datadef;

public enum eLoginType {
    LOGIN_TYPE_CODEWORD;

    public int value() {
        return ordinal();
    }
}
