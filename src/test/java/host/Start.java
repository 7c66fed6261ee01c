/*
 * Runs the whole start of the game under Robolectric with native graphics and prints what a player
 * would see. The game activity is built with StatsServer and ChannelServer running, the plug-ins
 * are created and login is requested, and each activity started in turn is followed until none is
 * left. The test then prints the visible text of the last activity and of any open dialog, the
 * toasts, the results passed toward the native game and both servers' logs, and saves a drawing of
 * the screen as a PNG. Nothing is asserted; the output is meant for reading.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.lib.QsmyActivity;
import org.cocos2dx.plugin.IAPJianGuo;
import org.cocos2dx.plugin.IAPWrapper;
import org.cocos2dx.plugin.UserJianGuo;
import org.cocos2dx.plugin.UserWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.ChannelServer;
import standin.StatsServer;

/** The README's start: the game in its host, with the stand-in servers, doing what the absent native side does first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Both servers must be running before the activity starts, because its start sends
        // requests to them.
        StatsServer.start();
        ChannelServer.start();
        Activity top = Robolectric.buildActivity(QsmyActivity.class).setup().get();
        // Runs the main looper for about 1.5 s so that answers from network threads reach their
        // callbacks.
        Host.settle(1500);
        // the native game: plugin-x builds the plug-ins with the activity, then asks for login
        UserJianGuo user = new UserJianGuo(top);
        new IAPJianGuo(top);
        user.login();
        Host.settle(1500);
        // Host.follow builds the activity that the current top asked to start; the loop ends when
        // the newest activity starts none, which leaves top as the screen in front.
        for (Activity next = Host.follow(top); next != null; next = Host.follow(top)) {
            top = next;
            Host.settle(1500);
        }
        System.out.println("== activity: " + top.getClass().getName());
        print(top.getWindow().getDecorView(), "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            print(dialog.getWindow().getDecorView(), "   ");
        }
        System.out.println("== toasts: " + ShadowToast.shownToastCount() + (ShadowToast.shownToastCount() > 0 ? ", last: " + ShadowToast.getTextOfLatestToast() : ""));
        System.out.println("== to the native game: user " + UserWrapper.results + ", pay " + IAPWrapper.results);
        System.out.println("== stats stand-in:\n" + String.join("\n", StatsServer.log()));
        System.out.println("== channel stand-in:\n" + String.join("\n", ChannelServer.log()));
        View root = top.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, which a root that was never laid out
        // would have, so each dimension is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the test run.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: " + png.getAbsolutePath());
    }

    /**
     * Prints, depth first, the text of each visible TextView, including subclasses such as
     * buttons; an invisible view hides its whole subtree, and the indent stays the same at every
     * depth.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
