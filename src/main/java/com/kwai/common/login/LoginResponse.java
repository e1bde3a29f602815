package com.kwai.common.login;

import org.json.JSONObject;

/**
 * The SDK server's answer to the sign-in check of a channel account: result 1 with the game
 * account (game id and token), or an error code and message.
 */
public class LoginResponse {

    /** The result code of an answer that issued a game account. */
    private static final int RESULT_OK = 1;

    private final int errorCode;
    private final String errorMsg;
    private final String gameId;
    private final String gameToken;
    private final boolean needCertification;

    public LoginResponse(int errorCode, String errorMsg, String gameId, String gameToken, boolean needCertification) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.gameId = gameId;
        this.gameToken = gameToken;
        this.needCertification = needCertification;
    }

    /**
     * Reads the server's JSON answer: result, error_msg, game_id, game_token, need_certification.
     */
    public static LoginResponse fromJson(JSONObject json) {
        return new LoginResponse(json.optInt("result"), json.optString("error_msg"),
                json.optString("game_id"), json.optString("game_token"),
                json.optBoolean("need_certification"));
    }

    public boolean isSuccess() {
        return errorCode == RESULT_OK;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameToken() {
        return gameToken;
    }

    /** True when the server asks the user to certify with a real name. */
    public boolean isNeedCertification() {
        return needCertification;
    }
}
