/*
 * Carries out requests posted as messages on the main looper. The message's what selects the
 * action, and msg.obj carries its data as one of the message classes below or as a string. The
 * activity is held weakly, and every message is dropped once that activity is gone or finishing.
 * At most one edit box, one video and one web view exist at a time: each show tears down the
 * previous one first, and the fields below are the only record of what is on screen. The activity
 * is expected to forward its onResume and onPause here so the web view and the video follow its
 * lifecycle.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

import cc.solrelor.qinsmoon.R;

/**
 * Runs QsmyHelper's requests on the main thread: input box (1), update dialog (2), video (3, 4),
 * web view (5, 6, 7), exit confirm (8), clipboard (9) and exit now (10).
 */
public class QsmyHandler extends Handler {
    private static final String TAG = "QsmyHandler";
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    // cocos2d-x EditBox: inputFlag 1..4 and returnType 0..4
    private static final int[] INPUT_FLAGS = { 0, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
            InputType.TYPE_TEXT_FLAG_CAP_WORDS, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
            InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS };
    /**
     * Indexed by returnType. showEditBox maps an out-of-range value to index 0, so 0, 1 and
     * invalid values all give DONE.
     */
    private static final int[] IME_ACTIONS = { EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO };

    /**
     * Held weakly so pending messages don't keep a destroyed activity alive; handleMessage checks
     * it before acting.
     */
    private final WeakReference<Activity> mActivity;
    /**
     * Root of the edit overlay, non-null only while an edit box is open; closeEditBox treats it as
     * the open flag.
     */
    private View mEditBox;
    /**
     * The field whose text is sent back on close. It stays set after the root is cleared because
     * closeEditBox reads it last.
     */
    private EditText mEditText;
    /**
     * Whether the open box is multi-line; passed back to the game together with the result.
     */
    private boolean mEditMulti;
    /**
     * Last keyboard height reported to the game. The layout listener uses it to skip repeats, and
     * it is reset to 0 on close.
     */
    private int mKeyboardHeight;
    /**
     * Kept so closeEditBox can unregister exactly this listener from the decor view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener;
    private FrameLayout mVideoLayer;
    private VideoView mVideoView;
    private WebView mWebView;
    /**
     * Non-null only when the web view sits in its own dialog window; removeWebView uses it to
     * choose how to remove the view.
     */
    private Dialog mWebDialog;

    public QsmyHandler(Activity activity) {
        super(Looper.getMainLooper());
        mActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        Activity act = mActivity.get();
        // Messages that arrive after the activity closes are logged and ignored, so no view is
        // touched on a dead window.
        if (act == null || act.isFinishing()) {
            Log.w(TAG, "no activity for message " + msg.what);
            return;
        }
        switch (msg.what) {
            case 1:
                showEditBox(act, (EditBoxMessage) msg.obj);
                break;
            case 2:
                showUpdateDialog(act, (UpadateDialogMessage) msg.obj);
                break;
            case 3:
                playVideo(act, (String) msg.obj);
                break;
            case 4:
                finishVideo();
                break;
            case 5:
                showWebView(act, (WebViewMessage) msg.obj);
                break;
            case 6:
                // A URL is only loaded while a web view from message 5 exists; otherwise it is
                // dropped.
                if (mWebView != null) {
                    mWebView.loadUrl((String) msg.obj);
                }
                break;
            case 7:
                removeWebView();
                break;
            case 8:
                showExitDialog(act);
                break;
            case 9:
                // Copies the string in msg.obj as plain text with the label "qsmy", replacing the
                // current clip.
                ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("qsmy", (String) msg.obj));
                break;
            case 10:
                exitNow(act);
                break;
            default:
                Log.w(TAG, "unknown message " + msg.what);
        }
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    /**
     * Pausing both keeps audio and page work from running while the activity is in the background.
     */
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    // ---------------- 输入框 ----------------

    private void showEditBox(Activity act, final EditBoxMessage m) {
        // Only one edit box at a time: an open one is closed first, which also sends its text back
        // to the game.
        closeEditBox();
        View root = LayoutInflater.from(act).inflate(R.layout.qsmyeditbox, null);
        final EditText edit = (EditText) root.findViewById(R.id.qsmyEditTextInputEditText);
        // y 是输入框下沿到窗口顶部的距离
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(m.width, m.height);
        lp.leftMargin = m.x;
        // The top edge is the given bottom edge minus the height, clamped to 0. For example, y 500
        // and height 80 give 420, and y 50 gives 0.
        lp.topMargin = Math.max(0, m.y - m.height);
        edit.setLayoutParams(lp);
        if (m.fontSize > 0) {
            // fontSize is in pixels; a value of 0 or less keeps the layout's text size.
            edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m.fontSize);
        }
        // The alpha byte is forced to full, so an RGB colour given without alpha still shows.
        edit.setTextColor(0xFF000000 | m.fontColor);
        edit.setBackgroundColor(0xFF000000 | m.backgroundColor);
        // alignment 1 centres the text, 2 aligns it right, and any other value aligns it left.
        int h = m.alignment == 1 ? Gravity.CENTER_HORIZONTAL : (m.alignment == 2 ? Gravity.RIGHT : Gravity.LEFT);
        edit.setGravity(h | (m.isMulti ? Gravity.TOP : Gravity.CENTER_VERTICAL));
        edit.setInputType(inputType(m));
        // inputFlag 0 masks the text as a password; inputType adds no INPUT_FLAGS entry for 0.
        if (m.inputFlag == 0) {
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // NO_EXTRACT_UI keeps the IME from opening its own full-screen editor in landscape, so the
        // box stays where the game placed it.
        edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | IME_ACTIONS[m.returnType >= 0 && m.returnType < 5 ? m.returnType : 0]);
        // Length is capped only for a positive maxLength; the new filter replaces any filters set
        // by the layout.
        if (m.maxLength > 0) {
            edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(m.maxLength) });
        }
        edit.setText(m.text);
        edit.setSelection(edit.length());
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL comes from the enter key. In a multi-line box, returning false lets
                // enter insert a newline; any other action, or enter in a single-line box, ends
                // the edit.
                if (m.isMulti && actionId == EditorInfo.IME_NULL) {
                    return false; // 多行时回车换行
                }
                closeEditBox();
                return true;
            }
        });
        View.OnClickListener done = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditBox();
            }
        };
        // Tapping the overlay outside the field, or the helper label, also ends the edit.
        root.setOnClickListener(done);
        root.findViewById(R.id.qsmyEditTextAidTextView).setOnClickListener(done);

        // 键盘弹出后把游戏画面抬到键盘上方
        final View decor = act.getWindow().getDecorView();
        mKeyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decor.getWindowVisibleDisplayFrame(r);
                // Keyboard height is the window height from the message minus the bottom of the
                // visible frame, for example 1080 - 700 = 380.
                int kb = m.windowsHeight - r.bottom;
                // Zero or less means no keyboard. The game is told only of positive heights that
                // changed, so a keyboard that stays open isn't reported on every layout pass.
                if (kb > 0 && kb != mKeyboardHeight) {
                    mKeyboardHeight = kb;
                    QsmyHelper.sCocos2dxHelperListener.adjustEditTextMultiGLSurfaceView(kb);
                }
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardListener);

        // The overlay covers the whole content area so the outside tap can be caught.
        act.addContentView(root, new ViewGroup.LayoutParams(MATCH, MATCH));
        mEditBox = root;
        mEditText = edit;
        mEditMulti = m.isMulti;
        // Focus comes before showSoftInput, which acts on the focused view.
        edit.requestFocus();
        ((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit,
                InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Maps the game's input mode to an Android input type. Modes 1..5 ignore isMulti and
     * inputFlag.
     */
    private static int inputType(EditBoxMessage m) {
        switch (m.inputMode) {
            case 1:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case 2:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            case 3:
                return InputType.TYPE_CLASS_PHONE;
            case 4:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            case 5:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED;
            default:
                // Mode 0 and unknown modes give plain text, multi-line when the box is.
                int type = InputType.TYPE_CLASS_TEXT | (m.isMulti ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0);
                // inputFlag 1..4 adds its flag; 0, which means password, and any other value add
                // nothing.
                return m.inputFlag > 0 && m.inputFlag < 5 ? type | INPUT_FLAGS[m.inputFlag] : type;
        }
    }

    /** Closing ends the edit: the text goes back to the game and the game view returns to full size. */
    private void closeEditBox() {
        // Already closed: repeated calls from the editor action and the click listeners do
        // nothing.
        if (mEditBox == null) {
            return;
        }
        View root = mEditBox;
        // Cleared before the callbacks below, so a call that re-enters during them returns early.
        mEditBox = null;
        Activity act = mActivity.get();
        // Without the activity, the keyboard and the listener are left alone, but the overlay is
        // still removed and the result still sent.
        if (act != null) {
            ((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            act.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardListener);
        }
        ((ViewGroup) root.getParent()).removeView(root);
        // Reset so the next box reports its keyboard height even if the height is the same.
        mKeyboardHeight = 0;
        String text = mEditText.getText().toString();
        Log.d(TAG, "edit box result: " + text);
        // The game sees the result first, then the hide, then the restore of its view to normal
        // size.
        QsmyHelper.setEditTextMultiDialogResult(mEditMulti, text);
        QsmyHelper.hideEditText(mEditMulti);
        QsmyHelper.revertGLSurfaceView();
    }

    // ---------------- 更新提示 ----------------

    private void showUpdateDialog(final Activity act, UpadateDialogMessage m) {
        // A new dialog is created on each call, so two messages show two dialogs.
        final Dialog dialog = new Dialog(act, R.style.UpadateDialog);
        dialog.setContentView(R.layout.qsmy_notice_dialog);
        // An empty title keeps the layout's default text.
        if (!TextUtils.isEmpty(m.title)) {
            ((TextView) dialog.findViewById(R.id.upadategame_title_text)).setText(m.title);
        }
        ((TextView) dialog.findViewById(R.id.upadategame_content_text)).setText(m.message);
        dialog.findViewById(R.id.upadategame_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.upadategame_comfirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 没有下载地址：到应用市场更新
                try {
                    // A market details link for this app's package. If no app can handle it, the
                    // exception is caught and only logged.
                    act.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + act.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "no app market", e);
                }
            }
        });
        dialog.show();
    }

    // ---------------- 视频 ----------------

    private void playVideo(Activity act, String path) {
        // Replaces any video already playing, without telling the game that it finished.
        finishVideo();
        mVideoLayer = new FrameLayout(act);
        mVideoLayer.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(act);
        mVideoLayer.addView(mVideoView, new FrameLayout.LayoutParams(MATCH, MATCH, Gravity.CENTER));
        // Completion, error and a tap all end in videoPlayFinished, which notifies the game once.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoPlayFinished();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "video error " + what + "," + extra);
                videoPlayFinished();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        // 点击跳过
        mVideoLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayFinished();
            }
        });
        act.addContentView(mVideoLayer, new ViewGroup.LayoutParams(MATCH, MATCH));
        mVideoView.setVideoPath(path);
        mVideoView.start();
    }

    private void videoPlayFinished() {
        // The null check makes a second end event, such as a tap just as the video completes, do
        // nothing.
        if (mVideoView != null) {
            finishVideo();
            QsmyHelper.OnVideoPlayFinished();
        }
    }

    /**
     * Teardown used by message 4 and by playVideo; unlike videoPlayFinished, it does not notify
     * the game.
     */
    private void finishVideo() {
        if (mVideoView == null) {
            return;
        }
        mVideoView.stopPlayback();
        ((ViewGroup) mVideoLayer.getParent()).removeView(mVideoLayer);
        mVideoView = null;
        mVideoLayer = null;
    }

    // ---------------- 网页 ----------------

    private void showWebView(final Activity act, WebViewMessage m) {
        // Only one web view at a time: the old one is removed and destroyed first.
        removeWebView();
        mWebView = (WebView) LayoutInflater.from(act).inflate(R.layout.qsmy_web_view, null);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this view instead of in an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        // The game measures y from the bottom. For example, screen height 1080, y 100 and h 600
        // give a top of 380.
        int top = QsmyHelper.screenHeight - m.y - m.h; // y 自底向上
        // The view is either embedded in the activity content at these margins or shown in a
        // separate dialog window at the same spot.
        if (m.layerOnGLSurfaceView) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(m.w, m.h, Gravity.TOP | Gravity.LEFT);
            lp.leftMargin = m.x;
            lp.topMargin = top;
            act.addContentView(mWebView, lp);
        } else {
            mWebDialog = new Dialog(act, R.style.QSMY_Theme_NoBackGround_NoAnimation);
            mWebDialog.setContentView(mWebView);
            // Not cancelable, so back does not dismiss the dialog; the key listener below handles
            // back instead.
            mWebDialog.setCancelable(false);
            // 返回键照样交给游戏
            mWebDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    // Only the down event is forwarded, but both down and up are consumed, so the
                    // dialog never acts on back.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        act.onKeyDown(keyCode, event);
                    }
                    return true;
                }
            });
            WindowManager.LayoutParams wlp = mWebDialog.getWindow().getAttributes();
            // Top-left gravity makes x and y offsets from the window's top-left corner; the width
            // and height are in pixels.
            wlp.gravity = Gravity.TOP | Gravity.LEFT;
            wlp.x = m.x;
            wlp.y = top;
            wlp.width = m.w;
            wlp.height = m.h;
            mWebDialog.getWindow().setAttributes(wlp);
            mWebDialog.show();
        }
    }

    private void removeWebView() {
        if (mWebView == null) {
            return;
        }
        // The removal path depends on how showWebView placed the view.
        if (mWebDialog != null) {
            mWebDialog.dismiss();
            mWebDialog = null;
        } else {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        // Destroyed after being detached; the field is cleared so message 6 no longer loads into
        // it.
        mWebView.destroy();
        mWebView = null;
    }

    // ---------------- 退出 ----------------

    private void showExitDialog(final Activity act) {
        // The texts come from string resources; cancel has no listener and only closes the dialog.
        new AlertDialog.Builder(act).setMessage(R.string.exitGameDialogMessage)
                .setPositiveButton(R.string.exitGameDialogComfir, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitNow(act);
                    }
                }).setNegativeButton(R.string.exitGameDialogCancel, null).show();
    }

    private void exitNow(Activity act) {
        // A QsmyActivity gets its onQuit call before finishing; any other activity is only
        // finished.
        if (act instanceof QsmyActivity) {
            ((QsmyActivity) act).onQuit();
        }
        act.finish();
    }

    // ---------------- 消息 ----------------

    public static class EditBoxMessage {
        public final boolean isMulti;
        public final String text;
        /**
         * Data for message 1, in pixels. x, width and height place the field, and y is its bottom
         * edge measured from the window top.
         */
        public final int inputMode, inputFlag, returnType, maxLength, x, y, width, height;
        /**
         * fontColor and backgroundColor are RGB with alpha forced on, alignment is 0..2, and
         * windowsHeight is the full window height used to measure the keyboard.
         */
        public final int fontSize, fontColor, backgroundColor, alignment, windowsHeight;

        public EditBoxMessage(boolean isMulti, String text, int inputMode, int inputFlag, int returnType,
                int maxLength, int x, int y, int width, int height, int fontSize, int fontColor,
                int backgroundColor, int alignment, int windowsHeight) {
            this.isMulti = isMulti;
            this.text = text;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.fontSize = fontSize;
            this.fontColor = fontColor;
            this.backgroundColor = backgroundColor;
            this.alignment = alignment;
            this.windowsHeight = windowsHeight;
        }
    }

    /**
     * Data for message 2: an optional title and the message text.
     */
    public static class UpadateDialogMessage {
        public final String title;
        public final String message;

        public UpadateDialogMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    public static class WebViewMessage {
        /**
         * Pixel rectangle for message 5; y is measured from the bottom of the screen.
         */
        public final int x, y, w, h;
        /**
         * True embeds the view in the activity content; false puts it in its own dialog window.
         */
        public final boolean layerOnGLSurfaceView;

        public WebViewMessage(int x, int y, int w, int h, boolean layerOnGLSurfaceView) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.layerOnGLSurfaceView = layerOnGLSurfaceView;
        }
    }
}
