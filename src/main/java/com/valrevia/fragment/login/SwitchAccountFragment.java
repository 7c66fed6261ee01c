/*
 * Lists the accounts saved on this device and signs in with the one tapped. On inflation it reads
 * the stored records through the inherited readAccountInfoFromFile, filters and sorts them into
 * mAccounts, and builds one TextView row per record whose tag is its index in that list. A tap
 * resolves the record and calls the inherited token or password login. The other-account link
 * opens a fresh AccountLoginFragment with auto-login turned off.
 */
package com.valrevia.fragment.login;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.utils.QGSdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 切换帐号页（SwitchAccountActivity 的默认页）：列出本机保存的帐号（最近登录的在前），
 * 点一个就用它登录（密码帐号走帐号密码登录，token 帐号走 token 登录）；也可去登录其他帐号。
 */
public class SwitchAccountFragment extends AccountLoginFragment {
    private static final String TAG = "quickgame";
    private LinearLayout mListView;
    private TextView mEmptyView;
    private TextView mOtherView;
    private final List<JSONObject> mAccounts = new ArrayList<JSONObject>();

    @Override
    protected void onRootViewInflated(View root) {
        mListView = (LinearLayout) findView("R.id.qg_switch_account_list");
        mEmptyView = (TextView) findView("R.id.qg_switch_account_empty");
        mOtherView = (TextView) findView("R.id.qg_switch_account_other");
        mOtherView.setOnClickListener(listener);
        // The list is cleared before refilling so that a second inflation does not double the
        // records.
        mAccounts.clear();
        JSONArray array = readAccountInfoFromFile();
        for (int i = 0; i < array.length(); i++) {
            JSONObject ob = array.optJSONObject(i);
            // A record is kept only when it is not flagged deleted (flag value 1) and both account
            // and password are non-empty, so a record without a password is hidden even if its
            // account is set.
            if (ob != null && ob.optInt(SP_ACCOUNT_DELETED, 0) != 1 && !TextUtils.isEmpty(ob.optString("account"))
                    && !TextUtils.isEmpty(ob.optString("password"))) {
                mAccounts.add(ob);
            }
        }
        Collections.sort(mAccounts, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                // Records sort newest first by loginTime, and a record without loginTime reads as
                // 0 and sorts last, e.g. times 300, 0, 120 list as 300, 120, 0.
                return Long.compare(b.optLong("loginTime"), a.optLong("loginTime"));
            }
        });
        mEmptyView.setVisibility(mAccounts.isEmpty() ? View.VISIBLE : View.GONE);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < mAccounts.size(); i++) {
            TextView item = new TextView(mActivity);
            item.setText(mAccounts.get(i).optString("account"));
            item.setTextSize(16);
            item.setTextColor(0xFF222222);
            // Padding is 16dp by 12dp converted to pixels, e.g. density 2.0 gives 32 px at the
            // sides and 24 px at top and bottom.
            item.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            // The tag is the row's index into mAccounts and is read back on click, so mAccounts
            // must not be reordered after the rows are built.
            item.setTag(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWith(mAccounts.get((Integer) v.getTag()));
                }
            });
            mListView.addView(item);
        }
    }

    private void loginWith(JSONObject record) {
        String account = record.optString("account");
        String password = record.optString("password");
        Log.d(TAG, "SwitchAccountFragment login " + account);
        // For a stored token credential the password field holds the token, which is passed to
        // autoLoginByToken as is; otherwise it holds the password AES-encrypted with
        // ACCOUNT_AES_KEY, which is decrypted before login.
        if (isStoredTokenCredential(account, record, password)) {
            autoLoginByToken(password, 0);
        } else {
            login(account, QGSdkUtils.decryptAES(password, ACCOUNT_AES_KEY));
        }
    }

    @Override
    public void onClicks(int id) {
        if (id == mOtherView.getId()) {
            // 换一个帐号：登录页不要自动登录上次的帐号
            NutLoginManager.getInstance().isAutoLogin = false;
            QGFragmentManager.getInstance(mActivity).add(new AccountLoginFragment());
        }
    }

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_switch_account";
    }

    @Override
    protected String getTitle() {
        return "R.string.qg_switch_account_title";
    }
}
