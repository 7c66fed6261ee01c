/*
 * A single process-wide manager owns one floating ball view and opens the speed dialog. Public
 * calls only post work to a main-looper Handler, so views change on the main thread in posting
 * order. The map from the latest init or showFloatBall is used when a dialog gets no map. maxSpeed
 * turns its speedConfig into the item count, and picking item i sets speed i plus one.
 */
package com.alpha.runes.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alpha.runes.callback.RunesDismissCallback;
import com.alpha.runes.dialog.DialogDismissListener;
import com.alpha.runes.util.Constants;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 加速工具的悬浮球和加速弹窗：球挂在游戏页面右侧，点一下打开弹窗，玩家选的倍速交给 MiniRunesManager.setSpeed。
 * 可以在任何线程调用，界面都在主线程上改；map 可以为空（加速工具还没初始化时）。
 */
public class MiniRunesFloatBallManager {
    /**
     * Idle time before the ball slides to the edge when showHideMiniBall is called with autoEdge.
     */
    private static final long EDGE_DELAY_MILLIS = 3000;
    private static MiniRunesFloatBallManager instance;
    /**
     * This handler also holds any pending toEdge runnable, so removeCallbacks can cancel it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 加速工具初始化时的参数，弹窗没拿到参数时用它 */
    private HashMap<String, String> map;
    private TextView ball;

    /** 贴边：球半隐到屏幕边上、变淡 */
    private final Runnable toEdge = new Runnable() {
        @Override
        public void run() {
            if (ball != null) {
                // The ball sits against the right edge, so shifting it right by half its width
                // hides half of it. A 132 px ball moves 66 px.
                ball.setTranslationX(ball.getWidth() / 2f);
                ball.setAlpha(0.5f);
            }
        }
    };

    /**
     * Synchronized lazy creation, so first calls from several threads share one instance.
     */
    public static synchronized MiniRunesFloatBallManager getInstance() {
        if (instance == null) {
            instance = new MiniRunesFloatBallManager();
        }
        return instance;
    }

    public void init(Activity activity, HashMap<String, String> map) {
        // Only the map is kept, and each call overwrites it, null included.
        this.map = map;
    }

    public void showFloatBall(final Activity activity, final HashMap<String, String> map) {
        init(activity, map);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing the previous ball first makes repeated calls replace the ball instead
                // of stacking copies.
                removeBall();
                if (activity.isFinishing()) {
                    return;
                }
                float density = activity.getResources().getDisplayMetrics().density;
                ball = new TextView(activity);
                ball.setText("加速");
                ball.setTextColor(Color.WHITE);
                ball.setGravity(Gravity.CENTER);
                GradientDrawable background = new GradientDrawable();
                background.setShape(GradientDrawable.OVAL);
                background.setColor(themeColor());
                ball.setBackground(background);
                ball.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap undoes the edge state before opening the dialog. If the map
                        // captured from showFloatBall is null, showDialog falls back to the stored
                        // map.
                        v.setTranslationX(0);
                        v.setAlpha(1f);
                        showDialog(activity, map);
                    }
                });
                // 44 dp square, which is 132 px at density 3.
                int size = (int) (44 * density);
                // The content root must be a FrameLayout. Right and center-vertical gravity pins
                // the ball halfway down the right edge.
                FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
                content.addView(ball, new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
            }
        });
    }

    /** autoEdge：球停 3 秒后自动贴边；mini：立即贴边 */
    public void showHideMiniBall(final boolean autoEdge, final boolean mini) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling first keeps an earlier delayed slide from firing after this call.
                handler.removeCallbacks(toEdge);
                if (ball == null) {
                    return;
                }
                ball.setTranslationX(0);
                ball.setAlpha(1f);
                // mini takes precedence over autoEdge. With both false, the ball stays fully
                // visible.
                if (mini) {
                    ball.post(toEdge);
                } else if (autoEdge) {
                    handler.postDelayed(toEdge, EDGE_DELAY_MILLIS);
                }
            }
        });
    }

    public void hideFloatBall() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeBall();
            }
        });
    }

    private void removeBall() {
        // Cancels a pending slide so that it can't act on a ball created later.
        handler.removeCallbacks(toEdge);
        if (ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        ball = null;
    }

    public void showDialog(Activity activity, HashMap<String, String> map, RunesDismissCallback callback) {
        showDialog(activity, map, (DialogDismissListener) null);
    }

    public void showDialog(Activity activity, HashMap<String, String> map) {
        showDialog(activity, map, (DialogDismissListener) null);
    }

    /** 倍速弹窗：原速到最大倍速 (speedConfig 的 ratio，缺省 3 倍)；关闭时通知 listener */
    public void showDialog(final Activity activity, final HashMap<String, String> map, final DialogDismissListener listener) {
        // Runs on the caller's thread before posting, so the item list is fixed now. Later changes
        // to the stored map don't affect this dialog.
        final int max = maxSpeed(map != null ? map : this.map);
        final String[] items = new String[max];
        for (int i = 0; i < max; i++) {
            // With max 3 the items read 原速, 2 倍速, 3 倍速.
            items[i] = i == 0 ? "原速" : (i + 1) + " 倍速";
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setTitle("游戏加速")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If MiniRunesManager.mContext is null, the pick only shows a
                                // toast and no speed is set.
                                if (MiniRunesManager.mContext == null) {
                                    Toast.makeText(activity, "加速功能未初始化", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Item 0 gives speed 1, and item 2 gives speed 3.
                                    MiniRunesManager.getInstance().setSpeed(which + 1);
                                }
                            }
                        })
                        .setNegativeButton("关闭", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // A dismiss listener runs however the dialog closes: by a pick,
                                // the close button or back.
                                if (listener != null) {
                                    listener.dismiss();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Reads ratio from the speedConfig JSON. A missing, unparsable or below-2 ratio gives 3.
     * Otherwise the ratio is truncated and capped at 10: 2.5 gives 2, 15 gives 10, 1.5 gives 3.
     */
    private static int maxSpeed(HashMap<String, String> map) {
        double ratio = 0;
        if (map != null && map.get("speedConfig") != null) {
            try {
                ratio = new JSONObject(map.get("speedConfig")).optDouble("ratio", 0);
            } catch (Exception e) {
                ratio = 0;
            }
        }
        return ratio >= 2 ? Math.min((int) ratio, 10) : 3;
    }

    /**
     * Constants.theme holds a hex color without the '#', such as FF5722. Anything Color.parseColor
     * rejects falls back to the built-in color.
     */
    private static int themeColor() {
        try {
            return Color.parseColor("#" + Constants.theme);
        } catch (Exception e) {
            return 0xFF1CC7F5;
        }
    }
}
