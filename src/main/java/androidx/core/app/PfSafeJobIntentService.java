package androidx.core.app;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * A JobIntentService that outlives two failures of the platform's job queue: taking the next work
 * item after the system has stopped the job (SecurityException), and completing an item the
 * system has already dropped (IllegalArgumentException or SecurityException). Either is logged
 * and the service goes on, instead of crashing the app. It sits in JobIntentService's package to
 * reach its work queue.
 */
public abstract class PfSafeJobIntentService extends JobIntentService {
    private static final String TAG = "PfSafeJobIntentService";

    @Nullable
    @Override
    GenericWorkItem dequeueWork() {
        final GenericWorkItem item;
        try {
            item = super.dequeueWork();
        } catch (SecurityException e) {
            Log.w(TAG, "work queue no longer ours", e);
            return null;
        }
        return item == null ? null : new SafeWorkItem(item);
    }

    static final class SafeWorkItem implements GenericWorkItem {
        private final GenericWorkItem item;

        SafeWorkItem(GenericWorkItem item) {
            this.item = item;
        }

        @Override
        public Intent getIntent() {
            return item.getIntent();
        }

        @Override
        public void complete() {
            try {
                item.complete();
            } catch (IllegalArgumentException | SecurityException e) {
                Log.w(TAG, "work item already dropped", e);
            }
        }
    }
}
