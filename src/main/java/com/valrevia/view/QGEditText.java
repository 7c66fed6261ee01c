/*
 * Adds nothing to EditText; only the constructor used for XML inflation exists.
 */
package com.valrevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * SDK 页面的输入框（帐号、密码、验证码），在布局里使用。
 */
public class QGEditText extends EditText {

    public QGEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
