// Plain stand-in for the cocos2d-x engine, which is not rebuilt: only the members the game calls.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
    public Cocos2dxEditText(Context context) {
        super(context);
    }
}
