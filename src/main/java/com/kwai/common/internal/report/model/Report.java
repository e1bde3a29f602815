package com.kwai.common.internal.report.model;

import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends statistics events to the SDK server.
 */
public class Report {

    private static final String TAG = "Report";
    private static final String PATH_REPORT = "/game/sdk/report";
    /**
     * One sender thread, so events reach the server in the order they were reported.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    /**
     * Sends one event with its params (null for none) in the background, with the app, channel,
     * device and game account it happened in. A failed send is logged; the event is not sent again.
     */
    public static void report(final String event, Map<String, String> params) {
        final JSONObject body = new JSONObject();
        try {
            body.put("event", event);
            body.put("params", params == null ? new JSONObject() : new JSONObject(params));
            body.put("app_id", DataUtil.getAppId());
            body.put("channel", DataUtil.getChannel());
            body.put("device_id", GlobalData.getContext() == null ? "" : DataUtil.getDeviceId());
            body.put("game_id", AllInSDKClient.getGameId());
            body.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            Flog.e(TAG, "report " + event + " not sent: " + e.getMessage());
            return;
        }
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = new JSONObject(AllInServer.post(PATH_REPORT, body));
                    if (answer.optInt("result") != 1) {
                        Flog.e(TAG, "report " + event + " refused: " + answer.optString("error_msg"));
                    }
                } catch (Exception e) {
                    Flog.e(TAG, "report " + event + " failed: " + e.getMessage());
                }
            }
        });
    }
}
