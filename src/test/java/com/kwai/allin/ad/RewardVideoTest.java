/*
 * Drives a scripted app session built from the example server data, with the reward video
 * position's day limit lowered to 2. It then checks both the game's afterLookAd callback lines and
 * the ad reports the server recorded. setUp builds a fresh session and tearDown closes it, so
 * every test starts with no server events and no log lines. The single test runs its offline,
 * played, closed-early and over-limit requests in a fixed order, because each later assertion
 * counts the lines and reports left by the steps before it.
 */
package com.kwai.allin.ad;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 8: the game's reward video through ADApi, ADApiV2, VIVO and the ad stand-in: afterLookAd 1
 * offline with nothing cached, 0 after a played ad closes with the AdPath steps in the game's
 * order, 1 after one closed early, the day limit's -200009 and an unknown position's -200006.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("examples/server-data.json")), "UTF-8"));
        // The test expects the fourth request, after one full play and one early close, to be
        // refused by this limit.
        data.getJSONObject("ad").getJSONObject("positions").getJSONObject("rewardvideo").put("day_max_limit", 2);
        app = new AppSession(data);
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** "AdPath:<step>" and "AdGain" for the game's ad reports the server got, in order. */
    private List<String> adReports() throws Exception {
        List<String> found = new ArrayList<>();
        // Copying the list first makes the loop walk a snapshot, so events the server adds while
        // it runs cannot break the iteration.
        for (JSONObject event : new ArrayList<>(app.server.events)) {
            String name = event.getString("event");
            if (name.equals("AdPath")) {
                // AdPath events are told apart by their AdStep param, so a step reported twice
                // shows as two entries; every other event name except AdGain is dropped.
                found.add(name + ":" + event.getJSONObject("params").getString("AdStep"));
            } else if (name.equals("AdGain")) {
                found.add(name);
            }
        }
        return found;
    }

    private boolean gameLogged(String text) {
        // Only log lines under the MainActivity tag are searched, and only by substring, so a code
        // printed under another tag is not found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rewardVideoPlaysAndReportsAndRefusesPastItsLimits() throws Exception {
        app.run("set vivo.account alice", "start", "tap 同意", "grant", "wait 3000",
                "network off", "js jsCallLookAd shop");
        assertEquals(Arrays.asList("[js] afterLookAd(1)"), app.lines("[js] afterLookAd"));
        assertEquals(Arrays.asList("AdPath:3", "AdPath:5"), adReports());

        app.run("network on", "js jsCallLookAd shop");
        // Right after the request the ad's dialog is up, but no new afterLookAd line has come yet;
        // the answer waits for the simulated playback time.
        assertEquals(1, app.lines("[dialog] Reward video AD vivo_reward_01").size());
        assertEquals(1, app.lines("[js] afterLookAd").size());
        app.run("wait 4000");
        assertEquals(Arrays.asList("[js] afterLookAd(1)", "[js] afterLookAd(0)"), app.lines("[js] afterLookAd"));
        // The list is cumulative: the first two entries come from the offline attempt, and the
        // rest come from the played ad, ending with the gain report.
        assertEquals(Arrays.asList("AdPath:3", "AdPath:5", "AdPath:3", "AdPath:7", "AdPath:20", "AdPath:30",
                "AdPath:40", "AdPath:99", "AdPath:60", "AdGain"), adReports());

        // closed before it plays through: no reward
        app.run("js jsCallLookAd shop", "tap Close");
        // Index 2 is the third afterLookAd line, which answers the ad closed early.
        assertEquals("[js] afterLookAd(1)", app.lines("[js] afterLookAd").get(2));
        assertEquals(3, app.lines("[js] afterLookAd").size());

        app.run("js jsCallLookAd shop");
        assertEquals("[js] afterLookAd(1)", app.lines("[js] afterLookAd").get(3));
        assertTrue(gameLogged("code:-200009"));

        // A one-element array lets the anonymous listener store the code that the test reads
        // afterwards.
        final int[] code = {0};
        ADApi.getApi().showAD("nosuch", "shop", new OnADSceneListener() {
            public void onAdLoad(String channel, String slotId, int c, String msg, ADHandler handler) {
                code[0] = c;
            }

            public void onAdShow(String channel, String slotId) {
            }

            public void onAdClick(String channel, String slotId) {
            }

            public void onAdClose(String channel, String slotId) {
            }

            public void onAdCompletion(String channel, int c, String msg) {
            }

            public void onAdReward(String channel, String slotId, int c, String msg) {
            }
        });
        // The position name is not in the config, so showAD reports its code through onAdLoad; the
        // other callbacks stay empty because none of them is expected to fire.
        assertEquals(-200006, code[0]);
    }
}
