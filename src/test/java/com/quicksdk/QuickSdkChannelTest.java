package com.quicksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.valrevia.NutSdk;
import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;

import host.Host;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.ChannelServer;

/** QuickSDK's replacement hands init and switch account on to the channel SDK and back. */
@RunWith(RobolectricTestRunner.class)
public class QuickSdkChannelTest {

    @Test
    public void initFetchesInitDataFromChannelServer() {
        ChannelServer.start();
        // Only created, not set up; it serves as the context passed to init.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        final List<String> results = new ArrayList<String>();
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed(String message, String trace) {
                results.add("failed " + message);
            }
        });

        // An unknown product is tried first and a real one second. Each awaitResult waits for one
        // new entry, so the list keeps call order: failure, then success.
        Sdk.getInstance().init(activity, "unknown", "key");
        awaitResult(results);
        Sdk.getInstance().init(activity, "60040001", "key");
        awaitResult(results);

        assertEquals("[failed 产品不存在, success]", results.toString());
        // The successful init stores its data in DataManager under "initData".
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        assertEquals("1CC7F5", initData.getAppAuthInfo().getTheme());
        // The last logged request belongs to the second init; the device id follows the product
        // code.
        String last = ChannelServer.log().get(ChannelServer.log().size() - 1);
        assertTrue(last, last.startsWith("POST /v1/system/init {productCode=60040001, deviceId="));
    }

    @Test
    public void channelSwitchReachesTheGamesNotifier() {
        final List<UserInfo> switched = new ArrayList<UserInfo>();
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                switched.add(userInfo);
            }

            @Override
            public void onFailed(String message, String trace) {
            }

            @Override
            public void onCancel() {
            }
        });
        // The channel's own UserInfo, written in full because the notifier's UserInfo is the
        // imported one.
        com.valrevia.entity.UserInfo user = new com.valrevia.entity.UserInfo();
        user.setUid("10086");
        user.setUserName("nut_player");
        user.setLoginToken("token-1");

        // What the channel's login manager does after a switch of account.
        NutSdk.getInstance().getSwitchAccountCallback().onSuccess(user);

        // The channel's uid, userName and loginToken come back as UID, userName and token.
        assertEquals("10086", switched.get(0).getUID());
        assertEquals("nut_player", switched.get(0).getUserName());
        assertEquals("token-1", switched.get(0).getToken());
    }

    /**
     * Polls up to 200 times with 25 ms each, about 5 s. It returns quietly on timeout, so the
     * later assertion shows what did arrive.
     */
    private static void awaitResult(List<String> results) {
        int before = results.size();
        for (int i = 0; i < 200 && results.size() == before; i++) {
            Host.settle(25);
        }
    }
}
