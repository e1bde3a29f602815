/*
 * Checks that the init params given to the Azeroth middleware report current app state rather than
 * a snapshot. The first test logs in through a full session with a vivo account and checks the
 * hosts, logged-in flag, user id, product name and channel, then logs out. The second test sets
 * the id sources directly and shows their order: live account info, then the parasitic game, then
 * the saved ALLIN_GAME_ID. tearDown clears the static parasitic game and account info so later
 * tests start empty.
 */
package com.kwai.opensdk.allin.internal.task;

import com.kwai.common.live.LiveInfo;
import com.kwai.common.utils.DataUtil;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.opensdk.MultiGame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 28: the middleware reads the app's hosts and the logged-in game id back from its init params. */
@RunWith(RobolectricTestRunner.class)
public class AzerothInitTest {

    private AppSession app;

    @After
    public void tearDown() {
        // Only the first test creates a session, so app can still be null here.
        if (app != null) {
            app.close();
        }
        MultiGame.getInstance().setParasiticGame("", null);
        AzerothInit.setAccountInfo(null);
    }

    @Test
    public void theMiddlewareReadsTheHostsAndTheLoggedInGameId() throws Exception {
        app = new AppSession(new JSONObject());
        app.run("set vivo.account alice", "start", "tap 同意", "grant", "js jsCallLogin");
        // The greedy regex keeps the text between the last "(" and the last "#" after it.
        // "loginToJS(123#x)" gives "123".
        String gameId = app.lines("[js] loginToJS(").get(0).replaceAll(".*\\((.*)#.*", "$1");
        assertEquals(Arrays.asList("api.primary-host.example", "api.backup-host.example"),
                Azeroth.get().getInitParams().getApiRequesterParams().getHosts());
        InitCommonParams common = Azeroth.get().getInitParams().getCommonParams();
        // common is fetched once, yet after logout the same object reports false and "". Its
        // getters therefore read the state on every call.
        assertTrue(common.isLogined());
        assertEquals(gameId, common.getUserId());
        assertEquals("ks_emoshaoye_vivo", common.getProductName());
        assertEquals("vivo", common.getChannel());
        app.run("logout");
        assertFalse(common.isLogined());
        assertEquals("", common.getUserId());
        // Logout also clears the saved game id.
        assertEquals("", DataUtil.getSPValue("ALLIN_GAME_ID"));
    }

    @Test
    public void theUserIdComesFromTheLiveAccountTheParasiticGameOrTheLastSavedGameId() {
        InitCommonParams common = Azeroth.get().getInitParams().getCommonParams();
        assertEquals("", common.getUserId());
        DataUtil.saveSPValue("ALLIN_GAME_ID", "10000009");
        // With no live account and no parasitic game, the saved ALLIN_GAME_ID is used.
        assertEquals("10000009", common.getUserId());
        // A parasitic game overrides the saved id and the product name, and also writes its id
        // into ALLIN_GAME_ID.
        MultiGame.getInstance().setParasiticGame("guest_app", "20000002");
        assertEquals("20000002", common.getUserId());
        assertEquals("guest_app", common.getProductName());
        assertEquals("20000002", DataUtil.getSPValue("ALLIN_GAME_ID"));
        // Live account info wins over the parasitic game and also supplies the passport service
        // id, the token and the product name.
        AzerothInit.setAccountInfo(new LiveInfo("u7", "live.sid", "live-token", "live_kpn"));
        assertEquals("u7", common.getUserId());
        assertEquals("live.sid", common.getPassportServiceID());
        assertEquals("live-token", common.getPassportServiceToken());
        assertEquals("live_kpn", common.getProductName());
        AzerothInit.setAccountInfo(null);
        // Clearing both sources empties the user id and the saved ALLIN_GAME_ID.
        MultiGame.getInstance().setParasiticGame("", null);
        assertEquals("", common.getUserId());
        assertEquals("", DataUtil.getSPValue("ALLIN_GAME_ID"));
    }
}
