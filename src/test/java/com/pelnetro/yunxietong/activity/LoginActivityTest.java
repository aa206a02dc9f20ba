/*
 * Robolectric tests of the login screen and the screens it leads to, driven through real views
 * against the running AppServer. Most tests call login, which fills the name, password and
 * protocol box and then clicks the login button. Tests that need replies first point the interface
 * address at serverUrl; the others keep CLOSED, so their login requests fail. Results are read
 * from started intents, toasts and dialogs through the waits in AppTest.
 */
package com.pelnetro.yunxietong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnetro.yunxietong.AppTest;
import com.pelnetro.yunxietong.R;
import com.pelnetro.yunxietong.utils.FileUtils;
import com.pelnetro.yunxietong.utils.SettingUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class LoginActivityTest extends AppTest {

    /**
     * setup runs create, start and resume, so permission requests and the version check have
     * already started before the test acts.
     */
    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void login(LoginActivity activity, String name, String password, boolean protocol) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(name);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cb_protocol)).setChecked(protocol);
        // Text and checkboxes are set directly with no typing; only the click starts validation.
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void startsWithLayoutPermissionRequestsAndX5Folder() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        // The screen is expected to make the status bar transparent (colour 0).
        assertEquals(0, activity.getWindow().getStatusBarColor());
        // Start-up must have created the X5 folder under the app's files.
        assertTrue(FileUtils.getTBSFileDir(activity).isDirectory());
        ShadowActivity.PermissionsRequest cameraRequest = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(cameraRequest.requestedPermissions).contains(Manifest.permission.CAMERA));
        // Pausing and resuming stands for coming back from the system prompt. The last request
        // must still be the same object, so no new request was made.
        controller.pause().resume(); // back from the denied camera request: not asked again
        assertSame(cameraRequest, shadowOf(activity).getLastRequestedPermission());
        // With nothing remembered the name field starts empty.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void eyeTogglesPasswordVisibility() {
        LoginActivity activity = start();
        EditText password = activity.findViewById(R.id.et_password);
        // Each tap switches between visible and hidden text and swaps the eye icon to match, so
        // two taps restore the hidden state.
        activity.findViewById(R.id.im_eys).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.ic_eye_show,
                shadowOf(((ImageView) activity.findViewById(R.id.im_eys)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.im_eys).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.ic_eye_hide,
                shadowOf(((ImageView) activity.findViewById(R.id.im_eys)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rememberedAccountComesBackAndUncheckedLoginClearsIt() {
        LoginActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.cb_remember)).setChecked(true);
        // The interface address is still CLOSED, so the request fails and shows one toast. The
        // test then shows the account is remembered even though no reply succeeded.
        login(activity, "张三", "secret", true);
        waitFor(() -> ShadowToast.shownToastCount() == 1);

        // A new instance must read the name, password and checkbox back from settings.
        LoginActivity next = start();
        assertTrue(((CheckBox) next.findViewById(R.id.cb_remember)).isChecked());
        assertEquals("张三", ((EditText) next.findViewById(R.id.et_username)).getText().toString());
        assertEquals("secret", ((EditText) next.findViewById(R.id.et_password)).getText().toString());

        ((CheckBox) next.findViewById(R.id.cb_remember)).setChecked(false);
        // Logging in with remember unchecked must wipe the stored name and password, again with
        // the request failing.
        login(next, "张三", "secret", true);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("", SettingUtils.getLoginUserName());
        assertEquals("", SettingUtils.getLoginPassword());
    }

    @Test
    public void emptyFieldsAndUncheckedProtocolAreRefused() {
        LoginActivity activity = start();
        // Each call fills every field checked before the one under test: name first, then
        // password, then the protocol box.
        login(activity, "", "x", true);
        toast("用户名不能为空");
        login(activity, "a", "", true);
        toast("密码不能为空");
        login(activity, "a", "x", false);
        toast("请勾选并同意用户协议和隐私政策");
    }

    @Test
    public void goodLoginOfNewDeviceGoesThroughSmsCheckToMainScreenWithToken() {
        // Only this test's requests go to the running server.
        SettingUtils.setInterfaceAddr(serverUrl);
        LoginActivity activity = start();
        // The server treats this account on this device as new, so login has to go through the SMS
        // screen.
        login(activity, "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER", true);
        Intent check = nextStartedActivity();
        assertEquals(VerificationSmsActivity.class.getName(), check.getComponent().getClassName());
        // The SMS screen is built from the exact intent login started, so it receives the same
        // extras, interfaceAddr and guid included.
        VerificationSmsActivity sms = Robolectric.buildActivity(VerificationSmsActivity.class, check).setup().get();
        sms.findViewById(R.id.btn_send).performClick();
        ((EditText) sms.findViewById(R.id.et_code)).setText(waitFor(this::smsCode));
        sms.findViewById(R.id.btn_verify).performClick();
        // A correct code leads from the SMS screen to the main screen.
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // A second login on the same device must skip the SMS step and open the main screen
        // directly.
        activity.findViewById(R.id.btn_login).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // baseUrl must be the app URL from settings, which startServer set to the server.
        assertEquals(serverUrl, intent.getStringExtra("baseUrl"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        com.tencent.smtt.sdk.WebView webView = main.findViewById(R.id.web_view);
        // getView gives the platform WebView behind the X5 one in this setup, so Robolectric's
        // shadow can report the loaded URL.
        String url = shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl();
        // The same construction MainActivity performs: token and userUnid appended to baseUrl as
        // query parameters.
        assertEquals(serverUrl + "?token=" + intent.getStringExtra("token")
                + "&userUnid=" + intent.getStringExtra("userUnid"), url);
    }

    @Test
    public void userOfSeveralSystemsChoosesOneInTheDialog() throws InterruptedException {
        SettingUtils.setInterfaceAddr(serverUrl);
        // This account belongs to two systems, so instead of moving on, login opens a dialog
        // listing them.
        login(start(), "福州演示", "<password>", true);
        Dialog dialog = dialogWith(R.id.ly_items);
        // Taken now so the test can later check that the dialog's looper thread has ended.
        Thread worker = looperThread(dialog);
        LinearLayout items = dialog.findViewById(R.id.ly_items);
        // Entries are added asynchronously; waiting for two avoids reading a list that is only
        // partly filled.
        waitFor(() -> items.getChildCount() == 2);
        assertEquals("厦门演示系统", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(VerificationSmsActivity.class.getName(), intent.getComponent().getClassName());
        // The chosen system's details travel to the SMS screen in the "info" extra.
        assertTrue(intent.getStringExtra("info").contains("xm-oa"));
        // After the choice the dialog's thread must end within five seconds; a looper still
        // running would fail the next assertion.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        SettingUtils.setInterfaceAddr(serverUrl);
        login(start(), "USERNAME_PLACEHOLDER", "wrong", true);
        // The server's failure message must be shown unchanged as a toast.
        toast("用户名或密码错误");
    }

    @Test
    public void newerVersionIsOffered() {
        SettingUtils.setInterfaceAddr(serverUrl);
        // Starting the screen is enough to trigger the version check; the server reports a build
        // newer than the installed one.
        start();
        AlertDialog dialog = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The download URL must be passed through exactly as the server's reply gave it.
        assertEquals("http://127.0.0.1:8080/lw-zwbg-cloud/download/yunxietong-1.1.0.apk", intent.getDataString());
    }

    @Test
    public void deniedPermissionLeadsToAppSettings() {
        LoginActivity activity = start();
        // Calls the result callback directly with a denial, skipping the system prompt.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("请手动添加缺少的权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = nextStartedActivity();
        // The positive button must open this app's page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void notificationsOffShowsSettingsDialog() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications turned off before start-up must make the screen ask the user to turn them
        // on.
        shadowOf(manager).setNotificationsEnabled(false);
        start();
        AlertDialog dialog = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_permission_message),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStartedActivity().getAction());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        LoginActivity activity = start();
        // The same event is sent twice in immediate succession, well inside the two seconds named
        // by the test.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first press only shows the warning and leaves the activity running.
        toast("再按一次退出程序");
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The second press must finish the activity.
        assertTrue(activity.isFinishing());
    }
}
