/*
 * Turns Base64 ciphertext into text in one pass: Base64Util decodes it, a cipher keyed with the
 * UTF-8 bytes of KEY decrypts it, and the result is read as UTF-8.
 */
package com.alpha.runes.util;

import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密加速服务端返回的 data（Base64 的 AES/ECB/PKCS5Padding 密文）
 */
public class AESUtils {
    private static final String KEY = "alpha_runes_aes!";

    /** 空串或解密失败返回 "" */
    public static String decrypt(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64Util.decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("AESUtils", "decrypt failed: " + e);
            return "";
        }
    }
}
