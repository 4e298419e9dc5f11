/*
 * Shows a fixed web page in a ProgressWebView and gates entry on a checkbox. When the box is
 * checked, the login button writes false through SharedPreferencesUtil.setFirstBoolean, opens
 * OppoMainActivity and finishes. When it is not checked, the button only shows a toast asking the
 * user to read and accept the agreements. The ungress and back buttons both just finish.
 */
package com.welsara.engine.platsign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import androidx.annotation.Nullable;

import com.welsara.engine.ProgressWebView;
import com.garsavel.online_study.activity.BaseActivity;
import com.garsavel.online_study.nearme.gamecenter.R;

public class ServiceUrlActivity extends BaseActivity {
    
    ProgressWebView mWebView;
    String url="https://h5app.example/oppoprivacy";
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serviceurl);    
        mWebView = (ProgressWebView) findViewById(R.id.wv_doc);
        findViewById(R.id.ungress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        CheckBox checkBox = (CheckBox)findViewById(R.id.checkbox);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()){
                    // setFirstBoolean commits synchronously, so the flag is on disk before
                    // OppoMainActivity starts.
                    SharedPreferencesUtil.setFirstBoolean(getApplicationContext(), false);
                    Intent intent = new Intent(ServiceUrlActivity.this,OppoMainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    ToastUtil.showTextToast(ServiceUrlActivity.this,"请阅读并同意相关协议");
                }
            }
        });
        // Both shouldOverrideUrlLoading overloads return false, so links open inside this WebView.
        // The String overload covers older API levels, and the request overload covers newer ones.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                return false;
            }
        });
        mWebView.loadUrl(url);
    }
}
