/*
 * Keeps one floating ball per process as a lazily created singleton, placed inside an activity's
 * content FrameLayout. attach must run before show, hide, add or a click can act on anything,
 * since owner and ball are only set there. Attaching again moves the ball: the old view is removed
 * from its page and a new one is built for the new activity. The gift panel goes into the same
 * parent as the ball. closeGifts clears it before a new panel is built, on hide and on attach.
 */
package com.valrevia.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.entity.Gift;
import com.valrevia.floatwindow.utils.SystemUtils;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.FloatingWidget;

import java.util.List;

/**
 * 悬浮球：进程里只有一个，挂在游戏页面的内容区上（attach），点击打开用户中心。
 * add(礼包) 在游戏页面中间弹出"礼包助手"列表，isShowing 表示列表正显示着。
 */
public class FloatingView {
    private static final String TAG = "nutgame";
    /**
     * Static, so it outlives any one activity; owner is replaced on each attach.
     */
    private static FloatingView instance;
    /** "礼包助手"列表正显示着 */
    public boolean isShowing = false;
    private Activity owner;
    private FloatingWidget ball;
    private View panel;

    /**
     * The argument is ignored; the activity only matters once attach is called.
     */
    public static FloatingView get(Activity activity) {
        if (instance == null) {
            instance = new FloatingView();
        }
        return instance;
    }

    /** 还没挂上，或所在的页面已经没了。 */
    public boolean isDetached() {
        // isAttachedToWindow turns false once the old page's window is gone, so a caller can check
        // this and attach again after the game page is recreated.
        return ball == null || !ball.isAttachedToWindow();
    }

    /** 挂到这个页面上（先从原来的页面取下），球在左边屏幕三分之一高处。 */
    public void attach(final Activity activity) {
        // The ball is taken off its previous parent so the old page keeps no copy. The old widget
        // is then dropped and a fresh one is made for the new activity.
        if (ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        // An open gift panel belongs to the old page, so it is closed before owner changes.
        closeGifts();
        owner = activity;
        ball = new FloatingWidget(activity);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserCenter();
            }
        });
        // The size is 48dp in pixels; at density 3.0 the ball is 144 by 144.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        content.addView(ball, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
        // setY places the ball from the top edge; on a 2400-pixel-high screen the ball sits at y
        // 800.
        ball.setY(SystemUtils.getScreenHeight(activity) / 3f);
        Log.d(TAG, "float attached to " + activity.getLocalClassName());
    }

    public void show() {
        if (ball != null) {
            ball.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (ball != null) {
            ball.setVisibility(View.GONE);
        }
        closeGifts();
    }

    /** 在游戏页面中间弹出"礼包助手"，可关闭。 */
    public void add(List<Gift> gifts) {
        // Without a live ball there is no parent to add the panel to, so the gifts are dropped
        // with only a log line.
        if (isDetached()) {
            Log.e(TAG, "float not attached, gifts not shown");
            return;
        }
        // Only one panel shows at a time: an earlier one is removed before the next is built.
        closeGifts();
        float d = owner.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * d);
        LinearLayout box = new LinearLayout(owner);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(8 * d);
        box.setBackground(bg);
        LinearLayout head = new LinearLayout(owner);
        TextView title = text("礼包助手", 0xFF222222);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        head.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = text("关闭", 0xFF1E88E5);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeGifts();
            }
        });
        head.addView(close);
        box.addView(head);
        // Gift 目前没有字段可读，只能报数量
        TextView count = text("你有 " + gifts.size() + " 个可用礼包，可在用户中心查看礼包码", 0xFF444444);
        count.setPadding(0, pad, 0, 0);
        box.addView(count);
        // Kept in panel so closeGifts can find and remove it. It goes into the ball's parent,
        // 280dp wide and centred, and is drawn above the ball because it is added later.
        panel = box;
        ((ViewGroup) ball.getParent()).addView(panel, new FrameLayout.LayoutParams((int) (280 * d),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        isShowing = true;
        // The ball may have been hidden, so it is made visible again together with the panel.
        show();
    }

    private TextView text(String s, int color) {
        TextView view = new TextView(owner);
        view.setText(s);
        view.setTextColor(color);
        return view;
    }

    private void closeGifts() {
        if (panel != null && panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        // Cleared even when the panel was already off screen, so isShowing reads false afterwards.
        panel = null;
        isShowing = false;
    }

    /** 点球：收起球，从游戏页面打开用户中心，横屏从侧边、竖屏从底部滑入。 */
    private void openUserCenter() {
        // Hiding also closes any gift panel before leaving the game page. The ball stays gone
        // until show or attach.
        hide();
        Intent intent = new Intent();
        intent.setClass(owner, GameSliderBarActivityV2.class);
        owner.startActivity(intent);
        // The animation pair is picked by orientation and looked up by name at run time. It is set
        // right after startActivity so that it applies to this transition.
        if (owner.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            owner.overridePendingTransition(QGSdkUtils.getResId(owner, "R.anim.slide_bar_in"), QGSdkUtils.getResId(owner, "R.anim.slide_bar_out"));
        } else {
            owner.overridePendingTransition(QGSdkUtils.getResId(owner, "R.anim.slide_bar_in_bottom"), QGSdkUtils.getResId(owner, "R.anim.slide_bar_out_bottom"));
        }
    }
}
