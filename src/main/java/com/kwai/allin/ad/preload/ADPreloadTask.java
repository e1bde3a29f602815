/*
 * Runs one preload request for one ad SDK and slot, linked to sibling tasks in a two-way chain
 * through setTaskLink. preloadAD posts a timeout runnable and starts the load, and task 0 on its
 * first attempt also starts the next task, so two requests run in parallel. Each result decides
 * whether to go on: successes continue until MAX_CACHE_AD earlier successes exist, and failures
 * retry only for the first MAX_CACHE_AD tasks. A success that arrives while the previous task is
 * still loading parks the continuation on that task, to be settled when its own result comes.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.newapi.ADApiV2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ADPreloadTask {
    private final static String TAG = ADPreloadTask.class.getSimpleName();
    /**
     * 统一广告加载超时
     */
    private static int LOAD_TIME_OUT = 5000;
    /**
     * Failures are counted per task, and preloadAD refuses once failTimes exceeds 2. Tasks that
     * retry therefore get at most three attempts.
     */
    private final int RETRY_TIMES = 2;
    /**
     * With 2, a success here advances the chain only if no earlier task has succeeded.
     */
    private final int MAX_CACHE_AD = 2;
    private IAD mIad;
    private String mSlotId;
    private String mFrom;
    private int mAdTpe;
    private BaseADPreloadManager mLoadManager;
    /**
     * mNextTask and mPreviousTask are set only by setTaskLink.
     */
    private ADPreloadTask mNextTask;
    private ADPreloadTask mPreviousTask;
    /**
     * A later task sets this when it succeeds while this task is still loading.
     * isPostTaskIntercept consumes and clears it when this task's result arrives.
     */
    private ADPostTaskHolder mPostHolder;
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    private AtomicBoolean isLoadSuccess = new AtomicBoolean(false);
    private AtomicInteger failTimes = new AtomicInteger(0);
    /**
     * Position in the chain. Index 0 starts its successor in parallel, and indexes below
     * MAX_CACHE_AD get retries.
     */
    private int mTaskIndex = -1;
    private Runnable timeoutRun;
    private String mPosition;

    /**
     * Pairs the still-loading task whose result is awaited with the task to start once that result
     * makes it worthwhile.
     */
    static class ADPostTaskHolder {

        private ADPreloadTask mWaitResultTask;
        private ADPreloadTask mPostNextTask;

        public ADPostTaskHolder(ADPreloadTask waitResultTask, ADPreloadTask postNextTask) {
            mWaitResultTask = waitResultTask;
            mPostNextTask = postNextTask;
        }

        @Override
        public String toString() {
            return "ADPostTaskHolder{" +
                    "mWaitResultTask=" + (mWaitResultTask == null ? null : mWaitResultTask.mTaskIndex) +
                    ", mPostNextTask=" + (mPostNextTask == null ? null : mPostNextTask.mTaskIndex) +
                    '}';
        }
    }

    public ADPreloadTask(IAD adPlugin, String slotId, String from, int adTpe, int taskIndex, String position) {
        mIad = adPlugin;
        mSlotId = slotId;
        mFrom = from;
        mAdTpe = adTpe;
        mTaskIndex = taskIndex;
        mPosition = position;
    }

    /**
     * Counts successful tasks strictly before curTask by following the previous links; curTask
     * itself is not counted. For example, with A succeeded, B failed and then C, calling it for C
     * returns 1.
     */
    private int getPreviousSuccessCount(ADPreloadTask curTask) {
        int count = 0;
        if (curTask != null) {
            ADPreloadTask task = curTask.mPreviousTask;
            while (task != null) {
                if (task.isLoadSuccess.get()) {
                    count++;
                }
                task = task.mPreviousTask;
            }
        }
        return count;
    }

    /**
     * Acts only when this task is the awaited one. If MAX_CACHE_AD successes already precede the
     * deferred next task, the continuation is dropped; otherwise that task is started. The holder
     * is then cleared, and true tells the caller not to advance the chain itself.
     */
    private boolean isPostTaskIntercept() {
        log("isPostTaskIntercept" + mPostHolder);
        if (mPostHolder != null && mPostHolder.mWaitResultTask != null && mPostHolder.mWaitResultTask == this) {
            // 判断待执行task之前已加载成功的个数是否达到MAX_CACHE_AD
            int successCount = getPreviousSuccessCount(mPostHolder.mPostNextTask);

            if (successCount >= MAX_CACHE_AD) {
                mPostHolder = null;
                log("post task cancel, cache is enough...");
                return true;
            } else if (mPostHolder.mPostNextTask != null) {
                mPostHolder.mPostNextTask.preloadAD();
                mPostHolder = null;
                log("post task invoke ......");
                return true;
            }
        }
        return false;
    }

    /**
     * Applies only to loads started afterwards; the value is the postDelayed delay in
     * milliseconds.
     */
    public static void setLoadTimeOut(int timeOut) {
        LOAD_TIME_OUT = timeOut;
    }

    protected void log(String msg) {
        if (mIad != null) {
            Log.v(TAG, " position:" + mPosition + " taskIndex:" + mTaskIndex + " " + mIad.getSDKChannel() + " " + mSlotId + " failTimes:" + failTimes + " adType:" + mAdTpe + " msg "
                    + msg + " from:" + mFrom);
        }

    }

    public void preloadAD() {
        // A task that is in flight or already succeeded is never started twice.
        if (isLoading.get()) {
            log("isLoading:" + isLoading);
            return;
        }

        if (isLoadSuccess.get()) {
            log("isLoadingSuccess:" + isLoadSuccess);
            return;
        }

        if (failTimes.get() > RETRY_TIMES) {
            log("over retry times:" + failTimes.get());
            return;
        }

        log("start preloadAD......");
        final String requestTime = String.valueOf(System.currentTimeMillis());
        Statistics.reportStartPreload(mIad.getSDKChannel(), mSlotId, mAdTpe, ADConstant.AD_SOURCE_PRELOAD, requestTime, mPosition, 0, "");
        OnADSceneListener sceneListener = new OnADSceneListener() {

            @Override
            public void onAdLoad(String SDKChannel, String slotId, int error, String reason, ADHandler handler) {
                // Removes the pending timeout runnable once a result has arrived.
                if (timeoutRun != null) {
                    ADApi.getMainHandler().removeCallbacks(timeoutRun);
                }
                isLoading.set(false);
                // Set before the chain decisions below so that getPreviousSuccessCount, called
                // from later tasks, sees this outcome.
                isLoadSuccess.set(error == 0);
                log(" ADPreloadTask " + SDKChannel + ":" + error + " " + reason);
                if (error == 0) {
                    //广告加载成功
                    ADPreloadManager.onADLoadSuccess(mAdTpe, SDKChannel, slotId, handler);
                    // While the previous task is in flight, starting mNextTask depends on that
                    // task's outcome, so the decision is parked on it. For example, tasks 0 and 1
                    // start together; if 1 succeeds first, task 0 gets a holder of (0, 2).
                    if (mPreviousTask != null && mPreviousTask.isLoading.get()) {
                        // 当前成功，前一个task正在请求，等待结果
                        ADPostTaskHolder holder = new ADPostTaskHolder(mPreviousTask, mNextTask);
                        mPreviousTask.mPostHolder = holder;
                        log("wait previous task result......" + holder);
                        return;
                    } else if (isPostTaskIntercept()) {
                        return;
                    } else if (getPreviousSuccessCount(ADPreloadTask.this) < MAX_CACHE_AD - 1) { // 加上当前成功的个数小于缓存上限，继续加载
                        if (mNextTask != null) {
                            mNextTask.preloadAD();
                        }
                    }
                } else {
                    //广告失败
                    failTimes.getAndIncrement();
                    // Tasks 0 and 1 retry at once. After the third failure, task 1 advances the
                    // chain but task 0 does not, because task 0 already started task 1 on its
                    // first attempt.
                    if (mTaskIndex < MAX_CACHE_AD) { // 前MAX_CACHE_AD失败就重试
                        if (failTimes.get() <= RETRY_TIMES) {
                            preloadAD();
                        } else {
                            if (isPostTaskIntercept()) {
                                return;
                            }
                            // 非第一个请求失败，才加载下一个
                            if (mTaskIndex != 0) {
                                if (mNextTask != null) {
                                    mNextTask.preloadAD();
                                }
                            }
                        }
                    } else {
                        // Tasks at index 2 or beyond never retry here; they hand over to the next
                        // task at once unless a parked continuation takes over.
                        if (isPostTaskIntercept()) {
                            return;
                        }
                        if (mNextTask != null) {
                            mNextTask.preloadAD();
                        }
                    }

                    // Reported for every failed attempt, including ones that are being retried.
                    ADPreloadManager.onADLoadFail(mAdTpe, SDKChannel, slotId);
                }

                // Reached only when no branch above returned early, so parked or intercepted
                // outcomes skip this check.
                if (mLoadManager != null) {
                    mLoadManager.checkNeedRetryPreload();
                }
            }

            @Override
            public void onAdCompletion(String SDKChannel, int error, String reason) {

            }

            @Override
            public void onAdShow(String SDKChannel, String slotId) {

            }

            @Override
            public void onAdClick(String SDKChannel, String slotId) {

            }

            @Override
            public void onAdClose(String SDKChannel, String slotId) {

            }

            @Override
            public void onAdReward(String SDKChannel, String slotId, int rewardAmount, String rewardName) {

            }
        };
        // The timeout runnable is built around the same scene listener and posted before the load
        // begins; onAdLoad removes it.
        timeoutRun = new ADTimeOutListener(sceneListener).getTimeRunnable();
        if (timeoutRun != null) {
            ADApi.getMainHandler().postDelayed(timeoutRun, LOAD_TIME_OUT);
        }
        ADCell adCell = ADControl.createCell(mSlotId, mAdTpe, ADConstant.AD_SOURCE_PRELOAD, mIad.getSDKChannel(), sceneListener);
        adCell.justLoad();
        ADApiV2.getInstance().loadADByIAD(mIad, adCell);
        isLoading.set(true);
        // Only the first task, and only on its first attempt, starts its successor right away.
        // Later retries of task 0 do not start it again.
        if (mNextTask != null && mTaskIndex == 0 && failTimes.get() == 0) {
            mNextTask.preloadAD();
        }

    }

    public void setADPreloadManager(BaseADPreloadManager baseADPreloadManager) {
        mLoadManager = baseADPreloadManager;
    }

    /**
     * Links both directions and returns this, so a chain is built as a.setTaskLink(b) followed by
     * b.setTaskLink(c). Passing null clears only the forward link.
     */
    public ADPreloadTask setTaskLink(ADPreloadTask nextTask) {
        mNextTask = nextTask;
        if (mNextTask != null) {
            mNextTask.mPreviousTask = this;
        }
        return this;
    }
}
