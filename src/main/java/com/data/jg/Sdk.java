/*
 * Sends game analytics events to a statistics server as JSON POST bodies. Each public event method
 * first checks that its info objects are non-null and fills a map with a "type" value and event
 * fields. It then calls getSendParam, which merges that map over the fixed device fields and a
 * timestamp in seconds. doStatistics posts the resulting string on the shared ThreadRunnable pool,
 * so callers return at once and failures are only logged. sdkInitSuccess also starts a separate
 * GET check through getSendParam2, whose response codes 100, 200 and 300 show a toast and end the
 * process five seconds later.
 */
package com.data.jg;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.data.jg.util.RequestCallback;
import com.data.jg.util.ThreadRunnable;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk事件上报.<br>
 * sdk功能没有参数的初始化在{@link #getSendParam(HashMap, JGDeviceInfo)}中<br>
 *
 * @see JGUserInfo<br>
 * @see JGGameRoleInfo<br>
 * @see JGDeviceInfo<br>
 * @see JGOrderInfo<br>
 */
public class Sdk {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    /**
     * 初始化上报<br>
     *
     * @param activity   当前activity<br>
     * @param deviceInfo 设备信息{@link JGDeviceInfo}<br>
     */
    public void sdkInitSuccess(final Activity activity, JGDeviceInfo deviceInfo) {
        Log.d("jg_data_sdk", "jg_data_sdk统计");
        // Only the event type goes in here; the device fields are added by getSendParam.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "success");

        // These three device fields are the only ones passed to the startup check; deviceInfo must
        // be non-null, because unlike the other event methods this one has no null guard.
        String product_code = deviceInfo.getProduct_code();
        String real_channel_code = deviceInfo.getReal_channel_code();
        String device_id = deviceInfo.getDevice_id();
        // The check runs before the init report is queued, but the report is sent whatever the
        // check later answers.
        getInstance().getSendParam2(activity, product_code, real_channel_code, device_id);
        Log.d("jg_data_sdk", "sdkInitSuccess  \n" + deviceInfo.toString());
        doStatistics("/sdk_init", getSendParam(params, deviceInfo));
    }

    /**
     * sdk关闭上报<br>
     *
     * @param activity   当前activity<br>
     * @param deviceInfo 设备信息{@link JGDeviceInfo}<br>
     */
    public void sdkExitSuccess(Activity activity, JGDeviceInfo deviceInfo) {
        // No null guard here, so a null deviceInfo fails inside getSendParam instead of skipping
        // the report.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "success");
        Log.d("jg_data_sdk", "sdkExitSuccess ");
        doStatistics("/sdk_exit", getSendParam(params, deviceInfo));
    }


    /**
     * 游戏登陆弹出登录框触发<br>
     * 用来统计进入游戏登陆页面的的玩家数量<br>
     *
     * @param activity   当前activity<br>
     * @param deviceInfo 设备信息{@link JGDeviceInfo}<br>
     */
    public void userLogin(Activity activity, JGDeviceInfo deviceInfo) {
        HashMap<String, String> params = new HashMap<String, String>();
        // "start" marks the login dialog being shown; userLoginSuccess posts to the same
        // "/user_login" path with "success", and the server tells the two apart only by type.
        params.put("type", "start");
        Log.d("jg_data_sdk", "userLogin ");
        doStatistics("/user_login", getSendParam(params, deviceInfo));
    }

    /**
     * 用户登录成功时<br>
     *
     * @param activity    当前activity<br>
     * @param user_info   用户信息{@link JGUserInfo}<br>
     * @param device_info 设备信息{@link JGDeviceInfo}<br>
     */
    public void userLoginSuccess(Activity activity, JGUserInfo user_info, JGDeviceInfo device_info) {
        // If either argument is null, the method returns without logging or reporting anything.
        if (user_info != null && device_info != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "success");
            params.put("user_id", user_info.getUser_id());
            params.put("user_name", user_info.getUser_name());
            params.put("platform_id", user_info.getPlatform_id());
            params.put("platform_username", user_info.getPlatform_username());
            Log.d("jg_data_sdk", "userLoginSuccess \n" + user_info.toString());
            doStatistics("/user_login", getSendParam(params, device_info));
        }
    }

    /**
     * 用户点击注销退出游戏登陆页面<br>
     *
     * @param activity    当前activity<br>
     * @param user_info   用户信息{@link JGUserInfo}<br>
     * @param device_info 设备信息{@link JGDeviceInfo}<br>
     */
    public void userLogout(Activity activity, JGUserInfo user_info, JGDeviceInfo device_info) {
        if (user_info != null && device_info != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            // The logout click and the confirmed logout both post to "/user_logout"; only this
            // "start" versus "success" type separates them.
            params.put("type", "start");
            params.put("user_id", user_info.getUser_id());
            params.put("user_name", user_info.getUser_name());
            params.put("platform_id", user_info.getPlatform_id());
            params.put("platform_username", user_info.getPlatform_username());
            Log.d("jg_data_sdk", "userLogout ");
            doStatistics("/user_logout", getSendParam(params, device_info));
        }
    }

    /**
     * 用户点击确定注销退出游戏登陆页面时<br>
     * 注意不是注销点击事件 {@link #userLogout(Activity, JGUserInfo, JGDeviceInfo)}<br>
     *
     * @param activity    当前activity<br>
     * @param user_info   用户信息{@link JGUserInfo}<br>
     * @param device_info 设备信息{@link JGDeviceInfo}<br>
     */
    public void userLogoutSuccess(Activity activity, JGUserInfo user_info, JGDeviceInfo device_info) {
        if (user_info != null && device_info != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "success");
            params.put("user_id", user_info.getUser_id());
            params.put("user_name", user_info.getUser_name());
            params.put("platform_id", user_info.getPlatform_id());
            params.put("platform_username", user_info.getPlatform_username());
            Log.d("jg_data_sdk", "userLogoutSuccess ");
            doStatistics("/user_logout", getSendParam(params, device_info));
        }
    }

    /**
     * 支付时调用<br>
     *
     * @param activity     当前activity<br>
     * @param user_info    用户信息{@link JGUserInfo}<br>
     * @param device_info  设备信息{@link JGDeviceInfo}<br>
     * @param role_info    角色信息{@link JGGameRoleInfo}<br>
     * @param rechargeBean 支付订单{@link JGOrderInfo}<br>
     */
    public void pay(Activity activity, JGUserInfo user_info, JGDeviceInfo device_info, JGGameRoleInfo role_info, JGOrderInfo rechargeBean) {
        // All four objects are required; if any one is null the payment event is silently dropped.
        if (user_info != null && device_info != null && role_info != null && rechargeBean != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "start");
            params.put("user_id", user_info.getUser_id());
            params.put("user_name", user_info.getUser_name());
            params.put("platform_id", user_info.getPlatform_id());
            params.put("platform_username", user_info.getPlatform_username());
            params.put("role_id", role_info.getRole_id());
            params.put("role_name", role_info.getRole_name());
            params.put("server_id", role_info.getServer_id());
            params.put("server_name", role_info.getServer_name());
            params.put("order_id", rechargeBean.getOrder_id());
            // The server keys are "good_id" and "good_name", even though the getters are named
            // goods.
            params.put("good_id", rechargeBean.getGoods_id());
            params.put("good_name", rechargeBean.getGoods_name());
            // The numeric order values are turned into strings, so the JSON carries them as text,
            // not numbers.
            params.put("amount", String.valueOf(rechargeBean.getAmount()));
            params.put("count", String.valueOf(rechargeBean.getCount()));
            params.put("price", String.valueOf(rechargeBean.getPrice()));
            Log.d("jg_data_sdk", "pay  \n" + rechargeBean.toString());
            doStatistics("/pay", getSendParam(params, device_info));
        }
    }

    /**
     * 角色创建时调用<br>
     *
     * @param activity    当前activity<br>
     * @param user_info   用户信息{@link JGUserInfo}<br>
     * @param device_info 设备信息{@link JGDeviceInfo}<br>
     * @param role_info   角色信息{@link JGGameRoleInfo}<br>
     */
    public void createRole(Activity activity, JGUserInfo user_info, JGDeviceInfo device_info, JGGameRoleInfo role_info) {
        if (user_info != null && device_info != null && role_info != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            // Role creation, first role login and level-up all post to "/role" with the same
            // fields and differ only in this type: "create", "set" or "levelup".
            params.put("type", "create");
            params.put("user_id", user_info.getUser_id());
            params.put("user_name", user_info.getUser_name());
            params.put("platform_id", user_info.getPlatform_id());
            params.put("platform_username", user_info.getPlatform_username());
            params.put("role_id", role_info.getRole_id());
            params.put("role_name", role_info.getRole_name());
            params.put("server_id", role_info.getServer_id());
            params.put("server_name", role_info.getServer_name());
            // Level and VIP level are put as the strings the role object returns, with no
            // conversion.
            params.put("level", role_info.getLevel());
            params.put("vip_level", role_info.getVip_level());
            Log.d("jg_data_sdk", "createRole  \n" + role_info.toString());
            doStatistics("/role", getSendParam(params, device_info));
        }
    }


    /**
     * 角色首次登陆时调用<br>
     *
     * @param activity    当前activity<br>
     * @param user_info   用户信息{@link JGUserInfo}<br>
     * @param device_info 设备信息{@link JGDeviceInfo}<br>
     * @param role_info   角色信息{@link JGGameRoleInfo}<br>
     */
    public void setRoleInfo(Activity activity, JGUserInfo user_info, JGDeviceInfo device_info, JGGameRoleInfo role_info) {
        if (user_info != null && device_info != null && role_info != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "set");
            params.put("user_id", user_info.getUser_id());
            params.put("user_name", user_info.getUser_name());
            params.put("platform_id", user_info.getPlatform_id());
            params.put("platform_username", user_info.getPlatform_username());
            params.put("role_id", role_info.getRole_id());
            params.put("role_name", role_info.getRole_name());
            params.put("server_id", role_info.getServer_id());
            params.put("server_name", role_info.getServer_name());
            params.put("level", role_info.getLevel());
            params.put("vip_level", role_info.getVip_level());
            Log.d("jg_data_sdk", "setRoleInfo \n" + role_info.toString());
            doStatistics("/role", getSendParam(params, device_info));
        }
    }

    /**
     * 角色中间等级升级时间调用<br>
     *
     * @param activity    当前activity<br>
     * @param user_info   用户信息{@link JGUserInfo}<br>
     * @param device_info 设备信息{@link JGDeviceInfo}<br>
     * @param role_info   角色信息{@link JGGameRoleInfo}<br>
     */
    public void roleLevelup(Activity activity, JGUserInfo user_info, JGDeviceInfo device_info, JGGameRoleInfo role_info) {
        if (user_info != null && device_info != null && role_info != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", "levelup");
            params.put("user_id", user_info.getUser_id());
            params.put("user_name", user_info.getUser_name());
            params.put("platform_id", user_info.getPlatform_id());
            params.put("platform_username", user_info.getPlatform_username());
            params.put("role_id", role_info.getRole_id());
            params.put("role_name", role_info.getRole_name());
            params.put("server_id", role_info.getServer_id());
            params.put("server_name", role_info.getServer_name());
            params.put("level", role_info.getLevel());
            params.put("vip_level", role_info.getVip_level());
            Log.d("jg_data_sdk", "roleLevelup \n" + role_info.toString());
            doStatistics("/role", getSendParam(params, device_info));
        }
    }

    /**
     * Fires a GET check with the product code, real channel code, device id and current time in
     * seconds, and reacts only to the response text handed to onSuccess.
     */
    public void getSendParam2(final Activity activity, String productCode, String realChannelCode, String deviceId) {
        // Seconds, not milliseconds: for example 12345678 ms gives "12345".
        String time2 = String.valueOf(System.currentTimeMillis() / 1000);
        String url2 = "http://stats.example:93/index?";
        new HttpGetRequest(url2, productCode, realChannelCode, deviceId, time2, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                // The code is read from the three characters at indices 6 to 8, so a response
                // shorter than nine characters makes substring throw inside the callback.
                String substring = s.substring(6, 9);
                // Each of the three codes shows its own toast ("parameters empty", "signature
                // error", "parameter error") and schedules a process kill five seconds later; any
                // other code does nothing.
                if (substring.equals("100")) {
                    Toast.makeText(activity, "参数为空", Toast.LENGTH_SHORT).show();
                    // The no-argument Handler binds to the Looper of the thread running onSuccess,
                    // and the delay gives the toast time to be seen before the process is killed.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }, 5000);
                }
                if (substring.equals("200")) {
                    Toast.makeText(activity, "签名错误", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }, 5000);
                }
                if (substring.equals("300")) {
                    Toast.makeText(activity, "参数错误", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }, 5000);
                }
            }
        }).get();
    }

    /**
     * 获取上传的参数<br>
     * 此处有SDK端发生功能调用时不提供参数的参数<br>
     *
     * @param params      调用功能的传入的参数<br>
     * @param device_info 设备信息{@link JGDeviceInfo}<br>
     * @return 合并后的JSON字符串<br>
     */
    private String getSendParam(HashMap<String, String> params, JGDeviceInfo device_info) {
        JSONObject json = new JSONObject();
        try {
            //固定参数
            json.put("channel_code", "quick");
            json.put("real_channel_code", device_info.getReal_channel_code());
            json.put("device_id", device_info.getDevice_id());
            json.put("device_name", device_info.getDevice_name());
            json.put("ad_id", device_info.getAd_id());
            json.put("device_os_v", device_info.getDevice_os_v());
            json.put("sdk_v", device_info.getSdk_v());
            json.put("sdk_sub_v", device_info.getSdk_sub_v());
            json.put("channel_sdk_v", device_info.getChannel_sdk_v());
            json.put("product_v", device_info.getProduct_v());
            json.put("session_id", device_info.getSession_id());
            json.put("debug", device_info.getDebug());
            json.put("product_code", device_info.getProduct_code());
            // The timestamp is taken when the JSON is built, not when the request is sent from the
            // pool.
            json.put("time", String.valueOf(System.currentTimeMillis() / 1000));

            String key;
            String value;
            // Event fields are added after the fixed fields, so a map key such as "time" or
            // "device_id" would overwrite the fixed value.
            for (Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext(); ) {
                key = iterator.next();
                value = params.get(key);
                // With org.json, putting a null value removes the key, so a null getter simply
                // leaves that field out of the JSON.
                json.put(key, value);
            }
        } catch (JSONException e) {
            // If a put fails, the fields added so far are still returned and sent.
            e.printStackTrace();
        }
        return json.toString();
    }

    private void doStatistics(final String path, final String sendParam) {
        // Logs the full JSON body, including user and device identifiers.
        Log.d("sendParam", sendParam);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The event path is appended to the fixed "/v2" base, so "/role" posts to
                    // ".../v2/role".
                    URL url = new URL("http://stats.example:93/v2" + path);//数据统计地址
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.connect();
                    // The body is written as UTF-8 to match the charset named in the Content-Type
                    // header.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                    writer.write(sendParam);
                    // Closing the writer flushes the body; it must come before getResponseCode,
                    // which completes the request.
                    writer.close();
                    // Only the status code is checked; the response body is never read.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        Log.d("http", "数据上报成功");
                    } else {
                        Log.e("http", "数据上报失败");
                    }
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };
        // Queued on the shared pool and returns at once, so reports from several calls can reach
        // the server in any order.
        ThreadRunnable.getInstance().run(run);
    }
}
