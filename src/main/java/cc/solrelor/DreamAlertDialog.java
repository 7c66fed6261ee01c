/*
 * A themed two-button message dialog. The constructor sets its layout at once, so setMessage and
 * both button setters can look up their views right after construction and write text and click
 * listeners onto them.
 */
package cc.solrelor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cc.solrelor.qinsmoon.R;

/**
 * A message with two buttons; the button listeners close the dialog themselves.
 */
public class DreamAlertDialog extends Dialog {

    public DreamAlertDialog(Context context) {
        super(context, R.style.QSMYcustomDialog);
        setContentView(R.layout.qsmy_alert_dialog);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.qsmy_alert_show_txt)).setText(message);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        setButton(R.id.qsmy_alert_left, text, listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        setButton(R.id.qsmy_alert_right, text, listener);
    }

    /**
     * Both button setters use this. A later call for the same side replaces the earlier label and
     * listener.
     */
    private void setButton(int id, String text, View.OnClickListener listener) {
        TextView button = (TextView) findViewById(id);
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
