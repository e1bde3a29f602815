/*
 * Sends reportAction "12#1#7" from the page and checks the server events in arrival order. The
 * server should see an AdPath event first, then an Actionflow event.
 */
package com.ralvelio.emoshaoye.ks;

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

/** Job 7: the page's action report reaches the server as AdPath step 10, then Actionflow. */
@RunWith(RobolectricTestRunner.class)
public class ReportActionTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject());
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void actionReportReachesTheServerInOrder() throws Exception {
        // The argument is scene#type#id; with type 1 and id 7, AdPath gets step 10 and position 7.
        app.run("start", "js reportAction 12#1#7");
        List<String> seen = new ArrayList<>();
        // Copies the events into an array first, so the loop reads a fixed snapshot.
        for (JSONObject event : app.server.events.toArray(new JSONObject[0])) {
            JSONObject p = event.getJSONObject("params");
            if ("AdPath".equals(event.optString("event"))) {
                seen.add("AdPath " + p.optString("AdStep") + " " + p.optString("Position") + " " + p.optString("AdType"));
            } else if ("Actionflow".equals(event.optString("event"))) {
                seen.add("Actionflow " + p.optString("ActionScene") + " " + p.optString("ActionType") + " " + p.optString("ActionId")
                        + " " + p.optString("Level"));
            }
        }
        // AdType 2 and Level 1 come from the report rules and the session level; the page supplies
        // neither.
        assertEquals(Arrays.asList("AdPath 10 7 2", "Actionflow 12 1 7 1"), seen);
    }
}
