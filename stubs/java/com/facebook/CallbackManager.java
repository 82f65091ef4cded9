// Stand-in for the Facebook SDK (facebook-core/-login/-share): sign-in is a plain stand-in here. Nobody is
// signed in to Facebook, Graph requests answer with an error, and sharing is not available.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
