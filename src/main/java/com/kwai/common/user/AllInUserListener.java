package com.kwai.common.user;

import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.account.BindResult;

/**
 * What the game hears about its user: login, switch of account, logout, query results, binds.
 * Every call comes on the main thread.
 */
public interface AllInUserListener {

    void onBindResult(int code, BindResult bindResult);

    void onError(int code, String msg);

    void onLogout();

    void onQueryResult(String result);

    void onSuccess(AccountModel accountModel);

    void onSwitchAccount(AccountModel accountModel);

    void onUnBindResult(int code, BindResult bindResult);
}
