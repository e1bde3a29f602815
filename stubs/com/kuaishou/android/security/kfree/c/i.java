/*
 * Stand-in for the security library's request header (com.kuaishou.android.security.kfree.c.i):
 * the input bytes a handler works on (j()), the output bytes it writes back (c() / c(byte[])) and
 * the id of the request (a()).
 */
package com.kuaishou.android.security.kfree.c;

public class i {
    private final byte[] input;
    private final String requestId;
    private byte[] output;

    public i(byte[] input, String requestId) {
        this.input = input;
        this.requestId = requestId;
    }

    public byte[] j() {
        return input;
    }

    public byte[] c() {
        return output;
    }

    public void c(byte[] output) {
        this.output = output;
    }

    public String a() {
        return requestId;
    }
}
