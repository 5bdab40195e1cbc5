/*
 * Turns a key into a token by returning it unchanged; null stays null.
 */
package com.tencent.wns.token;

/**
 * Tokens of the client side. An account that the service answered without a token is known by
 * its key.
 */
public final class TokenHelper {
    private TokenHelper() {
    }

    public static String createToken(String key) {
        return key;
    }
}
