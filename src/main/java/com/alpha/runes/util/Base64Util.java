/*
 * Wraps Android Base64 decoding so that it never throws: empty text and malformed text both give a
 * zero-length array.
 */
package com.alpha.runes.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

public class Base64Util {
    /** 空串或非法内容返回空数组 */
    public static byte[] decode(String str) {
        if (TextUtils.isEmpty(str)) {
            return new byte[0];
        }
        try {
            return Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e("Base64Util", "decode failed: " + e.getMessage());
            return new byte[0];
        }
    }
}
