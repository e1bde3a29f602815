/*
 * Uses listener(name) to tag every callback with the request that caused it, so one shared events
 * list shows the order in which separate requests were answered. The first half goes through the
 * public load-by-type path and the dialog it shows. The second half calls the channel
 * implementation directly, with cells from ADControl.createCell, to load the same slot twice
 * before either load finishes.
 */
package com.kwai.allin.ad.api;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.base.IAD;
import com.ralvelio.emoshaoye.ks.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 16: an interstitial loaded by type shows when its handler is shown; a preload (source 3) of
 * a slot that is still loading is refused with 106.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoInterstitialTest {

    private AppSession app;
    private final List<String> events = new ArrayList<>();
    private final List<ADHandler> handlers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject());
    }

    @After
    public void tearDown() {
        app.close();
    }

    private OnADSceneListener listener(final String name) {
        return new OnADSceneListener() {
            @Override
            public void onAdLoad(String channel, String slotId, int code, String msg, ADHandler handler) {
                events.add(name + " load " + slotId + " " + code);
                handlers.add(handler);
            }

            @Override
            public void onAdShow(String channel, String slotId) {
                events.add(name + " show");
            }

            @Override
            public void onAdClick(String channel, String slotId) {
            }

            @Override
            public void onAdClose(String channel, String slotId) {
                events.add(name + " close");
            }

            @Override
            public void onAdCompletion(String channel, int code, String msg) {
            }

            @Override
            public void onAdReward(String channel, String slotId, int code, String msg) {
            }
        };
    }

    @Test
    public void interstitialLoadsShowsAndRefusesARepeatedPreload() throws Exception {
        app.run("start", "tap 同意", "grant", "wait 3000");
        // Type 1 is requested with no params map; the slot id in the answer comes from the config,
        // not from this call.
        ADApi.getApi().loadAdByType("", 1, null, listener("game"));
        app.run("wait 100");
        assertEquals(Arrays.asList("game load vivo_interact_01 0"), events);
        assertTrue(handlers.get(0).show(app.activity(MainActivity.class)));
        app.run("wait 100");
        // The dialog line lists the close button before the ad's text.
        assertEquals("[dialog] Close | AD vivo_interact_01", app.lines("[dialog] ").get(app.lines("[dialog] ").size() - 1));
        app.run("tap Close");
        assertEquals(Arrays.asList("game load vivo_interact_01 0", "game show", "game close"), events);

        events.clear();
        IAD vivo = ADApi.getApi().getAllChannelImpl().get("vivo");
        // Both cells use source 3 and the same slot, and the second loadAd call comes before the
        // first load has finished.
        vivo.loadAd("vivo_interact_01", 1, ADControl.createCell("vivo_interact_01", 1, 3, "vivo", listener("first")));
        vivo.loadAd("vivo_interact_01", 1, ADControl.createCell("vivo_interact_01", 1, 3, "vivo", listener("second")));
        // The refusal is synchronous: the second listener hears 106 at once, while the first load
        // is still pending.
        assertEquals(Arrays.asList("second load vivo_interact_01 106"), events);
        app.run("wait 100");
        // After the wait the first load completes normally, so the refusal did not cancel the load
        // already in flight.
        assertEquals(Arrays.asList("second load vivo_interact_01 106", "first load vivo_interact_01 0"), events);
    }
}
