/*
 * Tests the views the game activity shows when QsmyHelper is called the way the native game calls
 * it: the edit box, the update dialog, full-screen video and the web view. Private statics are
 * reached by reflection through jni, public ones are called directly, and after each call the main
 * looper is idled so the posted UI work has been done. Calls that would go to native code are read
 * back from the log under the Cocos2dxActivity tag, and setUp clears the log so only the current
 * test's calls count.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cc.solrelor.qinsmoon.R;

/** The views QsmyHandler shows for the native game's requests. */
@RunWith(RobolectricTestRunner.class)
public class QsmyHandlerTest {
    /**
     * A fresh activity is built for each test, and views are looked up in it.
     */
    private QsmyActivity act;

    @Before
    public void start() {
        act = Robolectric.buildActivity(QsmyActivity.class).setup().get();
        // Lets the work posted during start finish before the log is cleared.
        idle();
        ShadowLog.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // as the native side calls QsmyHelper's private statics
    private static void jni(String name, Object... args) throws Exception {
        // Every declared method with this name is invoked with the same arguments, so an overload
        // with a different signature would make invoke throw.
        for (Method m : QsmyHelper.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(null, args);
            }
        }
        idle();
    }

    // calls that reached the absent native game
    private static String nativeCalls() {
        String s = "";
        // Each logged message becomes one line, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxActivity")) {
            s += item.msg + "\n";
        }
        return s;
    }

    @Test
    public void editBoxSendsItsTextBack() throws Exception {
        // The fourteen arguments follow the native call's signature; only the initial text and the
        // length limit are checked below.
        jni("showEditTextDialog", "旧名字", false, 0, 2, 1, 4, 10, 300, 400, 60, 24, 0xffffff, 0x333333, 0);
        EditText edit = (EditText) act.findViewById(R.id.qsmyEditTextInputEditText);
        assertEquals("旧名字", edit.getText().toString());
        // Five characters are set; the result below keeps only the first four.
        edit.setText("新名字很长"); // maxLength 4
        act.findViewById(R.id.qsmyEditTextAidTextView).performClick();
        idle();
        // Confirming removes the edit box layout from the activity.
        assertNull(act.findViewById(R.id.qsmyEditTextLayoutRoot));
        // The first log entry under the QsmyHandler tag carries the text sent back.
        assertEquals("edit box result: 新名字很", ShadowLog.getLogsForTag("QsmyHandler").get(0).msg);
        assertTrue(nativeCalls().contains("nativeSetEditTextDialogResult"));
        assertTrue(nativeCalls().contains("nativeHideEditText"));
    }

    @Test
    public void updateDialog() throws Exception {
        jni("showUpadateDialog", "新版本 8.0.2", "修复了已知问题");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("新版本 8.0.2", ((TextView) d.findViewById(R.id.upadategame_title_text)).getText().toString());
        assertEquals("修复了已知问题", ((TextView) d.findViewById(R.id.upadategame_content_text)).getText().toString());
        // Confirming closes the dialog and opens the store page for the game's package.
        d.findViewById(R.id.upadategame_comfirm_btn).performClick();
        assertFalse(d.isShowing());
        assertEquals("market://details?id=cc.solrelor.qinsmoon.jzcy", shadowOf(act).getNextStartedActivity().getDataString());
    }

    private VideoView shownVideo() {
        ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
        // The video is the first child of the last view added to the content frame; null means it
        // has been removed.
        View v = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        return v instanceof VideoView ? (VideoView) v : null;
    }

    @Test
    public void videoPlaysToTheEndOrIsStopped() {
        QsmyHelper.playVideo("/sdcard/qsmy/op.mp4");
        idle();
        VideoView video = shownVideo();
        assertEquals("/sdcard/qsmy/op.mp4", shadowOf(video).getVideoPath());
        // Invoking the completion listener with no player acts as the end of playback.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle();
        assertNull(shownVideo());
        // A finished video is removed, and the native game is told.
        assertTrue(nativeCalls().contains("nativeOnVideoPlayedFinished"));

        // Cleared so that the forced stop below is checked on its own.
        ShadowLog.clear();
        QsmyHelper.playVideo("/sdcard/qsmy/op.mp4");
        idle();
        QsmyHelper.finishVideoEnforce();
        idle();
        assertNull(shownVideo());
        // A forced stop removes the video without any native call.
        assertEquals("", nativeCalls());
    }

    @Test
    public void webViewShowUpdateRemove() {
        QsmyHelper.displayWebView(20, 100, 400, 300, true);
        idle();
        WebView web = (WebView) act.findViewById(R.id.web_qsmy);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
        // The top margin is screenHeight − 400; with y 100 and height 300, that puts the view's
        // bottom edge 100 above the bottom of the screen, while x, width and height are used as
        // given.
        assertEquals(Arrays.asList(20, QsmyHelper.screenHeight - 400, 400, 300),
                Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));

        QsmyHelper.updateURL("http://sdkapi.nut.example:8090/notice");
        idle();
        // updateURL loads the new address into the same web view.
        assertEquals("http://sdkapi.nut.example:8090/notice", shadowOf(web).getLastLoadedUrl());

        QsmyHelper.removeWebView();
        idle();
        // Removing detaches the view and clears the showing flag.
        assertNull(act.findViewById(R.id.web_qsmy));
        assertFalse(QsmyHelper.mIsWebViewShowing);
    }
}
