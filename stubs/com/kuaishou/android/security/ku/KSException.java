/*
 * Stand-in for the security library's checked exception (com.kuaishou.android.security.ku.KSException),
 * carrying the library's error code.
 */
package com.kuaishou.android.security.ku;

public class KSException extends Exception {
    private final int errorCode;

    public KSException(int errorCode) {
        super("security error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
