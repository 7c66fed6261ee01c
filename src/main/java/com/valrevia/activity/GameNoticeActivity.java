/*
 * Shows the channel's web panel over a transparent backdrop. SliderBarNoticeManager owns the
 * WebView (the static mSliderWeb), and this activity builds the frame around it. onCreate sizes
 * the frame for the orientation, wires the close and retry buttons, hands the views to the manager
 * and shows the page. Later it passes activity results and the back key to the manager. onDestroy
 * detaches the page and unregisters the receiver that registReciver set up.
 */
package com.valrevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrevia.manager.SliderBarNoticeManager;
import com.valrevia.utils.QGSdkUtils;

/**
 * 登录后的公告面板（showGift="notice"）：SliderBarNoticeManager 的网页放在侧边（横屏，宽 60%）或底部（竖屏，高 68%）
 * 的面板里，面板外透明，点一下关闭；加载失败显示重试 / 关闭。页面拉起的认证页（10001）和选图（10002）的结果交回给管理器。
 * 关闭时管理器收起网页并重新显示悬浮球。
 */
public class GameNoticeActivity extends Activity {
    private static final String TAG = "quickgame";
    /**
     * The request code the web page's real-name page is started with. A result of 1 (success)
     * reloads the page.
     */
    private static final int REQUEST_CODE_FROM_TEMP = 10001;
    /**
     * The request code for the image picker. Its result Intent goes to the manager as it is.
     */
    private static final int REQUEST_CODE_UPLOAD = 10002;
    private LinearLayout webPart;
    private LinearLayout errorPart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is told the panel type before init/show, so the page it builds matches this
        // launch.
        SliderBarNoticeManager.getInstance(this).setActivityType(getIntent().getStringExtra("showGift"));
        QGSdkUtils.setHideVirtualKey(getWindow());
        setContentView(QGSdkUtils.getResId(this, "R.layout.qg_game_slider_bar_activity"));
        webPart = findViewById(QGSdkUtils.getResId(this, "R.id.frame_slider"));
        errorPart = findViewById(QGSdkUtils.getResId(this, "R.id.qg_web_load_erro"));
        LinearLayout layoutSlider = findViewById(QGSdkUtils.getResId(this, "R.id.layout_slider"));
        RelativeLayout rightClose = findViewById(QGSdkUtils.getResId(this, "R.id.right_close_layout"));
        FrameLayout blank = findViewById(QGSdkUtils.getResId(this, "R.id.slider_blank"));
        // Landscape keeps the layout's horizontal order. The panel takes 60% of the screen width,
        // so a 2400 px wide screen gives a 1440 px panel, and the error view gets the same size so
        // the two can swap places.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = (int) (QGSdkUtils.getPhoneWidthPixels(this) * 0.6);
            webPart.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            errorPart.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // 竖屏：透明区域在上，关闭按钮和面板在下
            int height = (int) (QGSdkUtils.getPhoneHeightPixels(this) * 0.68);
            layoutSlider.setOrientation(LinearLayout.VERTICAL);
            // Both views are removed and re-added so that the blank area (weight 1, height 0)
            // comes first and fills whatever height the panel leaves, and the close bar sits
            // directly above the panel.
            layoutSlider.removeView(blank);
            layoutSlider.removeView(rightClose);
            layoutSlider.addView(blank, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            layoutSlider.addView(rightClose, 1);
            webPart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            errorPart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        // One listener closes the panel from the blank area, the close button and the error page's
        // close button, so all three go through the finish() override and get its animation.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        blank.setOnClickListener(close);
        ((Button) findViewById(QGSdkUtils.getResId(this, "R.id.qg_btn_sliderbar_v2_close"))).setOnClickListener(close);
        ((Button) findViewById(QGSdkUtils.getResId(this, "R.id.qg_web_load_erro_close"))).setOnClickListener(close);
        ((Button) findViewById(QGSdkUtils.getResId(this, "R.id.qg_web_load_erro_retry"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPart.setVisibility(View.GONE);
                webPart.setVisibility(View.VISIBLE);
                // A null WebView means the page was never built or has been released, so showWeb
                // creates it again. Otherwise the existing page only reloads.
                if (SliderBarNoticeManager.mSliderWeb == null) {
                    showWeb();
                } else {
                    SliderBarNoticeManager.getInstance(GameNoticeActivity.this).retry();
                }
            }
        });
        // The manager keeps these views so that the page can adjust the frame later.
        SliderBarNoticeManager.getInstance(this).initOtherView(this, webPart, blank, rightClose, layoutSlider);
        showWeb();
        // 页面里的下载（DownloadService）进度和完成回给网页
        SliderBarNoticeManager.getInstance(this).registReciver();
    }

    /** 网页已被收起（上次关闭面板时）就重新建一个，再放进面板；出错时显示错误页。 */
    private void showWeb() {
        try {
            // The WebView is static and outlives this activity. It is only built when the previous
            // panel released it or it was never made.
            if (SliderBarNoticeManager.mSliderWeb == null) {
                SliderBarNoticeManager.getInstance(this).init();
            }
            SliderBarNoticeManager.getInstance(this).show(webPart, errorPart);
        } catch (Exception e) {
            Log.e(TAG, "show SliderBar Exception: " + e.toString());
            errorPart.setVisibility(View.VISIBLE);
        }
        // The manager's show may itself make errorPart visible on a load failure. In either case
        // the web part is hidden so that only one of the two views shows.
        if (errorPart.getVisibility() == View.VISIBLE) {
            webPart.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FROM_TEMP && resultCode == 1) {
            // Any other result code from the real-name page, such as a cancel, leaves the page
            // unchanged.
            SliderBarNoticeManager.getInstance(this).reloadPage();
        } else if (requestCode == REQUEST_CODE_UPLOAD) {
            SliderBarNoticeManager.getInstance(this).uploadImagePath(data);
        }
    }

    /** 返回键交给页面（onBackButtonClick），页面没加载出来时直接关闭。 */
    @Override
    public void onBackPressed() {
        // Without a loaded page there is nothing to handle the key, so the panel closes.
        if (SliderBarNoticeManager.mSliderWeb == null || errorPart.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            SliderBarNoticeManager.getInstance(this).onPhoneBackButtonClick();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Called after super.finish so the exit animation replaces the default one. Landscape
            // slides toward the side panel, and portrait uses the bottom variants to match the
            // panel at the bottom.
            overridePendingTransition(QGSdkUtils.getResId(this, "R.anim.slide_bar_in"), QGSdkUtils.getResId(this, "R.anim.slide_bar_out"));
        } else {
            overridePendingTransition(QGSdkUtils.getResId(this, "R.anim.slide_bar_in_bottom"), QGSdkUtils.getResId(this, "R.anim.slide_bar_out_bottom"));
        }
    }

    @Override
    protected void onDestroy() {
        // The page is detached and the receiver unregistered before the activity goes away, so the
        // static WebView and the receiver do not point into a destroyed activity.
        SliderBarNoticeManager.getInstance(this).hide(webPart);
        SliderBarNoticeManager.getInstance(this).unRegitReciver();
        super.onDestroy();
    }
}
