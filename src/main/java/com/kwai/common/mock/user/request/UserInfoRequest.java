/*
 * Declares a GET for the info of one user of an app, named by open id and sent with a token; the
 * answer is read into MockUserInfo.
 */
package com.kwai.common.mock.user.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.user.bean.MockUserInfo;

public interface UserInfoRequest {
    @KwaiHttp.GET("/mock/user/info")
    KwaiHttp.KwaiHttpDescriber<MockUserInfo> requestUserInfo(@KwaiHttp.Param("app_id") String appId,
                                                             @KwaiHttp.Param("open_id") String openId,
                                                             @KwaiHttp.Param("token") String token);
}
