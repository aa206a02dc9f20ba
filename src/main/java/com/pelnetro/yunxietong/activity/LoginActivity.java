/*
 * Runs the login screen: it prepares the X5 web core, asks for runtime permissions and checks for
 * a new app version, then sends the typed credentials to the server. onClick checks the input and
 * saves or clears the remembered credentials, then loginApp posts the form on a worker thread. A
 * JSON array in the reply leads to showSelectSystemDialog, whose buttons call loginApp again with
 * the chosen entry as appData. A JSON object leads to verificationSms, which checks the device and
 * opens either the SMS verification screen or the main screen, passing along one shared parameter
 * map.
 */
package com.pelnetro.yunxietong.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.pelnetro.yunxietong.MyApp;
import com.pelnetro.yunxietong.R;
import com.pelnetro.yunxietong.base.ButtonM;
import com.pelnetro.yunxietong.common.LoadingDialog;
import com.pelnetro.yunxietong.common.UpdateManager;
import com.pelnetro.yunxietong.utils.ActivityUtils;
import com.pelnetro.yunxietong.utils.DeviceUtils;
import com.pelnetro.yunxietong.utils.DnsUtils;
import com.pelnetro.yunxietong.utils.FileUtils;
import com.pelnetro.yunxietong.utils.HToastUtils;
import com.pelnetro.yunxietong.utils.HUtil;
import com.pelnetro.yunxietong.utils.RSAUtil;
import com.pelnetro.yunxietong.utils.SettingUtils;
import com.pelnetro.yunxietong.utils.StringUtils;
import com.pelnetro.yunxietong.utils.ToastUtils;
import com.pelnetro.yunxietong.utils.common.ClickUtils;
import com.pelnetro.yunxietong.utils.net.JsonUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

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
 * 登录
 */

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, ClickUtils.OnClick2ExitListener {

    /**
     * What-code of the message that requestpermission and onRequestPermissionsResult post to
     * handler one second after all four permissions in permissionList are held.
     */
    private static final int MESSAGE_INIT_FILE = 0;
    private ImageView eyeImageView;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private CheckBox protocolCheckBox;
    private CheckBox rememberCheckBox;
    private Button loginButton;
    /**
     * Read once in onCreate and sent as the "mac" field in verificationSms, so it must be set
     * before the user can reach the device check.
     */
    private String deviceUnid;
    /**
     * Loading dialog; closeLoadingDialog sets it back to null, so showLoadingDialog can build a
     * new one later.
     */
    private Dialog mDialog;
    /**
     * Dialog for picking a system. showSelectSystemDialog replaces it on each call, and onDestroy
     * dismisses it.
     */
    private AlertDialog dialog;
    /**
     * 申请使用的权限
     */
    private List<String> permissionNeedRequest;
    /**
     * Rebuilt on each requestpermission call; checkPermission reads it and adds the missing
     * entries to permissionNeedRequest.
     */
    private ArrayList<String> permissionList;
    /**
     * Request code for the storage request in preinitX5WebCore; onRequestPermissionsResult takes
     * no action for this code.
     */
    private static final int REQUEST_CODE_CONTACT = 101;
    /**
     * Request code for the camera and microphone request made from onResume; its result gets no
     * special handling.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 1;
    /**
     * The only request code whose result onRequestPermissionsResult checks.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Checked and requested in onResume, separately from the list built in requestpermission.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Notification prompt; its positive button dismisses it through this field before opening the
     * app settings page.
     */
    private AlertDialog alertDialog;

    /**
     * False means the password is masked; the eye icon in onClick flips it.
     */
    private boolean passwordVisible = false;
    /**
     * Result of QbSdk.canLoadX5; when false, and no core version is present, preinitX5WebCore
     * installs the bundled core.
     */
    private boolean isInitTbs;
    /**
     * Makes onResume request the camera and microphone permissions at most once per activity
     * instance. Closing the system prompt resumes the activity again, so without this flag a
     * denial would bring the prompt straight back.
     */
    private boolean requiredPermissionsRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        initstatusBar();

        // Runs before setContentView, so the web core install and its storage request start before
        // the layout exists.
        preinitX5WebCore();

        setContentView(R.layout.fragment_login);
        //初始化数据
        initdata();

        requestpermission();

        // Must be set before verificationSms runs, which happens only after a successful login.
        deviceUnid = DeviceUtils.getUniqueId(this);
        //版本更新
        UpdateManager updateManager = new UpdateManager(LoginActivity.this);
        // Starts the version check right away, independent of login.
        updateManager.checkVersionToken();
    }

    private static final String TAG = "X5内核初始化";

    /**
     * Copies the bundled core apk into the TBS directory on every start. It installs that file
     * only when the SDK cannot load X5 and reports a core version of 0 or less; otherwise it just
     * logs the state.
     */
    private void preinitX5WebCore() {
        FileUtils.copyAssets(getApplicationContext(), "046247_x5.tbs.apk",
                FileUtils.getTBSFileDir(getApplicationContext()).getPath() + "/046247_x5.tbs.apk");

        // canLoadX5 alone is not enough to trigger an install; the version check on the next line
        // must also fail.
        isInitTbs = QbSdk.canLoadX5(getApplicationContext());

        if (!isInitTbs && QbSdk.getTbsVersion(getApplicationContext()) <= 0) {
            // Settings map passed to QbSdk.initTbsSettings before the reset and install; the
            // capacity of 2 matches the two entries.
            HashMap<String, Object> map = new HashMap<>(2);
            map.put("use_speedy_classloader", true);
            map.put("use_dexloader_service", true);
            QbSdk.initTbsSettings(map);
            QbSdk.reset(getApplicationContext());

            // Only onInstallFinish does anything: it logs the install result and the core version
            // afterwards.
            QbSdk.setTbsListener(new TbsListener() {
                public void onDownloadProgress(int progress) {
                }

                @Override
                public void onDownloadFinish(int i) {
                }

                @Override
                public void onInstallFinish(int i) {
                    Log.e(TAG, "onInstallFinish: " + i);
                    int tbsVersion = QbSdk.getTbsVersion(getApplicationContext());
                    Log.e(TAG, "tbsVersion: " + tbsVersion);
                }
            });
            //x5内核初始化
            QbSdk.reset(getApplicationContext());

            // Installs from the file copied at the top of this method; the version argument has
            // the same digits as the start of the asset name.
            QbSdk.installLocalTbsCore(getApplicationContext(), 46247,
                    FileUtils.getTBSFileDir(getApplicationContext()).getPath() + "/046247_x5.tbs.apk");

            //动态权限申请
            String[] permissions = new String[2];
            // Storage permissions are asked for here only on the install path, under
            // REQUEST_CODE_CONTACT.
            permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
            permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            boolean shouldRequest = false;
            // Any single missing permission sets the flag, and then both permissions are requested
            // together.
            for (String per : permissions) {
                if (checkSelfPermission(per) != PackageManager
                        .PERMISSION_GRANTED) {
                    shouldRequest = true;
                }
            }
            if (shouldRequest) {
                requestPermissions(permissions, REQUEST_CODE_CONTACT);
            }

        } else {
            Log.e(TAG, "canLoadX5: " + isInitTbs + "|TbsVersion:" + QbSdk.getTbsVersion(getApplicationContext()));
            Log.e(TAG, "canLoadX5: 已经是x5最新内核");
        }

    }


    private void initAccount() {
        usernameEditText.setText("福州演示");
        passwordEditText.setText("<password>");
        rememberCheckBox.setChecked(true);
        protocolCheckBox.setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The cheap flag check comes first, so after the first request the permission lookup is
        // skipped. The request itself is made only on API 23 and above.
        if (!requiredPermissionsRequested && !isRequiredPermissionsGranted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requiredPermissionsRequested = true;
            requestPermissions(REQUIRED_PERMISSIONS, REQUEST_PERMISSIONS_CODE);
        }
    }

    /**
     * Returns false at the first denied permission. Given an empty array it would return true.
     */
    private boolean isRequiredPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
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
        int id = v.getId();
        switch (id) {
            case R.id.btn_login:
                // Both values are read on the UI thread; loginApp reads the fields again itself
                // before it starts its worker thread.
                String username = usernameEditText.getText().toString();
                String password = passwordEditText.getText().toString();

                // Checked in order: username, password, then the agreement box. Each failure shows
                // a toast and returns before anything is saved or sent.
                if (TextUtils.isEmpty(username)) {
                    HToastUtils.toast("用户名不能为空", HToastUtils.Type.ERROR);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    HToastUtils.toast("密码不能为空", HToastUtils.Type.ERROR);
                    return;
                }
                if (!protocolCheckBox.isChecked()) {
                    HToastUtils.toast("请勾选并同意用户协议和隐私政策", HToastUtils.Type.WARNING);
                    return;
                }

                // With remember on, the typed values are stored; with it off, both stored values
                // are overwritten with empty strings, so initdata has nothing to restore next
                // time.
                if (SettingUtils.getIsRememberPassword()) {
                    SettingUtils.setLoginUserName(username);
                    SettingUtils.setLoginPassword(password);
                } else {
                    SettingUtils.setLoginUserName("");
                    SettingUtils.setLoginPassword("");
                }
                // An empty appData makes loginApp send the form without an appData field.
                loginApp(SettingUtils.getAppUrl(), SettingUtils.getInterfaceAddr(), "");

                break;
            case R.id.im_eys:
                Drawable eyes;
                // HideReturnsTransformationMethod shows the text in plain form, and
                // PasswordTransformationMethod masks it again. The icon changes to match the new
                // state.
                if (!passwordVisible) {
                    eyes = getResources().getDrawable(R.drawable.ic_eye_show);
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordVisible = !passwordVisible;
                } else {
                    eyes = getResources().getDrawable(R.drawable.ic_eye_hide);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = !passwordVisible;
                }
                eyeImageView.setImageDrawable(eyes);
                break;
            default:
                break;
        }
    }

    /**
     * 显示登录等待
     *
     * @param msg
     */
    private void showLoadingDialog(String msg) {
        // Builds and shows a dialog only when none exists, so repeated calls never stack dialogs.
        if (mDialog == null) {
            mDialog = LoadingDialog.createLoadingDialog(this, msg);
            mDialog.show();
        }
    }

    /**
     * 关闭登录等待
     */
    private void closeLoadingDialog() {
        // Setting the field back to null is what lets showLoadingDialog create a new dialog next
        // time.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void initdata() {

        usernameEditText = findViewById(R.id.et_username);
        usernameEditText.setOnClickListener(this);
        passwordEditText = findViewById(R.id.et_password);
        passwordEditText.setOnClickListener(this);
        rememberCheckBox = findViewById(R.id.cb_remember);
        // Saves the remember flag on every change, including the programmatic setChecked(true) in
        // the restore branch below.
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingUtils.setIsRememberPassword(rememberCheckBox.isChecked());
            }
        });
        protocolCheckBox = findViewById(R.id.cb_protocol);
        // The agreement box has no listener logic; onClick reads its state only when the login
        // button is pressed.
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        eyeImageView = findViewById(R.id.im_eys);
        eyeImageView.setOnClickListener(this);

        // Restores the saved username and password only while the remember flag is stored as true.
        if (SettingUtils.getIsRememberPassword()) {
            rememberCheckBox.setChecked(true);
            usernameEditText.setText(SettingUtils.getLoginUserName());
            passwordEditText.setText(SettingUtils.getLoginPassword());
        }
    }

    private void initstatusBar() {
        // Lets the layout extend under the status bar and asks for dark status bar icons; the bar
        // color is then set to the transparent resource.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Called on loginApp's worker thread. Looper.prepare gives that thread a message queue so it
     * can create and show the dialog. Looper.loop then blocks the thread until the dismiss
     * listener quits the loop, after which the method returns and the thread ends. There is one
     * button per array entry, and its text is the entry's login_logo_name.
     */
    private void showSelectSystemDialog(String appUrl, String interfaceAddr, String username, String password, JSONArray dataJsonArray) throws JSONException {
        Looper.prepare();
        AlertDialog.Builder builder = new AlertDialog.Builder(this); //创建
        dialog = builder.create(); //将创建的AlertDialog赋值给dialog

        View dialogView = LayoutInflater.from(this).inflate(R.layout.alertdialog_custom, null);
        dialog.setView(dialogView);
        dialog.show(); //显示AlertDialog

        Button btn_cancel = dialogView.findViewById(R.id.btn_cancel);
        LinearLayout ly_items = dialogView.findViewById(R.id.ly_items);
        // The button view id is set to the array index i. Each click listener captures its own
        // jsonObject, so every button logs in with its own entry.
        for (int i = 0; i < dataJsonArray.length(); i++) {
            JSONObject jsonObject = dataJsonArray.getJSONObject(i);
            ButtonM btn = new ButtonM(dialogView.getContext());
            btn.setTextColori(Color.WHITE);
            btn.setTextSize(15);
            // Converts 40 dp to pixels; at a display density of 2.0 this gives 80 px.
            btn.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
            btn.setBackColor("#1E9FFF");
            btn.setBottom(10);
            btn.setText(jsonObject.getString("login_logo_name"));
            btn.setId(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // A 20 px bottom margin under each button in ly_items.
            params.setMargins(0, 0, 0, 20);//左上右下
            btn.setLayoutParams(params);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first triggers the dismiss listener, which quits this thread's
                    // looper. loginApp then starts a new worker thread with the selected entry as
                    // a JSON string in appData.
                    dialog.dismiss();
                    loginApp(appUrl, interfaceAddr, jsonObject.toString());
                }
            });
            ly_items.addView(btn);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Quitting the looper here is what releases the Looper.loop call at the end of
                // showSelectSystemDialog; every way of closing the dialog ends there.
                Looper.myLooper().quitSafely();
            }
        });

        Looper.loop();
    }

    /**
     * Reads both fields on the calling thread and then does all network and parsing work on a new
     * thread. The only difference between the two forms is the appData field, which is added when
     * appData is not empty. Any exception, including a missing JSON key, ends in the catch block
     * with an error toast.
     */
    private void loginApp(String appUrl, String interfaceAddr, String appData) {
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    RequestBody requestBody = null;
                    // The password is encrypted once with the public key and sent in both "upd"
                    // and "password".
                    String passwordJm = RSAUtil.encryptByPublic(password);
                    if (StringUtils.isEmpty(appData)) {
                        requestBody = new FormBody
                                .Builder()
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
                        requestBody = new FormBody
                                .Builder()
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

                    // Read timeout of 60 seconds; DNS lookups go through DnsUtils built with 5L.
                    final OkHttpClient client = new OkHttpClient.Builder()
                            .readTimeout(60L, TimeUnit.SECONDS)
                            .dns(new DnsUtils(5L))
                            .build();
                    //进行请求包装url,请求头
                    Request request = new Request.Builder()
                            .url(interfaceAddr + "login/in")
                            .header("Cookie", "JSESSIONID=F9ACC0DE2076FF171234" + System.currentTimeMillis())
                            .post(requestBody)
                            .build();
                    //发起请求
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    // An empty body shows an error toast and returns without parsing.
                    if (StringUtils.isEmpty(responseData)) {
                        HToastUtils.toast("登录异常,请联系管理员", HToastUtils.Type.ERROR);
                        return;
                    }

                    JSONObject resultJson = JsonUtil.toJSONObject(responseData);
                    if (resultJson.getJSONObject("meta").getBoolean("success")) {

                        //登录成功
                        String data = resultJson.getString("data");
                        // JSONTokener decides the shape of "data": text starting with '[' gives a
                        // JSONArray (system choice), and text starting with '{' gives a JSONObject
                        // (single account). Any other value falls through to the error toast.
                        Object json = new JSONTokener(data).nextValue();
                        if (json instanceof JSONArray) {
                            JSONArray dataJsonArray = resultJson.getJSONArray("data");
                            showSelectSystemDialog(appUrl, interfaceAddr, username, password, dataJsonArray);

                        } else if (json instanceof JSONObject) {

                            // Map handed to verificationSms and then to the next activity. Here it
                            // holds baseUrl, userUnid, the raw data text as info, and token.
                            Map<String, Object> paramMap = new HashMap<>();
                            paramMap.put("baseUrl", appUrl);
                            paramMap.put("userUnid", resultJson.getJSONObject("data").getString("user_unid"));
                            MyApp.setUserid(resultJson.getJSONObject("data").getString("user_unid"));
                            paramMap.put("info", data);
                            paramMap.put("token", resultJson.getJSONObject("data").getString("token"));
                            // The appData member inside data is itself a JSON string, so it is
                            // parsed a second time to get guid.
                            String appdataString = resultJson.getJSONObject("data").getString("appData");
                            String guid = JsonUtil.toJSONObject(appdataString).getString("guid");

                            closeLoadingDialog();
                            verificationSms(interfaceAddr, username, guid, paramMap);

                        } else {
                            HToastUtils.toast("登录异常,请联系管理员", HToastUtils.Type.ERROR);
                        }
                    } else {
                        // On a false meta.success the server's meta.message is shown as it is.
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

    /**
     * Posts the device id, login name and guid to interfaceAddr + "login/doMacAddressExist" on a
     * new thread, using an OkHttpClient with default settings. When data.isFirstLogin is true it
     * adds interfaceAddr, phoneNumber, userName and guid to the same paramMap and opens
     * VerificationSmsActivity. Otherwise it opens MainActivity with the map as loginApp built it.
     */
    private void verificationSms(String interfaceAddr, String username, String guid, Map<String, Object> paramMap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // 创建一个请求对象
                    RequestBody requestDeviceBody = new FormBody.Builder()
                            .add("mac", deviceUnid)
                            .add("userLoginName", username)
                            .add("guid", guid)
                            .build();
                    Request requestDevice = new Request.Builder()
                            .url(interfaceAddr + "login/doMacAddressExist")
                            .post(requestDeviceBody)
                            .build();

                    // 创建一个请求并执行它
                    OkHttpClient client = new OkHttpClient();
                    Response responseDevice = client.newCall(requestDevice).execute();

                    String responseDeviceData = responseDevice.body().string();
                    // An empty reply shows an error toast and returns without opening any screen.
                    if (StringUtils.isEmpty(responseDeviceData)) {
                        HToastUtils.toast("登录异常,请联系管理员", HToastUtils.Type.ERROR);
                        return;
                    }

                    JSONObject resultDeviceJson = JsonUtil.toJSONObject(responseDeviceData);
                    if (resultDeviceJson.getJSONObject("meta").getBoolean("success")) {
                        JSONObject dataDeviceJson = resultDeviceJson.getJSONObject("data");
                        if (dataDeviceJson.getBoolean("isFirstLogin")) {
                            paramMap.put("interfaceAddr", interfaceAddr);
                            paramMap.put("phoneNumber", dataDeviceJson.getString("phone"));
                            paramMap.put("userName", username);
                            paramMap.put("guid", guid);
                            closeLoadingDialog();
                            ActivityUtils.startActivity(VerificationSmsActivity.class, paramMap);
                        } else {
                            closeLoadingDialog();
                            ActivityUtils.startActivity(MainActivity.class, paramMap);
                        }
                    } else {
                        // On a failed meta.success no screen opens; the server message is shown
                        // instead.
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
     * Collects the four permissions that are not yet granted and requests them under
     * REQUEST_CODE_ASK_PERMISSIONS. If none is missing, it posts MESSAGE_INIT_FILE with a
     * one-second delay instead. The notification check after that runs either way.
     */
    private void requestpermission() {
        permissionList = new ArrayList<>();
        // Created before checkPermission runs, because checkPermission appends to this list.
        permissionNeedRequest = new ArrayList<>();

        permissionList.add( Manifest.permission.READ_PHONE_STATE);
        permissionList.add( Manifest.permission.WRITE_EXTERNAL_STORAGE );
        permissionList.add( Manifest.permission.ACCESS_COARSE_LOCATION );
        permissionList.add( Manifest.permission.ACCESS_FINE_LOCATION );
        checkPermission(permissionList);
        //判断集合
        if (permissionNeedRequest.size() > 0) {//申请权限
            ActivityCompat.requestPermissions(this, permissionNeedRequest.toArray(new String[permissionNeedRequest.size()]), REQUEST_CODE_ASK_PERMISSIONS);//申请相关权限，可以申请多个权限
        } else {//如果权限已经被申请过都存在
            handler.sendEmptyMessageDelayed(MESSAGE_INIT_FILE, 1000);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        boolean canNotify = notificationManager.areNotificationsEnabled();
        // When notifications are off, shows a dialog. Its positive button opens this app's details
        // page in system settings, and the negative button only closes it.
        if(!canNotify){
            alertDialog = new AlertDialog
                    .Builder(this, R.style.AlertialogTheme)
                    .setTitle(R.string.notification_permission_title)
                    .setMessage(R.string.notification_permission_message)
                    /// 以下是对话框的按钮
                    .setPositiveButton(R.string.notification_permission_button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            alertDialog.dismiss();
                            //跳转到该应用的设置界面
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.notification_permission_button_cancel, null)
                    // 创建一个AlertDialog对话框
                    .create();
            alertDialog.show();

        }

    }

    /**
     * The Handler is created with no looper argument during field initialization, which runs
     * before onCreate. So it is bound to the looper of the thread creating the activity and exists
     * before requestpermission uses it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_INIT_FILE:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for code 123 are checked. The first denied entry opens
        // showPermissionAskDialog and stops the loop. If every entry is granted, or grantResults
        // is empty, MESSAGE_INIT_FILE is posted after one second.
        if (REQUEST_CODE_ASK_PERMISSIONS == requestCode) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {//如果有没有被允许的权限
                    showPermissionAskDialog();
                    return;
                }
            }
            handler.sendEmptyMessageDelayed(MESSAGE_INIT_FILE, 1000);
        }
    }

    /**
     * 依次遍历查看权限是否被申请
     *
     * @param permission
     */
    public void checkPermission(ArrayList<String> permission) {
        // Adds each ungranted entry to permissionNeedRequest without clearing it first, so calling
        // it twice without the reset in requestpermission would add duplicate entries.
        for (int i = 0; i < permission.size(); i++) {
            int hasPermission = ContextCompat.checkSelfPermission(this, permission.get(i));//一个一个去获取权限状态
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {//如果权限没有被允许则把他加入集合做统一申请进入下一步判断
                permissionNeedRequest.add(permission.get(i));
            }

        }
    }


    //引导用户手动开启缺少的权限
    private void showPermissionAskDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.mipmap.logo);
        builder.setMessage("请手动添加缺少的权限");
        // Not cancelable, so the user must choose one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's details page in system settings. The flags start it as a new
                // task that is not kept in history and does not show in recents.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                dialog.dismiss();
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 一般情况下如果用户不授权的话，功能是无法运行的，做退出处理
                finish();
            }
        });
        builder.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press goes to ClickUtils with a 2000 ms window and this activity as listener;
        // onRetry and onExit below are the callbacks it can invoke. Returning true for every back
        // press stops the default back handling, and other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ClickUtils.exitBy2Click(2000L, this); //双击,或者按每次间隔2秒
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRetry() {
        // Shown after the first back press, asking the user to press again.
        ToastUtils.toast("再按一次退出程序");
    }

    @Override
    public void onExit() {
        // Called for the second back press within the window; it exits the app through HUtil.
        HUtil.exitApp();
    }

    @Override
    public void onAttachedToWindow() {
        // Replaces the thread policy of the calling thread with one that permits everything,
        // including network calls on the main thread, before the window is attached.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {//允许在主线程进行网络操作
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        super.onAttachedToWindow();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dialogs still showing are dismissed, so none stays attached to the destroyed activity's
        // window.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        //清除所有消息和回调
        handler.removeCallbacksAndMessages(null);

    }

}
