/*
 * Final async stage of the look-post chain, which receives the thumbnail path from the previous
 * stage. For a default contest look it returns the prepared info at once. Otherwise it wraps a
 * LookInfoCallable in a task, runs that task on the shared AsyncTask thread pool and returns it as
 * the future.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.os.AsyncTask;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.ContestUnit;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

public class LookInfoLoader implements AsyncFunction<String, LookPostMaker.LookPostInfo> {
    public final String templateId;
    public final LookPostMaker.LookPostInfo info;
    public final PanelDataCenter.LookType type;
    public final String fallbackCover;

    public LookInfoLoader(String templateId, LookPostMaker.LookPostInfo info, PanelDataCenter.LookType type, String fallbackCover) {
        this.templateId = templateId;
        this.info = info;
        this.type = type;
        this.fallbackCover = fallbackCover;
    }

    @Override
    public ListenableFuture<LookPostMaker.LookPostInfo> apply(String input) throws Exception {
        if (ContestUnit.isDefaultLook(templateId)) {
            return Futures.immediateFuture(info);
        }

        // The input becomes the callable's cover path; the previous stage passes null for looks
        // that are not user-made, which lets the callable fall back to the stored look's preview.
        final ListenableFutureTask<LookPostMaker.LookPostInfo> task = ListenableFutureTask.create(new LookInfoCallable(this, input));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        return task;
    }
}
