// Stand-in for the TopSec SSL VPN SDK's service (not on Maven Central; a VPN is a device and is not rebuilt).
// It builds no tunnel: it checks that the gateway answers on its port, checks the account against the configured
// one, and answers each call through OnAcceptResultListener on the main looper, in the order the real flow takes.
package com.topsec.sslvpn.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import com.topsec.sslvpn.OnAcceptResultListener;
import com.topsec.sslvpn.OnAcceptSysLogListener;
import com.topsec.sslvpn.datadef.BaseAccountInfo;
import com.topsec.sslvpn.datadef.BaseConfigInfo;
import com.topsec.sslvpn.datadef.BaseResourceInfo;
import com.topsec.sslvpn.datadef.ServiceAuthCfg;
import com.topsec.sslvpn.datadef.VPNStaus;
import com.topsec.sslvpn.datadef.eOperateType;
import com.topsec.sslvpn.datadef.pf.ResourceInfoForConnect;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class VPNService {
    public static final int ERR_GATEWAY_UNREACHABLE = -40001;
    public static final int ERR_ACCOUNT = -40002;
    public static final int ERR_NOT_LOGGED_IN = -40003;
    public static final int ERR_PERMISSION_DENIED = -40004;
    public static final int ERR_NO_CAPTCHA = -40005;
    private static final int REQUEST_VPN_PERMISSION = 0x5650;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> disallowedApplications = new HashSet<>();
    private final TrafficStatistic trafficStatistic = new TrafficStatistic();
    private OnAcceptResultListener resultListener;
    private OnAcceptSysLogListener sysLogListener;
    private BaseConfigInfo config;
    private boolean loggedIn;
    private boolean running;

    public static VPNService getVPNInstance(Context context) {
        return new VPNService();
    }

    public void setOnAcceptResultListener(OnAcceptResultListener listener) {
        resultListener = listener;
    }

    public void setOnAcceptSysLogListener(OnAcceptSysLogListener listener) {
        sysLogListener = listener;
    }

    /**
     * Keeps the configuration and asks the gateway for its settings: OPERATION_GET_SERVERCFG.
     */
    public void setConfigInfo(final BaseConfigInfo info) {
        config = info;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(info.m_strVPNIP, info.m_iServerPort), info.m_iTimeOut * 1000);
                    report(eOperateType.OPERATION_GET_SERVERCFG, 0, new ServiceAuthCfg(), null);
                } catch (Exception e) {
                    report(eOperateType.OPERATION_GET_SERVERCFG, ERR_GATEWAY_UNREACHABLE, null, e.toString());
                }
            }
        }).start();
    }

    public void loginVOne(BaseAccountInfo account) {
        loggedIn = config != null && Objects.equals(account.m_strAccount, config.m_chpAccount)
                && Objects.equals(account.m_strLoginPasswd, config.m_chpLoginPasswd);
        report(eOperateType.OPERATION_LOGIN_SYSTEM, loggedIn ? 0 : ERR_ACCOUNT, null, null);
    }

    public void requestVPNResInfo() {
        if (!loggedIn) {
            report(eOperateType.OPERATION_GET_RESOURCE, ERR_NOT_LOGGED_IN, null, null);
            return;
        }
        report(eOperateType.OPERATION_GET_RESOURCE, 0,
                new BaseResourceInfo[]{new BaseResourceInfo(config.m_strVPNIP)},
                new ResourceInfoForConnect[]{new ResourceInfoForConnect(config.m_strVPNIP, config.m_iServerPort)});
    }

    public void requestCaptcha() {
        report(eOperateType.OPERATION_GET_CAPTCHA, ERR_NO_CAPTCHA, null, null);
    }

    /**
     * Asks for the VPN permission where Android wants it; the answer comes back through toGrantStartVpnService.
     */
    public void startService(Activity activity, Object reserved) {
        if (!loggedIn) {
            report(eOperateType.OPERATION_START_SERVICE, ERR_NOT_LOGGED_IN, null, null);
            return;
        }
        Intent intent = VpnService.prepare(activity);
        if (intent != null) {
            activity.startActivityForResult(intent, REQUEST_VPN_PERMISSION);
        } else {
            toGrantStartVpnService(Activity.RESULT_OK);
        }
    }

    public void toGrantStartVpnService(int resultCode) {
        running = loggedIn && resultCode == Activity.RESULT_OK;
        report(eOperateType.OPERATION_START_SERVICE, running ? 0 : ERR_PERMISSION_DENIED, null, null);
    }

    public int getVPNRunningStateInSyncMode() {
        return (loggedIn ? VPNStaus.USER_LOGGED_IN : 0) | (running ? VPNStaus.SERVICE_RUNNING : 0);
    }

    public TrafficStatistic getTrafficStatisticInstance() {
        return trafficStatistic;
    }

    public void addDisallowedApplication(String packageName) {
        disallowedApplications.add(packageName);
    }

    public String getErrorInfoByCode(int code) {
        switch (code) {
            case 0:
                return "成功";
            case ERR_GATEWAY_UNREACHABLE:
                return "无法连接VPN网关";
            case ERR_ACCOUNT:
                return "VPN账号或密码错误";
            case ERR_NOT_LOGGED_IN:
                return "尚未登入VPN系统";
            case ERR_PERMISSION_DENIED:
                return "未获得VPN授权";
            case ERR_NO_CAPTCHA:
                return "网关未启用验证码";
            default:
                return "未知错误(" + code + ")";
        }
    }

    public void recycle() {
        loggedIn = false;
        running = false;
        config = null;
        resultListener = null;
        sysLogListener = null;
    }

    private void report(final eOperateType operation, final int result, final Object extra, final Object reserved) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sysLogListener != null) {
                    sysLogListener.onAcceptSysLogInfo(result < 0 ? 6 : 4, "VPNService", operation + ": " + result);
                }
                if (resultListener != null) {
                    resultListener.onAcceptExecResultListener(operation.value(), result, extra, reserved);
                }
            }
        });
    }
}
