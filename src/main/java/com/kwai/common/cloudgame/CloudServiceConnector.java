/*
 * Binds to the cloud provider's data-channel service chosen by providerId and serves as the byte
 * transport for the inherited sender/parser. connectService starts a bind and marks a connection
 * as in progress. onServiceConnected stores the binder, clears that mark, wakes threads waiting on
 * serviceConnectLock and registers the receive callback on a worker thread. getRemoteService is
 * the blocking path used by send and by that registration, and it binds again and waits whenever
 * the binder is missing or dead. Incoming bytes are decoded with parse and handed to the
 * ReceivedDataListener, while outgoing bytes leave through send.
 */
package com.kwai.common.cloudgame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Pair;

import com.android.cloudapp.ICloudAppCommunication;
import com.android.cloudapp.ICloudAppListener;
import com.privilin.cloud.dataserver.IDataChannel;
import com.privilin.cloud.dataserver.IDataChannelListener;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.cloudgame.CloudGameDataSenderParser;
import com.vrviu.ls.bridge.BridgeInterface;
import com.vrviu.ls.bridge.OnInvokeListener;

//绑定云游戏厂商的数据通道服务
class CloudServiceConnector extends CloudGameDataSenderParser implements ServiceConnection {
    interface ReceivedDataListener {
        void onReceivedData(Pair<String, String> data);
    }

    private Context context;
    private int providerId;//provider id 1: vrviu 2: cloudapp 3:海马
    private IBinder remoteService;
    /**
     * True from a successful bind until onServiceConnected runs. While it is true, connectService
     * does not bind again and getRemoteService waits for the callback.
     */
    private volatile boolean serviceConnecting = false;
    /**
     * Used only as a monitor: getRemoteService waits on it and onServiceConnected notifies it.
     */
    private volatile Object serviceConnectLock = new Object();
    private ReceivedDataListener listener;

    public CloudServiceConnector(Context context, int providerId, ReceivedDataListener listener) {
        // Keeping the application context means the binding does not depend on the activity that
        // supplied the launch data.
        this.context = context.getApplicationContext();
        this.providerId = providerId;
        this.listener = listener;
    }

    private boolean bindService() {
        boolean result = false;
        try {
            // For an unknown provider id the pair is null, and the exception that follows is
            // caught below, so bindService returns false.
            Pair<String, String> actionAndPackage = getServiceActionAndPackage();
            Intent intent = new Intent(actionAndPackage.first);
            intent.setPackage(actionAndPackage.second);
            result = context.bindService(intent, this, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
        } catch (Throwable t) {
            //nothing to do
        }
        return result;
    }

    /*
     * get available IBinder
     */
    private IBinder getRemoteService() {
        // Blocks the caller for up to five connect attempts, and stops early once the binder is
        // alive. Each successful bind waits up to 10 seconds for onServiceConnected, a refused
        // bind sleeps 1 second and an exception sleeps 5 seconds, so a caller can be held for
        // about 50 seconds. If every attempt fails, it returns null or a dead binder.
        if (!this.isServiceAvailable()) {

            int count = 0;
            while (!this.isServiceAvailable()) { // BindService 可以多次调用，只要remotebinder不是null且存活就是可用的
                // count is post-incremented, so after five attempts this check fails with count at
                // 6, and that is the value the warning logs.
                if (count++ < 5) {
                    try {
                        if (connectService()) { // remoteBinder没有获取到，那就拉起来服务 connectService
                            // 先暂停一下，等待连接完成.
                            synchronized (serviceConnectLock) {
                                try {
                                    // onServiceConnected clears the flag before it notifies, so a
                                    // connection that came first is not waited for.
                                    if (serviceConnecting) {
                                        serviceConnectLock.wait(10000);
                                    }
                                } catch (InterruptedException e) {
                                }
                            }
                        } else {
                            SystemClock.sleep(1000);
                        }
                    } catch (Exception e) {
                        Flog.e(CloudRunMode.TAG, "connectService() exception  :" + e.getMessage());
                        SystemClock.sleep(5000);
                    }
                } else {
                    break;
                }
            }
            if (!this.isServiceAvailable()) {
                Flog.w(CloudRunMode.TAG, "service connect failed , connect count=" + count);
            }
        }
        return remoteService;
    }

    private Pair<String, String> getServiceActionAndPackage() {
        Pair<String, String> actionAndPackage = null;
        if (providerId == 1) {
            actionAndPackage = new Pair<>("com.vrviu.ls.bridge.BIND_CREATE", "com.vrviu.ls.bridge");
        } else if (providerId == 2) {
            actionAndPackage = new Pair<>("CloudAppService", "com.android.cloudapp");
        } else if (providerId == 3) {
            actionAndPackage = new Pair<>("com.privilin.cloud.dataserver.BINDER", "com.privilin.cloud.dataserver");
        }
        return actionAndPackage;
    }

    /**
     * Locking on this makes it see the binder written by onServiceConnected. A binder whose
     * process has died counts as unavailable.
     */
    private boolean isServiceAvailable() {
        synchronized (this) {
            return remoteService != null && remoteService.isBinderAlive();
        }
    }

    /**
     * Each branch wraps the binder in the provider's interface and installs a callback that
     * decodes raw bytes with parse before passing them on. An unknown provider id registers
     * nothing. Because getRemoteService can block, onServiceConnected runs this on a worker
     * thread.
     */
    private void registerRemoteReceivedListener() {
        try {
            if (providerId == 1) {
                BridgeInterface iremote = BridgeInterface.Stub.asInterface(getRemoteService());
                iremote.addListener(new OnInvokeListener.Stub() {
                    @Override
                    public void onReceiveData(byte[] data) throws RemoteException {
                        if (listener != null) {
                            listener.onReceivedData(parse(data));
                        }
                    }
                });
            } else if (providerId == 2) {
                ICloudAppCommunication iremote = ICloudAppCommunication.Stub.asInterface(getRemoteService());
                iremote.setOnCloudAppRecvDataListener(new ICloudAppListener.Stub() {
                    @Override
                    public void onCloudAppRecvData(byte[] data) throws RemoteException {
                        if (listener != null) {
                            listener.onReceivedData(parse(data));
                        }
                    }
                });
            } else if (providerId == 3) {
                IDataChannel iremote = IDataChannel.Stub.asInterface(getRemoteService());
                iremote.setDataListener(new IDataChannelListener.Stub() {
                    @Override
                    public void onReceiveData(byte[] bytes) throws RemoteException {
                        if (listener != null) {
                            listener.onReceivedData(parse(bytes));
                        }
                    }
                });
            }
        } catch (RemoteException e) {
            Flog.e(CloudRunMode.TAG, "error when registerRemoteReceivedListener " + e.getMessage());
        }
    }

    /**
     * While a bind is already in progress it returns true without binding again, so concurrent
     * callers share one pending connection. A failed bind is retried once after 500 ms. If both
     * fail, onServiceConnected is posted to the UI thread 200 ms later with a null binder; that
     * call finds no connection in progress, logs a warning and wakes waiters. False is then
     * returned without setting serviceConnecting.
     */
    public boolean connectService() {
        boolean bIsSuccess = true;
        Flog.d(CloudRunMode.TAG, "connectService() start tid=" + Thread.currentThread().getId());
        synchronized (this) {
            if (!serviceConnecting) {
                bIsSuccess = bindService();
                if (!bIsSuccess) { // 第一次连接不成功，再接一次。
                    Flog.d(CloudRunMode.TAG, "bindService() first time failed!!");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    bIsSuccess = bindService();
                    if (!bIsSuccess) {
                        Flog.d(CloudRunMode.TAG, "bindService() second time failed too!!");
                        // 这里通知外面，可以想办法干点别的了
                        ThreadUtil.executeUIDelay(new Runnable() {
                            @Override
                            public void run() {
                                Flog.d(CloudRunMode.TAG, "bindService() twice failed , then inform the client by called onServiceConnected()");
                                onServiceConnected(new ComponentName(context, ""), null);
                            }
                        }, 200L);
                        return false;
                    }
                }
                Flog.d(CloudRunMode.TAG, "bindService() success!!");
                if (bIsSuccess) {
                    serviceConnecting = true;
                }
            }
            return bIsSuccess;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Flog.d(CloudRunMode.TAG, "onServiceConnected tid=" + Thread.currentThread().getId());
        CloudModeLog.visualLog("onServiceConnected name=" + name);

        // The flag and the binder are updated under the same lock that connectService and
        // isServiceAvailable use, so they see both change together.
        synchronized (this) {
            try {
                // 只允许 connectService() 通过 bindService() 的方式触发 onServiceConnected
                if (serviceConnecting) {
                    serviceConnecting = false;
                } else {
                    Flog.w(CloudRunMode.TAG, "Ghost's Call? Nobody binds service but Callback here. WTF!!!");
                }
                // An alive binder already stored is kept, and waiters are not woken again.
                // Otherwise the new binder replaces it, even if that binder is null.
                if (!isServiceAvailable()) {
                    remoteService = service;
                    if (isServiceAvailable()) {
                        // The death recipient only logs. A dead binder is then reported
                        // unavailable by isServiceAvailable, so the next getRemoteService
                        // reconnects.
                        remoteService.linkToDeath(new IBinder.DeathRecipient() {
                            @Override
                            public void binderDied() {
                                Flog.e(CloudRunMode.TAG, "Cloud service has died.");
                            }
                        }, 0);

                        Flog.w(CloudRunMode.TAG, "onServiceConnected got a available binder");
                        ThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                registerRemoteReceivedListener();
                            }
                        });
                    }
                } else {
                    // 已有可用的binder，不再唤醒等待者
                    return;
                }
            } catch (Exception e) {
                // ignore
            }

            // Waiters are woken even when the new binder is null or dead, so they loop and retry
            // instead of sitting out the 10 second timeout.
            synchronized (serviceConnectLock) {
                serviceConnectLock.notifyAll();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        //nothing to do
    }

    @Override
    public boolean send(byte[] bytes) {
        Flog.d(CloudRunMode.TAG, "send data.length=" + (bytes != null ? bytes.length : -1));

        try {
            if (getRemoteService() != null) {
                if (providerId == 1) {
                    BridgeInterface iremote = BridgeInterface.Stub.asInterface(getRemoteService());
                    iremote.sendData(bytes);
                    return true;
                } else if (providerId == 2) {
                    ICloudAppCommunication iremote = ICloudAppCommunication.Stub.asInterface(getRemoteService());
                    iremote.sendCloudAppData(bytes);
                    return true;
                } else if (providerId == 3) {
                    IDataChannel iremote = IDataChannel.Stub.asInterface(getRemoteService());
                    iremote.sendData(bytes);
                    return true;
                }
            }
        } catch (RemoteException e) {
            Flog.e(CloudRunMode.TAG, "error when send " + e.getMessage());
        }
        return false;
    }
}
