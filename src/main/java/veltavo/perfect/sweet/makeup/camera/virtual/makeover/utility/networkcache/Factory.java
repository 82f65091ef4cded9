/*
 * Wraps the app's server calls as request objects and static one-call methods, each ending in an
 * RxJava Single. A CachedRequest gets its RequestTask.Builder from task() and its CacheHandler
 * from cacheHandler(). build() passes both the handler and the network Single to the chosen
 * CacheStrategies.Strategy. Request subclasses report a missing, expired cache and convert
 * nothing. HandledRequest takes a ready task and handler in its constructor. The SKU requests,
 * GetMakeupItemsBuilder and ServerEnvLoader skip this path: they submit an HttpRequestTask
 * straight to the task manager and answer the whole NetworkResponse. Strategy, priority and
 * activity are plain fields, set before build() and read when it runs.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.cj.CjRequestParam;
import app.cache.CachePolicy;
import app.cache.strategies.AdsCacheStrategy;
import app.cache.strategies.BrandActivationCacheStrategy;
import app.cache.strategies.CloudSettingsCacheStrategy;
import app.cache.strategies.ConfigJsonCacheStrategy;
import app.cache.strategies.CustomerResultCacheStrategy;
import app.cache.strategies.FilmCacheStrategy;
import app.cache.strategies.JsonPayloadCacheStrategy;
import app.cache.strategies.MakeupItemMetadataCacheStrategy;
import app.cache.strategies.ResultCacheStrategy;
import app.cache.strategies.ResultPagesCacheStrategy;
import app.cache.strategies.SubscriptionIdsCacheStrategy;
import app.content.CacheConfig;
import app.download.cache.ListJoiner;
import app.makeup.MakeupCategory;
import app.metadata.BeautyFilm;
import app.net.SneakyThrow;
import app.network.request.AgingHomeRequest;
import app.network.request.AgingUploadRequest;
import app.network.request.AiRecommendProductsRequest;
import app.network.request.AnimatedCategoryRequest;
import app.network.request.HotCategoryRequest;
import app.response.HotCategoryResponse;
import app.network.request.BipaRequests;
import app.network.request.BrandPayloadRequests;
import app.network.request.BrandSwitchRequests;
import app.network.request.CaseResultRequests;
import app.network.request.ChannelTypesRequest;
import app.network.request.CjEventRequest;
import app.network.request.CloudSettingsRequest;
import app.network.request.ContentVersionRequests;
import app.network.request.DalveTroRequest;
import app.network.request.EditorPicksRequests;
import app.network.request.EnvsRequests;
import app.network.request.AibaUploadRequest;
import app.network.request.ServerTimestampRequests;
import app.network.request.FaceAgingApiKeyRequests;
import app.network.request.FaceAgingTokenRequest;
import app.network.request.HowToRequest;
import app.network.request.LauncherLookRequest;
import app.network.request.ListRequestTasks;
import app.network.request.LookCategoryRequests;
import app.network.request.NameListRequests;
import app.network.request.NftLookRequest;
import app.network.request.ProductCategoryOrderRequests;
import app.network.request.ProductInfoByGuidsRequest;
import app.network.request.PromoteItemsRequest;
import app.network.request.PromotionUpgradeRequest;
import app.network.request.PurposeRequest;
import app.network.request.S3FileUploader;
import app.network.request.StoreRequest;
import app.network.request.SubscriptionRequests;
import app.network.request.ToolCategoryRequests;
import app.network.request.UploadForAiRequest;
import app.network.request.WinkyLuxRequests;
import app.response.AdStatusResponse;
import app.response.AgingResponse;
import app.response.ApiResponse;
import app.response.BeautyFilmListResponse;
import app.response.BeautyProfile;
import app.response.BrandListResponse;
import app.response.ButtonPostResponse;
import app.response.CategoryListResponse;
import app.response.CategoryOrderResponse;
import app.response.CategoryResponse;
import app.response.ContentCategoryResponse;
import app.response.CollageTemplatesResponse;
import app.response.ColorResponse;
import app.response.ContentListResponse;
import app.response.CustomerIconResponse;
import app.response.DalveTroListResponse;
import app.response.EffectTreeResponse;
import app.response.KeyData;
import app.response.RecommendationResponse;
import app.response.ServerTimestamp;
import app.response.TokenResponse;
import app.response.FileListResponse;
import app.response.GetDeviceInfoResponse;
import app.response.GetTreeResponse;
import app.response.GsonBaseResponse;
import app.response.ItemListResponse;
import app.response.ItemListResponse2;
import app.response.ItemsResponse2;
import app.response.KeyData;
import app.response.LuxuryStatus;
import app.response.MakeupItemListResponse;
import app.response.MessageGuidsResponse;
import app.response.NestedPriceResponse;
import app.response.NftInfoResponse;
import app.response.PageMapResponse;
import app.response.PriceResponse;
import app.response.PrivacyConsent;
import app.response.ProductInfoResponse;
import app.response.ProductResponse;
import app.response.ProductResponse2;
import app.response.PurchaseListResponse;
import app.response.PurchaseResponse;
import app.response.ResultResponse;
import app.response.ShopItemListResponse;
import app.response.ShoppingLinkResponse;
import app.response.SkuListResponse;
import app.response.StatusResponse;
import app.response.StoreSettingResponse;
import app.response.TokenResponse;
import app.response.TemplateListResponse3;
import app.response.TreeResponse;
import app.response.UrlResponse;
import app.response.UuidResponse;
import app.response.ValueListResponse;
import app.response.VendorListResponse;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetDalveTroList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetMakeupItemByGuids;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetMakeupItemList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetAdsResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCaseResultResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetLauncherFeedResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetPromotionUpgradeResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetResultPagesResponse;
import com.torletro.youcammakeup.kernelctrl.sku.RequestSkuTask;
import com.google.common.collect.Collections2;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.reflect.TypeToken;
import com.pf.common.network.HttpRequestTask;
import com.pf.common.network.NetworkResponse;
import com.pf.common.network.NetworkTaskBuilder;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.CacheStrategies;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import network.NetworkTaskProvider;
import zenratro.ProductListResponse;
import zenratro.ProductRequestFactory;
import zenratro.ProductSummaryResponse;
import zenratro.SkuRequests;

/**
 * The app's server requests as objects: each names its task, the cache strategy picks whether the
 * answer comes from the network or a cache, and build() gives the answer as a Single.
 */
public final class Factory {

    /**
     * Only static methods and nested types live here, so the private constructor keeps anyone from
     * making an instance.
     */
    private Factory() {
    }

    /**
     * Most RequestTask builders in this file are made here. It pairs the provider, which produces
     * the ApiRequest, with the converter, which turns the server's body into T. Nothing is sent
     * until the builder is submitted.
     */
    public static <T> RequestTask.Builder<T> create(@NonNull RequestProvider provider, @NonNull ResponseConverter<T> converter) {
        return new RequestTask.Builder<>(provider, converter);
    }

    /**
     * Alias of create with the same arguments, kept so callers using this name get the identical
     * builder.
     */
    public static <T> RequestTask.Builder<T> newTaskBuilder(@NonNull RequestProvider provider, @NonNull ResponseConverter<T> converter) {
        return create(provider, converter);
    }

    /**
     * Another alias of create; it adds no settings of its own.
     */
    public static <T> RequestTask.Builder<T> createRequestBuilder(@NonNull RequestProvider provider, @NonNull ResponseConverter<T> converter) {
        return create(provider, converter);
    }

    /**
     * Sends the task through the app's task manager (after init), answering on the IO threads.
     */
    public static <T> Single<T> submit(@NonNull RequestTask.Builder<T> task) {
        // The builder submits itself. It is handed the manager from NetworkTaskProvider and
        // Schedulers.io(), so the manager must be available whenever build() or network() runs.
        return task.submit(NetworkTaskProvider.getTaskManager(), Schedulers.io());
    }

    /**
     * A request for N whose answer reaches callers as R: the cache handler turns (and keeps) what
     * the server sends into what callers read, and the strategy decides when the kept answer is
     * used.
     */
    public abstract static class CachedRequest<R, N> {
        /**
         * DELAY_ONE is the default for every request. Constructors that must always hit the server
         * overwrite it with ALWAYS_NETWORK, and callers can change it through cacheStrategy or its
         * aliases before build().
         */
        public CacheStrategies.Strategy strategy = CacheStrategies.Strategy.DELAY_ONE;
        /**
         * The priority is copied onto the task builder in network() each time it runs. It is not
         * fixed when the request is constructed.
         */
        public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        /**
         * A null activity means network() attaches no lifecycle activity to the task.
         */
        @Nullable
        public Activity activity;

        /**
         * network() calls this on every build. Subclasses of Request create a new builder per
         * call, while HandledRequest returns the one builder it was constructed with.
         */
        @NonNull
        public abstract RequestTask.Builder<N> task();

        /**
         * build() calls this on every run. The strategy receives whatever handler it returns, so a
         * subclass that creates a new handler each time gets no shared state between builds from
         * here.
         */
        @NonNull
        public abstract CacheStrategies.CacheHandler<R, N> cacheHandler();

        /**
         * The single place the strategy field is written through the fluent API; the four aliases
         * below forward here. It returns the base type, so chaining loses subclass-only methods
         * unless the caller casts.
         */
        public CachedRequest<R, N> cacheStrategy(@NonNull CacheStrategies.Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        /**
         * This and the next three setters only forward to cacheStrategy, so they behave the same
         * in every case.
         */
        public CachedRequest<R, N> setCacheStrategy(@NonNull CacheStrategies.Strategy strategy) {
            return cacheStrategy(strategy);
        }

        public CachedRequest<R, N> setStrategy(@NonNull CacheStrategies.Strategy strategy) {
            return cacheStrategy(strategy);
        }

        public CachedRequest<R, N> withStrategy(@NonNull CacheStrategies.Strategy strategy) {
            return cacheStrategy(strategy);
        }

        public CachedRequest<R, N> strategy(@NonNull CacheStrategies.Strategy strategy) {
            return cacheStrategy(strategy);
        }

        /**
         * Without the cache every call asks the server.
         */
        public CachedRequest<R, N> setCacheEnabled(boolean enabled) {
            // Only a false flag changes anything. Passing true keeps whatever strategy is already
            // set, so it does not bring DELAY_ONE back after a constructor chose ALWAYS_NETWORK.
            if (!enabled) {
                strategy = CacheStrategies.Strategy.ALWAYS_NETWORK;
            }
            return this;
        }

        /**
         * Stores the priority for the next network() call and returns this for chaining.
         */
        public CachedRequest<R, N> priority(@NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * A null priority keeps the one set.
         */
        public CachedRequest<R, N> setPriority(@Nullable NetworkTaskManager.TaskPriority priority) {
            // For example, setPriority(null) on a request set to HIGH leaves HIGH in place. A
            // non-null value goes through priority().
            return priority == null ? this : priority(priority);
        }

        /**
         * Alias that forwards to withActivity, including a null that clears the field.
         */
        public CachedRequest<R, N> setActivity(@Nullable Activity activity) {
            return withActivity(activity);
        }

        /**
         * The request is dropped when the activity goes away.
         */
        public CachedRequest<R, N> withActivity(@Nullable Activity activity) {
            // Only the field is set here. The activity is attached to the task inside network(),
            // and a null clears any earlier activity.
            this.activity = activity;
            return this;
        }

        /**
         * The server's answer, not through the cache.
         */
        public Single<N> network() {
            // task() is called fresh here, so any inputs a subclass reads in task() are read at
            // this moment. The stored priority is applied before submission.
            RequestTask.Builder<N> task = task().setPriority(priority);
            // Skipped when no activity was given, so the task runs with no lifecycle binding.
            if (activity != null) {
                task.setLifecycleActivity(activity);
            }
            // The task goes out through the shared submit, which supplies the app's task manager
            // and the IO scheduler.
            return submit(task);
        }

        /**
         * network() is called before the strategy sees the handler, so task() runs on every
         * build() whatever the strategy then picks. The strategy receives the handler and that
         * Single and decides which answer reaches the caller.
         */
        public Single<R> build() {
            return strategy.request(cacheHandler(), network());
        }

        /**
         * This method and every alias through webApi return build() unchanged. Each call makes a
         * new Single with a new handler and task.
         */
        public Single<R> execute() {
            return build();
        }

        public Single<R> fetch() {
            return build();
        }

        public Single<R> query() {
            return build();
        }

        public Single<R> get() {
            return build();
        }

        public Single<R> send() {
            return build();
        }

        public Single<R> request() {
            return build();
        }

        public Single<R> load() {
            return build();
        }

        public Single<R> toSingle() {
            return build();
        }

        public Single<R> buildObservable() {
            return build();
        }

        public Single<R> toObservable() {
            return build();
        }

        public Single<R> webApi() {
            return build();
        }

        /**
         * The request as a NetworkTaskBuilder tied to the activity (its strategy and priority are
         * the builder's).
         */
        public NetworkTaskBuilder<R> create(@Nullable Activity activity) {
            // The request is captured in a local because inside the anonymous class `this` means
            // the NetworkTaskBuilder, not the request.
            final CachedRequest<R, N> request = this;
            // The anonymous builder's cacheStrategy, priority and activity fields belong to
            // NetworkTaskBuilder. Callers set them on the builder, and the request reads them only
            // when the builder's build() runs.
            NetworkTaskBuilder<R> builder = new NetworkTaskBuilder<R>() {
                @Override
                public Single<R> build() {
                    // The builder's values are written onto this request before building, so they
                    // replace the request's own strategy, priority and activity. A later direct
                    // build() on the request keeps them too. this.activity here is the builder's
                    // field.
                    return request.cacheStrategy(cacheStrategy).priority(priority).withActivity(this.activity).build();
                }
            };
            builder.setActivity(activity);
            return builder;
        }
    }

    /**
     * A request whose answer is not kept: every call asks the server (a kept answer is never
     * there, so each strategy falls through to the network).
     */
    public abstract static class Request<T> extends CachedRequest<T, T> {
        /**
         * Every Request subclass inherits this handler unless it overrides it.
         * BrandActivationRequest is one that does.
         */
        @NonNull
        @Override
        public CacheStrategies.CacheHandler<T, T> cacheHandler() {
            // A new handler is made on every call, so no answer carries over from one build to the
            // next.
            return new CacheStrategies.AbstractCacheHandler<T, T>() {
                @Override
                public ListenableFuture<T> getCached() {
                    // The cached answer fails at once with CacheMissingException, so no strategy
                    // can get a stored value from this handler.
                    return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
                }

                @Override
                public CachePolicy getState() {
                    // Reports the cache as expired on every call.
                    return new CachePolicy.Builder().expired(true).build();
                }

                @Override
                public T convert(T response) {
                    // The network answer is passed through untouched, because the cached type and
                    // the network type are both T.
                    return response;
                }
            };
        }
    }

    /**
     * A request whose handler converts what the server sends.
     */
    public static class HandledRequest<R, N> extends CachedRequest<R, N> {
        /**
         * The same builder instance is returned by every task() call. network() sets priority and
         * lifecycle activity on that shared object, so settings from an earlier build stay on it.
         */
        public final RequestTask.Builder<N> task;
        /**
         * The handler is also shared by every build of this request, unlike Request, which makes a
         * new one each time.
         */
        public final CacheStrategies.CacheHandler<R, N> handler;

        /**
         * Neither argument is copied. The caller's builder and handler become this request's own.
         */
        public HandledRequest(@NonNull RequestTask.Builder<N> task, @NonNull CacheStrategies.CacheHandler<R, N> handler) {
            this.task = task;
            this.handler = handler;
        }

        @NonNull
        @Override
        public RequestTask.Builder<N> task() {
            // Returns the stored builder itself, not a copy.
            return task;
        }

        @NonNull
        @Override
        public CacheStrategies.CacheHandler<R, N> cacheHandler() {
            // Returns the stored handler; no new one is made per call.
            return handler;
        }
    }

    /**
     * Activates a brand (in-store consultation) on this device.
     */
    public static final class BrandActivationRequest extends Request<BrandActivationResponse> {
        /**
         * The brand, device description and advertising id are passed in this order to
         * createActivationTask each time task() runs.
         */
        public final String brandId;
        public final String deviceInfo;
        public final String advertisingId;

        /**
         * No strategy is set here, so it keeps the default DELAY_ONE. Its cacheHandler is
         * overridden, so unlike most Request subclasses its answer goes through a real cache
         * handler.
         */
        public BrandActivationRequest(@NonNull String brandId, @NonNull String deviceInfo, @NonNull String advertisingId) {
            this.brandId = brandId;
            this.deviceInfo = deviceInfo;
            this.advertisingId = advertisingId;
        }

        @NonNull
        @Override
        public RequestTask.Builder<BrandActivationResponse> task() {
            // The task and its parser both come from the BrandActivationRequest helper in the
            // request package. The fully qualified name is needed because this nested class has
            // the same simple name.
            return Factory.create(app.network.request.BrandActivationRequest.createActivationTask(brandId, deviceInfo, advertisingId),
                    app.network.request.BrandActivationRequest.activationResponseParser());
        }

        @NonNull
        @Override
        public CacheStrategies.CacheHandler<BrandActivationResponse, BrandActivationResponse> cacheHandler() {
            // A new BrandActivationCacheStrategy is made on every build. Any persistence happens
            // inside that handler, not in this class.
            return new BrandActivationCacheStrategy();
        }
    }

    /**
     * Moves this device from one brand to another.
     */
    public static final class UpdateBrandIdRequest extends Request<StatusResponse> {
        public final String currentBrandId;
        public final String newBrandId;

        public UpdateBrandIdRequest(@NonNull String currentBrandId, @NonNull String newBrandId) {
            this.currentBrandId = currentBrandId;
            this.newBrandId = newBrandId;
            // Forced to ALWAYS_NETWORK, so a brand switch always goes to the server. A later
            // setCacheEnabled(true) does not undo this.
            strategy = CacheStrategies.Strategy.ALWAYS_NETWORK;
        }

        @NonNull
        @Override
        public RequestTask.Builder<StatusResponse> task() {
            // The current brand id comes first and the new one second, in the same order as the
            // constructor arguments.
            return Factory.create(BrandSwitchRequests.brandSwitchTask(currentBrandId, newBrandId), BrandSwitchRequests.brandSwitchParser());
        }
    }

    /**
     * The brands a beauty-circle account may enter.
     */
    public static final class BrandListRequest extends Request<BrandListResponse> {
        public final String uniqueId;

        public BrandListRequest(@NonNull String uniqueId) {
            this.uniqueId = uniqueId;
            // Forced to ALWAYS_NETWORK so the brand list is asked for on every build.
            strategy = CacheStrategies.Strategy.ALWAYS_NETWORK;
        }

        @NonNull
        @Override
        public RequestTask.Builder<BrandListResponse> task() {
            // The lambda runs when the provider is asked for its request, not when this object is
            // built. The URL, common parameters and uniqueId are gathered at send time.
            return Factory.create(new NetworkRequestProvider(() -> {
                ApiRequest request = new ApiRequest(YMKNetworkAPI.getBrandListUrl());
                // Common parameters are added before uniqueId, so uniqueId comes after them on the
                // request.
                YMKNetworkAPI.addCommonParameters(request);
                request.addParameter("uniqueId", uniqueId);
                return request;
            }), new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<BrandListResponse>() {}));
        }
    }

    /**
     * The settings of a brand's store.
     */
    public static final class BrandDataRequest extends Request<StoreSettingResponse> {
        public final String brandId;
        public final String storeId;

        public BrandDataRequest(@NonNull String brandId, @NonNull String storeId) {
            this.brandId = brandId;
            this.storeId = storeId;
        }

        @NonNull
        @Override
        public RequestTask.Builder<StoreSettingResponse> task() {
            // This is the same task as StoreSettingBuilder, but here the answer passes through the
            // Request handler, which keeps nothing.
            return RequestBuilderHelper.fetchByPair(brandId, storeId);
        }
    }

    /**
     * Uploads a file for the AI services and answers where it can be fetched.
     */
    public static final class AiUploadRequest extends Request<UrlResponse> {
        public final File file;

        public AiUploadRequest(@NonNull File file) {
            this.file = file;
            // Uploads are never served from a cache, so the strategy is fixed to ALWAYS_NETWORK.
            strategy = CacheStrategies.Strategy.ALWAYS_NETWORK;
        }

        @NonNull
        @Override
        public RequestTask.Builder<UrlResponse> task() {
            // The file is sent as given, with no resizing, unlike FileUploadRequest.
            return Factory.create(UploadForAiRequest.createRequestTask(file), UploadForAiRequest.createResponseParser());
        }
    }

    /**
     * Uploads a photo no larger than size pixels on its longer side (scaled down into a copy
     * when it is larger).
     */
    public static final class FileUploadRequest extends Request<UrlResponse> {
        public final File file;
        public final int size;

        public FileUploadRequest(@NonNull File file, int size) {
            this.file = file;
            this.size = size;
            // Like every upload here, it bypasses the cache through ALWAYS_NETWORK.
            strategy = CacheStrategies.Strategy.ALWAYS_NETWORK;
        }

        @NonNull
        @Override
        public RequestTask.Builder<UrlResponse> task() {
            // scaledFile() runs inside task(), which network() calls on every build. Each build
            // checks the image again and may write the scaled copy again.
            return Factory.create(UploadForAiRequest.createRequestTask(scaledFile()), UploadForAiRequest.createResponseParser());
        }

        public final File scaledFile() {
            // inJustDecodeBounds makes the first decode read only the width and height, so no
            // pixels are loaded just to measure the image.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            // If the bounds decode fails, Android leaves outWidth and outHeight at -1, so longer
            // is -1 and the original file is returned by the next check.
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            // A size of zero or less turns scaling off. For example, size 1024 with a 800x600
            // photo returns the original, while a 4000x3000 photo goes on to be scaled.
            if (size <= 0 || longer <= size) {
                return file;
            }
            // The full decode happens only once the image is known to be too large.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // A file that cannot be decoded is uploaded as it is rather than failing the request.
            if (bitmap == null) {
                return file;
            }
            // The longer side becomes exactly size. For 4000x3000 and size 1024, scale is 0.256,
            // giving Math.round results of 1024x768 with the aspect ratio kept.
            float scale = size / (float) longer;
            // The last argument, true, turns on bilinear filtering for the downscale.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // The copy is written next to the original, with size and the original name in its
            // file name, for example upload_1024_photo.jpg. A later build with the same size
            // overwrites it.
            File out = new File(file.getParentFile(), "upload_" + size + "_" + file.getName());
            // The copy is always JPEG at quality 90, whatever the source format.
            // Try-with-resources closes the stream on both paths.
            try (OutputStream stream = new FileOutputStream(out)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } catch (IOException e) {
                // On a write error the unscaled original is uploaded instead, so the request still
                // goes ahead.
                return file;
            }
            return out;
        }
    }

    /**
     * The app's cloud settings for this country.
     */
    public static final class SettingRequest extends Request<GetCloudSettingsResponse> {
        @NonNull
        @Override
        public RequestTask.Builder<GetCloudSettingsResponse> task() {
            // The cloud settings task is built in CloudSettingsRequest. This Request keeps no
            // answer, unlike getCloudSettings further down, which uses a handler.
            return CloudSettingsRequest.createCloudSettingsRequestTask();
        }
    }


    // ---- status, trees and the other answers the app keeps ---------------------------------

    /**
     * The server's status of the cached content (getStatus), kept an hour; key is the profile
     * whose status is asked (empty for the app's own).
     */
    public static class StatusRequest extends HandledRequest<BeautyProfile, BeautyProfile> {
        public StatusRequest() {
            // The no-key form uses the empty string, which statusTask leaves out of the request.
            this("");
        }

        public StatusRequest(@NonNull String key) {
            // The task builder is made once here and shared by every build. A new
            // GetStatusDataHandler is made for each StatusRequest.
            super(statusTask(key), new GetStatusDataHandler());
        }

        public static RequestTask.Builder<BeautyProfile> statusTask(@NonNull String key) {
            return Factory.create(new NetworkRequestProvider(() -> {
                ApiRequest request = new ApiRequest(YMKNetworkAPI.getStatusUrl());
                YMKNetworkAPI.addCommonParameters(request);
                // The language is read each time the provider runs, so a language change affects
                // later sends of the same request.
                request.addParameter("lang", Value.getLanguage());
                // Only a non-empty key is sent. The key must not be null, because isEmpty() is
                // called on it.
                if (!key.isEmpty()) {
                    request.addParameter("key", key);
                }
                return request;
            }), response -> {
                try {
                    return new BeautyProfile(response);
                } catch (Throwable e) {
                    throw SneakyThrow.rethrow(e);
                }
            });
        }
    }

    /**
     * No constructor is declared, so the default one calls StatusRequest() and asks for the app's
     * own status with an empty key.
     */
    public static final class BeautyProfileCache extends StatusRequest {
    }

    /**
     * Same as BeautyProfileCache: a StatusRequest with the empty key and nothing added.
     */
    public static final class BeautyProfileRequest extends StatusRequest {
    }

    /**
     * The status of one profile, named by key().
     */
    public static final class Builder {
        /**
         * Starts empty so get() without key() asks for the app's own status.
         */
        public String key = "";

        public Builder key(@Nullable String key) {
            // A null key becomes the empty string, which keeps statusTask from calling isEmpty()
            // on null.
            this.key = key == null ? "" : key;
            return this;
        }

        public Single<BeautyProfile> get() {
            // Each get() builds a new StatusRequest with the default DELAY_ONE strategy, so this
            // builder offers no way to change strategy or priority.
            return new StatusRequest(key).get();
        }
    }

    public static final class LuxuryStatusRequest extends Request<LuxuryStatus> {
        public final String statusKey;

        public LuxuryStatusRequest(@Nullable String statusKey) {
            this.statusKey = statusKey;
        }

        @NonNull
        @Override
        public RequestTask.Builder<LuxuryStatus> task() {
            return RequestBuilderHelper.fetchLuxuryStatus();
        }
    }

    /**
     * The makeup tree of a brand (or the app) for one display type, rebuilt into the makeup
     * database when it changed.
     */
    public static final class GetTreeCache extends HandledRequest<GetTreeResponse, GetTreeResponse> {
        /**
         * The brand, category and display type shape the task. Only the display type reaches
         * GetTreeDataHandler.
         */
        public GetTreeCache(@NonNull String brandId, long categoryId, @NonNull MakeupItemTreeManager.DisplayMakeupType type) {
            super(RequestBuilderHelper.fetchDisplayItems(brandId, categoryId, type), new GetTreeDataHandler(type));
        }
    }

    public static final class EffectTreeCache extends HandledRequest<EffectTreeResponse, EffectTreeResponse> {
        public EffectTreeCache() {
            // The category list task is kept through EffectTreeHandler; no arguments are needed.
            super(RequestBuilderHelper.fetchCategoryList(), new EffectTreeHandler());
        }
    }

    public static final class ColorCache extends HandledRequest<ColorResponse, ColorResponse> {
        public ColorCache() {
            // Colors use DefaultCacheHandler, whose caching rules live in that class.
            super(RequestBuilderHelper.fetchColors(), new DefaultCacheHandler());
        }
    }

    /**
     * The product guids for the perfect-color feature.
     */
    public static final class MessageGuidList extends HandledRequest<MessageGuidsResponse, MessageGuidsResponse> {
        public MessageGuidList() {
            // Built with no arguments, so every instance asks the same question of the server.
            super(RequestBuilderHelper.fetchSimpleList(), new GetProductsForPerfectColorHandler());
        }
    }

    /**
     * The brands in the order the store shows them.
     */
    public static final class VendorListApi extends HandledRequest<VendorListResponse, VendorListResponse> {
        public VendorListApi() {
            // The vendor order is kept through GetSkuBrandOrderHandler.
            super(RequestBuilderHelper.fetchVendors(), new GetSkuBrandOrderHandler());
        }
    }

    /**
     * Which ad unit races for a launcher slot.
     */
    public static final class RacingModeRequest extends HandledRequest<AdStatusResponse, AdStatusResponse> {
        public RacingModeRequest(@NonNull String adUnitType) {
            // The one ad unit type is wrapped in a one-element list because fetchByIterable takes
            // an iterable.
            super(RequestBuilderHelper.fetchByIterable(Collections.singletonList(adUnitType)), new GetRacingModeDataHandler());
        }
    }

    /**
     * The effect packs' display order (a generic setting of this channel).
     */
    public static final class DisplayOrderRequest extends HandledRequest<ValueListResponse, ValueListResponse> {
        public DisplayOrderRequest(@NonNull Collection<String> keys) {
            // The keys are copied into a new ArrayList, so later changes to the caller's
            // collection do not reach the request. The network context is read here at
            // construction, not at build.
            super(Factory.create(ChannelTypesRequest.createRequestTask(new ArrayList<>(keys), NetworkTaskHelper.currentContext()),
                    ChannelTypesRequest.createResponseParser()), new EffectPackGenericSettingByChannelsHandler());
        }
    }

    /**
     * Generic settings of this channel by key; without the cache every call asks the server.
     */
    public static final class GetGenericSettingByChannelBuilder extends HandledRequest<ValueListResponse, ValueListResponse> {
        public GetGenericSettingByChannelBuilder(@NonNull Collection<String> keys, boolean useCache) {
            super(Factory.create(ChannelTypesRequest.createRequestTask(new ArrayList<>(keys), NetworkTaskHelper.currentContext()),
                    ChannelTypesRequest.createResponseParser()), new GenericSettingByChannelsHandler());
            // Called after super() so it can override the default DELAY_ONE. A true flag leaves
            // DELAY_ONE in place.
            setCacheEnabled(useCache);
        }
    }

    public static final class GetLookTreeBuilder extends HandledRequest<TreeResponse, TreeResponse> {
        public GetLookTreeBuilder(@NonNull LookCategoryUnit.LookTreeType type) {
            // Same task as LookTreeTask. Only the handler differs, LookTreeHandler here against
            // GetNftLookTreeHandler there. The context is read at construction.
            super(Factory.create(LookCategoryRequests.create(type, NetworkTaskHelper.currentContext()), LookCategoryRequests.responseType()),
                    new LookTreeHandler());
        }
    }

    /**
     * The NFT looks' tree.
     */
    public static final class LookTreeTask extends HandledRequest<TreeResponse, TreeResponse> {
        public LookTreeTask(@NonNull LookCategoryUnit.LookTreeType type) {
            // The caller picks the tree type, and only GetNftLookTreeHandler sets it apart from
            // GetLookTreeBuilder.
            super(Factory.create(LookCategoryRequests.create(type, NetworkTaskHelper.currentContext()), LookCategoryRequests.responseType()),
                    new GetNftLookTreeHandler());
        }
    }

    /**
     * The content categories (each with its item guids) of a purpose.
     */
    public static final class ContentCategoryTask extends HandledRequest<ContentCategoryResponse, ContentCategoryResponse> {
        public ContentCategoryTask(@NonNull String purpose) {
            // The purpose string is sent with the task. ContentCategoryHandler decides how the
            // answer is kept.
            super(Factory.create(PurposeRequest.createRequestTask(purpose), PurposeRequest.createResponseParser()), new ContentCategoryHandler());
        }
    }

    /**
     * The hot animation categories of a purpose (each with its animated template guids).
     */
    public static final class AnimationHotCategoryTask extends HandledRequest<HotCategoryResponse, HotCategoryResponse> {
        public AnimationHotCategoryTask(@NonNull String purpose) {
            // The purpose string shapes the task. AnimationHotCategoryHandler keeps the answer.
            super(Factory.create(HotCategoryRequest.createRequest(purpose), HotCategoryRequest.createParser()), new AnimationHotCategoryHandler());
        }
    }

    /**
     * The items promoted for a use (backgrounds, launcher looks, aging), kept per use.
     */
    public static final class GetPromoteItemsTaskBuilder extends HandledRequest<ContentListResponse, ContentListResponse> {
        /**
         * Each constant carries the key string that is sent to the server and also handed to the
         * handler.
         */
        public enum Type {
            BACKGROUND("Background"),
            LAUNCHER_LOOKS("promotionLauncherLooks"),
            AI_AGING("AI_Aging");

            public final String key;

            Type(String key) {
                this.key = key;
            }
        }

        /**
         * type.key is used twice: as the request's use parameter and as the handler's key, which
         * is how the answer is kept per use.
         */
        public GetPromoteItemsTaskBuilder(@NonNull NetworkTaskHelper.NetworkTaskContext context, @NonNull Type type, @NonNull String version) {
            super(Factory.create(PromoteItemsRequest.createRequestTask(context, type.key, version), PromoteItemsRequest.createResponseParser()),
                    new GetPromoteItemDataHandler(type.key));
        }
    }

    public static final class DalveTroListRequest extends HandledRequest<DalveTroListResponse, DalveTroListResponse> {
        public DalveTroListRequest() {
            // Takes no arguments; the DalveTroRequest task and parser come from that class.
            super(Factory.create(DalveTroRequest.createDalveTroTask(), DalveTroRequest.dalveTroResponseParser()), new DalveTroIdListHandler());
        }
    }

    /**
     * The products of the SKU sets asked for.
     */
    public static final class DalveTroInfoRequest extends Request<ProductListResponse<ProductListResponse.Product2>> {
        public final Collection<String> ids;
        public final GetDalveTroList.Mode mode;

        /**
         * NORMAL is the default mode when none is given.
         */
        public DalveTroInfoRequest(@NonNull Collection<String> ids) {
            this(ids, GetDalveTroList.Mode.NORMAL);
        }

        public DalveTroInfoRequest(@NonNull Collection<String> ids, @NonNull GetDalveTroList.Mode mode) {
            this.ids = ids;
            this.mode = mode;
        }

        @NonNull
        @Override
        public RequestTask.Builder<ProductListResponse<ProductListResponse.Product2>> task() {
            // The lambda is passed directly as the RequestProvider, without
            // NetworkRequestProvider. It builds the guid parameters with an empty second argument
            // and then adds the mode's key.
            return Factory.create(() -> {
                ApiRequest request = ProductRequestFactory.buildProductGuidsParams(ids, "");
                request.addParameter("mode", mode.key);
                return request;
            }, new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<ProductListResponse<ProductListResponse.Product2>>() {}));
        }
    }

    /**
     * Builds a DalveTroInfoRequest in a mode (the exclusive mode asks for the exclusive sets).
     */
    public static final class DalveTroListQuery {
        public final Collection<String> ids;
        /**
         * Starts at NORMAL, matching the single-argument constructor of DalveTroInfoRequest.
         */
        public GetDalveTroList.Mode mode = GetDalveTroList.Mode.NORMAL;

        public DalveTroListQuery(@NonNull Collection<String> ids) {
            this.ids = ids;
        }

        /**
         * Returns the query for chaining; the mode is used only when build() runs.
         */
        public DalveTroListQuery setMode(@NonNull GetDalveTroList.Mode mode) {
            this.mode = mode;
            return this;
        }

        public DalveTroInfoRequest build() {
            // A new request is made on every call, so two builds from one query give two separate
            // request objects.
            return new DalveTroInfoRequest(ids, mode);
        }
    }

    /**
     * The top makeup collections' guids.
     */
    public static final class ItemListFetchBuilder extends HandledRequest<ItemListResponse2, ItemListResponse2> {
        public ItemListFetchBuilder() {
            // The content version task is kept through TopNMakeupCollectionHandler.
            super(Factory.create(ContentVersionRequests.contentVersionTask(), ContentVersionRequests.contentVersionParser()),
                    new TopNMakeupCollectionHandler());
        }
    }

    /**
     * The launcher feed's cards, as card ids (the defaults when the server names none).
     */
    public static final class LauncherFeedTask extends HandledRequest<List<String>, GetLauncherFeedResponse> {
        public LauncherFeedTask() {
            // The network type is GetLauncherFeedResponse and callers receive List<String>, so
            // LauncherFeedCacheStrategy converts the one into the other.
            super(RequestBuilderHelper.fetchLauncherFeed(), new LauncherFeedCacheStrategy());
        }
    }

    public static final class ResultPagesRequest extends HandledRequest<GetResultPagesResponse, GetResultPagesResponse> {
        public ResultPagesRequest(@NonNull Collection<String> actionCodes) {
            // The same action codes go to both the task and the handler, so the handler can key
            // what it keeps by them.
            super(RequestBuilderHelper.fetchResultPages(actionCodes), new ResultPagesCacheStrategy(actionCodes));
        }
    }

    /**
     * Promotion pages by id, kept per page.
     */
    public static class PageRequest extends HandledRequest<PageMapResponse.PageMap, PageMapResponse> {
        public PageRequest(@NonNull Collection<String> pageIds) {
            // The page ids go to both the task and the handler, which is what lets pages be kept
            // one by one.
            super(RequestBuilderHelper.fetchIdsVariant(pageIds), new GetPromotionPageDataHandler(pageIds));
        }
    }

    public static final class PromotionPagesTask extends PageRequest {
        public PromotionPagesTask(@NonNull Collection<String> pageIds) {
            // Passes the ids through unchanged; it is a PageRequest under another name.
            super(pageIds);
        }
    }

    /**
     * The categories of a makeup tree with their newest item, kept in the database.
     */
    public static final class GetMKCategoryMetadataBuilder extends HandledRequest<List<MakeupCategory>, CategoryResponse> {
        public GetMKCategoryMetadataBuilder(@NonNull List<MakeupItemTreeManager.CategoryDetail> categories) {
            // Collections2.transform returns a lazy view, so it is copied into an ArrayList to
            // turn each category into its id once, here. The full CategoryDetail list goes to the
            // handler.
            super(RequestBuilderHelper.fetchCategories(new ArrayList<>(Collections2.transform(categories, MKCategoryMetadataCacheStrategy::toCategoryId))),
                    new MKCategoryMetadataCacheStrategy(categories));
        }
    }

    /**
     * The pattern configs of up to 30 ID-system ids, asked each time (never cached); the answer
     * becomes its valid configs.
     */
    public static final class GetIdSystemDataBuilder extends HandledRequest<idsystem.IdSystemResponse.ParsedPattern, idsystem.IdSystemResponse> {
        public GetIdSystemDataBuilder(@NonNull List<String> ids) {
            super(Factory.create(new NetworkRequestProvider(() -> {
                ApiRequest request = new ApiRequest(app.network.response.ServerUrls.getIdSystemDataUrl());
                YMKNetworkAPI.addCommonParameters(request);
                // Each id is added as its own ids parameter, so a list of three ids puts three ids
                // entries on the request.
                for (String id : ids) {
                    request.addParameter("ids", id);
                }
                return request;
            }), new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<idsystem.IdSystemResponse>() {})),
                    new CacheStrategies.AbstractCacheHandler<idsystem.IdSystemResponse.ParsedPattern, idsystem.IdSystemResponse>() {
                        @Override
                        public ListenableFuture<idsystem.IdSystemResponse.ParsedPattern> getCached() {
                            // The cache always fails here, with a plain RuntimeException rather
                            // than CacheMissingException.
                            return Futures.immediateFailedFuture(new RuntimeException("cache miss"));
                        }

                        @Override
                        public CachePolicy getState() {
                            // Reports the cache as expired on every call.
                            return new CachePolicy.Builder().expired(true).build();
                        }

                        @Override
                        public idsystem.IdSystemResponse.ParsedPattern convert(idsystem.IdSystemResponse response) {
                            // Only the response's valid patterns are carried into the
                            // ParsedPattern that callers receive.
                            return new idsystem.IdSystemResponse.ParsedPattern(response.getValidPatterns());
                        }
                    });
        }
    }

    public static final class GetTaggingBuilder extends HandledRequest<SkuListResponse, SkuListResponse> {
        public GetTaggingBuilder(@NonNull String space) {
            super(Factory.create(new NetworkRequestProvider(() -> {
                ApiRequest request = new ApiRequest(YMKNetworkAPI.getTaggingUrl());
                YMKNetworkAPI.addCommonParameters(request);
                // Language and space are added after the common parameters, each time the provider
                // runs.
                request.addParameter("lang", Value.getLanguage());
                request.addParameter("space", space);
                return request;
            }), new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<SkuListResponse>() {})),
                    new TaggingCacheHandler());
        }
    }

    /**
     * The logos of the customers asked for, kept a day.
     */
    public static final class CollectionUrlFetch extends HandledRequest<CustomerIconResponse, CustomerIconResponse> {
        public CollectionUrlFetch(@NonNull Collection<String> customerIds) {
            // The TreeSet sorts the customer ids and drops duplicates before ListJoiner joins
            // them. For example, [b, a, a] and [a, b] give the same cache key, while the task gets
            // the collection unchanged.
            super(RequestBuilderHelper.fetchCustomers(customerIds), new ExistsCheckHandler(ListJoiner.join(new TreeSet<>(customerIds))));
        }
    }

    /**
     * A page of a makeup category's items, kept per page.
     */
    public static final class MakeupItemListTask extends HandledRequest<MakeupItemListResponse, MakeupItemListResponse> {
        public MakeupItemListTask(@Nullable Activity activity, int page, int count, @NonNull GetMakeupItemList.Order order) {
            // Pages start at 1. For page 3 with count 20 the offset is 40, and category -1L is
            // passed. The handler's key is the order's name, page and count joined by underscores,
            // for example name_3_20.
            super(RequestBuilderHelper.fetchMakeupItemList(-1L, (page - 1) * count, count, order),
                    new GetMakeupItemListDataHandler(order.name + "_" + page + "_" + count));
            // Called after super(), so a null activity simply leaves none set.
            withActivity(activity);
        }

        /**
         * The page is loaded for the screen that holds these subscriptions.
         */
        public MakeupItemListTask bind(@Nullable Object owner) {
            return this;
        }
    }

    // ---- makeup items and their metadata ---------------------------------------------------

    /**
     * The metadata of makeup items by guid, kept in the database of the context.
     */
    public static class MetadataQuery extends HandledRequest<List<MakeupItemMetadata>, MakeupItemListResponse> {
        public MetadataQuery(@NonNull Collection<String> guids, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
            // Metadata is asked for with preview ids off, only the items themselves (SELF) and
            // deleted items left out. The same guids and context also go to the handler.
            super(RequestBuilderHelper.fetchMakeupItemsByGuids(guids, false, GetMakeupItemByGuids.Relation.SELF, false, context),
                    new MakeupItemMetadataCacheStrategy(guids, context));
        }

        public MetadataQuery(@NonNull Collection<String> guids) {
            // The current network context is read at construction. A context change between
            // construction and build is not picked up.
            this(guids, NetworkTaskHelper.currentContext());
        }
    }

    /**
     * This subclass and the ones up to ListFetcher only call the one-argument MetadataQuery
     * constructor, so they all use the current context.
     */
    public static final class MakeupItemMetadataQuery extends MetadataQuery {
        public MakeupItemMetadataQuery(@NonNull Collection<String> guids) {
            super(guids);
        }
    }

    public static final class MetadataByGuidQuery extends MetadataQuery {
        public MetadataByGuidQuery(@NonNull Collection<String> guids) {
            super(guids);
        }
    }

    public static final class MetadataByGuidsTask extends MetadataQuery {
        public MetadataByGuidsTask(@NonNull Collection<String> guids) {
            super(guids);
        }
    }

    public static final class MetadataRequest extends MetadataQuery {
        public MetadataRequest(@NonNull Collection<String> guids) {
            super(guids);
        }
    }

    public static final class ListFetcher extends MetadataQuery {
        public ListFetcher(@NonNull Collection<String> guids) {
            super(guids);
        }
    }

    public static final class MetadataByGuidRequest extends MetadataQuery {
        public MetadataByGuidRequest(@NonNull Collection<String> guids, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
            // The only one of these subclasses that takes a context from the caller instead of
            // reading the current one.
            super(guids, context);
        }
    }

    /**
     * The server's whole answer (status and body) for the looks of the guids.
     */
    public static final class LookInfoRequest {
        public final GetMakeupItemsBuilder builder;

        public LookInfoRequest(@NonNull Collection<String> guids, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
            // The builder is made once, and every query() submits a new task through it.
            builder = new GetMakeupItemsBuilder(guids, context);
        }

        public Single<NetworkResponse<MakeupItemListResponse>> query() {
            // Returns the whole NetworkResponse, including status, and skips any cache handler.
            return builder.buildTask();
        }
    }

    /**
     * previewId asks for the items' preview versions; includeDeleted also answers removed items. The server's NOTFOUND
     * (it has none of the guids) gives no items, which the callers tell as a missing template.
     */
    public static final class GetMakeupItemsByGuids extends HandledRequest<List<MakeupItemMetadata>, MakeupItemListResponse> {
        public GetMakeupItemsByGuids(@NonNull Collection<String> guids, boolean previewId, boolean includeDeleted) {
            // previewId and includeDeleted reach only the task. The handler is built with its own
            // call to currentContext.
            super(RequestBuilderHelper.fetchMakeupItemsByGuids(guids, previewId, GetMakeupItemByGuids.Relation.SELF, includeDeleted,
                    NetworkTaskHelper.currentContext()), new MakeupItemMetadataCacheStrategy(guids, NetworkTaskHelper.currentContext()) {
                @Override
                public List<MakeupItemMetadata> convert(MakeupItemListResponse response) {
                    // For example, a NOTFOUND answer yields an empty list. A null response is
                    // passed on to the parent convert unchanged.
                    return response != null && response.status == YMKNetworkAPI.ResponseStatus.NOTFOUND ? Collections.emptyList() : super.convert(response);
                }
            });
        }
    }

    public static final class MetadataFallbackBuilder extends HandledRequest<List<MakeupItemMetadata>, MakeupItemListResponse> {
        public MetadataFallbackBuilder(@NonNull Collection<String> guids, boolean previewId, boolean includeDeleted) {
            // Same task and handler as GetMakeupItemsByGuids, but without the NOTFOUND override,
            // so such an answer goes through the parent convert as it is.
            super(RequestBuilderHelper.fetchMakeupItemsByGuids(guids, previewId, GetMakeupItemByGuids.Relation.SELF, includeDeleted,
                    NetworkTaskHelper.currentContext()), new MakeupItemMetadataCacheStrategy(guids, NetworkTaskHelper.currentContext()));
        }
    }

    /**
     * The makeup items of the guids as the server lists them (not kept); the static mappers give
     * their metadata.
     */
    public static class ItemsByGuidRequest extends Request<MakeupItemListResponse> {
        public final Collection<String> guids;
        public final NetworkTaskHelper.NetworkTaskContext context;
        /**
         * Left false by default. The flags are public and read when task() runs, so setting them
         * after construction but before build still takes effect.
         */
        public boolean previewId;
        public boolean includeDeleted;
        /**
         * WITH_PARTS by default, which also asks for the parts items are made of. MetadataQuery
         * uses SELF instead.
         */
        public GetMakeupItemByGuids.Relation relation = GetMakeupItemByGuids.Relation.WITH_PARTS;

        public ItemsByGuidRequest(@NonNull Collection<String> guids, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
            this.guids = guids;
            this.context = context;
        }

        @NonNull
        @Override
        public RequestTask.Builder<MakeupItemListResponse> task() {
            // All five fields are read here, at send time, so the request reflects their values at
            // build.
            return RequestBuilderHelper.fetchMakeupItemsByGuids(guids, previewId, relation, includeDeleted, context);
        }

        public static Function<MakeupItemListResponse, List<MakeupItemMetadata>> toMetadataList() {
            // Callers use this with Single.map to turn the list response into its items.
            return MakeupItemListResponse::getItems;
        }

        public static Function<MakeupItemListResponse, List<MakeupItemMetadata>> newMetadataListMapper() {
            // Aliases of toMetadataList; each returns the same mapper.
            return toMetadataList();
        }

        public static Function<MakeupItemListResponse, List<MakeupItemMetadata>> metadataListMapper() {
            return toMetadataList();
        }

        /**
         * A brand channel's items are always asked again; the app's may come from the cache.
         */
        public static CacheStrategies.Strategy cachePolicyFor(@NonNull NetworkTaskHelper.NetworkTaskContext context) {
            // This only returns a strategy; the caller has to apply it. The default context gets
            // DELAY_ONE and any other gets ALWAYS_NETWORK.
            return NetworkTaskHelper.isDefault(context) ? CacheStrategies.Strategy.DELAY_ONE : CacheStrategies.Strategy.ALWAYS_NETWORK;
        }
    }

    public static final class GetMKItemMetadataByGuidBuilder extends ItemsByGuidRequest {
        public GetMKItemMetadataByGuidBuilder(@NonNull Collection<String> guids, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
            super(guids, context);
        }

        /**
         * Only the items asked for, not the items they are made of.
         */
        public GetMKItemMetadataByGuidBuilder setMetadataOnly(boolean metadataOnly) {
            // True narrows the request to SELF; false restores WITH_PARTS.
            relation = metadataOnly ? GetMakeupItemByGuids.Relation.SELF : GetMakeupItemByGuids.Relation.WITH_PARTS;
            return this;
        }

        public GetMKItemMetadataByGuidBuilder setCachePolicy(@NonNull CacheStrategies.Strategy strategy) {
            // Returns this subclass's type, so a chain can go on to setMetadataOnly, which the
            // base cacheStrategy return type would lose.
            cacheStrategy(strategy);
            return this;
        }
    }

    public static final class MakeupItemMetadataRequest extends ItemsByGuidRequest {
        public MakeupItemMetadataRequest(@NonNull Collection<String> guids, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
            super(guids, context);
        }

        public MakeupItemMetadataRequest(@NonNull Collection<String> guids, boolean previewId, boolean includeDeleted) {
            // The current context is read at construction, and the two flags are then set on the
            // inherited fields.
            super(guids, NetworkTaskHelper.currentContext());
            this.previewId = previewId;
            this.includeDeleted = includeDeleted;
        }
    }

    /**
     * The server's whole answer (status and body) for the items of the guids.
     */
    public static final class GetMakeupItemsBuilder {
        public final Collection<String> guids;
        public final NetworkTaskHelper.NetworkTaskContext context;

        public GetMakeupItemsBuilder(@NonNull Collection<String> guids, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
            this.guids = guids;
            this.context = context;
        }

        public Single<NetworkResponse<MakeupItemListResponse>> buildTask() {
            // The cache layer is skipped. An HttpRequestTask is submitted straight to the task
            // manager with WITH_PARTS, preview ids off and deleted items left out, and no
            // scheduler or priority is set here.
            return NetworkTaskProvider.getTaskManager().submitObservable(new HttpRequestTask.Builder<>(
                    GetMakeupItemByGuids.createTask(guids, false, GetMakeupItemByGuids.Relation.WITH_PARTS, false, context),
                    GetMakeupItemByGuids.responseParser()).build());
        }

        public Single<NetworkResponse<MakeupItemListResponse>> buildObservable() {
            // Alias of buildTask that submits another task each time it is called.
            return buildTask();
        }
    }

    /**
     * One page of a category's items (newest or most used first), or the items of the guids.
     */
    public static final class MakeupItemListRequest extends Request<ItemsResponse2> {
        public final GetMakeupItemList.Order order;
        public final String category;

        public MakeupItemListRequest(@NonNull GetMakeupItemList.Order order, @NonNull String category, boolean useCache) {
            this.order = order;
            this.category = category;
            // Called after the fields are set, so a false flag switches this request to
            // ALWAYS_NETWORK.
            setCacheEnabled(useCache);
        }

        @NonNull
        @Override
        public RequestTask.Builder<ItemsResponse2> task() {
            // The network context is read here, at each send, unlike most requests in this file,
            // which read it at construction.
            return RequestBuilderHelper.fetchOrderedItems(order, category, NetworkTaskHelper.currentContext());
        }
    }

    // ---- collections and shop-the-look -------------------------------------------------------

    /**
     * Collections (their purchases and payloads) by guid, kept per set of guids.
     */
    public static class CollectionRequest extends HandledRequest<PurchaseListResponse, PurchaseListResponse> {
        public CollectionRequest(@NonNull List<String> guids, @NonNull String type) {
            // The key is the type, a colon and the joined guids in the order given. Unlike
            // CollectionUrlFetch the guids are not sorted, so [a, b] and [b, a] are kept apart.
            super(RequestBuilderHelper.fetchByGuidAndBrand(guids, type), new KeyedCacheHandler(type + ":" + ListJoiner.join(guids)));
        }

        public CollectionRequest(@NonNull List<String> guids) {
            // The type defaults to "MakeupCollection".
            this(guids, "MakeupCollection");
        }
    }

    /**
     * CollectionQuery, GetPurchaseBuilder and PayloadFetchBuilder all use the default collection
     * type. MakeupCollectionTask and PromotionItemRequest pass their own type.
     */
    public static final class CollectionQuery extends CollectionRequest {
        public CollectionQuery(@NonNull List<String> guids) {
            super(guids);
        }
    }

    public static final class MakeupCollectionTask extends CollectionRequest {
        public MakeupCollectionTask(@NonNull List<String> guids, @NonNull String type) {
            super(guids, type);
        }
    }

    public static final class PromotionItemRequest extends CollectionRequest {
        public PromotionItemRequest(@NonNull List<String> guids, @NonNull String type) {
            super(guids, type);
        }
    }

    public static final class GetPurchaseBuilder extends CollectionRequest {
        public GetPurchaseBuilder(@NonNull List<String> guids) {
            super(guids);
        }
    }

    /**
     * This extends MetadataQuery, not CollectionRequest, so it answers item metadata, not
     * purchases.
     */
    public static final class ShopItemGuidsTask extends MetadataQuery {
        public ShopItemGuidsTask(@NonNull List<String> guids) {
            super(guids);
        }
    }

    public static final class PayloadFetchBuilder extends CollectionRequest {
        public PayloadFetchBuilder(@NonNull List<String> guids) {
            super(guids);
        }
    }

    /**
     * The shop-the-look (or in-place) items of a content type, kept in the CacheConfig given.
     */
    public static class ShopItemRequest extends HandledRequest<ShopItemListResponse, ShopItemListResponse> {
        public ShopItemRequest(@NonNull CacheConfig config, @NonNull String type, boolean inplace) {
            // The type, current context and inplace flag shape the task, and the caller's
            // CacheConfig goes to the handler. The context is read at construction.
            super(RequestBuilderHelper.fetchShopItems(type, NetworkTaskHelper.currentContext(), inplace), new CustomerResultCacheStrategy(config));
        }
    }

    public static final class ShopTheLookQuery extends ShopItemRequest {
        public ShopTheLookQuery(@NonNull CacheConfig config, boolean inplace) {
            // The type is fixed to "ShopTheLook" and the default strategy is kept.
            super(config, "ShopTheLook", inplace);
        }
    }

    public static final class GetShopTheLookTaskBuilder extends ShopItemRequest {
        public GetShopTheLookTaskBuilder(@NonNull CacheConfig config, @NonNull String type, boolean inplace, boolean useCache) {
            super(config, type, inplace);
            // Called after super(), so a false flag forces ALWAYS_NETWORK and true leaves
            // DELAY_ONE.
            setCacheEnabled(useCache);
        }

        /** The "ShopTheLook" items, cached. */
        public GetShopTheLookTaskBuilder(@NonNull CacheConfig config, boolean inplace) {
            this(config, "ShopTheLook", inplace, true);
        }
    }

    public static final class ShopListRequest extends ShopItemRequest {
        public ShopListRequest(@NonNull CacheConfig config, @NonNull String type, boolean inplace, boolean useCache) {
            // Same as GetShopTheLookTaskBuilder's four-argument form; only the name differs.
            super(config, type, inplace);
            setCacheEnabled(useCache);
        }
    }

    public static final class ShopTheLookTask extends ShopItemRequest {
        public ShopTheLookTask(@NonNull CacheConfig config, @NonNull String type, boolean inplace, boolean useCache) {
            // Also the same as the four-argument form above, with the cache switch applied after
            // construction.
            super(config, type, inplace);
            setCacheEnabled(useCache);
        }
    }

    /**
     * The shopping links of the store's products, kept in the CacheConfig given.
     */
    public static final class StoreLinksSource extends HandledRequest<ShoppingLinkResponse, ShoppingLinkResponse> {
        public StoreLinksSource(@NonNull CacheConfig config) {
            super(Factory.create(new NetworkRequestProvider(() -> {
                ApiRequest request = new ApiRequest(YMKNetworkAPI.getShoppingLinkUrl());
                YMKNetworkAPI.addCommonParameters(request);
                // The language is added each time the provider runs, after the common parameters.
                request.addParameter("lang", Value.getLanguage());
                return request;
            }), response -> {
                try {
                    return new ShoppingLinkResponse(response);
                } catch (Throwable e) {
                    throw SneakyThrow.rethrow(e);
                }
            }), new ResultCacheStrategy(config));
        }

        /**
         * Alias of build; each call makes a new Single.
         */
        public Single<ShoppingLinkResponse> create() {
            return build();
        }
    }

    /**
     * The tutorial posts' ids (by button), kept in the CacheConfig given.
     */
    public static final class CacheConfigTask extends HandledRequest<ButtonPostResponse, ButtonPostResponse> {
        public CacheConfigTask(@NonNull CacheConfig config) {
            // The language info task is kept in the given CacheConfig through
            // JsonPayloadCacheStrategy.
            super(RequestBuilderHelper.fetchLangInfo(), new JsonPayloadCacheStrategy(config));
        }
    }

    // ---- ads and banners ----------------------------------------------------------------------

    public static final class AdsRequestBuilder extends HandledRequest<GetAdsResponse, GetAdsResponse> {
        public AdsRequestBuilder() {
            // Takes no arguments; the ads task and AdsCacheStrategy both come from outside this
            // class.
            super(RequestBuilderHelper.fetchAds(), new AdsCacheStrategy());
        }
    }

    /**
     * The content of the ad units asked for, kept in the CacheConfig given.
     */
    public static class AdUnitContentTask extends HandledRequest<ItemListResponse, ItemListResponse> {
        public AdUnitContentTask(@NonNull Collection<String> adUnitIds, @NonNull CacheConfig config) {
            // The second argument to fetchAdsByUnitIds is false for every request of this family.
            super(RequestBuilderHelper.fetchAdsByUnitIds(adUnitIds, false), new ConfigJsonCacheStrategy(config));
        }
    }

    public static final class AdUnitRequestBuilder extends AdUnitContentTask {
        public AdUnitRequestBuilder(@NonNull String adUnitId, @NonNull CacheConfig config) {
            // Wraps the one ad unit id in a one-element list.
            super(Collections.singletonList(adUnitId), config);
        }
    }

    public static final class RequestBuilder extends AdUnitContentTask {
        public RequestBuilder(@NonNull Collection<String> adUnitIds, @NonNull CacheConfig config) {
            // Passes both arguments through; it adds nothing to AdUnitContentTask.
            super(adUnitIds, config);
        }
    }

    public static final class BannerRequestBuilder extends HandledRequest<ResultResponse, ResultResponse> {
        public BannerRequestBuilder(@NonNull BannerUtils.BannerAdUnitType type, @NonNull String placement, boolean alwaysCache) {
            // The banner type and two empty strings go to the task. The type's getType(), the
            // placement and alwaysCache go to BannerCacheStrategy.
            super(RequestBuilderHelper.fetchBannerAd(type, "", ""), new BannerCacheStrategy(type.getType(), placement, alwaysCache));
        }
    }

    // ---- files by name (models, libraries) ---------------------------------------------------

    /**
     * The download links of the files named; the answer is the server's body, the static mapper
     * reads it.
     */
    public static class NameListRequest extends Request<String> {
        public final Collection<String> names;

        public NameListRequest(@NonNull Collection<String> names) {
            this.names = names;
        }

        @NonNull
        @Override
        public RequestTask.Builder<String> task() {
            // StringConverter leaves the body as a String. Parsing it into a FileListResponse is
            // the caller's job, through fileListParser and Single.map.
            return Factory.create(NameListRequests.nameListTask(names), new ResponseConverter.StringConverter());
        }

        public static Function<String, FileListResponse> fileListParser() {
            // Returns the parser as a Function, so it works with Single.map.
            return NameListRequests::parseNameList;
        }
    }

    /**
     * This subclass and the four after it only rename NameListRequest. Their static parser methods
     * all return fileListParser().
     */
    public static final class FileListRequest extends NameListRequest {
        public FileListRequest(@NonNull Collection<String> names) {
            super(names);
        }

        public static Function<String, FileListResponse> responseParser() {
            return fileListParser();
        }
    }

    public static final class GetDownloadItems extends NameListRequest {
        public GetDownloadItems(@NonNull Collection<String> names) {
            super(names);
        }

        public static Function<String, FileListResponse> toResponse() {
            return fileListParser();
        }
    }

    public static final class GetDownloadItemTaskBuilder extends NameListRequest {
        public GetDownloadItemTaskBuilder(@NonNull Collection<String> names) {
            super(names);
        }

        public static Function<String, FileListResponse> responseParser() {
            return fileListParser();
        }
    }

    public static final class DownloadItemsRequest extends NameListRequest {
        public DownloadItemsRequest(@NonNull Collection<String> names) {
            super(names);
        }

        public static Function<String, FileListResponse> toResponse() {
            return fileListParser();
        }
    }

    public static final class ResourceRequest extends NameListRequest {
        public ResourceRequest(@NonNull Collection<String> names) {
            super(names);
        }

        public static Function<String, FileListResponse> parser() {
            return fileListParser();
        }
    }

    // ---- SKUs ----------------------------------------------------------------------------------

    /**
     * A SKU request answered with the server's whole response; the cache flow (given by the
     * caller) turns the response into the step that keeps it, which runs before the response is
     * handed on.
     */
    public abstract static class SkuNetworkRequest {
        /**
         * Set on the HttpRequestTask builder in network() before it is built.
         */
        public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        /**
         * Null means toSingle() hands on the network response with no keep step.
         */
        @Nullable
        public Function<Single<NetworkResponse>, SingleSource<Runnable>> cacheFlow;

        /**
         * A subclass builds a new HttpRequestTask builder here for every network() call.
         */
        public abstract HttpRequestTask.Builder<?> task();

        public SkuNetworkRequest setPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        public SkuNetworkRequest setCacheFlow(@Nullable Function<Single<NetworkResponse>, SingleSource<Runnable>> cacheFlow) {
            this.cacheFlow = cacheFlow;
            return this;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public Single<NetworkResponse> network() {
            HttpRequestTask.Builder<?> task = task();
            // Priority is written straight onto the builder's field before build(), so each
            // submission carries the current value.
            task.priority = priority;
            // The raw cast turns the manager's typed Single into a Single<NetworkResponse>, so
            // every SKU request shares one return type.
            return (Single) NetworkTaskProvider.getTaskManager().submitObservable(task.build());
        }

        public Single<NetworkResponse> toSingle() {
            Single<NetworkResponse> network = network();
            // With no flow set, the network Single is returned unchanged.
            if (cacheFlow == null) {
                return network;
            }
            // The flow is copied into a local, so a later setCacheFlow does not change a chain
            // already built.
            final Function<Single<NetworkResponse>, SingleSource<Runnable>> flow = cacheFlow;
            // After the response arrives, the flow gets it as a Single and returns the keep step.
            // That Runnable runs before the original response is emitted, and an error from the
            // flow or the Runnable fails the whole Single.
            return network.flatMap(response -> Single.wrap(flow.apply(Single.just(response))).map(keep -> {
                keep.run();
                return response;
            }));
        }

        /**
         * Alias of toSingle; despite the name it returns a Single.
         */
        public Single<NetworkResponse> toObservable() {
            return toSingle();
        }
    }

    /**
     * The SKUs of a request configuration.
     */
    public static class NetworkRequest extends SkuNetworkRequest {
        public final RequestSkuTask.RequestSkuConfig settings;

        public NetworkRequest(@NonNull RequestSkuTask.RequestSkuConfig settings) {
            this.settings = settings;
        }

        @Override
        public HttpRequestTask.Builder<?> task() {
            // The settings object goes to both the task and the response parser, so both see the
            // same configuration.
            return new HttpRequestTask.Builder<>(SkuRequests.getSkuByGuidsTask(settings), SkuRequests.skuResponseParser(settings));
        }
    }

    /**
     * NetworkRequest asked again (twice) when it fails, for SKUs that must be kept.
     */
    public static final class CachedNetworkRequest extends NetworkRequest {
        public CachedNetworkRequest(@NonNull RequestSkuTask.RequestSkuConfig settings) {
            super(settings);
        }

        @Override
        public Single<NetworkResponse> network() {
            // retry(2) resubscribes to the submitted Single up to twice on error, three
            // subscriptions in all. The third error reaches the caller. Because toSingle calls
            // network(), retries happen before any keep step.
            return super.network().retry(2);
        }
    }

    /**
     * The SKU tree of a feature type.
     */
    public static final class SkuTreeRequest extends SkuNetworkRequest {
        public final String type;
        public final RequestSkuTask.RequestSkuConfig settings;

        public SkuTreeRequest(@NonNull String type, @NonNull RequestSkuTask.RequestSkuConfig settings) {
            this.type = type;
            this.settings = settings;
        }

        @Override
        public HttpRequestTask.Builder<?> task() {
            // The feature type and settings shape the task, and skuListResponseType parses the
            // answer.
            return new HttpRequestTask.Builder<>(SkuRequests.getSkuTreeTask(type, settings), SkuRequests.skuListResponseType());
        }
    }

    /**
     * The products of the SKU ids of a brand.
     */
    public static final class SkuMetadataRequest extends Request<ProductListResponse> {
        public final Collection<String> skuIds;
        public final String brandName;

        public SkuMetadataRequest(@NonNull Collection<String> skuIds, @NonNull String brandName) {
            this.skuIds = skuIds;
            this.brandName = brandName;
        }

        @NonNull
        @Override
        public RequestTask.Builder<ProductListResponse> task() {
            // The SKU ids and brand name go straight to ProductRequestFactory. The answer is not
            // kept.
            return ProductRequestFactory.productTaskByGuids(skuIds, brandName);
        }
    }

    /**
     * A brand's products of one type, in short.
     */
    public static final class ProductSummaryRequest extends Request<ProductSummaryResponse> {
        public final String type;
        public final String brandName;

        public ProductSummaryRequest(@NonNull String type, @NonNull String brandName) {
            this.type = type;
            this.brandName = brandName;
        }

        @NonNull
        @Override
        public RequestTask.Builder<ProductSummaryResponse> task() {
            // The type comes before the brand name, as ProductRequestFactory.productTaskByType
            // takes them.
            return ProductRequestFactory.productTaskByType(type, brandName);
        }
    }

    /**
     * A brand store's settings (its live frames), kept a day per store.
     */
    public static final class StoreSettingBuilder extends HandledRequest<StoreSettingResponse, StoreSettingResponse> {
        public StoreSettingBuilder(@NonNull String brandId, @NonNull String storeId) {
            // Same task as BrandDataRequest, but kept. SkuCacheHandler is given the store id first
            // and the brand id second, the reverse of this constructor's order.
            super(RequestBuilderHelper.fetchByPair(brandId, storeId), new SkuCacheHandler(storeId, brandId));
        }
    }

    /**
     * Sends a SKU set (as JSON) to the console environment named.
     */
    public static final class DalveTroUploadRequest extends Request<ApiResponse> {
        public final String payload;
        public final String env;

        public DalveTroUploadRequest(@NonNull String payload, @NonNull String env) {
            this.payload = payload;
            this.env = env;
        }

        @NonNull
        @Override
        public RequestTask.Builder<ApiResponse> task() {
            // The JSON payload and environment name go to submitPayloadEnv as given. The answer is
            // not kept.
            return RequestBuilderHelper.submitPayloadEnv(payload, env);
        }
    }

    public static final class DeviceInfoRequest extends Request<GetDeviceInfoResponse> {
        public final String storeId;

        public DeviceInfoRequest(@NonNull String storeId) {
            this.storeId = storeId;
        }

        @NonNull
        @Override
        public RequestTask.Builder<GetDeviceInfoResponse> task() {
            // Only the store id goes into the request.
            return Factory.create(StoreRequest.createRequest(storeId), StoreRequest.createParser());
        }
    }

    /**
     * A brand payload stored by the server, answered with its id.
     */
    public static final class UuidRequest extends Request<UuidResponse> {
        public final String brandId;
        public final String payload;

        public UuidRequest(@NonNull String brandId, @NonNull String payload) {
            this.brandId = brandId;
            this.payload = payload;
        }

        @NonNull
        @Override
        public RequestTask.Builder<UuidResponse> task() {
            // The brand id and payload go to the task in that order. The answer carries the id the
            // server gave it.
            return Factory.create(BrandPayloadRequests.brandPayloadTask(brandId, payload), BrandPayloadRequests.brandPayloadParser());
        }
    }

    public static final class AiRecommendProductsTask extends Request<ProductResponse> {
        public final String imageUrl;
        public final boolean mainColorEyeShadow;

        public AiRecommendProductsTask(@NonNull String imageUrl, boolean mainColorEyeShadow) {
            this.imageUrl = imageUrl;
            this.mainColorEyeShadow = mainColorEyeShadow;
        }

        @NonNull
        @Override
        public RequestTask.Builder<ProductResponse> task() {
            // The image URL and the main-color eye shadow flag shape the task.
            return Factory.create(AiRecommendProductsRequest.createRequestTask(imageUrl, mainColorEyeShadow),
                    AiRecommendProductsRequest.createResponseParser());
        }
    }

    public static final class GetCaseResultRequest extends Request<GetCaseResultResponse> {
        public final NetworkTaskHelper.NetworkTaskContext context;
        public final Collection<String> caseIds;

        public GetCaseResultRequest(@NonNull NetworkTaskHelper.NetworkTaskContext context, @NonNull Collection<String> caseIds) {
            this.context = context;
            this.caseIds = caseIds;
        }

        @NonNull
        @Override
        public RequestTask.Builder<GetCaseResultResponse> task() {
            // The case ids are joined by ListJoiner into one value before the request is built.
            return Factory.create(CaseResultRequests.createRequest(context, ListJoiner.join(caseIds)), CaseResultRequests.responseType());
        }
    }

    /**
     * Empties every cache of server answers.
     */
    public static final class ClearCacheTask {
        public Single<Boolean> execute() {
            // fromCallable delays the clearing until subscription and runs it on the subscriber's
            // thread, since no scheduler is applied here.
            return Single.fromCallable(CacheProviders::clearAllCachesSync);
        }
    }

    // ---- one-call requests ---------------------------------------------------------------------

    public static void clearNetworkCaches() {
        // Unlike ClearCacheTask this starts the clearing right away and returns nothing, so
        // callers cannot wait for it.
        CacheProviders.clearAllCachesAsync();
    }

    public static Single<GetCloudSettingsResponse> getCloudSettings() {
        // A new handler and request are made per call with ALWAYS_NETWORK, so the server is always
        // asked. The answer still goes through CloudSettingsCacheStrategy.
        return new HandledRequest<>(CloudSettingsRequest.createCloudSettingsRequestTask(), new CloudSettingsCacheStrategy())
                .cacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK).build();
    }

    /**
     * The store's subscription product ids (kept; asked again, and waited for, once due).
     */
    public static Single<ArrayList<String>> getSubscriptionSkus() {
        // REFRESH_WHEN_EXPIRED is chosen here instead of the default DELAY_ONE.
        return new HandledRequest<>(SubscriptionRequests.subscriptionIdsTask(), new SubscriptionIdsCacheStrategy())
                .cacheStrategy(CacheStrategies.Strategy.REFRESH_WHEN_EXPIRED).build();
    }

    /**
     * The subscription plans of this country; refresh asks the server even when they are kept.
     */
    public static Single<PurchaseResponse> getSubscriptionIdsByCountry(boolean refresh) {
        // For example, refresh true gives ALWAYS_NETWORK and false keeps the default DELAY_ONE.
        return new HandledRequest<>(RequestBuilderHelper.fetchRecentItems(), new SubscriptionIdsByCountryHandler())
                .cacheStrategy(refresh ? CacheStrategies.Strategy.ALWAYS_NETWORK : CacheStrategies.Strategy.DELAY_ONE).build();
    }

    public static Single<GetPromotionUpgradeResponse> getPromotionUpgrade(@NonNull String pid, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // The version sent is the fixed string "1.0", together with the caller's context and pid.
        return submit(Factory.create(PromotionUpgradeRequest.createRequest(context, pid, "1.0"), PromotionUpgradeRequest.createParser()));
    }

    /**
     * The launcher's promoted looks (the server's body as it came).
     */
    public static Single<String> getLauncherLookTaskBuilder(@NonNull NetworkTaskHelper.NetworkTaskContext context, @NonNull String type, @NonNull String version) {
        return submit(Factory.create(LauncherLookRequest.createRequest(context, type, version), LauncherLookRequest.createParser()));
    }

    public static Single<String> getAgingHomeTaskBuilder(@NonNull NetworkTaskHelper.NetworkTaskContext context, @NonNull String type, @NonNull String version) {
        return submit(Factory.create(AgingHomeRequest.createRequestTask(context, type, version), AgingHomeRequest.createResponseParser()));
    }

    /**
     * The how-to settings at the URL the init answer names; fails when it names none.
     */
    public static Single<String> getHowToTaskBuilder(@Nullable String url) {
        // A null or empty URL gives an error Single at once, and no task is built or sent.
        if (url == null || url.isEmpty()) {
            return Single.error(new IllegalStateException("no how-to setting url"));
        }
        return submit(Factory.create(HowToRequest.createRequestTask(url), HowToRequest.createResponseParser()));
    }

    public static Single<PrivacyConsent> getBIPAInfoTaskBuilder(@NonNull NetworkTaskHelper.NetworkTaskContext context, @NonNull String country,
                                                               @NonNull String state, @NonNull String brandId) {
        // The country, state and brand id are sent with the caller's context.
        return submit(Factory.create(BipaRequests.createBipaTask(context, country, state, brandId), BipaRequests.createInfoTask()));
    }

    public static Single<CategoryOrderResponse> getCategoryOrder(@NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // Only the context shapes this request. The answer is not kept.
        return submit(Factory.create(ProductCategoryOrderRequests.create(context), ProductCategoryOrderRequests.responseType()));
    }

    public static Single<ProductInfoResponse> createTask(@NonNull String type, float version, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // The version goes in as a float, together with the type and context.
        return submit(Factory.create(WinkyLuxRequests.createRequest(context, type, version), WinkyLuxRequests.responseType()));
    }

    public static Single<CategoryListResponse> getGetAnimatedCategoryBundle(@NonNull String categoryIds, @NonNull String lang) {
        // AnimatedCategoryRequest builds the whole task, so it is submitted without
        // Factory.create.
        return submit(AnimatedCategoryRequest.createRequest(categoryIds, lang));
    }

    /**
     * An editor's-picks setting (the server's body as it came).
     */
    public static Single<String> getSetting(@NonNull String url, @NonNull String name, @NonNull String localTime) {
        // The URL, name and local time are passed through as given.
        return submit(Factory.create(EditorPicksRequests.createRequest(url, name, localTime), EditorPicksRequests.responseType()));
    }

    /**
     * The templates (backgrounds, effect packs) of the guids.
     */
    public static Single<TemplateListResponse3> fetchTemplates(@NonNull List<String> guids) {
        // Each call builds a new provider. The language and the joined guids are read when the
        // request is sent.
        return submit(Factory.create(new NetworkRequestProvider(() -> {
            ApiRequest request = new ApiRequest(YMKNetworkAPI.getTemplateUrl());
            YMKNetworkAPI.addCommonParameters(request);
            request.addParameter("lang", Value.getLanguage());
            request.addParameter("guids", ListJoiner.join(guids));
            return request;
        }), new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<TemplateListResponse3>() {})));
    }

    /**
     * The feature notices of the ad units (one group per unit, in the server's order).
     */
    public static Single<List<app.response.PopupResponse.AdUnitGroup>> getFeatureNoticesTaskBuilder(@NonNull Collection<String> adUnitIds, @Nullable String order,
                                                                                                    @Nullable Float contentVer, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // The order and content version may be null and are passed on as they are. map unwraps the
        // response into its per-unit groups.
        return submit(Factory.create(app.network.request.FeatureNoticesRequest.createFeatureNoticesTask(context, adUnitIds, order, contentVer),
                app.network.request.FeatureNoticesRequest.createFeatureNoticesParser())).map(app.response.PopupResponse::getResult);
    }

    public static Single<TemplateListResponse3> getTemplateMetadata(@NonNull List<String> guids) {
        // Alias of fetchTemplates that sends the same request.
        return fetchTemplates(guids);
    }

    public static Single<ApiResponse> postCjRequest(@NonNull CjRequestParam param) {
        // The CJ helper builds the whole task from the param object.
        return submit(CjEventRequest.createRequest(param));
    }

    /** The token the face aging API key is asked for with. */
    public static Single<TokenResponse> getFaceAgingApiTokenTask() {
        // The token helper builds the task itself; it is submitted as it is.
        return submit(FaceAgingTokenRequest.buildFaceAgingTokenRequest());
    }

    public static Single<KeyData> requestApiKey(@NonNull String token) {
        // The token from getFaceAgingApiTokenTask is passed on to build the key request.
        return submit(FaceAgingApiKeyRequests.create(token));
    }

    public static Single<AgingResponse> uploadPhoto(@NonNull File photo, @NonNull String apiKey) {
        // The photo and API key go to the upload helper. The answer is not kept.
        return submit(AgingUploadRequest.createRequest(photo, apiKey));
    }

    public static Single<List<ProductResponse2.ProductEntry>> getProductsByGuids(@NonNull List<String> guids, boolean includeDeleted,
                                                                                 @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // For example, includeDeleted true sends "all" and false sends "product". The answer is
        // then mapped to its result list.
        return submit(Factory.create(ProductInfoByGuidsRequest.createRequestTask(context, guids, includeDeleted ? "all" : "product"),
                ToolCategoryRequests.responseType())).map(ProductResponse2::getResult);
    }

    public static Single<List<ProductResponse2.ProductEntry>> getProducts(@NonNull List<String> guids, boolean includeDeleted,
                                                                          @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // Alias of getProductsByGuids with the same arguments.
        return getProductsByGuids(guids, includeDeleted, context);
    }

    public static Single<List<PriceResponse.PriceEntry>> getPrices(@NonNull List<String> guids, @NonNull String type,
                                                                   @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // The type string is passed as given, unlike getProductsByGuids, which maps a boolean onto
        // it. The price parser and getResults pick out the entries.
        return submit(Factory.create(ProductInfoByGuidsRequest.createRequestTask(context, guids, type),
                ProductInfoByGuidsRequest.createProductResponseParser())).map(PriceResponse::getResults);
    }

    public static Single<List<NestedPriceResponse.NestedPriceEntry>> getNestedPrices(@NonNull List<String> guids, @NonNull String type,
                                                                               @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // Same request as getPrices with a different parser, giving the nested price entries.
        return submit(Factory.create(ProductInfoByGuidsRequest.createRequestTask(context, guids, type),
                ProductInfoByGuidsRequest.createGuidsResponseParser())).map(NestedPriceResponse::getResults);
    }

    public static final class BeautyFilmsRequest extends HandledRequest<Collection<BeautyFilm>, BeautyFilmListResponse> {
        public BeautyFilmsRequest(@NonNull BeautyProfile profile, long categoryId, int offset, int limit) {
            // The category, offset and limit shape the task. FilmCacheStrategy gets the profile
            // and all three paging values, so each page is kept on its own.
            super(RequestBuilderHelper.fetchItemsPagedByLong(categoryId, offset, limit), new FilmCacheStrategy(profile, categoryId, offset, limit));
        }
    }

    /** The server's time, which the AI beauty advisor upload is signed with. */
    public static Single<ServerTimestamp> getServerTimestamp() {
        // Same as submit() written out, with the task manager and Schedulers.io().
        return create(ServerTimestampRequests.create(), ServerTimestampRequests.responseType())
                .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io());
    }

    /** Uploads a face photo to the AI beauty advisor; the answer recommends looks for it. */
    public static Single<RecommendationResponse> uploadForAiBa(@NonNull File file, long timestamp) {
        // The timestamp sent should come from getServerTimestamp, since the upload is signed with
        // the server's time.
        return create(AibaUploadRequest.createRequest(file, timestamp), AibaUploadRequest.createParser())
                .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io());
    }

    /**
     * The test environments the server knows (the whole response).
     */
    public static final class ServerEnvLoader {
        public final NetworkTaskHelper.NetworkTaskContext context;

        public ServerEnvLoader(@NonNull NetworkTaskHelper.NetworkTaskContext context) {
            this.context = context;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public Single<NetworkResponse> load() {
            return (Single) NetworkTaskProvider.getTaskManager().submitObservable(
                    new HttpRequestTask.Builder<>(EnvsRequests.createRequest(), EnvsRequests.responseType()).build());
        }
    }

    /**
     * The animated templates of the guids in the version given.
     */
    public static final class TemplateRequest extends Request<CollageTemplatesResponse> {
        public final List<String> guids;
        public final String supportVersion;

        public TemplateRequest(@NonNull List<String> guids, @NonNull String supportVersion) {
            this.guids = guids;
            this.supportVersion = supportVersion;
        }

        @NonNull
        @Override
        public RequestTask.Builder<CollageTemplatesResponse> task() {
            // The guids and support version go to createListTask as given. The answer is not kept.
            return ListRequestTasks.createListTask(guids, supportVersion);
        }
    }

    /**
     * Uploads a photo for a project (the shade finder), answered with where it is kept.
     */
    public static final class UploadImageRequest extends Request<UrlResponse> {
        public final File file;
        public final boolean permanent;
        public final String project;
        public final String source;
        public final String storeId;

        public UploadImageRequest(@NonNull File file, boolean permanent, @NonNull String project, @NonNull String source, @Nullable String storeId) {
            this.file = file;
            this.permanent = permanent;
            this.project = project;
            this.source = source;
            this.storeId = storeId;
            // Uploads are forced to ALWAYS_NETWORK so they are never answered from a cache.
            strategy = CacheStrategies.Strategy.ALWAYS_NETWORK;
        }

        @NonNull
        @Override
        public RequestTask.Builder<UrlResponse> task() {
            // The upload request is built each time the provider runs, from the file, the
            // permanent flag, source, project and an image/jpeg content type.
            return Factory.create(new NetworkRequestProvider(() -> S3FileUploader.buildUploadRequest(file, permanent, 86400, source, project, "image/jpeg")),
                    S3FileUploader.uploadResponseParser());
        }
    }

    public static Single<NftInfoResponse> queryNftLooks(@NonNull String accessCode) {
        // The access code is the only input. The answer is not kept.
        return submit(Factory.create(NftLookRequest.createNftLookTask(accessCode), NftLookRequest.createNftLookParser()));
    }

    /**
     * Whether the subscription put on hold is still on hold (AccountHoldUtils).
     */
    public static Single<com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CheckAccountHoldTask.AccountHoldStatus> checkAccountHold() {
        // Both the task and the parser come from CheckAccountHoldTask, named in full because it is
        // not imported.
        return submit(Factory.create(com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CheckAccountHoldTask.createTask(),
                com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.CheckAccountHoldTask.responseParser()));
    }
}
