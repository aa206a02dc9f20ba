/*
 * Shows the web app in the layout's X5 WebView with JavaScript on. It loads the baseUrl extra from
 * the starting intent, with the token and userUnid extras appended.
 */
package com.pelnetro.yunxietong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnetro.yunxietong.R;
import com.tencent.smtt.sdk.WebView;

/**
 * 主页面：用X5 WebView打开应用页面，带上登录返回的token和userUnid
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        Intent intent = getIntent();
        // appendQueryParameter encodes each value and adds it after the existing path. For baseUrl
        // B, token T and userUnid U the result is B + "?token=T&userUnid=U", which is the URL the
        // login test checks.
        String url = Uri.parse(intent.getStringExtra("baseUrl")).buildUpon()
                .appendQueryParameter("token", intent.getStringExtra("token"))
                .appendQueryParameter("userUnid", intent.getStringExtra("userUnid"))
                .build().toString();
        webView.loadUrl(url);
    }
}
