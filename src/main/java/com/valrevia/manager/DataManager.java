package com.valrevia.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrevia.net.HttpRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The channel SDK's in-memory store ("initData", "userInfo", "walletInfo", "timestamp", ...) and the sender
 * of its requests. The server answers {"result":true,"data":...,"timestamp":seconds} or
 * {"result":false,"error":{"id":int,"message":"..."}}; the last server time is kept under "timestamp" (String).
 */
public class DataManager {
    private static final String TAG = "nutgame";
    private static DataManager instance;

    private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new Gson();

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public Object getData(String key) {
        return data.get(key);
    }

    /** Keeps value under key; a null value removes the key. */
    public void putData(String key, Object value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    /** Forgets everything kept (logout). */
    public void clear() {
        data.clear();
    }

    /** Sends the request without keeping its answer. */
    public void requestHttp(HttpRequest<?> request) {
        requestHttp(request, null);
    }

    /**
     * Sends the request off the main thread. The answer's data is read as the request's type argument
     * (String gets the data's text) and, with a key, kept under it before onSuccess runs. Callbacks run
     * on the main thread; a network or format error is onFailed(-1, ...).
     */
    public void requestHttp(final HttpRequest<?> request, final String key) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                int code = 0;
                String message = null;
                try {
                    JsonObject answer = JsonParser.parseString(request.send()).getAsJsonObject();
                    if (answer.has("timestamp")) {
                        data.put("timestamp", answer.get("timestamp").getAsString());
                    }
                    if (answer.get("result").getAsBoolean()) {
                        result = read(request, answer.get("data"));
                        if (key != null && result != null) {
                            data.put(key, result);
                        }
                    } else {
                        JsonObject error = answer.getAsJsonObject("error");
                        code = error.get("id").getAsInt();
                        message = error.get("message").getAsString();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "requestHttp", e);
                    code = -1;
                    message = "网络异常，请稍后重试";
                }
                deliver(request, code, message, result);
            }
        });
    }

    private Object read(HttpRequest<?> request, JsonElement value) {
        Type superclass = request.getClass().getGenericSuperclass();
        Type type = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
        if (type == String.class) {
            if (value == null || value.isJsonNull()) {
                return "";
            }
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
        return gson.fromJson(value, type);
    }

    @SuppressWarnings("unchecked")
    private void deliver(HttpRequest<?> request, final int code, final String message, final Object result) {
        final HttpRequest<Object> target = (HttpRequest<Object>) request;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (message == null) {
                    target.onSuccess(result);
                } else {
                    target.onFailed(code, message);
                }
            }
        });
    }
}
