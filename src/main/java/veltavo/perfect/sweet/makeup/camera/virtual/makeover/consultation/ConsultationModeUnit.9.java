package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuData;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;

import analytics2.SessionEndEvent;
import analytics2.SessionStartEvent;
import app.content.ToastUtils;
import app.dialogs.DownloadProgressDialog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import lifecycle.ActivityLifecycle;
import location.LocationCallback;
import org.json.JSONObject;
import region.RegionMonitor;

public class ConsultationModeUnit {

    @NonNull
    private static final String TAG = "Test_Log";
    public static volatile int migration = 1;

    public static Location lastLocation;

    public static boolean consultationReady;

    public static boolean enabled = true;
    /**
     * The synchronized map makes single calls atomic. Multi-step access is marked as requiring
     * lock.
     */
    @GuardedBy("lock")
    public static final Map<Long, LocationCallback> pendingCallbacks = Collections.synchronizedMap(new HashMap<>());
    public static boolean locationEnabled = false;
    public static JSONObject brandSettingJson;
    public static CameraMode cameraMode = CameraMode.DEFAULT;
    public static final Object lock = new Object();
    @Nullable
    public static LocationCallback pendingRequest;
    public static final class BrandActivationFailedException extends RuntimeException {
        public BrandActivationFailedException(@NonNull String message) {
            super(message);
        }

        /**
         * Failures with a cause always carry the network error message rather than the cause's own
         * message.
         */
        public BrandActivationFailedException(@NonNull Throwable cause) {
            super(getNetworkErrorMessage(), cause);
        }
    }

    public static class RegionChangeListener implements RegionMonitor.Listener {
        @Override
        public void onRegionChanged(final String oldRegion, final String newRegion) {
            // Runs on every region change, so consultation is turned off in China and on again
            // elsewhere.
            ConsultationModeUnit.setEnabled(!StoreProvider.CURRENT.isChina());
        }

        @Override
        public void onRegionChecked(final String oldRegion, final String newRegion) {
        }
    }

    public static final class ActivationConfig {
        public final boolean promotionEnabled;
        public final boolean collageEnabled;
        public final boolean testBed;
        public final boolean skuEnabled;

        public ActivationConfig(final Builder builder) {
            promotionEnabled = builder.promotionEnabled;
            collageEnabled = builder.collageEnabled;
            testBed = builder.testBed;
            skuEnabled = builder.skuEnabled;
        }

        @NonNull
        public final Server getServer() {
            // A config never yields NONE; without testBed it selects PRODUCTION.
            return testBed ? Server.TEST_BED : Server.PRODUCTION;
        }

        public final boolean isSkuEnabled() {
            return skuEnabled;
        }

        public final boolean isPromotionEnabled() {
            return promotionEnabled;
        }

        public final boolean isCollageEnabled() {
            return collageEnabled;
        }

        public static final class Builder {
            public boolean promotionEnabled;
            public boolean collageEnabled;
            public boolean testBed;
            public boolean skuEnabled;

            public Builder setSkuEnabled(final boolean skuEnabled) {
                this.skuEnabled = skuEnabled;
                return this;
            }

            public Builder setPromotionEnabled(final boolean promotionEnabled) {
                this.promotionEnabled = promotionEnabled;
                return this;
            }

            public Builder setCollageEnabled(final boolean collageEnabled) {
                this.collageEnabled = collageEnabled;
                return this;
            }

            public Builder setTestBed(final boolean testBed) {
                this.testBed = testBed;
                return this;
            }

            public ActivationConfig build() {
                return new ActivationConfig(this);
            }
        }
    }

    public interface CompletionCallback {
        void onProgress();

        void onCompleted();
        CompletionCallback noOp = new CompletionCallback() {
            @Override
            public void onProgress() {
            }

            @Override
            public void onCompleted() {
            }
        };
    }

    public static final class ConsultationDownloader {
        public final Activity activity;
        public final DownloadProgressDialog progressDialog;
        public final boolean needsUpdate;
        public final ConsultationSkuDownloader skuDownloader = new ConsultationSkuDownloader();
        public final ConsultationLookDownloader logoDownloader = new ConsultationLookDownloader();
        /**
         * The dialog's maximum is the summed count from setProgressTotal, so the bar is full after
         * onProgress has been called that many times.
         */
        public final CompletionCallback completionCallback = new CompletionCallback() {
            public int progress = 0;

            @Override
            public void onProgress() {
                // The counter is incremented on the caller's thread. The posted runnable reads the
                // field when it runs, so it may show a later value than the one at posting time.
                progress++;
                runOnUi(this::reportProgress);
            }

            private void reportProgress() {
                progressDialog.updateProgress(progress);
            }

            @Override
            public void onCompleted() {
            }
        };

        /**
         * Both the activity and the dialog are required and rejected if null.
         */
        public ConsultationDownloader(@NonNull final Activity activity, @NonNull final DownloadProgressDialog progressDialog, final boolean needsUpdate) {
            this.activity = Objects.requireNonNull(activity);
            this.progressDialog = Objects.requireNonNull(progressDialog);
            this.needsUpdate = needsUpdate;
        }

        /**
         * UI work is dropped once the activity's lifecycle is no longer alive, so late progress
         * reports never reach a finished activity.
         */
        public final void runOnUi(final Runnable runnable) {
            if (ActivityLifecycle.of(activity).isAlive()) {
                this.activity.runOnUiThread(runnable);
            }
        }

        public final io.reactivex.Completable downloadSkuAndLogos() {
            return io.reactivex.Observable.fromCallable(ConsultationDownloader::checkConsultationEnabled)
                .Z(new io.reactivex.functions.Function<Boolean, io.reactivex.CompletableSource>() {
                    @Override
                    public io.reactivex.CompletableSource apply(@io.reactivex.annotations.NonNull Boolean consultationEnabled) {
                        if (!consultationEnabled) {
                            logInfo(TAG, "consultation didn't enable abort downloadSkuAndCustomerLogos");
                            return io.reactivex.Completable.complete();
                        }
                        logInfo(TAG, "need check update before download " + needsUpdate);
                        final String category = getSavedCategory();
                        final String brandName = getSavedBrandName();
                        // SKU data is replaced only when both the saved category and the brand
                        // name are non-empty. Otherwise any earlier SKU data is left as it is.
                        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(brandName))
                            SkuManager2.getInstance().setSkuData(SkuData.of(category, brandName));
                        setBadLightingModelsPath();
                        // Without needsUpdate, the decision rests only on the stored finished
                        // flag, and no brand setting, collage, SKU or promotion check is made.
                        return needsUpdate ? checkBrandSettingAndDownload() : downloadOrComplete(false);
                    }

                    public final io.reactivex.CompletableSource checkBrandSettingAndDownload() {
                        return checkBrandSetting().C(this::downloadAfterCheck);
                    }

                    private io.reactivex.CompletableSource downloadAfterCheck(final Boolean update) throws Exception {
                        logInfo(TAG, "finish check setting, sku and collage for update, start download sku and others");
                        return downloadOrComplete(update);
                    }

                    // Downloading is skipped only when nothing was reported as updated and the
                    // previous download reached finishDownload. Any update, or an unfinished
                    // earlier run, starts a full download.
                    public final io.reactivex.CompletableSource downloadOrComplete(boolean update) {
                        final boolean downloadFinished = QuickLaunchPreferenceHelper.ConsultationPrefs.isDownloadFinished();
                        if (!update && downloadFinished) {
                            logInfo(TAG, "no need to download, just complete");
                            return io.reactivex.Completable.complete();
                        }
                        // The finished flag is cleared before downloading starts. If the download
                        // fails partway, the flag stays cleared and the next run downloads again
                        // instead of skipping.
                        QuickLaunchPreferenceHelper.ConsultationPrefs.clearDownloadFinished();
                        logInfo(TAG, "start get download counts");
                        return downloadAllContent();
                    }

                    public final void setBadLightingModelsPath() {
                        logInfo(TAG, "setBadLightingModelsPath");
                        if (isBadLightingToastEnabled()) {
                            logInfo(TAG, "setBadLightingModelsPath isEnableBadLightingToast getBadLightingPath");
                        }

                    }
                }, true)
                .s(ConsultationDownloader::finishDownload)
                .q(ConsultationDownloader::clearUpdateFlag)
                .R(io.reactivex.schedulers.Schedulers.io());
        }

        public final io.reactivex.CompletableSource downloadAllContent() {
            return io.reactivex.Single
                .zip(
                    createCountTasks(), createDownloadCounter())
                .Q(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .L(this::setProgressTotal)
                .Q(io.reactivex.schedulers.Schedulers.io())
                .C(this::downloadContent);
        }

        /**
         * Without network this reports no update, so downloadOrComplete falls back to the finished
         * flag. Errors from the brand setting check are turned into false by ignoreError in the
         * same way.
         */
        public final io.reactivex.Single<Boolean> checkBrandSetting() {
            if (!YMKNetworkAPI.isNetworkAvailable()) {
                logInfo(TAG, "no network, skip brand setting checking");
                return io.reactivex.Single.just(Boolean.FALSE);
            }
            return getVoidFuture()
                .g(getBrandSettingUpdate())
                .T(e -> ignoreError(e))
                .B(this::checkBrandSettings);
        }

        /**
         * The order must match createDownloadTasks index for index, because sumDownloadCounts
         * pairs the two lists by position. If an entry is added, removed or moved in only one
         * list, counts attach to the wrong downloads. An extra count beyond the task list throws
         * IndexOutOfBoundsException.
         */
        @NonNull
        public final List<io.reactivex.Single<Integer>> createCountTasks() {
            return ImmutableList.of(
                skuDownloader.getDownloadCount(),
                BadLightingModelDownloadUnit.retryCount(),
                CustomerLogoUnit.countCustomerLogos(),
                BrandWatermarkUnit.watermarkCount(),
                ConsultationWebPages.countWebPagesToDownload(),
                CollageUnit.getCollageDownloadCount(),
                ConsultationLookHowToUnit.getLookHowToDownloadCount(),
                ConsultationBannerUnit.getBannerDownloadCount(),
                CoBrandingLogoUnit.countCoBrandingLogo(),
                ConsultationPromotionPageHelper.countPromotionPageDownloads(),
                CameraFilterUnit.getLiveFrameCount(),
                logoDownloader.getLookDownloadCount()
            );
        }

        /**
         * A changed brand setting clears the finished flag and reports an update at once. In that
         * case the collage, SKU and promotion checks are not run.
         */
        private io.reactivex.SingleSource<Boolean> checkBrandSettings(Boolean brandSettingUpdated) throws Exception {
            logInfo(TAG, "finish check brand setting for update");
            if (brandSettingUpdated) {
                QuickLaunchPreferenceHelper.ConsultationPrefs.clearDownloadFinished();
                return io.reactivex.Single.just(Boolean.TRUE);
            }
            logInfo(TAG, "setting didn't change, start check collage and sku");
            return io.reactivex.Single.zip(
                CollageUnit.checkCollageUpdates(),
                skuDownloader.hasSkuUpdate(),
                getLazyBooleanFuture(),
                ConsultationPromotionPageHelper.isPromotionPageUpdated(),
                (collageUpdated, skuUpdated, localBrandSettingUpdated, promotionUpdated) -> {
                    Log.debug(TAG, "finish check sku, collage and promotion page update status");
                    return collageUpdated || skuUpdated || !localBrandSettingUpdated || promotionUpdated;
                }).B(needUpdate -> {
                Log.debug(TAG, "finish check setting, sku, collage and promotion page for update");
                if (needUpdate) {
                    Log.debug(TAG, "need update sku, collage and promotion page, delete old files");
                    return getVoidTask().g(io.reactivex.Single.just(Boolean.TRUE));
                }
                return io.reactivex.Single.just(Boolean.FALSE);
            });
        }

        public static Boolean ignoreError(Throwable throwable) throws Exception {
            return Boolean.FALSE;
        }

        public static void clearUpdateFlag() throws Exception {
            setConsultationActive(false);
        }

        /**
         * Without a saved brand id, the whole chain completes without checking or downloading
         * anything.
         */
        public static Boolean checkConsultationEnabled() throws Exception {
            logInfo(TAG, "downloadSkuAndCustomerLogos check consultation enabled");
            return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId();
        }

        // Each count matches the download task at the same index.
        private DownloadCounts sumDownloadCounts(final Object[] array) throws Exception {
            final List<io.reactivex.CompletableSource> downloadTasks = createDownloadTasks();
            int total = 0;
            int index = 0;
            final List<io.reactivex.CompletableSource> needToDownload = new ArrayList<>();
            // Counts are paired with tasks by position. For example, counts [3, 0, 2, 0, …] give a
            // total of 5 and keep only the tasks at index 0 and 2. A zero count adds nothing and
            // drops its task. A null element fails when it is unboxed.
            for (final Object count : array) {
                final Integer integer = (Integer) count;
                total += integer;
                if (integer > 0) {
                    needToDownload.add(downloadTasks.get(index));
                }
                index++;
            }
            logInfo(TAG, "finish get download counts, total " + total);
            return new DownloadCounts(total, needToDownload);
        }

        private io.reactivex.CompletableSource downloadContent(final DownloadCounts downloadCounts) throws Exception {
            return io.reactivex.Completable.defer(() -> downloadTasks(downloadCounts));
        }

        private io.reactivex.CompletableSource downloadTasks(final DownloadCounts downloadCounts) throws Exception {
            return io.reactivex.Completable.F(downloadCounts.downloads).s(this::completeDownload);
        }

        private void completeDownload() throws Exception {
            logInfo(TAG, "complete download completable");
            completionCallback.onCompleted();
        }

        /**
         * Keep this list in the same order as createCountTasks. All twelve tasks are built here,
         * but only those whose count is positive end up in DownloadCounts.downloads.
         */
        @NonNull
        public final List<io.reactivex.CompletableSource> createDownloadTasks() {
            return ImmutableList.of(
                skuDownloader.downloadAllSku(activity, completionCallback),
                BadLightingModelDownloadUnit.downloadBadLightingModel(completionCallback),
                CustomerLogoUnit.downloadCustomerLogos(completionCallback),
                BrandWatermarkUnit.downloadBrandWatermark(completionCallback),
                ConsultationWebPages.downloadWebPages(completionCallback),
                CollageUnit.downloadCollagePage(completionCallback),
                ConsultationLookHowToUnit.downloadLookHowTo(completionCallback),
                ConsultationBannerUnit.downloadBanners(completionCallback),
                CoBrandingLogoUnit.downloadCoBrandingLogo(completionCallback),
                ConsultationPromotionPageHelper.downloadCurrentPromotionPage(completionCallback),
                CameraFilterUnit.downloadLiveFrames(completionCallback),
                logoDownloader.startLookDownload(activity, completionCallback)
            );
        }

        /**
         * Marking the download finished lets a later run with no reported update skip downloading.
         * The progress-shown mark is written only once.
         */
        public static void finishDownload() throws Exception {
            logInfo(TAG, "download complete, set finish");
            QuickLaunchPreferenceHelper.ConsultationPrefs.markDownloadFinished();
            if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasShownProgressOnce())
                QuickLaunchPreferenceHelper.ConsultationPrefs.markProgressShown();
        }

        private DownloadCounts setProgressTotal(final DownloadCounts downloadCounts) throws Exception {
            logInfo(TAG, "set total counts to progress dialog");
            progressDialog.setMaxProgress(downloadCounts.total);
            return downloadCounts;
        }

        public final io.reactivex.functions.Function<Object[], DownloadCounts> createDownloadCounter() {
            return this::sumDownloadCounts;
        }
    }

    public enum CameraMode {
        DEFAULT,
        SHADE_FINDER
    }

    public static final class ActivateData {
        public final String brandId;
        public final long activateTime;

        public ActivateData(final String brandId, final long activateTime) {
            this.brandId = brandId;
            this.activateTime = activateTime;
        }
    }

    /**
     * total is the sum of all counts. downloads holds only the tasks with a positive count, so it
     * is empty when every count is zero.
     */
    public static final class DownloadCounts {
        public final int total;
        @NonNull
        public final List<io.reactivex.CompletableSource> downloads;
        public DownloadCounts(final int total, @NonNull final List<io.reactivex.CompletableSource> downloads) {
            this.total = total;
            this.downloads = Objects.requireNonNull(downloads);
        }
    }


    /**
     * A start time of 0 means no session is open. Repeated start calls send a single start event,
     * and stop sends the end event only for an open session, then resets to 0 so the next start
     * opens a new one.
     */
    public static final class TimeTracker {
        public static void start() {
            if (SessionStartEvent.getStartTimeMillis() == 0) {
                SessionStartEvent.setStartTimeMillis(System.currentTimeMillis());
                SessionStartEvent.setStartNanoTime(System.nanoTime());
                new SessionStartEvent().send();
            }
        }

        public static void stop() {
            if (SessionStartEvent.getStartTimeMillis() > 0) {
                new SessionEndEvent().send();
                SessionStartEvent.setStartTimeMillis(0);
                SessionStartEvent.setStartNanoTime(0);
            }
        }
    }

    public static final class CollageItem {
        public final String guid;
        public final String itemType;

        /**
         * optString yields an empty string for missing keys, so guid and itemType are never null.
         */
        public CollageItem(final JSONObject object) {
            this.guid = object.optString("guid");
            this.itemType = object.optString("itemType");
        }

        public final boolean isCollage() {
            // Requires an exact, case-sensitive match of "Collages".
            return TextUtils.equals("Collages", itemType);
        }
    }

    public enum Server {
        PRODUCTION("production") {
            @Override
            public boolean isTestBed() {
                return false;
            }

            @Override
            public boolean isTestBedNetwork() {
                return false;
            }

            @Override
            public com.google.common.util.concurrent.ListenableFuture<String> activate(final boolean activate) {
                ConsultationModeUnit.setPreviewMode(isTestBed());
                return super.activate(true);
            }

        },
        TEST_BED("testbed") {
            @Override
            public boolean isTestBed() {
                return true;
            }

            @Override
            public boolean isTestBedNetwork() {
                return true;
            }

            @Override
            public com.google.common.util.concurrent.ListenableFuture<String> activate(final boolean enabled) {
                ConsultationModeUnit.setPreviewMode(isTestBed());
                return super.activate(enabled);
            }
        },
        NONE("") {
            @Override
            public com.google.common.util.concurrent.ListenableFuture<String> activate(final boolean activate) {
                ConsultationModeUnit.setPreviewMode(isTestBed());
                return super.activate(activate);
            }
        };

        public final String name;

        /**
         * Matching is exact and case-sensitive. Unknown names and null fall through to NONE, and
         * the empty string also maps to NONE because that is NONE's name.
         */
        public static Server fromName(String name) {
            for (Server server : values()) {
                if (server.name.equals(name))
                    return server;
            }
            return NONE;
        }

        private Server(final String name) {
            this.name = name;
        }

        /**
         * Only NONE uses these defaults, which follow the network API's current server. PRODUCTION
         * and TEST_BED return fixed answers.
         */
        public boolean isTestBed() {
            return YMKNetworkAPI.isTestBedServer();
        }

        public boolean isTestBedNetwork() {
            return YMKNetworkAPI.isTestBedServer();
        }

        public com.google.common.util.concurrent.ListenableFuture<String> activate(boolean activate) {
            logInfo(TAG, "set up server to " + name + " activate is " + activate);
            setConsultationFlag(activate);
            return YMKNetworkAPI.initServer();
        }
    }

    public abstract static class IdleHelper {
        public final int delaySeconds;
        public boolean active;
        public IdleHelper(final int delaySeconds) {
            this.delaySeconds = delaySeconds;
        }

        public abstract Runnable createRunnable();

        public abstract String getTag();

        /**
         * A toast with the tag is shown on every start. The delay is given in seconds, so 5 posts
         * the runnable after 5000 ms.
         */
        public final void start() {
            ToastUtils.createBuilder().withDefaultStyle().withDefaultPosition().setMessage(getTag()).show();
            // stop removes whatever createRunnable returns. The earlier post is cancelled only if
            // createRunnable returns the same instance on every call.
            stop();
            active = true;
            Globals.postDelayed(createRunnable(), TimeUnit.SECONDS.toMillis(delaySeconds));
        }

        public final void stop() {
            Globals.removeCallbacks(createRunnable());
            active = false;
        }

        public final boolean isActive() {
            return delaySeconds != 0 && !active;
        }

    }
}
