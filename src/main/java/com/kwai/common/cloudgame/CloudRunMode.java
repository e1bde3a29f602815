/*
 * Turns an activity's "launchData" intent extra into static cloud run-mode state and, while that
 * mode is on, keeps one service connector that carries commands to and from the cloud provider.
 * Launch data arrives through onActivityCreated or onNewIntent. parseLaunchData stores mode,
 * provider and auth code, starts the connector on a worker thread and notifies the run-mode
 * listener. Incoming data passes through sReceivedDataListener, which keeps auth-code updates for
 * itself and passes every other command to the registered listeners. Launch data must be parsed
 * with mode on before sendData, sendDataWithNeedAck or refreshAuthCode can do anything; until then
 * they return false.
 */
package com.kwai.common.cloudgame;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.listener.AllInCloudRunModeListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

//监听需要转发的数据，CLOUD
public class CloudRunMode {
    public static final String TAG = "CloudRunMode";

    public interface CloudAuthCodeChangeListener {
        void onAuthCodeChanged();
    }

    /**
     * Both sets are guarded by locking on themselves, and callbacks run while that lock is held. A
     * listener must therefore not add or remove listeners from inside its callback, because the
     * set is being iterated at that moment.
     */
    static final Set<AllInCloudReceivedDataListener> CLOUD_RECEIVED_DATA_LISTENER_SET = new HashSet<>();
    static final Set<CloudAuthCodeChangeListener> AUTH_CODE_CHANGED_LISTENER_SET = new HashSet<>();
    /**
     * Created at most once, by the first launch data with run mode 1, and never replaced, so its
     * provider id stays the one from that first launch.
     */
    private static CloudServiceConnector sConnector;

    /**
     * Only 1 means on; any other value means off, including the 0 that results when runMode is
     * missing.
     */
    private static int sMode;
    private static int sProviderId;//provider id 1: vrviu 2: cloudapp 3:海马
    private static String sAuthCode;
    private static AllInCloudRunModeListener sCloudRunModeListener;

    /**
     * Receives each decoded (command, payload) pair on whatever thread the remote callback uses.
     * KWAI.CGAME.NEW.AUTHCODE is consumed here and never forwarded.
     */
    static CloudServiceConnector.ReceivedDataListener sReceivedDataListener = new CloudServiceConnector.ReceivedDataListener() {
        @Override
        public void onReceivedData(Pair<String, String> data) {
            Flog.d(TAG, "onReceivedData data=" + data);

            if (data != null) {
                CloudModeLog.visualLog("onReceiveData cmd=" + data.first + ", bizData=" + data.second);

                if ("KWAI.CGAME.NEW.AUTHCODE".equals(data.first)) {
                    parseNewAuthCode(data.second);
                } else {
                    notifyAllInCloudReceivedDataListener(data);
                }
            }
        }
    };

    public static void addAllInCloudReceivedDataListener(AllInCloudReceivedDataListener listener) {
        if (listener != null) {
            synchronized (CLOUD_RECEIVED_DATA_LISTENER_SET) {
                CLOUD_RECEIVED_DATA_LISTENER_SET.add(listener);
            }
        }
    }

    public static void addCloudAuthCodeChangeListener(CloudAuthCodeChangeListener listener) {
        if (listener != null) {
            synchronized (AUTH_CODE_CHANGED_LISTENER_SET) {
                AUTH_CODE_CHANGED_LISTENER_SET.add(listener);
            }
        }
    }

    public static String getAuthCode() {
        return sAuthCode;
    }

    public static String getCloudRunModeAdUnitId() {
        return sCloudRunModeListener != null ? sCloudRunModeListener.getCloudRunModeAdUnitId() : null;
    }

    public static boolean isOn() {
        return sMode == 1;
    }

    /**
     * Each listener filters by command through isAcceptedCmd, so one message may reach several
     * listeners or none.
     */
    static void notifyAllInCloudReceivedDataListener(Pair<String, String> data) {
        if (data != null) {
            synchronized (CLOUD_RECEIVED_DATA_LISTENER_SET) {
                for (AllInCloudReceivedDataListener listener : CLOUD_RECEIVED_DATA_LISTENER_SET) {
                    if (listener.isAcceptedCmd(data.first)) {
                        listener.onCloudReceivedData(data.first, data.second);
                    }
                }
            }
        }
    }

    static void notifyCloudRunModeOnListener() {
        if (sCloudRunModeListener != null) {
            sCloudRunModeListener.cloudRunModeOn();
        }
    }

    /**
     * Any activity that carries launchData re-parses it. Once mode is on, every created activity
     * also closes the SDK floating window.
     */
    public static void onActivityCreated(Activity activity) {
        Flog.d(TAG, "onActivityCreated " + activity.getClass().getSimpleName());
        if (activity != null) {
            if (activity.getIntent() != null && activity.getIntent().hasExtra("launchData")) {
                Flog.d(TAG, "onActivityCreated has data");
                parseLaunchData(activity, activity.getIntent());
            }

            if (isOn()) {
                AllInSDKClient.closeFloat();//关闭open sdk悬浮窗
            }
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Flog.d(TAG, "onNewIntent " + activity.getClass().getSimpleName());
        if (activity != null && intent != null && intent.hasExtra("launchData")) {
            Flog.d(TAG, "onNewIntent has data");
            parseLaunchData(activity, intent);
        }
    }

    /**
     * Example: {"runMode":1,"providerId":2,"authCode":"abc","visualLogEnable":true} turns mode on,
     * enables visual logging, builds a provider-2 connector and notifies the run-mode listener.
     * Missing fields fall back to 0, an empty string or false, and those defaults overwrite
     * earlier values. A missing or malformed extra ends in the catch and is only logged.
     */
    static void parseLaunchData(Activity activity, Intent intent) {
        Flog.d(TAG, "start parseLaunchData");

        try {
            String data = intent.getStringExtra("launchData");
            JSONObject object = new JSONObject(data);
            sMode = object.optInt("runMode");
            sProviderId = object.optInt("providerId");
            sAuthCode = object.optString("authCode");
            final boolean visualLogEnable = object.optBoolean("visualLogEnable", false);
            CloudModeLog.setEnable(visualLogEnable);

            // authCode 只记录是否存在，不输出明文
            String log = "mode=" + sMode + ", providerId=" + sProviderId + ", authCode="
                    + (sAuthCode != null && sAuthCode.length() > 0 ? "***" : "") + ", visualLogEnable=" + visualLogEnable;
            Flog.d(TAG, log);
            CloudModeLog.visualLog(log);

            if (isOn()) {
                // connectService can block while binding, so it runs on a worker thread.
                // sConnector is assigned before that thread starts, which the runnable relies on.
                if (sConnector == null) {
                    sConnector = new CloudServiceConnector(activity, sProviderId, sReceivedDataListener);
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            sConnector.connectService();
                        }
                    });
                }

                notifyCloudRunModeOnListener();
            }
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
            CloudModeLog.visualLog(e.getMessage());
        }
    }

    /**
     * A missing authCode yields an empty string, which replaces the stored code. Listeners are
     * told after every payload that parses, even when the code is unchanged. A payload that fails
     * to parse is dropped without notifying anyone.
     */
    static void parseNewAuthCode(String data) {
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                String authCode = json.optString("authCode");
                if (authCode != null && !authCode.equals(sAuthCode)) {
                    sAuthCode = authCode;
                }

                //通知所有注册了auth code的监听器，authcode更新
                synchronized (AUTH_CODE_CHANGED_LISTENER_SET) {
                    for (CloudAuthCodeChangeListener listener : AUTH_CODE_CHANGED_LISTENER_SET) {
                        listener.onAuthCodeChanged();
                    }
                }
            } catch (JSONException e) {
            }
        }
    }


    /**
     * True only means the request was handed to the connector; a new code reaches this class only
     * as a KWAI.CGAME.NEW.AUTHCODE message. Returns false when there is no connector yet or when
     * any exception occurs.
     */
    public static boolean refreshAuthCode(String appId) {
        String log = "refreshAuthCode appId=" + appId;

        Flog.d(TAG, log);
        if (sConnector != null) {
            CloudModeLog.visualLog(log);

            JSONObject object = new JSONObject();
            try {
                object.put("appId", appId);

                return sConnector.sendData("KWAI.CGAME.REFRESH.AUTHCODE", object.toString());
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static void removeAllInCloudReceivedDataListener(AllInCloudReceivedDataListener listener) {
        if (listener != null) {
            synchronized (CLOUD_RECEIVED_DATA_LISTENER_SET) {
                CLOUD_RECEIVED_DATA_LISTENER_SET.remove(listener);
            }
        }
    }

    public static void removeCloudAuthCodeChangeListener(CloudAuthCodeChangeListener listener) {
        if (listener != null) {
            synchronized (AUTH_CODE_CHANGED_LISTENER_SET) {
                AUTH_CODE_CHANGED_LISTENER_SET.remove(listener);
            }
        }
    }

    public static boolean sendData(String cmd, String bizData) {
        String log = "sendData cmd=" + cmd + ", data=" + bizData;
        Flog.d(TAG, log);

        boolean ret = false;
        if (sConnector != null) {
            CloudModeLog.visualLog(log);

            ret = sConnector.sendData(cmd, bizData);
        }
        return ret;
    }

    /**
     * send data and wait ack for timeout
     */
    public static boolean sendDataWithNeedAck(String cmd, String bizData, int timeout, int retry) {
        String log = "sendDataWithNeedAck cmd=" + cmd + ", data=" + bizData;
        Flog.d(TAG, log);

        boolean ret = false;
        if (sConnector != null) {
            CloudModeLog.visualLog(log);

            ret = sConnector.sendDataWithNeedAck(cmd, bizData, timeout, retry);
        }
        return ret;
    }

    /**
     * Fires cloudRunModeOn immediately if mode is already on, so the event arrives whether the
     * listener is set before or after launch data is parsed.
     */
    public static void setCloudRunModeListener(AllInCloudRunModeListener listener) {
        sCloudRunModeListener = listener;
        if (isOn()) {
            notifyCloudRunModeOnListener();
        }
    }
}
