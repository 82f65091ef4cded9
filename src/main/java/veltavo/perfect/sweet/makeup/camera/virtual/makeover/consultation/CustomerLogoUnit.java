/*
 * Downloads the logos of the current brand's bundle items and of sku series, and keeps each set of
 * local paths as a serialized string in the consultation preferences. A non-empty stored string
 * marks a download as done, and the download and count methods read it to skip work.
 * clearCustomerLogos deletes the series files and empties the series string, so a later series
 * download runs again.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CustomerLogoFetcher;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.CacheProviders;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.functions.Function;

import app.tracing.TraceSections;

import java.io.File;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import app.sku2.SkuInfo2;
import app.sku2.StringPair;

import io.reactivex.schedulers.Schedulers;

import app.response.CustomerIconResponse;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

/**
 * 品牌 Logo 下載
 */
public final class CustomerLogoUnit {
    /**
     * Opens a trace section, then completes at once when logo info is already stored or the bundle
     * list is empty. Otherwise CustomerLogoFetcher downloads the logos, reporting progress through
     * completionCallback, and the Completable waits for the future on the io scheduler. On success
     * the id-to-path map is serialized into the preference; on failure only a warning is logged.
     */
    @NonNull
    public static CompletableSource downloadCustomerLogos(@NonNull final ConsultationModeUnit.CompletionCallback completionCallback) {
        final TraceSections.TraceSection section = TraceSections.beginSection("ConsultationCustomerLogoUnit", "downloadCustomerLogos");

        if (!TextUtils.isEmpty(QuickLaunchPreferenceHelper.ConsultationPrefs.getCustomerLogoInfo())) {
            ConsultationModeUnit.logInfo("Test_Log", "no customer logo");
            return Completable.complete();
        }

        final List<SkuInfo2> list = ConsultationModeUnit.getCurrentBrandSetting().getBundleItems();
        if (list.isEmpty()) {
            ConsultationModeUnit.logInfo("Test_Log", "no customer logo");
            return Completable.complete();
        }

        ConsultationModeUnit.logInfo("Test_Log", "start download customer logo");

        final ListenableFuture<CustomerLogoFetcher.IdLocalPathMap> future = CustomerLogoFetcher.downloadLogos(CustomerLogoFetcher.Type.CONSULTATION, list, completionCallback);
        return Completable.fromFuture(FutureCallbacks.addCallback(future, new DefaultFutureCallback<CustomerLogoFetcher.IdLocalPathMap>() {
            @Override
            public void onSuccess(CustomerLogoFetcher.IdLocalPathMap map) {
                final String imageInfo = CustomerLogoFetcher.serializeLogoPaths(map);
                QuickLaunchPreferenceHelper.ConsultationPrefs.setCustomerLogoInfo(imageInfo);
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                ConsultationModeUnit.logWarning("Test_Log", "download customer logo failed", t);
            }

            @Override
            public void cleanup() {
                ConsultationModeUnit.logInfo("Test_Log", "download customer logo finish");
                section.close();
            }
        }))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fetches logo urls for the skus, then downloads the series icons only when no series info is
     * stored and the response has icons. Each early case completes without error. The stored
     * string is written only when the future yields a non-null map.
     */
    @NonNull
    public static Completable downloadSkuSeriesLogos(@NonNull final Iterable<SkuMetadata> skus) {
        return CustomerLogoFetcher.fetchLogoUrls(skus)
                .flatMapCompletable(new Function<CustomerIconResponse, CompletableSource>() {
                    @Override
                    public CompletableSource apply(CustomerIconResponse cir) throws Exception {
                        final Collection<StringPair> seriesIconList;
                        // The stored-info check runs after the url request, so that request is
                        // still made when series info is already stored.
                        if (!TextUtils.isEmpty(QuickLaunchPreferenceHelper.ConsultationPrefs.getSkuSeriesLogoInfo())) {
                            return Completable.complete();
                        } else if (null == cir) {
                            ConsultationModeUnit.logInfo("ConsultationCustomerLogoUnit",
                                    "Consultation downloadSkuSeriesLogos response null");
                            return Completable.complete();
                        } else if ((seriesIconList = cir.getIcons()).isEmpty()) {
                            return Completable.complete();
                        }
                        final ListenableFuture<CustomerLogoFetcher.SkuSeriesIdLocalPathMap> future
                                = CustomerLogoFetcher.downloadSeriesLogos(CustomerLogoFetcher.SkuSeriesType.CONSULTATION, seriesIconList);
                        return Completable.fromFuture(FutureCallbacks.addCallback(future, new FutureCallback<CustomerLogoFetcher.SkuSeriesIdLocalPathMap>() {
                            @Override
                            public void onSuccess(final @Nullable CustomerLogoFetcher.SkuSeriesIdLocalPathMap map) {
                                if (null == map) {
                                    return;
                                }
                                final String imageInfo = CustomerLogoFetcher.serializeSeriesPaths(map);
                                QuickLaunchPreferenceHelper.ConsultationPrefs.setSkuSeriesLogoInfo(imageInfo);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                ConsultationModeUnit.logWarning("Test_Log", "downloadSeriesLogos failed", t);
                            }
                        }));
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Mirrors the first checks of downloadCustomerLogos: 0 once logo info is stored, otherwise the
     * number of bundle items, so four items with nothing stored give 4.
     */
    @NonNull
    public static Single<Integer> countCustomerLogos() {
        if (!TextUtils.isEmpty(QuickLaunchPreferenceHelper.ConsultationPrefs.getCustomerLogoInfo())) {
            ConsultationModeUnit.logInfo("Test_Log", "No local image mapping create customer logo count single with value 0");
            return Single.just(0);
        } else {
            ConsultationModeUnit.logInfo("Test_Log", "Has local image mapping create customer logo count single with value");
            return Single.just(ConsultationModeUnit.getCurrentBrandSetting().getBundleItems().size());
        }
    }

    /**
     * Clears the customer info JSON cache. When series info is stored, it then deletes each file
     * named there and resets the string to empty, so the next downloadSkuSeriesLogos call fetches
     * again. Missing files are skipped; a file that cannot be deleted is logged and the reset
     * still happens.
     */
    public static void clearCustomerLogos() {
        CacheProviders.JSONCacheProviders.INSTANCE.getCustomerInfoCache.clear();
        if (!TextUtils.isEmpty(QuickLaunchPreferenceHelper.ConsultationPrefs.getSkuSeriesLogoInfo())) {
            for (final String imagePath: CustomerLogoFetcher.parseSeriesPaths(QuickLaunchPreferenceHelper.ConsultationPrefs.getSkuSeriesLogoInfo()).values()) {
                final File imageFile = new File(imagePath);
                if (imageFile.exists() && !imageFile.delete()) {
                    ConsultationModeUnit.logInfo("Test_Log", "imageFile delete failed, path: " + imagePath);
                }
            }
            QuickLaunchPreferenceHelper.ConsultationPrefs.setSkuSeriesLogoInfo("");
        }
    }

    /**
     * Defers clearCustomerLogos until subscription. No scheduler is set, so it runs on the
     * subscribing thread.
     */
    public static Completable clearCustomerLogosAsync() {
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                clearCustomerLogos();
            }
        });
    }
}
