/*
 * Lists the push providers the registry drives. At setup FIREBASE asks the Firebase Messaging SDK
 * for the current registration token and, once that asynchronous task succeeds, hands the token to
 * the registry's handler; RuleBased does nothing at setup. For both, enable returns false and
 * debug does nothing.
 */
package com.pf.common.push;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pf.common.utility.Log;

import push.PushProvider;

public enum PfPushProviders implements PushProvider {
    FIREBASE {
        @Override
        public void setup(@NonNull Context context) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull final Task<String> task) {
                    // A failed fetch is only logged with the task's exception; nothing is
                    // registered and no retry happens here.
                    if (!task.isSuccessful()) {
                        Log.warnThrowable(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    final String token = task.getResult();
                    // The handler is read when the task completes, not when setup ran, so it is
                    // whichever handler the registry holds at that moment.
                    PushRegistry.getHandler().registerToken(PfPushProviders.FIREBASE, new PushRegistry.TokenSupplier.TokenSupplierBase() {
                        @Override
                        public String get() {
                            return token;
                        }
                    });

                }
            });
        }

        @Override
        public boolean enable(boolean enable) {
            return false;
        }

        @Override
        public void debug(boolean isDebugOn) {

        }
    },
    RuleBased {
        @Override
        public void setup(@NonNull Context context) {
        }

        @Override
        public boolean enable(boolean enable) {
            return false;
        }

        @Override
        public void debug(boolean isDebugOn) {

        }
    };

    private static final String TAG = "PfPushProviders";

    public abstract void debug(boolean isDebugOn);

    @Override
    public abstract boolean enable(boolean enable);

    @Override
    public abstract void setup(@NonNull Context context);
}
