/*
 * Checks QGSdkUtils' two stores and its resource lookup. The two-argument getString and saveString
 * use the SharedPreferences file named quickgame, which PreferencesUtil also writes.
 * writeStringToFile and the three-argument getString use a separate file store, where each write
 * replaces the content. Account records are kept there as a JSON array with AES-encrypted
 * passwords, and getResId maps strings of the form R.type.name to ids.
 */
package com.valrevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valrevia.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QGSdkUtilsTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesAreTheQuickgameFile() {
        // A key never saved reads as an empty string, not null.
        assertEquals("", QGSdkUtils.getString(c, "dontShow"));
        QGSdkUtils.saveString(c, "dontShow", "1");
        PreferencesUtil.saveBoolean(c, "alphaSpeed", true);
        // BaseFragment reads the file "quickgame" directly
        assertEquals("1", c.getSharedPreferences("quickgame", 0).getString("dontShow", null));
        assertTrue(c.getSharedPreferences("quickgame", 0).getBoolean("alphaSpeed", false));
    }

    @Test
    public void savedAccountRecords() throws Exception {
        // When nothing has been written, the file store returns the passed default, here null.
        assertNull(QGSdkUtils.getString(c, "ACCOUNT_INFO", null));
        // The same key string must be passed to encryptAES and decryptAES for the round trip
        // below.
        String key = "YOUR_AES_KEY_16B";
        JSONArray list = new JSONArray().put(new JSONObject().put("account", "a1")
                .put("password", QGSdkUtils.encryptAES("pw1", key)));
        QGSdkUtils.writeStringToFile(c, list.toString(), "ACCOUNT_INFO");
        // update: a second account is appended after the first
        list.put(new JSONObject().put("account", "a2").put("password", "0123456789abcdef0123456789abcdef01234567"));
        // The whole array is written again; the read below finds both records, so this write
        // replaces the stored text with the longer list.
        QGSdkUtils.writeStringToFile(c, list.toString(), "ACCOUNT_INFO");
        JSONArray back = new JSONArray(QGSdkUtils.getString(c, "ACCOUNT_INFO", null));
        assertEquals("a1", back.getJSONObject(0).getString("account"));
        assertEquals("a2", back.getJSONObject(1).getString("account"));
        assertEquals("pw1", QGSdkUtils.decryptAES(back.getJSONObject(0).getString("password"), key));
        // a token is no cipher text: decrypting it gives "" (BaseFragment keeps it as a token)
        assertEquals("", QGSdkUtils.decryptAES(back.getJSONObject(1).getString("password"), key));
        // the shared file and the preferences are separate stores
        assertEquals("", QGSdkUtils.getString(c, "ACCOUNT_INFO"));
        // Saving to the preferences under the same name leaves the file's two records untouched.
        QGSdkUtils.saveString(c, "ACCOUNT_INFO", "[]");
        assertEquals(2, new JSONArray(QGSdkUtils.getString(c, "ACCOUNT_INFO", null)).length());
        // delete
        QGSdkUtils.writeStringToFile(c, "[]", "ACCOUNT_INFO");
        assertEquals("[]", QGSdkUtils.getString(c, "ACCOUNT_INFO", null));
    }

    @Test
    public void resourcesByName() {
        assertEquals(R.string.app_name, QGSdkUtils.getResId(c, "R.string.app_name"));
        assertEquals(R.layout.notification, QGSdkUtils.getResId(c, "R.layout.notification"));
        // A name with no such resource gives 0 rather than an exception.
        assertEquals(0, QGSdkUtils.getResId(c, "R.id.no_such_view"));
        // Without the R.type. prefix the name is not found, and the result is 0.
        assertEquals(0, QGSdkUtils.getResId(c, "app_name"));
    }
}
