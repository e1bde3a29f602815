/*
 * Covers the failure rules of the account helpers against the session's local server. Requests
 * with no usable answer end in the failure callback on the main thread. Lookups with a stale token
 * or a wrong uid give blank results, while an unreachable host gives uid 0 or a null sid. A task
 * report goes out only for a link that matches the registered scheme, path and action and carries
 * a token. The ks.sdk.host system property redirects where the helpers send their requests.
 */
package com.kwai.common.mock;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.pay.MockPayModel;
import com.kwai.common.mock.pay.bean.QueryOrderBean;
import com.kwai.common.mock.user.bean.MockUserInfo;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.sf.SFManager;
import com.kwai.common.user.UserInfoManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under job 25: failed requests, rejected accounts and links that are not the task link. */
@RunWith(RobolectricTestRunner.class)
public class AccountHelperRulesTest {

    /**
     * A new session for each test; its server holds one account.
     */
    private AppSession app;

    @Before
    public void setUp() throws Exception {
        // The passport section sets the sid the server returns.
        app = new AppSession(new JSONObject("{\"passport\":{\"sid\":\"game.passport\"}}"));
        // Account 10000001 answers only to token tok, which the rejected cases change.
        app.server.accounts.put("10000001", new JSONObject()
                .put("game_id", "10000001").put("game_token", "tok").put("open_id", "o1")
                .put("user_name", "bob").put("channel", "vivo"));
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Copies the request list first, so the server can keep appending while it is read.
     */
    private static List<String> reports(AppSession app) {
        List<String> found = new ArrayList<>();
        for (String line : new ArrayList<>(app.server.requests)) {
            if (line.contains("/sf/task/report")) {
                found.add(line);
            }
        }
        return found;
    }

    @Test
    public void aRequestWithoutAnAnswerEndsInOnFailureOnTheMainThread() throws Exception {
        // box[0] receives the answer or error, box[1] whether onFailure ran on the main looper.
        final Object[] box = new Object[2];
        // Two ways to fail: a base path the server does not serve, and a port with nothing
        // listening.
        for (String host : new String[]{app.server.url() + "/elsewhere", "http://127.0.0.1:1"}) {
            box[0] = null;
            // The property stays set for the rest of the test, so the user info request below also
            // goes to the unreachable host.
            System.setProperty("ks.sdk.host", host);
            MockPayModel.getInstance().requestQueryOrder("KO1").subscribe(new KwaiHttp.KwaiHttpSubscriber<QueryOrderBean>() {
                @Override
                public void onResponse(QueryOrderBean bean) {
                    box[0] = bean;
                }

                @Override
                public void onFailure(Exception e) {
                    box[0] = e;
                    box[1] = Looper.myLooper() == Looper.getMainLooper();
                }
            });
            // Up to 400 rounds of 25 ms, about 10 s, idling the main looper so a posted callback
            // can run.
            for (int i = 0; i < 400 && box[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            // Both hosts must fail with an IOException, delivered on the main thread.
            assertTrue(host, box[0] instanceof IOException);
            assertEquals(true, box[1]);
        }
        box[0] = null;
        // With the host unreachable, the user info request reports through exception, not
        // handleUserInfo.
        MockUserModel.getInstance().requestUserInfo("o1", "tok", new MockUserModel.UserInfoCallback() {
            @Override
            public void handleUserInfo(MockUserInfo info) {
                box[0] = info;
            }

            @Override
            public void exception(String devMsg) {
                box[0] = "exception " + devMsg;
            }
        });
        for (int i = 0; i < 400 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(String.valueOf(box[0]).startsWith("exception "));
    }

    @Test
    public void lookupsTheServerRejectsOrCannotAnswerGiveBlankResults() throws Exception {
        // Token tok gives the account; a stale token gives an empty game id and uid 0 rather than
        // an error.
        assertEquals("10000001", UserInfoManager.queryUserInfo("10000001", "tok").gameId);
        assertEquals("", UserInfoManager.queryUserInfo("10000001", "stale").gameId);
        assertEquals(0, UserInfoManager.queryUserInfo("10000001", "stale").uid);
        int uid = UserInfoManager.queryUserInfo("10000001", "tok").uid;
        // The passport lookup needs uid, game id and token to match: a uid off by one or a stale
        // token gives an empty sid.
        assertEquals("game.passport", UserInfoManager.requestPassportInfo("" + uid, "10000001", "tok").getSid());
        assertEquals("", UserInfoManager.requestPassportInfo("" + (uid + 1), "10000001", "tok").getSid());
        assertEquals("", UserInfoManager.requestPassportInfo("" + uid, "10000001", "stale").getSid());
        // Once the host cannot be reached, the user lookup still gives uid 0, but the passport
        // lookup gives a null sid instead of the empty one of a rejection.
        System.setProperty("ks.sdk.host", "http://127.0.0.1:1");
        assertEquals(0, UserInfoManager.queryUserInfo("10000001", "tok").uid);
        assertTrue(UserInfoManager.requestPassportInfo("" + uid, "10000001", "tok").getSid() == null);
    }

    @Test
    public void onlyTheRegisteredSchemesTaskLinkIsReported() throws Exception {
        // The task link; each doTask below changes one part of it.
        String link = "emoshaoye://game/gameCenter?action=springFestival&taskParamToken=";
        SFManager sf = SFManager.getInstance();
        // Before init, T0 is not reported.
        sf.doTask(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "T0")));
        // After init with a null callback, T0 is still not reported.
        sf.init("emoshaoye://game", null);
        sf.doTask(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "T0")));
        sf.init("emoshaoye://game", () -> { });
        // A later init with an empty scheme does not stop the registered scheme, since T4 below is
        // still reported.
        sf.init("", () -> { });
        // Another scheme, another path, another action, no token and an intent without data: none
        // of these is reported.
        sf.doTask(new Intent(Intent.ACTION_VIEW, Uri.parse("other://game/gameCenter?action=springFestival&taskParamToken=T1")));
        sf.doTask(new Intent(Intent.ACTION_VIEW, Uri.parse("emoshaoye://game/shop?action=springFestival&taskParamToken=T2")));
        sf.doTask(new Intent(Intent.ACTION_VIEW, Uri.parse("emoshaoye://game/gameCenter?action=lantern&taskParamToken=T3")));
        sf.doTask(new Intent(Intent.ACTION_VIEW, Uri.parse("emoshaoye://game/gameCenter?action=springFestival")));
        sf.doTask(new Intent());
        sf.doTask(new Intent(Intent.ACTION_VIEW, Uri.parse(link + "T4")));
        // Waits for the first report, then 300 ms more so that any extra report would arrive
        // before the count.
        for (int i = 0; i < 400 && reports(app).isEmpty(); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(300);
        assertEquals(1, reports(app).size());
        // The report request ends with the token as task_token.
        assertTrue(reports(app).get(0).endsWith("task_token=T4"));
    }
}
