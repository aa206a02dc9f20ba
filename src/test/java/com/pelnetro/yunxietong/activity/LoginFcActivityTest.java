/*
 * Drives the login screen under Robolectric, with a server on this machine and a VPN service that
 * only checks whether the gateway port answers. Each test writes its settings through SettingUtils
 * first and then starts the activity, usually through start(), which grants the permissions and
 * runs the main looper for one simulated second. A click on the login button then leads to a
 * toast, a dialog or a started-activity intent: the SMS check, the system choice, the VPN
 * permission or MainActivity. Robolectric records started activities without launching them, so
 * the tests read those intents and build the next screen themselves.
 */
package com.pelnetro.yunxietong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnetro.yunxietong.AppTest;
import com.pelnetro.yunxietong.R;
import com.pelnetro.yunxietong.base.EditTextDiy;
import com.pelnetro.yunxietong.base.TopVPNSdk;
import com.pelnetro.yunxietong.utils.SettingUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;

public class LoginFcActivityTest extends AppTest {

    /**
     * These are the six permissions start() grants before creation, so the activity asks for none;
     * tests that skip start() see the request flow instead.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /** Starts the screen with its permissions granted and lets the handler create the VPN instance. */
    private ActivityController<LoginFcActivity> start() {
        // Must come before setup(), because the activity checks its permissions while it is being
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<LoginFcActivity> controller = Robolectric.buildActivity(LoginFcActivity.class).setup();
        // Robolectric holds posted and delayed main-thread work; advancing the clock by one second
        // runs what the activity scheduled during creation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    @Test
    public void startsWithDefaultAccountAndCreatesVpnAfterPermissionsAreGranted() {
        // Built without start(), so no permission is granted and the activity requests them during
        // setup.
        ActivityController<LoginFcActivity> controller = Robolectric.buildActivity(LoginFcActivity.class).setup();
        LoginFcActivity activity = controller.get();
        ShadowActivity.PermissionsRequest cameraRequest = shadowOf(activity).getLastRequestedPermission();
        controller.pause().resume(); // back from the denied camera request: not asked again
        // The same request object proves that resuming did not start a second permission request.
        assertSame(cameraRequest, shadowOf(activity).getLastRequestedPermission());
        assertEquals("USERNAME_PLACEHOLDER", ((EditText) activity.findViewById(R.id.et_username)).getText().toString());
        LinearLayout lyLg = activity.findViewById(R.id.ly_lg);
        assertTrue(((LinearLayout.LayoutParams) lyLg.getLayoutParams()).topMargin > 0);
        // No VPN instance exists until the permissions are granted.
        assertNull(TopVPNSdk.m_ihVPNService);

        // A zero-filled array means every entry is PackageManager.PERMISSION_GRANTED, which is 0.
        activity.onRequestPermissionsResult(123, PERMISSIONS, new int[PERMISSIONS.length]);
        // The instance is created by posted work, so the looper must advance before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(TopVPNSdk.m_ihVPNService);
    }

    @Test
    public void rememberedAccountIsNotReplacedByDefault() {
        // Stores a remembered account before the activity starts, so creation shows these values
        // instead of the default account.
        SettingUtils.setIsRememberPassword(true);
        SettingUtils.setLoginUserName("张三");
        SettingUtils.setLoginPassword("secret");
        LoginFcActivity activity = start().get();
        assertEquals("张三", ((EditText) activity.findViewById(R.id.et_username)).getText().toString());
        assertEquals("secret", ((EditText) activity.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void cancellingTheSystemChoiceClosesLoadingAndEndsItsThread() throws InterruptedException {
        SettingUtils.setInterfaceAddr(serverUrl);
        LoginFcActivity activity = start().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText("福州演示");
        ((EditText) activity.findViewById(R.id.et_password)).setText("<password>");
        activity.findViewById(R.id.btn_login).performClick();
        // The login click must open a dialog holding btn_cancel, which is the system choice this
        // test cancels.
        Dialog dialog = dialogWith(R.id.btn_cancel);
        Thread worker = looperThread(dialog);
        dialog.findViewById(R.id.btn_cancel).performClick();
        noDialogShowing();
        // The join waits at most five seconds, so a thread that never ends fails the test instead
        // of hanging it.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void deniedPermissionDialogCancelFinishes() {
        LoginFcActivity activity = Robolectric.buildActivity(LoginFcActivity.class).setup().get();
        // A single denied result, shorter than the permission list, must be enough to bring up an
        // alert dialog.
        activity.onRequestPermissionsResult(123, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Finishing can follow posted work, so the test waits for isFinishing rather than checking
        // at once.
        waitFor(activity::isFinishing);
    }

    @Test
    public void touchOnRightDrawableTogglesPassword() {
        EditTextDiy password = start().get().findViewById(R.id.et_password);
        long now = SystemClock.uptimeMillis();
        // ACTION_UP at x = width - 1, y = 1 lands on the right edge, where the right compound
        // drawable sits (index 2 of left, top, right, bottom).
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, password.getWidth() - 1, 1, 0);
        password.onTouchEvent(up);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.mipmap.ic_eye_show, shadowOf(password.getCompoundDrawables()[2]).getCreatedFromResId());
        password.onTouchEvent(up);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.mipmap.ic_eye_hide, shadowOf(password.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void newDevicePassesSmsCheckAndIsThenKnown() {
        SettingUtils.setInterfaceAddr(serverUrl);
        LoginFcActivity activity = start().get();
        activity.findViewById(R.id.btn_login).performClick();
        // A device the server has not seen must go to the SMS check and carry the account's phone
        // number.
        Intent intent = nextStartedActivity();
        assertEquals(VerificationSmsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13800000001", intent.getStringExtra("phoneNumber"));

        VerificationSmsActivity sms = Robolectric.buildActivity(VerificationSmsActivity.class, intent).setup().get();
        assertTrue(((TextView) sms.findViewById(R.id.tv_phone)).getText().toString().contains("13800000001"));
        sms.findViewById(R.id.btn_send).performClick();
        ((EditText) sms.findViewById(R.id.et_code)).setText(waitFor(this::smsCode));
        // A matching code opens MainActivity and passes on the token from login unchanged.
        sms.findViewById(R.id.btn_verify).performClick();
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(intent.getStringExtra("token"), main.getStringExtra("token"));

        // A second login on the same device skips the SMS step, because the verified device now
        // counts as known.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrWrongSmsCodeIsRefused() {
        SettingUtils.setInterfaceAddr(serverUrl);
        start().get().findViewById(R.id.btn_login).performClick();
        VerificationSmsActivity sms = Robolectric.buildActivity(VerificationSmsActivity.class, nextStartedActivity())
                .setup().get();
        sms.findViewById(R.id.btn_verify).performClick();
        toast("验证码不能为空");
        sms.findViewById(R.id.btn_send).performClick();
        toast("验证码已发送");
        String code = smsCode();
        ((EditText) sms.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.btn_verify).performClick();
        toast("验证码错误");
        assertFalse(sms.isFinishing());
    }

    @Test
    public void unreachableAppLogsInThroughVpn() {
        // The app address must be unreachable so the screen falls back to the VPN; the gateway
        // reuses the server's port because the VPN service only checks that something listens
        // there.
        SettingUtils.setAppUrl(CLOSED);
        SettingUtils.setInterfaceAddr(serverUrl);
        SettingUtils.setVpnGatewayAddr("https://127.0.0.1:" + server.port());
        // A non-null prepare result makes VpnService.prepare return this intent, so the service
        // asks for permission through startActivityForResult.
        ShadowVpnService.setPrepareResult(new Intent("android.net.VpnService"));
        ActivityController<LoginFcActivity> controller = start();
        LoginFcActivity activity = controller.get();
        activity.findViewById(R.id.btn_login).performClick();

        Intent permission = nextStartedActivity();
        assertEquals("android.net.VpnService", permission.getAction());
        // Delivers RESULT_OK, as if the user had accepted the system VPN dialog.
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        Intent intent = nextStartedActivity();
        assertEquals(VerificationSmsActivity.class.getName(), intent.getComponent().getClassName());
        // The SMS screen still gets the app address, not the gateway address.
        assertEquals(CLOSED, intent.getStringExtra("baseUrl"));
        // 3 is USER_LOGGED_IN (1) | SERVICE_RUNNING (2): logged in and running.
        assertEquals(3, TopVPNSdk.m_ihVPNService.getVPNRunningStateInSyncMode());

        controller.destroy();
        // After destroy, the instance must report neither logged in nor running.
        assertEquals(0, TopVPNSdk.m_ihVPNService.getVPNRunningStateInSyncMode());
    }

    @Test
    public void badGatewayAddressesEndInToasts() {
        SettingUtils.setAppUrl(CLOSED);
        LoginFcActivity activity = start().get();
        activity.findViewById(R.id.btn_login).performClick();
        // With no gateway address set, the click ends in a toast and leaves no dialog behind.
        toast("VPN网关地址不能为空！");
        noDialogShowing();
        SettingUtils.setVpnGatewayAddr("http://127.0.0.1:" + server.port());
        activity.findViewById(R.id.btn_login).performClick();
        toast("VPN网关地址不支持HTTP，请输入HTTPS协议地址！");
        // A non-numeric port must be rejected as an illegal gateway address.
        SettingUtils.setVpnGatewayAddr("https://127.0.0.1:port");
        activity.findViewById(R.id.btn_login).performClick();
        toast("非法的VPN网关地址！");
    }

    @Test
    public void unreachableGatewayOrRefusedVpnEndsInToast() {
        SettingUtils.setAppUrl(CLOSED);
        SettingUtils.setVpnGatewayAddr("https://127.0.0.1:1");
        ShadowVpnService.setPrepareResult(new Intent("android.net.VpnService"));
        LoginFcActivity activity = start().get();
        activity.findViewById(R.id.btn_login).performClick();
        // Port 1 is expected to refuse the connection, so the toast carries the text
        // getErrorInfoByCode gives for ERR_GATEWAY_UNREACHABLE.
        toast("获取服务端配置失败，返回：无法连接VPN网关");
        noDialogShowing();

        SettingUtils.setVpnGatewayAddr("https://127.0.0.1:" + server.port());
        activity.findViewById(R.id.btn_login).performClick();
        // Returning RESULT_CANCELED for the permission intent must end in the not-authorized toast
        // and close the loading dialog.
        shadowOf(activity).receiveResult(nextStartedActivity(), Activity.RESULT_CANCELED, null);
        toast("启动VPN服务失败，返回：未获得VPN授权");
        noDialogShowing();
    }
}
