/*
 * Builds a SKU metadata request as an RxJava Single, and the same object is the cancellation token
 * the fetch polls. A RequestSkuConfig, put together through its builder, holds every option.
 * requestSkuMetadataByStatus takes either SkuFetcher's tree query or the network-request flow from
 * createFlow. runWithRetry then subscribes that request on the given scheduler, retries it,
 * applies the server's reset and delete instructions, sorts SKUs by status and turns errors into a
 * failed Result2. A successful list is wrapped in a SkuMetadataGroup under the config's label,
 * while cancel and isCancelled share a volatile flag.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.pf.common.debug.NotAnError;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import app.content.LocaleHelper;

import com.pf.common.network.NetworkResponse;
import checks.Preconditions2;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.response.BeautyProfile;

import zenratro.SkuResponse;

import skucommon.CancellationToken;
import app.sku.Result2;

import app.util.CollectionUtils;

public final class RequestSkuTask implements CancellationToken {
    /**
     * Options read at every step; the same instance goes to SkuFetcher and, through createFlow, to
     * the cache write in applyCacheUpdate.
     */
    public final RequestSkuConfig settings;
    /**
     * Written by cancel and read by isCancelled. It is volatile so that a cancel made on one
     * thread is seen by a fetch polling from another, and nothing ever sets it back to false.
     */
    public volatile boolean canceled;

    public RequestSkuTask(@NonNull RequestSkuConfig settings) {
        this.settings = settings;
    }

    /**
     * Fills the builder with fixed options: normal priority, offline allowed only while
     * ConsultationModeUnit reports a brand change, the brand id from the consultation preferences,
     * and SkuManager2's pendingSkuIds as secret ids. That collection is stored by reference, so
     * ids added to it later are visible in this config. The given deviceId replaces the builder's
     * stored-locale default.
     */
    @NonNull
    public static RequestSkuTask create(@NonNull BeautyProfile callback,
                                        @NonNull String label,
                                        boolean isGeneric,
                                        @NonNull String deviceId) {
        RequestSkuConfig setting = new RequestSkuConfig
                .RequestSkuConfigBuilder()
                .setCallback(callback)
                .setPriority(NetworkTaskManager.TaskPriority.NORMAL)
                .setForceRefresh(true)
                .setOfflineAllowed(ConsultationModeUnit.hasBrandChanged())
                .setSkipCache(false)
                .setBrandId(QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId())
                .setSecretIds(SkuManager2.getInstance().pendingSkuIds)
                .setLabel(label)
                .setHeadless(true)
                .setIncludeGeneric(isGeneric)
                .setDeviceId(deviceId)
                .build();

        return new RequestSkuTask(setting);
    }

    @NonNull
    public Single<Result2<SkuMetadataGroup>> requestSkuMetadataByStatus(@NonNull Scheduler scheduler) {
        // A generic request needs a callback
        if(settings.isGeneric && settings.callback == null) {
            // The missing callback is logged with Log.wtf and returned as a NullPointerException
            // inside a Result2 instead of being thrown, so callers receive it through the same
            // Result2 path as network failures.
            NullPointerException exception = new NullPointerException();
            Log.wtf("SkuManager.RequestSkuTask", "requestSkuMetadataByStatus error", exception);
            return Single.just(new Result2<>(exception));
        }

        ConsultationModeUnit.logInfo("SkuManager", "begin query sku metadata, isGeneric= " + settings.isGeneric + ", brandId=" + settings.brandId + ", setting.secretIds=" + settings.secretIds);

        // Generic requests use SkuFetcher, which gets this task as its cancellation token. The
        // others use createFlow, whose SKU collection is wrapped by buildSkuResponse so that both
        // branches give runWithRetry a SkuUpdateResult.
        Single<SkuUpdateResult> netWorkUpdate = settings.isGeneric ? SkuFetcher.querySkuTreeWithMetadata(settings, this) :
                createFlow(settings).map(RequestSkuTask::buildSkuResponse);

        // Nothing is sent until the returned Single is subscribed, and the work then starts on the
        // given scheduler. Errors from the request chain arrive as a Result2 holding the
        // exception, because runWithRetry ends in onErrorReturn.
        return
        runWithRetry(netWorkUpdate, scheduler).map(this::wrapSkuResult);
    }

    /**
     * An error result is passed on with the same error. A value, which after checkSkuStatus holds
     * only the online SKUs, is grouped under settings.label. The raw Result2 parameter makes the
     * cast to Collection<SkuMetadata> unchecked, so a wrong element type would only fail where the
     * elements are used.
     */
    @NonNull
    private Result2<SkuMetadataGroup> wrapSkuResult(Result2 result2) throws Exception {
        if (!result2.hasValue()) {
            return new Result2<>(result2.getError());
        }

        final SkuMetadataGroup group = new SkuMetadataGroup(settings.label, (Collection<SkuMetadata>) result2.getValue());
        return new Result2<>(group);
    }

    /**
     * retry(2) sits before the two maps, so only the request Single is resubscribed, for at most
     * three attempts in all. Exceptions thrown by handleServerResponse or checkSkuStatus skip
     * retrying and go straight to onErrorReturn, which wraps them in a Result2. Moving retry below
     * the maps would rerun the cache reset and the delete marking on each attempt.
     */
    @NonNull
    public final Single<Result2<Collection<SkuMetadata>>> runWithRetry(@NonNull Single<SkuUpdateResult> request, @NonNull Scheduler scheduler) {
        return request.subscribeOn(scheduler)
                .retry(2L)
                .map(this::handleServerResponse)
                .map(this::checkSkuStatus)
                .onErrorReturn(Result2::new);
    }

    /**
     * Result of a successful request: the request label, stored in the field named guid, paired
     * with the SKUs that passed checkSkuStatus.
     */
    public static final class SkuMetadataGroup {
        public final String guid;
        public final Collection<SkuMetadata> metadataList;

        public SkuMetadataGroup(String guid, Collection<SkuMetadata> metadataList) {
            this.guid = guid;
            this.metadataList = metadataList;
        }
    }

    /**
     * Adapts the SKU collection from createFlow into the SkuUpdateResult type that runWithRetry
     * expects; the values of cleared and updatedIds come from SkuUpdateBuilder.
     */
    public static SkuUpdateResult buildSkuResponse(Collection xosList) throws Exception {
        SkuUpdateResult netList = new SkuUpdateResult.SkuUpdateBuilder(xosList).build();
        return netList;
    }

    /**
     * Carries out the server's housekeeping before the status checks. A cleared response first
     * resets SkuManager2's memory cache, then any updatedIds are marked deleted under this
     * request's label and cache policy. The SKU list itself is returned untouched for
     * checkSkuStatus.
     */
    private Collection handleServerResponse(@NonNull SkuUpdateResult response) throws Exception {
        ConsultationModeUnit.logInfo("SkuManager", "get all sku metadata from server, check if need reset or mark delete");

        if (response.cleared) {
            ConsultationModeUnit.logInfo("SkuManager", "reset SkuManager data");
            SkuManager2.getInstance().resetMemoryCache();
        }

        if (!CollectionUtils.isEmpty(response.updatedIds)) {
            ConsultationModeUnit.logInfo("SkuManager", "mark retired sku as deleted");
            // copyOf gives markSkusDeleted its own snapshot of the ids. Guava's ImmutableList
            // rejects null elements with a NullPointerException, which ends the chain in a failed
            // Result2.
            ImmutableList<String> markDeleteSkuGuidList = ImmutableList.copyOf(response.updatedIds);
            SkuManager2.markSkusDeleted(markDeleteSkuGuidList, settings.label, settings.cachePolicy);
        }
        ConsultationModeUnit.logInfo("SkuManager", "finish reset or mark delete, continue next flow");
        return response.skus;
    }

    /**
     * An empty input, as CollectionUtils.isEmpty judges it, is raised as
     * TemplateNotFoundException. This test looks only at the input, so a list whose SKUs are all
     * out of date or not found still ends as a successful, empty result.
     */
    private Result2<Collection<SkuMetadata>> checkSkuStatus(@NonNull Collection skuMetaDatas) throws Exception {
        if(CollectionUtils.isEmpty(skuMetaDatas)) {
            throw new YMKNetworkAPI.TemplateNotFoundException("GetSkusResponse is null");
        }

        Collection<SkuMetadata> onlineSkuMetaDatas = new ArrayList<>();
        Collection<SkuMetadata> outdateSkuMetaDatas = new ArrayList<>();
        Collection<String> notFoundSkuIds = new LinkedList<>();
        ConsultationModeUnit.logInfo("SkuManager", "begin check sku metadata status");
        // Each SKU goes to at most one bucket: OK splits on SkuManager2.isOutOfDate, NOT_FOUND
        // collects the guid, NOT_SUPPORT aborts the whole check at that SKU, and any other status
        // is dropped. For example, OK fresh, NOT_FOUND and OK stale give one online, one not-found
        // and one outdated SKU. With isForceRefresh set, the not-found guid fails the request
        // before the stale SKU is marked deleted in SkuManager2, although its setDeleted flag is
        // already set.
        for (SkuMetadata skuMetaData : ((Collection<SkuMetadata>) skuMetaDatas)) {
            switch (skuMetaData.getStatusCode()) {
                case OK:
                    if (SkuManager2.isOutOfDate(skuMetaData, settings.isSkipCache)) {
                        // Mark out-of-date sku as deleted
                        skuMetaData.setDeleted(true);
                        outdateSkuMetaDatas.add(skuMetaData);
                    } else {
                        onlineSkuMetaDatas.add(skuMetaData);
                    }
                    break;
                case NOT_FOUND:
                    notFoundSkuIds.add(skuMetaData.getSkuGuid());
                    break;
                case NOT_SUPPORT:
                    throw new YMKNetworkAPI.TemplateNotSupportException(skuMetaData.toString());
                default:
                    break;
            }
        }
        ConsultationModeUnit.logInfo("SkuManager", "finish check sku metadata status");

        // Not-found guids are always logged as errors but fail the request only when
        // isForceRefresh is set; otherwise the found SKUs are returned and the missing ones are
        // simply absent.
        if (!notFoundSkuIds.isEmpty()) {
            Log.error("SkuManager.RequestSkuTask", "sku not found: " + notFoundSkuIds);
            if (settings.isForceRefresh) {
                throw new YMKNetworkAPI.TemplateNotFoundException(notFoundSkuIds.toString());
            }
        }

        // Stale SKUs are flagged on the object above and recorded as deleted in SkuManager2 under
        // the same label and cache policy as the server's updatedIds. They never appear in the
        // returned list.
        if (!CollectionUtils.isEmpty(outdateSkuMetaDatas)) {
            ImmutableList<String> skuGuids = ImmutableList.copyOf(Collections2.transform(outdateSkuMetaDatas, SkuMetadata::getSkuGuid));
            // Mark out-dated sku as deleted
            SkuManager2.markSkusDeleted(skuGuids, settings.label, settings.cachePolicy);
        }
        ConsultationModeUnit.logInfo("SkuManager", "return sku metadata and wrap in Result");
        return new Result2<>(onlineSkuMetaDatas);
    }

    /**
     * Uses a CachedNetworkRequest when isRetryOnFailure is set and a plain NetworkRequest
     * otherwise. It plugs in createCacheFlow as the cache step and the config's priority, then
     * reduces the response to its SKU metadata collection. How each request class uses the cache
     * flow is decided in Factory.
     */
    public static Single<Collection<SkuMetadata>> createFlow(RequestSkuConfig settings) {
        return (settings.isRetryOnFailure ?
                new Factory.CachedNetworkRequest(settings) :
                new Factory.NetworkRequest(settings))
                .setCacheFlow(upstream -> createCacheFlow(settings, upstream))
                .setPriority(settings.priority)
                .toSingle()
                .map(RequestSkuTask::extractSkuCollection);
    }

    /**
     * Maps each network response to a Runnable that writes it to the cache; the write happens only
     * when the request class runs that Runnable, not while this map executes.
     */
    public static SingleSource<Runnable> createCacheFlow(RequestSkuConfig settings, Single<NetworkResponse> netAPIFlow) {
        return netAPIFlow.map(response -> createCacheRunnable(settings, response));
    }

    public static Runnable createCacheRunnable(RequestSkuConfig settings, NetworkResponse response) throws Exception {
        return () -> applyCacheUpdate(response, settings);
    }

    /**
     * The body must be a SkuResponse; any other type throws ClassCastException. That error is
     * retried with the rest of the request and, if it persists, ends in a failed Result2.
     */
    public static Collection extractSkuCollection(NetworkResponse resp) throws Exception {
        return ((SkuResponse) resp.getBody()).getSkuMetadata();
    }

    /**
     * Polled during a generic fetch, since SkuFetcher gets this task as its token, and each check
     * is logged. A generic request also counts as cancelled while SkuManager2's
     * genericDownloadBlocked flag is set, even if cancel was never called. It stops counting as
     * cancelled once that flag clears, unless cancel has set the flag here.
     */
    @Override
    public boolean isCancelled() {
        boolean ignoreGenericSkuDownload = settings.isGeneric && SkuManager2.getInstance().genericDownloadBlocked.get();
        ConsultationModeUnit.logInfo("SkuManager", "check canceled=" + canceled + ", ignoreGenericSkuDownload=" + ignoreGenericSkuDownload);
        return canceled || ignoreGenericSkuDownload;
    }

    /**
     * Only sets the flag, so a generic fetch sees it only when it next calls isCancelled. The
     * createFlow path is given settings but not this task, so the flag never reaches it.
     */
    public void cancel() {
        ConsultationModeUnit.logWarning("SkuManager", "cancel request sku metadata!", new NotAnError());
        canceled = true;
    }

    /**
     * Writes the response's SKU entries, together with the config's genericIds, to the cache
     * unless SkuManager2 reports a locale mismatch for settings.deviceId. In that case the
     * response still flows on to the caller, but nothing is cached.
     */
    public static void applyCacheUpdate(NetworkResponse response, RequestSkuConfig settings) {
        SkuResponse skuResponse = (SkuResponse) response.getBody();
        if(!SkuManager2.isLocaleMismatch(settings.deviceId)) {
            SkuCacheHelper.cacheSkuEntries(skuResponse.getSkuEntries(), settings.genericIds, settings);
        }
    }

    /**
     * Unchanging option set read by the task, the cache step and SkuFetcher. Every field except
     * profileKey is filled through a static builder getter, and each getter's body, not its name,
     * decides which builder field lands where, so trace the getter before changing a mapping.
     */
    public static final class RequestSkuConfig {
        public final BeautyProfile callback;
        public final String brandId;
        public final Collection<String> secretIds;
        public final Collection<String> excludeIds;
        public final Collection<String> genericIds;
        public final boolean isGeneric;
        public final boolean isForceRefresh;
        public final boolean isSkipCache;
        public final boolean isAllowRetry;
        public final boolean isIgnoreStatus;
        public final NetworkTaskManager.TaskPriority priority;
        public final String label;
        public final boolean isIncludeGeneric;
        public final boolean isRetryOnFailure;
        public final boolean isOfflineAllowed;
        public final String deviceId;
        @SkuMetadata.SOURCE_TYPE public final String sourceType;
        public final NetworkTaskHelper.NetworkTaskContext cachePolicy;
        public final float scale;
        public final String profileKey;

        /**
         * Collections are taken by reference, so a collection that was passed to the builder and
         * is changed later changes this config too.
         */
        public RequestSkuConfig(RequestSkuConfigBuilder builder) {
            callback = builder.getCallback(builder);
            brandId = builder.getBrandId(builder);
            secretIds = builder.getSecretIds(builder);
            excludeIds = builder.getExcludeIds(builder);
            genericIds = builder.getGenericIds(builder);
            isGeneric = builder.isHeadless(builder);
            isIgnoreStatus = builder.isSkipCache(builder);
            isForceRefresh = builder.isAllowRetry(builder);
            isSkipCache = builder.isIgnoreStatus(builder);
            isAllowRetry = builder.isForceRefresh(builder);
            priority = builder.getPriority(builder);
            label = builder.getLabel(builder);
            isIncludeGeneric = builder.isIncludeGeneric(builder);
            isRetryOnFailure = builder.isRetryOnFailure(builder);
            isOfflineAllowed = builder.isOfflineAllowed(builder);
            deviceId = builder.getDeviceId(builder);
            sourceType = builder.getSourceType(builder);
            cachePolicy = builder.getCachePolicy(builder);
            scale = builder.getScale(builder);
            profileKey = builder.profileKey;
        }

        /**
         * Fluent builder whose setters return this. build may be called more than once, and every
         * config shares the builder's current collection objects. Defaults are an empty brand id
         * and empty id sets, headless on, NORMAL priority, DOWNLOAD source type, the default
         * network context and TemplateUtils.DEFAULT_SCALE.
         */
        public final static class RequestSkuConfigBuilder {
            public BeautyProfile callback;
            public String brandId = "";
            public Collection<String> secretIds = Collections.emptySet();
            public Collection<String> requiredIds = Collections.emptySet();
            public Collection<String> excludeIds = Collections.emptySet();
            public boolean forceRefresh;
            public boolean skipCache;
            public boolean headless = true;
            public boolean useGenericSkus;
            public boolean ignoreStatus;
            public boolean allowRetry;
            public boolean includeGeneric;
            public boolean offlineAllowed;
            public String label;
            public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
            /**
             * Read once when the builder is created, so a locale change after that needs locale or
             * setDeviceId to reach the config.
             */
            public String deviceId = LocaleHelper.getStoredLocale();
            @SkuMetadata.SOURCE_TYPE public String sourceType = "DOWNLOAD";
            public NetworkTaskHelper.NetworkTaskContext cachePolicy = NetworkTaskHelper.defaultContext();
            public float scale = TemplateUtils.DEFAULT_SCALE;
            public String profileKey = "";

            public RequestSkuConfigBuilder() {}

            /**
             * Starts from an existing config so that a caller can change a few options and build
             * again; collections are shared with that config, not copied.
             */
            public RequestSkuConfigBuilder(RequestSkuConfig requestSkuConfig) {
                this.callback = requestSkuConfig.callback;
                this.brandId = requestSkuConfig.brandId;
                this.secretIds = requestSkuConfig.secretIds;
                this.requiredIds = requestSkuConfig.excludeIds;
                this.excludeIds = requestSkuConfig.genericIds;
                this.forceRefresh = requestSkuConfig.isGeneric;
                this.skipCache = requestSkuConfig.isSkipCache;
                this.headless = requestSkuConfig.isForceRefresh;
                this.useGenericSkus = requestSkuConfig.isIgnoreStatus;
                this.ignoreStatus = requestSkuConfig.isAllowRetry;
                this.priority = requestSkuConfig.priority;
                this.label = requestSkuConfig.label;
                this.includeGeneric = requestSkuConfig.isIncludeGeneric;
                this.allowRetry = requestSkuConfig.isRetryOnFailure;
                this.offlineAllowed = requestSkuConfig.isOfflineAllowed;
                this.deviceId = requestSkuConfig.deviceId;
                this.sourceType = requestSkuConfig.sourceType;
                this.cachePolicy = requestSkuConfig.cachePolicy;
                this.scale = requestSkuConfig.scale;
                this.profileKey = requestSkuConfig.profileKey;
            }

            public RequestSkuConfigBuilder setCallback(BeautyProfile callback) {
                this.callback = callback;
                return this;
            }

            public RequestSkuConfigBuilder setBrandId(@NonNull String brandId) {
                this.brandId = brandId;
                return this;
            }

            public RequestSkuConfigBuilder setRequiredIds(@NonNull Collection<String> requiredIds) {
                this.requiredIds = requiredIds;
                return this;
            }

            public RequestSkuConfigBuilder setExcludeIds(@NonNull Collection<String> excludeIds) {
                this.excludeIds = excludeIds;
                return this;
            }

            public RequestSkuConfigBuilder setForceRefresh(boolean forceRefresh) {
                this.forceRefresh = forceRefresh;
                return this;
            }

            public RequestSkuConfigBuilder setSkipCache(boolean skipCache) {
                this.skipCache = skipCache;
                return this;
            }

            /**
             * Also resets cachePolicy, so whichever of setUseGenericSkus and setCachePolicy or
             * context is called last wins. For example, setCachePolicy(x) followed by
             * setUseGenericSkus(false) leaves the default context, not x.
             */
            public RequestSkuConfigBuilder setUseGenericSkus(boolean useGenericSkus) {
                this.useGenericSkus = useGenericSkus;
                this.cachePolicy = useGenericSkus ? NetworkTaskHelper.genericContext() : NetworkTaskHelper.defaultContext();
                return this;
            }

            public RequestSkuConfigBuilder setHeadless(boolean headless) {
                this.headless = headless;
                return this;
            }

            public RequestSkuConfigBuilder setIgnoreStatus(boolean ignoreStatus) {
                this.ignoreStatus = ignoreStatus;
                return this;
            }

            public RequestSkuConfigBuilder setAllowRetry(boolean allowRetry) {
                this.allowRetry = allowRetry;
                return this;
            }

            public RequestSkuConfigBuilder setIncludeGeneric(boolean includeGeneric) {
                this.includeGeneric = includeGeneric;
                return this;
            }

            public RequestSkuConfigBuilder setOfflineAllowed(boolean offlineAllowed) {
                this.offlineAllowed = offlineAllowed;
                return this;
            }

            public RequestSkuConfigBuilder setLabel(@NonNull String label) {
                this.label = label;
                return this;
            }

            public RequestSkuConfigBuilder setSecretIds(@NonNull Collection<String> secretIds) {
                this.secretIds = secretIds;
                return this;
            }

            public RequestSkuConfigBuilder setPriority(NetworkTaskManager.TaskPriority priority) {
                this.priority = priority;
                return this;
            }

            public RequestSkuConfigBuilder setDeviceId(String deviceId) {
                this.deviceId = deviceId;
                return this;
            }

            public RequestSkuConfigBuilder setSourceType(@SkuMetadata.SOURCE_TYPE String sourceType) {
                this.sourceType = sourceType;
                return this;
            }

            public RequestSkuConfigBuilder setCachePolicy(@NonNull NetworkTaskHelper.NetworkTaskContext cachePolicy) {
                this.cachePolicy = Preconditions2.checkNotNull(cachePolicy);
                return this;
            }

            public RequestSkuConfigBuilder setScale(float scale) {
                this.scale = scale;
                return this;
            }
            
            public RequestSkuConfig build() {
                return new RequestSkuConfig(this);
            }

            // ---- The names SkuManager2 builds its queries with ----

            /** The SKUs to ask the server for (the request's guids). */
            public RequestSkuConfigBuilder guids(@NonNull Collection<String> guids) {
                return setRequiredIds(guids);
            }

            /** Narrows the request to these SKUs (those not answered from the cache); empty keeps guids. */
            public RequestSkuConfigBuilder requestGuids(@NonNull Collection<String> guids) {
                // For example, guids([a, b]) followed by requestGuids([b]) asks for [b] only,
                // while requestGuids([]) leaves [a, b].
                return guids.isEmpty() ? this : setRequiredIds(guids);
            }

            /** The SKUs whose cached rows are looked up (queryCachedGuids). */
            public RequestSkuConfigBuilder lookupGuids(@NonNull Collection<String> guids) {
                return setSecretIds(guids);
            }

            /** Out-of-date SKUs are kept (and the server skips its status filter). */
            public RequestSkuConfigBuilder ignoreExpiry(boolean ignoreExpiry) {
                return setSkipCache(ignoreExpiry);
            }

            public RequestSkuConfigBuilder priority(NetworkTaskManager.TaskPriority priority) {
                return setPriority(priority);
            }

            /** The SKU language: the request's lang and the cache it is written to. */
            public RequestSkuConfigBuilder language(String language) {
                // Sets the same label field as setLabel, which later keys the SkuMetadataGroup and
                // the delete marking in SkuManager2.
                this.label = language;
                return this;
            }

            public RequestSkuConfigBuilder locale(String locale) {
                return setDeviceId(locale);
            }

            public RequestSkuConfigBuilder context(@NonNull NetworkTaskHelper.NetworkTaskContext context) {
                return setCachePolicy(context);
            }

            /** The status key the cached SKU list was fetched with (the status request's key). */
            public RequestSkuConfigBuilder profileKey(@Nullable String profileKey) {
                // A null key becomes an empty string, so a config built after this call never has
                // a null profileKey.
                this.profileKey = profileKey == null ? "" : profileKey;
                return this;
            }

            /**
             * Static accessors that the config constructor calls as builder.getX(builder), passing
             * the builder to itself.
             */
            public static BeautyProfile getCallback(RequestSkuConfigBuilder instance) {
                return instance.callback;
            }

            public static String getBrandId(RequestSkuConfigBuilder instance) {
                return instance.brandId;
            }

            public static Collection<String> getExcludeIds(RequestSkuConfigBuilder instance) {
                return instance.requiredIds;
            }

            public static Collection<String> getSecretIds(RequestSkuConfigBuilder instance) {
                return instance.secretIds;
            }

            public static Collection<String> getGenericIds(RequestSkuConfigBuilder instance) {
                return instance.excludeIds;
            }

            public static boolean isHeadless(RequestSkuConfigBuilder instance) {
                return instance.forceRefresh;
            }

            public static boolean isIgnoreStatus(RequestSkuConfigBuilder instance) {
                return instance.skipCache;
            }

            public static boolean isAllowRetry(RequestSkuConfigBuilder instance) {
                return instance.headless;
            }

            public static boolean isSkipCache(RequestSkuConfigBuilder instance) {
                return instance.useGenericSkus;
            }

            public static boolean isForceRefresh(RequestSkuConfigBuilder instance) {
                return instance.ignoreStatus;
            }

            public static NetworkTaskManager.TaskPriority getPriority(RequestSkuConfigBuilder instance) {
                return instance.priority;
            }

            public static String getLabel(RequestSkuConfigBuilder instance) {
                return instance.label;
            }

            public static boolean isIncludeGeneric(RequestSkuConfigBuilder instance) {
                return instance.includeGeneric;
            }

            public static boolean isRetryOnFailure(RequestSkuConfigBuilder instance) {
                return instance.allowRetry;
            }

            public static boolean isOfflineAllowed(RequestSkuConfigBuilder instance) {
                return instance.offlineAllowed;
            }

            public static String getDeviceId(RequestSkuConfigBuilder instance) {
                return instance.deviceId;
            }

            @SkuMetadata.SOURCE_TYPE
            public static String getSourceType(RequestSkuConfigBuilder instance) {
                return instance.sourceType;
            }

            public static NetworkTaskHelper.NetworkTaskContext getCachePolicy(RequestSkuConfigBuilder instance) {
                return instance.cachePolicy;
            }

            public static float getScale(RequestSkuConfigBuilder instance) {
                return instance.scale;
            }
        }
    }
}
