/*
 * Told when the MiniRunesFloatBallManager speed dialog closes, whatever closed it.
 */
package com.alpha.runes.dialog;

public interface DialogDismissListener {
    void dismiss();
}
