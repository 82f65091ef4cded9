/*
 * Static helpers over shared editing singletons: one turns a listener-based beautifier task into a
 * future, and the others read the current photo's latest saved state. applyBeautifierTask
 * registers a listener, loads the given state's beautifier settings, submits the task and returns
 * a future completed when that same task finishes. getLastMakeupState goes through getLastCommit
 * and falls back to new settings on a null commit or any failure. The status manager is read from
 * a volatile field that reloadStatusManager and refresh replace.
 */
package makeup.state;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

public final class BeautifierStateHelper {
    /**
     * Each method copies this field into a local once, so a single call keeps using one manager
     * even if refresh swaps it meanwhile.
     */
    public static volatile StatusManager statusManager = StatusManager.getDefault();
    public static final BeautifierManager editController = BeautifierManager.getInstance();
    public static final BeautifierEditCenter beautifierEditCenter = BeautifierEditCenter.getInstance();
    public static final Stylist stylist = Stylist.getInstance();
    public static final SkuManager2 skuManager = SkuManager2.getInstance();

    public static ListenableFuture<BeautifierTaskInfo> applyBeautifierTask(ImageStateInfo imageStateInfo, final BeautifierTaskInfo taskInfo) {
        final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
        BeautifierManager.BeautifierListener beautifierListener = new BeautifierManager.BeautifierListener() {
            @Override
            public void onTaskFinished(BeautifierTaskInfo task) {
                // Compared by identity, so only the exact object passed in completes the future;
                // other finished tasks leave the listener in place.
                if (task != taskInfo) {
                    return;
                }
                editController.removeListener(this);
                future.set(task);
            }
        };
        // Registered before the task is submitted, so a finish event raised during submitTask is
        // not missed.
        editController.addListener(beautifierListener);
        beautifierEditCenter.setBeautifierSettings(imageStateInfo.getStateData().getBeautifierSettings());
        beautifierEditCenter.submitTask(taskInfo, future);
        return future;
    }

    @NonNull
    public static MakeupLookSettings getLastMakeupState() {
        try {
            ImageStateInfo lastCommit = getLastCommit();
            if (lastCommit == null) {
                Log.debug("Cake", "ImageStateInfo from getLastCommit is null, return new MakeupState");
                return new MakeupLookSettings();
            }
            return lastCommit.getStateData().getMakeupState();
        } catch (Throwable th) {
            Log.wtfThrowable("Cake", th);
            return new MakeupLookSettings();
        }
    }

    public static ImageStateInfo getLastCommit() {
        StatusManager currentManager = statusManager;
        // With local changes the local session for the image is used; otherwise the session is
        // fetched or created, and the result is getLatestStateInfo of whichever session was
        // picked.
        return (currentManager.hasLocalChanges() ? currentManager.getLocalSession(currentManager.getImageId()) : currentManager.getOrCreateSession(currentManager.getImageId())).getLatestStateInfo();
    }

    /** Whether the editing session of the current photo is set up (it holds the photo's first state). */
    public static boolean isStateFlagSet() {
        StatusManager currentManager = statusManager;
        return !currentManager.getOrCreateSession(currentManager.getImageId()).isEmpty();
    }

    public static void reloadStatusManager() {
        statusManager = StatusManager.getDefault();
    }

    /** Follows StatusManager.getDefault() after its cache key changed. */
    public static void refresh() {
        reloadStatusManager();
    }
}
