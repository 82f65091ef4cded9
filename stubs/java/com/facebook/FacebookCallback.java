// Stand-in for the Facebook SDK (facebook-core/-login/-share): sign-in is a plain stand-in here. Nobody is
// signed in to Facebook, Graph requests answer with an error, and sharing is not available.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
