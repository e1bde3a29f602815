/*
 * Declares a GET for the status of one user of an app, named by open id and sent with a token; the
 * answer is read into UserStatusBean.
 */
package com.kwai.common.mock.user.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.user.bean.UserStatusBean;

public interface UserStatusRequest {
    @KwaiHttp.GET("/mock/user/status")
    KwaiHttp.KwaiHttpDescriber<UserStatusBean> requestUserStatus(@KwaiHttp.Param("app_id") String appId,
                                                                 @KwaiHttp.Param("open_id") String openId,
                                                                 @KwaiHttp.Param("token") String token);
}
