package com.data.jg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Process;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    @Test
    public void initReportsAndRefusedLicenceAsksForKill() throws Exception {
        StatsServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JGDeviceInfo device = new JGDeviceInfo();
        device.setProduct_code("JG0001");
        device.setChannel_code("quick");
        device.setReal_channel_code("999999");
        device.setDevice_id("dev-sdktest");
        device.setChannel_sdk_v("2.7.3");
        device.setDebug("2");

        Sdk.getInstance().sdkInitSuccess(activity, device);

        JSONObject report = null;
        for (int i = 0; i < 200 && (report == null || ShadowToast.getTextOfLatestToast() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (String r : StatsServer.reports()) {
                if (r.startsWith("/v2/sdk_init ") && r.contains("dev-sdktest")) {
                    report = new JSONObject(r.substring(r.indexOf(' ') + 1));
                }
            }
        }
        assertNotNull("no /v2/sdk_init report", report);
        assertEquals("success", report.getString("type"));
        assertEquals("quick", report.getString("channel_code"));
        assertEquals("JG0001", report.getString("product_code"));
        assertEquals("999999", report.getString("real_channel_code"));
        assertEquals("2", report.getString("debug"));
        assertEquals("2.7.3", report.getString("channel_sdk_v"));

        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
