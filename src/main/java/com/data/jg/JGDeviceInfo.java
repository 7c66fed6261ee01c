/*
 * A mutable holder for device and product fields. Every field is a String that stays null until
 * set, and the setters store values exactly as given, with no checks.
 */
package com.data.jg;

/**
 * 设备信息<br>
 * sdk_v, sdk_sub_v 和 session_id 没有调用方设置: 为 null 时 JSON 上报里没有这几项.<br>
 */
public class JGDeviceInfo {
    private String product_code;
    private String channel_code;
    private String real_channel_code;
    private String device_id;
    private String device_name;
    private String ad_id;
    private String device_os_v;
    private String sdk_v;
    private String sdk_sub_v;
    private String channel_sdk_v;
    private String product_v;
    private String session_id;
    /**
     * debug is text rather than a flag, and its format is up to the caller.
     */
    private String debug;

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public void setChannel_code(String channel_code) {
        this.channel_code = channel_code;
    }

    public String getReal_channel_code() {
        return real_channel_code;
    }

    public void setReal_channel_code(String real_channel_code) {
        this.real_channel_code = real_channel_code;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getDevice_os_v() {
        return device_os_v;
    }

    public void setDevice_os_v(String device_os_v) {
        this.device_os_v = device_os_v;
    }

    public String getSdk_v() {
        return sdk_v;
    }

    public String getSdk_sub_v() {
        return sdk_sub_v;
    }

    public String getChannel_sdk_v() {
        return channel_sdk_v;
    }

    public void setChannel_sdk_v(String channel_sdk_v) {
        this.channel_sdk_v = channel_sdk_v;
    }

    public String getProduct_v() {
        return product_v;
    }

    public void setProduct_v(String product_v) {
        this.product_v = product_v;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getDebug() {
        return debug;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

    @Override
    public String toString() {
        // Prints every field, quoting each value. Unset fields appear as 'null' in quotes, for
        // example sdk_v='null', so the output can't tell null from the text null.
        return "JGDeviceInfo{product_code='" + product_code + "', channel_code='" + channel_code
                + "', real_channel_code='" + real_channel_code + "', device_id='" + device_id
                + "', device_name='" + device_name + "', ad_id='" + ad_id + "', device_os_v='" + device_os_v
                + "', sdk_v='" + sdk_v + "', sdk_sub_v='" + sdk_sub_v + "', channel_sdk_v='" + channel_sdk_v
                + "', product_v='" + product_v + "', session_id='" + session_id + "', debug='" + debug + "'}";
    }
}
