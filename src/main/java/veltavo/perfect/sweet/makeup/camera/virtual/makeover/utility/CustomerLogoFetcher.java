/*
 * Downloads customer logos and SKU-series logos and keeps process-wide static maps from ids to
 * image URLs and to local file paths, one set for the general flow and one for consultation mode.
 * Type and SkuSeriesType bind each flow to its download folder and its maps. downloadLogos and
 * downloadSeriesLogos fill the matching map as each file arrives, then complete a future with that
 * same shared map once every download has ended. fetchLogoUrls gathers distinct source customer
 * ids from SKU metadata and requests their icons. The serialize and parse helpers convert maps to
 * and from "key|value,key|value" strings, which getImagePath and getSeriesImagePath use to refill
 * an empty map.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.download.cache.ItemDownloadTask;
import app.download.cache.KeyedDownloadTask;
import app.response.CustomerIconResponse;
import retry.RetryResult;
import app.sku2.SkuInfo2;
import app.sku2.StringPair;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Publisher;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Downloads customer logos and keeps the mappings from ids to image urls and local file paths.
 */
public class CustomerLogoFetcher {
    private static final String TAG = "CustomerLogoFetcher";

    /**
     * Each EMPTY is a single shared instance, which the parse methods return on bad input instead
     * of a fresh map.
     */
    public static class IdLocalPathMap extends HashMap<Long, String> { public static final IdLocalPathMap EMPTY = new IdLocalPathMap();}
    public static class SkuSeriesIdLocalPathMap extends HashMap<String, String> { public static final SkuSeriesIdLocalPathMap EMPTY = new SkuSeriesIdLocalPathMap();}
    public static class SkuSeriesIdImageUrlMap extends HashMap<String, String> { public static final SkuSeriesIdImageUrlMap EMPTY = new SkuSeriesIdImageUrlMap();}

    /**
     * The getters and the download futures return these maps themselves, so entries added by any
     * download are visible to every holder.
     */
    public static final IdLocalPathMap customerLogoPaths = new IdLocalPathMap();
    public static final IdLocalPathMap consultationLogoPaths = new IdLocalPathMap();
    public static final SkuSeriesIdImageUrlMap seriesLogoUrls = new SkuSeriesIdImageUrlMap();
    public static final SkuSeriesIdImageUrlMap consultationSeriesLogoUrls = new SkuSeriesIdImageUrlMap();
    public static final SkuSeriesIdLocalPathMap seriesLocalPaths = new SkuSeriesIdLocalPathMap();
    public static final SkuSeriesIdLocalPathMap consultationSeriesLocalPaths = new SkuSeriesIdLocalPathMap();

    public static IdLocalPathMap getCustomerLogoPaths() {
        return customerLogoPaths;
    }

    public static IdLocalPathMap getConsultationLogoPaths() {
        return consultationLogoPaths;
    }

    public static SkuSeriesIdImageUrlMap getSeriesLogoUrls() {
        return seriesLogoUrls;
    }

    public static SkuSeriesIdLocalPathMap getSeriesLocalPaths() {
        return seriesLocalPaths;
    }

    public static SkuSeriesIdImageUrlMap getConsultationSeriesLogoUrls() {
        return consultationSeriesLogoUrls;
    }

    public static SkuSeriesIdLocalPathMap getConsultationSeriesLocalPaths() {
        return consultationSeriesLocalPaths;
    }

    public enum Type {
        GENERAL("customer_info", getCustomerLogoPaths()),
        CONSULTATION("consultation_customer", getConsultationLogoPaths());

        private final String downloadFolder;
        private final IdLocalPathMap map;

        Type(String downloadFolder, IdLocalPathMap map) {
            this.downloadFolder = downloadFolder;
            this.map = map;
        }

        public static String getDownloadFolder(Type type) {
            return type.downloadFolder;
        }

        public static IdLocalPathMap getMap(Type type) {
            return type.map;
        }
    }


    public enum SkuSeriesType {
        /**
         * Each flow persists its URL map to a different preference, both in the serialized
         * "id|url" form.
         */
        GENERAL("series_customer_info", getSeriesLogoUrls(), getSeriesLocalPaths()) {
            @Override
            public void saveUrlMap(@NonNull SkuSeriesIdImageUrlMap map) {
                PreferenceHelper.setSeriesCustomerIdUrl(serializeSeriesUrls(map));
            }
        },
        CONSULTATION("series_consultation_customer", getConsultationSeriesLogoUrls(), getConsultationSeriesLocalPaths()) {
            @Override
            public void saveUrlMap(@NonNull SkuSeriesIdImageUrlMap map) {
                QuickLaunchPreferenceHelper.ConsultationPrefs.setSkuSeriesImageUrlMapping(serializeSeriesUrls(map));
            }
        };

        private final String downloadFolder;
        private final SkuSeriesIdImageUrlMap urlMap;
        private final SkuSeriesIdLocalPathMap map;

        SkuSeriesType(String downloadFolder, SkuSeriesIdImageUrlMap urlMap, SkuSeriesIdLocalPathMap map) {
            this.downloadFolder = downloadFolder;
            this.urlMap = urlMap;
            this.map = map;
        }

        abstract public void saveUrlMap(@NonNull SkuSeriesIdImageUrlMap map);

        public static String getDownloadFolder(SkuSeriesType type) {
            return type.downloadFolder;
        }

        public static SkuSeriesIdLocalPathMap getMap(SkuSeriesType type) {
            return type.map;
        }

        public static SkuSeriesIdImageUrlMap getUrlMap(SkuSeriesType type) {
            return type.urlMap;
        }
    }

    /**
     * Starts one download per SkuInfo2, using skuId as the key and name as the image URI. The
     * future completes with the type's shared map, not a map for this call alone.
     */
    public static ListenableFuture<IdLocalPathMap> downloadLogos(@NonNull final Type type,
                                                                 final Collection<SkuInfo2> skuInfos,
                                                                 final ConsultationModeUnit.CompletionCallback callback) {
        final SettableFuture<IdLocalPathMap> future = SettableFuture.create();
        // A one-element array, so the anonymous callbacks can increment the count they share.
        final int[] counter = {0};

        for (final SkuInfo2 info : skuInfos) {
            final YMKNetworkAPI.ThumbnailInfo thumbnailInfo =
                    new YMKNetworkAPI.ThumbnailInfo(info.skuId, Type.getDownloadFolder(type), URI.create(info.name));
            final KeyedDownloadTask task = new KeyedDownloadTask(thumbnailInfo);
            task.fetchFile()
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            counter[0]++;
                            if (counter[0] == skuInfos.size()) {
                                future.set(Type.getMap(type));
                            }
                        }
                    })
                    .doOnSuccess(new Consumer<File>() {
                        @Override
                        public void accept(final File file) throws Exception {
                            // Progress is reported only for successful downloads, and it happens
                            // before the path is stored.
                            callback.onProgress();
                        }
                    })
                    .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File file) throws Exception {
                                Log.debug(TAG, "download#success, id:" + info.skuId + ", path:" + file.getPath());
                                Type.getMap(type).put(info.skuId, file.getPath());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (throwable instanceof CancellationException) {
                                    Log.error(TAG, "download#cancel");
                                } else {
                                    Log.errorThrowable(TAG, "download#error: id = " + info.skuId + ", imgURL = " + info.name, throwable);
                                }
                            }

                        }
                    );
        }
        // With no infos the loop never runs and no doFinally fires, so the future is completed
        // here with the current map.
        if (skuInfos.isEmpty()) future.set(Type.getMap(type));
        return future;
    }

    /**
     * Each StringPair gives a series customer id first and its image URL second, and each download
     * may be retried.
     */
    public static ListenableFuture<SkuSeriesIdLocalPathMap> downloadSeriesLogos(@NonNull final SkuSeriesType type,
                                                                                final Collection<StringPair> seriesSkuInfo) {
        final SettableFuture<SkuSeriesIdLocalPathMap> future = SettableFuture.create();
        final AtomicInteger counter = new AtomicInteger(0);
        for (final StringPair skuSeriesInfo : seriesSkuInfo) {
            // The URL is recorded before the download starts, so it is kept even if the download
            // fails.
            SkuSeriesType.getUrlMap(type).put(skuSeriesInfo.getFirst(), skuSeriesInfo.getSecond());
            final YMKNetworkAPI.DownloadInfo downloadInfo =
                    new YMKNetworkAPI.DownloadInfo(skuSeriesInfo.getFirst(), SkuSeriesType.getDownloadFolder(type), URI.create(skuSeriesInfo.getSecond()));
            final ItemDownloadTask task = new ItemDownloadTask(downloadInfo);
            task.fetchFile()
                    .retryWhen(errors -> errors.zipWith(Arrays.asList(0, 1, 2, 3), new BiFunction<Throwable, Integer, RetryResult>() {
                        @Override
                        public RetryResult apply(@NonNull Throwable throwable, @NonNull Integer c) {
                            return RetryResult.of(throwable, c);
                        }
                    }).flatMap(new Function<RetryResult, Publisher<?>>() {
                        @Override
                        public Publisher<?> apply(RetryResult r) throws Exception {
                            final Flowable<?> s;
                            if (r.count != null && ((Integer) r.count) < 3)
                                s = Flowable.just(0);
                            else {
                                // If no error were stored, requireNonNull's NullPointerException
                                // would end the retries in its place.
                                Objects.requireNonNull(r.error);
                                s = Flowable.error((Throwable) r.error);
                            }
                            return s;
                        }
                    }))
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            // Sits after retryWhen, so each series is counted once, after its last
                            // attempt. The counter is atomic, unlike the array counter in
                            // downloadLogos.
                            if (counter.incrementAndGet() == seriesSkuInfo.size()) {
                                Log.debug(TAG, "finish downloadSeriesLogos set map to future");
                                future.set(SkuSeriesType.getMap(type));
                            }
                        }
                    })
                    .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File file) throws Exception {
                                Log.debug(TAG, "download#success, series customer id:" + skuSeriesInfo.getFirst() + ", path:" + file.getPath());
                                SkuSeriesType.getMap(type).put(skuSeriesInfo.getFirst(), file.getPath());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (throwable instanceof CancellationException) {
                                    Log.error(TAG, "download#cancel");
                                } else {
                                    Log.errorThrowable(TAG, "download#error: series customer id = " + skuSeriesInfo.getFirst() + ", imgURL = " + skuSeriesInfo.getSecond(), throwable);
                                }
                            }

                        }
                    );
        }

        // The URL map is saved right after the downloads are started, without waiting for them. It
        // includes entries left from earlier calls, and it is saved even when the input is empty.
        type.saveUrlMap(SkuSeriesType.getUrlMap(type));
        // Empty input never reaches a doFinally, so the future is completed here.
        if (seriesSkuInfo.isEmpty()) future.set(SkuSeriesType.getMap(type));
        return future;
    }

    public static Single<CustomerIconResponse> fetchLogoUrls(final Iterable<SkuMetadata> metadata) {
        // Checked at call time, while the metadata is only iterated when the Single is subscribed.
        Objects.requireNonNull(metadata);
        return Single.fromCallable(
                new Callable<Collection<String>>() {
                    @Override
                    public Collection<String> call() throws Exception {
                        // The HashSet drops duplicate ids, and empty or null ids are skipped.
                        final Collection<String> customerIds = new HashSet<>();
                        for (SkuMetadata data : metadata) {
                            if (!TextUtils.isEmpty(data.getSourceCustomerId())) {
                                customerIds.add(data.getSourceCustomerId());
                            }
                        }
                        return customerIds;
                    }
                })
                .flatMap(new Function<Collection<String>, SingleSource<CustomerIconResponse>>() {
                    @Override
                    public SingleSource<CustomerIconResponse> apply(Collection<String> customerIds) throws Exception {
                        // With no ids there is no network request; an empty response is emitted at
                        // once.
                        if (!CollectionUtils.isEmpty(customerIds)) {
                            return new Factory.CollectionUrlFetch(customerIds).fetch();
                        } else
                            return Single.just(CustomerIconResponse.empty());
                    }
                });
    }

    /**
     * Fills the type's map from the serialized string only when the map is empty, so a non-empty
     * map is never refreshed from it. For example, with an empty map and "12|/a.png", id 12
     * returns "/a.png" and id 13 logs and returns "".
     */
    public static String getImagePath(final Type type, long customerId, @NonNull String sQuickLaunchIdToFilePathMapping) {
        if (Type.getMap(type).isEmpty()) {
            Type.getMap(type).putAll(parseLogoPaths(sQuickLaunchIdToFilePathMapping));
        }
        // A missing id, or a map still empty after parsing, yields "" rather than null.
        if (Type.getMap(type).isEmpty() || !Type.getMap(type).containsKey(customerId)) {
            Log.error(TAG, "can't getImagePath, id:" + customerId);
            return "";
        }
        return Type.getMap(type).get(customerId);
    }

    /**
     * Same lazy fill and "" fallback as getImagePath, but with String series ids.
     */
    public static String getSeriesImagePath(final SkuSeriesType type, String customerId, @NonNull String sQuickLaunchIdToFilePathMapping) {
        if (SkuSeriesType.getMap(type).isEmpty()) {
            SkuSeriesType.getMap(type).putAll(parseSeriesPaths(sQuickLaunchIdToFilePathMapping));
        }
        if (SkuSeriesType.getMap(type).isEmpty() || !SkuSeriesType.getMap(type).containsKey(customerId)) {
            Log.error(TAG, "can't getSkuSeriesImagePath, id: " + customerId);
            return "";
        }
        return SkuSeriesType.getMap(type).get(customerId);
    }


    public static SkuSeriesIdImageUrlMap parseSeriesUrlMap(String quickLaunchSkuSeriesIdToUrlMappings) {
        // split drops trailing empty strings, so a string made only of commas such as ",," gives
        // length 0.
        String[] mapPairs = quickLaunchSkuSeriesIdToUrlMappings.split(",");
        if(mapPairs.length == 0) return SkuSeriesIdImageUrlMap.EMPTY;
        SkuSeriesIdImageUrlMap skuSeriesIdImageUrlMap = new SkuSeriesIdImageUrlMap();
        for (String keyVal : mapPairs) {
            String[] pair = keyVal.split("\\|");
            // One entry without "|" discards the whole result, including pairs parsed before it.
            // For example, "a|u1,b" returns EMPTY. Parts after a second "|" are ignored.
            if (pair.length < 2) {
                return SkuSeriesIdImageUrlMap.EMPTY;
            }
            // With duplicate ids the later pair wins.
            skuSeriesIdImageUrlMap.put(pair[0], pair[1]);
        }
        return skuSeriesIdImageUrlMap;
    }

    /**
     * Joins entries as "id|path" separated by commas, in HashMap iteration order. A path
     * containing "," or "|" will not parse back into the same map.
     */
    public static String serializeLogoPaths(final IdLocalPathMap paths) {
        String mapping = "";
        for (Long k : paths.keySet()) {
            // Adds the separator before every entry except the first.
            if (!mapping.isEmpty()) {
                mapping += ",";
            }
            mapping += k + "|" + paths.get(k);
        }
        return mapping;
    }

    public static String serializeSeriesPaths(final SkuSeriesIdLocalPathMap paths) {
        String mapping = "";
        for (String k : paths.keySet()) {
            if (!mapping.isEmpty()) {
                mapping += ",";
            }
            mapping += k + "|" + paths.get(k);
        }
        return mapping;
    }

    // serialize for saving in pref
    public static String serializeSeriesUrls(final SkuSeriesIdImageUrlMap urlMap) {
        // Same "key|value," format that parseSeriesUrlMap reads back.
        String mapping = "";
        for (String k : urlMap.keySet()) {
            if (!mapping.isEmpty()) {
                mapping += ",";
            }
            mapping += k + "|" + urlMap.get(k);
        }
        return mapping;
    }

    /**
     * Same format and same all-or-nothing rule as parseSeriesUrlMap. For example,
     * "5|/p/a.png,7|/p/b.png" gives {5=/p/a.png, 7=/p/b.png}.
     */
    public static IdLocalPathMap parseLogoPaths(String customerIdToFilePaths) {
        String[] mapPairs = customerIdToFilePaths.split(",");
        if(mapPairs.length == 0) return IdLocalPathMap.EMPTY;
        IdLocalPathMap paths = new IdLocalPathMap();
        for (String keyVal : mapPairs) {
            String[] pair = keyVal.split("\\|");
            if (pair.length < 2) {
                return IdLocalPathMap.EMPTY;
            }
            // Long.parseLong throws NumberFormatException for a non-numeric id instead of
            // returning EMPTY.
            paths.put(Long.parseLong(pair[0]), pair[1]);
        }
        return paths;
    }

    /**
     * Same parsing as parseSeriesUrlMap, but the values are local file paths.
     */
    public static SkuSeriesIdLocalPathMap parseSeriesPaths(String customerIdToFilePaths) {
        String[] mapPairs = customerIdToFilePaths.split(",");
        if(mapPairs.length == 0) return SkuSeriesIdLocalPathMap.EMPTY;
        SkuSeriesIdLocalPathMap paths = new SkuSeriesIdLocalPathMap();
        for (String keyVal : mapPairs) {
            String[] pair = keyVal.split("\\|");
            if (pair.length < 2) {
                return SkuSeriesIdLocalPathMap.EMPTY;
            }
            paths.put(pair[0], pair[1]);
        }
        return paths;
    }
}
