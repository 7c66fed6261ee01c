/*
 * Static helpers for the channel SDK, with no state of their own. They read and write the private
 * preferences and the shared QGDir files, derive device and install ids, inspect the package and
 * the network, build the post-login reward popups, send product-status checks through DataManager,
 * and provide MD5, Base64-image and AES encoding. getDeviceID and getUuid store the ids they
 * generate through saveString, so later calls return the same value. showRedPack and showMarQ
 * register what they show with VoucheDeleteViewManager so logout can remove it, and a click on
 * showMarQ's banner leads into showRedPack.
 */
package com.valrevia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.activity.ServiceActivity;
import com.valrevia.callback.QGCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.SliderBarNoticeManager;
import com.valrevia.manager.VoucheDeleteViewManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.toast.Toaster;
import com.valrevia.view.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the channel SDK. Preferences live in the file "quickgame" (BaseFragment reads it directly);
 * files written with writeStringToFile live in QGDir on the shared storage and are read back with
 * getString(context, name, defValue).
 */
public class QGSdkUtils {
    private static final String TAG = "quickgame";
    /**
     * This is the same file name that PreferencesUtil writes to, so values from both classes end
     * up in one preferences file.
     */
    private static final String PREFS = "quickgame";

    /** A string of the preferences, "" when it was never saved. */
    public static String getString(Context context, String key) {
        // Reads the private preferences, not the QGDir files; the three-argument getString reads
        // those.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        // apply writes to disk asynchronously, but reads in this process see the new value at
        // once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** 共享存储 QGDir 下的文件（各游戏共用的账号记录），与本应用的偏好分开存放 */
    private static File sharedFile(String name) {
        // The path is <external storage root>/QGDir/<name>; any separators in name become
        // subfolders.
        return new File(Environment.getExternalStorageDirectory(), "QGDir" + File.separator + name);
    }

    public static void writeStringToFile(Context context, String content, String name) {
        File file = sharedFile(name);
        try {
            // Creates QGDir and any folders in name first. An IOException, such as a failed open,
            // is only logged, so callers get no sign that the write failed.
            file.getParentFile().mkdirs();
            // FileOutputStream truncates the file, so each write replaces the whole content.
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "writeStringToFile " + file + ": " + e);
        }
    }

    /** The text writeStringToFile saved under name; defValue when there is none or it can't be read. */
    public static String getString(Context context, String name, String defValue) {
        File file = sharedFile(name);
        // A missing path and a directory with that name both give defValue.
        if (!file.isFile()) {
            return defValue;
        }
        try {
            RandomAccessFile in = new RandomAccessFile(file, "r");
            // The whole file is read into one array sized from its length.
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            in.close();
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "getString " + file + ": " + e);
            return defValue;
        }
    }

    /** The application's manifest meta-data value, "" when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf renders any meta-data type, so an integer value 3 comes back as "3".
            // A key that maps to null is treated as absent.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup falls through to "", the same as an absent key.
            Log.e(TAG, "getMetaData " + key, e);
        }
        return "";
    }

    /** ANDROID_ID; without one, a random id made once and kept in the preferences. */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null or empty; in that case the stored fallback id is used.
        if (TextUtils.isEmpty(id)) {
            id = getString(context, "deviceId");
            if (id.isEmpty()) {
                // 32 hex characters: a random UUID with its four dashes removed.
                id = UUID.randomUUID().toString().replace("-", "");
                // Stored so that later calls return the same fallback id until the app data is
                // cleared.
                saveString(context, "deviceId", id);
            }
        }
        return id;
    }

    /** A random id made once on this install and kept in the preferences. */
    public static String getUuid(Context context) {
        String uuid = getString(context, "uuid");
        if (uuid.isEmpty()) {
            // Keeps the dashes (36 characters), unlike the deviceId fallback.
            uuid = UUID.randomUUID().toString();
            saveString(context, "uuid", uuid);
        }
        return uuid;
    }

    /** The id of the app resource named "R.type.name", 0 when there is none. */
    public static int getResId(Context context, String resourceName) {
        // For example, "R.drawable.icon" splits into R, drawable and icon and is looked up as name
        // icon of type drawable. The first part is not checked. A null name, or any count of dots
        // other than two, gives 0.
        String[] parts = resourceName == null ? new String[0] : resourceName.split("\\.");
        if (parts.length != 3 || context == null) {
            return 0;
        }
        // getIdentifier itself returns 0 when no such resource exists.
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    public static int getPhoneWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPhoneHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 隐藏虚拟栏，状态栏取偏好 barColor 的颜色（默认白色） */
    public static void setHideVirtualKey(Window window) {
        // The light status bar flag gives dark icons, which suit the default white bar. Hidden
        // navigation with sticky immersive mode lets the bar reappear only briefly after a swipe.
        int ui = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The window must draw the system bar backgrounds, with translucent status cleared below,
        // for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        String barColor = getString(window.getContext(), "barColor");
        // A stored barColor that Color.parseColor cannot read makes it throw
        // IllegalArgumentException.
        window.setStatusBarColor(Color.parseColor(barColor.isEmpty() ? "#FFFFFF" : barColor));
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(ui);
    }

    /** Shows a toast from any thread. */
    public static void showToast(Context context, String text) {
        // The context argument is not used; the text goes straight to Toaster.showShort.
        Toaster.showShort(text);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 are enough, since only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        // The same check as isAppInstalled under another name.
        return isAppInstalled(context, packageName);
    }

    public static boolean checkApkExist(Context context, String packageName) {
        // The same check as isAppInstalled under another name.
        return isAppInstalled(context, packageName);
    }

    public static String getAppName(Activity activity) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    /**
     * 游戏未在清单中申请存储权限时，账号只存在本应用偏好里（不写共享存储），登录前也就不必申请权限
     */
    public static boolean isSharedPreferencesOnlyAccountGame(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> storage = Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.MANAGE_EXTERNAL_STORAGE",
                    "android.permission.READ_MEDIA_IMAGES");
            // It returns true when the requested permissions are null, when none of the four
            // storage permissions is listed, and also when the package lookup fails.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    // One match is enough: a manifest that requests only READ_MEDIA_IMAGES still
                    // counts as a shared-storage game.
                    if (storage.contains(permission)) {
                        return false;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isSharedPreferencesOnlyAccountGame", e);
        }
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 微信客服：初始化数据里的客服链接交给 ServiceActivity 打开 */
    public static void openServiceInfo(Activity activity) {
        // If DataManager holds no "initData", or it has no product config or service link, the
        // toast reports that the service is unavailable.
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        String serviceInfo = initData == null || initData.getProductconfig() == null
                ? null : initData.getProductconfig().getServiceinfo();
        if (TextUtils.isEmpty(serviceInfo)) {
            Toaster.showShort("客服暂不可用");
        } else if (isAppInstalled(activity, "com.tencent.mm")) {
            Intent intent = new Intent(activity, ServiceActivity.class);
            intent.putExtra("url", serviceInfo);
            activity.startActivity(intent);
        } else {
            Toaster.showShort("请先安装微信");
        }
    }

    /** 登录红包弹窗（产品配置 rpDialogSwitch 不为 "1" 时）：「立即领取」打开用户中心，页面加载后执行 clickToRedpk() 打开红包 */
    public static void showRedPack(final Activity activity) {
        // A finishing activity cannot host the dialog window, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog(activity, null, "登录红包", "恭喜获得登录红包，快去领取吧！", "稍后再说", "立即领取") {
            @Override
            public void onDismiss() {
            }
        };
        dialog.setClickListener(new AlertDialog.onClick() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
                // Set before GameSliderBarActivityV2 starts, so the action is already pending when
                // that page loads.
                SliderBarNoticeManager.getInstance(activity).setAction("clickToRedpk");
                activity.startActivity(new Intent(activity, GameSliderBarActivityV2.class));
            }
        });
        dialog.show();
        // Registered after show so logout's hide can dismiss it. The registry keeps only this
        // latest dialog.
        VoucheDeleteViewManager.getInstance().add(dialog);
    }

    /** 红包跑马灯（产品配置 rpScrollSwitch 不为 "1" 时）：游戏页面顶部滚动一条红包提示，点击打开红包弹窗，20 秒后收起 */
    public static void showMarQ(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final TextView marquee = new TextView(activity);
        marquee.setText("登录红包已发放，点击这里领取，也可以在悬浮球的用户中心里查看");
        marquee.setSingleLine(true);
        marquee.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        marquee.setMarqueeRepeatLimit(-1);
        // A marquee only scrolls while its view is selected.
        marquee.setSelected(true);
        marquee.setTextColor(Color.WHITE);
        marquee.setBackgroundColor(0xCCE53935);
        int pad = dp2px(activity, 6);
        marquee.setPadding(pad, pad, pad, pad);
        final Runnable remove = new Runnable() {
            @Override
            public void run() {
                // The parent check means running this twice (the timer after a click, or after
                // logout's destroy) does nothing the second time.
                if (marquee.getParent() != null) {
                    ((ViewGroup) marquee.getParent()).removeView(marquee);
                }
            }
        };
        marquee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click removes the banner first, then opens the red-pack dialog on the same
                // activity.
                remove.run();
                showRedPack(activity);
            }
        });
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(marquee, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // After 20000 ms the timer removes the banner, unless a click or logout has already done
        // so.
        marquee.postDelayed(remove, 20000);
        // Also registered so logout can hide or detach the banner before the timer fires.
        VoucheDeleteViewManager.getInstance().add(marquee);
    }

    /** 询问渠道服务器产品在该节点（如 "login"）是否开放：开放为 onSuccess，停服等为 onFailed(原因) */
    public static void getProductStatus(Activity activity, String node, final QGCallBack callBack) {
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                // The answer's text is ignored; any successful request counts as open.
                callBack.onSuccess();
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "getProductStatus " + code + " " + msg);
                callBack.onFailed(msg);
            }
        }.addParameter(new QGParameter(activity).addParameter("node", node).create())
                .post().setUrl(Constant.HOST + "/v1/system/getProductStatus");
        DataManager.getInstance().requestHttp(request, null);
    }

    /** 安装包交给系统安装器（经 FileProvider <包名>.qgfileprovider） */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        // A missing path, or a directory path, shows a toast instead of launching the installer.
        if (!file.isFile()) {
            Toaster.showShort("安装包不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".qgfileprovider", file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** The image at path as JPEG of the given quality (0-100), Base64; "" when it can't be read. */
    public static String imgToBase64(String path, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is clamped to 0..100; for example, 150 becomes 100 and -5 becomes 0.
        bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out);
        // NO_WRAP keeps the result on one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String getMD5Str(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a signed byte such as -1 into 255, so it prints ff, and %02x pads
                // 10 to 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // A null text throws NullPointerException inside the try, and it is wrapped the same
            // way.
            throw new IllegalStateException(e);
        }
    }

    /** The file names in the assets folder dir, empty when there is none. */
    public static String[] getFileNamesArray(Context context, String dir) {
        try {
            // list returns only the names directly inside dir, not those in deeper folders.
            return context.getAssets().list(dir);
        } catch (IOException e) {
            return new String[0];
        }
    }

    /** length random letters and digits. */
    public static String createRandom(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        // A new Random is made on each call. Each of the 36 symbols is chosen uniformly, and a
        // length of 0 or less gives "".
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** AES (ECB, PKCS5) with the 16-character key, Base64 without line breaks. */
    public static String encryptAES(String text, String key) {
        try {
            // Any failure, such as a key whose UTF-8 bytes are not 16, 24 or 32 long, is logged
            // and gives "".
            return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encryptAES", e);
            return "";
        }
    }

    /** The text encryptAES made; "" when the input is not such a cipher text (e.g. a login token). */
    public static String decryptAES(String cipherText, String key) {
        try {
            // A wrong key, bad padding or invalid Base64 also gives "", without any logging, so
            // callers can treat "" as not encrypted.
            return new String(aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher aes(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are used directly as the AES key, so a 16-character ASCII key
        // gives AES-128.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
