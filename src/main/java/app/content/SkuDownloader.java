/*
 * Downloads a set of makeup SKUs and then their series logos, reporting progress to a completion
 * callback and an optional dialog, and settles a Guava future with the outcome. Each subclass
 * builds its own stream of per-SKU results in startDownload and hands it to subscribeDownload.
 * That method counts results on the main thread and fails the run unless every requested GUID
 * succeeded. It then fetches series logos before settling resultFuture. ConsoleSkuDownloader and
 * SeriesSkuDownloader also keep static mode state, a config and an active flag, which their apply
 * and reset methods switch together with stored preferences.
 */
package app.content;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.colorpalette.ColorStore;
import app.colorpalette.PaletteHolder;
import app.dialogs.SkuDownloadProgressDialog;
import app.editflow.ProductItemInfoUnit;
import app.futures.FutureCallbacks;
import app.ids.YmkDatabase;
import app.beauty2.AppLog;
import app.sku.Result2;
import app.tracing.TraceSections;
import app.util.CollectionUtils;
import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.CustomerLogoUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.PhotoChooser;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.sku.TaskOptions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;

import favorite.look.db.FavoriteLookInfoDao;

import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

public class SkuDownloader {

    /**
     * The launch's SKU refresh (LauncherFragment runs it on an io thread): starts the generic SKU
     * download for the beauty profile the server last sent, in the stored locale. Without a profile
     * nothing is asked for; a later launch tries again once the status request has answered.
     */
    public static void download() {
        app.response.BeautyProfile profile = app.download.cache.NetworkCache.getStatus();
        if (profile == null) {
            Log.debug("SkuDownloader", "download: no beauty profile yet, generic SKU download skipped");
            return;
        }
        // Silent task options; the stream's subscription is not kept, so nothing here can cancel
        // it or wait on it.
        TaskOptions options = new TaskOptions.Builder().setSilent(true).build();
        // Only results without a value pass the filter, so successes produce nothing, and each
        // failure, whether a failed result or a stream error, is only logged.
        SkuManager2.getInstance().startGenericSkuDownload(profile, options)
                .filter(result -> !result.hasValue())
                .subscribe(result -> Log.errorThrowable("SkuDownloader", "generic SKU download", result.getError()),
                        throwable -> Log.errorThrowable("SkuDownloader", "generic SKU download", throwable));
    }
    private static final String TAG = "SkuDownloader";

    public final Activity activity;
    /**
     * Null unless showProgressDialog has run; onSkuItemDone and onDownloadComplete check it before
     * updating or dismissing.
     */
    public SkuDownloadProgressDialog progressDialog;
    /**
     * The GUIDs to fetch, held as a set so duplicates collapse; its size is the dialog maximum and
     * the number of successes collectSkuMetadata demands.
     */
    public Set<String> skuIds = Sets.newHashSet();
    /**
     * Counts every per-SKU result, failures included, and is what the dialog shows as progress.
     */
    public int progressCount;

    /**
     * Settled once per run: set to null when SKUs and logos both succeed, or failed with the error
     * that ended the run; startDownload hands it to callers.
     */
    public final SettableFuture<Void> resultFuture = SettableFuture.create();

    /**
     * Fetches the SKUs described by given metadata under a task id equal to the language; it
     * starts with no GUIDs and fills skuIds from the metadata inside startDownload.
     */
    public static class LanguageSkuDownloader extends SkuDownloader {

        public final String language;
        public final Collection<SkuMetadata> skus;

        public LanguageSkuDownloader(@NonNull Activity activity,
                              @NonNull String language,
                              @NonNull Collection<SkuMetadata> skus) {
            super(activity);
            this.language = language;
            this.skus = skus;
        }

        private void startDownloadTask(ConsultationModeUnit.CompletionCallback completionCallback,
                                       Collection<SkuMetadata> skuMetadata) throws Exception {
            // True only when a brand id is stored, the server is a test server and no consultation
            // launch is pending; it is logged as ignoreStatus and makes the task cancelable.
            boolean skipSkuList = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() &&
                    YMKNetworkAPI.isTestServer() &&
                    !ConsultationModeUnit.isLaunchPending();

            AppLog.info(TAG, "start download sku, ignoreStatus=" + skipSkuList +
                    ", consultation enable=" + QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() +
                    ", isTestServer=" + YMKNetworkAPI.isTestServer() +
                    ", isActivate=" + ConsultationModeUnit.isLaunchPending());
            // Low priority, with the language serving as the task id.
            TaskOptions taskOptions = new TaskOptions.Builder()
                    .setPriority(NetworkTaskManager.TaskPriority.LOW)
                    .setCancelable(skipSkuList)
                    .setTaskId(language)
                    .build();

            Observable<Result2<SkuMetadata>> taskObservable = SkuManager2.getInstance()
                    .downloadMetadataSkusWith(skuMetadata, taskOptions, true);

            subscribeDownload(taskObservable, completionCallback);
        }

        /**
         * Adds each metadata's GUID to skuIds and passes the same collection on, so the count is
         * in place before the dialog reads it.
         */
        private Collection<SkuMetadata> addSkuIds(Collection<SkuMetadata> ids) throws Exception {
            skuIds.addAll(Collections2.transform(ids, SkuMetadata::getSkuGuid));
            return ids;
        }

        @Override
        public ListenableFuture<Void> startDownload(boolean showProgress, ConsultationModeUnit.CompletionCallback completionCallback) {
            TraceSections.TraceSection trace = TraceSections.beginSection(TAG, "downloadSku with language " + language);
            String toLog = "downloadSku with language " + language;
            AppLog.info(TAG, toLog);

            // GUIDs are collected first and the rest moves to the main thread, where the dialog is
            // built and progress is counted; the trace section closes once this Single has
            // delivered its success or error.
            Single
                    .just(skus)
                    .map(this::addSkuIds)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doFinally(trace::close)
                    .subscribe(new ConsumerSingleObserver<>(
                            (Collection<SkuMetadata> g) -> {
                                // Shown only after addSkuIds, so setMax sees the full count; e.g.
                                // three metadata with distinct GUIDs give a maximum of 3.
                                if (showProgress) {
                                    showProgressDialog();
                                }
                                this.startDownloadTask(completionCallback, g);
                            },
                            resultFuture::setException
                    ));

            // Returned at once; it settles later, when the download stream ends on the main
            // thread.
            return resultFuture;
        }
    }

    /**
     * Needs skuIds already filled, since its size becomes the dialog maximum, and must run on the
     * main thread because it creates and shows a dialog.
     */
    public void showProgressDialog() {
        progressDialog = new SkuDownloadProgressDialog(activity);
        progressDialog.setMax(skuIds.size());
        progressDialog.show();
    }

    public void subscribeDownload(@NonNull Observable<Result2<SkuMetadata>> taskObservable,
                           ConsultationModeUnit.CompletionCallback completionCallback) {
        // Each result ticks progress; toList waits for the source to complete; failures are
        // dropped; series logos are fetched; then resultFuture is settled. doFinally runs after
        // the success or error consumer, so the future is already set when the completion callback
        // fires and the dialog closes.
        taskObservable
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(e -> onSkuItemDone(completionCallback, e))
                .toList()
                .map(this::collectSkuMetadata)
                .flatMap(SkuDownloader::downloadSkuAndLogo)
                .doFinally(() -> onDownloadComplete(completionCallback))
                .subscribe(new ConsumerSingleObserver<>(this::onDownloadSuccess, this::onDownloadFailure));
    }

    /**
     * Runs for every result, success or failure; e.g. with five GUIDs of which one fails,
     * onProgress is called five times and the dialog reaches 5.
     */
    private void onSkuItemDone(ConsultationModeUnit.CompletionCallback completionCallback, Result2<SkuMetadata> result) throws Exception {
        completionCallback.onProgress();
        progressCount++;
        if (progressDialog != null) {
            progressDialog.setProgress(progressCount);
        }
    }

    /**
     * Keeps the successful metadata and logs each error. The run fails with
     * DownloadFailedException unless the successes match the GUID count; e.g. 4 successes for 5
     * GUIDs fail the whole run, and logos are never fetched.
     */
    private Collection<SkuMetadata> collectSkuMetadata(List<Result2<SkuMetadata>> result2List) throws Exception {
        final List<SkuMetadata> list = new ArrayList<>();
        for (Result2<SkuMetadata> result : result2List) {
            if (result.hasValue()) {
                list.add(result.getValue());
            } else {
                Throwable t = result.getError();
                Log.debugThrowable(TAG, "download sku failed", t);
                AppLog.infoWithError(TAG, "download sku failed", t);
            }
        }
        if (list.size() != skuIds.size()) {
            throw new YMKNetworkAPI.DownloadFailedException();
        }
        return list;
    }

    /**
     * Uses the customer logo source when a brand id is stored, else the product-info source, and
     * emits the same metadata once the logos finish. doOnError only logs, so a logo failure still
     * reaches onDownloadFailure and fails the run.
     */
    public static io.reactivex.SingleSource<Collection<SkuMetadata>> downloadSkuAndLogo(Collection<SkuMetadata> skuMetadata) throws Exception {
        AppLog.info(TAG, "download sku success");
        return (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                ? CustomerLogoUnit.downloadSkuSeriesLogos(skuMetadata)
                : ProductItemInfoUnit.downloadSkuSeriesLogos(skuMetadata))
                .doOnComplete(SkuDownloader::onSeriesLogoDownloaded)
                .doOnError(SkuDownloader::logSeriesLogoError)
                .andThen(Single.fromCallable(() -> skuMetadata));
    }

    public static void onSeriesLogoDownloaded() throws Exception {
        Log.debug(TAG, "finished download sku series logo");
        AppLog.info(TAG, "finished download sku series logo");
    }

    public static void logSeriesLogoError(Throwable error) throws Exception {
        AppLog.infoWithError(TAG, "failed download sku series logo", error);
    }

    /**
     * Tells the callback the run ended, whatever the outcome. It then dismisses the dialog only
     * while it is showing and the activity is still alive.
     */
    private void onDownloadComplete(ConsultationModeUnit.CompletionCallback completionCallback) throws Exception {
        completionCallback.onCompleted();
        Dialog dialog = progressDialog;
        if (dialog != null &&
                dialog.isShowing() &&
                HangupListeners.activityAlive(activity).isAlive()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The metadata is dropped; callers learn only that the run succeeded.
     */
    private void onDownloadSuccess(Collection<SkuMetadata> o) throws Exception {
        AppLog.info(TAG, "download sku and logo finish");
        resultFuture.set(null);
    }

    private void onDownloadFailure(Throwable error) throws Exception {
        AppLog.infoWithError(TAG, "download sku and logo failed", error);
        resultFuture.setException(error);
    }

    /**
     * Fetches a fixed GUID list at a given intensity, and holds the static console mode state that
     * apply and reset switch along with stored preferences.
     */
    public static final class ConsoleSkuDownloader extends SkuDownloader {

        public final float intensity;
        /**
         * Current console settings, read by the static getters; DEFAULT until applyConsoleConfig
         * runs and again after a reset.
         */
        public static ConsoleConfig consoleConfig = ConsoleConfig.DEFAULT;
        /**
         * Volatile because createConsoleCompletable changes it on an io thread while other threads
         * read it through isConsoleActive.
         */
        public static volatile boolean consoleActive = false;

        public ConsoleSkuDownloader(@NonNull Activity activity, Collection<String> taskIds, float intensity) {
            super(activity, taskIds);
            this.intensity = intensity;
        }

        /**
         * Nothing runs until the Completable is subscribed; the config is then applied on an io
         * thread.
         */
        public static io.reactivex.Completable createConsoleCompletable(@NonNull ConsoleConfig consoleConfig) {
            return io.reactivex.Completable.fromRunnable(() -> applyConsoleConfig(consoleConfig))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }

        /**
         * Reset comes first because it acts only while brand SKU preview mode is stored; turning
         * the mode on before it would make reset undo what was just set. The init request's result
         * is ignored, then pending network tasks are cancelled and chosen photos cleared.
         */
        public static void applyConsoleConfig(ConsoleConfig config) {
            resetConsoleConfig();
            QuickLaunchPreferenceHelper.setBrandSkuPreviewMode(true);
            QuickLaunchPreferenceHelper.setCountlyEventEnabled(false);
            consoleConfig = config;
            consoleActive = true;
            FutureCallbacks.ignore(YMKNetworkAPI.requestInit());
            CleanHelper.cancelAllNetworkTasks();
            PhotoChooser.clearPhotos();
        }

        public static void resetConsoleConfig() {
            // Does nothing unless brand SKU preview mode is stored; otherwise it restores the
            // default config and both preferences and clears palettes, colors, network tasks,
            // photos and the SKU id lists.
            if (QuickLaunchPreferenceHelper.isBrandSkuPreviewMode()) {
                consoleActive = false;
                consoleConfig = ConsoleConfig.DEFAULT;
                QuickLaunchPreferenceHelper.setBrandSkuPreviewMode(false);
                QuickLaunchPreferenceHelper.setCountlyEventEnabled(true);
                PaletteHolder.getInstance().clear();
                ColorStore.getInstance().clear();
                CleanHelper.cancelAllNetworkTasks();
                PhotoChooser.clearPhotos();
                SkuManager2.SkuIdLists.clearLists();
            }
        }

        public static boolean isConsoleActive() {
            return consoleActive;
        }

        @Override
        public ListenableFuture<Void> startDownload(boolean showProgress, ConsultationModeUnit.CompletionCallback completionCallback) {
            // The dialog can be shown at once because the constructor already filled skuIds.
            if (showProgress) {
                showProgressDialog();
            }

            // High priority and sticky, with this instance's intensity passed as the scale.
            TaskOptions taskOptions = new TaskOptions.Builder()
                    .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                    .setSticky(true)
                    .setScale(intensity)
                    .build();
            Observable<Result2<SkuMetadata>> taskObservable = SkuManager2.getInstance()
                    .downloadSkuByGuids(skuIds, taskOptions);

            subscribeDownload(taskObservable, completionCallback);
            return resultFuture;
        }

        //region Getters
        public static ColorPickerUnit.ConsoleEnv getConsoleEnv() {
            // These getters read whichever config is current, so they return DEFAULT's values
            // until applyConsoleConfig has run.
            return consoleConfig.env;
        }

        public static String getConsoleName() {
            return consoleConfig.name;
        }

        public static List<String> getConsoleTags() {
            return consoleConfig.tags;
        }

        public static float getConsoleIntensity() {
            return consoleConfig.intensity;
        }

        public static List<String> getConsoleItems() {
            return consoleConfig.items;
        }

        public static boolean hasConsoleName() {
            // A null name and an empty name both count as no name.
            return !TextUtils.isEmpty(consoleConfig.name);
        }

        public static boolean isConsoleEnabled() {
            return consoleConfig.enabled;
        }
        //endregion

        public static class ConsoleConfig {
            /**
             * Built from the Builder defaults: env NONE, no tags or items, an empty name, not
             * enabled, and intensity NONE_NORMALIZED_VALUE.
             */
            public static final ConsoleConfig DEFAULT = (new Builder()).build();

            public final ColorPickerUnit.ConsoleEnv env;
            public final List<String> tags;
            public final String name;
            public final boolean enabled;
            public final float intensity;
            public final List<String> items;

            public ConsoleConfig(Builder builder) {
                this.env = builder.env;
                // Tags are copied into an immutable list; Guava's copyOf throws on a null list or
                // on null elements.
                this.tags = ImmutableList.copyOf(builder.tags);
                this.name = builder.name;
                this.enabled = builder.enabled;

                // Null or empty items both become an empty list; anything else becomes an
                // immutable copy.
                if (!CollectionUtils.isEmpty(builder.items)) {
                    this.items = ImmutableList.copyOf(builder.items);
                } else {
                    this.items = Collections.emptyList();
                }
                this.intensity = builder.intensity;
            }

            public static class Builder {
                /**
                 * Setters store the given references; copying happens only when build creates the
                 * config.
                 */
                public ColorPickerUnit.ConsoleEnv env = ColorPickerUnit.ConsoleEnv.NONE;
                public List<String> tags = Collections.emptyList();
                public String name = "";
                public boolean enabled;
                public List<String> items = Collections.emptyList();
                public float intensity = TemplateUtils.NONE_NORMALIZED_VALUE;

                public ConsoleConfig build() {
                    return new ConsoleConfig(this);
                }

                public Builder setEnv(ColorPickerUnit.ConsoleEnv env) {
                    this.env = env;
                    return this;
                }

                public Builder setEnabled(boolean enabled) {
                    this.enabled = enabled;
                    return this;
                }

                public Builder setName(String name) {
                    this.name = name;
                    return this;
                }

                public Builder setTags(List<String> tags) {
                    this.tags = tags;
                    return this;
                }

                public Builder setIntensity(float intensity) {
                    this.intensity = intensity;
                    return this;
                }

                public Builder setItems(List<String> items) {
                    this.items = items;
                    return this;
                }

            }
        }
    }

    /**
     * Fetches GUIDs in groups of 30, and holds the static look-creation series state that apply
     * and reset switch with stored preferences.
     */
    public static class SeriesSkuDownloader extends SkuDownloader {
        public static SeriesConfig seriesConfig = SeriesConfig.DEFAULT;
        /**
         * Volatile because createSeriesCompletable changes it on an io thread while other threads
         * read it through isSeriesActive.
         */
        public static volatile boolean seriesActive = false;

        public SeriesSkuDownloader(@NonNull Activity activity, Collection<String> taskIds) {
            // The GUIDs pass through an immutable copy before the base adds them to skuIds;
            // Guava's copy throws on null elements.
            super(activity, ImmutableList.copyOf(taskIds));
        }

        public static io.reactivex.Completable createSeriesCompletable(@NonNull SeriesConfig config) {
            return io.reactivex.Completable.fromRunnable(() -> applySeriesConfig(config))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }

        /**
         * Reset runs first because it acts only while look-creation mode is stored. The config's
         * language is stored as the look-creation GUID, which resetSeriesConfig later uses to
         * delete favorite looks with that GUID.
         */
        public static void applySeriesConfig(SeriesConfig config) {
            resetSeriesConfig();
            QuickLaunchPreferenceHelper.setLookCreationMode(true);
            QuickLaunchPreferenceHelper.setLookCreationModeGuid(config.language);
            seriesActive = true;
            seriesConfig = config;
            FutureCallbacks.ignore(YMKNetworkAPI.requestInit());
            CleanHelper.cancelAllNetworkTasks();
        }

        public static void resetSeriesConfig() {
            // Does nothing unless look-creation mode is stored. A non-empty stored GUID has its
            // favorite-look rows deleted from the writable database, which must not be null; then
            // the tasks are cancelled and the state and both preferences return to defaults.
            if (QuickLaunchPreferenceHelper.isLookCreationMode()) {
                String guid = QuickLaunchPreferenceHelper.getLookCreationModeGuid();
                if (!TextUtils.isEmpty(guid)) {
                    SQLiteDatabase database = YmkDatabase.getWritableDatabase();
                    Objects.requireNonNull(database);
                    FavoriteLookInfoDao.deleteByGuid(database, guid);
                }
                CleanHelper.cancelAllNetworkTasks();
                seriesConfig = SeriesConfig.DEFAULT;
                seriesActive = false;
                QuickLaunchPreferenceHelper.setLookCreationModeGuid("");
                QuickLaunchPreferenceHelper.setLookCreationMode(false);
            }
        }

        public static SeriesConfig getSeriesConfig() {
            return seriesConfig;
        }

        @Override
        public ListenableFuture<Void> startDownload(boolean showProgress, ConsultationModeUnit.CompletionCallback completionCallback) {
            if (showProgress) {
                showProgressDialog();
            }
            // GUIDs are split into groups of at most 30, following the set's iteration order, and
            // each group is fetched by downloadSeriesList; e.g. 65 GUIDs make groups of 30, 30 and
            // 5. flatMap merges all groups' results into one stream, so the count check sees them
            // together.
            Observable<Result2<SkuMetadata>> taskObservable = Observable
                    .fromIterable(Lists.partition(ImmutableList.copyOf(skuIds), 30))   // run by group
                    .flatMap(SeriesSkuDownloader::downloadSeriesList);

            subscribeDownload(taskObservable, completionCallback);
            return resultFuture;
        }

        public static boolean isSeriesActive() {
            return seriesActive;
        }

        public static ObservableSource<Result2<SkuMetadata>> downloadSeriesList(List<String> list) throws Exception {
            // High priority and sticky, but with no scale, unlike the console download.
            TaskOptions taskOptions = new TaskOptions.Builder()
                    .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                    .setSticky(true)
                    .build();

            return SkuManager2.getInstance().downloadSkuByGuids(list, taskOptions);
        }

        public static class SeriesConfig {
            /**
             * Built from the Builder defaults: empty name, code and language, and
             * NONE_NORMALIZED_VALUE for the threshold.
             */
            public static final SeriesConfig DEFAULT = (new Builder()).build();

            public final String seriesName;
            public final String seriesCode;
            public final String language;
            public final float threshold;

            public SeriesConfig(Builder builder) {
                this.seriesName = builder.seriesName;
                this.seriesCode = builder.seriesCode;
                this.language = builder.language;
                this.threshold = builder.threshold;
            }

            public static class Builder {
                public String seriesName = "";
                public String seriesCode = "";
                public String language = "";
                public float threshold = TemplateUtils.NONE_NORMALIZED_VALUE;

                public SeriesConfig build() {
                    return new SeriesConfig(this);
                }

                public Builder setSeriesName(String seriesName) {
                    this.seriesName = seriesName;
                    return this;
                }

                public Builder setSeriesCode(String seriesCode) {
                    this.seriesCode = seriesCode;
                    return this;
                }

                public Builder setLanguage(String language) {
                    this.language = language;
                    return this;
                }

                public Builder setThreshold(float threshold) {
                    this.threshold = threshold;
                    return this;
                }
            }
        }
    }

    /**
     * @param activity   Activity context
     * @param taskGuids  a list = [a, b, c, d]
     */
    public SkuDownloader(@NonNull Activity activity, Collection<String> taskGuids) {
        this.activity = activity;
        // skuIds is a set, so [a, b, a] yields two GUIDs and a dialog maximum of 2.
        this.skuIds.addAll(taskGuids);
    }

    public SkuDownloader(@NonNull Activity activity) {
        // Starts with no GUIDs; LanguageSkuDownloader uses this and adds them at startDownload.
        this(activity, Collections.emptyList());
    }

    @StringRes
    public static int getErrorStringRes(@NonNull Throwable t) {
        // A default of 0 means none, so any unmatched error maps to network_not_available.
        return getErrorStringRes(t, 0);
    }

    @StringRes
    public static int getErrorStringRes(@NonNull Throwable t, @StringRes int defaultStringRes) {
        // Checks the three template exceptions in turn; anything else gets the default, or
        // network_not_available when the default is 0. E.g. an IOException with default 0 maps to
        // network_not_available, and with a non-zero default it maps to that default.
        if (t instanceof YMKNetworkAPI.TemplateNotFoundException) {
            return R.string.common_error_item_does_not_exist;
        } else if (t instanceof YMKNetworkAPI.TemplateNotSupportException) {
            return R.string.Message_Dialog_update_app_to_try;
        } else if (t instanceof YMKNetworkAPI.TemplateOutOfDateException) {
            return R.string.Message_Dialog_link_out_of_date;
        } else if (defaultStringRes == 0) {
            return R.string.network_not_available;
        }
        return defaultStringRes;
    }

    public ListenableFuture<Void> downloadSku(boolean showProgress) {
        // Passes the no-op callback, so only the returned future reports the outcome.
        return startDownload(showProgress, ConsultationModeUnit.CompletionCallback.noOp);
    }

    // overridden by every downloader subclass
    public ListenableFuture<Void> startDownload(boolean showProgress, ConsultationModeUnit.CompletionCallback completionCallback) {
        throw new NullPointerException();
    }

    @MainThread
    public static void updateConsultationState() {
        // Caches whether either mode is stored; isConsultationActive returns this value, which
        // stays unchanged until this method runs again.
        consultationActive = QuickLaunchPreferenceHelper.isBrandSkuPreviewMode()
                || QuickLaunchPreferenceHelper.isLookCreationMode();
    }
    @MainThread
    public static boolean isConsultationActive() {
        return consultationActive;
    }
    /**
     * Written by updateConsultationState and read by isConsultationActive, both marked for the
     * main thread.
     */
    public static boolean consultationActive = false;
}
