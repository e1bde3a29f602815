package com.kwai.common;

import android.widget.Toast;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.login.LoginResponse;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.IUserImpl;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The bridge between the channel plug-in and the SDK server: the plug-in reports its results here
 * (login, logout, queries, pay), the SDK server checks what needs checking (the channel account,
 * paid orders), and the game hears the outcome through its listener on the main thread. It also
 * holds what the SDK init loaded (the plug-in) and the game account now logged in.
 */
public class AllInServer {

    private static final String TAG = "AllInServer";

    private static final String PATH_LOGIN_CHECK = "/game/sdk/login/check";
    private static final String PATH_PAY_CHECK = "/game/sdk/pay/check";
    private static final String PATH_ORDER_CHECK = "/game/sdk/order/check";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** The code reported when the SDK server gives no usable answer (no network, for example). */
    private static final int CODE_NO_ANSWER = -1;

    /** The SDK server's result code for a request it carried out. */
    private static final int RESULT_OK = 1;

    private static final String METHOD_QUERY_ANTI_ADDICTION = "queryAntiAddiction";

    private static final AllInServer INSTANCE = new AllInServer();

    private volatile ISdk sdk;
    private volatile IUserImpl user;
    private volatile IPay pay;
    private volatile AllInUserListener userListener;
    private volatile AccountModel account;

    private AllInServer() {
    }

    public static AllInServer getInstance() {
        return INSTANCE;
    }

    /** Keeps the channel plug-in the SDK init loaded. */
    public void setPlugins(ISdk sdk, IUserImpl user, IPay pay) {
        this.sdk = sdk;
        this.user = user;
        this.pay = pay;
    }

    /** The loaded channel plug-in's main part, or null before the SDK init loaded it. */
    public ISdk getSdk() {
        return sdk;
    }

    /** The loaded channel plug-in's account part, or null before the SDK init loaded it. */
    public IUserImpl getUser() {
        return user;
    }

    /** The listener that hears about the user from now on. */
    public void setUserListener(AllInUserListener listener) {
        this.userListener = listener;
    }

    /** The game account now logged in, or null. */
    public AccountModel getAccount() {
        return account;
    }

    /**
     * Posts a JSON body to the SDK server and returns the answer's text (JSON), also for an error
     * status that carries one. Blocks: call it off the main thread.
     */
    public static String post(String path, JSONObject body) throws IOException {
        Request request = OkHttpManager.getDefaultRequestBuild()
                .url(KwaiGameConstant.getHost() + path)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        try (Response response = OkHttpManager.getOkHttpClient(null).newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String text = responseBody == null ? "" : responseBody.string();
            if (text.isEmpty()) {
                throw new IOException("empty answer, HTTP " + response.code());
            }
            return text;
        }
    }

    public void onLoginFail(final int code, final String msg) {
        Flog.e(TAG, "login fail code:" + code + " msg:" + msg);
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                AllInUserListener listener = userListener;
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }

    /**
     * Has the SDK server check a channel account (userInfoJson: the channel's user JSON) and issue
     * the game account for it. On success the game account becomes the one logged in and the game
     * hears onSuccess, or onSwitchAccount when another game account was logged in before; on
     * failure it hears onError. With async false this blocks until the server answered (call it
     * off the main thread) and returns the answer; with async true the check runs in the
     * background and this returns null.
     */
    public LoginResponse checkUserInfoAsync(final String channel, final String userInfoJson, boolean async) {
        if (async) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    checkUserInfo(channel, userInfoJson);
                }
            });
            return null;
        }
        return checkUserInfo(channel, userInfoJson);
    }

    private LoginResponse checkUserInfo(String channel, String userInfoJson) {
        LoginResponse response;
        try {
            JSONObject body = new JSONObject();
            body.put("app_id", DataUtil.getAppId());
            body.put("channel", channel);
            body.put("device_id", DataUtil.getDeviceId());
            body.put("user_info", new JSONObject(userInfoJson));
            response = LoginResponse.fromJson(new JSONObject(post(PATH_LOGIN_CHECK, body)));
        } catch (Exception e) {
            response = new LoginResponse(CODE_NO_ANSWER, "sign-in check failed: " + e.getMessage(), "", "", false);
        }
        if (response.isSuccess()) {
            onLoginSuccess(new AccountModel(response.getGameId(), response.getGameToken()));
        } else {
            onLoginFail(response.getErrorCode(), response.getErrorMsg());
        }
        return response;
    }

    /**
     * After the game heard of the login, the SDK runs the anti-addiction query itself when the
     * plug-in leaves that to it; the result comes back through onQueryResult.
     */
    private void onLoginSuccess(final AccountModel model) {
        final AccountModel previous = account;
        account = model;
        Flog.d(TAG, "login success gameId:" + model.getSdkUserId());
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                AllInUserListener listener = userListener;
                if (listener != null) {
                    if (previous != null && !previous.getSdkUserId().equals(model.getSdkUserId())) {
                        listener.onSwitchAccount(model);
                    } else {
                        listener.onSuccess(model);
                    }
                }
                ISdk currentSdk = sdk;
                IUserImpl currentUser = user;
                if (currentSdk != null && currentSdk.needHostingAddictionByAllIn()
                        && currentUser != null && currentUser.isSupport(METHOD_QUERY_ANTI_ADDICTION)) {
                    currentUser.queryAntiAddiction();
                }
            }
        });
    }

    /** The channel account logged out: no game account is logged in any more. */
    public void onLoginOut() {
        Flog.d(TAG, "logout");
        account = null;
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                AllInUserListener listener = userListener;
                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
    }

    /**
     * Hands a query result to the game: the result for code 0, else the message of the failure
     * (the code is logged).
     */
    public void onQueryResult(final int code, final String info) {
        Flog.d(TAG, "query result code:" + code + " info:" + info);
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                AllInUserListener listener = userListener;
                if (listener != null) {
                    listener.onQueryResult(info);
                }
            }
        });
    }

    /** A payment failed: logged and shown to the user with its code and message. */
    public void onPayFail(final int code, final String msg) {
        Flog.e(TAG, "pay fail code:" + code + " msg:" + msg);
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GlobalData.getContext(), "支付失败:" + code + " " + msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onPaySuccess(final String productId) {
        Flog.d(TAG, "pay success productId:" + productId);
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GlobalData.getContext(), "支付成功:" + productId, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The channel says an order was paid (orderResultJson: the channel's order result): the SDK
     * server confirms it before the payment counts; otherwise it is a pay failure with the
     * server's code and message.
     */
    public void checkPayInfo(final String channel, final String orderResultJson, final PayResultModel payResultModel) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = accountBody(channel);
                    body.put("order_result", new JSONObject(orderResultJson));
                    JSONObject answer = new JSONObject(post(PATH_PAY_CHECK, body));
                    if (answer.optInt("result") == RESULT_OK) {
                        onPaySuccess(payResultModel == null ? "" : payResultModel.getProductID());
                    } else {
                        onPayFail(answer.optInt("result"), answer.optString("error_msg"));
                    }
                } catch (Exception e) {
                    onPayFail(CODE_NO_ANSWER, "pay check failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * The channel left the state of an order open: the SDK server tells whether the order was
     * paid. Unless it was, this is a pay failure with the code given.
     */
    public void checkOrderInfo(final int code, final PayModel payModel) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ISdk currentSdk = sdk;
                    JSONObject body = accountBody(currentSdk == null ? DataUtil.getChannel() : currentSdk.getChannel());
                    body.put("order_id", payModel.getOrderId());
                    JSONObject answer = new JSONObject(post(PATH_ORDER_CHECK, body));
                    if (answer.optInt("result") == RESULT_OK && "paid".equals(answer.optString("status"))) {
                        onPaySuccess(payModel.getProductId());
                    } else {
                        String state = answer.optInt("result") == RESULT_OK ? answer.optString("status") : answer.optString("error_msg");
                        onPayFail(code, "order " + payModel.getOrderId() + " " + state);
                    }
                } catch (Exception e) {
                    onPayFail(code, "order check failed: " + e.getMessage());
                }
            }
        });
    }

    /** The fields every pay check carries: app, channel, game account and the plug-in's extra data. */
    private JSONObject accountBody(String channel) throws Exception {
        JSONObject body = new JSONObject();
        AccountModel current = account;
        body.put("app_id", DataUtil.getAppId());
        body.put("channel", channel);
        body.put("game_id", current == null ? "" : current.getSdkUserId());
        body.put("game_token", current == null ? "" : current.getSdkToken());
        IPay currentPay = pay;
        Map<String, String> extra = currentPay == null ? null : currentPay.getExtraData();
        body.put("extra", extra == null ? new JSONObject() : new JSONObject(extra));
        return body;
    }
}
