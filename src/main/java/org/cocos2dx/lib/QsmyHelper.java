/*
 * Static bridge between the game's native code and Android. init stores the activity, a
 * QsmyHandler and a listener; later calls either post Message objects with numeric what codes to
 * that handler for UI work (edit box, update dialog, video, web view, clipboard) or run native
 * callbacks on the GL thread through the listener. Daily repeating alarms carry notification text
 * to QsmyArarmReceiver, and a request-code counter kept in SharedPreferences lets
 * cancelNotificationTask find each alarm again. Other helpers report version, device, memory and
 * connectivity details, and a device id kept both in a file on external storage and in
 * preferences. init must run before any method that reads sContext, mHandler or the listener.
 */
package org.cocos2dx.lib;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cc.solrelor.qinsmoon.R;

public class QsmyHelper {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final long TWENTY_FOUR_HOUR = 86400000;
	private static final String TAG = "QsmyHelper";
	private static final String ALARM_RECEVIVER_URI = "content://calendar/calendar/calendar_alerts/qsmy";
	private static final String ALARM_RECEVIVER_NAME = "QSMYALARMRECEIVER";
	private static final int ONE_SECOND = 1000;
	private static final int NETWOEK_TYPE_NONE = 0;
	private static final int NETWOEK_TYPE_WIFI = 1;
	private static final int NETWOEK_TYPE_MOBILE = 2;
	/**
	 * Key and preferences file under which createDeviceId keeps the generated UUID.
	 */
	private static String DEVICECODE = "deviceCode";
	private static String DEVICECODE_PREFS = "dream_deviceCode";
	// ===========================================================
	// Fields
	// ===========================================================

	private static int NOTIFICATION_ID;
	/**
	 * Null until init; nearly every method below dereferences it.
	 */
	private static Activity sContext = null;
	/**
	 * Display height in pixels taken once in init, used to turn a bottom-based edit box y into a
	 * top-based one.
	 */
	private static int windowsHeight = 0;
	/**
	 * Refreshed from the renderer each time displayWebView is called, just before the message is
	 * posted.
	 */
	public static int screenHeight = 0;

	/**
	 * Tracks requests sent to the handler: true once a display or update message is posted, false
	 * once a remove is posted.
	 */
	public static boolean mIsWebViewShowing = false;

	public static QsmyHelperListener sCocos2dxHelperListener;
	public static QsmyHandler mHandler;

	/**
	 * The handler is created here, so onResume, onPause and every message-posting method need init
	 * to have run first.
	 */
	public static void init(final Activity pContext,
			final QsmyHelperListener pCocos2dxHelperListener) {
		QsmyHelper.sContext = pContext;
		QsmyHelper.mHandler = new QsmyHandler(pContext);
		QsmyHelper.sCocos2dxHelperListener = pCocos2dxHelperListener;
		DisplayMetrics dm = new DisplayMetrics();
		pContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowsHeight = dm.heightPixels;
	}

	public static void onResume() {
		QsmyHelper.mHandler.onResume();
	}

	public static void onPause() {
		QsmyHelper.mHandler.onPause();
	}

	// 通知的PendingIntent编号
	private static int PENDINGINTENT_ID = 0;

	// 定时定义并更新通知栏
	public static void customizeNotification(String notification, double sec) {
		// Timing example: sec = 3600 gives a first alarm in 3,600,000 ms. sec = -600 moves the
		// base back 600,000 ms and adds 24 hours, so the first alarm fires 600 seconds before this
		// time tomorrow. The cast to long drops fractions, so 1.9 becomes 1 second. Every alarm
		// then repeats every 24 hours.
		long nowTime = System.currentTimeMillis();
		long delay = 0;
		if (sec < 0){
			nowTime = nowTime + ((long)sec) * ONE_SECOND;
			delay = QsmyHelper.TWENTY_FOUR_HOUR;
		}
		else
			delay = ((long)sec) * ONE_SECOND;

		long triggerTime = nowTime + delay;

		// After a restart the counter is 0 again: go on from the stored count, so no earlier code is
		// reused and cancelNotificationTask still reaches every one.
		if (PENDINGINTENT_ID == 0) {
			PENDINGINTENT_ID = sContext.getSharedPreferences("base64", Context.MODE_PRIVATE).getInt("pendingintentJavaCount", 0);
		}

		// cancelNotificationTask rebuilds an intent with the same action, class and data to find
		// this PendingIntent; extras do not take part in that match, so they can differ.
		Intent intent = new Intent(QsmyHelper.ALARM_RECEVIVER_NAME);
		intent.putExtra("message", notification);
		intent.putExtra("className", sContext.getLocalClassName());
		intent.putExtra("id", PENDINGINTENT_ID);
		intent.setClass(sContext, QsmyArarmReceiver.class);
		intent.setData(Uri.parse(QsmyHelper.ALARM_RECEVIVER_URI));
		// Lets the broadcast reach the app even while it is in the stopped state.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		// The code is used and then incremented, so each call gets its own PendingIntent.
		// FLAG_CANCEL_CURRENT replaces one already holding that code.
		PendingIntent sender = PendingIntent.getBroadcast(sContext,
				PENDINGINTENT_ID++, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Stores the next free code, so the stored count covers codes 0 to count-1.
		saveNotificationPendingIntentCount(PENDINGINTENT_ID);

		AlarmManager am = (AlarmManager) sContext
				.getSystemService(Context.ALARM_SERVICE);

		// RTC_WAKEUP is wall-clock time and wakes the device when the alarm is due.
		am.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime,
				QsmyHelper.TWENTY_FOUR_HOUR, sender);
	}

	// 清除通知栏的任务
	public static void cancelNotificationTask() {
		AlarmManager am = (AlarmManager) sContext
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(QsmyHelper.ALARM_RECEVIVER_NAME);
		intent.setClass(sContext, QsmyArarmReceiver.class);
		intent.setData(Uri.parse(QsmyHelper.ALARM_RECEVIVER_URI));
		// The bound is re-read from preferences on every pass. When nothing is stored it is 2, so
		// codes 0 and 1 are still checked. FLAG_NO_CREATE yields null for codes with no live
		// PendingIntent, and those are skipped.
		for (int i = 0; i < readNotificationPendingIntentCount(); ++i) {
			PendingIntent sender = PendingIntent.getBroadcast(sContext, i,
					intent, PendingIntent.FLAG_NO_CREATE);
			if (sender != null) {
				am.cancel(sender);
			}
		}
		// Both the in-memory counter and the stored count start again from 0.
		PENDINGINTENT_ID = 0;
		saveNotificationPendingIntentCount(0);

		NotificationManager nm = (NotificationManager) sContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has shown, not only ones raised by these alarms.
		nm.cancelAll();
	}

	/**
	 * Returns an empty string when the game activity has no package info.
	 */
	public static String getVerSionName() {
		PackageInfo packageInfo = ((Cocos2dxActivity) Cocos2dxActivity
				.getGameContext()).getPackageInfo();

		String versionName = "";
		if (packageInfo != null) {
			versionName = packageInfo.versionName;
		}

		return versionName;
	}

	/**
	 * Returns -1 when there is no game context or when the package lookup throws.
	 */
	public static int getVersionCode() {
		int versionCode = -1;
		Context context = Cocos2dxActivity.getGameContext();

		if (context == null) {
			Log.e(TAG, "获取版本号失败：Cocos2dx 上下文为空");
		} else {
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				if (packageInfo != null) {
					versionCode = packageInfo.versionCode;
				}
			} catch (Exception ex) {
				Log.e(TAG, "获取版本号异常", ex);
			}
		}

		return versionCode;
	}
	public static String getDeviceInfo() {
		// Joins model, SDK level string and release string with underscores, e.g. "X1_23_6.0.1".
		return android.os.Build.MODEL + "_" + android.os.Build.VERSION.SDK
				+ "_" + android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Returns the stored UUID, or creates a random one and stores it; apply writes it to disk
	 * asynchronously.
	 */
	private static String createDeviceId(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(DEVICECODE_PREFS,
				Context.MODE_PRIVATE);
		String deviceId = prefs.getString(DEVICECODE, "");
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = UUID.randomUUID().toString();

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(DEVICECODE, deviceId);
			editor.apply();
		}
		return deviceId;
	}

	public static String getSKCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getAndroidId() {
		return Settings.Secure.getString(sContext
				.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * On API 23 and later without WRITE_EXTERNAL_STORAGE granted, ANDROID_ID is returned and the
	 * file is never touched. Otherwise the first line of the file wins; the preferences id is used
	 * only to fill a missing or empty file, so the two can hold different values.
	 */
	public static String getDeviceId() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (sContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				return Settings.Secure.getString(sContext
						.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
			}
		}

		String path = QsmyHelper.getSKCardPath();
		path = path + "/.dream.data";

		File file = new File(path);
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String deviceId = reader.readLine();
				reader.close();
				if (TextUtils.isEmpty(deviceId)) {
					// Opening the FileWriter truncates the file before the new id is written.
					BufferedWriter writer = new BufferedWriter(new FileWriter(
							file));
					deviceId = QsmyHelper.createDeviceId(sContext);
					writer.write(deviceId);
					writer.flush();
					writer.close();
				}
				return deviceId;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// The four-letter string "null" is returned on errors, not a null reference.
				return "null";
			} catch (IOException e) {
				e.printStackTrace();
				return "null";
			}
		} else {
			try {
				file.createNewFile();
				BufferedWriter writer = new BufferedWriter(new FileWriter(file));
				String deviceId = QsmyHelper.createDeviceId(sContext);
				writer.write(deviceId);
				writer.flush();
				writer.close();
				return deviceId;
			} catch (IOException e) {
				e.printStackTrace();
				return "null";
			}
		}

	}

	/* 打开网页 */
	public static void openUrl(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		// If no app on the device handles the URI, startActivity throws ActivityNotFoundException,
		// which this method does not catch.
		sContext.startActivity(intent);
	}

	public static int getNetworkType() {
		return QsmyHelper.NETWOEK_TYPE_WIFI;
	}

	public static boolean innetWorkAvilable() {
		ConnectivityManager connectivity = (ConnectivityManager) QsmyHelper.sContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True as soon as any listed network reports CONNECTED; a null array gives false.
		NetworkInfo[] info = connectivity.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	public static double getUseMemory() {
		ActivityManager am = (ActivityManager) sContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> run = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		run = am.getRunningAppProcesses();
		double usedMegabytes = 0;
		// Only the process named exactly after the package counts. Total PSS comes in kB, so
		// 153600 kB gives 150.0 MB. If no such process is listed, the result stays 0.
		for (int i = 0; i < run.size(); ++i) {
			if ((sContext.getPackageName())
					.equals(run.get(i).processName)) {
				android.os.Debug.MemoryInfo mi = am
						.getProcessMemoryInfo(new int[] { run.get(i).pid })[0];

				int used = mi.getTotalPss();
				usedMegabytes = used / 1024.0;
				break;
			}
		}
		return usedMegabytes;
	}

	public static double getAvailMemory() {
		return 1024.0;
	}

	public static double getTotalMemory() {
		return 2048.0;
	}

	/**
	 * Keeps only ASCII digits in order, e.g. "v1.2a3" gives "123"; null or empty input gives "".
	 */
	private static String getNum(String str) {
		String result = "";
		if (str == null || str.equals("")) {
			return result;
		}

		for (int i = 0; i < str.length(); ++i) {
			if (str.charAt(i) >= '0' && str.charAt(i) <= '9')
				result += str.charAt(i);
		}

		return result;
	}

	public static void setScreenLock(boolean flag) {

	}

	/**
	 * Code 9 tells mHandler to put the text on the clipboard.
	 */
	public static void copyToPasteBoard(String text) {
		Message msg = new Message();
		msg.what = 9;
		msg.obj = text;
		QsmyHelper.mHandler.sendMessage(msg);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	// 定义并发送本地通知
	public static void sendLocalNotifiacation(Context context,
			String message, int count, String className) {
		// The notification uses the legacy constructor plus a custom RemoteViews layout. If
		// className cannot be loaded, the stack trace is printed and nothing is shown.
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon,
				context.getResources().getText(R.string.notificationTicker),
				System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL; // 使用默认的提醒方式
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击过后自动删除

		Class cls = null;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return;
		}

		Intent notificationIntent = new Intent(context, cls);
		notificationIntent.setAction("android.intent.action.MAIN");
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// count is both the PendingIntent request code and the notification id. A repeated count
		// updates that PendingIntent and replaces the earlier notification at nm.notify.
		notification.contentIntent = PendingIntent.getActivity(context, count,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews tView = new RemoteViews(context.getPackageName(),
				R.layout.notification);
		tView.setImageViewResource(R.id.notificationImageIcon,
				R.drawable.icon);
		tView.setTextViewText(R.id.notificationTitle, context.getResources()
				.getText(R.string.notificationTitle));

		// Uses the device's default time zone, e.g. 21:05.
		SimpleDateFormat dfm = new SimpleDateFormat("HH:mm");
		String time = dfm.format(System.currentTimeMillis());
		tView.setTextViewText(R.id.notificationTime, time);
		tView.setTextViewText(R.id.notificationContent, message);

		notification.contentView = tView;
		nm.notify(count, notification);
	}

	private static void showEditTextDialog(String text, boolean isMulti,
			int inputMode, int inputFlag, int returnType, int maxLength,
			int x, int y, int width, int height, int fontSize, int fontColor,
			int backgroundColor, int alignment) {
		// Flip example: with windowsHeight 1920 and y 400, the handler receives 1520. The full
		// height is passed along too.
		Message msg = new Message();
		msg.what = 1;
		// y is measured from the bottom of the window, the handler expects it from the top
		msg.obj = new QsmyHandler.EditBoxMessage(isMulti, text, inputMode,
				inputFlag, returnType, maxLength, x, windowsHeight - y, width,
				height, fontSize, fontColor, backgroundColor, alignment,
				windowsHeight);
		QsmyHelper.mHandler.sendMessage(msg);
	}

	/**
	 * Code 2 asks the handler to show the update dialog built from title and message.
	 */
	private static void showUpadateDialog(String title, String message) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = new QsmyHandler.UpadateDialogMessage(title, message);
		QsmyHelper.mHandler.sendMessage(msg);
	}

	/**
	 * Encodes on the calling thread, then hands the bytes to the matching native setter on the GL
	 * thread; isMulti picks which one.
	 */
	public static void setEditTextMultiDialogResult(final boolean isMulti, String result) {
		try {
			final byte[] bytesUTF8 = result.getBytes("UTF8");

			sCocos2dxHelperListener.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (isMulti) {
						nativeSetMultiEditTextDialogResult(bytesUTF8);
					} else {
						nativeSetEditTextDialogResult(bytesUTF8);
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			// UTF8 is always available
		}
	}

	/**
	 * Any exception thrown while posting the runnable is ignored.
	 */
	public static void hideEditText(final boolean isMulti) {
		try {
			sCocos2dxHelperListener.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (isMulti) {
						nativeHideEditMultiText();
					} else {
						nativeHideEditText();
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/* show video widget */
	public static void playVideo(String filePath) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = filePath;
		QsmyHelper.mHandler.sendMessage(msg);
	}

	/**
	 * Code 4 tells the handler to stop the video.
	 */
	public static void finishVideoEnforce() {
		Message msg = new Message();
		msg.what = 4;
		QsmyHelper.mHandler.sendMessage(msg);
	}

	/**
	 * Reports the end of playback to native code on the GL thread.
	 */
	public static void OnVideoPlayFinished() {

		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				nativeOnVideoPlayedFinished();
			}
		});
	}

	public static void displayWebView(int x, int y, int w, int h, boolean layerOnGLSurfaceView) {
		QsmyHelper.screenHeight = ((Cocos2dxActivity) Cocos2dxActivity.getGameContext()).mCocos2dxRenderer.getScreenHeight();
		Message msg = new Message();
		msg.what = 5;
		msg.obj = new QsmyHandler.WebViewMessage(x, y, w, h, layerOnGLSurfaceView);
		QsmyHelper.mHandler.sendMessage(msg);
		mIsWebViewShowing = true;
	}

	/**
	 * Code 6 carries the new URL, and the showing flag is set even if displayWebView was never
	 * called.
	 */
	public static void updateURL(String url) {
		Message msg = new Message();
		msg.what = 6;
		msg.obj = url;
		QsmyHelper.mHandler.sendMessage(msg);
		mIsWebViewShowing = true;
	}

	/**
	 * Code 7 removes the web view.
	 */
	public static void removeWebView() {
		Message msg = new Message();
		msg.what = 7;
		QsmyHelper.mHandler.sendMessage(msg);
		mIsWebViewShowing = false;
	}

	public static void revertGLSurfaceView() {
		sCocos2dxHelperListener.revertGLSurfaceView();
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	// 在SharedPreferences中保存/读取通知的PendingIntent数量
	public static void saveNotificationPendingIntentCount(int pendingCount) {
		// commit writes synchronously, so the new count is on disk before customizeNotification
		// sets its alarm.
		SharedPreferences.Editor savepending = sContext.getSharedPreferences(
				"base64", Context.MODE_PRIVATE).edit();
		savepending.putInt("pendingintentJavaCount", pendingCount);
		savepending.commit();
	}

	/**
	 * A missing key or a stored value of 0 or less reads as 2. After cancelNotificationTask stores
	 * 0, the next cancel still checks codes 0 and 1. customizeNotification reads the key directly
	 * with default 0, so it restarts numbering at 0.
	 */
	public static int readNotificationPendingIntentCount() {
		SharedPreferences getpending = sContext.getSharedPreferences("base64",
				Context.MODE_PRIVATE);
		int count = getpending.getInt("pendingintentJavaCount", 2);
		if (count > 0) {
			return count;
		}
		return 2;
	}

	/**
	 * Both quitGame and exitGame only forward to the listener; any difference between them lies in
	 * its implementation.
	 */
	public static void quitGame() {
		sCocos2dxHelperListener.quitGame();
	}
	public static void exitGame() {
		sCocos2dxHelperListener.exitGame();
	}

	/**
	 * These JNI entry points need the game's native library loaded first; otherwise calls throw
	 * UnsatisfiedLinkError.
	 */
	private static native void nativeHideEditMultiText();

	private static native void nativeHideEditText();

	private static native void nativeOnVideoPlayedFinished();

	private static native void nativeSetEditTextDialogResult(byte[] bytes);

	private static native void nativeSetMultiEditTextDialogResult(byte[] bytes);

	// ===========================================================
	// Inner Interface
	// ===========================================================

	public interface QsmyHelperListener {
		/**
		 * The edit-text result, edit-text hide and video-finished callbacks all go through this so
		 * their native calls run on the GL thread.
		 */
		public void runOnGLThread(final Runnable pRunnable);

		public void adjustEditTextMultiGLSurfaceView(int height);

		public void revertGLSurfaceView();

		public void quitGame();

		public void exitGame();
	}
}
