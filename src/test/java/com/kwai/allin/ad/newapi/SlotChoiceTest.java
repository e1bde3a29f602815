/*
 * Shows a reward position with two slots on one channel under both show strategies and checks the
 * order of the ad dialogs. The server data file is changed before the session starts, the strategy
 * is switched in the live config partway through, and going offline keeps a shown slot from being
 * cached again, which is what makes the last choice fall to B.
 */
package com.kwai.allin.ad.newapi;

import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.preload.ADPreloadManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import standin.AppSession;

import static org.junit.Assert.assertEquals;

/**
 * Slot choice of a position with two slots: round robin (show strategy 2) takes the slot after the
 * last one shown; "play first" (strategy 1) takes the first cached slot.
 */
@RunWith(RobolectricTestRunner.class)
public class SlotChoiceTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        // The example server data is read from a path relative to the working directory and
        // changed before the session starts: round robin is set, and the reward position gets
        // slots A and B on channel 7.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("examples/server-data.json")), "UTF-8"));
        data.getJSONObject("ad").put("show_strategy", 2).getJSONObject("positions").getJSONObject("rewardvideo")
                .put("slots", new JSONArray("[{\"ad_sdk\":7,\"slot_id\":\"A\"},{\"ad_sdk\":7,\"slot_id\":\"B\"}]"));
        app = new AppSession(data);
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void roundRobinTakesTheNextSlotAndPlayFirstTheFirstCached() throws Exception {
        // After consent and permission, the two waits give the preloads time to fill the cache, so
        // both slots are cached before any show.
        app.run("set vivo.account alice", "start", "tap 同意", "grant", "wait 3000", "wait 2000");
        assertEquals(2, ADPreloadManager.getCacheSuccessVideoSize(3));
        // Three shows under round robin are expected to go A, B, A, with each wait letting the ad
        // close and its slot preload again.
        app.run("js jsCallLookAd shop", "wait 4000", "js jsCallLookAd shop", "wait 4000", "js jsCallLookAd shop", "wait 4000");

        // Changing the strategy on the live config, with no new server answer, makes the next
        // choices use play-first.
        ADConfigManagerV2.getInstance().getChannelConfig().setADShowStrategy(ADConfigV2.AD_SHOW_STRATEGY_ALWAYS_PLAY_FIRST);
        // A is shown and, offline, not loaded again; B is then the first cached slot
        app.run("js jsCallLookAd shop", "network off", "wait 4000", "network on", "js jsCallLookAd shop", "wait 4000");
        // Five dialogs in all: three from round robin, then A as the first cached slot, then B
        // because A was not loaded again while offline.
        assertEquals(Arrays.asList("[dialog] Reward video AD A | Close", "[dialog] Reward video AD B | Close",
                "[dialog] Reward video AD A | Close", "[dialog] Reward video AD A | Close",
                "[dialog] Reward video AD B | Close"), app.lines("[dialog] Reward video AD"));
        // Each of the five shows ends with callback code 0 to the page.
        assertEquals(5, app.lines("[js] afterLookAd(0)").size());
    }
}
