package com.pf.common.restart;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Starts the app again from its splash screen. The caller's process is killed; this service runs in
 * its own process (":restart" in the manifest), so it outlives it and opens the splash, which sees
 * the restart extra, starts up from a clean state and then goes on to the activity handed over
 * (the one that asked for the restart), if any.
 */
public class RestartService extends Service {

    /** The start-up screen a restart opens. */
    public static final String SPLASH_ACTIVITY = "veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SplashActivity";

    private static final String EXTRA_RESTART = "RestartService.restart";
    private static final String EXTRA_REASON = "RestartService.reason";
    private static final String EXTRA_NEXT = "RestartService.next";
    private static final String EXTRA_MESSAGE = "RestartService.message";

    /** Restarts the app and, once the splash is done, opens nextActivity (null: the usual next screen). */
    public static void restartApp(Activity activity, @Nullable String reason, @Nullable Intent nextActivity) {
        start(activity, reason, nextActivity, null);
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    public static void restart(Context context, @Nullable String reason) {
        start(context, reason, null, null);
        Process.killProcess(Process.myPid());
    }

    /** Restarts the app and shows the message first, telling the user why. */
    public static void restartWithMessage(Context context, @StringRes int messageRes) {
        final String message = context.getString(messageRes);
        start(context, message, null, message);
        Process.killProcess(Process.myPid());
    }

    private static void start(Context context, @Nullable String reason, @Nullable Intent nextActivity, @Nullable String message) {
        final Intent service = new Intent(context.getApplicationContext(), RestartService.class)
                .putExtra(EXTRA_REASON, reason)
                .putExtra(EXTRA_NEXT, nextActivity)
                .putExtra(EXTRA_MESSAGE, message);
        context.getApplicationContext().startService(service);
    }

    /** The restart data a splash intent carries; null when the splash was not opened by a restart. */
    @Nullable
    public static Bundle getRestartExtra(Intent intent) {
        return intent == null ? null : intent.getBundleExtra(EXTRA_RESTART);
    }

    @Nullable
    public static Intent getNextActivity(Intent intent) {
        final Bundle extra = getRestartExtra(intent);
        return extra == null ? null : (Intent) extra.getParcelable(EXTRA_NEXT);
    }

    @Nullable
    public static String getReason(Intent intent) {
        final Bundle extra = getRestartExtra(intent);
        return extra == null ? null : extra.getString(EXTRA_REASON);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String message = intent.getStringExtra(EXTRA_MESSAGE);
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
            final Bundle extra = new Bundle();
            extra.putString(EXTRA_REASON, intent.getStringExtra(EXTRA_REASON));
            extra.putParcelable(EXTRA_NEXT, intent.getParcelableExtra(EXTRA_NEXT));
            startActivity(new Intent().setClassName(this, SPLASH_ACTIVITY)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra(EXTRA_RESTART, extra));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
