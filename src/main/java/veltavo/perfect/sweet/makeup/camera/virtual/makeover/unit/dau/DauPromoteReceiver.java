/*
 * Hands each incoming non-null broadcast intent to DauPromoteService as queued background work and
 * reports success to the sender; a null intent is dropped.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.dau;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class DauPromoteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        // 1004 is the JobIntentService job ID, which must stay the same for all work queued to
        // this service class.
        JobIntentService.enqueueWork(context, new ComponentName(context.getPackageName(), DauPromoteService.class.getName()),
                1004, intent);
        setResultCode(Activity.RESULT_OK);
    }
}
