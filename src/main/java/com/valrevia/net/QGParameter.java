/*
 * Collects form fields in insertion order and turns them into a URL-encoded body for
 * HttpRequest.addParameter. The constructor seeds the four common fields first. addParameter
 * overwrites an existing key in its original position and turns a null value into an empty one.
 * create can be called at any time to render the current map.
 */
package com.valrevia.net;

import android.content.Context;

import com.valrevia.constant.Constant;
import com.valrevia.utils.QGSdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a request body as a form (k=v&k=v, UTF-8 URL-encoded). Every body carries the common fields
 * productCode, deviceId, platform (1 = Android) and time (unix seconds).
 */
public class QGParameter {
    /**
     * LinkedHashMap keeps the order in which keys were first added, so every body starts with
     * productCode, deviceId, platform and time.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public QGParameter(Context context) {
        params.put("productCode", Constant.PRODUCT_ID);
        params.put("deviceId", QGSdkUtils.getDeviceID(context));
        params.put("platform", "1");
        // The time is in Unix seconds and is fixed at construction; for example, 123456789 ms
        // becomes 123456.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    public QGParameter addParameter(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public QGParameter addParameter(String key, int value) {
        return addParameter(key, String.valueOf(value));
    }

    public String create() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Both the key and the value are encoded, so a value "a b&c" becomes a+b%26c and
                // cannot split the form.
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
