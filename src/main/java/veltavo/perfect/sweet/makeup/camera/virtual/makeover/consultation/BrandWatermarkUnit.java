/*
 * Prepares the current brand's watermark for consultation mode: it downloads the watermark only
 * when the brand names one and no local path is stored yet, saves the returned path to
 * preferences, and reports one progress step. watermarkCount tests the same condition to tell how
 * many progress steps downloadBrandWatermark will report. A trace section spans each call.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.tracing.TraceSections;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import app.content.BrandAssetLoader;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

/**
 * <p>A helper unit to manage brand watermark</p>
 */
public final class BrandWatermarkUnit
{
    public static CompletableSource downloadBrandWatermark(@NonNull ConsultationModeUnit.CompletionCallback callback)
    {
        // The trace section opens when this method is called; both branches close it through
        // doFinally once the returned source terminates or is disposed.
        TraceSections.TraceSection traceSection = TraceSections.beginSection("ConsultationBrandWatermarkUnit", "downloadBrandWatermark");

        // Skips the download when a path is already saved or the brand has no watermark name;
        // either way the caller gets an already completed source and no progress call.
        if (!TextUtils.isEmpty(QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandWatermarkPath())
                || TextUtils.isEmpty(ConsultationModeUnit.getCurrentBrandSetting().getWaterMark())) {
            ConsultationModeUnit.logInfo("Test_Log", "no watermark");
            return Completable.complete().doFinally(traceSection::close);
        } else {
            ConsultationModeUnit.logInfo("Test_Log", "start download watermark");
            // Errors are logged by doOnError and still reach the subscriber; ignoreElement drops
            // the path so the caller only sees completion.
            return BrandAssetLoader.getBrandWatermark(ConsultationModeUnit.getCurrentBrandSetting().getWaterMark())
                    .doOnError(BrandWatermarkUnit::onWatermarkDownloadFailed)
                    .doFinally(() -> onWatermarkDownloadFinished(traceSection))
                    .doOnSuccess(s -> onWatermarkDownloaded(callback, s))
                    .ignoreElement();
        }
    }

    public static void onWatermarkDownloadFinished(@NonNull TraceSections.TraceSection traceSection)
            throws Exception
    {
        ConsultationModeUnit.logInfo("Test_Log", "download watermark finish");
        traceSection.close();
    }

    public static void onWatermarkDownloaded(@NonNull ConsultationModeUnit.CompletionCallback callback, @NonNull String s)
            throws Exception
    {
        callback.onProgress();
        // Saving the path makes later calls to downloadBrandWatermark and watermarkCount take the
        // skip branch.
        QuickLaunchPreferenceHelper.ConsultationPrefs.setBrandWatermarkPath(s);
    }

    public static void onWatermarkDownloadFailed(Throwable tr)
            throws Exception
    {
        ConsultationModeUnit.logWarning("Test_Log", "download watermark failed", tr);
    }

    /**
     * Must match the skip test in downloadBrandWatermark: 1 means one onProgress call on success,
     * 0 means none.
     */
    public static Single<Integer> watermarkCount()
    {
        if (!TextUtils.isEmpty(QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandWatermarkPath())
                || TextUtils.isEmpty(ConsultationModeUnit.getCurrentBrandSetting().getWaterMark())) {
            ConsultationModeUnit.logInfo("Test_Log", "No watermark create watermark count single with value 0");
            return Single.just(0);
        } else {
            ConsultationModeUnit.logInfo("Test_Log", "Has watermark create watermark count single with value 1");
            return Single.just(1);
        }
    }
}
