// Stand-in for the Facebook SDK (facebook-core/-login/-share): sign-in is a plain stand-in here. Nobody is
// signed in to Facebook, Graph requests answer with an error, and sharing is not available.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /** Nobody is signed in to Facebook. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
