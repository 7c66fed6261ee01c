// Plain stand-in for the cocos2d-x plugin-x framework, which is not rebuilt. It stands in for the native
// side: results are logged and kept, as "code msg", for a run or a test to read.
package org.cocos2dx.plugin;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IAPWrapper {
    private static final String TAG = "IAPWrapper";
    public static final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
        Log.i(TAG, "onPayResult " + (obj == null ? "null" : obj.getClass().getName()) + " " + ret + " " + msg);
        results.add(ret + " " + msg);
    }
}
