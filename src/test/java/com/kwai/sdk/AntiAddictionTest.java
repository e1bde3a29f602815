package com.kwai.sdk;

import com.kwai.common.AllInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppSession;

import static org.junit.Assert.assertEquals;

/**
 * Job 22: after a login the SDK queries anti-addiction and the game hears the status the channel's
 * real-name answer gives: 2 for 16 or over, 1 under 16, 0 without a real name, and the failure.
 * The later queries go through the plug-in the SDK loaded, as a game's own query would.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject());
    }

    @After
    public void tearDown() {
        app.close();
    }

    private List<String> results() {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            if (item.msg.startsWith("login onQueryResult:")) {
                found.add(item.msg.substring("login onQueryResult:".length()));
            }
        }
        return found;
    }

    @Test
    public void queryGivesTheStatusOfTheRealNameAnswer() throws Exception {
        app.run("set vivo.account alice", "set vivo.realname 15", "start", "js jsCallLogin");
        assertEquals(Arrays.asList("{\"status\":\"1\"}"), results());

        for (String realName : new String[]{"16", "none", "fail"}) {
            app.run("set vivo.realname " + realName);
            AllInServer.getInstance().getUser().queryAntiAddiction();
            app.run("wait 100");
        }
        assertEquals(Arrays.asList("{\"status\":\"1\"}", "{\"status\":\"2\"}", "{\"status\":\"0\"}",
                "get Real name register cancel,activity is finish"), results());
    }
}
