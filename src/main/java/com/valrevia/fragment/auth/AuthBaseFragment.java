/*
 * Keeps the hosting activity in portrait with a fullscreen window while any auth fragment of that
 * activity is alive, then puts back what was there before. The first auth fragment attached to an
 * activity saves the requested orientation and window attributes into static fields, makes the
 * window fullscreen and locks portrait, and a static counter records each attach. View creation,
 * resume and configuration changes reapply the fullscreen window and stretch the fragment
 * container, its parent, an enclosing ScrollView and the fragment root to the screen height,
 * saving each view's original height once. When onDestroy brings the count to zero, the
 * orientation, window attributes and saved heights are restored; subclasses can also restore at
 * once or with a short size animation.
 */
package com.valrevia.fragment.auth;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.valrevia.activity.LoginActivity;
import com.valrevia.activity.SwitchAccountActivity;
import com.valrevia.constant.Constant;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.utils.QGSdkUtils;

import java.lang.ref.WeakReference;

/**
 * 授权类页面基类。
 *
 * 页面显示期间锁定为竖屏并让窗口全屏，所有授权页面销毁后恢复原来的方向与窗口布局。
 */
public abstract class AuthBaseFragment extends BaseFragment {

    /** 用栈式计数保存最初的 Activity 方向，避免切页时重复覆盖。 */
    private static int sRestoreOrientation = -1;
    /**
     * All of this state is static and shared by every auth fragment. Values are saved when the
     * count goes from 0 to 1 and restored when it returns to 0. The sHas flags tell a real saved
     * value from a default.
     */
    private static int sAuthFragmentCount;
    private static boolean sHasRestoreContainerLayout;
    /**
     * -1 is the "nothing saved" value; restoreActivityLayout sets it back to -1 after using it.
     */
    private static int sRestoreContainerHeight = -1;
    private static int sRestoreContainerMinHeight;
    private static boolean sHasRestoreContentRootHeight;
    /**
     * WRAP_CONTENT is both the initial value and the value the restore methods reset these fields
     * to after use.
     */
    private static int sRestoreContentRootHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static int sRestoreContentRootMinHeight;
    private static boolean sHasRestoreScrollChildHeight;
    private static int sRestoreScrollChildHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static int sRestoreScrollChildMinHeight;
    /**
     * These defaults apply only if a restore runs before saveWindowLayout has stored real values
     * for the locked activity.
     */
    private static int sRestoreWindowWidth = WindowManager.LayoutParams.WRAP_CONTENT;
    private static int sRestoreWindowHeight = WindowManager.LayoutParams.WRAP_CONTENT;
    private static int sRestoreWindowFlags;
    private static int sRestoreWindowGravity = Gravity.CENTER;
    private static int sRestoreWindowX;
    private static int sRestoreWindowY;
    private static int sRestoreWindowCutoutMode;
    /**
     * True only while restoreAuthWindowAnimated's animator is running; a second animated request
     * in that time falls back to an immediate restore.
     */
    private static boolean sRestoringWindowAnimated;
    /** The activity the saved values belong to. */
    private static WeakReference<FragmentActivity> sLockedActivity = new WeakReference<FragmentActivity>(null);

    /**
     * Runs after super.onAttach; lockPortrait does nothing while mActivity is still null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lockPortrait();
    }

    /**
     * Each destroy undoes one attach; the restore happens only once the shared count reaches zero.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        restoreOrientationIfNeeded();
    }

    /**
     * Layout is reapplied here, on every resume and after every configuration change, and each
     * pass recomputes heights from the current display metrics.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyFullscreenLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyFullscreenLayout();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyFullscreenLayout();
    }

    /**
     * Snapshots and locks on the first attach for an activity and increments the shared count on
     * every attach, including that first one.
     */
    private void lockPortrait() {
        if (mActivity == null) {
            return;
        }
        // Only the first attached auth fragment of an activity saves the orientation and window
        // attributes; an auth page in another activity starts the count again for that activity.
        // Saving must come before applyFullscreenWindow so the stored values are the ones from
        // before fullscreen.
        if (sAuthFragmentCount == 0 || sLockedActivity.get() != mActivity) {
            sLockedActivity = new WeakReference<FragmentActivity>(mActivity);
            // Any count held for a previous activity is discarded here rather than restored.
            sAuthFragmentCount = 0;
            // Clearing the flags lets the save methods record this activity's views afresh on the
            // next applyFullscreenLayout.
            sHasRestoreContainerLayout = sHasRestoreContentRootHeight = sHasRestoreScrollChildHeight = false;
            sRestoreOrientation = getCurrentOrientation(mActivity);
            saveWindowLayout(mActivity);
            applyFullscreenWindow(mActivity);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        sAuthFragmentCount++;
    }

    /**
     * The count never drops below zero. The restore runs whenever the count is zero after this
     * step, even if it was already zero before the call. A page of an activity whose count another
     * activity took over restores nothing.
     */
    private void restoreOrientationIfNeeded() {
        // Compares getActivity(), not mActivity, against the locked activity, so a fragment no
        // longer attached to it also returns here.
        if (getActivity() != sLockedActivity.get()) {
            return;
        }
        if (sAuthFragmentCount > 0) {
            sAuthFragmentCount--;
        }
        if (sAuthFragmentCount == 0) {
            restoreAuthOrientationNow();
            restoreWindowLayout();
            restoreActivityLayout();
            restoreContentRootLayout();
            // Reset only after the restores, because restoreLoginWindowSizeIfNeeded reads
            // getRestoreOrientation to choose the landscape width; afterwards the getter falls
            // back to Constant.orientation.
            sRestoreOrientation = -1;
        }
    }

    /**
     * Off the main thread this reposts itself through runOnUiThreadIfNeeded; it changes neither
     * the count nor the saved orientation.
     */
    protected void restoreAuthOrientationNow() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThreadIfNeeded(new Runnable() {
                @Override
                public void run() {
                    restoreAuthOrientationNow();
                }
            });
            return;
        }
        if (mActivity != null) {
            mActivity.setRequestedOrientation(getRestoreOrientation());
        }
    }

    /**
     * Restores orientation, window and view heights now without touching the count or
     * sRestoreOrientation; the view restores clear their sHas flags, so a later
     * applyFullscreenLayout saves the heights again.
     */
    protected void restoreAuthWindowNow() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThreadIfNeeded(new Runnable() {
                @Override
                public void run() {
                    restoreAuthWindowNow();
                }
            });
            return;
        }
        restoreAuthOrientationNow();
        restoreWindowLayout();
        restoreActivityLayout();
        restoreContentRootLayout();
    }

    /**
     * Animates the window's size and position from their current values to the saved ones,
     * applying everything else at once; endAction runs after the final restore, or immediately on
     * every fallback path.
     */
    protected void restoreAuthWindowAnimated(@Nullable final Runnable endAction) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThreadIfNeeded(new Runnable() {
                @Override
                public void run() {
                    restoreAuthWindowAnimated(endAction);
                }
            });
            return;
        }
        // No activity, or an animation already running: restore without animation and run
        // endAction synchronously.
        if (mActivity == null || sRestoringWindowAnimated) {
            restoreAuthWindowNow();
            if (endAction != null) {
                endAction.run();
            }
            return;
        }

        final Window window = mActivity.getWindow();
        if (window == null) {
            restoreAuthWindowNow();
            if (endAction != null) {
                endAction.run();
            }
            return;
        }

        WindowManager.LayoutParams startParams = new WindowManager.LayoutParams();
        startParams.copyFrom(window.getAttributes());
        // Non-positive sizes such as MATCH_PARENT are turned into display pixels so the
        // interpolation starts from a real number.
        final int startWidth = getWindowAnimatedSize(startParams.width, true);
        final int startHeight = getWindowAnimatedSize(startParams.height, false);
        final int startX = startParams.x;
        final int startY = startParams.y;
        final int endWidth = sRestoreWindowWidth;
        final int endHeight = sRestoreWindowHeight;
        final int endX = sRestoreWindowX;
        final int endY = sRestoreWindowY;
        final int endGravity = sRestoreWindowGravity;
        // Only a saved window with explicit positive pixel sizes is animated to; WRAP_CONTENT,
        // MATCH_PARENT or zero end in an immediate restore.
        if (endWidth <= 0 || endHeight <= 0 || endWidth == WindowManager.LayoutParams.MATCH_PARENT
                || endHeight == WindowManager.LayoutParams.MATCH_PARENT) {
            restoreAuthWindowNow();
            if (endAction != null) {
                endAction.run();
            }
            return;
        }

        // Orientation and view heights snap back now; only window width, height, x and y are
        // interpolated below.
        restoreAuthOrientationNow();
        restoreActivityLayout();
        restoreContentRootLayout();

        sRestoringWindowAnimated = true;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(220L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: start width 1080, end 720, progress 0.5 gives 1080 + round(-360 * 0.5)
                // = 900.
                float progress = (float) animation.getAnimatedValue();
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = endGravity;
                params.width = lerp(startWidth, endWidth, progress);
                params.height = lerp(startHeight, endHeight, progress);
                params.x = lerp(startX, endX, progress);
                params.y = lerp(startY, endY, progress);
                // Flags are set to the saved set on every frame, so the fullscreen flags are
                // already gone while the size shrinks.
                params.flags = sRestoreWindowFlags;
                window.setAttributes(params);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The final restoreWindowLayout also puts back gravity, cutout mode and the login
                // sizing that the per-frame update does not.
                sRestoringWindowAnimated = false;
                restoreWindowLayout();
                if (endAction != null) {
                    endAction.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // ValueAnimator.cancel also delivers onAnimationEnd after this, so the final
                // restore and endAction still run there.
                sRestoringWindowAnimated = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Null is ignored; on the main thread the runnable runs synchronously, otherwise it is posted
     * to the activity, and it is dropped when off the main thread with no activity.
     */
    protected void runOnUiThreadIfNeeded(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    /**
     * Does nothing until both the fragment root and activity exist, which is why it is also called
     * from onViewCreated rather than only onAttach.
     */
    private void applyFullscreenLayout() {
        final View root = mRoot;
        if (root == null || mActivity == null) {
            return;
        }

        FragmentActivity activity = mActivity;
        applyFullscreenWindow(activity);

        // Only subclasses that return true from isRootMatchParent stretch the activity's content
        // child and move focus to the fragment root.
        if (isRootMatchParent()) {
            applyContentRootFullscreen(activity, root);
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            root.requestFocus();
        }

        int screenHeight = getScreenHeight(root);
        View fragmentContainer = activity.findViewById(getResId("R.id.fragment_container"));
        if (fragmentContainer != null) {
            // Saving comes before setFullscreenScrollable changes these views; the save methods
            // record only the first call per lock, so later resumes do not overwrite the originals
            // with fullscreen values.
            saveContainerLayout(fragmentContainer);
            View containerParent = (View) fragmentContainer.getParent();
            if (containerParent != null) {
                saveScrollChildLayout(containerParent);
            }

            setFullscreenScrollable(fragmentContainer, screenHeight);
            if (containerParent != null) {
                setFullscreenScrollable(containerParent, screenHeight);
                // fillViewport lets the ScrollView stretch its child to its own height, and
                // scrolling to 0 shows the page from the top.
                if (containerParent.getParent() instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) containerParent.getParent();
                    scrollView.setFillViewport(true);
                    scrollView.scrollTo(0, 0);
                }
            }
        }
        setRootFullscreen(root, screenHeight);

        // Runs again after the queued work, reading the screen height anew so a height that
        // changed once the fullscreen window took effect is picked up.
        root.post(new Runnable() {
            @Override
            public void run() {
                applyFullscreenWindow(activity);
                int fullscreenHeight = getScreenHeight(root);
                setRootFullscreen(root, fullscreenHeight);
                View container = activity.findViewById(getResId("R.id.fragment_container"));
                if (container != null) {
                    setFullscreenScrollable(container, fullscreenHeight);
                }
                if (container != null && container.getParent() instanceof View) {
                    View containerParent = (View) container.getParent();
                    setFullscreenScrollable(containerParent, fullscreenHeight);
                    if (containerParent.getParent() instanceof ScrollView) {
                        ((ScrollView) containerParent.getParent()).scrollTo(0, 0);
                    }
                }
            }
        });
    }

    /**
     * Width is always forced to MATCH_PARENT; height becomes the screen height only when
     * isRootMatchParent is true, otherwise WRAP_CONTENT, and the minimum height of
     * fullscreenHeight keeps a wrapping view at least one screen tall. setLayoutParams is called
     * only when something changed, to avoid needless layout requests.
     */
    private void setFullscreenScrollable(View view, int fullscreenHeight) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        boolean changed = false;
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            changed = true;
        }
        int targetHeight = isRootMatchParent()
                ? fullscreenHeight
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (layoutParams.height != targetHeight) {
            layoutParams.height = targetHeight;
            changed = true;
        }
        if (changed) {
            view.setLayoutParams(layoutParams);
        }
        view.setMinimumHeight(fullscreenHeight);
    }

    /**
     * Records only the first height per lock; with no layout params the flag stays false so a
     * later call tries again.
     */
    private void saveContainerLayout(View fragmentContainer) {
        if (sHasRestoreContainerLayout) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = fragmentContainer.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        sRestoreContainerHeight = layoutParams.height;
        sRestoreContainerMinHeight = fragmentContainer.getMinimumHeight();
        sHasRestoreContainerLayout = true;
    }

    /**
     * Same save-once rule as saveContainerLayout, applied to the container's parent.
     */
    private void saveScrollChildLayout(View scrollChild) {
        if (sHasRestoreScrollChildHeight) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = scrollChild.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        sRestoreScrollChildHeight = layoutParams.height;
        sRestoreScrollChildMinHeight = scrollChild.getMinimumHeight();
        sHasRestoreScrollChildHeight = true;
    }

    /**
     * Follows the same width and height rule as setFullscreenScrollable, but still sets the
     * minimum height when the root has no layout params.
     */
    private void setRootFullscreen(View root, int fullscreenHeight) {
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        if (layoutParams != null) {
            boolean changed = false;
            if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                changed = true;
            }
            int targetHeight = isRootMatchParent()
                    ? fullscreenHeight
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (layoutParams.height != targetHeight) {
                layoutParams.height = targetHeight;
                changed = true;
            }
            if (changed) {
                root.setLayoutParams(layoutParams);
            }
        }
        root.setMinimumHeight(fullscreenHeight);
    }

    /**
     * Works on the first child of android.R.id.content; its original height is saved once before
     * being set to the exact screen height in pixels.
     */
    private void applyContentRootFullscreen(FragmentActivity activity, View root) {
        ViewGroup contentRoot = activity.findViewById(android.R.id.content);
        if (contentRoot == null || contentRoot.getChildCount() == 0) {
            return;
        }

        View decorContent = contentRoot.getChildAt(0);
        ViewGroup.LayoutParams layoutParams = decorContent.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        if (!sHasRestoreContentRootHeight) {
            sRestoreContentRootHeight = layoutParams.height;
            sRestoreContentRootMinHeight = decorContent.getMinimumHeight();
            sHasRestoreContentRootHeight = true;
        }

        boolean changed = false;
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            changed = true;
        }
        int fullscreenHeight = getScreenHeight(root);
        if (layoutParams.height != fullscreenHeight) {
            layoutParams.height = fullscreenHeight;
            changed = true;
        }
        if (changed) {
            decorContent.setLayoutParams(layoutParams);
        }
        decorContent.setMinimumHeight(getScreenHeight(root));
    }

    /**
     * Prefers the root's display height, then the root's measured height, then the fragment's own
     * display metrics.
     */
    private int getScreenHeight(View root) {
        int displayHeight = root.getResources().getDisplayMetrics().heightPixels;
        if (displayHeight > 0) {
            return displayHeight;
        }
        int viewHeight = root.getHeight();
        if (viewHeight > 0) {
            return viewHeight;
        }
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Positive pixel sizes are kept; MATCH_PARENT (-1), WRAP_CONTENT (-2) or zero become the
     * display width or screen height.
     */
    private int getWindowAnimatedSize(int originalSize, boolean isWidth) {
        if (originalSize > 0) {
            return originalSize;
        }
        if (mRoot != null) {
            return isWidth
                    ? mRoot.getResources().getDisplayMetrics().widthPixels
                    : getScreenHeight(mRoot);
        }
        return isWidth
                ? getResources().getDisplayMetrics().widthPixels
                : getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Progress 0 returns start and 1 returns end exactly; in between the offset is rounded to the
     * nearest pixel.
     */
    private int lerp(int start, int end, float progress) {
        return start + Math.round((end - start) * progress);
    }

    /**
     * Captures the window attributes as they are before fullscreen; below API 28 the cutout mode
     * keeps its previous value.
     */
    private void saveWindowLayout(FragmentActivity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        sRestoreWindowWidth = layoutParams.width;
        sRestoreWindowHeight = layoutParams.height;
        sRestoreWindowFlags = layoutParams.flags;
        sRestoreWindowGravity = layoutParams.gravity;
        sRestoreWindowX = layoutParams.x;
        sRestoreWindowY = layoutParams.y;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            sRestoreWindowCutoutMode = layoutParams.layoutInDisplayCutoutMode;
        }
    }

    private void applyFullscreenWindow(FragmentActivity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        // When applyAuthFullscreenWindow reports that it handled the window, the generic path
        // below is skipped.
        if (applyAuthFullscreenWindow(window)) {
            return;
        }

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars()
                        | WindowInsets.Type.navigationBars());
                insetsController.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            QGSdkUtils.setHideVirtualKey(window);
        }
    }

    /**
     * Makes the window transparent and fullscreen at the top-left with zero offsets, lets it draw
     * into short-edge cutouts on API 28+, and returns true.
     */
    private boolean applyAuthFullscreenWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // setLayout follows setAttributes so the window size is MATCH_PARENT in both directions.
        window.setAttributes(layoutParams);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        QGSdkUtils.setHideVirtualKey(window);
        return true;
    }

    /**
     * With no activity or window nothing is restored; otherwise the work is passed to
     * restoreAuthFullscreenWindow.
     */
    private void restoreWindowLayout() {
        if (mActivity == null) {
            return;
        }

        Window window = mActivity.getWindow();
        if (window == null) {
            return;
        }

        if (restoreAuthFullscreenWindow(window)) {
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = sRestoreWindowWidth;
        layoutParams.height = sRestoreWindowHeight;
        layoutParams.flags = sRestoreWindowFlags;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setStatusBarColor(Color.TRANSPARENT);
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                insetsController.show(WindowInsets.Type.statusBars()
                        | WindowInsets.Type.navigationBars());
            }
        }
    }

    private boolean restoreAuthFullscreenWindow(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = sRestoreWindowWidth;
        layoutParams.height = sRestoreWindowHeight;
        // Assigning the saved flag set replaces all flags, so flags cleared during fullscreen,
        // such as FLAG_FORCE_NOT_FULLSCREEN, come back if they were set before.
        layoutParams.flags = sRestoreWindowFlags;
        layoutParams.gravity = sRestoreWindowGravity;
        layoutParams.x = sRestoreWindowX;
        layoutParams.y = sRestoreWindowY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = sRestoreWindowCutoutMode;
        }
        window.setAttributes(layoutParams);
        window.setLayout(layoutParams.width, layoutParams.height);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        QGSdkUtils.setHideVirtualKey(window);
        // For login-type activities this then overrides the size and gravity just restored.
        restoreLoginWindowSizeIfNeeded();
        return true;
    }

    /**
     * Only heights and minimum heights are restored; widths stay MATCH_PARENT. Each sHas flag is
     * cleared after use so the next lock saves new values.
     */
    private void restoreActivityLayout() {
        if (mActivity == null) {
            return;
        }

        View fragmentContainer = mActivity.findViewById(getResId("R.id.fragment_container"));
        if (fragmentContainer == null || !(fragmentContainer.getParent() instanceof View)) {
            return;
        }

        View containerParent = (View) fragmentContainer.getParent();
        if (sHasRestoreContainerLayout) {
            ViewGroup.LayoutParams layoutParams = fragmentContainer.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = sRestoreContainerHeight;
                fragmentContainer.setLayoutParams(layoutParams);
            }
            fragmentContainer.setMinimumHeight(sRestoreContainerMinHeight);
            sHasRestoreContainerLayout = false;
            sRestoreContainerHeight = -1;
            sRestoreContainerMinHeight = 0;
        }
        if (sHasRestoreScrollChildHeight) {
            ViewGroup.LayoutParams layoutParams = containerParent.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = sRestoreScrollChildHeight;
                containerParent.setLayoutParams(layoutParams);
            }
            containerParent.setMinimumHeight(sRestoreScrollChildMinHeight);
            sHasRestoreScrollChildHeight = false;
            sRestoreScrollChildHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            sRestoreScrollChildMinHeight = 0;
        }
        // fillViewport is set to false rather than to a saved value.
        if (containerParent.getParent() instanceof ScrollView) {
            ((ScrollView) containerParent.getParent()).setFillViewport(false);
            ((ScrollView) containerParent.getParent()).scrollTo(0, 0);
        }
        containerParent.requestLayout();
        fragmentContainer.requestLayout();
        restoreLoginWindowSizeIfNeeded();
    }

    /**
     * No-op unless applyContentRootFullscreen saved a height during this lock.
     */
    private void restoreContentRootLayout() {
        if (mActivity == null || !sHasRestoreContentRootHeight) {
            return;
        }

        ViewGroup contentRoot = mActivity.findViewById(android.R.id.content);
        if (contentRoot == null || contentRoot.getChildCount() == 0) {
            return;
        }

        View decorContent = contentRoot.getChildAt(0);
        ViewGroup.LayoutParams layoutParams = decorContent.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = sRestoreContentRootHeight;
            decorContent.setLayoutParams(layoutParams);
        }
        decorContent.setMinimumHeight(sRestoreContentRootMinHeight);
        sHasRestoreContentRootHeight = false;
        sRestoreContentRootHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        sRestoreContentRootMinHeight = 0;
        restoreLoginWindowSizeIfNeeded();
    }

    /**
     * Applies only to LoginActivity and SwitchAccountActivity and can run several times in one
     * restore, each time with the same result. In landscape the width is 40% of the phone width,
     * for example 2400 px gives 960; otherwise width is WRAP_CONTENT, and the window is centred
     * with zero offsets.
     */
    private void restoreLoginWindowSizeIfNeeded() {
        if (!(mActivity instanceof LoginActivity) && !(mActivity instanceof SwitchAccountActivity)) {
            return;
        }

        Window window = mActivity.getWindow();
        if (window == null) {
            return;
        }

        int restoreOrientation = getRestoreOrientation();
        boolean landscape = restoreOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || restoreOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (landscape) {
            layoutParams.width = (int) (QGSdkUtils.getPhoneWidthPixels(mActivity) * 0.4f);
        } else {
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.setAttributes(layoutParams);
        window.setLayout(layoutParams.width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

        // The views are then set to wrap their content regardless of the heights saved for them.
        restoreLoginContentWrap(mActivity);
    }

    /**
     * Sets the container, its parent and the content child to WRAP_CONTENT with minimum height 0,
     * turns off fillViewport, and clears the content child's background.
     */
    private void restoreLoginContentWrap(FragmentActivity activity) {
        View fragmentContainer = activity.findViewById(getResId("R.id.fragment_container"));
        if (fragmentContainer != null) {
            ViewGroup.LayoutParams containerLayoutParams = fragmentContainer.getLayoutParams();
            if (containerLayoutParams != null) {
                containerLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                fragmentContainer.setLayoutParams(containerLayoutParams);
            }
            fragmentContainer.setMinimumHeight(0);
        }

        if (fragmentContainer != null && fragmentContainer.getParent() instanceof View) {
            View containerParent = (View) fragmentContainer.getParent();
            ViewGroup.LayoutParams parentLayoutParams = containerParent.getLayoutParams();
            if (parentLayoutParams != null) {
                parentLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                containerParent.setLayoutParams(parentLayoutParams);
            }
            containerParent.setMinimumHeight(0);
            if (containerParent.getParent() instanceof ScrollView) {
                ScrollView scrollView = (ScrollView) containerParent.getParent();
                scrollView.setFillViewport(false);
                scrollView.scrollTo(0, 0);
            }
        }

        ViewGroup contentRoot = activity.findViewById(android.R.id.content);
        if (contentRoot != null && contentRoot.getChildCount() > 0) {
            View decorContent = contentRoot.getChildAt(0);
            ViewGroup.LayoutParams layoutParams = decorContent.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                decorContent.setLayoutParams(layoutParams);
            }
            decorContent.setMinimumHeight(0);
            decorContent.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Only the four fixed portrait and landscape values are kept; any other requested orientation
     * is replaced by Constant.orientation.
     */
    private int getCurrentOrientation(FragmentActivity activity) {
        int requestedOrientation = activity.getRequestedOrientation();
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            return requestedOrientation;
        }
        return Constant.orientation;
    }

    /**
     * -1 marks "no saved orientation", in which case Constant.orientation is used.
     */
    private int getRestoreOrientation() {
        return sRestoreOrientation == -1 ? Constant.orientation : sRestoreOrientation;
    }

    /**
     * Subclasses return true to pin heights to the screen height, stretch the activity's content
     * child and give the root focus; by default heights wrap their content with a screen-height
     * minimum.
     */
    protected boolean isRootMatchParent() {
        return false;
    }
}
