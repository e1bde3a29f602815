/*
 * Drives the account helpers over HTTP for an account created by a real login in the session: user
 * info, creating and querying an order, the task report, and the user and passport lookups. The
 * pay helpers return null before login, so the steps must run in order: start, then login, then
 * the helpers, using the game id and token the login returned.
 */
package com.kwai.common.mock;

import android.os.Looper;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.pay.MockPayModel;
import com.kwai.common.mock.pay.bean.OrderBean;
import com.kwai.common.mock.pay.bean.QueryOrderBean;
import com.kwai.common.mock.user.bean.MockUserInfo;
import com.kwai.common.mock.user.model.MockUserModel;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.sf.SFManager;
import com.kwai.common.user.PassportInfo;
import com.kwai.common.user.User;
import com.kwai.common.user.UserInfoManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the account helpers over HTTP, for the account the real login signed in. */
@RunWith(RobolectricTestRunner.class)
public class AccountHelpersTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        // The passport section sets the sid that the passport lookup returns.
        app = new AppSession(new JSONObject("{\"passport\":{\"sid\":\"game.passport\"}}"));
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Lets the main looper run until the background request put its answer into box[0]. */
    private static Object await(Object[] box) throws Exception {
        for (int i = 0; i < 400 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return box[0];
    }

    /**
     * Stores either the result or the exception in the same slot, so a caller's cast fails if an
     * exception came back.
     */
    private static <T> Object answer(KwaiHttp.KwaiHttpDescriber<T> request) throws Exception {
        final Object[] box = new Object[1];
        request.subscribe(new KwaiHttp.KwaiHttpSubscriber<T>() {
            @Override
            public void onResponse(T t) {
                box[0] = t;
            }

            @Override
            public void onFailure(Exception e) {
                box[0] = e;
            }
        });
        return await(box);
    }

    @Test
    public void helpersAnswerForTheLoggedInAccount() throws Exception {
        PayModel model = new PayModel();
        model.setProductId("gem_60");
        model.setPrice(600);
        model.setOrderId("cp-1");
        app.run("set vivo.account alice", "start", "tap 同意", "grant");
        // Before login, the pay helpers return null instead of a request.
        assertNull(MockPayModel.getInstance().requestOrder(model));
        assertNull(MockPayModel.getInstance().requestPayAgreementApply("scene", 1, "A1", "m1", 1, 0L, 0L,
                "gem_60", null, null, null, null, null, null, null));
        app.run("js jsCallLogin");
        // The login callback line carries game id and token joined by #; for loginToJS(123#tok)
        // this gives 123 and tok. The server maps the game id to the account's open id.
        String[] login = app.lines("[js] loginToJS(").get(0).replaceAll(".*\\((.*)\\)", "$1").split("#");
        String openId = app.server.accounts.get(login[0]).getString("open_id");

        final Object[] box = new Object[2];
        MockUserModel.UserInfoCallback callback = new MockUserModel.UserInfoCallback() {
            @Override
            public void handleUserInfo(MockUserInfo info) {
                box[0] = info;
            }

            @Override
            public void exception(String devMsg) {
                box[0] = devMsg;
            }
        };
        MockUserModel.getInstance().requestUserInfo(openId, login[1], callback);
        assertEquals("alice", ((MockUserInfo) await(box)).getUserName());
        // After clearUserInfo, getUserInfo still reports the same open id.
        MockUserModel.getInstance().clearUserInfo();
        assertEquals(openId, MockUserModel.getInstance().getUserInfo().getOpenId());
        box[0] = null;
        MockUserModel.getInstance().requestUserInfo(openId, "stale", callback);
        // A stale token reports through exception with the message 102.
        assertEquals("102", await(box));

        // The order is created with result 1, and the query returns its product and the price as
        // the string 600; the server records the order under the logged-in game id.
        OrderBean order = (OrderBean) answer(MockPayModel.getInstance().requestOrder(model));
        assertEquals(1, order.getResult());
        QueryOrderBean found = (QueryOrderBean) answer(MockPayModel.getInstance().requestQueryOrder(order.getOrderId()));
        assertEquals("gem_60", found.getProductId());
        assertEquals("600", found.getPrice());
        assertEquals(login[0], app.server.orders.get(order.getOrderId()).getString("game_id"));

        // The callback runs before init returns, so box[1] is already set on the next line.
        SFManager.getInstance().init("emoshaoye://game", () -> box[1] = "init");
        assertEquals("init", box[1]);
        // A new intent carrying the task link reports its token exactly once as an event.
        app.run("newintent data=emoshaoye://game/gameCenter?action=springFestival&taskParamToken=T7");
        List<String> reported = new ArrayList<>();
        for (JSONObject event : new ArrayList<>(app.server.events)) {
            if ("sf_task_report".equals(event.getString("event"))) {
                reported.add(event.getJSONObject("params").getString("task_token"));
            }
        }
        assertEquals(Collections.singletonList("T7"), reported);

        // The user lookup with the login's id and token returns the name and bound channel; its
        // uid then feeds the passport lookup, which returns the sid, that uid and a non-empty
        // service token.
        User user = UserInfoManager.queryUserInfo(login[0], login[1]);
        assertEquals(login[0], user.gameId);
        assertEquals("alice", user.userName);
        assertEquals("vivo", user.bindChannel);
        PassportInfo passport = UserInfoManager.requestPassportInfo(String.valueOf(user.uid), login[0], login[1]);
        assertEquals("game.passport", passport.getSid());
        assertEquals(String.valueOf(user.uid), passport.getUserId());
        assertTrue(!passport.getServiceToken().isEmpty());
    }
}
