package veltavo.perfect.sweet.makeup.camera.virtual.makeover.referral;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.PfSafeJobIntentService;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import analytics2.ReferralInfoEvent;

import com.pf.common.utility.Log;

/**
 * Handles the install referrer ReferralReceiver hands over: logs it, and takes its utm_source
 * and utm_campaign as where this session (and, for the first one, the install) came from.
 */
public class ReferralIntentService extends PfSafeJobIntentService {
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String referrer = intent.getStringExtra("referrer");
        Log.debug("ReferralIntentService", "referrer: " + referrer);
        new ReferralInfoEvent(referrer).logSync();
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        // The referrer is a query string: utm_source=...&utm_campaign=...
        final Uri parsed = Uri.parse("referrer://install?" + referrer);
        final String source = parsed.getQueryParameter("utm_source");
        if (!TextUtils.isEmpty(source)) {
            FlurryEvent.applyCross(source, parsed.getQueryParameter("utm_campaign"));
        }
    }
}
