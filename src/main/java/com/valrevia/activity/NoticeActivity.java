/*
 * Shows the agreement page chosen by the "from" extra. Each case sets a title and either loads the
 * meta-data URL into the WebView or falls back to a local string resource. The back button only
 * finishes.
 */
package com.valrevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;
import com.valrevia.utils.QGSdkUtils;

/**
 * 协议页，按 "from" 显示：REGIST_D 用户协议、REGIST_P_D 隐私政策（清单 meta-data QG_USER_URL / QG_PRIVACY_URL
 * 有值时打开该网页，否则显示本地文字）、CERT 实名认证说明（标题取产品配置 idverifyTipTit）。返回键或"返回"关闭。
 */
public class NoticeActivity extends Activity {
    private static final String TAG = "quickgame.NoticeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(QGSdkUtils.getResId(this, "R.layout.qg_notice_activity"));
        String from = getIntent().getStringExtra("from");
        Log.d(TAG, "NoticeActivity from: " + from);
        findViewById(QGSdkUtils.getResId(this, "R.id.qg_notice_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any other "from", including REGIST_D or no extra at all, shows the user agreement.
        if ("REGIST_P_D".equals(from)) {
            showPage("隐私政策", QGSdkUtils.getMetaData(this, "QG_PRIVACY_URL"), "R.string.qg_notice_privacy_text");
        } else if ("CERT".equals(from)) {
            // The CERT page has no URL, so it always shows the local text.
            showPage(certTitle(), "", "R.string.qg_cert_agreement_text");
        } else {
            showPage("用户协议", QGSdkUtils.getMetaData(this, "QG_USER_URL"), "R.string.qg_notice_user_text");
        }
    }

    private String certTitle() {
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        // Each step can be missing before init finishes, so any null or empty value falls back to
        // the fixed title.
        if (initData != null && initData.getProductconfig() != null
                && !TextUtils.isEmpty(initData.getProductconfig().getIdverifyTipTit())) {
            return initData.getProductconfig().getIdverifyTipTit();
        }
        return "实名认证说明";
    }

    private void showPage(String title, String url, String textName) {
        ((TextView) findViewById(QGSdkUtils.getResId(this, "R.id.qg_notice_title"))).setText(title);
        // With an empty URL (missing meta-data reads as "") the text comes from the named string
        // resource, and the WebView stays hidden.
        if (TextUtils.isEmpty(url)) {
            ((TextView) findViewById(QGSdkUtils.getResId(this, "R.id.qg_notice_text"))).setText(QGSdkUtils.getResId(this, textName));
            return;
        }
        // The scrolling text view is hidden and the WebView shown, so only one content view takes
        // the screen.
        findViewById(QGSdkUtils.getResId(this, "R.id.qg_notice_scroll")).setVisibility(View.GONE);
        WebView web = findViewById(QGSdkUtils.getResId(this, "R.id.qg_notice_web"));
        web.setVisibility(View.VISIBLE);
        // With a plain WebViewClient, links on the page open inside this WebView instead of being
        // passed to a browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);
    }
}
