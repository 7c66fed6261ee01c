/*
 * Shows an app-update prompt built from the "initData" object cached in DataManager: it sizes and
 * themes the dialog, then fills in the version name and description. When the root view is
 * inflated, initView lays out the dialog and, through initTheme, loads that same object into the
 * data field, which initView and onClicks later read. A forced update (ismust equal to "1") hides
 * both close controls and swallows the back key. The update button either opens the in-app
 * download screen or hands the version page URL to another app. Closing stores a timestamp and an
 * opt-out flag, may start login, and finishes the activity.
 */
package com.valrevia.fragment.download;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.callback.QGCallBack;
import com.valrevia.entity.InitData;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.DensityUtil;
import com.valrevia.utils.QGSdkUtils;

public class DownloadTipsFragement extends BaseFragment {

    /**
     * Set only as a side effect of initTheme; initView calls initTheme before it first reads this
     * field, and onClicks depends on that earlier call.
     */
    private InitData data;
    /**
     * Kept as fields so that onClicks can match clicked view ids against them.
     */
    private TextView tvUpdateClose;
    private TextView tvUpdateUpdate;
    private ImageView ivClose;


    @Override
    protected void onRootViewInflated(View root) {
        initView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        // getIsmust() is dereferenced here, so the cached init data must carry version info; only
        // the exact string "1" marks a forced update.
        if (initData.getVersion().getIsmust().equals("1")) {
            // Focus is required for the key listener below to receive key events at all.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning true consumes both the down and up events of back, so a forced
                    // prompt cannot be dismissed that way; every other key passes through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    private void initView() {
        // Width is 320 dp in both orientations; only the height changes, 331 dp in landscape
        // versus 328 dp in portrait.
        ViewGroup.LayoutParams layoutParams = mRoot.getLayoutParams();
        Configuration mConfiguration = getActivity().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            layoutParams.width = QGSdkUtils.dp2px(getActivity(), 320);
            layoutParams.height = QGSdkUtils.dp2px(getActivity(), 331);
        } else {
            //竖屏
            layoutParams.width = QGSdkUtils.dp2px(getActivity(), 320);
            layoutParams.height = QGSdkUtils.dp2px(getActivity(), 328);
        }
        mRoot.setLayoutParams(layoutParams);


        //首先通过资源管理器找到这个控件的drawable文件，然后转为GradientDrawable，因为GradientDrawable提供了修改当前背景透明度和颜色的方法
        GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(getActivity(), QGSdkUtils.getResId(getActivity(), "R.drawable.horn_while_bg_15dp"));
        //设置圆角数值
        gradientDrawable.setCornerRadius(DensityUtil.dpToPx(getActivity(), 10));

        ImageView ivHeadBg = (ImageView) findView("R.id.nut_iv_title_bg");
        // 设置请求选项
        RequestOptions options = new RequestOptions()
                .transform(new RoundedCorners(DensityUtil.dpToPx(getActivity(), 10)));

        // This initTheme(1) call also fills the data field, which must happen before data is read
        // further down; it returns 0 when no init data is cached.
        Glide.with(mActivity).load(initTheme(1)).apply(options).into(ivHeadBg);

        TextView tv_update_name = (TextView) findView("R.id.tv_update_name");
        TextView tv_update_content = (TextView) findView("R.id.tv_update_content");
        TextView tvUpdateContentTitle = (TextView) findView("R.id.tv_update_content_title");
        ivClose = (ImageView) findView("R.id.iv_close");
        TextView tvFindVersion = (TextView) findView("R.id.nut_tv_find_new_version");
        RelativeLayout rlUpdateRoot = (RelativeLayout) findView("R.id.nut_rl_update_root");//根布局
        // Text sizes are given in dp and converted to sp by DensityUtil.
        tvFindVersion.setTextSize(DensityUtil.dpToSp(mActivity, 14));
        rlUpdateRoot.setBackground(gradientDrawable);
        tv_update_content.setTextSize(DensityUtil.dpToSp(mActivity, 12));

        tvUpdateClose = (TextView) findView("R.id.tv_update_close");
        tvUpdateUpdate = (TextView) findView("R.id.tv_update_update");
        tvUpdateClose.setTextSize(DensityUtil.dpToSp(mActivity, 13));
        tvUpdateUpdate.setTextSize(DensityUtil.dpToSp(mActivity, 13));
        tvUpdateContentTitle.setTextSize(DensityUtil.dpToSp(mActivity, 13));

        // initTheme(2) returns the button selector that matches the same theme as the header
        // image.
        tvUpdateUpdate.setBackgroundResource(initTheme(2));


        // updateType 2 relabels the button as "去更新" ("go update"); any other type keeps the
        // layout's own text.
        if (data.getVersion().getUpdateType() == 2) {
            tvUpdateUpdate.setText("去更新");
        }
        // Because both close controls are hidden in forced mode, the close branch in onClicks
        // cannot be reached then.
        if (data.getVersion().getIsmust().equals("1")) {
            ivClose.setVisibility(View.GONE);
            tvUpdateClose.setVisibility(View.GONE);
        } else {
            ivClose.setVisibility(View.VISIBLE);
            tvUpdateClose.setVisibility(View.VISIBLE);
        }

        tv_update_name.setText(data.getVersion().getVersionname());
        // A null or empty description falls back to a string resource found by name, with the
        // forced wording when ismust is "1".
        if (TextUtils.isEmpty(data.getVersion().getVersionDesc())) {
            if (data.getVersion().getIsmust().equals("1")) {//强制更新
                tv_update_content.setText(getActivity().getResources().getIdentifier("text_update_force", "string", getActivity().getPackageName()));
            } else {//默认更新
                tv_update_content.setText(getActivity().getResources().getIdentifier("text_update", "string", getActivity().getPackageName()));
            }
        } else {
            tv_update_content.setText(data.getVersion().getVersionDesc());
        }
        // Lets a long description scroll inside its TextView.
        tv_update_content.setMovementMethod(new ScrollingMovementMethod());
        tvUpdateUpdate.setOnClickListener(listener);
        tvUpdateClose.setOnClickListener(listener);
        ivClose.setOnClickListener(listener);
    }


    /**
     * Maps the first three characters of the theme string to one of six palettes and returns a
     * drawable id: code 1 picks the header background and code 2 the button selector. It returns 0
     * when no init data or auth info is present, and -1 when data exists but code is neither 1 nor
     * 2. For example, theme "663…" with code 2 yields selector_button_update_purple.
     */
    private int initTheme(int code) {
        data = (InitData) DataManager.getInstance().getData("initData");
        int result = 0;
        if (null != data && null != data.getAppAuthInfo()) {
            result = -1;
            int theme = 0;
            String resCode = data.getAppAuthInfo().getTheme();
            if (resCode.startsWith("1CC")) {
                //蓝色
                theme = 0;
            } else if (resCode.startsWith("663")) {
                //紫色
                theme = 1;
            } else if (resCode.startsWith("07C")) {
                //绿色
                theme = 2;
            } else if (resCode.startsWith("404")) {
                //黑色
                theme = 3;
            } else if (resCode.startsWith("FC4")) {
                //红色
                theme = 4;
            } else {
                //橙色
                theme = 5;
            }

            if (code == 1) {
                if (theme == 0) {
                    result = QGSdkUtils.getResId(getContext(), "R.drawable.pic_update_bg_blue");
                } else if (theme == 1) {
                    result = QGSdkUtils.getResId(getContext(), "R.drawable.pic_update_bg_purple");
                } else if (theme == 2) {
                    // The green background uses the unsuffixed resource name, unlike the other
                    // five.
                    result = QGSdkUtils.getResId(getContext(), "R.drawable.pic_update_bg");
                } else if (theme == 3) {
                    result = QGSdkUtils.getResId(getContext(), "R.drawable.pic_update_bg_black");
                } else if (theme == 4) {
                    result = QGSdkUtils.getResId(getContext(), "R.drawable.pic_update_bg_red");
                } else {
                    result = QGSdkUtils.getResId(getContext(), "R.drawable.pic_update_bg_orange");
                }
            } else if (code == 2) {
                if (theme == 0) {
                    result = QGSdkUtils.getResId(getContext(), "R.drawable.selector_button_update_blue");
                } else if (theme == 1) {
                    result = QGSdkUtils.getResId(getContext(), "R.drawable.selector_button_update_purple");
                } else if (theme == 2) {
                    result = QGSdkUtils.getResId(getContext(), "R.drawable.selector_button_update_green");
                } else if (theme == 3) {
                    result = QGSdkUtils.getResId(getContext(), "R.drawable.selector_button_update_black");
                } else if (theme == 4) {
                    result = QGSdkUtils.getResId(getContext(), "R.drawable.selector_button_update_red");
                } else {
                    result = QGSdkUtils.getResId(getContext(), "R.drawable.selector_button_update_orange");
                }
            }
        }
        return result;
    }

    @Override
    protected String getRootName() {
        // The layout is named as a string and resolved to an id by the base class.
        return "R.layout.nut_update_dialog";
    }

    @Override
    public void onClicks(int viewId) {

        // updateType 1 pushes DownLoadFragment through QGFragmentManager; every other type opens
        // versionPage in whatever app handles the URI.
        if (tvUpdateUpdate.getId() == viewId) {
            if (data.getVersion().getUpdateType() == 1) {
                QGFragmentManager.getInstance(mActivity).add(new DownLoadFragment());
            } else {
                Uri uri = Uri.parse(data.getVersion().getVersionPage());
                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                // startActivity throws when no app can handle the URI; the catch shows a toast
                // saying no app was found to open the link.
                try {
                    getActivity().startActivity(mIntent);
                } catch (Exception e) {
                    Toaster.show("未找到可打开链接的应用");
                }
            }
        }
        // The close text and the X icon share this path, which saves the current time in
        // milliseconds and the flag "1" as strings.
        if (tvUpdateClose.getId() == viewId || ivClose.getId() == viewId) {
            QGSdkUtils.saveString(getActivity(), "updateShowTimeStamp", System.currentTimeMillis() + "");
            QGSdkUtils.saveString(getActivity(), "dontShowUpdate", "1");
            //关闭后按产品状态拉起登录弹框
            QGSdkUtils.getProductStatus(NutManager.getInitActivity(), "login", new QGCallBack() {
                @Override
                public void onSuccess() { //可以拉起登录弹框
                    if (NutSdk.getInstance().getLoginCallback() != null) {
                        NutManager.getInitActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NutLoginManager.getInstance().login(NutManager.getInitActivity());
                            }
                        });
                    }
                }

                @Override
                public void onFailed(String code) {

                }
            });
            // The host activity finishes right away without waiting for the status callback, which
            // is why the login above targets NutManager.getInitActivity() rather than this
            // fragment's activity.
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getTitle() {
        // The title is named as a string resource and resolved by the base class.
        return "R.string.qg_download_tips";
    }
}
