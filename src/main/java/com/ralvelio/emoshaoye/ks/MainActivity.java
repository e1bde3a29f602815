/*
 * Hosts an Egret native engine that loads the HTML game, and connects it to the all-in SDK for
 * init, login, role reports, reward-video ads and exit. onCreate configures the engine and
 * registers the named JS-to-native interfaces. It then loads the game, or shows a splash and polls
 * for a network, and always starts SDK init, whose result registers the ads. JS drives the rest:
 * JSReady gets device info back, jsCallLogin starts the SDK login whose result returns through
 * loginToJS, and jsCallLookAd shows a reward video whose outcome rewardListener sends back through
 * afterLookAd. Role data from reportLogin is kept in fields for the later level-up and logout
 * reports.
 */
package com.ralvelio.emoshaoye.ks;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.base.ViewUtil;
import com.kwai.common.AllInExitListener;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity{

    private final String TAG = "MainActivity";

    //native引擎
    private EgretNativeAndroid nativeAndroid;
    //登录参数
    private String loginParams = "";
    //js就绪
    private boolean jsReady = false;
    //SDK是否已初始化
    private boolean sdkInit = false;
    //开屏图
    private ImageView image;
    //开场视频
    private View movieView;
    /**
     * Both are set by startPvMovie from the pv_video layout; closeMovie nulls videoView so that
     * onPause, onResume and onDestroy skip the player once the movie is gone.
     */
    private TextView btnSkip;
    private CustomerVideoView videoView;

    //banner广告
    private ADHandler mAdHandler = null;

    //native版本 默认为2
    private int nativeVersion = 2;
    /**
     * Sent to JS together with nativeVersion on JSReady, e.g. "false#2"; nothing in this class
     * changes either value.
     */
    private String openSummer = "false";

    //角色id
    private String roleId;
    //角色名字
    private String roleName;

    /**
     * Holds exitApp's return for the latest back press; onExit reads it to choose between
     * finishing at once and showing a confirm dialog.
     */
    private boolean hasShowExitTips = false;

    /**
     * Position string from the latest jsCallLookAd; every ad path report and reportAdGain carry
     * it, and each new request overwrites it.
     */
    private String videoPos = "";


    /**
     * These two are non-null only while onCreate found no network and it has not come back yet;
     * onPause and onResume test mHandler to stop and restart the poll.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //手机常亮
        GameUtil.setScreenLight(this);

        nativeAndroid = new EgretNativeAndroid(this);

        /**
         * 检测系统是否支持OpenGL ES 2.0。
         */
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            // Returning here skips the bridge, the game load and SDK init, but nativeAndroid is
            // already set, so onPause and onResume still call pause and resume on it.
            return;
        }

        /**
         * 配置设置
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = true;

        /**
         * 重试加载超时时间（毫秒）
         */
        nativeAndroid.config.loadingTimeout = 0;

        //native与js交互注册
        setExternalInterfaces();

        // With a network the game loads at once. Without one, only the splash shows, and a poll
        // every 1500 ms retries until a network appears, then calls enterGame once and stops.
        if(NetworkUtil.hasNetwork(getApplicationContext())){
            enterGame();
        }else{
            startSplash();
            Toast.makeText(MainActivity.this, "\u6ca1\u6709\u53ef\u7528\u7684\u7f51\u7edc", Toast.LENGTH_LONG).show();
            //启动定时器，定时检查网络是否恢复
            mHandler = new Handler();
            mRunnable = new Runnable() {
                public void run() {
                    if(NetworkUtil.hasNetwork(getApplicationContext())){
                        Toast.makeText(MainActivity.this, "\u7f51\u7edc\u6062\u590d\uff0c\u6b63\u5728\u8fdb\u5165\u6e38\u620f", Toast.LENGTH_LONG).show();
                        enterGame();
                        // Clearing mHandler ends the polling and makes onPause and onResume
                        // skip it.
                        mHandler.removeCallbacks(mRunnable);
                        mHandler = null;
                        mRunnable = null;
                    }else{
                        // Still offline, so the runnable reposts itself, keeping a single pending
                        // post every 1.5 s.
                        mHandler.postDelayed(mRunnable, 1500);
                    }
                }
            };
            mHandler.postDelayed(mRunnable, 1500);
        }
        // Runs in both branches, so when offline the SDK and ads are initialised before the game
        // page exists.
        initSDK();
    }


    //native加载游戏入口
    public void enterGame() {
        if (!nativeAndroid.initialize("https://ksgame-cdn.game.kuaishou.com/udata/pkg/ksgame-emsy/cdn-online/index-ks-android3.html")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            // On failure no content view is set and the load is not retried.
            return;
        }
        setContentView(nativeAndroid.getRootFrameLayout());
        // setContentView replaced the window content, which detaches any splash added earlier, so
        // a fresh splash is laid over the engine view.
        startSplash();
        // Marks when the game page started loading, for ReportUtil.
        ReportUtil.startTime = System.currentTimeMillis();
    }
    //js调用native的函数注册
    private void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("JSReady", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get JSReady:" + message);
                //发送手机信息到js
                sendNativeDevice();
                //发送版本信息到js
                String openSummerStr = openSummer + "#" + nativeVersion;
                nativeAndroid.callExternalInterface("openSummer", openSummerStr);
            }
        });
        nativeAndroid.setExternalInterface("jsStopSplash", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get jsStopSplash:" + message);
                stopSplash();
            }
        });
        nativeAndroid.setExternalInterface("jsCallLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get jsCallLogin:" + message);
                // Set before the login starts, so sendJsLogin in the login callbacks passes its
                // jsReady check.
                jsReady = true;
                loginGame();
            }
        });
        nativeAndroid.setExternalInterface("startPvMovie",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get startPvMovie:" + message);
                startPvMovie();
            }
        });
        nativeAndroid.setExternalInterface("reportRegister",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get reportRegister: " + message);
            }
        });
        nativeAndroid.setExternalInterface("reportLogin",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get reportLogin: " + message);
                //解析角色id、名字和等级
                String[] strings = message.split("#");
                // Kept because the level-up and logout reports receive no role data of their own.
                roleId = strings[0];
                roleName = strings[1];
                //上报角色登录
                ReportModel reportModel = new ReportModel();
                reportModel.setReportType(ReportModel.ROLE.STATE.LOGIN);
                reportModel.setRoleId(strings[0]);
                reportModel.setRoleName(strings[1]);
                reportModel.setRoleLevel(strings[2]);
                AllInSDKClient.reportExtraData(reportModel);
            }
        });
        nativeAndroid.setExternalInterface("reportLevelUp", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get reportLevelUp: " + message);
                // A non-numeric message throws NumberFormatException here, before the SDK report
                // is made; the SDK receives the level as the raw string.
                ReportUtil.reportLevelUp(Integer.parseInt(message));
                //上报角色升级
                ReportModel reportModel = new ReportModel();
                reportModel.setReportType(ReportModel.ROLE.STATE.LEVEL);
                reportModel.setRoleId(roleId);
                reportModel.setRoleName(roleName);
                reportModel.setRoleLevel(message);
                AllInSDKClient.reportExtraData(reportModel);
            }
        });
        nativeAndroid.setExternalInterface("reportAction", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get reportAction: " + message);
                ReportUtil.reportAction(message);
            }
        });
        nativeAndroid.setExternalInterface("jsCallLookAd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get jsCallLookAd: " + message);
                playVideoAd(message);
            }
        });
    }

    /**
     * videoPos is recorded at once on the calling thread, and showAD is posted to the main looper,
     * so it runs on the UI thread whatever thread the bridge callback used.
     */
    private void playVideoAd(String pos){
        videoPos = pos;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadRewardVideo(pos);
            }
        });
    }

    public void sendVideoResult(boolean isSuc) {
        // JS receives "0" for a rewarded view and "1" for any failure or an early close.
        nativeAndroid.callExternalInterface("afterLookAd", isSuc ? "0" : "1");
    }

    // 开屏图显示
    private void startSplash() {
        // Calling stopSplash first keeps at most one splash referenced before the new one fills
        // the window with a center crop.
        stopSplash();
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.loginbg);
        addContentView(image, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,  Gravity.CENTER));
    }

    //开屏图隐藏
    public void stopSplash() {
        if (image != null) {
            image.setVisibility(View.GONE);
            if (image.getParent() != null) {
                ((ViewGroup) image.getParent()).removeView(image);
                image = null;
            }
        }
    }

    //初始化快手SDK
    private void initSDK(){
        int[] apiType = {1};
        String giftPackName = getResources().getString(R.string.app_name);
        // Both callbacks call startGame, so ads are registered whether init succeeds or fails.
        AllInSDKClient.init(true, new AllInInitListener() {
            @Override
            public void onError(int code, String msg) {
                startGame();
                Log.e(TAG, "init onError code:"+code + ", msg:"+msg);
            }

            @Override
            public void onSuccess(String s) {
                startGame();
                Log.d(TAG, "AllInSDK初始化成功");
            }
        }, giftPackName, apiType);
    }

    private void startGame() {
        sdkInit = true;

        //注册广告
        initAdParam();
    }

    //注册广告
    private void initAdParam() {

        ADApi.getApi().init(this);
        AdUtil.setDefaultAd();
        ADApi.getApi().registerPosition(AdUtil.rewardPosition, 3);
    }

    //开始登录游戏
    private void loginGame() {
        AllInSDKClient.login(new AllInUserListener() {
            @Override
            public void onBindResult(int code, BindResult bindResult) {
                Log.d(TAG, "login onBindResult:" + code);
            }

            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "login onError:" + "code = " + code + ", msg = " + msg);
                Toast.makeText(MainActivity.this, "\u767b\u5f55\u9519\u8bef:" + code, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onLogout() {
                Log.d(TAG, "login onLogout");
                // Tells JS first, then reports a role exit using the last roleId and roleName from
                // reportLogin.
                nativeAndroid.callExternalInterface("nativeLogout", "onLogout");
                reportLogout();
            }

            @Override
            public void onQueryResult(String result) {
                Log.d(TAG, "login onQueryResult:" + result);
            }

            @Override
            public void onSuccess(AccountModel accountModel) {
                ReportUtil.appMarket = GlobalData.getPublishAppMarket();
                String userId = accountModel.getSdkUserId();
                String token = accountModel.getSdkToken();
                // e.g. userId 123 and token abc give "123#abc".
                loginParams = userId + "#" + token;
                Log.d(TAG, "login onSuccess:" + "userId = " + userId);
                sendJsLogin();
            }

            @Override
            public void onSwitchAccount(AccountModel accountModel) {
                Log.d(TAG, "login onSwitchAccount");
                String userId = accountModel.getSdkUserId();
                String token = accountModel.getSdkToken();
                // The suffix is appended with no separator, e.g. "123#abcswitchAccount", so JS
                // must strip it from the token part.
                loginParams = userId + "#" + token + "switchAccount";
                sendJsLogin();
            }

            @Override
            public void onUnBindResult(int code, BindResult bindResult) {
                Log.d(TAG, "login onUnBindResult:" + code);
            }
        });
    }

    //发送手机信息到js
    private void sendNativeDevice() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;

        int statusBarHeight = GameUtil.getStatusBarHeight(this);

        // Pixel sizes joined by underscores, e.g. "1080_2340_63" for width, height and status bar
        // height.
        String info = w + "_" + h + "_" + statusBarHeight;
        Log.d(TAG, "systeminfo:" + info);
        nativeAndroid.callExternalInterface("initDeviceInfo", info);
    }

    //登录结果发到js
    private void sendJsLogin() {
        // Sends only once JS has asked for login and a login or switch result has filled
        // loginParams.
        if (jsReady && loginParams != "") {
            nativeAndroid.callExternalInterface("loginToJS", loginParams);
        }
    }

    private void reportLogout() {
        //上报角色退出
        ReportModel reportModel = new ReportModel();
        // The exit report carries role id and name but no level.
        reportModel.setReportType(ReportModel.ROLE.STATE.EXIT);
        reportModel.setRoleId(roleId);
        reportModel.setRoleName(roleName);
        AllInSDKClient.reportExtraData(reportModel);
    }

    //初始视频播放
    private void startPvMovie() {
        // A new overlay is inflated on each call and added on top of the engine view.
        movieView = LayoutInflater.from(this).inflate(R.layout.pv_video, null);
        addContentView(movieView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Being clickable and focusable, the overlay takes touches and key focus, so they do not
        // reach the game underneath.
        movieView.setClickable(true);
        movieView.setFocusable(true);
        btnSkip = movieView.findViewById(ViewUtil.getId(this, "btnSkip"));
        videoView = movieView.findViewById(ViewUtil.getId(this, "customerView"));
        // Skip stays hidden until 3000 ms after the video is prepared.
        btnSkip.setVisibility(View.GONE);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMovie();
            }
        });
        // VideoView is a SurfaceView; this layers its surface above other surfaces in the window.
        videoView.setZOrderMediaOverlay(true);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                // closeMovie does not clear btnSkip, so if the movie already closed, this late run
                // only shows the detached button.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        btnSkip.setVisibility(View.VISIBLE);
                    }
                }, 3000);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.stop();
                closeMovie();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                videoView.stopPlayback();
                closeMovie();
                return true;
            }
        });
        // Builds an android.resource URI from the numeric resource id of the raw pv file.
        String path = "android.resource://" + getPackageName() + "/raw/" + R.raw.pv;
        videoView.setVideoURI(Uri.parse(path));
    }

    //关闭播放
    private void closeMovie() {
        // Skip, completion and error all arrive here. JS receives pvPlayOver on every call, even
        // when no movie is showing.
        if (movieView != null) {
            videoView = null;
            btnSkip.setOnClickListener(null);
            movieView.setVisibility(View.GONE);
            if (movieView.getParent() != null) {
                ((ViewGroup) movieView.getParent()).removeView(movieView);
                movieView = null;
            }
        }
        nativeAndroid.callExternalInterface("pvPlayOver", "");
    }

    /**
     * A single listener serves every reward request; slotId, rewarded and failed are reset in
     * onAdLoad, so they describe only the current request.
     */
    private OnADSceneListener rewardListener = new OnADSceneListener() {

        // onAdCompletion receives no position, so it reports using the slot stored at load time.
        private String slotId = "";
        // Per request, cleared in onAdLoad: whether onAdReward fired, and whether JS was told of a failure.
        private boolean rewarded;
        private boolean failed;

        @Override
        public void onAdClick(String channel, String position) {
            reportVideo("50", position, channel, 2);
            Log.e(TAG, "onAdClick channel:"+channel + " slotId:"+position);
        }

        @Override
        public void onAdClose(String channel, String position) {
            // Closing reports success to JS only after onAdReward, and failure for a video closed
            // early; after a reported failure it sends nothing more. The order is "99", then the JS
            // result, then "60" and the gain report.
            reportVideo("99", position, channel, 2);
            Log.e(TAG, "onAdClose channel:"+channel + " slotId:"+position);
            if (!failed) {
                sendVideoResult(rewarded);
            }
            reportVideo("60", position, channel, 2);
            ReportUtil.reportAdGain(position, channel, videoPos);
        }

        @Override
        public void onAdCompletion(String channel, int errorCode, String msg) {
            // Code 0, code 104 and every other code each map to their own action code in the
            // report.
            if(errorCode == 0){
                reportVideo("30", slotId, channel, 2);
            }else if(errorCode == 104){
                reportVideo("45", slotId, channel, 2);
            }else {
                reportVideo("35", slotId, channel, 2);
            }
            Log.e(TAG, "onAdCompletion channel:"+channel + " code:"+errorCode + " msg:"+msg);
            // Any non-zero completion reports failure straight away and sets failed, so the close
            // that follows sends JS nothing more.
            if(errorCode != 0){
                failed = true;
                sendVideoResult(false);
            }
        }

        @Override
        public void onAdLoad(String channel, String position, int errorCode, String msg, ADHandler adHandler) {
            slotId = position;
            rewarded = false;
            failed = false;
            Log.e(TAG, "onAdLoad channel:"+channel + " slotId:"+position + " code:"+errorCode + " msg:"+msg);
            if (errorCode == 0) {
                // A successful load only reports; JS hears the result later, from onAdCompletion
                // or onAdClose.
                reportVideo("7", position, channel, 2);
            } else {
                // A failed load reports failure to JS at once.
                sendVideoResult(false);
                reportVideo("5", position, channel, 2);
            }
        }

        @Override
        public void onAdReward(String channel, String position, int errorCode, String msg) {
            // This is the only place rewarded becomes true, which is what lets onAdClose report
            // success.
            rewarded = true;
            reportVideo("40", position, channel, 2);
            Log.e(TAG, "onAdReward channel:"+channel + " slotId:"+position + " code:"+errorCode + " msg:"+msg);
        }

        @Override
        public void onAdShow(String channel, String position) {
            reportVideo("20", position, channel, 2);
            Log.e(TAG, "onAdShow channel:"+channel + " slotId:"+position);
        }
    };

    //展示激励视频广告
    private void loadRewardVideo(final String position) {
        ADApi.getApi().showAD(AdUtil.rewardPosition, position, rewardListener);
        // Reported after showAD returns, with empty position and channel, since neither is known
        // before the callbacks arrive.
        reportVideo("3", "", "", 2);
    }

    //关闭banner广告
    private void closeBanner(String bannerPos) {
        // Hides the banner through its handler; nothing happens while mAdHandler is null.
        if (mAdHandler != null) {
            mAdHandler.setHidden(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops an intro video that is still showing when the activity is destroyed.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
        if (videoView != null) {
            videoView.pause();
        }
        // Stops the network poll while paused; onResume restarts it.
        if(mHandler != null){
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        if (videoView != null) {
            videoView.resume();
        }
        // Restarts the network polling that onPause stopped; removing first keeps it to one chain.
        if(mHandler != null){
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 1500);
        }
    }

    /**
     * This override and the four that follow forward their event to AllInSDKClient after the
     * framework has handled it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AllInSDKClient.onNewIntent(this, intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        AllInSDKClient.onRestart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AllInSDKClient.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AllInSDKClient.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AllInSDKClient.onActivityResult(this, requestCode, resultCode, data);
    }

    private void reportVideo(String action, String position, String sdkType, int adType) {
        // Adds videoPos from the latest ad request; every call in this class passes adType 2.
        ReportUtil.reportAdPath(action, position, sdkType, videoPos, adType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so leaving the game happens only through onExit;
        // only code 4001 leads to an exit, and other codes are just logged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回true表示SDK已提供退出提示，否则由游戏自行弹出退出确认框
            hasShowExitTips = AllInSDKClient.exitApp(new AllInExitListener() {
                @Override
                public void onExit(int code) {
                    if (code == 4001) {
                        Log.d(TAG, "退出游戏");
                        // The SDK-prompt path only finishes the activity, while the dialog path
                        // goes through finishGame, which also ends the process.
                        if (hasShowExitTips) {
                            finish();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("你确定退出游戏吗？");
                            builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finishGame();
                                }
                            });
                            // Cancel does nothing beyond dismissing the dialog, so the game keeps
                            // running.
                            builder.setNeutralButton("取消",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                    } else {
                        Log.d(TAG, "退出游戏错误：" + code);
                    }
                }
            });
            Log.d(TAG, "退出弹窗：" + hasShowExitTips);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //完全关闭游戏
    private void finishGame() {
        finish();
        Log.d(TAG, "finish");
        // finish schedules the activity's teardown, and System.exit then ends the whole process,
        // including engine and SDK threads, without waiting for that teardown.
        System.exit(0);
        Log.d(TAG, "System exit");
    }
}
