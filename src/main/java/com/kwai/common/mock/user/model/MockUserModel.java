/*
 * Holds the current user's info in memory, loading it lazily from PreferenceUtil's stored copy
 * when the cache is empty. requestUserInfo fetches fresh info over KwaiHttp, and on a successful
 * answer both persists and caches it before notifying the callback. clearUserInfo drops only the
 * memory cache, so the next getUserInfo reloads whatever PreferenceUtil still holds.
 * requestUserStatus returns a describer only while MockLoginModel reports a login.
 */
package com.kwai.common.mock.user.model;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.user.bean.MockUserInfo;
import com.kwai.common.mock.user.bean.UserStatusBean;
import com.kwai.common.mock.user.request.UserInfoRequest;
import com.kwai.common.mock.user.request.UserStatusRequest;
import com.kwai.common.utils.PreferenceUtil;

public class MockUserModel {
    /**
     * Memory cache of the user info; it is null until the first load and again after
     * clearUserInfo.
     */
    private MockUserInfo mUserInfo;

    private MockUserModel() {
    }

    private static class MockUserModelHolder {
        private static MockUserModel INSTANCE = new MockUserModel();
    }

    public static MockUserModel getInstance() {
        return MockUserModelHolder.INSTANCE;
    }

    public void clearUserInfo() {
        mUserInfo = null;
    }

    public MockUserInfo getUserInfo() {
        if (mUserInfo == null) {
            // If PreferenceUtil also yields null, the field stays null and every later call tries
            // the preference read again.
            mUserInfo = PreferenceUtil.getUserInfo();
        }
        return mUserInfo;
    }

    public void requestUserInfo(String openId, String token, UserInfoCallback userInfoCallback) {
        // The result arrives asynchronously through the subscriber, so getUserInfo called right
        // after this may still return the old value.
        KwaiHttp.ins().create(UserInfoRequest.class).requestUserInfo(CommonConfig.getInstance().getAppId(), openId, token)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<MockUserInfo>() {
                    @Override
                    public void onResponse(MockUserInfo mockUserInfo) {
                        // A null response reaches no callback; KwaiHttp reports an empty answer
                        // through onFailure instead.
                        if (mockUserInfo != null) {
                            if (mockUserInfo.isSuccess()) {
                                // Only a successful response is persisted and cached.
                                PreferenceUtil.saveUserInfo(mockUserInfo);
                                mUserInfo = mockUserInfo;
                                if (userInfoCallback != null) {
                                    userInfoCallback.handleUserInfo(mockUserInfo);
                                }
                            } else {
                                if (userInfoCallback != null) {
                                    // A response that is present but not successful reports its
                                    // result code as a string through exception, and the cache is
                                    // left untouched.
                                    userInfoCallback.exception("" + mockUserInfo.getResult());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (userInfoCallback != null) {
                            // The message of the exception may be null, and it is passed on as is.
                            userInfoCallback.exception(e.getMessage());
                        }
                    }
                });
    }

    public interface UserInfoCallback {
        void handleUserInfo(MockUserInfo mockUserInfo);

        void exception(String devMsg);
    }

    public KwaiHttp.KwaiHttpDescriber<UserStatusBean> requestUserStatus(String openId, String token) {
        // Unlike requestUserInfo, this refuses to build a request without a login and returns
        // null, so callers must check.
        if (!MockLoginModel.getInstance().isLogin()) {
            return null;
        }
        return KwaiHttp.ins().create(UserStatusRequest.class).requestUserStatus(CommonConfig.getInstance().getAppId(), openId, token);
    }
}
