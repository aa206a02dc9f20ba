/*
 * Asks the server whether a newer build exists and offers to download it. checkVersionToken calls
 * "version/latest" on the configured interface address from a worker thread. It compares the
 * reply's versionCode with the installed one, and only when the server's number is larger does it
 * post showUpdateDialog to the main looper. Accepting hands the download URL to whatever app
 * handles ACTION_VIEW; declining only closes the dialog. Every failure is just logged, so the
 * check stays silent when the server cannot be reached.
 */
package com.pelnetro.yunxietong.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelnetro.yunxietong.utils.SettingUtils;
import com.pelnetro.yunxietong.utils.net.JsonUtil;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本更新
 */
public class UpdateManager {

    /**
     * Serves the package lookup, building the dialog and starting the download.
     */
    private final Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * 向服务器查询最新版本，比当前版本新时提示下载
     */
    public void checkVersionToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(SettingUtils.getInterfaceAddr() + "version/latest")
                            .build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    JSONObject resultJson = JsonUtil.toJSONObject(response.body().string());
                    // A reply with success false ends the check without any message to the user.
                    if (!resultJson.getJSONObject("meta").getBoolean("success")) {
                        return;
                    }
                    final JSONObject data = resultJson.getJSONObject("data");
                    // Integer build numbers compared as numbers: server 3 against installed 2
                    // offers the update, while equal numbers do not.
                    int versionCode = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    if (data.getInt("versionCode") > versionCode) {
                        // The dialog has to be built on the main thread; data is final so the
                        // posted runnable can read it.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // optString returns "" for a missing key, so a reply without
                                // versionName or downloadUrl still shows the dialog, with an empty
                                // value in its place.
                                showUpdateDialog(data.optString("versionName"), data.optString("downloadUrl"));
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("UpdateManager", "版本检查失败: " + e);
                }
            }
        }).start();
    }

    private void showUpdateDialog(String versionName, final String downloadUrl) {
        // The reply can arrive after the activity has started finishing; in that case the offer is
        // dropped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本 " + versionName + "，是否下载更新？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The system chooses the app that opens the URL.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
