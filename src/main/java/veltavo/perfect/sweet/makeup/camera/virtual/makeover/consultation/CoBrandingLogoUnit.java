/*
 * Downloads the brand's co-branding logo once and keeps its local path in the consultation
 * preferences. The download and count methods share one test, a non-empty logo url with no saved
 * path, so the count is 1 exactly when a download would run.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import app.content.BrandAssetLoader;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

/**
 * 下載品牌 Logo (co branding logo)
 */
public final class CoBrandingLogoUnit {
    /**
     * Completes at once when the url is empty or a path is already saved. On success onProgress
     * runs before the path is saved. A failure is logged and passed on without calling onProgress.
     */
    @NonNull
    public static CompletableSource downloadCoBrandingLogo(@NonNull final ConsultationModeUnit.CompletionCallback completionCallback) {
        ConsultationModeUnit.logInfo("Test_Log", "start download co branding logo");

        final String url = ConsultationModeUnit.getCurrentBrandSetting().getCoBrandingLogoUrl();
        if (TextUtils.isEmpty(url) || !TextUtils.isEmpty(QuickLaunchPreferenceHelper.ConsultationPrefs.getCoBrandingLogoPath())) {
            ConsultationModeUnit.logInfo("Test_Log", "download co branding logo error");
            return Completable.complete();
        }

        return BrandAssetLoader.getBrandLogo(url)
                .doOnError(throwable -> ConsultationModeUnit.logWarning("Test_Log", "download co branding logo failed", throwable))
                .doOnSuccess(s -> {
                    completionCallback.onProgress();
                    QuickLaunchPreferenceHelper.ConsultationPrefs.setCoBrandingLogoPath(s);
                })
                .ignoreElement()
                .doFinally(() -> ConsultationModeUnit.logInfo("Test_Log", "download co branding logo finish"));
    }

    /**
     * Computed synchronously from the setting and preference, with no network access.
     */
    @NonNull
    public static Single<Integer> countCoBrandingLogo() {
        int count = 0;
        String coBrandingLogoUrl = ConsultationModeUnit.getCurrentBrandSetting().getCoBrandingLogoUrl();
        if (!TextUtils.isEmpty(coBrandingLogoUrl) && TextUtils.isEmpty(QuickLaunchPreferenceHelper.ConsultationPrefs.getCoBrandingLogoPath())) {
            ++count;
            ConsultationModeUnit.logInfo("Test_Log", "return co branding logo download count " + count);
        } else {
            ConsultationModeUnit.logInfo("Test_Log", "return co branding logo download count " + count);
        }
        return Single.just(count);
    }
}
