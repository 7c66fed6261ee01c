/*
 * Version update host: BaseActivity adds the default page on top of the shared single-container
 * layout.
 */
package com.valrevia.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valrevia.fragment.download.DownloadTipsFragement;

/**
 * 版本更新页：先显示更新提示（DownloadTipsFragement），选择应用内更新时它再压入下载页（DownLoadFragment）。
 */
public class DownloadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResId("R.layout.qg_activity_layout"));
    }

    @Override
    protected Fragment getDefaultFragment() {
        // A new tips page on each creation, because BaseActivity keeps no saved fragments.
        return new DownloadTipsFragement();
    }
}
