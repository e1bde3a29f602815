package com.kwai.allin.ad.config;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;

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

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 13: with no drift answer and none cached the game's defaults (AdUtil) serve the position;
 * the server's answers are cached and read back when it is gone; the exposure interval and the
 * splash hot reload follow the drift answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    private static final String GONE = "http://127.0.0.1:1";

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("examples/server-data.json")), "UTF-8"));
        JSONObject positions = data.getJSONObject("ad").getJSONObject("positions");
        positions.getJSONObject("rewardvideo").put("interval", 60000);
        positions.put("splash", new JSONObject().put("type", 4).put("hot_reload", true));
        app = new AppSession(data);
    }

    @After
    public void tearDown() {
        app.close();
    }

    private boolean defaultConfigUsedForShow() throws Exception {
        for (JSONObject event : new ArrayList<>(app.server.events)) {
            if (event.getString("event").equals("allin_sdk_use_game_default_config")
                    && event.getJSONObject("params").getString("ad_source").equals("0")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void configComesFromServerCacheOrGameDefaults() throws Exception {
        String server = app.server.url();
        // the channel config is answered at start; the server is gone when the position registers
        app.run("set vivo.account alice", "start", "set ks.ad.host " + GONE, "tap 同意", "grant", "wait 3000",
                "js jsCallLookAd shop");
        assertTrue(defaultConfigUsedForShow());
        assertEquals(Arrays.asList("[js] afterLookAd(1)"), app.lines("[js] afterLookAd"));
        ADConfigV2 cachedChannels = ConfigHttpRequestManager.getChannelConfigFromServer();
        assertEquals("105470012", cachedChannels.getChannelConfigV2().get("vivo").getAppId());

        // back again, the failed position is loaded from the server and its limits apply
        app.run("set ks.ad.host " + server);
        ADApi.getApi().onNetWorkChange();
        app.run("wait 2000", "js jsCallLookAd shop", "wait 4000", "js jsCallLookAd shop");
        assertEquals(Arrays.asList("[js] afterLookAd(1)", "[js] afterLookAd(0)", "[js] afterLookAd(1)"),
                app.lines("[js] afterLookAd"));
        assertTrue(ADExposeLimitManager.getInstance().isInIntervalRange(3));
        assertFalse(ADExposeLimitManager.getInstance().isHodReload());

        ADApi.getApi().registerPosition("splash", 4);
        app.run("wait 100");
        assertTrue(ADExposeLimitManager.getInstance().isHodReload());

        app.run("set ks.ad.host " + GONE);
        ADDriftV2 cachedDrift = ConfigHttpRequestManager.getADDriftFromServer("rewardvideo");
        assertFalse(cachedDrift.isServerSuccess());
        assertEquals("vivo_reward_01", cachedDrift.getConfigs().get(3).get(0).getSlotId());
    }
}
