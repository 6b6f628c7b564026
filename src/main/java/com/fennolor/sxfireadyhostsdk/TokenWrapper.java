/*
 * Holds a single token string, fixed at construction.
 */
package com.fennolor.sxfireadyhostsdk;

public final class TokenWrapper {
    public final String token;

    public TokenWrapper(String token) {
        this.token = token;
    }
}
