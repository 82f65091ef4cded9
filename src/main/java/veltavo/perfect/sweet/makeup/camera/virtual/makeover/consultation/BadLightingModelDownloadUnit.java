/*
 * Fetches the three bad lighting models one after another, reporting progress to the callback
 * after each, and logs a warning if any step fails.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.VenusModelHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.LightingModels;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder;

import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * <p>To manage download of the bad lighting models</p>
 */
public final class BadLightingModelDownloadUnit
{
    public static Completable downloadBadLightingModel(@NonNull ConsultationModeUnit.CompletionCallback callback)
    {
        ConsultationModeUnit.logInfo("Test_Log", "start download bad lighting model logo");
        // The helper, and the lighting model read from VenusLiveHolder, are created when this
        // method runs, not when the returned Completable is subscribed.
        VenusModelHelper helper = new VenusModelHelper(
                LightingModels.readLightingModel(VenusLiveHolder.getInstance())
        );
        // Each andThen waits for the previous step, so a successful run calls onProgress three
        // times, after BACK_LIGHT, EXPOSURE and UNEVEN_LIGHT in that order; a failure stops the
        // chain, skips the remaining models, and still reaches the subscriber after doOnError logs
        // it.
        return helper.getModel(VenusModelHelper.Type.BACK_LIGHT)
                .andThen(Completable.fromAction(callback::onProgress))
                .andThen(helper.getModel(VenusModelHelper.Type.EXPOSURE))
                .andThen(Completable.fromAction(callback::onProgress))
                .andThen(helper.getModel(VenusModelHelper.Type.UNEVEN_LIGHT))
                .andThen(Completable.fromAction(callback::onProgress))
                .doOnError(BadLightingModelDownloadUnit::onDownloadBadLightingModelFailed);
    }

    public static void onDownloadBadLightingModelFailed(Throwable tr)
            throws Exception
    {
        ConsultationModeUnit.logWarning("Test_Log", "download bad lighting model failed", tr);
        Log.wtf("ConsultationBadLightingModelDownloadUnit", "download bad lighting model failed", tr);
    }

    public static Single<Integer> retryCount()
    {
        return Single.just(3);
    }
}
