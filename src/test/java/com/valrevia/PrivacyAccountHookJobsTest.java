package com.valrevia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.valrevia.utils.AntiHookUtil;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.AddAccountDialog;
import com.valrevia.view.PrivaceDialogLayout;

import org.cocos2dx.lib.QsmyActivity;
import org.cocos2dx.plugin.SDKWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.Host;
import standin.*;

/** Privacy consent at the SDK's start, the code-built privacy panel, the add-account dialog and the hook checks. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAccountHookJobsTest {

    @Test
    public void consentAtStartOpensBothDocumentsAndAgreeIsSaved() throws Exception {
        QsmyActivity game = start();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        TextView text = consent.findViewById(id(game, "tv_1"));
        // Each row: the link words in the consent text, the title the notice screen must show, and
        // the meta-data key holding the document URL.
        String[][] docs = {{"【用户协议】", "用户协议", "QG_USER_URL"}, {"【隐私政策】", "隐私政策", "QG_PRIVACY_URL"}};
        for (String[] doc : docs) {
            tap(text, doc[0]);
            Activity notice = Host.follow(game);
            assertEquals(doc[1], ((TextView) notice.findViewById(id(game, "qg_notice_title"))).getText().toString());
            String url = QGSdkUtils.getMetaData(game, doc[2]);
            assertEquals(url, shadowOf((WebView) notice.findViewById(id(game, "qg_notice_web"))).getLastLoadedUrl());
            // Fetches the URL itself; the \A delimiter reads the whole stream as one token, which
            // must hold the title in an h3 heading.
            assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("<h3>" + doc[1]));
        }
        consent.findViewById(id(game, "tv_agreen")).performClick();
        assertFalse(consent.isShowing());
        // Agree is stored as 1.
        assertEquals("1", QGSdkUtils.getString(game, "showPrivace"));
    }

    @Test
    public void disagreeIsSavedAndNotAskedAgain() throws Exception {
        QsmyActivity game = start();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(id(game, "tv_unagreen")).performClick();
        assertFalse(consent.isShowing());
        // Disagree is stored as 2.
        assertEquals("2", QGSdkUtils.getString(game, "showPrivace"));
        start();
        // The second start showed no new dialog: the latest is still the first one.
        assertSame(consent, ShadowDialog.getLatestDialog());
    }

    @Test
    public void panelOpensItsPagesAndReturns() throws Exception {
        QsmyActivity game = start();
        final PrivaceDialogLayout panel = new PrivaceDialogLayout(game); // as in the README
        final Dialog box = new Dialog(game);
        box.setContentView(panel, panel.getMyLayoutParams());
        panel.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a document is open the right button reads 返回 and goes back to the text;
                // otherwise it closes the box.
                if ("返回".equals(panel.getRightButton().getText().toString())) panel.reLoad();
                else box.dismiss();
            }
        });
        box.show();
        assertEquals("同意", panel.getRightButton().getText().toString()); // as its text asks
        for (String[] doc : new String[][]{{"【用户协议】", "QG_USER_URL"}, {"【隐私政策】", "QG_PRIVACY_URL"}}) {
            tap(panel.hintTextView, doc[0]);
            // Runs the work the tap posted before the web view is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(QGSdkUtils.getMetaData(game, doc[1]), shadowOf(panel.webView).getLastLoadedUrl());
            // A document shows the web view and hides both the text and the left button.
            assertTrue(panel.webView.isShown() && !panel.scrollView.isShown() && !panel.getLeftButton().isShown());
            panel.getRightButton().performClick();
            // Going back restores the text and left button and the 同意 label.
            assertTrue(!panel.webView.isShown() && panel.scrollView.isShown() && panel.getLeftButton().isShown());
            assertEquals("同意", panel.getRightButton().getText().toString());
        }
    }

    @Test
    public void addAccountHandsTheNameOrEmpty() {
        QsmyActivity game = start();
        // The dialog's theme comes from init data, so init has to finish first.
        Host.until(SDKWrapper::SDKInited, 10000); // init data: the theme
        final List<String> names = new ArrayList<String>();
        AddAccountDialog d = new AddAccountDialog(game) {
            @Override
            public void onDismiss(String nickName) {
                names.add(nickName);
            }
        };
        d.show();
        Button ok = d.findViewById(id(game, "qg_add_account_btn_confim"));
        EditText edit = d.findViewById(id(game, "qg_add_account_edit"));
        assertFalse(ok.isEnabled());
        edit.setText("剑客二号");
        // The counter shows 4 for the four characters typed.
        assertEquals("4", ((TextView) d.findViewById(id(game, "qg_add_account_res"))).getText().toString());
        ok.performClick();
        // Cancel, then back and an outside touch below, each hand an empty name, so names gains
        // one entry per closing.
        d.findViewById(id(game, "qg_add_account_btn_cancle")).performClick();
        d.show();
        d.onBackPressed();
        // Back's dismissal is posted, so the looper must run before onDismiss is heard.
        shadowOf(Looper.getMainLooper()).idle();
        d.show();
        d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("剑客二号", "", "", ""), names);
        d.show();
        // Deleting clears the field, which disables confirm again.
        d.findViewById(id(game, "qg_add_account_del")).performClick();
        assertFalse(ok.isEnabled());
    }

    @Test
    public void hookChecksAndMonitor() throws Exception {
        QsmyActivity game = start();
        assertFalse(AntiHookUtil.detectHook(game));
        // A process name with a :debug suffix makes detectHook report true, and the monitor
        // started before it must call back within 10 s.
        ShadowApplication.setProcessName(game.getPackageName() + ":debug");
        final CountDownLatch hit = new CountDownLatch(1);
        AntiHookUtil.startAntiHookMonitor(game, new AntiHookUtil.AntiHookCallback() {
            @Override
            public void onHookDetected() {
                hit.countDown();
            }
        });
        assertTrue(AntiHookUtil.detectHook(game));
        assertTrue(hit.await(10, TimeUnit.SECONDS));
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        // The package's signatures are edited in place: the exact value passes, and one differing
        // in its last character fails.
        info.signatures = new Signature[]{new Signature("0a1b")};
        assertTrue(AntiHookUtil.checkSignature(game, "0a1b"));
        assertFalse(AntiHookUtil.checkSignature(game, "0a1c"));
    }

    private static QsmyActivity start() {
        StatsServer.start();
        ChannelServer.start();
        try {
            // Both static flags are reset so the SDK initialises again for this activity.
            for (String flag : new String[]{"isInited", "isCalled"}) {
                Field f = SDKWrapper.class.getDeclaredField(flag);
                f.setAccessible(true);
                f.set(null, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(QsmyActivity.class).setup().get();
    }

    /** A tap on the link covering words. */
    private static void tap(TextView view, String words) {
        // The first ClickableSpan covering the words' range is clicked.
        int at = view.getText().toString().indexOf(words);
        ((Spanned) view.getText()).getSpans(at, at + words.length(), ClickableSpan.class)[0].onClick(view);
    }

    private static int id(Activity a, String name) {
        return QGSdkUtils.getResId(a, "R.id." + name);
    }
}
