/*
 * Login screen that signs a user in to an app backend over HTTP, going directly when the backend
 * host accepts a TCP connection and otherwise bringing up an SSL VPN through the VPN SDK first.
 * The login click checks the inputs, saves or clears the remembered credentials, shows one loading
 * dialog and picks a path. The VPN path is driven by SDK callbacks into
 * onAcceptExecResultListener: a server-configuration result leads to loginVPN, a successful system
 * login requests resources, resources start the service, and a started service runs loginApp.
 * loginApp and verificationSms run on worker threads and end by opening the SMS verification
 * screen or the main screen. The static TopVPNSdk.m_ihVPNService is created in Initialize only
 * after permissions are handled, and it is recycled in onDestroy.
 */
package com.pelnetro.yunxietong.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.pelnetro.yunxietong.R;
import com.pelnetro.yunxietong.base.ButtonM;
import com.pelnetro.yunxietong.base.EditTextDiy;
import com.pelnetro.yunxietong.base.TopVPNSdk;
import com.pelnetro.yunxietong.common.LoadingDialog;
import com.pelnetro.yunxietong.utils.ActivityUtils;
import com.pelnetro.yunxietong.utils.DeviceUtils;
import com.pelnetro.yunxietong.utils.DnsUtils;
import com.pelnetro.yunxietong.utils.HToastUtils;
import com.pelnetro.yunxietong.utils.HUtil;
import com.pelnetro.yunxietong.utils.KeyboardUtils;
import com.pelnetro.yunxietong.utils.RSAUtil;
import com.pelnetro.yunxietong.utils.SettingUtils;
import com.pelnetro.yunxietong.utils.StringUtils;
import com.pelnetro.yunxietong.utils.ToastUtils;
import com.pelnetro.yunxietong.utils.common.ClickUtils;
import com.pelnetro.yunxietong.utils.net.JsonUtil;
import com.topsec.sslvpn.OnAcceptResultListener;
import com.topsec.sslvpn.OnAcceptSysLogListener;
import com.topsec.sslvpn.datadef.BaseAccountInfo;
import com.topsec.sslvpn.datadef.BaseCaptchaInfo;
import com.topsec.sslvpn.datadef.BaseConfigInfo;
import com.topsec.sslvpn.datadef.BaseResourceInfo;
import com.topsec.sslvpn.datadef.SecurityConfig;
import com.topsec.sslvpn.datadef.ServiceAuthCfg;
import com.topsec.sslvpn.datadef.VPNStaus;
import com.topsec.sslvpn.datadef.eExtraCodeType;
import com.topsec.sslvpn.datadef.eLoginType;
import com.topsec.sslvpn.datadef.eOperateType;
import com.topsec.sslvpn.datadef.eProtocolType;
import com.topsec.sslvpn.datadef.eVerifyType;
import com.topsec.sslvpn.datadef.pf.ResourceInfoForConnect;
import com.topsec.sslvpn.lib.TrafficStatistic;
import com.topsec.sslvpn.lib.VPNService;
import com.topsec.sslvpn.util.FeatureCodeHelper;
import com.topsec.sslvpn.util.LogHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own listener for VPN SDK results and logs, for view clicks and for the
 * press-back-twice exit helper, so every callback below runs on this activity instance.
 */
public class LoginFcActivity extends AppCompatActivity implements OnAcceptSysLogListener, OnAcceptResultListener, View.OnClickListener, ClickUtils.OnClick2ExitListener {

    private EditText usernameEditText;
    private EditTextDiy passwordEditText;
    private CheckBox rememberCheckBox;
    private CheckBox protocolCheckBox;
    private Button loginButton;
    private LinearLayout lyLg;
    private TextView userProtocol;
    private TextView privacyProtocol;
    /**
     * Filled in onCreate from DeviceUtils and sent as the "mac" field of the device check in
     * verificationSms.
     */
    private String deviceUnid;
    /**
     * Requested on their own in onResume with request code 1. onRequestPermissionsResult reacts
     * only to code 123, so refusing these two never blocks login or VPN setup.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{ //所需权限集合：相机和录音
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    private static final int REQUEST_PERMISSIONS_CODE = 1;
    /**
     * Set before the request is sent, so the onResume that runs again after the system permission
     * dialog closes does not ask a second time within the same activity instance.
     */
    private boolean requiredPermissionsRequested;
    /**
     * Holds the single loading dialog; null means none is showing. showLoadingDialog and
     * closeLoadingDialog keep that rule, and each way the login flow ends calls
     * closeLoadingDialog.
     */
    private Dialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are applied before the layout is inflated, so the content is laid out under
        // the transparent status bar from the start.
        initstatusBar();
        setContentView(R.layout.activity_login_fc);
        // Must run before initAccount, which reads usernameEditText. That field is looked up here
        // and may already be filled from remembered settings.
        initdata();
        // When every permission is already granted, this schedules Initialize one second later
        // through the handler. Otherwise VPN setup waits for onRequestPermissionsResult.
        requestpermission();
        // Push SDK set to debug mode and initialised on every creation of the login screen.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        deviceUnid = DeviceUtils.getUniqueId(this);
        initAccount();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        lyLg = findViewById(R.id.ly_lg);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyLg.getLayoutParams();
        // The raw pixel height divided by 7.5 is treated as a dp value and then converted back to
        // pixels. For example, a height of 1920 px gives 256 dp, which becomes 768 px at density
        // 3, so the margin grows with both screen size and density.
        layoutParams.topMargin = dip2px(this, screenHeight / 7.5F);
        lyLg.setLayoutParams(layoutParams);
    }
    /**
     * The cast truncates and does not round: 10.5 dp at density 1.5 gives 15.75 and returns 15.
     */
    private int dip2px(Context context, float dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /***
     * @description 填充默认账号信息
     */
    private void initAccount() {
        if (TextUtils.isEmpty(usernameEditText.getText())) { //没有记住的账号时才填充
            usernameEditText.setText("USERNAME_PLACEHOLDER");
            passwordEditText.setText("PASSWORD_PLACEHOLDER");
        }
        // Both boxes end up checked on every start. If the remember box was unchecked, checking it
        // here fires its listener, which stores remember-password as true.
        rememberCheckBox.setChecked(true);
        protocolCheckBox.setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The result code is passed to the VPN SDK's grant method whatever requestCode it answers,
        // before the normal activity handling runs.
        TopVPNSdk.m_ihVPNService.toGrantStartVpnService(resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three tests must pass. The flag test comes first, so the permission checks are
        // skipped once a request has been made.
        if (!requiredPermissionsRequested && !isRequiredPermissionsGranted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //判断是否为6.0以后，且本页面尚未请求过
            requiredPermissionsRequested = true;
            requestPermissions(REQUIRED_PERMISSIONS, REQUEST_PERMISSIONS_CODE); //请求权限
        }
    }
    /**
     * Stops at the first denied permission. An empty permission array would count as granted.
     */
    private boolean isRequiredPermissionsGranted() { //判断是否权限已被赋予
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onClick(View v) {
        // Only the login button does anything. The username field, password field and the two
        // protocol texts are also registered with this listener, but they fall through to default.
        int id = v.getId();
        switch (id) {
            case R.id.btn_login:
                String username = usernameEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    HToastUtils.toast("用户名不能为空", HToastUtils.Type.ERROR);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    HToastUtils.toast("密码不能为空", HToastUtils.Type.ERROR);
                    return;
                }
                if (!protocolCheckBox.isChecked()) {
                    KeyboardUtils.hideSoftInputClearFocus(v);
                    HToastUtils.toast("请勾选并同意用户协议和隐私政策", HToastUtils.Type.WARNING);
                    return;
                }
                // Credentials are stored or cleared before any network attempt, so with remember
                // on they are saved even when the login later fails.
                if (SettingUtils.getIsRememberPassword()) {
                    SettingUtils.setLoginUserName(username);
                    SettingUtils.setLoginPassword(password);
                } else {
                    SettingUtils.setLoginUserName("");
                    SettingUtils.setLoginPassword("");
                }
                // Closed by whichever branch ends the flow: a validation or network error, the
                // Cancel button of the system-choice dialog, or just before the next activity
                // starts.
                showLoadingDialog("登录中...");
                // A blocking TCP probe of the app URL with a 1500 ms timeout, run on the UI
                // thread. The thread policy relaxed in onAttachedToWindow is what lets it connect
                // here. A reachable host skips the VPN entirely.
                if(isPassed(SettingUtils.getAppUrl(),1500)){
                    loginApp(SettingUtils.getAppUrl(), SettingUtils.getInterfaceAddr(), "");
                }else{
                    // Covers a click made before the delayed Initialize has run or after
                    // permissions were refused. If the instance is still null, Initialize has
                    // already shown its own toast, so only the dialog is closed.
                    if(TopVPNSdk.m_ihVPNService == null){
                        Initialize();
                        if(TopVPNSdk.m_ihVPNService == null){
                            closeLoadingDialog();
                            break;
                        }
                    }
                    // The login is sent straight away only when the synchronous state shows the
                    // user logged in and the service running. Any other combination starts a fresh
                    // VPN configuration.
                    int iRetValue = TopVPNSdk.m_ihVPNService.getVPNRunningStateInSyncMode();
                    boolean blLogined = VPNStaus.IsUserLoggedin(iRetValue);
                    boolean blStarted = VPNStaus.IsVPNServiceRunning(iRetValue);
                    if (blLogined && blStarted) {
                        loginApp(SettingUtils.getAppUrl(), SettingUtils.getInterfaceAddr(), "");
                    }else{
                        // After this call the flow continues only through SDK callbacks. A
                        // successful OPERATION_GET_SERVERCFG result calls loginVPN.
                        doConfigurationVPN(SettingUtils.getVpnGatewayAddr());//配置设置服务器地址参数
                    }
                }
                break;
            default:
                break;
        }
    }

    /***
     * @description 加载等待框
     * @param msg
     */
    private void showLoadingDialog(String msg) {
        // A second call while a dialog is showing is ignored, msg included, so dialogs never
        // stack.
        if (mDialog == null) {
            mDialog = LoadingDialog.createLoadingDialog(LoginFcActivity.this, msg);
            mDialog.show();
        }

    }
    /***
     * @description 关闭等待框
     */
    private void closeLoadingDialog() {
        // Resetting to null lets the next showLoadingDialog create a new dialog.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    /***
     * @description 初始化控件组装变量
     */
    private void initdata() {
        usernameEditText = findViewById(R.id.et_username);
        usernameEditText.setOnClickListener(this);
        passwordEditText = findViewById(R.id.et_password);
        passwordEditText.setOnClickListener(this);
        // Toggles the password between plain and masked text when the right-hand drawable is
        // tapped. passwordVisible starts false, which matches the masked field.
        passwordEditText.setDrawableRightListener(new EditTextDiy.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                Drawable drawableL = getResources().getDrawable(R.mipmap.ic_pwd);
               // setCompoundDrawablesWithIntrinsicBounds replaces all four drawables, so the left
               // lock icon is set again on each toggle. The eye icon shows the state that was just
               // switched to.
               if(!passwordVisible){
                   Drawable drawableR = getResources().getDrawable(R.mipmap.ic_eye_show);
                   passwordEditText.setCompoundDrawablesWithIntrinsicBounds(drawableL, null, drawableR, null);
                   passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                   passwordVisible=!passwordVisible;
               }else {
                   Drawable drawableR = getResources().getDrawable(R.mipmap.ic_eye_hide);
                   passwordEditText.setCompoundDrawablesWithIntrinsicBounds(drawableL, null, drawableR, null);
                   passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                   passwordVisible=!passwordVisible;
               }

            }
        });
        rememberCheckBox = findViewById(R.id.cb_remember);
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the box state at once on every change. onClick reads this saved value and
                // not the checkbox itself.
                SettingUtils.setIsRememberPassword(rememberCheckBox.isChecked());
            }
        });
        protocolCheckBox = findViewById(R.id.cb_protocol);
        // The empty listener does nothing. Only the checked state is read in onClick.
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        // Remembered credentials are loaded here, so initAccount later sees a non-empty username
        // and keeps them.
        if (SettingUtils.getIsRememberPassword()) {
            rememberCheckBox.setChecked(true);
            usernameEditText.setText(SettingUtils.getLoginUserName());
            passwordEditText.setText(SettingUtils.getLoginPassword());
        }
        userProtocol = findViewById(R.id.cb_user_protocol);
        userProtocol.setOnClickListener(this);
        privacyProtocol = findViewById(R.id.cb_privacy_protocol);
        privacyProtocol.setOnClickListener(this);
    }

    /***
     * @description 透明状态栏，布局延伸到状态栏下方
     */
    private void initstatusBar() {
        // Lets the layout extend under the status bar and asks for dark status-bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));



    }
    /**
     * Called from loginApp's worker thread. Looper.prepare gives that thread a message loop so the
     * dialog can be built there. Looper.loop then blocks the thread until the dismiss listener
     * quits the loop.
     */
    private void showSelectSystemDialog(String appUrl, String interfaceAddr, String username, String password, JSONArray dataJsonArray) throws JSONException {
        Looper.prepare();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        // 使用LayoutInflater获取弹窗的view
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alertdialog_custom, null);
        dialog.setView(dialogView);
        dialog.show();
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        LinearLayout linearLayout = dialogView.findViewById(R.id.ly_items);
        // Adds one button per array element, labelled with its "login_logo_name" and given the
        // element's index as view id. An empty array leaves only the Cancel button.
        for (int i = 0; i < dataJsonArray.length(); i++) {
            JSONObject jsonObject = dataJsonArray.getJSONObject(i);
            ButtonM buttonM = new ButtonM(dialogView.getContext());
            buttonM.setTextColori(Color.WHITE);
            buttonM.setTextSize(15);
            buttonM.setHeight((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics()
            ));
            buttonM.setBackColor("#1E9FFF");
            buttonM.setBottom(10);
            buttonM.setText(jsonObject.getString("login_logo_name"));
            buttonM.setId(i);
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The 20 px bottom margin spaces the stacked buttons.
            buttonLayoutParams.setMargins(0, 0, 0, 20);
            buttonM.setLayoutParams(buttonLayoutParams);
            buttonM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Dismissing ends this thread's loop, and loginApp starts a new worker that
                    // sends the chosen element's full JSON as appData. The loading dialog stays
                    // open because the login goes on.
                    loginApp(appUrl, interfaceAddr, jsonObject.toString());
                }
            });
            linearLayout.addView(buttonM);
        }
        // Cancel ends the attempt, so the loading dialog is closed as well as the choice dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeLoadingDialog();
            }
        });
        // Any dismissal, whether by a system button, Cancel or the back key, quits the looper so
        // that Looper.loop returns and the worker thread can finish.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Looper.myLooper().quitSafely();
            }
        });
        Looper.loop();
    }

    /***
     * @description 登录验证方法
     * @param interfaceAddr
     */
    private void loginApp(final String appUrl,final String interfaceAddr, final String appData) {
        // The fields are read on the calling thread before the worker starts. Callers include the
        // UI thread, the system-choice dialog's thread and the START_SERVICE callback.
        final String username = usernameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The password is RSA-encrypted with the public key, and the same ciphertext
                    // is sent as both "upd" and "password". The plain text never goes into the
                    // body.
                    String passwordJm = RSAUtil.encryptByPublic(password);
                    RequestBody requestBody;
                    // The first login call passes an empty appData and leaves the field out. The
                    // repeat call after a system is chosen adds it.
                    if (StringUtils.isEmpty(appData)) {
                        requestBody = new FormBody.Builder()
                                .add("userName", username)
                                .add("upd", passwordJm)
                                .add("key", "")
                                .add("sysName", "")
                                .add("band", "0")
                                .add("expires_in", "")
                                .add("password", passwordJm)
                                .add("userUnid", "")
                                .build();
                    } else {
                        requestBody = new FormBody.Builder()
                                .add("userName", username)
                                .add("upd", passwordJm)
                                .add("key", "")
                                .add("appData", appData)
                                .add("sysName", "")
                                .add("band", "0")
                                .add("expires_in", "")
                                .add("password", passwordJm)
                                .add("userUnid", "")
                                .build();
                    }
                    // Built per call, with a 60 s read timeout and the DnsUtils(5) resolver.
                    // Connect and write timeouts keep OkHttp's defaults.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .readTimeout(60, TimeUnit.SECONDS)
                            .dns(new DnsUtils(5))//自定义dns解析
                            .build();
                    Request request = new Request.Builder()
                            .url(interfaceAddr + "login/in")
                            .header("Cookie", "JSESSIONID=F9ACC0DE2076FF171234" + System.currentTimeMillis())
                            .post(requestBody)
                            .build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    if (StringUtils.isEmpty(responseData)) {
                        closeLoadingDialog();
                        HToastUtils.toast("登录异常,请联系管理员", HToastUtils.Type.ERROR);
                        return;
                    }
                    JSONObject resultJson = JsonUtil.toJSONObject(responseData);
                    // The response envelope has meta.success and meta.message. On success, "data"
                    // is either an array of systems to choose from or the user object.
                    if (resultJson.getJSONObject("meta").getBoolean("success")) {
                        String data = resultJson.getString("data");
                        // The "data" text is parsed once to learn its type: text starting with '['
                        // becomes a JSONArray, text starting with '{' becomes a JSONObject, and
                        // anything else, such as a plain string or number, falls to the error
                        // branch.
                        Object json = new JSONTokener(data).nextValue();
                        if (json instanceof JSONArray) {
                            JSONArray dataJsonArray = resultJson.getJSONArray("data");
                            showSelectSystemDialog(appUrl,interfaceAddr, username, password, dataJsonArray);
                        } else if (json instanceof JSONObject) {
                            // These four entries go to the next activity. "info" holds the whole
                            // data JSON as text. The data's "appData" is itself a JSON string, so
                            // it is parsed a second time to read its guid.
                            Map<String, Object> paramMap = new HashMap<>();
                            paramMap.put("baseUrl",appUrl);
                            paramMap.put("userUnid", resultJson.getJSONObject("data").getString("user_unid"));
                            paramMap.put("info",data);
                            paramMap.put("token", resultJson.getJSONObject("data").getString("token"));
                            String appdataString = resultJson.getJSONObject("data").getString("appData");
                            String guid=JsonUtil.toJSONObject(appdataString).getString("guid");
                            verificationSms(interfaceAddr, username,guid, paramMap);
                        } else {
                            closeLoadingDialog();
                            HToastUtils.toast("登录异常,请联系管理员", HToastUtils.Type.ERROR);
                        }
                    } else {
                        closeLoadingDialog();
                        HToastUtils.toast(resultJson.getJSONObject("meta").getString("message"), HToastUtils.Type.ERROR);
                    }
                } catch (Exception e) {
                    closeLoadingDialog();
                    HToastUtils.toast("登录失败,请联系管理员" + e.getMessage(), HToastUtils.Type.ERROR);
                    Log.e("登录失败", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /***
     * @description 验证设备是否存在
     * @param interfaceAddr
     */
    private void verificationSms(String interfaceAddr, String username,String guid, Map<String, Object> paramMap) {
        // A second worker thread checks whether this device is registered for the user, sending
        // the device id, the login name and the guid from the first response to
        // login/doMacAddressExist.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBody requestDeviceBody = new FormBody.Builder()
                            .add("mac", deviceUnid)
                            .add("userLoginName", username)
                            .add("guid",guid)
                            .build();
                    Request requestDevice = new Request.Builder()
                            .url(interfaceAddr + "login/doMacAddressExist")
                            .post(requestDeviceBody)
                            .build();
                    // Unlike loginApp, this call uses a default client: system DNS and OkHttp's
                    // default timeouts.
                    OkHttpClient client = new OkHttpClient();
                    Response responseDevice = client.newCall(requestDevice).execute();
                    String responseDeviceData = responseDevice.body().string();
                    if (StringUtils.isEmpty(responseDeviceData)) {
                        closeLoadingDialog();
                        HToastUtils.toast("登录异常,请联系管理员", HToastUtils.Type.ERROR);
                        return;
                    }
                    JSONObject resultDeviceJson = JsonUtil.toJSONObject(responseDeviceData);
                    if (resultDeviceJson.getJSONObject("meta").getBoolean("success")) {
                        JSONObject dataDeviceJson = resultDeviceJson.getJSONObject("data");
                        // On a first login the map gains interfaceAddr, phone, userName and guid,
                        // and the SMS screen opens. Otherwise MainActivity receives only the four
                        // entries set in loginApp. This activity is not finished in either case.
                        if (dataDeviceJson.getBoolean("isFirstLogin")) {
                            paramMap.put("interfaceAddr", interfaceAddr);
                            paramMap.put("phoneNumber", dataDeviceJson.getString("phone"));
                            paramMap.put("userName",username);
                            paramMap.put("guid",guid);
                            closeLoadingDialog();
                            ActivityUtils.startActivity(VerificationSmsActivity.class, paramMap);
                        } else {
                            closeLoadingDialog();
                            ActivityUtils.startActivity(MainActivity.class, paramMap);

                        }
                    } else {
                        closeLoadingDialog();
                        HToastUtils.toast(resultDeviceJson.getJSONObject("meta").getString("message"), HToastUtils.Type.ERROR);
                    }
                } catch (Exception e) {
                    closeLoadingDialog();
                    HToastUtils.toast("设备检查失败,请联系管理员" + e.getMessage(), HToastUtils.Type.ERROR);
                    Log.e("登录失败", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }

            }
        }).start();
    }
    /**
     * VPN登录
     */
    private void loginVPN()
    {
        // Builds a static-codeword VPN login. The values read from the fields are overwritten on
        // the next lines, so the VPN account never depends on what the user typed.
        BaseAccountInfo bai = new BaseAccountInfo();
        String userName = usernameEditText.getText().toString();
        String userPasswd = passwordEditText.getText().toString();
        //使用固定的VPN账号
         userName="USERNAME_PLACEHOLDER";
        userPasswd="PASSWORD_PLACEHOLDER";
            bai.m_iLoginType = eLoginType.LOGIN_TYPE_CODEWORD.value();
            bai.m_iAuthType = eVerifyType.VERIFY_TYPE_STATIC_CODEWORD.value();
        bai.m_iProtocolType = eProtocolType.PROTOCOL_TYPE_INTERN.value();
        bai.m_strAccount = userName;
        bai.m_strCerPath = "/mnt/sdcard/sslvpn/demo.p12";
        bai.m_strLoginPasswd = userPasswd;
        bai.m_strCerPasswd ="";
        bai.m_strExtraCode = "";

        // m_strExtraCode was set to "" just above, so this branch never runs and no captcha type
        // is set.
        if(bai.m_strExtraCode.length()>0)
            bai.m_iExtraCodeType= eExtraCodeType.EXTRA_CODE_CAPTCHA.value();

        //设置硬件特征码
        if(bai.m_strPhoneFeatureCode==null){
            // The hardware feature code is taken from the application context whenever the new
            // account object has none.
            bai.m_strPhoneFeatureCode=FeatureCodeHelper.getPhoneFeatureCode(getApplicationContext());
        }
        // onAcceptExecResultListener handles OPERATION_LOGIN_SYSTEM by requesting VPN resources on
        // success and by showing the SDK error text otherwise.
        TopVPNSdk.m_ihVPNService.loginVOne(bai);
    }


    /**
     * 以下是针对SPA卡的VPN配制
     */
    private void doConfigurationVPN(String strVPNAddr)
    {
        // The typed values are replaced just below, so the VPN configuration always carries the
        // fixed account.
        String account = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        //使用固定的VPN账号
        account="USERNAME_PLACEHOLDER";
        password="PASSWORD_PLACEHOLDER";
        // 默认端口
        int iRemotePort = 443;
        String strAddr = strVPNAddr;
        // Every early return below closes the loading dialog first, because no SDK callback will
        // follow to close it.
        if("".equals(strAddr))
        {
            closeLoadingDialog();
            Toast.makeText(getApplicationContext(), "VPN网关地址不能为空！", Toast.LENGTH_LONG).show();
            return;
        }
        //格式校验
        if(-1 < strAddr.indexOf("http://"))
        {
            closeLoadingDialog();
            Toast.makeText(getApplicationContext(), "VPN网关地址不支持HTTP，请输入HTTPS协议地址！", Toast.LENGTH_LONG).show();
            return;
        }
        int iStart = strAddr.indexOf("https://");
        if(-1 < iStart)
        {
            strAddr = strAddr.substring(iStart + "https://".length());
        }
        // "host:8443" gives host "host" and port 8443. "host" alone has one part and keeps port
        // 443. "host:abc" fails to parse, stays at -1 and is rejected, and "host:-5" is rejected
        // too. Three or more parts skip this block and keep the whole string with port 443.
        String[] strArr = strAddr.split(":");
        if(2 == strArr.length)
        {
            if(1 > strArr[0].length() || 1 > strArr[1].length())
            {
                closeLoadingDialog();
                Toast.makeText(getApplicationContext(), "非法的VPN网关地址！", Toast.LENGTH_LONG).show();
                return;
            }
            strAddr = strArr[0];
            iRemotePort = -1;
            try{
                iRemotePort = Integer.parseInt(strArr[1], 10);
            }catch (NumberFormatException nfe){

            }
            // Only negative ports are rejected; any port of 0 or above is used as parsed.
            if(0 > iRemotePort){
                closeLoadingDialog();
                Toast.makeText(getApplicationContext(), "非法的VPN网关地址！", Toast.LENGTH_LONG).show();
                return;
            }
        }
        //形成VPN配置信息
        BaseConfigInfo bciInfo = new BaseConfigInfo();
        bciInfo.m_iLogLevel=0xFF;
        bciInfo.m_blAutoReConnect=true;
        bciInfo.m_iRetryCount=0;
        bciInfo.m_iTimeOut=5;
        bciInfo.m_strVPNIP = strAddr;
        bciInfo.m_iServerPort = iRemotePort;
        bciInfo.m_iEnableModule = 2;
        bciInfo.m_iServerPort = iRemotePort;
        bciInfo.m_iWorkMode=0;
        bciInfo.m_chpAccount = account;
        bciInfo.m_chpLoginPasswd = password;

        bciInfo.m_chpSPAKeyFilePath="/mnt/sdcard/sslvpn";
        //设置硬件特征码
        bciInfo.m_strPhoneFeatureCode=FeatureCodeHelper.getPhoneFeatureCode(getApplicationContext());
        // After this call the flow continues only through SDK callbacks. A successful
        // OPERATION_GET_SERVERCFG result calls loginVPN.
        TopVPNSdk.m_ihVPNService.setConfigInfo(bciInfo);
    }

    //申请权限
    private ArrayList<String> permissionList;
    /**
     * Kept apart from REQUEST_PERMISSIONS_CODE (1), so onRequestPermissionsResult can tell the two
     * requests apart.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private List<String> permissionNeedRequest;
    private void requestpermission() {
        permissionList = new ArrayList<>();
        permissionNeedRequest = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        checkPermission(permissionList);
        // Initialize is scheduled only when nothing is missing. Otherwise it waits for a fully
        // granted result.
        if (permissionNeedRequest.size() > 0) {
            //存在需要申请的权限
            ActivityCompat.requestPermissions(this,
                    permissionNeedRequest.toArray(new String[permissionNeedRequest.size()]), REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            handler.sendEmptyMessageDelayed(MESSAGE_INIT_FILE, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denial shows the settings dialog, and Initialize is not scheduled. An empty
        // grantResults, as for a cancelled request, makes the loop do nothing and still schedules
        // Initialize.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionAskDialog();
                    return;
                }
            }
            handler.sendEmptyMessageDelayed(MESSAGE_INIT_FILE, 1000);
        }
    }
    /**
     * Adds to permissionNeedRequest without clearing it. requestpermission creates a fresh list
     * just before calling this.
     */
    public void checkPermission(ArrayList<String> permission) {
        for (int i = 0; i < permission.size(); i++) {
            int hasPermission = ContextCompat.checkSelfPermission(this,
                    permission.get(i));
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                permissionNeedRequest.add(permission.get(i));
            }
        }
    }
    /**
     * Cannot be dismissed with back. OK opens this app's system settings page, and Cancel closes
     * the login screen.
     */
    private void showPermissionAskDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.app_name);
        builder.setMessage("请手动添加缺少的权限");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                dialog.dismiss();
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }
    /**
     * Created while the activity is constructed, so it uses the main thread's looper. Initialize
     * therefore runs on the UI thread, where its toasts can show.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_INIT_FILE:
                    Initialize();
                    break;
            }
        }
    };
    /**
     * The only message the handler reacts to. Both permission paths send it with a 1000 ms delay.
     */
    private static final int MESSAGE_INIT_FILE = 0;
    /**
     * Stores the SDK instance in the shared static field. A thrown exception is only logged and is
     * treated like a null instance. On success this activity is registered as both result and log
     * listener, so SDK callbacks come here.
     */
    private void Initialize(){
        try{
            TopVPNSdk.m_ihVPNService = VPNService.getVPNInstance(getApplicationContext());
        }catch(Exception e){
            Log.i("TopVPNSdk", e.toString());
        }
        if (TopVPNSdk.m_ihVPNService == null){
            // The toast pointing to the app permission settings is used above API 22; older
            // versions get a short message that refers to the log.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                Toast.makeText(this, "VPN实例初始化失败！可能是权限问题导致。如果是，请先到'设置-》应用管理'页面找到本程序，并在其‘应用权限’中授权电话、存储和网络等权限然后再试（本示例程序未加入动态权限申请的功能）；如果不是，请看logcat日志输出。", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getApplicationContext(), "VPN实例初始化失败！具体请看logcat日志输出。", Toast.LENGTH_LONG).show();
            }
            return;
        }
        TopVPNSdk.m_ihVPNService.setOnAcceptResultListener(this);
        TopVPNSdk.m_ihVPNService.setOnAcceptSysLogListener(this);
    }

    public static Boolean isPassed(String address, int timeout) {
        Socket socket = null;
        Boolean result = false;
        try {
            URL url = new URL(address);
            String host = url.getHost();
            int port = url.getPort();
            if(port == -1){
                port = 80;
            }
            socket = new Socket();
            InetSocketAddress isa = new InetSocketAddress(InetAddress.getByName(host), port);
            // The timeout is in milliseconds; onClick passes 1500.
            socket.connect(isa, timeout);
            if (socket.isConnected()) result = true;
        }catch (Exception e){
            e.printStackTrace();
        } finally{
            try{
                if(socket != null) socket.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return result;
    }
    private JSONArray loginInfojsonArray = new JSONArray();

    private int loginCount = 0;
    /**
     * Counts OPERATION_TRYFIX_VPNTUNNEL callbacks for the log line and is never reset.
     */
    int count = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the default back handling never closes this screen.
        // ClickUtils uses the 2000 ms window to choose between onRetry and onExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ClickUtils.exitBy2Click(2000, this);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRetry() {
        ToastUtils.toast("再按一次退出程序");
    }
    @Override
    public void onExit() {
        HUtil.exitApp();
    }
    @Override
    public void onAttachedToWindow() {
        // Allows every operation on the calling main thread for API levels above 9. That covers
        // the blocking isPassed probe that onClick runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        super.onAttachedToWindow();
    }
    /**
     * Handles all SDK operation results in one switch. Only GET_SERVERCFG, LOGIN_SYSTEM,
     * GET_RESOURCE and START_SERVICE move the login forward, and their failure branches close the
     * loading dialog and show the SDK error text.
     */
    @Override
    public void onAcceptExecResultListener(int iOperationID,int iRetValue, Object objExtralInfo, Object objReserved)
    {
        String strNotice = null;
        switch (eOperateType.valueOf(iOperationID)) {
            case OPERATION_GET_SERVERCFG:
                LogHelper.e("request OPERATION_GET_SERVERCFG", System.currentTimeMillis()+"");
                // On success the server auth config is kept in the shared static field, and
                // loginVPN runs whatever the captcha type is.
                if (0 == iRetValue) {
                    if (null != objExtralInfo) {
                        TopVPNSdk.m_sacAuthCfgInfo = (ServiceAuthCfg)objExtralInfo;
                        switch (TopVPNSdk.m_sacAuthCfgInfo.m_ectCaptchaType) {
                            case GID_TYPE_OFF:
                                strNotice = "获取服务器配置成功，无验证码";
                                break;
                            case GID_TYPE_ON:
                                strNotice = "获取服务器配置成功，有验证码";
                                break;
                            case GID_TYPE_AUTO:
                                strNotice = "获取服务器配置成功，验证码自动启用";
                                break;
                            default:
                                break;
                        }
                    } else {
                        strNotice = "获取服务器配置成功!";
                    }
                    loginVPN();
                } else {
                    strNotice = "获取服务端配置失败，返回：" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                    closeLoadingDialog();
                    HToastUtils.toast(strNotice, HToastUtils.Type.ERROR);
                }
                break;
            case OPERATION_GET_CAPTCHA:
                if (null != objExtralInfo) {
                    BaseCaptchaInfo bciTmp = (BaseCaptchaInfo)objExtralInfo;
                    Bitmap btMap = BitmapFactory.decodeByteArray(bciTmp.m_btData, 0, bciTmp.m_iLength);
                    if (null == btMap) {
                        strNotice = "验证码格式错误!";
                    }
                } else {
                    strNotice = "获取验证码失败，返回：" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                }
                break;
            case OPERATION_GET_RESOURCE:
                LogHelper.e("request OPERATION_GET_RESOURCE", System.currentTimeMillis()+"");
                if (0 != iRetValue) {
                    strNotice = "获取资源数据失败，返回" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                    closeLoadingDialog();
                    HToastUtils.toast(strNotice, HToastUtils.Type.ERROR);
                    break;
                }
                // The resource arrays are kept in the shared static fields for other screens. A
                // null array skips the SSO step and counts as no resources.
                TopVPNSdk.m_briArrayResInfo = (BaseResourceInfo[]) objExtralInfo;
                TopVPNSdk.m_rifcpArrayConnectResInfo = (ResourceInfoForConnect[])objReserved;
                if (TopVPNSdk.m_briArrayResInfo != null){
                    for(int ii = 0; ii < TopVPNSdk.m_briArrayResInfo.length; ii++){
                        if (TopVPNSdk.m_briArrayResInfo[ii].canConfigureAuthInfo()){
                            // SSO credentials come from the typed fields, unlike the fixed VPN
                            // account.
                            TopVPNSdk.m_briArrayResInfo[ii].saveSSOAuthInfo(usernameEditText.getText().toString(), passwordEditText.getText().toString());
                        }
                    }
                }
                if (TopVPNSdk.m_briArrayResInfo != null && TopVPNSdk.m_briArrayResInfo.length > 0) {
                    strNotice = "获取资源数据成功，总共" + TopVPNSdk.m_briArrayResInfo.length + "个";
                } else {
                    strNotice = "暂无可用资源数据";
                }
                // Its result comes back as OPERATION_START_SERVICE, which continues with loginApp.
                TopVPNSdk.m_ihVPNService.startService(this, null);
                break;
            case OPERATION_AUTH_LOGININFO:
                if (0 == iRetValue){
                    strNotice = "验证用户账户信息成功! ";
                    if (objReserved != null && ((String)objReserved).length() > 0){
                        Toast.makeText(getBaseContext(), "Token:" + objReserved, Toast.LENGTH_LONG).show();
                    }
                }else{
                    strNotice = "非法的验证信息，返回：" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                }
                break;
            case OPERATION_NEED_SECURITYCHECK:
                TopVPNSdk.m_scSecurityConfig = (SecurityConfig)objExtralInfo;
                strNotice = "需要进行安全检查! ";
                break;
            case OPERATION_LOGIN_SYSTEM:
                LogHelper.e("request OPERATION_LOGIN_SYSTEM", System.currentTimeMillis()+"");
                if (0 == iRetValue) {
                    strNotice = "成功登入VPN系统! ";
                    // 登入系统后，请求资源项信息
                    TopVPNSdk.m_ihVPNService.requestVPNResInfo();
                } else {
                    // These two codes return at once, skipping the captcha request, the notice and
                    // the error toast below.
                    if (-40077 == iRetValue) {
                        return;
                    } else if (-40039 == iRetValue) {
                        return;
                    } else {
                        // For any other failure, a fresh captcha is requested first when a server
                        // config exists and its captcha type is not off.
                        if (null != TopVPNSdk.m_sacAuthCfgInfo) {
                            if (ServiceAuthCfg.eCaptchaType.GID_TYPE_OFF != TopVPNSdk.m_sacAuthCfgInfo.m_ectCaptchaType) {
                                TopVPNSdk.m_ihVPNService.requestCaptcha();
                            }
                        }
                    }
                    strNotice = "登入VPN系统失败，返回：" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                    closeLoadingDialog();
                    HToastUtils.toast(TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue), HToastUtils.Type.ERROR);
                }
                break;
            case OPERATION_START_SERVICE:
                LogHelper.e("request OPERATION_START_SERVICE", System.currentTimeMillis()+"");
                if (0 == iRetValue){
                    strNotice = "启动VPN服务成功! ";
                    TrafficStatistic tsTmp = TopVPNSdk.m_ihVPNService.getTrafficStatisticInstance();
                    // Overwrites iRetValue with the statistics sync result, and the check after
                    // the switch reads this new value.
                    iRetValue = tsTmp.syncTrafficStatisticData();
                    // Ends the VPN path with the same HTTP login that the direct path uses.
                    loginApp(SettingUtils.getAppUrl(), SettingUtils.getInterfaceAddr(), "");
                }else{
                    strNotice = "启动VPN服务失败，返回：" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                    closeLoadingDialog();
                    HToastUtils.toast(strNotice, HToastUtils.Type.ERROR);
                }
                break;
            case OPERATION_CLOSE_SERVICE:
                if (0 == iRetValue){
                    strNotice = "VPN服务已成功关闭! ";
                } else {
                    strNotice = "关闭VPN失败，原因：" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                }
                break;

            case OPERATION_LOGOUT_SYSTEM:
                if (0 == iRetValue) {
                    strNotice = "成功登出VPN系统! ";
                    // A new captcha is requested when no server config exists or its captcha type
                    // is not off.
                    if (null != TopVPNSdk.m_sacAuthCfgInfo) {
                        if (ServiceAuthCfg.eCaptchaType.GID_TYPE_OFF != TopVPNSdk.m_sacAuthCfgInfo.m_ectCaptchaType) {
                            TopVPNSdk.m_ihVPNService.requestCaptcha();
                        }
                    }
                    else
                    {
                        TopVPNSdk.m_ihVPNService.requestCaptcha();
                    }
                } else {
                    strNotice = "登出VPN系统失败，" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                }
                break;
            case OPERATION_UPLOAD_FEATURECODE:
                if (0 == iRetValue) {
                    strNotice = "校验硬件特征码成功! ";
                } else {
                    strNotice = "校验硬件特征码失败 ";
                }
                break;
            case OPERATION_MODIFY_PASSWORD:
                if (0 == iRetValue) {
                    strNotice = "修改密码成功，请使用新密码重新登陆";
                } else {
                    strNotice = "修改密码失败，返回：" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                }
                break;
            case OPERATION_GET_KEEPSTATUS:
                strNotice = "当前VPN状态：";
                strNotice += VPNStaus.IsUserLoggedin(iRetValue) ? "用户已成功登入VPN系统" : "用户尚未登入VPN系统";
                strNotice += "，";
                strNotice += VPNStaus.IsVPNServiceRunning(iRetValue) ? "VPN服务正在运行" : "VPN服务尚未启动";
                strNotice = strNotice + "(当前系统返回：" + iRetValue + ")";
                break;
            case OPERATION_CHECK_NETSTATUS:
                strNotice = "网络状态检测：" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                break;
            case OPERATION_TRYFIX_VPNTUNNEL:
                ++count;
                Log.e(MainActivity.class.getSimpleName(), "修复隧道失败次数 ： " + count);
                strNotice = "修复隧道失败：" +  TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                break;
            // Returns before the check after the switch. A result of 512 adds the fixed package
            // name to the VPN's disallowed applications.
            case OPERATION_NETCONFIG_NETACCESS:
                if (512 == iRetValue)
                {
                    TopVPNSdk.m_ihVPNService.addDisallowedApplication("xxx.xxx.xx");//将特定应用排除在VPN之外
                }
                return;
            case OPERATION_MODIFY_TELPHONE:
                if (iRetValue < 0){
                    strNotice = "修改手机号码失败：" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                }
                break;
            case OPERATION_MODIFY_EMAIL:
                if (iRetValue < 0){
                    strNotice = "修复邮箱地址失败：" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                }
                break;
            case OPERATION_FORGET_PASSWD:
                if (iRetValue < 0){
                    strNotice = "找回密码失败：" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                }else{
                    strNotice ="密码已成功发送到：" + objExtralInfo;
                }
                break;
            case OPERATION_REPORT_VPNSTATUS:
                strNotice = "OPERATION_REPORT_VPNSTATUS";
                break;
            case OPERATION_STOP_SERVICE:
                break;
            default:
                if (iRetValue >= 0){
                    strNotice = "执行操作" + iOperationID + "成功完成! ";
                }else{
                    strNotice = "执行操作" + iOperationID + "失败，返回：" + TopVPNSdk.m_ihVPNService.getErrorInfoByCode(iRetValue);
                }
                break;
        }//end switch case
        // For a negative result that carries a reserved value, '&' and extra detail are appended:
        // a numeric string such as "-1001" is turned into that code's SDK error text, and any
        // other text, such as "abc", is appended as it is.
        if (iRetValue < 0 && objReserved != null && !"".equals(objReserved)){
            strNotice += "&";
            try{
                strNotice +=TopVPNSdk.m_ihVPNService.getErrorInfoByCode(Integer.parseInt((String)objReserved));
            }catch (NumberFormatException nfe){
                strNotice += objReserved;
            }
        }
    }

    @Override
    public void onAcceptSysLogInfo(int level, String tag, String message) {
        // Every SDK log line goes to Logcat at info level, whatever its level.
        Log.i(tag,message);
    }
    /**
     * Starts false to match the masked password field, and is flipped by the drawable listener in
     * initdata.
     */
    private boolean passwordVisible=false;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    @Override
    protected void onDestroy() {
        // Recycles the shared SDK instance when this screen is destroyed. The static reference
        // itself is left as it is.
        if (TopVPNSdk.m_ihVPNService != null) {
            TopVPNSdk.m_ihVPNService.recycle();
        }
        super.onDestroy();
    }


}
