/*
 * Handles a referral broadcast by reading the "referrer" extra for a debug log, handing the whole
 * intent to ReferralIntentService as queued background work and reporting RESULT_OK; an intent
 * with no extras is ignored.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.referral;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import androidx.core.app.JobIntentService;

import com.pf.common.utility.Log;

public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BaseBundle b = intent.getExtras();
        String referrer = null;
        if (null != b) {
            referrer = b.getString("referrer");
            Log.debug("ReferralReceiver", "Referrer is: " + referrer);

            // The full intent, not just the referrer string, is passed on under job id 1003.
            JobIntentService.enqueueWork(context, new ComponentName(context.getPackageName(), ReferralIntentService.class.getName()), 1003, intent);
            setResultCode(Activity.RESULT_OK);
        }

    }
}
