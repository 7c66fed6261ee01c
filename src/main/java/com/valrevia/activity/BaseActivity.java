/*
 * Hosts the SDK's fragment pages. A subclass sets its layout in onCreate, and onPostCreate then
 * adds getDefaultFragment() through QGFragmentManager, which keeps the page stack. The back key
 * goes first to the top BaseFragment and then to the manager.
 */
package com.valrevia.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.QGFragmentManager;

/**
 * SDK 页面宿主：子类在 onCreate 里设好含 R.id.fragment_container 的布局，这里在创建完成后把
 * getDefaultFragment() 放进去（创建时已经放了别的页面就不放），返回键交给当前页面和 QGFragmentManager。
 */
public abstract class BaseActivity extends FragmentActivity {

    protected abstract Fragment getDefaultFragment();

    /**
     * The saved state is dropped, so the FragmentActivity restores no old fragments, and
     * QGFragmentManager's current page is rechecked in onPostCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 页面栈不随 Activity 重建保存，重建时从默认页面重新开始
        super.onCreate(null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after the subclass's onCreate, so fragment_container already exists. The
        // isFinishing check skips the page when onCreate has already called finish, as TempActivty
        // does for "notice".
        if (!isFinishing() && QGFragmentManager.getInstance(this).getCurrentFragment() == null) {
            Fragment fragment = getDefaultFragment();
            // A subclass may return null when it has no page for the request (TempActivty then
            // finishes itself).
            if (fragment != null) {
                QGFragmentManager.getInstance(this).add(fragment);
            }
        }
    }

    /** "R.type.name" 形式的资源名转成资源 id，没有时为 0。 */
    public int getResId(String resourceName) {
        if (resourceName == null) {
            return 0;
        }
        // For example, "R.layout.qg_activity_layout" splits into [R, layout, qg_activity_layout],
        // and the lookup becomes getIdentifier("qg_activity_layout", "layout", package). Any parts
        // after the third are ignored.
        String[] parts = resourceName.split("\\.");
        if (parts.length < 3) {
            return 0;
        }
        return getResources().getIdentifier(parts[2], parts[1], getPackageName());
    }

    /** 返回键：先问当前页面（onBackInvoke），它允许返回时再出栈，最后一页出栈时关闭。 */
    @Override
    public void onBackPressed() {
        Fragment current = QGFragmentManager.getInstance(this).getCurrentFragment();
        if (current instanceof BaseFragment) {
            BaseFragment page = (BaseFragment) current;
            // onBackInvoke is always called first, even when the page then refuses to go back.
            page.onBackInvoke();
            if (!page.isSupportBack()) {
                return;
            }
        }
        QGFragmentManager.getInstance(this).back(null);
    }
}
