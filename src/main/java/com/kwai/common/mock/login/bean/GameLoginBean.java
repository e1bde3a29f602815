package com.kwai.common.mock.login.bean;

/**
 * The game account the SDK login produced.
 */
public class GameLoginBean {
    private final String game_id;

    public GameLoginBean(String gameId) {
        this.game_id = gameId;
    }

    public String getGame_id() {
        return game_id;
    }
}
