package com.pf.common.concurrent;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Where a callback runs: {@link #ANY} on whichever thread completes the work, {@link #MAIN} on the
 * main thread (at once when already there, else posted to it).
 */
public enum CallingThread implements Executor {
    ANY {
        @Override
        public void execute(@NonNull Runnable command) {
            command.run();
        }
    },
    MAIN {
        @Override
        public void execute(@NonNull Runnable command) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                MainHandler.HANDLER.post(command);
            }
        }
    };

    private static final class MainHandler {
        static final Handler HANDLER = new Handler(Looper.getMainLooper());
    }
}
