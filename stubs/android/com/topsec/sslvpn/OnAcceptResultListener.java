// Stand-in for the TopSec SSL VPN SDK (not on Maven Central; a VPN is a device and is not rebuilt): the result callback.
package com.topsec.sslvpn;

public interface OnAcceptResultListener {
    void onAcceptExecResultListener(int iOperationID, int iRetValue, Object objExtralInfo, Object objReserved);
}
