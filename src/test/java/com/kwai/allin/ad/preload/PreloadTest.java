package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.Param;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import standin.AppSession;

import static org.junit.Assert.assertEquals;

/**
 * Job 14: after setup the registered reward position's slot preloads and is counted; a preload
 * that failed offline is made again when the network returns and when the app comes to the
 * foreground; each container keeps its own preload params.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject(new String(Files.readAllBytes(Paths.get("examples/server-data.json")), "UTF-8")));
    }

    @After
    public void tearDown() {
        app.close();
    }

    private int preloadsOf(String slotId) throws Exception {
        int found = 0;
        for (JSONObject event : new ArrayList<>(app.server.events)) {
            JSONObject params = event.getJSONObject("params");
            if (event.getString("event").equals("allin_sdk_ad_start_preload")
                    && params.getString("ad_slot").equals(slotId) && params.getString("ad_type").equals("3")) {
                found++;
            }
        }
        return found;
    }

    @Test
    public void registeredSlotsPreloadAndReloadOnNetworkAndForeground() throws Exception {
        app.run("set vivo.account alice", "start", "tap 同意", "grant", "wait 3000");
        assertEquals(0, ADPreloadManager.getCacheSuccessVideoSize(3));
        app.run("wait 2000");
        assertEquals(1, preloadsOf("vivo_reward_01"));
        assertEquals(1, ADPreloadManager.getCacheSuccessVideoSize(3));

        // the cached ad plays; the preload after it closes finds no network and is tried again 5 s later
        app.run("js jsCallLookAd shop", "network off", "wait 4000");
        assertEquals(1, app.lines("[js] afterLookAd(0)").size());
        assertEquals(0, ADPreloadManager.getCacheSuccessVideoSize(3));
        app.run("network on", "wait 5000");
        assertEquals(1, ADPreloadManager.getCacheSuccessVideoSize(3));

        app.run("js jsCallLookAd shop", "network off", "wait 4000", "network on");
        assertEquals(0, ADPreloadManager.getCacheSuccessVideoSize(3));
        ADApi.getApi().onNetWorkChange();
        app.run("wait 2000");
        assertEquals(1, ADPreloadManager.getCacheSuccessVideoSize(3));

        app.run("js jsCallLookAd shop", "network off", "wait 4000", "network on", "background", "foreground");
        assertEquals(0, ADPreloadManager.getCacheSuccessVideoSize(3));
        ADApi.getApi().onForeground();
        app.run("wait 2000");
        assertEquals(1, ADPreloadManager.getCacheSuccessVideoSize(3));

        // a second container's params, set later, leave the first container's in place
        Param gift = new Param("105470012", "vivo");
        gift.setRewardVideoId("vivo_reward_02");
        RewardVideoADPreloadManager.getInstance().setOrderPreloadParam("gift", Arrays.asList(gift));
        app.run("wait 0");
        assertEquals(new HashSet<>(Arrays.asList("rewardvideo", "gift")), RewardVideoADPreloadManager.getInstance().getOrderPreloadParams().keySet());
    }
}
