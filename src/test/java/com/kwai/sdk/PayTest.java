package com.kwai.sdk;

import com.kwai.common.AllInServer;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.plugins.interfaces.IPay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import standin.AppSession;

import static org.junit.Assert.assertEquals;

/**
 * Job 23: pay through the plug-in the SDK loaded (the game itself never pays, so the test calls
 * it): refused before a login; after one the channel answers unpaid and the user sees the failure
 * with the channel's code. An open state (-100) is settled by the server's order check.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private AppSession app;

    @Before
    public void setUp() throws Exception {
        app = new AppSession(new JSONObject());
    }

    @After
    public void tearDown() {
        app.close();
    }

    private PayModel order() throws Exception {
        PayModel model = new PayModel();
        model.setOrderId("G1");
        model.setProductId("gems_60");
        model.setProductName("60 gems");
        model.setPrice(600);
        model.setData(new JSONObject().put("biz_content", new JSONObject().put("cpOrderNumber", "A1").toString())
                .put("sign", "s1").toString());
        return model;
    }

    @Test
    public void payFailsVisiblyWithTheChannelsCode() throws Exception {
        app.run("set vivo.account alice", "start");
        Field field = AllInServer.class.getDeclaredField("pay");
        field.setAccessible(true);
        IPay pay = (IPay) field.get(AllInServer.getInstance());

        pay.pay(order());
        app.run("wait 100");
        assertEquals(Arrays.asList("[toast] 支付失败:3016 pay fail,please login"), app.lines("[toast] "));

        app.run("js jsCallLogin");
        pay.pay(order());
        app.run("wait 100");
        assertEquals("[toast] 支付失败:3003 code:-1", app.lines("[toast] ").get(1));

        app.server.orders.put("A1", new JSONObject().put("order_id", "A1").put("status", "unpaid"));
        app.run("set vivo.pay.result -100");
        pay.pay(order());
        app.run("wait 100");
        assertEquals("[toast] 支付失败:3020 order A1 unpaid", app.lines("[toast] ").get(2));
    }
}
