/*
 * Connects a payment SDK to the plugin's InterfaceIAP. The constructor stores the activity and
 * itself in static fields. configDeveloperInfo and payForProduct hand their work to SDKWrapper on
 * the main thread, and the static payResult reports outcomes through IAPWrapper using the stored
 * adapter. If no instance has been built yet, payResult reports with a null adapter. Debug logging
 * stays off until setDebugMode(true).
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class IAPJianGuo implements InterfaceIAP {

	private static final String LOG_TAG = "IAPJianGuo";
	private static Activity mContext = null;
	private static boolean bDebug = false;
	/**
	 * The constructor sets this, so a later instance replaces an earlier one as the target of
	 * payResult.
	 */
	private static IAPJianGuo mAdapter = null;

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	public IAPJianGuo(Context context) {
		// Throws ClassCastException if the context passed in is not an Activity.
		mContext = (Activity) context;
		mAdapter = this;
	}

	/**
	 * devInfo is not read; this only starts SDK initialization.
	 */
	public void configDeveloperInfo(final Hashtable<String, String> devInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				SDKWrapper.initSDK();
			}
		});
	}

	public void payForProduct(final Hashtable<String, String> curInfo) {
		LogD("payForProduct invoked " + curInfo.toString());
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// When not logged in, the request is refused and the game gets "1 pay failed".
				if (SDKWrapper.isLogined()) {
					SDKWrapper.payForProduct(curInfo);
				} else {
					SDKWrapper.payFaile();
				}
			}
		});
	}


	@Override
	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	public String getDesc() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return "0.0.0";
	}

	public String getSDKVersion() {
		return SDKWrapper.getSDKVersion();
	}

	@Override
	public void shipmentCallBack(Hashtable<String, String> info) {
	};
	
	/**
	 * This is static so SDK callbacks can report a result without holding an instance.
	 */
	public static void payResult(int type, String msg) {
		IAPWrapper.onPayResult(mAdapter, type, msg);
		LogD("IAPOnlineUC result : " + type + " msg : " + msg);
	}
	
	@Override
	public String getShipmentToken() {
		return null;
	}
}
