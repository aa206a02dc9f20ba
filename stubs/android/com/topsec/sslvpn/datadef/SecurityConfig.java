// Stand-in for the TopSec SSL VPN SDK (not on Maven Central; a VPN is a device and is not rebuilt): security check settings (the stand-in asks for none).
package com.topsec.sslvpn.datadef;

public class SecurityConfig {
}
