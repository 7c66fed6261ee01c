/*
 * Overlays signup banners on an Activity's decor view and keeps, per activity, a list of visible
 * banners and a list of pending delayed shows in weak-keyed maps. show builds a banner and adds it
 * to the decor. It records the banner, restacks all of that activity's banners below the status
 * bar, and may start a countdown on the button. showDelayed posts a later show and tracks the
 * runnable so cancelDelayedShow or dismiss can withdraw it. Map and view changes run on the main
 * thread, and every removal goes through removeHolder, which flags the banner cancelled so its
 * countdown and detach handling stop.
 */
package com.valrevia.utils;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Activity-scoped signup banner helper.
 *
 * Banners are added on top of the host Activity's decor view, stacked from the
 * status bar downwards, with an optional countdown on the signup button.
 */
public final class ActivitySignupBannerUtil {

    /**
     * Called on the main thread: onSignupClick when the button is tapped, and onCountdownFinish
     * when the countdown reaches zero and dismissWhenCountdownEnd is set.
     */
    public interface OnBannerActionListener {
        void onSignupClick();

        void onLaterClick();

        void onCountdownFinish();
    }

    /**
     * No-op adapter, so callers override only the callbacks they care about.
     */
    public static class SimpleOnBannerActionListener implements OnBannerActionListener {
        @Override
        public void onSignupClick() {
        }

        @Override
        public void onLaterClick() {
        }

        @Override
        public void onCountdownFinish() {
        }
    }

    /**
     * The same Config object is read when the banner is built and again on every countdown tick,
     * so changing it after show alters later button text.
     */
    public static class Config {
        public String title = "活动报名";
        public String description = "「勇者争霸赛」火热进行中，报名即可参与赢取限定奖励！";
        public String signupText = "立即前往";
        public String laterText = "稍后";
        /**
         * String.format receives signupText, the whole seconds left and the raw remaining millis,
         * in that order; the default pattern uses only the first two, and String.format ignores
         * the extra argument.
         */
        public String laterCountdownTextFormat = "%s (%ds)";

        /**
         * A non-negative value takes priority over laterSeconds; the default of -1 falls back to
         * laterSeconds * 1000, and 0 in either field means no countdown.
         */
        public long laterMillis = -1L;
        public int laterSeconds = 9;

        public int marginHorizontalDp = 12;
        /**
         * Only the first banner's value offsets the stack; the other banners' top margins are
         * ignored by updateBannerPositions.
         */
        public int marginTopDp = 12;
        public int bannerSpacingDp = 8;

        public boolean dismissOnLaterClick = true;
        /**
         * When false, the button text reverts to signupText at zero and the banner stays, with no
         * onCountdownFinish call.
         */
        public boolean dismissWhenCountdownEnd = true;
    }

    /**
     * Banners in stacking order, topmost first; an activity's key is removed once its list
     * empties, so a present key means at least one banner.
     */
    private static final WeakHashMap<Activity, List<BannerHolder>> HOLDERS =
            new WeakHashMap<>();
    /**
     * Pending delayed-show runnables, kept so they can be removed from MAIN_HANDLER before they
     * fire.
     */
    private static final WeakHashMap<Activity, List<Runnable>> DELAYED_SHOW_RUNNABLES =
            new WeakHashMap<>();
    private static final long FIXED_DELAY_SHOW_MILLIS = 90_000L;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ActivitySignupBannerUtil() {
    }

    public static void show(final Activity activity, final OnBannerActionListener listener) {
        show(activity, new Config(), listener);
    }

    public static void show(
            final Activity activity,
            final Config config,
            final OnBannerActionListener listener
    ) {
        // Checked on the caller's thread and again inside the runnable, because a post from
        // another thread may run after the activity starts finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                final Window window = activity.getWindow();
                // Without a decor ViewGroup nothing is added or recorded, so isShowing stays
                // false.
                if (window == null || !(window.getDecorView() instanceof ViewGroup)) {
                    return;
                }

                final ViewGroup decor = (ViewGroup) window.getDecorView();
                final BannerHolder holder = new BannerHolder(activity, config);
                // buildBanner fills holder.signupButton, which startCountdown needs, so the banner
                // must be built before the countdown starts.
                holder.container = buildBanner(activity, config, holder, listener);

                // topMargin is left at 0 here; updateBannerPositions sets it once the holder is in
                // the list.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        getBannerWidth(activity, config),
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                decor.addView(holder.container, params);
                // The holder's views and runnables hold the activity, so the weak key would never
                // clear: a banner still up when the activity's window goes (destroy) is dismissed,
                // once the detach is over. A dismissed banner is already cancelled.
                holder.container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        if (!holder.cancelled) {
                            MAIN_HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissHolder(activity, holder);
                                }
                            });
                        }
                    }
                });

                List<BannerHolder> holders = HOLDERS.get(activity);
                if (holders == null) {
                    holders = new ArrayList<>();
                    HOLDERS.put(activity, holders);
                }
                // Appended last, so a new banner stacks below the ones already shown.
                holders.add(holder);

                // The new view has not been laid out yet, so updateBannerPositions measures it to
                // get its height.
                updateBannerPositions(activity);

                // No countdown is started when getCountdownMillis returns 0, so the button keeps
                // the plain signupText.
                if (getCountdownMillis(config) > 0) {
                    startCountdown(activity, holder, config, listener);
                }
            }
        });
    }

    public static void showDelayed90Seconds(
            Activity activity,
            OnBannerActionListener listener
    ) {
        showDelayed90Seconds(activity, new Config(), listener);
    }

    public static void showDelayed90Seconds(
            Activity activity,
            Config config,
            OnBannerActionListener listener
    ) {
        // Fixed 90 000 ms delay.
        showDelayed(activity, config, listener, FIXED_DELAY_SHOW_MILLIS);
    }

    public static void showDelayed(
            final Activity activity,
            final Config config,
            final OnBannerActionListener listener,
            long delayMillis
    ) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A negative delay becomes 0, which still defers the show to a later turn of the main
        // loop.
        final long finalDelayMillis = Math.max(0, delayMillis);
        final Runnable delayedShowRunnable = new Runnable() {
            @Override
            public void run() {
                // Drops itself from the tracking list before showing, so a fired runnable is never
                // left behind for cancelDelayedShow.
                removeDelayedShowRunnable(activity, this);
                if (activity.isFinishing()) {
                    return;
                }
                show(activity, config, listener);
            }
        };

        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                List<Runnable> runnables = DELAYED_SHOW_RUNNABLES.get(activity);
                if (runnables == null) {
                    runnables = new ArrayList<>();
                    DELAYED_SHOW_RUNNABLES.put(activity, runnables);
                }
                // Recorded before posting, both on the main thread, so a cancel that runs later
                // always finds it.
                runnables.add(delayedShowRunnable);
                MAIN_HANDLER.postDelayed(delayedShowRunnable, finalDelayMillis);
            }
        });
    }

    public static void dismiss(final Activity activity) {
        if (activity == null) {
            return;
        }

        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Pending shows are cancelled first, so no banner appears after dismiss; being on
                // the main thread, cancelDelayedShow runs inline.
                cancelDelayedShow(activity);

                // Removing the whole list first means updateBannerPositions is not needed
                // afterwards; removeHolder marks each holder cancelled before detaching it, so the
                // detach listener does not post a second dismissal.
                List<BannerHolder> holders = HOLDERS.remove(activity);
                if (holders == null) {
                    return;
                }

                for (BannerHolder holder : holders) {
                    removeHolder(holder);
                }
            }
        });
    }

    public static void cancelDelayedShow(final Activity activity) {
        if (activity == null) {
            return;
        }

        runOnMain(new Runnable() {
            @Override
            public void run() {
                List<Runnable> runnables = DELAYED_SHOW_RUNNABLES.remove(activity);
                if (runnables == null) {
                    return;
                }

                for (Runnable runnable : runnables) {
                    MAIN_HANDLER.removeCallbacks(runnable);
                }
            }
        });
    }

    /**
     * Reads HOLDERS directly instead of posting to the main thread, so a show still queued from
     * another thread is not yet visible here.
     */
    public static boolean isShowing(Activity activity) {
        return activity != null && HOLDERS.containsKey(activity);
    }

    /**
     * Repeated calls for the same holder do no harm: the list removal finds nothing and
     * removeHolder only flags and detaches again.
     */
    private static void dismissHolder(final Activity activity, final BannerHolder target) {
        if (activity == null || target == null) {
            return;
        }

        runOnMain(new Runnable() {
            @Override
            public void run() {
                List<BannerHolder> holders = HOLDERS.get(activity);
                if (holders != null) {
                    holders.remove(target);
                    if (holders.isEmpty()) {
                        HOLDERS.remove(activity);
                    }
                }

                removeHolder(target);
                // Restacks the remaining banners so the removed banner's slot and spacing close
                // up.
                updateBannerPositions(activity);
            }
        });
    }

    private static void removeHolder(BannerHolder holder) {
        // Set before removeView so the detach listener sees cancelled and skips its own dismissal,
        // and any countdown tick still queued returns at once.
        holder.cancelled = true;
        MAIN_HANDLER.removeCallbacks(holder.countdownRunnable);

        // Removes the view only while it still has a parent, e.g. not after the window already
        // dropped it.
        if (holder.container != null && holder.container.getParent() instanceof ViewGroup) {
            ((ViewGroup) holder.container.getParent()).removeView(holder.container);
        }
    }

    private static void removeDelayedShowRunnable(Activity activity, Runnable runnable) {
        List<Runnable> runnables = DELAYED_SHOW_RUNNABLES.get(activity);
        if (runnables == null) {
            return;
        }

        runnables.remove(runnable);
        if (runnables.isEmpty()) {
            DELAYED_SHOW_RUNNABLES.remove(activity);
        }
    }

    /**
     * Stacks banners top-down: the first top is status bar height plus the first banner's
     * marginTopDp, then each next top adds the previous height plus that previous banner's
     * spacing. Example at density 3 with a 72 px status bar: 72 + 36 = 108; a 200 px banner with 8
     * dp spacing puts the next one at 108 + 200 + 24 = 332.
     */
    private static void updateBannerPositions(Activity activity) {
        List<BannerHolder> holders = HOLDERS.get(activity);
        if (holders == null || holders.isEmpty()) {
            return;
        }

        int top = getStatusBarHeight(activity) + dp(activity, holders.get(0).config.marginTopDp);
        for (int i = 0; i < holders.size(); i++) {
            BannerHolder holder = holders.get(i);
            if (holder.container == null) {
                continue;
            }

            ViewGroup.LayoutParams rawParams = holder.container.getLayoutParams();
            // Only FrameLayout params carry a topMargin the decor honours; other views are skipped
            // and add nothing to the offset.
            if (!(rawParams instanceof FrameLayout.LayoutParams)) {
                continue;
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rawParams;
            params.topMargin = top;
            holder.container.setLayoutParams(params);

            // A just-added view reports height 0 before layout, so it is measured at its exact
            // banner width with an unbounded height.
            int height = holder.container.getHeight();
            if (height <= 0) {
                holder.container.measure(
                        View.MeasureSpec.makeMeasureSpec(
                                getBannerWidth(activity, holder.config),
                                View.MeasureSpec.EXACTLY
                        ),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                height = holder.container.getMeasuredHeight();
            }
            top += height + dp(activity, holder.config.bannerSpacingDp);
        }
    }

    /**
     * Builds a white rounded row of icon, text column and signup button, stores the button in the
     * holder and wires its click. The clickable root takes taps on the banner body instead of
     * letting them reach views beneath.
     */
    private static View buildBanner(
            final Activity activity,
            final Config config,
            final BannerHolder holder,
            final OnBannerActionListener listener
    ) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(dp(activity, 18), dp(activity, 14), dp(activity, 12), dp(activity, 14));
        root.setBackground(roundRect(Color.WHITE, dp(activity, 16)));
        root.setClickable(true);
        root.setElevation(dp(activity, 6));

        CalendarIconView iconView = new CalendarIconView(activity);
        root.addView(iconView, new LinearLayout.LayoutParams(dp(activity, 38), dp(activity, 38)));

        LinearLayout textLayout = new LinearLayout(activity);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 gives the text column all space left between the fixed-size icon
        // and the button.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1
        );
        textParams.leftMargin = dp(activity, 12);
        textParams.rightMargin = dp(activity, 10);
        root.addView(textLayout, textParams);

        TextView titleView = new TextView(activity);
        titleView.setText(config.title);
        titleView.setTextColor(Color.parseColor("#222333"));
        titleView.setTextSize(13);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
        titleView.setIncludeFontPadding(false);
        textLayout.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        TextView descriptionView = new TextView(activity);
        descriptionView.setText(config.description);
        descriptionView.setTextColor(Color.parseColor("#697084"));
        descriptionView.setTextSize(11);
        descriptionView.setMaxLines(2);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setLineSpacing(dp(activity, 1), 1f);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        descParams.topMargin = dp(activity, 5);
        textLayout.addView(descriptionView, descParams);

        // The first label already shows the full countdown: 9000 ms with the default pattern
        // yields the signup text followed by "(9s)".
        holder.signupButton = buildButton(
                activity,
                getSignupText(config, getCountdownMillis(config)),
                Color.parseColor("#FF5D57"),
                Color.WHITE
        );
        holder.signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSignupClick();
                }
                // The banner is dismissed after the tap whether or not a listener is set.
                dismissHolder(activity, holder);
            }
        });

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                dp(activity, 96),
                dp(activity, 34)
        );
        root.addView(holder.signupButton, buttonParams);

        return root;
    }

    private static TextView buildButton(
            Activity activity,
            String text,
            int backgroundColor,
            int textColor
    ) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor);
        button.setTextSize(11);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setIncludeFontPadding(false);
        button.setSingleLine(true);

        int radius = dp(activity, 17);
        // StateListDrawable uses the first matching entry, so the pressed entry must come before
        // the empty catch-all state or it would never show.
        StateListDrawable background = new StateListDrawable();
        background.addState(
                new int[]{android.R.attr.state_pressed},
                roundRect(adjustColor(backgroundColor, 0.92f), radius)
        );
        background.addState(new int[]{}, roundRect(backgroundColor, radius));
        button.setBackground(background);
        return button;
    }

    /**
     * Each tick recomputes the time left from elapsedRealtime and the start time, not by counting
     * ticks, so late posts do not add drift.
     */
    private static void startCountdown(
            final Activity activity,
            final BannerHolder holder,
            final Config config,
            final OnBannerActionListener listener
    ) {
        holder.remainingMillis = getCountdownMillis(config);
        holder.countdownStartTimeMillis = SystemClock.elapsedRealtime();
        holder.countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // A dismissed banner stops the chain here without rescheduling.
                if (holder.cancelled || holder.signupButton == null) {
                    return;
                }

                long now = SystemClock.elapsedRealtime();
                long elapsed = now - holder.countdownStartTimeMillis;
                holder.remainingMillis = getCountdownMillis(config) - elapsed;

                if (holder.remainingMillis <= 0) {
                    holder.signupButton.setText(config.signupText);
                    if (config.dismissWhenCountdownEnd) {
                        if (listener != null) {
                            listener.onCountdownFinish();
                        }
                        dismissHolder(activity, holder);
                    }
                    return;
                }

                holder.signupButton.setText(getSignupText(config, holder.remainingMillis));
                // Reschedules for the moment the shown seconds value next changes.
                MAIN_HANDLER.postDelayed(this, getNextCountdownDelay(holder.remainingMillis));
            }
        };
        MAIN_HANDLER.postDelayed(holder.countdownRunnable, getNextCountdownDelay(holder.remainingMillis));
    }

    private static String getSignupText(Config config, long remainingMillis) {
        if (remainingMillis <= 0) {
            return config.signupText;
        }

        // Rounds up, so the label drops only when a full second has passed: 8001 ms gives (8001 +
        // 999) / 1000 = 9, and 8000 ms gives 8.
        long displaySeconds = Math.max(1L, (remainingMillis + 999L) / 1000L);
        if (!TextUtils.isEmpty(config.laterCountdownTextFormat)) {
            return String.format(
                    config.laterCountdownTextFormat,
                    config.signupText,
                    displaySeconds,
                    remainingMillis
            );
        }

        return config.signupText + " (" + displaySeconds + "s)";
    }

    private static long getCountdownMillis(Config config) {
        if (config.laterMillis >= 0) {
            return config.laterMillis;
        }
        // A negative laterSeconds is clamped to 0, meaning no countdown.
        return Math.max(0, config.laterSeconds) * 1000L;
    }

    /**
     * The remainder below a whole second is the time until the rounded-up seconds value falls.
     * 8400 ms gives 400, so the next tick lands at 8000 and shows 8. 9000 ms has remainder 0, so
     * it waits min(1000, 9000) = 1000. The floor of 1 prevents a zero-delay loop.
     */
    private static long getNextCountdownDelay(long remainingMillis) {
        long millisUntilNextSecond = remainingMillis % 1000L;
        return Math.max(1L, millisUntilNextSecond <= 0 ? Math.min(1000L, remainingMillis) : millisUntilNextSecond);
    }

    private static GradientDrawable roundRect(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Scales each RGB channel by factor and keeps alpha; 0.92 darkens slightly, and the 255 cap
     * covers factors above 1.
     */
    private static int adjustColor(int color, float factor) {
        int alpha = Color.alpha(color);
        int red = Math.min(255, Math.round(Color.red(color) * factor));
        int green = Math.min(255, Math.round(Color.green(color) * factor));
        int blue = Math.min(255, Math.round(Color.blue(color) * factor));
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Inline on the main thread, so callers there act synchronously; calls from other threads are
     * queued and return before the work runs.
     */
    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    private static int dp(Activity activity, float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: 12 dp at density 2.75 is 33.0,
        // and 33.5 truncates to 33.
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Uses the shorter screen side so rotation does not widen the banner, then subtracts both side
     * margins with a 280 dp floor. For 1080x2400 at density 3: 1080 - 72 = 1008, above the 840 px
     * floor.
     */
    private static int getBannerWidth(Activity activity, Config config) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int margins = dp(activity, config.marginHorizontalDp) * 2;
        return Math.max(dp(activity, 280), shortSide - margins);
    }

    /**
     * Looks up the platform dimension by name; returns 0 when it is absent, so banners start at
     * marginTopDp alone.
     */
    private static int getStatusBarHeight(Activity activity) {
        int resourceId = activity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Mutable per-banner state shared between the view callbacks, the countdown runnable and the
     * dismiss path, all on the main thread.
     */
    private static class BannerHolder {
        final WeakReference<Activity> activityRef;
        final Config config;
        View container;
        TextView signupButton;
        Runnable countdownRunnable;
        boolean cancelled;
        /**
         * Rewritten on every tick from the start time, not decremented.
         */
        long remainingMillis;
        long countdownStartTimeMillis;

        BannerHolder(Activity activity, Config config) {
            activityRef = new WeakReference<>(activity);
            this.config = config;
        }
    }

    /**
     * Draws a calendar glyph in the largest square that fits, centred in the view, with every line
     * sized as a fraction of that square.
     */
    private static class CalendarIconView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        CalendarIconView(Activity activity) {
            super(activity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int width = getWidth();
            int height = getHeight();
            // Using the smaller side keeps the glyph square; left or top absorbs the leftover
            // space.
            float size = Math.min(width, height);
            float left = (width - size) / 2f;
            float top = (height - size) / 2f;
            float right = left + size;
            float bottom = top + size;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#FF6A4E"));
            rect.set(left, top, right, bottom);
            canvas.drawRoundRect(rect, size * 0.32f, size * 0.32f, paint);

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(size * 0.07f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);

            float bodyLeft = left + size * 0.27f;
            float bodyRight = left + size * 0.73f;
            float bodyTop = top + size * 0.31f;
            // Calendar body rectangle between 27% and 73% across, 31% and 72% down, outlined with
            // the white stroke.
            float bodyBottom = top + size * 0.72f;
            rect.set(bodyLeft, bodyTop, bodyRight, bodyBottom);
            canvas.drawRoundRect(rect, size * 0.07f, size * 0.07f, paint);

            // Header divider across the body at 44% of the height.
            float line = top + size * 0.44f;
            canvas.drawLine(bodyLeft, line, bodyRight, line, paint);

            // The two binding rings start above bodyTop (23% versus 31%), so they stick out over
            // the body's top edge.
            float clipTop = top + size * 0.23f;
            float clipBottom = top + size * 0.35f;
            canvas.drawLine(left + size * 0.38f, clipTop, left + size * 0.38f, clipBottom, paint);
            canvas.drawLine(left + size * 0.62f, clipTop, left + size * 0.62f, clipBottom, paint);
        }
    }
}
