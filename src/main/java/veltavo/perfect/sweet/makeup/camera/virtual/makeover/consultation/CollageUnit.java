/*
 * Checks, downloads and loads the collage templates of the current brand using its consultation
 * setting. checkCollageUpdates compares the setting's last-modified time with the one stored for
 * earlier collage requests. downloadCollagePage starts a request and turns its callback into a
 * Completable through a PublishSubject and CollageDownloadListener. The load methods read from
 * CollageTemplateSource, and CollageLoader narrows a brand's templates by the guid lists in the
 * setting.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.collageBasicView.CollageTemplateSource;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CollageTemplateRequest;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import io.reactivex.functions.Function;

import io.reactivex.annotations.NonNull;
import io.reactivex.subjects.PublishSubject;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import app.util.CollectionUtils;

import app.sku2.SkuSelection;

import io.reactivex.subjects.Subject;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.eventtemplate.Template;

/**
 * [v]讀取品牌 collage
 * [v]讀取指定 collage (指定 collage id)
 * [v]呈現品牌 collage (過濾 collage id)
 * [v]在設定中尋找品牌 collage id
 */
public final class CollageUnit {
    /**
     * Emits true when the brand setting is newer than the date CollageTemplateRequest holds for
     * the default sku and this brand. The brand id is read and checked at call time, while both
     * dates are read only when the Single is subscribed.
     */
    @NonNull
    public static SingleSource<Boolean> checkCollageUpdates() {
        final long skuId = SkuSelection.DEFAULT.getId();
        final String brandId = ConsultationModeUnit.getCurrentBrandSetting().getBrandId();

        if (TextUtils.isEmpty(brandId)) {
            ConsultationModeUnit.logInfo("Test_Log", "no brand id, return error in checkCollageUpdates");
            return Single.error(new RuntimeException("brand id should not be empty"));
        }

        ConsultationModeUnit.logInfo("Test_Log", "start check for collage update");

        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ConsultationModeUnit.logInfo("Test_Log", "start check collage last modified");
                return ConsultationModeUnit.getCurrentBrandSetting().getLastModified() > CollageTemplateRequest.getLastModifiedDate(skuId, "", brandId);
            }
        });
    }

    /**
     * Fails with RuntimeException for an empty brand id. Otherwise returns the template source's
     * own load for the default sku and this brand.
     */
    @NonNull
    public static Completable getCollageSource() {
        String brandId = ConsultationModeUnit.getCurrentBrandSetting().getBrandId();

        if (TextUtils.isEmpty(brandId)) {
            return Completable.error(new RuntimeException("brand id should not be empty"));
        }

        return CollageTemplateSource.getInstance().loadTemplates(SkuSelection.DEFAULT.getId(), brandId);
    }

    /**
     * The request is sent as soon as this method is called, not on subscription. The Completable
     * completes when the listener reports a response and fails when it reports none. The brand id
     * is passed as the listener's id.
     */
    @NonNull
    public static Completable downloadCollagePage(@NonNull final ConsultationModeUnit.CompletionCallback completionCallback) {
        final String brandId = ConsultationModeUnit.getCurrentBrandSetting().getBrandId();
        final long skuId = SkuSelection.DEFAULT.getId();

        if (TextUtils.isEmpty(brandId)) {
            ConsultationModeUnit.logInfo("Test_Log", "download collage error, brand id is empty");
            return Completable.error(new RuntimeException("brand id should not be empty"));
        }

        // Bridges the callback request to Rx. Completable.fromObservable ignores the emitted value
        // and reacts only to the subject's completion or error.
        PublishSubject<Object> subject = PublishSubject.create();

        ConsultationModeUnit.logInfo("Test_Log", "start download collage page");
            CollageTemplateRequest.request(skuId, "", brandId, new CollageDownloadListener(subject, brandId), completionCallback);

        return Completable.fromObservable(subject)
                .doOnError(throwable -> logCollageError(throwable))
                .doFinally(() -> logCollageFinish());
    }

    /**
     * Looks the guids up in CollageTemplateSource when subscribed. An empty result becomes a
     * RuntimeException instead of an empty list.
     */
    @NonNull
    public static Single<List<CollageTemplateSource.CollageTemplate>> loadCollages(@NonNull final List<String> ids) {
        return Single.just(ids)
                .map(new Function<List<String>, List<CollageTemplateSource.CollageTemplate>>() {
                    @Override
                    public List<CollageTemplateSource.CollageTemplate> apply(List<String> ids) throws Exception {
                        List<CollageTemplateSource.CollageTemplate> collages = CollageTemplateSource.getInstance().getTemplatesByGuids(ids);
                        if (CollectionUtils.isEmpty(collages)) {
                            throw new RuntimeException("collages doesn't exists");
                        }
                        return collages;
                    }
                });
    }

    /**
     * Counts the templates a download would fetch. When collages are enabled and the setting lists
     * collage guids, those guids are requested; otherwise the whole brand's list is. The result is
     * the size of the returned collection, so three guids that resolve to two templates give 2.
     */
    @NonNull
    public static Single<Integer> getCollageDownloadCount() {
        ConsultationModeUnit.logInfo("Test_Log", "Start create collage download count single");

        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ConsultationModeUnit.logInfo("Test_Log", "Start check if brand has collages");
                boolean hasCollageIds = QuickLaunchPreferenceHelper.ConsultationPrefs.isCollageEnabled()
                        && !CollectionUtils.isEmpty(ConsultationModeUnit.getCurrentBrandSetting().getCollageItemGuids());
                return hasCollageIds;
            }
        })
        .flatMap(new Function<Boolean, SingleSource<Collection<Template>>>() {
            @Override
            public SingleSource<Collection<Template>> apply(Boolean hasCollageIds) throws Exception {
                // The brand id is read again here, at subscription time, rather than captured when
                // the Single was built.
                String brandId = ConsultationModeUnit.getCurrentBrandSetting().getBrandId();

                if (hasCollageIds) {
                    ConsultationModeUnit.logInfo("Test_Log", "Start get collage metadata from collage id in setting");
                    return new CollageTemplateRequest.ByGuidsRequest(ConsultationModeUnit.getCurrentBrandSetting().getCollageItemGuids(), brandId).send();
                } else {
                    ConsultationModeUnit.logInfo("Test_Log", "Start get collage metadata from brand Id");
                    return new CollageTemplateRequest.ByBrandRequest(0, SkuSelection.DEFAULT.getId(), "", brandId).send();
                }
            }
        })
        .flatMap(new Function<Collection<Template>, SingleSource<Integer>>() {
            @Override
            public SingleSource<Integer> apply(@NonNull Collection<Template> templates) throws Exception {
                ConsultationModeUnit.logInfo("Test_Log", "Return collage download count");
                return Single.just(templates.size());
            }
        });
    }

    /**
     * Turns the request's callback into subject events: a non-null response emits the stored id
     * and completes, and a null one errors. A Subject ignores events after its first onComplete or
     * onError, so only the first outcome counts.
     */
    public static final class CollageDownloadListener implements CollageTemplateRequest.TemplateCallback {
        public final Subject<Object> emitter;
        public final String collageId;

        public CollageDownloadListener(@NonNull Subject<Object> emitter, @NonNull String collageId) {
            this.emitter = Objects.requireNonNull(emitter);
            this.collageId = Objects.requireNonNull(collageId);
        }

        @Override
        public void onTemplatesLoaded(long skuTransId, String offset, CollageTemplateRequest.TemplateResponse ctr) {
            if (ctr != null) {
                emitter.onNext(collageId);
                emitter.onComplete();
            } else {
                emitter.onError(new RuntimeException("download collage failed"));
            }
        }
    }

    /**
     * Keeps a template whose guid is in the given collection, using Guava's membership predicate.
     */
    public static final class CollageIdFilter implements io.reactivex.functions.Predicate<CollageTemplateSource.CollageTemplate> {
        public final Predicate<String> idPredicate;

        public CollageIdFilter(Collection<String> ids) {
            this.idPredicate = Predicates.in(ids);
        }

        @Override
        public boolean test(CollageTemplateSource.CollageTemplate collageTemplate) throws Exception {
            return idPredicate.apply(collageTemplate.guid);
        }
    }

    /**
     * Holds at most one filter. withBrandFilter uses the guide item guids and withSkuFilter the
     * collage item guids, and whichever is called last replaces the other. An empty guid list
     * leaves the filter null, which lets every template through.
     */
    public static final class CollageLoader {
        public io.reactivex.functions.Predicate<CollageTemplateSource.CollageTemplate> filter;

        /**
         * Throws when the source holds no templates for the default sku and this brand.
         */
        public static ObservableSource<CollageTemplateSource.CollageTemplate> loadCollagesForBrand(String brandId) throws Exception {
            List<CollageTemplateSource.CollageTemplate> collages = CollageTemplateSource.getInstance().getTemplates(SkuSelection.DEFAULT.getId(), brandId);
            if (CollectionUtils.isEmpty(collages)) {
                throw new RuntimeException("collages doesn't exists");
            }
            return Observable.fromIterable(collages);
        }

        public CollageLoader withBrandFilter() {
            filter = CollectionUtils.isEmpty(ConsultationModeUnit.getCurrentBrandSetting().getGuideItemGuids()) ? null : new CollageIdFilter(ConsultationModeUnit.getCurrentBrandSetting().getGuideItemGuids());
            return this;
        }

        public CollageLoader withSkuFilter() {
            filter = CollectionUtils.isEmpty(ConsultationModeUnit.getCurrentBrandSetting().getCollageItemGuids()) ? null : new CollageIdFilter(ConsultationModeUnit.getCurrentBrandSetting().getCollageItemGuids());
            return this;
        }

        /**
         * The brand id is read when this method is called and the templates when it is subscribed.
         * A brand with no templates ends in an error, while templates that the filter rejects give
         * an empty list.
         */
        public Single<List<CollageTemplateSource.CollageTemplate>> loadFilteredCollages() {
            return Observable.just(ConsultationModeUnit.getCurrentBrandSetting().getBrandId())
                    .flatMap(new Function<String, ObservableSource<CollageTemplateSource.CollageTemplate>>() {
                        @Override
                        public ObservableSource<CollageTemplateSource.CollageTemplate> apply(String brandId) throws Exception {
                            return loadCollagesForBrand(brandId);
                        }
                    })
                    .filter(new io.reactivex.functions.Predicate<CollageTemplateSource.CollageTemplate>() {
                        @Override
                        public boolean test(CollageTemplateSource.CollageTemplate collage) throws Exception {
                            return matchesFilter(collage);
                        }
                    })
                    .toList();
        }

        private boolean matchesFilter(CollageTemplateSource.CollageTemplate collage) throws Exception {
            return filter == null || filter.test(collage);
        }
    }

    public static void logCollageFinish() throws Exception {
        ConsultationModeUnit.logInfo("Test_Log", "download collage page finish");
    }

    public static void logCollageError(Throwable throwable) throws Exception {
        ConsultationModeUnit.logWarning("Test_Log", "download collage page failed", throwable);
    }

}
