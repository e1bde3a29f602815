/*
 * Stand-in for the security library's engine router (the object kfree.b.d.getRouter() returns).
 * It answers four request codes with real work on what it is given:
 *   10405 - signs the input with the app key: HMAC-SHA256(key = app key, data = input), lowercase hex;
 *   10417 - a keyed digest of the input: HMAC-SHA1(key = app key, data = input), lowercase hex;
 *   10418 - digests the input: SHA-256(input), lowercase hex;
 *   10419 - signs the app's package (it gets no input): HMAC-SHA256(key = app key, data = package name).
 * Any other code, a missing app key or a missing input (for 10419, a missing context) fails with
 * KSException (the library's "unsupported" 100, "no app key" 101, "no input" 102).
 */
package com.kuaishou.android.security.kfree.b;

import android.content.Context;

import com.kuaishou.android.security.ku.KSException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Router {
    public static final int CODE_SIGN = 10405;
    public static final int CODE_KEYED_DIGEST = 10417;
    public static final int CODE_DIGEST = 10418;
    public static final int CODE_APP_SIGN = 10419;

    private static final int ERROR_UNSUPPORTED = 100;
    private static final int ERROR_NO_APP_KEY = 101;
    private static final int ERROR_NO_INPUT = 102;

    public Object a(int code, String[] args, String appKey, int flags, boolean async, Context context,
                    Object callback, Object output, Object requestId) throws KSException {
        if (code != CODE_SIGN && code != CODE_KEYED_DIGEST && code != CODE_DIGEST && code != CODE_APP_SIGN) {
            throw new KSException(ERROR_UNSUPPORTED);
        }
        if (args == null || args.length == 0 || args[0] == null || (code == CODE_APP_SIGN && context == null)) {
            throw new KSException(ERROR_NO_INPUT);
        }
        String data = code == CODE_APP_SIGN ? context.getPackageName() : args[0];
        byte[] input = data.getBytes(StandardCharsets.UTF_8);
        try {
            if (code == CODE_DIGEST) {
                return hex(MessageDigest.getInstance("SHA-256").digest(input));
            }
            if (appKey == null || appKey.isEmpty()) {
                throw new KSException(ERROR_NO_APP_KEY);
            }
            String algorithm = code == CODE_KEYED_DIGEST ? "HmacSHA1" : "HmacSHA256";
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), algorithm));
            return hex(mac.doFinal(input));
        } catch (GeneralSecurityException e) {
            throw new KSException(ERROR_UNSUPPORTED);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
