/*
 * Base for result callbacks whose error path can be marshalled onto a given Handler's thread. Only
 * errors are routed through here; callers invoke onSuccess themselves.
 */
package com.torletro.clrtc;

import android.os.Handler;
import android.util.Log;

public abstract class AsyncCallback<C, E> {
    public static final String TAG = "u";

    public final Handler handler; // null means callback directly

    public AsyncCallback() {
        this(null);
    }

    public AsyncCallback(Handler handler) {
        this.handler = handler;
    }

    public final void notifyError(final E error) {
        // A direct onError call that throws is logged, not rethrown; once posted, onError runs
        // later outside this try.
        try {
            if (handler == null) {
                onError(error);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onError(error);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "invoke onError failed", e);
        }
    }

    public final void fail() {
        notifyError(null);
    }

    public abstract void onSuccess(C result);

    public abstract void onError(E error);
}
