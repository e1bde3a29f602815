/*
 * Sends role reports from the page before and after a channel login. Only the reports made after
 * the login reach the channel's stored role list. The level-up updates the same role in that list
 * and sends exactly one LevelUp event to the server.
 */
package com.ralvelio.emoshaoye.ks;

import com.vivo.unionsdk.open.VivoUnionSDK;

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

/** Job 6: the page's role reports reach the channel while logged in; a level-up reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class RoleReportTest {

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
    public void roleReportsReachTheChannelWhileLoggedIn() throws Exception {
        // Not logged in yet, so this role report never reaches the channel.
        app.run("set vivo.account alice", "start", "js reportLogin 1000#early#1");
        assertEquals(0, VivoUnionSDK.getReportedRoles().size());

        app.run("js jsCallLogin", "js reportLogin 1001#hero#1", "js reportLevelUp 2");
        // The level-up adds a second record that keeps the id and name from the earlier report and
        // changes only roleLevel to 2.
        assertEquals("[VivoRoleInfo{roleId=1001, roleLevel=1, roleName=hero, serverId=null, serverName=null}, "
                + "VivoRoleInfo{roleId=1001, roleLevel=2, roleName=hero, serverId=null, serverName=null}]",
                VivoUnionSDK.getReportedRoles().toString());
        List<String> levelUps = new ArrayList<>();
        for (JSONObject event : app.server.events.toArray(new JSONObject[0])) {
            if ("LevelUp".equals(event.optString("event"))) {
                levelUps.add(event.getJSONObject("params").toString());
            }
        }
        // Level arrives as the string "2", next to the market vivo.
        assertEquals(Arrays.asList(new JSONObject().put("PackageChannel", "vivo").put("Level", "2").toString()), levelUps);
    }
}
