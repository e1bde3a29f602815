package com.kwai.common.user;

/**
 * Kinds of user accounts.
 */
public class UserType {

    /**
     * The login channel an account is bound to (BindResult's channel). The code binds no channel
     * by name yet, so none is declared.
     */
    public enum Login {
    }
}
