package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CachePolicy;
import app.cache.strategies.BrandActivationCacheStrategy;
import app.network.request.BrandActivationRequest;
import app.network.request.BrandSwitchRequests;
import app.network.request.AgingHomeRequest;
import app.network.request.AgingUploadRequest;
import app.network.request.FaceAgingApiKeyRequests;
import app.network.request.FaceAgingTokenRequest;
import app.network.request.BipaRequests;
import app.network.request.CloudSettingsRequest;
import app.network.request.NameListRequests;
import app.network.request.UploadForAiRequest;
import app.response.AgingResponse;
import app.response.BrandListResponse;
import app.response.KeyData;
import app.response.TokenResponse;
import app.response.FileListResponse;
import app.response.GsonBaseResponse;
import app.response.PageMapResponse;
import app.response.PrivacyConsent;
import app.response.StatusResponse;
import app.response.StoreSettingResponse;
import app.response.UrlResponse;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.reflect.TypeToken;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.CacheStrategies;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import network.NetworkTaskProvider;

/**
 * The app's server requests as objects: each names its task, the cache strategy picks whether the
 * answer comes from the network or a cache, and build() gives the answer as a Single.
 */
public final class Factory {

    private Factory() {
    }

    public static <T> RequestTask.Builder<T> create(@NonNull RequestProvider provider, @NonNull ResponseConverter<T> converter) {
        return new RequestTask.Builder<>(provider, converter);
    }

    public abstract static class Request<T> {
        public CacheStrategies.Strategy strategy = CacheStrategies.Strategy.DELAY_ONE;

        public Request<T> cacheStrategy(@NonNull CacheStrategies.Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public Request<T> setCacheStrategy(@NonNull CacheStrategies.Strategy strategy) {
            return cacheStrategy(strategy);
        }

        @NonNull
        public abstract RequestTask.Builder<T> task();

        /**
         * Answers are not cached unless a request says otherwise.
         */
        @NonNull
        public CacheStrategies.CacheHandler<T, T> cacheHandler() {
            return new CacheStrategies.AbstractCacheHandler<T, T>() {
                @Override
                public ListenableFuture<T> getCached() {
                    return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
                }

                @Override
                public CachePolicy getState() {
                    return new CachePolicy.Builder().expired(true).build();
                }

                @Override
                public T convert(T response) {
                    return response;
                }
            };
        }

        public Single<T> build() {
            return strategy.request(cacheHandler(), task().submit(NetworkTaskProvider.getTaskManager(), Schedulers.io()));
        }

        public Single<T> execute() {
            return build();
        }
    }

    /**
     * Activates a brand (in-store consultation) on this device.
     */
    public static final class BrandActivationRequest extends Request<BrandActivationResponse> {
        public final String brandId;
        public final String deviceInfo;
        public final String advertisingId;

        public BrandActivationRequest(@NonNull String brandId, @NonNull String deviceInfo, @NonNull String advertisingId) {
            this.brandId = brandId;
            this.deviceInfo = deviceInfo;
            this.advertisingId = advertisingId;
        }

        @NonNull
        @Override
        public RequestTask.Builder<BrandActivationResponse> task() {
            return create(app.network.request.BrandActivationRequest.createActivationTask(brandId, deviceInfo, advertisingId),
                    app.network.request.BrandActivationRequest.activationResponseParser());
        }

        @NonNull
        @Override
        public CacheStrategies.CacheHandler<BrandActivationResponse, BrandActivationResponse> cacheHandler() {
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
            strategy = CacheStrategies.Strategy.ALWAYS_NETWORK;
        }

        @NonNull
        @Override
        public RequestTask.Builder<StatusResponse> task() {
            return create(BrandSwitchRequests.brandSwitchTask(currentBrandId, newBrandId), BrandSwitchRequests.brandSwitchParser());
        }
    }

    /**
     * The brands a beauty-circle account may enter.
     */
    public static final class BrandListRequest extends Request<BrandListResponse> {
        public final String uniqueId;

        public BrandListRequest(@NonNull String uniqueId) {
            this.uniqueId = uniqueId;
            strategy = CacheStrategies.Strategy.ALWAYS_NETWORK;
        }

        @NonNull
        @Override
        public RequestTask.Builder<BrandListResponse> task() {
            return create(new NetworkRequestProvider(() -> {
                ApiRequest request = new ApiRequest(YMKNetworkAPI.getBrandListUrl());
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
            strategy = CacheStrategies.Strategy.ALWAYS_NETWORK;
        }

        @NonNull
        @Override
        public RequestTask.Builder<UrlResponse> task() {
            return create(UploadForAiRequest.createRequestTask(file), UploadForAiRequest.createResponseParser());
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
            strategy = CacheStrategies.Strategy.ALWAYS_NETWORK;
        }

        @NonNull
        @Override
        public RequestTask.Builder<UrlResponse> task() {
            return create(UploadForAiRequest.createRequestTask(scaledFile()), UploadForAiRequest.createResponseParser());
        }

        public final File scaledFile() {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            if (size <= 0 || longer <= size) {
                return file;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                return file;
            }
            float scale = size / (float) longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            File out = new File(file.getParentFile(), "upload_" + size + "_" + file.getName());
            try (OutputStream stream = new FileOutputStream(out)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } catch (IOException e) {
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
            return CloudSettingsRequest.createCloudSettingsRequestTask();
        }
    }
    /**
     * Where to download items (native libraries, models) asked for by name: query() gives the raw
     * answer, responseParser() reads it into a FileListResponse.
     */
    public static final class FileListRequest {
        public final List<String> names;

        public FileListRequest(@NonNull List<String> names) {
            this.names = names;
        }

        public Single<String> query() {
            return create(NameListRequests.nameListTask(names), new ResponseConverter.StringConverter())
                    .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io());
        }

        public static io.reactivex.functions.Function<String, FileListResponse> responseParser() {
            return NameListRequests::parseNameList;
        }
    }

    /**
     * The aging home settings (landing and time travel videos, labels) as the server's raw answer.
     */
    public static Single<String> getAgingHomeTaskBuilder(@NonNull NetworkTaskHelper.NetworkTaskContext context, @NonNull String type, @NonNull String version) {
        return create(AgingHomeRequest.createRequestTask(context, type, version), AgingHomeRequest.createResponseParser())
                .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io());
    }

    /** Uploads a face photo for aging with the API key; the answer names the aged photos. */
    public static Single<AgingResponse> uploadPhoto(@NonNull File photo, @NonNull String key) {
        return AgingUploadRequest.createRequest(photo, key).submit(NetworkTaskProvider.getTaskManager(), Schedulers.io());
    }

    /** The token the face aging API key is asked for with. */
    public static Single<TokenResponse> getFaceAgingApiTokenTask() {
        return FaceAgingTokenRequest.buildFaceAgingTokenRequest().submit(NetworkTaskProvider.getTaskManager(), Schedulers.io());
    }

    /** The face aging API key (Base64) for the given token. */
    public static Single<KeyData> requestApiKey(@NonNull String token) {
        return FaceAgingApiKeyRequests.create(token).submit(NetworkTaskProvider.getTaskManager(), Schedulers.io());
    }

    /**
     * Whether the BIPA consent applies to this country, state and brand, and the ids of its consent
     * and privacy pages.
     */
    public static Single<PrivacyConsent> getBIPAInfoTaskBuilder(@NonNull NetworkTaskHelper.NetworkTaskContext context, @NonNull String country, @NonNull String state, @NonNull String brandId) {
        return create(BipaRequests.createBipaTask(context, country, state, brandId), BipaRequests.createInfoTask())
                .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io());
    }

    /**
     * The promotion pages of these ids (their page and zip links) in the app's language.
     */
    public static final class PromotionPagesTask {
        public final List<String> ids;

        public PromotionPagesTask(@NonNull List<String> ids) {
            this.ids = ids;
        }

        public Single<PageMapResponse.PageMap> build() {
            return RequestBuilderHelper.fetchIdsVariant(ids)
                    .submit(NetworkTaskProvider.getTaskManager(), Schedulers.io())
                    .map(PageMapResponse.PageMap::fromResponse);
        }
    }
}
