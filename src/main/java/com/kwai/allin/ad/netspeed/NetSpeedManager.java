/*
 * Keeps one shared instance that, once given a listener with an implementation, reports the
 * listener's network score and network info to statistics on a background task. Set the listener
 * before calling tryStartNetSpeedTest, or the call does nothing.
 */
package com.kwai.allin.ad.netspeed;

import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.ThreadUtil;

public class NetSpeedManager {
    private static final String TAG = "NetSpeedManager";
    private static volatile NetSpeedManager sInstance = null;
    private NetSpeedImplListener mNetSpeedImplListener;

    private NetSpeedManager() {
        // Do nothing.
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the lock keeps creation to one.
     */
    public static NetSpeedManager getInstance() {
        if (null != sInstance) {
            return sInstance;
        } else {
            synchronized (NetSpeedManager.class) {
                if (null == sInstance) {
                    sInstance = new NetSpeedManager();
                    return sInstance;
                }
                return sInstance;
            }
        }
    }

    public void setNetSpeedImplListener(NetSpeedImplListener listener) {
        mNetSpeedImplListener = listener;
    }

    public void tryStartNetSpeedTest() {
        // Returns without reporting when no listener is set or it has no implementation.
        if (mNetSpeedImplListener == null || !mNetSpeedImplListener.hasImpl()) {
            return;
        }

        // The listener field is read when the task runs, not when it is queued.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Statistics.reportNetSpeedInfo(mNetSpeedImplListener.getNetworkScore(),
                        mNetSpeedImplListener.getNetworkInfo());
            }
        });
    }
}
