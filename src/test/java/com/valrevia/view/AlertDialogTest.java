/*
 * Checks view.AlertDialog: an empty label hides its button, a click on the shown button reaches
 * the set listener, and onDismiss runs both when the listener dismisses the dialog and when the
 * close button does.
 */
package com.valrevia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.valrevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

    /** An empty label hides its button; the shown one reaches the listener; any close calls onDismiss. */
    @Test
    public void emptyLabelHidesButtonAndEveryCloseCallsOnDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder log = new StringBuilder();
        // The third text argument is the left label; because it is empty, the left button is
        // hidden while the right one shows.
        final AlertDialog dialog = new AlertDialog(activity, null, "提示", "内容", "", "我知道了") {
            @Override
            public void onDismiss() {
                log.append("dismissed;");
            }
        };
        dialog.setClickListener(new AlertDialog.onClick() {
            @Override
            public void onLeftClick() {
                log.append("left;");
            }

            @Override
            public void onRightClick() {
                log.append("right;");
                // The listener closes the dialog itself, so the log shows its own entry before the
                // dismissal entry.
                dialog.dismiss();
            }
        });
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.qg_alert_left).getVisibility());
        dialog.findViewById(R.id.qg_alert_right).performClick();
        // Runs any work the dismissal posted to the main looper before the log is read.
        ShadowLooper.idleMainLooper();
        assertEquals("right;dismissed;", log.toString());

        // The same dialog is shown again; the close button dismisses it without going through the
        // listener, yet onDismiss still adds a second entry.
        dialog.show();
        dialog.findViewById(R.id.qg_alert_close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("right;dismissed;dismissed;", log.toString());
    }
}
