/*
 * Gives the net speed manager a fixed listener and counts the net speed events the session's
 * server recorded. The session is started first, then the listener is set and a test is tried, and
 * wait 0 lets queued work run before the events are counted.
 */
package com.kwai.allin.ad.netspeed;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.AppSession;

import static org.junit.Assert.assertEquals;

/** Job 21: a net speed test supplied to the manager has its score and info sent as a report event. */
@RunWith(RobolectricTestRunner.class)
public class NetSpeedManagerTest {

    /**
     * Session with a local server that collects reported events; a new one is made for each test
     * and closed after it.
     */
    private AppSession app;

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject());
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * hasImpl decides whether the manager runs the test at all; score and info are fixed so the
     * reported params can be checked exactly.
     */
    private static NetSpeedImplListener speedTest(final boolean hasImpl) {
        return new NetSpeedImplListener() {
            @Override
            public boolean hasImpl() {
                return hasImpl;
            }

            @Override
            public int getNetworkScore() {
                return 87;
            }

            @Override
            public String getNetworkInfo() {
                return "wifi 40Mbps";
            }
        };
    }

    private List<String> netSpeedEvents() {
        List<String> found = new ArrayList<>();
        // Reading under the list's own lock keeps out additions made while it is walked.
        synchronized (app.server.events) {
            for (JSONObject event : app.server.events) {
                if ("allin_sdk_net_speed".equals(event.optString("event"))) {
                    // params is kept as text, so each call returns a snapshot and callers rebuild
                    // a JSONObject to read it.
                    found.add(event.optJSONObject("params").toString());
                }
            }
        }
        return found;
    }

    @Test
    public void speedTestResultIsReported() throws Exception {
        app.run("start");
        NetSpeedManager.getInstance().setNetSpeedImplListener(speedTest(false));
        NetSpeedManager.getInstance().tryStartNetSpeedTest();
        app.run("wait 0");
        // With hasImpl false, nothing is sent.
        assertEquals(0, netSpeedEvents().size());

        NetSpeedManager.getInstance().setNetSpeedImplListener(speedTest(true));
        NetSpeedManager.getInstance().tryStartNetSpeedTest();
        app.run("wait 0");
        assertEquals(1, netSpeedEvents().size());
        JSONObject params = new JSONObject(netSpeedEvents().get(0));
        assertEquals("87", params.getString("net_score"));
        assertEquals("wifi 40Mbps", params.getString("net_info"));
    }
}
