package com.kwai.sdk;

import android.app.Activity;
import android.os.Looper;

import com.kwai.common.AllInServer;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.user.AllInUserListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the channel plug-in: the login interval, the order the channel is asked to pay, a missing order. */
@RunWith(RobolectricTestRunner.class)
public class VSdkRulesTest {

    /**
     * Started before each test and stopped after it, so events from one test never reach the next.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(new JSONObject());
        // With no account property set, the login that reaches the channel is cancelled, which
        // gives the 2007 expected below.
        System.clearProperty("vivo.account");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A login within 2 s of the last one that reached the channel fails with 1007; one with no activity (1005) does not count. */
    @Test
    public void loginWithinTwoSecondsOfTheLastFails() {
        final List<Integer> errors = new ArrayList<>();
        // One handler serves every listener method and keeps only the first argument of onError,
        // so the list holds the error codes in the order they arrived.
        AllInServer.getInstance().setUserListener((AllInUserListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AllInUserListener.class}, (proxy, method, args) -> {
                    if ("onError".equals(method.getName())) {
                        errors.add((Integer) args[0]);
                    }
                    return null;
                }));
        VUser user = new VUser();
        // No activity exists yet, so this call fails with 1005 and does not start the 2 s
        // interval.
        user.login();
        Robolectric.buildActivity(Activity.class).setup();
        // This is the first login that reaches the channel, and the interval counts from it.
        user.login();
        // Made at once after the previous call, so it falls inside the 2 s interval and gets 1007.
        user.login();
        // The expected list puts 2007 after 1007, so the channel's answer to the second login
        // arrives only when the main looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        // 1005: no activity; 1007: the third call; 2007: the second reached the channel, which cancels (no account)
        assertEquals(Arrays.asList(1005, 1007, 2007), errors);
    }

    /** biz_content gives the order number, notify URL and extra info, the top level the signature; other data keeps the model's id. */
    @Test
    public void orderForTheChannelComesFromBizContent() throws Exception {
        // The static open id shows up as extUid=ov1 in both payV2 lines.
        VSDK.openId = "ov1";
        VPay pay = new VPay();
        PayModel model = new PayModel();
        model.setOrderId("G1");
        model.setProductName("60 gems");
        model.setProductDesc("gems");
        model.setPrice(600);
        model.setRoleId("7");
        // Traced into the first expected line, biz_content gives cpOrderNo=A1, notifyUrl and
        // extInfo=x1, and the top-level sign gives vivoSignature=s1.
        model.setData(new JSONObject().put("sign", "s1").put("biz_content", new JSONObject().put("cpOrderNumber", "A1")
                .put("notifyUrl", "https://game.example/notify").put("extInfo", "x1").toString()).toString());
        pay.pay(model);
        model.setOrderId("G2");
        // Data that is not JSON falls back to the model's own id, cpOrderNo=G2, and leaves
        // extInfo, notifyUrl and the signature empty.
        model.setData("not json");
        pay.pay(model);
        // A null model never reaches payV2, so there are only two payV2 lines; it shows the 3004
        // toast instead.
        pay.pay(null);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> asked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VivoUnionSDK")) {
            if (item.msg.startsWith("payV2 ")) {
                asked.add(item.msg);
            }
        }
        // Both orders come back from the channel as -1, and each one produces the 3003 toast
        // checked last.
        assertEquals(Arrays.asList(
                "payV2 VivoPayInfo{appId=105470010, cpOrderNo=A1, extInfo=x1, notifyUrl=https://game.example/notify, orderAmount=600, "
                        + "productName=60 gems, productDesc=gems, vivoSignature=s1, extUid=ov1, balance=, vipLevel=null, roleLevel=null, "
                        + "party=, roleId=7, roleName=null, serverName=null} -> not paid (-1)",
                "payV2 VivoPayInfo{appId=105470010, cpOrderNo=G2, extInfo=, notifyUrl=, orderAmount=600, "
                        + "productName=60 gems, productDesc=gems, vivoSignature=, extUid=ov1, balance=, vipLevel=null, roleLevel=null, "
                        + "party=, roleId=7, roleName=null, serverName=null} -> not paid (-1)"), asked);
        assertTrue(ShadowToast.showedToast("支付失败:3004 pay fail, pay model is null"));
        assertTrue(ShadowToast.showedToast("支付失败:3003 code:-1"));
    }
}
