/*
 * Routes QQ and WEIXIN logins to ILoginRequest implementations that init loads by reflection from
 * class names in CommonConstants, and keeps the app ids read from the host application's manifest
 * meta-data. init must run before execute or isSupport, since both use the qq and wx fields it
 * fills. Each login is wrapped in a ProxyLoginResponse, which forwards success to the caller. On
 * failure or cancel it first builds a GameLoginResponse for the global login handler and then
 * notifies the caller. Binding is handed to ThirdBindRequest.
 */
package com.kwai.opensdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;

/**
 * 平台管理
 */
public class PlatformManager {

    /**
     * Created eagerly when the class loads and returned by getInstance.
     */
    private static PlatformManager manager = new PlatformManager();

    /**
     * Null when the class cannot be loaded or QQ_APP_ID is empty; isSupport treats null as
     * unsupported.
     */
    private ILoginRequest qq;

    private ILoginRequest wx;

    /**
     * Static, so getAppID can read it without an instance and it survives repeated init calls.
     */
    private static String mQQAppId;

    private static String mWxAppId;


    /**
     * Returns null for any other type, and for either type before init has read the meta-data.
     */
    public static String getAppID(KwaiLoginType type) {
        if (type == KwaiLoginType.QQ) {
            return mQQAppId;
        } else if (type == KwaiLoginType.WEIXIN) {
            return mWxAppId;
        }
        return null;
    }


    public static class ProxyLoginResponse implements ILoginResponse {


        private ILoginResponse response;
        /**
         * Stays null for login types other than QQ and WEIXIN.
         */
        private String channel;

        ProxyLoginResponse(KwaiLoginType type, ILoginResponse response) {
            this.response = response;
            if (KwaiLoginType.QQ == type) {
                channel = "qq";
            }
            if (KwaiLoginType.WEIXIN == type) {
                channel = "wechat";
            }
        }

        @Override
        public void onSuccess(String resp, Bundle info) {
            // Requires a non-null info, since it is logged before being forwarded.
            Log.d("login-success", info.toString());
            if (response != null) {
                response.onSuccess(resp, info);
            }
        }

        @Override
        public void onFailed(int errCode, String msg) {
            // The global login handler is told first, tagged with this proxy's channel, and then
            // the wrapped response; a missing handler is only logged.
            Log.d("login-fail", errCode + "-" + msg);
            GameLoginResponse gameLoginResponse = new GameLoginResponse();
            gameLoginResponse.setChannel(channel);
            gameLoginResponse.setErrorCode(errCode);
            gameLoginResponse.setErrorMsg(msg);
            if (KwaiAPIFactory.getLoginHandler() != null) {
                KwaiAPIFactory.getLoginHandler().onLoginResponse(gameLoginResponse);
            } else {
                Log.e("Login", "getLoginHandler == null ");
            }
            if (response != null) {
                response.onFailed(errCode, msg);
            }
        }

        @Override
        public void onCancel(String channelName) {
            Log.d("login-cancel", "");

            GameLoginResponse gameLoginResponse = new GameLoginResponse();
            // Cancel uses the channelName passed in rather than the channel field, with the fixed
            // code 1002.
            gameLoginResponse.setErrorCode(1002);
            gameLoginResponse.setErrorMsg("login cancel by user");
            gameLoginResponse.setChannel(channelName);
            if (KwaiAPIFactory.getLoginHandler() != null) {
                KwaiAPIFactory.getLoginHandler().onLoginResponse(gameLoginResponse);
            } else {
                Log.e("Login", "getLoginHandler == null ");
            }

            if (response != null) {
                response.onCancel(channelName);
            }

        }
    }

    public static PlatformManager getInstance() {
        return manager;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        try {
            // newInstance needs an accessible no-argument constructor; any reflection failure is
            // swallowed and leaves qq null.
            qq = (ILoginRequest) Class.forName(CommonConstants.QQ_LOGIN).newInstance();
        } catch (Exception ignored) {
        }

        if (qq == null) {
            Flog.d("third_login", "qq is not fount");
        }
        try {
            wx = (ILoginRequest) Class.forName(CommonConstants.WX_LOGIN).newInstance();
        } catch (Exception ignored) {
        }

        if (wx == null) {
            Flog.d("third_login", "wx is not fount");
        }

        ApplicationInfo applicationInfo;
        Bundle metaData = null;
        try {
            // GET_META_DATA is needed for metaData to be filled; if the own package cannot be
            // found, metaData stays null and both ids are left as they were.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (metaData != null) {
            // Reads QQ_APP_ID only when no id is set yet, so a later init keeps the first id. get
            // plus string concatenation also accepts a numeric value, e.g. integer 123 becomes
            // "123".
            if (TextUtils.isEmpty((mQQAppId))) {
                Object qqAppId = metaData.get("QQ_APP_ID");
                mQQAppId = qqAppId == null ? null : qqAppId + "";
                if (TextUtils.isEmpty(mQQAppId)) {
                    qq = null;
                    Flog.d("third_login", "qq_app_id is null");
                }
            }

        } else {
            Flog.d("platform", "metadata qq is null");
        }

        if (metaData != null) {
            // Unlike the QQ id, getString keeps the current mWxAppId when the key is missing or
            // not a string; an empty result disables wx.
            mWxAppId = metaData.getString("WX_APP_ID", mWxAppId);
            if (TextUtils.isEmpty(mWxAppId)) {
                wx = null;
                Flog.d("third_login", "wx_app_id is null");
            }
        } else {
            Flog.d("platform", "metadata wx is null");
        }
    }

    /**
     * 请求
     *
     * @param request
     * @param response
     */
    public boolean execute(ThirdLoginRequest request, ILoginResponse response) {
        // Dispatches on login type; any other type returns false without calling a handler.
        if (request.getLoginType() == KwaiLoginType.QQ) {
            return qq.execute(request.getActivity(), request.getScope(), new ProxyLoginResponse(request.getLoginType(), response));
        } else if (request.getLoginType() == KwaiLoginType.WEIXIN) {
            return wx.execute(request.getActivity(), request.getScope(), new ProxyLoginResponse(request.getLoginType(), response));
        }
        return false;
    }

    public void thirdBindKwai(Activity activity, String token, IBindResponse response) {
        new ThirdBindRequest(token, response).execute(activity);
    }


    /**
     * True only when init loaded and configured the handler and that handler reports its app as
     * installed.
     */
    public boolean isSupport(KwaiLoginType type, Context context) {
        if (type == KwaiLoginType.QQ) {
            return qq != null && qq.appInstalled(context);
        } else if (type == KwaiLoginType.WEIXIN) {
            return wx != null && wx.appInstalled(context);
        }
        return false;
    }

}
