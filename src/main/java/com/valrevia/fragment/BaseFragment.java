/*
 * Provides an abstract base for SDK screens and a set of static helpers for saved accounts and
 * login or certification flow. Each instance inflates a layout looked up by a resource-style name
 * such as "R.layout.x" and keeps the host activity in a static field, which all instances and
 * static helpers share; the last attach or setMyActivity call wins. Account saving reads two
 * stores (QGSdkUtils.getString and the private "quickgame" preferences), splits records into
 * password and token lists, drops the current account, then writes merged results back.
 * Certification runs getProductConfig, then autoLogin, which may call getAccount, whose success
 * calls checkCert to pick the next screen or finish the activity.
 */
package com.valrevia.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valrevia.NutManager;
import com.valrevia.activity.LoginActivity;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.auth.DeviceChangedFragment;
import com.valrevia.fragment.auth.FaceRecognitionFragment;
import com.valrevia.fragment.auth.RealNameAuthFragment;
import com.valrevia.fragment.login.SwitchAccountFragment;
import com.valrevia.fragment.usercenter.BindPhoneFailedFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.plugin.PluginManager;
import com.valrevia.plugin.PluginNode;
import com.valrevia.plugin.PluginStatus;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.AlertDialog;
import com.valrevia.view.QGEditText;
import com.valrevia.view.QGTitleBar;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the layout name, the title and onRootViewInflated; everything else here is
 * shared behaviour. Static helpers depend on mActivity being set by onAttach or setMyActivity
 * before they run.
 */
public abstract class BaseFragment extends com.valrevia.skin.manager.base.BaseFragment {


    /**
     * Marks which trigger started certification. autoLogin branches on it: ON_PAY and ON_FLAOTVIEW
     * do nothing in sub-account mode, ON_LOGIN may auto-login or finish the activity, and
     * ON_LIMITED sets isFromLimited and routes unverified users to RealNameAuthFragment.
     */
    public enum CerificationNode {ON_LOGIN, ON_PAY, ON_FLAOTVIEW, ON_LIMITED}

    protected QGTitleBar mTitleBar;
    /**
     * Starts true; forceBack sets it back to true before going back.
     */
    protected boolean mIsSupportBack = true;
    protected LayoutInflater mInflater;
    protected View mRoot;
    /**
     * Static, so one activity reference is shared by every fragment and by the static account and
     * certification helpers.
     */
    protected static FragmentActivity mActivity;
    protected Object mTag;
    /**
     * Keys and values stored inside each account JSON record: "deleted" set to 1 marks a removed
     * account, and "passwordType" holds either "password" or "token".
     */
    protected static final String SP_ACCOUNT_DELETED = "deleted";
    protected static final String SP_PASSWORD_TYPE = "passwordType";
    protected static final String SP_PASSWORD_TYPE_PASSWORD = "password";
    protected static final String SP_PASSWORD_TYPE_TOKEN = "token";
    /**
     * Allows only one autoLogin request from getAccount at a time. It is cleared in both HTTP
     * callbacks and when building or sending the request throws a RuntimeException.
     */
    private static final AtomicBoolean ACCOUNT_REQUEST_IN_PROGRESS = new AtomicBoolean(false);
    /**
     * Passed to QGSdkUtils.encryptAES and decryptAES for the stored passwords, and used by
     * isEncryptedPassword to tell stored ciphertext from plain input.
     */
    protected static final String ACCOUNT_AES_KEY = "YOUR_AES_KEY_16B";
    private static Dialog dialog;
    private static Toast toast;

    public void setTag(Object obj) {
        mTag = obj;
    }

    public BaseFragment() {
    }

    /**
     * Ignores transit and nextAnim. It picks a fade-in or fade-out animation by resource name,
     * resolved against the static mActivity.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimationUtils.loadAnimation(mActivity, QGSdkUtils.getResId(mActivity, "R.anim.fragment_fade_in"));
        } else {
            return AnimationUtils.loadAnimation(mActivity, QGSdkUtils.getResId(mActivity, "R.anim.fragment_fade_out"));
        }
    }

    public void setMyActivity(FragmentActivity activity) {
        // Assigns the static field, so the change is seen by every BaseFragment and by the static
        // helpers.
        this.mActivity = activity;
    }

    public boolean isSupportBack() {

        return mIsSupportBack;
    }

    /**
     * Both onAttach overloads store the host before calling super. The cast requires the host to
     * be a FragmentActivity; any other host throws ClassCastException.
     */
    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        mActivity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        Log.d("quickgame", "use normal method onAttach");
        mActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * Inflates the subclass layout by name without attaching it to the container. It then looks up
     * an optional title bar with id qg_title_bar and hands the root to the subclass hook before
     * returning it. updateTitle checks the title bar for null because a layout may not contain
     * one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        if (isAdded())
            mRoot = mInflater.inflate(getResId(getRootName()), container, false);

        mTitleBar = (QGTitleBar) mRoot.findViewById(getResId("R.id.qg_title_bar"));

        onRootViewInflated(mRoot);
        return mRoot;
    }

    /**
     * Walks the view tree depth-first and logs every view that has an id. It logs the resource
     * entry name when one can be found, and falls back to the hexadecimal id when
     * getResourceEntryName throws NotFoundException.
     */
    private void printAllViewIds(View view) {
        if (view == null) return;

        // 打印当前控件的ID（如果存在）
        if (view.getId() != View.NO_ID) {
            try {
                // 获取资源ID的名称
                String resourceName = getResources().getResourceEntryName(view.getId());
                Log.d("VIEW_ID", "View: " + view.getClass().getSimpleName() + " ID: " + resourceName + " (" + Integer.toHexString(view.getId()) + ")");
            } catch (Resources.NotFoundException e) {
                // 无法获取资源名称时，直接显示十六进制ID
                Log.d("VIEW_ID", "View: " + view.getClass().getSimpleName() + " ID: " + Integer.toHexString(view.getId()));
            }
        }

        // 递归遍历子View
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                printAllViewIds(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Called from onCreateView after mRoot and mTitleBar are set, so subclasses can use findView
     * here.
     */
    protected abstract void onRootViewInflated(View root);

    /**
     * Must return a three-part name such as "R.layout.name", which getResId splits on dots.
     */
    protected abstract String getRootName();

    /**
     * getTitle may return either a resource-style name or literal text; the String overload of
     * getString resolves only the former.
     */
    public void updateTitle() {
        if (mTitleBar != null) {
            mTitleBar.setTitle(getString(getTitle()));
        }
    }

    protected abstract String getTitle();

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the title each time the fragment resumes, so a title that changed while the
        // fragment was in the background is shown again.
        updateTitle();
    }

    /**
     * Resolves a resource-style name to an id. For example, "R.string.app_name" splits into
     * ["R","string","app_name"], giving type "string" and name "app_name", which are looked up in
     * the app's package. It returns 0 for null input, when there is no context, or when
     * getIdentifier finds nothing. Input with fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and any parts after the third are ignored.
     */
    public int getResId(String resourceName) {
        if (null == resourceName) return 0;

        String[] parts = resourceName.split("\\.");

        String type = parts[1];
        String name = parts[2];
        Context context = getContext();
        if (null == context) return 0;
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Searches only mRoot, so it is usable only after onCreateView. The cast to the caller's type
     * is unchecked, so a wrong type fails at the assignment site.
     */
    public <T extends View> T findView(String resourceName) {
        return (T) mRoot.findViewById(getResId(resourceName));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            QGFragmentManager.getInstance(getActivity()).onFragmentDestroy(this);
        }
    }

    /**
     * Empty hook; subclasses override it.
     */
    public void onBackForeground() {
    }

    public void onBackInvoke() {

    }

    /**
     * Same as forceBack(Class) with no target class.
     */
    public void forceBack() {
        forceBack(null);
    }

    /**
     * Resets mIsSupportBack to true before delegating to back.
     */
    public void forceBack(Class<?> clazz) {
        mIsSupportBack = true;
        back(clazz);
    }

    public void back() {
        back(null);
    }

    /**
     * Delegates to QGFragmentManager for the static activity; a null class is passed through
     * unchanged.
     */
    public void back(Class<?> clazz) {
        QGFragmentManager.getInstance(mActivity).back(clazz);
    }

    /**
     * Receives the id of the view clicked through the shared listener.
     */
    public void onClicks(int id) {
    }

    /**
     * Shared click listener that subclasses attach to their views. It forwards only the view id to
     * onClicks.
     */
    protected View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            onClicks(id);
        }
    };

    /**
     * Reads the stored list with the two-argument getString. An empty or malformed value gives a
     * new empty array, never null.
     */
    protected static JSONArray readAccountInfoFromFile() {
        String accountInfoStr = QGSdkUtils.getString(mActivity, "ACCOUNT_INFO");// 获取accountInfo字符串
        if (TextUtils.isEmpty(accountInfoStr)) {
            return new JSONArray();
        } else {
            try {
                // 将提取的accountInfo字符串转换为JSONArray对象
                return new JSONArray(accountInfoStr);
            } catch (JSONException e) {
                return new JSONArray();
            }
        }
    }

    /**
     * Same key as readAccountInfoFromFile, but read through the three-argument getString with a
     * null default, then parsed by parseAccountInfo.
     */
    protected static JSONArray readExternalAccountInfo() {
        return parseAccountInfo(QGSdkUtils.getString(mActivity, "ACCOUNT_INFO", null));
    }

    protected static JSONArray readLocalAccountInfo() {
        // Reads the "quickgame" private preferences. A missing key defaults to "", which
        // parseAccountInfo turns into an empty array.
        return parseAccountInfo(mActivity.getSharedPreferences("quickgame", Context.MODE_PRIVATE).getString("ACCOUNT_INFO", ""));
    }

    /**
     * Returns an empty array for null, empty or invalid JSON, so callers can iterate over the
     * result without null checks.
     */
    private static JSONArray parseAccountInfo(String accountInfoStr) {
        if (TextUtils.isEmpty(accountInfoStr)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(accountInfoStr);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Goes down the password path unless isInputTokenCredential classifies the value as a token. A
     * null password records a deletion instead (see the password == null branch).
     */
    protected static void saveAccountInfo(final String account, final String password) {
        saveAccountInfo(account, password, false);
    }

    /**
     * Forces the token path regardless of the value's length or content.
     */
    protected static void saveTokenAccountInfo(final String account, final String token) {
        saveAccountInfo(account, token, true);
    }

    /**
     * Sets the login flags and stores the current account with its encrypted password. It then
     * rebuilds two lists: noRepeat holds every other external record, stamped as password type,
     * and noRepeatHasPhoneLogin holds every other local record that counts as a token credential.
     * The current account's existing record is taken from the external list first, then from the
     * local list, and is reused so fields such as gamePack are kept. Any exception is only
     * printed, so writes made before the failure stay in place.
     */
    private static void saveAccountInfo(final String account, final String password, boolean saveAsToken) {
        // isLogined is left unchanged when noticeShowNode is 2; logined is always set.
        if (Constant.noticeShowNode != 2) {
            Constant.isLogined = true;
        }
        Constant.logined = true;
        QGSdkUtils.saveString(mActivity, "currentLoginAccount", account);
        QGSdkUtils.saveString(mActivity, "currentLoginPassword", QGSdkUtils.encryptAES(password, ACCOUNT_AES_KEY));
        try {
            JSONArray externalAccountArray = readExternalAccountInfo();
            JSONArray localAccountArray = readLocalAccountInfo();
            boolean accountExist = false;
            JSONObject existingAccount = null;
            // A value counts as a token when the caller asks for it, or when it is longer than 30
            // characters and cannot be decrypted with the account key.
            final boolean isTokenCredential = saveAsToken || isInputTokenCredential(account, password);

            // Both static lists are rebuilt from empty on every call.
            noRepeat = new JSONArray();
            noRepeatHasPhoneLogin = new JSONArray();
            // Records with a blank name or the current name are left out of the output. The first
            // record matching the current name becomes existingAccount, so the current account
            // appears exactly once, added by one of the branches below.
            for (int i = 0; i < externalAccountArray.length(); i++) {
                JSONObject ob = externalAccountArray.getJSONObject(i);
                String existingAccountName = normalizeAccountField(ob);
                if (TextUtils.isEmpty(existingAccountName) || account.equals(existingAccountName)) {
                    if (!accountExist && account.equals(existingAccountName)) {
                        existingAccount = ob;
                        accountExist = true;
                    }
                } else {
                    markPasswordCredential(ob);
                    noRepeat.put(ob);
                }
            }
            // A local same-name record is used only if no external one matched. Other local
            // records are kept only when they classify as token credentials; password records from
            // this store are dropped here.
            for (int i = 0; i < localAccountArray.length(); i++) {
                JSONObject ob = localAccountArray.getJSONObject(i);
                String existingAccountName = normalizeAccountField(ob);
                if (TextUtils.isEmpty(existingAccountName) || account.equals(existingAccountName)) {
                    if (!accountExist && account.equals(existingAccountName)) {
                        existingAccount = ob;
                        accountExist = true;
                    }
                } else {
                    if (isStoredTokenCredential(existingAccountName, ob, ob.optString("password"))) {
                        noRepeatHasPhoneLogin.put(ob);
                    }
                }
            }

            // A deletion record is put into both lists as the same object. Example: deleting "a"
            // with noRepeat=[b] and token list=[c] gives [b,a] and [c,a]. The file gets [b,a], and
            // the merge drops the token copy of "a" because "a" is already marked deleted in the
            // password list, so the preferences get [b,a,c].
            if (password == null) {
                JSONObject ob = buildDeleteRecord(existingAccount, account);
                noRepeat.put(ob);
                noRepeatHasPhoneLogin.put(ob);
                QGSdkUtils.writeStringToFile(mActivity, noRepeat.toString(), "ACCOUNT_INFO");
                JSONArray mergedAccounts = mergePhoneLoginRecords(noRepeat, noRepeatHasPhoneLogin);
                QGSdkUtils.saveString(mActivity, "ACCOUNT_INFO", mergedAccounts.toString());
            } else {
                // Token values are stored as given, without encryption, and only the merged
                // preferences copy is written; the file is not rewritten on this path.
                if (isTokenCredential) {
                    JSONObject el = buildAccountRecord(existingAccount, account);
                    el.put("password", password);
                    markTokenCredential(el);
                    noRepeatHasPhoneLogin.put(el);
                    noRepeat = mergePhoneLoginRecords(noRepeat, noRepeatHasPhoneLogin);
                    QGSdkUtils.saveString(mActivity, "ACCOUNT_INFO", noRepeat.toString());
                } else {
                    // Passwords are stored encrypted. The file receives only password-type
                    // records, while the preferences receive password records followed by token
                    // records.
                    JSONObject el = buildAccountRecord(existingAccount, account);
                    el.put("password", QGSdkUtils.encryptAES(password, ACCOUNT_AES_KEY));
                    markPasswordCredential(el);
                    noRepeat.put(el);
                    QGSdkUtils.writeStringToFile(mActivity, noRepeat.toString(), "ACCOUNT_INFO");
                    noRepeat = mergePhoneLoginRecords(noRepeat, noRepeatHasPhoneLogin);
                    QGSdkUtils.saveString(mActivity, "ACCOUNT_INFO", noRepeat.toString());
                }
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates an existing record in place when there is one: it sets the name, clears any deleted
     * flag and refreshes the login times.
     */
    private static JSONObject buildAccountRecord(JSONObject existingAccount, String account) throws JSONException {
        JSONObject accountObject = existingAccount == null ? new JSONObject() : existingAccount;
        accountObject.put("account", account);
        accountObject.remove(SP_ACCOUNT_DELETED);
        updateCurrentPackageLoginTime(accountObject);
        return accountObject;
    }

    /**
     * Like buildAccountRecord, but sets deleted to 1; any password already in a reused record is
     * left in it.
     */
    private static JSONObject buildDeleteRecord(JSONObject existingAccount, String account) throws JSONException {
        JSONObject accountObject = existingAccount == null ? new JSONObject() : existingAccount;
        accountObject.put("account", account);
        accountObject.put(SP_ACCOUNT_DELETED, 1);
        updateCurrentPackageLoginTime(accountObject);
        return accountObject;
    }

    /**
     * Falls back to the "userName" field and copies it into "account" so later reads find it
     * there. It returns "" when neither field is set, and callers treat that as a record to skip.
     */
    private static String normalizeAccountField(JSONObject accountObject) throws JSONException {
        String account = accountObject.optString("account");
        if (TextUtils.isEmpty(account)) {
            account = accountObject.optString("userName");
            if (!TextUtils.isEmpty(account)) {
                accountObject.put("account", account);
            }
        }
        return account;
    }

    /**
     * Puts the password records first, in their order, then the token records. A token record is
     * skipped only when it is marked deleted and a deleted password record has the same name;
     * duplicate names that are not deleted are all kept.
     */
    private static JSONArray mergePhoneLoginRecords(JSONArray passwordAccounts, JSONArray tokenAccounts) throws JSONException {
        JSONArray mergedAccounts = new JSONArray();
        Set<String> deletedAccounts = new LinkedHashSet<>();

        for (int i = 0; i < passwordAccounts.length(); i++) {
            JSONObject account = passwordAccounts.getJSONObject(i);
            if (account.optInt(SP_ACCOUNT_DELETED, 0) == 1) {
                deletedAccounts.add(account.optString("account"));
            }
            mergedAccounts.put(account);
        }
        for (int i = 0; i < tokenAccounts.length(); i++) {
            JSONObject account = tokenAccounts.getJSONObject(i);
            if (account.optInt(SP_ACCOUNT_DELETED, 0) == 1 && deletedAccounts.contains(account.optString("account"))) {
                continue;
            }
            mergedAccounts.put(account);
        }
        return mergedAccounts;
    }

    private static void markPasswordCredential(JSONObject accountObject) throws JSONException {
        accountObject.put(SP_PASSWORD_TYPE, SP_PASSWORD_TYPE_PASSWORD);
    }

    private static void markTokenCredential(JSONObject accountObject) throws JSONException {
        accountObject.put(SP_PASSWORD_TYPE, SP_PASSWORD_TYPE_TOKEN);
    }

    /**
     * Example: a 20-character password gives false and is saved as a password; a 40-character
     * value that decryptAES does not turn into different non-empty text gives true.
     */
    protected static boolean isInputTokenCredential(String account, String password) {
        return password != null && password.length() > 30 && !isEncryptedPassword(password);
    }

    /**
     * An explicit passwordType decides first. Only records without one fall back to the same
     * length and decryption check used for input.
     */
    protected static boolean isStoredTokenCredential(String account, JSONObject accountObject, String password) {
        String passwordType = accountObject.optString(SP_PASSWORD_TYPE);
        if (SP_PASSWORD_TYPE_TOKEN.equals(passwordType)) {
            return true;
        }
        if (SP_PASSWORD_TYPE_PASSWORD.equals(passwordType)) {
            return false;
        }
        return password != null && password.length() > 30 && !isEncryptedPassword(password);
    }

    /**
     * Returns true only when decryptAES yields non-empty text that differs from the input. Null or
     * empty input gives false without attempting decryption.
     */
    protected static boolean isEncryptedPassword(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String decrypted = QGSdkUtils.decryptAES(value, ACCOUNT_AES_KEY);
        return !TextUtils.isEmpty(decrypted) && !value.equals(decrypted);
    }

    /**
     * Keeps one loginTime per package in the record's gamePack array, keyed by the current
     * activity's package name. The first matching entry is updated; otherwise a new entry is
     * appended. Entries that are not objects are skipped. The record's top-level loginTime gets
     * the same timestamp, so the two always agree after a save.
     */
    private static void updateCurrentPackageLoginTime(JSONObject accountObject) throws JSONException {
        long currentTime = System.currentTimeMillis();
        JSONArray jsonArray = accountObject.optJSONArray("gamePack");
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        boolean hasCurrent = false;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject existingObject = jsonArray.optJSONObject(i);
            if (existingObject == null) {
                continue;
            }
            String packName = existingObject.optString("packageName");
            if (!TextUtils.isEmpty(packName) && packName.equals(mActivity.getPackageName())) {
                existingObject.put("loginTime", currentTime);
                jsonArray.put(i, existingObject);
                hasCurrent = true;
                break;
            }
        }
        if (!hasCurrent) {
            JSONObject newObject = new JSONObject();
            newObject.put("packageName", mActivity.getPackageName());
            newObject.put("loginTime", currentTime);
            jsonArray.put(newObject);
        }
        accountObject.put("gamePack", jsonArray);
        accountObject.put("loginTime", currentTime);
    }

    /**
     * Compares elements by their string form and keeps first occurrences in order. Example:
     * ["a","b","a"] becomes ["a","b"]. Every element of the result is a string.
     */
    public static JSONArray removeDuplicates(JSONArray dataJsonArray) throws JSONException {


        Set<String> set = new LinkedHashSet<>();
        for (int i = 0; i < dataJsonArray.length(); i++) {
            set.add(dataJsonArray.getString(i));

        }
        JSONArray jsonArray = new JSONArray();
        for (String s : set) {
            jsonArray.put(s);
        }
        return jsonArray;

    }

    /**
     * Requires exactly 11 digits, starting with 1 and with a second digit from 3 to 9. For
     * example, "12345678901" fails on its second digit. Null input gives false.
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        String regex = "^1[3-9]\\d{9}$";
        return phoneNumber.matches(regex);
    }


    /**
     * Shows a one-button AlertDialog rather than a Toast. It resolves "R.string" keys, then
     * chooses the title and button label from the message text and stores them in the title and
     * rightName fields. It returns without showing anything when there is no activity or the
     * activity is finishing or destroyed. If show throws, the text is shown through Toaster
     * instead.
     */
    public void showToast(String tips) {
        if (tips.startsWith("R.string")) {
            tips = getString(tips);
        }
        // One specific message gets its own title and button label. Other messages get a generic
        // title, or a different title when they contain a second phrase, and a shared button
        // label.
        if (tips.contains("每个游戏最多可创建10个小号")) {
            title = "小号说明";
            rightName = "已了解";
        } else {
            if (tips.contains("出售中")) {
                title = "温馨提示";
            } else title = "提示";
            rightName = "我知道了";
        }
        if (mActivity == null) {
            return;
        }
        if(!mActivity.isDestroyed()&&!mActivity.isFinishing()){
            AlertDialog alertdialog = new AlertDialog(mActivity, null, title, tips, "", rightName) {
                @Override
                public void onDismiss() {
                }
            };
            alertdialog.setClickListener(new AlertDialog.onClick() {
                @Override
                public void onLeftClick() {
                    alertdialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    alertdialog.dismiss();
                }
            });
            if (!mActivity.isDestroyed() || mActivity != null) {
                try {
                    alertdialog.show();
                } catch (Exception e) {
                    Toaster.show(tips);
                    Log.e("nutgame", "showToast: " + e.getMessage());
                }
            }

        }

    }


    /**
     * Requires userInfo to be in DataManager. The left button label is empty when checkrealname is
     * 0 and a certification prompt otherwise; tapping it starts certification with ON_LIMITED. The
     * right button only dismisses the dialog.
     */
    public void showLimitedDialog(BaseFragment baseFragment, String reason) {
        String certificationLevel = "";
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        if (userInfo.getCheckrealname() == 0) {
            certificationLevel = "";
        } else {
            certificationLevel = "进行实名";
        }
        AlertDialog dialog = new AlertDialog(mActivity, baseFragment, "防沉迷提示", reason, certificationLevel, "切换帐号") {
            @Override
            public void onDismiss() {

            }
        };
        dialog.setClickListener(new AlertDialog.onClick() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
                switchToCerificationFragment(CerificationNode.ON_LIMITED);

            }

            @Override
            public void onRightClick() {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Disables the button at once so repeated taps send nothing. An empty number re-enables it and
     * shows a prompt. The button stays disabled after a successful send until the countdown's
     * onFinish, and is re-enabled after a failure. The button is kept in an instance field that
     * the countdown timer also uses.
     */
    public void requestIdentfyingCode(final QGEditText mCodeEditText, Button clickButton, String userName, final int sendType, int mSetMobileflag) {
        mGetIdentfyingCodeButton = clickButton;
        mGetIdentfyingCodeButton.setClickable(false);
        mGetIdentfyingCodeButton.setEnabled(false);
        if (TextUtils.isEmpty(userName)) {
            showToast("R.string.toast_text_input_phonenumb");
            mGetIdentfyingCodeButton.setClickable(true);
            mGetIdentfyingCodeButton.setEnabled(true);
            return;
        }

        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                // The countdown is started on the UI thread, and only while the activity is alive
                // and the fragment is still added.
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded() && getContext() != null && mGetIdentfyingCodeButton != null) {
                                mGetIdentfyingCodeButton.setText(getString("R.string.string_notice_reget_verificationcode_60seconds_latter"));
                                // Runs for 60000 ms with a tick about every 1000 ms. onTick shows
                                // whole seconds left, e.g. 59990 / 1000 = 59.
                                timer = new myCountDownTimer(60000L, 1000L);
                                timer.start();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(int resultCode, String error) {
                // One specific error clears the code field and opens BindPhoneFailedFragment;
                // every other error is shown through showToast.
                if ("该手机已被绑定".equals(error)) {
                    mCodeEditText.setText("");
                    QGFragmentManager.getInstance(mActivity).add(new BindPhoneFailedFragment());
                } else showToast(error);
                mGetIdentfyingCodeButton.setClickable(true);
                mGetIdentfyingCodeButton.setEnabled(true);

            }

        };
        // sendType and setPass are sent as decimal strings and posted to the sendCode path under
        // Constant.HOST.
        request.addParameter(new QGParameter(mActivity)
                        .addParameter("phone", userName)
                        .addParameter("sendType", sendType + "")
                        .addParameter("setPass", mSetMobileflag + "")
                        .create()).post()
                .setUrl(Constant.HOST + "/v1/user/sendCode");
        DataManager.getInstance().requestHttp(request);
    }

    /**
     * Only logs and then starts the product-config request that leads to autoLogin.
     */
    public static void switchToCerificationFragment(CerificationNode certificationNode) {
        Log.d("quickgame", "BaseFragment switchToCerificationFragment");
        getProductConfig(certificationNode);
    }


    /**
     * Captures the activity, the current fragment and its view before the request. Both callbacks
     * return early if isCertificationRequestCurrent shows that any of these changed. They also
     * restore mActivity to the captured activity, since another attach may have replaced the
     * static field. A response without isShowSubAccount goes straight to autoLogin. Otherwise the
     * value is stored, and silent login is enabled when it is 0. A JSON parse error still
     * continues to autoLogin.
     */
    public static void getProductConfig(CerificationNode certificationNode) {
        FragmentActivity activity = mActivity;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Fragment currentFragment = QGFragmentManager.getInstance(activity).getCurrentFragment();
        View currentView = currentFragment == null ? null : currentFragment.getView();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isCertificationRequestCurrent(activity, currentFragment, currentView)) {
                    return;
                }
                mActivity = activity;
                Log.e("nutgame", result);
                InitData initData = (InitData) DataManager.getInstance().getData("initData");
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    if (!jsonobject.has("isShowSubAccount")) {
                        autoLogin(certificationNode);
                        return;
                    }
                    int isShowSubAccount = jsonobject.optInt("isShowSubAccount");
                    initData.getProductconfig().setIsShowSubAccount(isShowSubAccount);
                    NutLoginManager.getInstance().isSilenceLogin = initData.getProductconfig().getIsShowSubAccount() == 0;
                } catch (JSONException e) {
                    Log.e("nutgame", "getProductConfig:" + e.getMessage());
                }
                autoLogin(certificationNode);
            }

            // On failure, certification still proceeds with the existing config, and then the
            // error text is shown.
            @Override
            public void onFailed(int resultCode, String error) {
                if (!isCertificationRequestCurrent(activity, currentFragment, currentView)) {
                    return;
                }
                mActivity = activity;
                autoLogin(certificationNode);
                Toaster.show(error);
            }
        };
        request.addParameter(new QGParameter(activity)
                        .addParameter("authToken", NutManager.getAuthToken())
                        .create()).post()
                .setUrl(Constant.HOST + "/v1/auth/getProductConfig");
        DataManager.getInstance().requestHttp(request);
    }

    /**
     * Returns true only if the activity is alive and the manager's current fragment is the same
     * instance. When that fragment is non-null, it must also be added, visible, attached to this
     * activity and still using the same view object, so a recreated view counts as a change.
     */
    private static boolean isCertificationRequestCurrent(FragmentActivity activity, Fragment fragment, View view) {
        return !activity.isFinishing()
                && !activity.isDestroyed()
                && QGFragmentManager.getInstance(activity).getCurrentFragment() == fragment
                && (fragment == null || (
                        fragment.isAdded()
                                && !fragment.isHidden()
                                && fragment.getActivity() == activity
                                && fragment.getView() == view));
    }

    /**
     * Decides the next step after certification starts. In sub-account mode (subUserRole 1 with
     * bind users present), pay and float-view triggers do nothing, and other triggers auto-login
     * or open SwitchAccountFragment. Otherwise the login trigger with realNameNode not equal to 2
     * does the same, or finishes the activity when there are no bind users. The pay trigger
     * continues only when realNameNode is 3. After that, the user's real-name status picks
     * RealNameAuthFragment, auto-login, or a toast.
     */
    private static void autoLogin(CerificationNode certificationNode) {
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        QGUserInfo currentUser = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        // Stays null when there is no user, which skips every bind-user branch below.
        List<QGUserInfo.BindUsers> bindUsers = currentUser == null ? null : currentUser.getUserdata().getBindUsers();
        //初始化，判断是否有子账号功能
        if (initData != null && initData.getSubUserRole() == 1 && bindUsers != null) {
            // Pay and float-view triggers reach the return below with nothing done.
            if (certificationNode == CerificationNode.ON_PAY || certificationNode == CerificationNode.ON_FLAOTVIEW) {

            } else {
                int autoLoginIndex = -1;
                // No break, so the last user flagged for auto-login wins. Example: flags [1,0,1]
                // give index 2.
                for (int i = 0; i < bindUsers.size(); i++) {
                    if (bindUsers.get(i).getAutoLogin() == 1) {
                        autoLoginIndex = i;
                    }
                }
                if (autoLoginIndex != -1) {
                    getAccount(bindUsers.get(autoLoginIndex).getAuthToken(), "autoLogin1");
                } else {
                    QGFragmentManager.getInstance(mActivity).add(new SwitchAccountFragment());
                }
                return;
            }
        }
        // Defaults to 1 when there is no initData, which lets the login trigger take the branch
        // below.
        int realNameNode = 1;
        if (initData != null) {
            realNameNode = initData.getRealNameNode();
        }
        // A login trigger with realNameNode 2 skips this branch and reaches the real-name checks
        // further down.
        if (certificationNode == CerificationNode.ON_LOGIN && realNameNode != 2) {
            //没有绑定账号，没有默认自动登录账号
            if (bindUsers != null) {
                int autoLoginIndex = -1;
                for (int i = 0; i < bindUsers.size(); i++) {
                    if (bindUsers.get(i).getAutoLogin() == 1) {
                        autoLoginIndex = i;
                    }
                }
                if (autoLoginIndex != -1) {
                    getAccount(bindUsers.get(autoLoginIndex).getAuthToken(), "autoLogin2");
                } else {
                    QGFragmentManager.getInstance(mActivity).add(new SwitchAccountFragment());
                }
            } else {
                mActivity.finish();
            }
            return;
        }
        // Example: realNameNode 1 with ON_PAY returns here, so no real-name screen is shown during
        // payment.
        if (certificationNode == CerificationNode.ON_PAY) {
            if (realNameNode != 3) {
                return;
            }
        }


        if (certificationNode == CerificationNode.ON_LIMITED) {
            NutLoginManager.getInstance().isFromLimited = true;
        }

        if (DataManager.getInstance().getData("userInfo") != null) {
            int realNameStatus = ((QGUserInfo) DataManager.getInstance().getData("userInfo")).getCheckrealname();
            Log.d("quickgame", "realNamestatus=" + realNameStatus);
            // Any status other than -1 and 0 means the user still needs real-name verification.
            if (realNameStatus != -1 && realNameStatus != 0) {
                QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
                // A guest without guest real-name info is sent to RealNameAuthFragment only on the
                // limited trigger. On the pay trigger nothing happens, and on the login or
                // float-view trigger the bind-user choice is made as above.
                if (userInfo.getUserdata().getIsGuest() == 1 && userInfo.getGuestRealName() == 0) {
                    if (certificationNode != CerificationNode.ON_LIMITED) {
                        if (certificationNode == CerificationNode.ON_PAY) {
                            return;
                        } else {
                            if (bindUsers != null) {
                                int autoLoginIndex = -1;
                                for (int i = 0; i < bindUsers.size(); i++) {
                                    if (bindUsers.get(i).getAutoLogin() == 1) {
                                        autoLoginIndex = i;
                                    }
                                }
                                if (autoLoginIndex != -1) {
                                    getAccount(bindUsers.get(autoLoginIndex).getAuthToken(), "autoLogin-default");
                                } else {
                                    QGFragmentManager.getInstance(mActivity).add(new SwitchAccountFragment());
                                }
                            } else {
                                mActivity.finish();
                            }
                        }
                    } else {
                        QGFragmentManager.getInstance(mActivity).replaceCurrent(new RealNameAuthFragment());
                    }
                } else {
                    QGFragmentManager.getInstance(mActivity).replaceCurrent(new RealNameAuthFragment());
                }


            } else {

                // A status of 0 triggers a short toast only for the float-view trigger; the login
                // trigger still goes on to the bind-user choice below.
                if (realNameStatus == 0) {
                    if (certificationNode == CerificationNode.ON_FLAOTVIEW) {
                        Toast.makeText(mActivity, "已认证", Toast.LENGTH_SHORT).show();
                    }
                }
                if (certificationNode == CerificationNode.ON_LOGIN) {
                    //没有绑定账号，没有默认自动登录账号
                    if (bindUsers != null) {
                        int autoLoginIndex = -1;
                        for (int i = 0; i < bindUsers.size(); i++) {
                            if (bindUsers.get(i).getAutoLogin() == 1) {
                                autoLoginIndex = i;
                            }
                        }
                        if (autoLoginIndex != -1) {
                            getAccount(bindUsers.get(autoLoginIndex).getAuthToken(), "Constant.CRETIFICATION_NOT_NEED");
                        } else {
                            QGFragmentManager.getInstance(mActivity).add(new SwitchAccountFragment());
                        }
                    } else {
                        mActivity.finish();
                    }
                }
            }
        } else {
            // Without cached user info nothing happens apart from this log.
            Log.e("quickgame", "USERINFO_KEY = null");
        }
    }

    /**
     * False means the password is masked; each fragment starts masked.
     */
    protected boolean mPasswdState = false;

    //修改密码显示模式  未选中 密文密码；否则显示明文密码密码显示模式
    public void changeEyeState(ImageView imageView, QGEditText passwdEditText) {
        // true 变为false
        mPasswdState = mPasswdState ? false : true;
        // Toggles between an open eye icon with plain text and a closed eye icon with masked dots;
        // both images are looked up by resource name.
        if (mPasswdState) {
            imageView.setImageResource(getResId("R.drawable.qg_eye_open"));
            passwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            imageView.setImageResource(getResId("R.drawable.qg_eye_close"));
            passwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }


    /**
     * An empty string gives true because the loop never runs. Null throws inside the try and gives
     * false. Character.isDigit also accepts non-ASCII Unicode digits.
     */
    public boolean isNumeric(String str) {
        try {
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null user gives false; otherwise the result is true only when needActive is 1.
     */
    public static boolean isNeedActive(QGUserInfo userInfo) {
        return userInfo != null && userInfo.getUserdata().getNeedActive() == 1;
    }

    /**
     * Inner class, so it uses this fragment's getString and mGetIdentfyingCodeButton. If the
     * fragment has lost its context, getString throws IllegalStateException, and the timer cancels
     * itself instead of crashing.
     */
    public class myCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public myCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // The remaining whole seconds are placed in front of the resolved suffix text.
                mGetIdentfyingCodeButton.setText(millisUntilFinished / 1000
                        + getString("R.string.string_notice_reget_verificationcode_xseconds_latter"));
            } catch (Exception e) {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            try {
                // Re-enables the button and restores its label; this is the normal way the button
                // becomes usable again after a successful send.
                mGetIdentfyingCodeButton.setClickable(true);
                mGetIdentfyingCodeButton.setEnabled(true);
                mGetIdentfyingCodeButton
                        .setText(getString("R.string.bassfragment_get_verificationcode"));
            } catch (Exception e) {
                cancel();
            }
        }
    }

    /**
     * Holds the countdown most recently started by requestIdentfyingCode.
     */
    myCountDownTimer timer;
    private Button mGetIdentfyingCodeButton = null;

    /**
     * Set by showToast just before it builds the dialog and read by that dialog.
     */
    private String title, rightName;

    /**
     * Overloads Fragment.getString(int): "R.string.*" names go through getResId, and any other
     * text, including null, is returned unchanged.
     */
    protected String getString(String tip) {
        if (tip != null && tip.startsWith("R.string"))
            return getString(getResId(tip));
        return tip;
    }

    /**
     * Returns false and sends nothing when a request is already pending, and true once the request
     * is handed to DataManager. The from argument is used only in logs.
     */
    protected static boolean getAccount(String token, String from) {
        if (!ACCOUNT_REQUEST_IN_PROGRESS.compareAndSet(false, true)) {
            Log.w("nutgame", "ignore duplicate getAccount, from: " + from);
            return false;
        }
        Log.e("nutgame", "getAccount from: " + from);
        try {
            HttpRequest<QGUserInfo> request = new HttpRequest<QGUserInfo>() {

                // Clears the guard first. It then copies the new auth token, uid and token into
                // the cached userInfo, which must already exist. It fires REGIST_SUCCESS for new
                // users before AFTER_LOGIN, and finally lets checkCert choose the next screen from
                // the server's status. Exceptions are printed and swallowed.
                @Override
                public void onSuccess(QGUserInfo result) {
                    ACCOUNT_REQUEST_IN_PROGRESS.set(false);
                    try {
                        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
                        userInfo.setAuthtoken(result.getAuthtoken());
                        userInfo.getUserdata().setUid(result.getUserdata().getUid());
                        userInfo.getUserdata().setToken(result.getUserdata().getToken());
                        if (result.getUserdata().getIsNewUser() == 1) {
                            PluginManager.getInstance().callPlugin(PluginNode.REGIST_SUCCESS, mActivity, PluginStatus.REGIST_SUCCESS, result.getUserdata().getUid());
                        }
                        PluginManager.getInstance().callPlugin(PluginNode.AFTER_LOGIN, mActivity, PluginStatus.LOGIN_SUCCESS, result.getUserdata().getUid());

                        //cerification
                        checkCert(result.getCheckrealname());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Clears the guard so another attempt can start, then shows the error as a long
                // toast.
                @Override
                public void onFailed(int resultCode, String error) {
                    ACCOUNT_REQUEST_IN_PROGRESS.set(false);
                    Toast.makeText(mActivity.getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            };
            request.addParameter(new QGParameter(mActivity)
                            .addParameter("authToken", token)
                            .create()).post()
                    .setUrl(Constant.HOST + "/v1/user/autoLogin");
            DataManager.getInstance().requestHttp(request);
            return true;
        } catch (RuntimeException e) {
            // Clears the guard before rethrowing, so a failed setup does not block every later
            // call.
            ACCOUNT_REQUEST_IN_PROGRESS.set(false);
            throw e;
        }
    }

    /**
     * Status -1 finishes the activity, and any non-zero status other than -1 opens
     * RealNameAuthFragment. Status 0 with real-name level 2 or 3 opens FaceRecognitionFragment
     * when isScanFace is 1 and DeviceChangedFragment when it is 2; anything else finishes.
     * Example: status 0, level 3, isScanFace 2 opens DeviceChangedFragment; status 0, level 1
     * finishes. The status-0 branch requires cached userInfo.
     */
    public static void checkCert(int realnameStatus) {
        // 0-已认证，-1不需要实名
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        if (realnameStatus != -1) {
            if (realnameStatus != 0) {
                QGFragmentManager.getInstance(mActivity).replaceCurrent(new RealNameAuthFragment());
            } else {
                if ((userInfo.getCheckRealNameLevel() == 2 || userInfo.getCheckRealNameLevel() == 3) && userInfo.getIsScanFace() == 1) {
                    QGFragmentManager.getInstance(mActivity).replaceCurrent(new FaceRecognitionFragment());//人脸识别页面
                } else if ((userInfo.getCheckRealNameLevel() == 2 || userInfo.getCheckRealNameLevel() == 3) && userInfo.getIsScanFace() == 2) {
                    QGFragmentManager.getInstance(mActivity).replaceCurrent(new DeviceChangedFragment());//设备变更页面
                } else {
                    mActivity.finish();
                }
            }
        } else {
            mActivity.finish();
        }
    }

    /**
     * Shows the shared static dialog, which must already be assigned.
     */
    private static void adShow() {
        dialog.show();
    }


    /**
     * Scratch lists rebuilt by saveAccountInfo: noRepeat starts as the password-type records and
     * may be replaced by the merged list, and noRepeatHasPhoneLogin holds the token-type records.
     */
    private static JSONArray noRepeat;
    private static JSONArray noRepeatHasPhoneLogin;

    private static JSONArray jsonArray1;

    /**
     * Picks a checkbox selector drawable from the prefix of the theme string, checking the
     * prefixes in order. When no prefix matches, the background is left unchanged. This requires
     * initData with app auth info to be present.
     */
    private static void setTheme(CheckBox checkBox) {
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        if (initData.getAppAuthInfo().getTheme().startsWith("1CC")) {
            checkBox.setBackgroundResource(QGSdkUtils.getResId(mActivity, "R.drawable.qg_ad_cb_selector_blue"));
        } else if (initData.getAppAuthInfo().getTheme().startsWith("07C")) {
            checkBox.setBackgroundResource(QGSdkUtils.getResId(mActivity, "R.drawable.qg_ad_cb_selector_green"));

        } else if (initData.getAppAuthInfo().getTheme().startsWith("404")) {
            checkBox.setBackgroundResource(QGSdkUtils.getResId(mActivity, "R.drawable.qg_ad_cb_selector_black"));

        } else if (initData.getAppAuthInfo().getTheme().startsWith("663")) {
            checkBox.setBackgroundResource(QGSdkUtils.getResId(mActivity, "R.drawable.qg_ad_cb_selector_purple"));

        } else if (initData.getAppAuthInfo().getTheme().startsWith("FC4")) {
            checkBox.setBackgroundResource(QGSdkUtils.getResId(mActivity, "R.drawable.qg_ad_cb_selector_red"));

        } else if (initData.getAppAuthInfo().getTheme().startsWith("FF7")) {
            checkBox.setBackgroundResource(QGSdkUtils.getResId(mActivity, "R.drawable.qg_ad_cb_selector_orange"));

        }
    }


    //显示加载条
    public void showLoading(LoginActivity activity) {

        // Posts to the UI thread through the static activity but acts on the given LoginActivity,
        // so it can be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                activity.showLoading();
            }
        });

    }


    //隐藏加载条
    public void hideLoading(LoginActivity activity) {

        // Mirrors showLoading: posts through the static activity and hides the given
        // LoginActivity's loading view.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                activity.hideLoading();
            }
        });


    }

}
