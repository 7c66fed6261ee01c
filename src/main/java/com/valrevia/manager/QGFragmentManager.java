/*
 * Keeps one page stack per host FragmentActivity in a WeakHashMap, and holds the activity only
 * through a WeakReference, so neither keeps the activity alive. mStack mirrors the fragments added
 * to the container. Every change is posted to the UI thread through runOnUi and committed with
 * commitAllowingStateLoss. mStack has its own lock because getCurrentFragment and
 * onFragmentDestroy can be called from other threads. back pops by count or by class, finishes the
 * activity when nothing is left, and calls onBackForeground on the page it returns to.
 */
package com.valrevia.manager;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.valrevia.fragment.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * SDK 页面栈：每个宿主 Activity 一个，页面放在该 Activity 的 R.id.fragment_container 里。
 * add 压栈（下面的页面隐藏，返回时再显示），replaceCurrent 换掉栈顶，back 出栈（栈空时关闭 Activity）。
 * 操作都在主线程执行（网络回调可能从别的线程来）。
 */
public class QGFragmentManager {
    private static final String TAG = "QGFragmentManager";
    /**
     * Keys are weak, and each value refers to its activity only weakly, so an entry disappears
     * after its activity is collected.
     */
    private static final WeakHashMap<FragmentActivity, QGFragmentManager> MANAGERS = new WeakHashMap<FragmentActivity, QGFragmentManager>();

    private final WeakReference<FragmentActivity> mActivity;
    private final List<Fragment> mStack = new ArrayList<Fragment>();

    private QGFragmentManager(FragmentActivity activity) {
        mActivity = new WeakReference<FragmentActivity>(activity);
    }

    public static synchronized QGFragmentManager getInstance(FragmentActivity activity) {
        QGFragmentManager manager = MANAGERS.get(activity);
        if (manager == null) {
            manager = new QGFragmentManager(activity);
            MANAGERS.put(activity, manager);
        }
        return manager;
    }

    /** 栈顶页面，没有时为 null。 */
    public Fragment getCurrentFragment() {
        // The lock is needed because stack changes run on the UI thread while this can be called
        // from any thread.
        synchronized (mStack) {
            return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        }
    }

    /** 新页面压在当前页面之上，当前页面隐藏，返回时回到它。 */
    public void add(final Fragment fragment) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = beginTransaction();
                if (transaction == null) {
                    return;
                }
                // The top is read before the push, so the page being hidden is the old top and not
                // the new fragment.
                Fragment top = getCurrentFragment();
                if (top != null) {
                    transaction.hide(top);
                }
                transaction.add(containerId(), fragment);
                synchronized (mStack) {
                    mStack.add(fragment);
                }
                // commitAllowingStateLoss also works after the activity has saved its state, but
                // the change may be lost if that state is restored later.
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /** 用新页面换掉栈顶页面（旧页面销毁），在同一个事务里完成；栈空时等于 add。 */
    public void replaceCurrent(final Fragment fragment) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = beginTransaction();
                if (transaction == null) {
                    return;
                }
                Fragment top = getCurrentFragment();
                if (top != null) {
                    transaction.remove(top);
                }
                transaction.add(containerId(), fragment);
                synchronized (mStack) {
                    // With an empty stack, top is null and remove(null) does nothing. Doing the
                    // remove and the add under one lock means readers never see both pages or
                    // neither.
                    mStack.remove(top);
                    mStack.add(fragment);
                }
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * 返回：clazz 为 null 时关掉栈顶页面，否则回到栈里最近的那个 clazz 页面（没有就全部关掉）。
     * 栈顶页面不支持返回（isSupportBack 为 false）时什么也不做；页面全部关掉后关闭 Activity。
     */
    public void back(final Class<?> clazz) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = mActivity.get();
                Fragment top = getCurrentFragment();
                if (activity == null) {
                    return;
                }
                // Only a BaseFragment can refuse back; any other top page is always popped.
                if (top instanceof BaseFragment && !((BaseFragment) top).isSupportBack()) {
                    Log.d(TAG, "back ignored: " + top.getClass().getSimpleName() + " does not support back");
                    return;
                }
                List<Fragment> removed = new ArrayList<Fragment>();
                synchronized (mStack) {
                    while (!mStack.isEmpty()) {
                        Fragment last = mStack.get(mStack.size() - 1);
                        // Example: stack [A,B,C] with clazz A pops C, then B, and stops at A. The
                        // top page is always popped first, so if clazz matches the top, the
                        // nearest earlier match is used. A null clazz pops exactly one page, and a
                        // class that is not found empties the stack.
                        if (clazz != null && !removed.isEmpty() && clazz.isInstance(last)) {
                            break;
                        }
                        removed.add(mStack.remove(mStack.size() - 1));
                        if (clazz == null) {
                            break;
                        }
                    }
                }
                Fragment current = getCurrentFragment();
                // An empty stack finishes the activity without a transaction; the removed
                // fragments go away with it.
                if (current == null) {
                    activity.finish();
                    return;
                }
                FragmentTransaction transaction = beginTransaction();
                if (transaction == null) {
                    return;
                }
                for (Fragment fragment : removed) {
                    transaction.remove(fragment);
                }
                // Shows the page again, because add hid it when a newer page was pushed on top.
                transaction.show(current);
                transaction.commitAllowingStateLoss();
                // Commits are asynchronous, so this callback can run before the transaction is
                // actually applied.
                if (current instanceof BaseFragment) {
                    ((BaseFragment) current).onBackForeground();
                }
            }
        });
    }

    /** 页面销毁时把它从栈里去掉（已经不在栈里也没关系）。 */
    public void onFragmentDestroy(Fragment fragment) {
        synchronized (mStack) {
            mStack.remove(fragment);
        }
    }

    private FragmentTransaction beginTransaction() {
        FragmentActivity activity = mActivity.get();
        // Checking isDestroyed drops changes for a destroyed activity instead of starting a
        // transaction on it.
        if (activity == null || activity.isDestroyed()) {
            Log.w(TAG, "host activity is gone, page change dropped");
            return null;
        }
        return activity.getSupportFragmentManager().beginTransaction();
    }

    private int containerId() {
        FragmentActivity activity = mActivity.get();
        // The container id is looked up by name at run time in the host app's package.
        return activity.getResources().getIdentifier("fragment_container", "id", activity.getPackageName());
    }

    private void runOnUi(Runnable runnable) {
        FragmentActivity activity = mActivity.get();
        if (activity == null) {
            Log.w(TAG, "no host activity, page change dropped");
            return;
        }
        // runOnUiThread runs the task right away when already on the UI thread, and otherwise
        // posts it.
        activity.runOnUiThread(runnable);
    }
}
