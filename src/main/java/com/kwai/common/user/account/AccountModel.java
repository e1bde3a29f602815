package com.kwai.common.user.account;

/**
 * The game account the SDK server issued at sign-in.
 */
public class AccountModel {

    private final String sdkUserId;
    private final String sdkToken;

    public AccountModel(String sdkUserId, String sdkToken) {
        this.sdkUserId = sdkUserId;
        this.sdkToken = sdkToken;
    }

    /** The game user id. */
    public String getSdkUserId() {
        return sdkUserId;
    }

    /** The game token that goes with the user id. */
    public String getSdkToken() {
        return sdkToken;
    }
}
