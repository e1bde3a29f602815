/*
 * Runs an app session through start, then the user's agreement and a wait, and records each
 * onAdLoad as one line of text; the other callbacks are ignored. Before agreement a load reports
 * 102 because no plugin is found. After agreement only the loads that resolve a channel and slot
 * id succeed, and each other load reports 102 with its own reason.
 */
package com.kwai.allin.ad;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.AppSession;

import static org.junit.Assert.assertEquals;

/**
 * Job 18: loads by scene (through the game's SceneListener), by type and automatically by the
 * slot ids given per channel go through VIVO, or report 102 with the reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ADApiLoadTest {

    private AppSession app;
    /**
     * One entry per onAdLoad: the name, channel, slot id, code and message joined by spaces, with
     * a null printed as "null".
     */
    private final List<String> results = new ArrayList<>();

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
                results.add(name + ": " + channel + " " + slotId + " " + code + " " + msg);
            }

            @Override
            public void onAdShow(String channel, String slotId) {
            }

            @Override
            public void onAdClick(String channel, String slotId) {
            }

            @Override
            public void onAdClose(String channel, String slotId) {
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
    public void loadsBySceneTypeAndAutoGoThroughVivoOrReport102() throws Exception {
        app.run("start");
        // before the user agrees no channel is loaded
        ADApi.getApi().loadAdByType("", 1, null, listener("type"));
        // The channel and slot id come back empty, which leaves three spaces between the name and
        // the code.
        assertEquals(Arrays.asList("type:   102 can not fount ad plugin"), results);

        app.run("tap 同意", "grant", "wait 3000");
        results.clear();
        ADApi.getApi().setSceneListener(new SceneListener() {
            @Override
            public Info getInfo(String scene) {
                // Only "shop" resolves; "hall" gets null and so reports that the scene cannot be
                // found.
                return "shop".equals(scene) ? new Info("vivo", 1, "") : null;
            }
        });
        ADApi.getApi().loadAdByScene("shop", null, listener("scene shop"));
        ADApi.getApi().loadAdByScene("hall", null, listener("scene hall"));
        // Here the channel comes back empty but the slot id comes back null, so the line reads
        // "null 102".
        ADApi.getApi().loadAdByType("", 5, null, listener("type feed"));
        ADApi.loadADAutoByType(1, Collections.singletonMap("vivo", "vivo_interact_01"), null, listener("auto"));
        ADApi.loadADAutoByType(1, null, null, listener("auto no ids"));
        ADApi.loadADAutoByType(6, Collections.singletonMap("vivo", "vivo_draw_01"), null, listener("auto draw"));
        // The wait gives the successful loads time to report; the asserted order lists every 102
        // failure first, in call order, and the two successes last.
        app.run("wait 100");
        assertEquals(Arrays.asList(
                "scene hall:   102 can not fount ad scene",
                "auto no ids:   102 ad impl is null",
                "type feed:  null 102 slotId is null",
                "auto draw:   102 type is null",
                "scene shop: vivo vivo_interact_01 0 success",
                "auto: vivo vivo_interact_01 0 success"), results);
    }
}
