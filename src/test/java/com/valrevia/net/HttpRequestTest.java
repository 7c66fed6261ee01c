/*
 * Exercises HttpRequest through DataManager against ChannelServer. A typed request posts its
 * parameters, and the parsed answer is stored under the request's key before onSuccess runs on the
 * main looper. A failure, whether an error code from the server or a refused connection, reaches
 * onFailed and stores nothing. Callbacks write to a shared list, and await polls the main looper
 * until a request adds its entry, so each request is followed by one await.
 */
package com.valrevia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;
import com.valrevia.utils.QGSdkUtils;

import host.Host;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.ChannelServer;

/** HttpRequest/DataManager against the channel server stand-in: answers typed, errors and keys kept. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private Application app;
    /**
     * Each callback appends one entry; await waits for this list to grow, and the final assertions
     * compare its whole string form.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() {
        ChannelServer.start();
        app = RuntimeEnvironment.getApplication();
        // Points requests at the host named by the manifest's QGHost meta-data, so the URLs built
        // below go there.
        Constant.HOST = QGSdkUtils.getMetaData(app, "QGHost");
        Constant.PRODUCT_ID = "60040001";
        // DataManager is a singleton, so keys kept by an earlier test would otherwise still be
        // present.
        DataManager.getInstance().clear();
    }

    @Test
    public void dataIsReadAsTheRequestsTypeAndKeptBeforeOnSuccess() {
        final InitData[] kept = new InitData[1];
        HttpRequest<InitData> request = new HttpRequest<InitData>() {
            @Override
            public void onSuccess(InitData data) {
                // Reads the store inside the callback to prove the parsed object was stored under
                // the key before onSuccess was called; assertSame below requires the same
                // instance, not an equal copy.
                kept[0] = (InitData) DataManager.getInstance().getData("initData");
                // The leading boolean records that onSuccess runs on the main looper, although the
                // request itself runs elsewhere.
                results.add((Looper.myLooper() == Looper.getMainLooper()) + " " + data.getAppAuthInfo().getTheme()
                        + " " + data.getProductconfig().getRpDialogSwitch() + " " + data.getVersion().getVersionNo());
                assertSame(data, kept[0]);
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add("failed " + code + " " + msg);
            }
        }.addParameter(new QGParameter(app).addParameter("n", 1).create()).post().setUrl(Constant.HOST + "/v1/system/init");
        DataManager.getInstance().requestHttp(request, "initData");
        await();

        assertEquals("[true 1CC7F5 1 60040]", results.toString());
        // DataManager also keeps a timestamp in seconds; it must lie within 60 s of now, where now
        // is read in milliseconds and divided by 1000.
        String timestamp = (String) DataManager.getInstance().getData("timestamp");
        assertTrue(timestamp, Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void serverErrorAndNetworkFailureGoToOnFailed() {
        // A product id the server does not know makes it answer with error code 40001 instead of
        // data.
        Constant.PRODUCT_ID = "unknown";
        DataManager.getInstance().requestHttp(stringRequest(Constant.HOST + "/v1/system/init"), "initData");
        await();
        // Port 1 on loopback refuses the connection, which onFailed reports as code -1 with the
        // network message; this request is given no key.
        DataManager.getInstance().requestHttp(stringRequest("http://127.0.0.1:1/v1/system/init"));
        await();

        assertEquals("[true failed 40001 产品不存在, true failed -1 网络异常，请稍后重试]", results.toString());
        // A failed answer stores nothing under its key.
        assertNull(DataManager.getInstance().getData("initData"));
    }

    @Test
    public void storeKeepsPutsAndForgetsOnClear() {
        DataManager store = DataManager.getInstance();
        store.putData("walletInfo", "w");
        store.putData("gone", "x");
        // Putting null drops the entry, so the read below gets null.
        store.putData("gone", null);
        assertEquals("w", store.getData("walletInfo"));
        assertNull(store.getData("gone"));
        store.clear();
        assertNull(store.getData("walletInfo"));
    }

    /**
     * Builds a String-typed request with an empty parameter set; its onFailed prefixes the entry
     * with whether it runs on the main looper.
     */
    private HttpRequest<String> stringRequest(String url) {
        return new HttpRequest<String>() {
            @Override
            public void onSuccess(String data) {
                results.add("success " + data);
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add((Looper.myLooper() == Looper.getMainLooper()) + " failed " + code + " " + msg);
            }
        }.addParameter(new QGParameter(app).create()).post().setUrl(url);
    }

    private void await() {
        int before = results.size();
        // Stops at the first new entry or after 200 rounds; each settle runs the main looper for
        // at least 25 ms, so a request that never answers costs at least five seconds.
        for (int i = 0; i < 200 && results.size() == before; i++) {
            Host.settle(25);
        }
    }
}
