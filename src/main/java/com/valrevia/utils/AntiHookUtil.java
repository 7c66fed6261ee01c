/*
 * Runs static checks for hook frameworks (Xposed, Frida, Substrate) and for an attached debugger.
 * Each check tries several independent probes and returns true at the first hit, logging a warning
 * under TAG. Every probe swallows its own errors, so a missing or unreadable file or class counts
 * as "not detected" rather than failing. detectHook combines four detectors, and
 * startAntiHookMonitor polls it on a background thread. Apart from the constant TAG, no state is
 * shared between calls.
 */
package com.valrevia.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反Hook工具类
 * 检测 Xposed、Frida、Substrate 等常见 Hook 框架
 */
public class AntiHookUtil {
    
    private static final String TAG = "AntiHook";

    /**
     * 综合检测是否存在 Hook
     */
    public static boolean detectHook(Context context) {
        // The || chain short-circuits, so the detectors run in this order and stop at the first
        // positive; a debugger is only checked when no framework was found.
        return detectXposed() || detectFrida() || detectSubstrate() || detectDebugger();
    }

    /**
     * 检测 Xposed 框架
     */
    public static boolean detectXposed() {
        try {
            // 方法1: 检查 Xposed Bridge 类
            Class.forName("de.robv.android.xposed.XposedBridge");
            Log.w(TAG, "Xposed detected by class check!");
            return true;
        } catch (ClassNotFoundException e) {
            // 未检测到
        }

        try {
            // 方法2: 通过 findLoadedClass 检查 Xposed 类是否已加载
            Method loadMethod = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
            loadMethod.setAccessible(true);
            Object result = loadMethod.invoke(ClassLoader.getSystemClassLoader(), 
                "de.robv.android.xposed.XposedBridge");
            if (result != null) {
                Log.w(TAG, "Xposed detected by findLoadedClass!");
                return true;
            }
        } catch (Exception e) {
            // 忽略
        }

        // 方法3: 检查堆栈
        try {
            // Throwing and catching a fresh exception captures the current call stack. Any frame
            // whose class name contains "xposed" or "Xposed" counts as a hit; other casings such
            // as "XPOSED" do not match.
            throw new Exception();
        } catch (Exception e) {
            for (StackTraceElement stack : e.getStackTrace()) {
                if (stack.getClassName().contains("xposed") || 
                    stack.getClassName().contains("Xposed")) {
                    Log.w(TAG, "Xposed detected in stack trace!");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 检测 Frida 框架
     */
    public static boolean detectFrida() {
        // 方法1: 检查常见端口（/proc/net/tcp 中是否出现 Frida 常用端口）
        String[] fridaPorts = {"27042", "27043"};
        for (String port : fridaPorts) {
            // The file is reopened for each port, and it lists only IPv4 TCP sockets.
            File net = new File("/proc/net/tcp");
            if (net.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(net))) {
                    String line;
                    // /proc/net/tcp writes ports as uppercase hex after a colon. For example,
                    // 27042 becomes 0x69A2, giving ":69A2", and 27043 gives ":69A3". The match is
                    // against the whole line, so either the local or the remote address column can
                    // trigger it.
                    String portHex = ":" + Integer.toHexString(Integer.parseInt(port)).toUpperCase();
                    while ((line = reader.readLine()) != null) {
                        if (line.contains(portHex)) {
                            Log.w(TAG, "Frida detected by port check!");
                            return true;
                        }
                    }
                } catch (IOException e) {
                    // 忽略
                }
            }
        }

        // 方法2: 检查常见文件
        String[] fridaFiles = {
            "/data/local/tmp/frida-server",
            "/data/local/tmp/re.frida.server",
            "/sdcard/frida-server",
            "/system/bin/frida-server",
            "/system/xbin/frida-server"
        };
        // Only existence is checked, so a file with one of these names at any of these paths
        // counts, whatever its contents.
        for (String path : fridaFiles) {
            if (new File(path).exists()) {
                Log.w(TAG, "Frida detected by file check: " + path);
                return true;
            }
        }

        // 方法3: 检查 maps
        try {
            File maps = new File("/proc/self/maps");
            if (maps.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(maps))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // The line is lowercased before matching, so mapped library or region
                        // names match the search terms regardless of case.
                        if (line.toLowerCase().contains("frida") ||
                            line.toLowerCase().contains("gum-js") ||
                            line.toLowerCase().contains("frida-agent")) {
                            Log.w(TAG, "Frida detected in maps!");
                            return true;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // 忽略
        }

        return false;
    }

    /**
     * 检测 Substrate 框架
     */
    public static boolean detectSubstrate() {
        try {
            // Names an inner class of the Substrate runtime; it is found only if that runtime is
            // loaded into this process.
            Class.forName("com.saurik.substrate.MS$2");
            Log.w(TAG, "Substrate detected!");
            return true;
        } catch (ClassNotFoundException e) {
            // 未检测到
        }

        // 检查 Substrate 库
        if (new File("/system/lib/libsubstrate.so").exists()) {
            Log.w(TAG, "Substrate lib detected!");
            return true;
        }

        return false;
    }

    /**
     * 检测调试器
     */
    public static boolean detectDebugger() {
        // 方法1: 检查进程名中的调试标志
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD &&
            android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Application.getProcessName() != null && 
                Application.getProcessName().contains(":debug")) {
                Log.w(TAG, "Debug process detected!");
                return true;
            }
        }

        // 方法2: 检查 TracerPid
        try {
            File status = new File("/proc/self/status");
            if (status.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(status))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // The line looks like "TracerPid:\t1234". Splitting on ':' gives "\t1234",
                        // which is trimmed and parsed. A nonzero value means a process is tracing
                        // this one, and a malformed number is caught below.
                        if (line.startsWith("TracerPid:")) {
                            String[] parts = line.split(":");
                            if (parts.length > 1) {
                                int tracerPid = Integer.parseInt(parts[1].trim());
                                if (tracerPid != 0) {
                                    Log.w(TAG, "Debugger detected by TracerPid: " + tracerPid);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 忽略
        }

        return false;
    }

    /**
     * 检查方法是否被 Hook（被标记为 native 即视为被 Hook）
     */
    public static boolean isMethodHooked(Class<?> clazz, String methodName, Class<?>... paramTypes) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, paramTypes);
            int modifiers = method.getModifiers();
            
            // A method is treated as hooked when it reports the native modifier. A method
            // genuinely declared native therefore also returns true. A method that cannot be found
            // is logged and returns false.
            if (Modifier.isNative(modifiers)) {
                Log.w(TAG, "Method hooked (native): " + methodName);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking method: " + methodName, e);
        }
        return false;
    }

    /**
     * 检查签名是否被篡改
     */
    public static boolean checkSignature(Context context, String expectedSignature) {
        try {
            // Only the first signature is compared, as the hex text from toCharsString, so
            // expectedSignature must be in that form. A package with no signatures passes, and any
            // exception fails the check.
            PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            
            if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                String currentSignature = packageInfo.signatures[0].toCharsString();
                if (!currentSignature.equals(expectedSignature)) {
                    Log.w(TAG, "Signature mismatch! App may be repackaged.");
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error checking signature", e);
            return false;
        }
    }

    /**
     * 启动 Hook 检测循环，检测到 Hook 后回调一次并结束
     */
    public static void startAntiHookMonitor(Context context, AntiHookCallback callback) {
        // Each call starts a new unnamed thread. It sleeps 3 seconds before every check, including
        // the first. It calls the callback once, on this thread, after the first positive result,
        // then ends. An interrupt ends it silently. With a null callback the thread still polls
        // until something is detected.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    do {
                        Thread.sleep(3000); // 每3秒检测一次
                    } while (!detectHook(context));
                    if (callback != null) {
                        callback.onHookDetected();
                    }
                } catch (InterruptedException e) {
                    // 线程被中断时停止检测
                }
            }
        }).start();
    }

    /**
     * Implementations run on the monitor thread, not the caller's thread, so UI work must be
     * posted elsewhere.
     */
    public interface AntiHookCallback {
        void onHookDetected();
    }
}
