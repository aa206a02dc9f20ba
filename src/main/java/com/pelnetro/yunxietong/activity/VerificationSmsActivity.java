/*
 * Second login step for a device the server does not yet accept. The send button asks the server
 * to text a code to the user. The verify button posts the typed code together with the device id
 * and the guid extra. Both requests go through post, which runs on a worker thread against
 * interfaceAddr and judges the reply by its "meta" object. Only a successful verify leaves this
 * screen: it opens MainActivity with this activity's own extras and finishes. The starting intent
 * must carry interfaceAddr, userName and guid; phoneNumber is only displayed.
 */
package com.pelnetro.yunxietong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnetro.yunxietong.R;
import com.pelnetro.yunxietong.utils.DeviceUtils;
import com.pelnetro.yunxietong.utils.HToastUtils;
import com.pelnetro.yunxietong.utils.net.JsonUtil;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 新设备短信验证
 */
public class VerificationSmsActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText codeEditText;
    /**
     * Request paths are appended directly, so this must end with a slash, e.g. "…/lw-zwbg-cloud/"
     * + "login/sendSmsCode".
     */
    private String interfaceAddr;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_sms);
        interfaceAddr = getIntent().getStringExtra("interfaceAddr");
        userName = getIntent().getStringExtra("userName");
        TextView phoneTextView = findViewById(R.id.tv_phone);
        phoneTextView.setText("验证码将发送至：" + getIntent().getStringExtra("phoneNumber"));
        codeEditText = findViewById(R.id.et_code);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_verify).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // On success only a toast appears; the screen stays open so the user can type the
                // code.
                post("login/sendSmsCode", new FormBody.Builder()
                        .add("userName", userName)
                        .build(), new Runnable() {
                    @Override
                    public void run() {
                        HToastUtils.toast("验证码已发送", HToastUtils.Type.WARNING);
                    }
                });
                break;
            case R.id.btn_verify:
                // An empty code is refused here, before any request is made.
                String code = codeEditText.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    HToastUtils.toast("验证码不能为空", HToastUtils.Type.ERROR);
                    return;
                }
                post("login/checkSmsCode", new FormBody.Builder()
                        .add("userName", userName)
                        .add("code", code)
                        .add("mac", DeviceUtils.getUniqueId(this))
                        .add("guid", getIntent().getStringExtra("guid"))
                        .build(), new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(VerificationSmsActivity.this, MainActivity.class);
                        // Copies every extra this activity received. MainActivity therefore gets
                        // baseUrl, token and userUnid only if the login screen put them into this
                        // intent.
                        intent.putExtras(getIntent());
                        startActivity(intent);
                        // Finishing removes the code-entry screen, so back from the main screen
                        // does not return here.
                        finish();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 请求接口，成功时在主线程执行onSuccess，失败时提示服务器返回的信息
     */
    private void post(final String path, final RequestBody body, final Runnable onSuccess) {
        // The request blocks, so it runs off the main thread. onSuccess goes back through
        // runOnUiThread because it touches the UI and starts activities. The toasts need no thread
        // switch, because HToastUtils passes them to ToastUtils, which posts to the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(interfaceAddr + path).post(body).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    // The reply must be a JSON object whose "meta" holds a boolean "success" and,
                    // on failure, a "message" string. A body that is not JSON or lacks these keys
                    // throws JSONException, which ends up in the catch below.
                    JSONObject meta = JsonUtil.toJSONObject(response.body().string()).getJSONObject("meta");
                    if (meta.getBoolean("success")) {
                        runOnUiThread(onSuccess);
                    } else {
                        HToastUtils.toast(meta.getString("message"), HToastUtils.Type.ERROR);
                    }
                } catch (Exception e) {
                    // Every exception, from a refused connection to a malformed reply, is shown
                    // with its message appended to a fixed prefix and then logged.
                    HToastUtils.toast("验证失败,请联系管理员" + e.getMessage(), HToastUtils.Type.ERROR);
                    Log.e("短信验证", String.valueOf(e));
                }
            }
        }).start();
    }
}
