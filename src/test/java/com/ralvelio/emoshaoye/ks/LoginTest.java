package com.ralvelio.emoshaoye.ks;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.AppSession;

import static org.junit.Assert.assertEquals;

/**
 * Job 4: the page's login through the channel account and the sign-in check (which asks a user
 * without a real name to certify, and refuses a blocked account), a switch of account, the
 * channel's logout and a cancelled login. The channel plug-in takes a login only 2 s (wall clock)
 * after the last one, so the test sleeps between logins.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject().put("login", new JSONObject().put("require_certification", true)
                .put("blocked", new JSONArray().put("mallory"))));
    }

    @After
    public void tearDown() {
        app.close();
    }

    private String issued(int index) {
        JSONObject account = app.server.accounts.values().toArray(new JSONObject[0])[index];
        return account.optString("game_id") + "#" + account.optString("game_token");
    }

    private JSONObject lastEvent(String name) {
        JSONObject found = null;
        for (JSONObject event : app.server.events.toArray(new JSONObject[0])) {
            if (name.equals(event.optString("event"))) {
                found = event;
            }
        }
        return found;
    }

    @Test
    public void loginSwitchLogoutAndCancel() throws Exception {
        app.run("set vivo.account alice", "start", "js jsCallLogin");
        assertEquals(Arrays.asList("[js] loginToJS(" + issued(0) + ")"), app.lines("[js] loginToJS"));
        assertEquals(Arrays.asList("[toast] 根据国家规定，游戏用户需要进行实名认证"), app.lines("[toast] "));

        Thread.sleep(2100);
        app.run("set vivo.account bob", "set vivo.realname 20", "js jsCallLogin");
        assertEquals("[js] loginToJS(" + issued(1) + "switchAccount)", app.lines("[js] loginToJS").get(1));

        app.run("js reportLogin 7#bob_hero#3", "logout");
        assertEquals(Arrays.asList("[js] nativeLogout(onLogout)"), app.lines("[js] nativeLogout"));
        JSONObject exit = lastEvent("allin_sdk_role_report").getJSONObject("params");
        assertEquals("EXIT", exit.getString("state"));
        assertEquals("7", exit.getString("role_id"));

        Thread.sleep(2100);
        app.run("set vivo.account", "js jsCallLogin");
        Thread.sleep(2100);
        app.run("set vivo.account mallory", "js jsCallLogin");
        assertEquals(Arrays.asList("[toast] 登录错误:2007", "[toast] 登录错误:403"), app.lines("[toast] 登录"));
        assertEquals(2, app.lines("[js] loginToJS").size());
        assertEquals(1, app.lines("[toast] 根据").size());
    }
}
