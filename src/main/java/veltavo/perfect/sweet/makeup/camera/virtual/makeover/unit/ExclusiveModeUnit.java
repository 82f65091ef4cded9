/*
 * Holds process-wide static state for a special mode that is entered either with a code checked by
 * the server or with a scanned barcode, and answers URI and item-guid queries from whichever
 * config is set. enterByCode stores the code, fetches and parses a JSON config into config, loads
 * SKU metadata, then on the main thread sets a live-settings key and opens the action URL.
 * enterFromBarcode first fills barcodeMode and barcodeConfig, loads metadata for the single
 * scanned SKU, then starts the camera. A failed entry clears the fields that its own path set, and
 * reset clears all of the state, including exclusiveSkuGuids.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.google.gson.GsonBuilder;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetDalveTroList;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.sku.TaskOptions;
import com.google.common.collect.Lists;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveSettings;

import app.sku.Result2;

import intents.ActivityLauncher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.CollectionUtils;

import network.NetworkTaskProvider;

import app.response.ApiResponse;
import app.response.BarcodeResponse;
import zenratro.ProductListResponse;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.ObservableSource;

/** This class holds the states of the current "exclusive" mode */
public class ExclusiveModeUnit {

    private static final String TAG = "ExclusiveModeUnit";
    private static final String EXCLUSIVE_MODE_LIVE_SETTING_CTRL_KEY = "EXCLUSIVE_MODE_LIVE_SETTING_CTRL_KEY";

    /**
     * Set by enterByCode before its request starts, so it keeps the code even when the request
     * fails; the barcode path sets it to an empty string instead.
     */
    public static String currentCode;

    public static ExclusiveModeConfig config;

    public static BarcodeConfig barcodeConfig;
    /**
     * Chooses which config the getters read. startBarcodeMode sets it, and only
     * onBarcodeEnterError and reset clear it.
     */
    public static boolean barcodeMode;

    /**
     * True when either config object is present, whatever barcodeMode says.
     */
    public static boolean isActive() {
        return config != null || barcodeConfig != null;
    }
    
    public static boolean isEnabled() {
        return isActive();
    }
    
    @Nullable
    public static String getCurrentCode() {
        return currentCode;
    }
    
    public static Uri getActionUri() {
        // In barcode mode the code config is never consulted, although startBarcodeMode already
        // nulls it.
        if (isBarcodeMode()) {
            return barcodeConfig != null ? Uri.parse(BarcodeConfig.getActionUrl(barcodeConfig)) : Uri.EMPTY;
        }

        // Uri.EMPTY stands in for a missing config, so callers always get a non-null Uri.
        return config != null ? Uri.parse(config.actionURL) : Uri.EMPTY;
    }

    public static Uri getBackUri() {
        if (isBarcodeMode()) {
            return barcodeConfig != null ? Uri.parse(BarcodeConfig.getLauncherUrl(barcodeConfig)) : Uri.EMPTY;
        }

        return config != null ? Uri.parse(config.backURL) : Uri.EMPTY;
    }

    /**
     * @param itemGuid the guid of SKU or SKU-set
     */
    public static Uri getWaterMarkUri(@NonNull String itemGuid) {
        // Only the code config carries watermarks. The first item with a matching guid wins, so
        // later duplicates are ignored.
        if (config != null) {
            for (ExclusiveItem item : config.itemList) {
                if (item.guid.equals(itemGuid)) {
                    return Uri.parse(item.waterMarkURL);
                }
            }
        }

        return Uri.EMPTY;
    }

    /**
     * @param type non-null.
     */
    public static List<String> getItemGuids(@NonNull ItemType type) {
        if (isBarcodeMode()) {
            // In barcode mode the result is always a one-element list holding the scanned SKU
            // guid, whatever type is asked for.
            return Collections.singletonList(BarcodeConfig.getSkuGuid(barcodeConfig));
        }

        if (config == null) {
            return Collections.emptyList();
        }

        List<String> guidList = new ArrayList<>();
        for (ExclusiveItem item : config.itemList) {
            // Types are compared case-insensitively against "sku" or "dalvetro". Items of any other
            // type are never returned.
            if (type.getValue().equalsIgnoreCase(item.type)) {
                guidList.add(item.guid);
            }
        }

        return guidList;
    }

    public static boolean hasNoItems() {
        if (isBarcodeMode()) {
            // parseConfig relies on this check to reject a config whose item list is null or
            // empty.
            return TextUtils.isEmpty(BarcodeConfig.getSkuGuid(barcodeConfig));
        }

        return config == null || CollectionUtils.isEmpty(config.itemList);
    }

    /**
     * Collects guids from fetchAllSkus and collectSkuGuids and only ever grows; only reset empties
     * it. getExclusiveSkuGuids returns a read-only view of this same set, so later additions show
     * through that view.
     */
    public static final Set<String> exclusiveSkuGuids = new HashSet<>();

    public static Set<String> getExclusiveSkuGuids() {
        return Collections.unmodifiableSet(exclusiveSkuGuids);
    }

    public static Completable enterFromBarcode(Activity activity, BarcodeResponse.Barcode barcodeData) {
        // startBarcodeMode runs as the first step on subscription, so barcode state is in place
        // before the metadata fetch. The work runs on the io scheduler, while the error and
        // completion callbacks run on the main thread, where completion may start an activity.
        return Completable.fromRunnable(() -> startBarcodeMode(barcodeData))
                .andThen(
                        fetchSkuMetadata(Collections.singletonList(barcodeData.skuGUID))
                ).toCompletable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(ExclusiveModeUnit::onBarcodeEnterError)
                .doOnComplete(() -> onBarcodeEnterComplete(activity));

    }

    public static Single<Set<String>> fetchAllSkus() {
        // With no sku-set items, no network call is made: the plain SKU guids are recorded in
        // exclusiveSkuGuids and returned as a new set.
        if (CollectionUtils.isEmpty(getItemGuids(ItemType.SKU_SET))) {
            ExclusiveModeUnit.exclusiveSkuGuids.addAll(getItemGuids(ItemType.SKU));
            return Single.just(new HashSet<>(getItemGuids(ItemType.SKU)));
        }

        // sku sets are queried in batches of 30 ids
        return Observable.fromIterable(Lists.partition(getItemGuids(ItemType.SKU_SET), 30))
                .flatMapSingle(dalveTroIds -> new Factory.DalveTroListQuery(dalveTroIds)
                        .setMode(GetDalveTroList.Mode.EXCLUSIVE)
                        .build().fetch())
                .flatMapIterable(ProductListResponse::getProducts)
                .toList()
                .flatMapCompletable(ExclusiveModeUnit::loadSkuSets)
                .andThen(
                        PanelDataCenter.DalveTroSyncTasks.fetchPatternGuidSetAsync(getItemGuids(ItemType.SKU_SET))
                )
                .map(ExclusiveModeUnit::collectSkuGuids);
    }

    public static SingleSource<List<SkuMetadata>> fetchSkuMetadataForItems() {
        // Chains the combined guid set from fetchAllSkus into a metadata query and download.
        return fetchAllSkus().flatMap(ExclusiveModeUnit::fetchSkuMetadata);
    }

    public static boolean isBarcodeMode() {
        return barcodeMode;
    }

    public static String getBarcode() {
        // Returns an empty string outside barcode mode, so callers need no null check.
        if (!isBarcodeMode() || barcodeConfig == null ) {
            return "";
        }
        return BarcodeConfig.getBarcode(barcodeConfig);
    }

    public static Uri getBarcodeUri() {
        // Unlike getBarcode, this does not check barcodeMode, only whether barcodeConfig exists.
        return barcodeConfig != null ? Uri.parse(BarcodeConfig.getBarcodeUrl(barcodeConfig)) : Uri.EMPTY;
    }

    public static Single<List<SkuMetadata>> fetchSkuMetadata(Collection<String> skuIds) {
        // Metadata is queried at HIGH priority, then prefetchSkus downloads it at LOW priority.
        // Each download result becomes either its metadata or the SkuManager2.noSkuMetadata
        // placeholder, so failed entries stay in the list.
        return SkuManager2.getInstance().queryMetadataInBatches(skuIds, new TaskOptions.Builder()
                        .setSilent(true)
                        .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                        .build()
        ).map(Result2::getValue)
                .flatMapObservable(ExclusiveModeUnit::prefetchSkus)
                .map(ExclusiveModeUnit::toSkuMetadata)
                .toList();
    }


    public static Completable enterByCode(
        Activity activity, String code
    ) {
        // Assigned synchronously when this method is called, even if the returned Completable is
        // never subscribed.
        currentCode = code;
        // The request's response goes to parseConfig, which checks the status and stores config,
        // then to resolveSkus, which loads the metadata. doOnError sits before observeOn, so it
        // runs on whatever thread delivers the error; doOnComplete sits after it, so openActionUrl
        // runs on the main thread.
        return RequestBuilderHelper.fetchExclusive(code)
                .submit(NetworkTaskProvider.getTaskManager(), io.reactivex.schedulers.Schedulers.io())
                .map(ExclusiveModeUnit::parseConfig)
                .flatMap(ExclusiveModeUnit::resolveSkus)
                .toCompletable()
                .doOnError(ExclusiveModeUnit::onEnterError)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> openActionUrl(activity));
    }

    private static void openActionUrl(Activity activity) throws Exception {
        // The exclusive live-settings key is switched in before navigating; reset later calls
        // LiveSettings.resetInstance.
        LiveSettings.setKey(EXCLUSIVE_MODE_LIVE_SETTING_CTRL_KEY);

        String actionUrl = ExclusiveModeUnit.getActionUri().toString();
        // With no config, getActionUri gives Uri.EMPTY, whose string is empty, so nothing is
        // launched.
        if (!TextUtils.isEmpty(actionUrl)) {
            // A launch failure is logged and handed to handleDeeplinkError instead of being
            // rethrown, so the Completable still completes.
            try {
                ActionUrlHelper.startActivityByActionUrl(actionUrl, activity, activity.getIntent(), false);
            } catch (Throwable t) {
                Log.debugThrowable(TAG, "ActionUrlHelper.startActivityByActionUrl failed", t);
                ActionUrlHelper.handleDeeplinkError(activity, t, null);
            }
        }
    }

    private static void onEnterError(Throwable throwable) throws Exception {
        Log.errorThrowable(TAG, "ExclusiveModeUnit#enter", throwable);
        // Only config is cleared; currentCode keeps the code that failed.
        config = null;
    }

    private static void startBarcodeMode(BarcodeResponse.Barcode barcodeData) {
        // Clearing the code and the code config keeps the two modes from being active at once.
        currentCode = "";
        barcodeMode = true;
        config = null;
        barcodeConfig = new BarcodeConfig(barcodeData);
    }

    private static void onBarcodeEnterError(Throwable throwable) throws Exception {
        Log.errorThrowable(TAG, "ExclusiveModeUnit#enterFromBarcode", throwable);
        // Undoes startBarcodeMode; config is already null because startBarcodeMode cleared it.
        barcodeMode = false;
        barcodeConfig = null;
    }

    private static void onBarcodeEnterComplete(Activity activity) throws Exception {
        Log.debug(TAG, "ExclusiveModeUnit#enterFromBarcode complete");
        Log.debug(TAG, "ExclusiveModeUnit(): sBarcodeModeConfiguration.skuType = " + BarcodeConfig.getSkuType(barcodeConfig));
        LiveSettings.setKey(EXCLUSIVE_MODE_LIVE_SETTING_CTRL_KEY);
        // The camera starts only when the barcode carries a non-empty SKU type; otherwise only the
        // live-settings key changes.
        if (!TextUtils.isEmpty(BarcodeConfig.getSkuType(barcodeConfig))) {
            PreferenceHelper.setCameraFacingBack(false);

            startBarcodeLive(activity, activity.getIntent());
        }
    }

    public static void startBarcodeLive(Activity activity, Intent intent) {

        // The scanned SKU is whitelisted before the camera activity is started.
        SkuUnit2.addSkuIdToWhiteList(BarcodeConfig.getSkuGuid(barcodeConfig));

        // All extras of the given intent are copied first, then the SKU fields overwrite any keys
        // of the same name. The format and id extras come from the activity's own intent, which
        // need not be the intent passed in.
        Intent camera = new Intent()
                .putExtras(intent)
                .putExtra("SkuType", BarcodeConfig.getSkuType(barcodeConfig))
                .putExtra("SkuGuid", BarcodeConfig.getSkuGuid(barcodeConfig))
                .putExtra("SkuItemGuid", BarcodeConfig.getSkuItemGuid(barcodeConfig))
                .putExtra("format", activity.getIntent().getStringExtra("format"))
                .putExtra("CampaignID", activity.getIntent().getStringExtra("CampaignID"))
                .putExtra("StoreID", activity.getIntent().getStringExtra("StoreID"))
                .putExtra("CustomerID", activity.getIntent().getStringExtra("CustomerID"));

        YMKLiveCamEvent.Source.BARCODE_SCAN.saveToIntent(camera);
        ActivityLauncher.startCamera(activity, camera);
    }

    private static CompletableSource loadSkuSets(List<ProductListResponse.Product2> skuSets) {
        // The loop only logs; the storing happens in addSkuSetsAsync.
        for (ProductListResponse.Product2 dalveTro : skuSets) {
            Log.debug(TAG, "getDalveTroList, dalveTroId: " + dalveTro.dalveTroId);
        }
        return PanelDataCenter.DalveTroSyncTasks.addSkuSetsAsync(skuSets, true);
    }

    /**
     * Mutates the incoming set by adding the plain SKU guids, records every guid in
     * exclusiveSkuGuids, and returns that same set.
     */
    private static Set collectSkuGuids(final Set skuGuids) {
        skuGuids.addAll(getItemGuids(ItemType.SKU));
        exclusiveSkuGuids.addAll(skuGuids);
        return skuGuids;
    }

    public static void reset() {
        currentCode = null;
        config = null;
        barcodeConfig = null;
        barcodeMode = false;
        // Empties the analytics deeplink and the campaign, customer and store ids along with the
        // mode state.
        FlurryEvent.applyDeeplink("", "");

        FlurryEvent.setCampaignId("");
        FlurryEvent.setCustomerId("");
        FlurryEvent.setStoreId("");
        exclusiveSkuGuids.clear();

        LiveSettings.resetInstance();
    }

    private static ObservableSource<Result2<SkuMetadata>> prefetchSkus(Collection<SkuMetadata> skus) throws Exception {
        return SkuManager2.getInstance().downloadMetadataSkus(skus, new TaskOptions.Builder()
                .setSilent(true)
                .setPriority(NetworkTaskManager.TaskPriority.LOW)
                .build());
    }

    /**
     * The response is not read here; parseConfig has already stored what is needed.
     */
    private static SingleSource<List<SkuMetadata>> resolveSkus(ApiResponse response) throws Exception {
        if (isBarcodeMode()) {
            return fetchSkuMetadata(Collections.singletonList(BarcodeConfig.getSkuGuid(barcodeConfig)));
        }

        return fetchSkuMetadataForItems();
    }

    private static ApiResponse parseConfig(ApiResponse response) throws Exception {
        // A non-OK status turns into an error, which reaches onEnterError.
        if (response.getStatus() != YMKNetworkAPI.ResponseStatus.OK) {
            throw new IllegalStateException("GetExclusiveModeItemsTask status: " + response.getStatus().name());
        }

        // Gson builds the object with its no-arg constructor, so keys missing from the JSON keep
        // the field initializers' values. config is assigned before the emptiness check, so an
        // empty config stays set until onEnterError clears it.
        config = new GsonBuilder().create().fromJson(response.getJson().toString(), ExclusiveModeConfig.class);

        if (ExclusiveModeUnit.hasNoItems()) {
            throw new IllegalArgumentException("Items is empty");
        }
        return response;
    }

    @Gsonlizable
    public static class ExclusiveItem {
        /**
         * getItemGuids compares type case-insensitively with ItemType.getValue.
         */
        public String type = "";
        public String guid = "";
        public String waterMarkURL = "";
    }

    @Gsonlizable
    public static class ExclusiveModeConfig {
        public String actionURL = "";
        public String backURL = "";
        public List<ExclusiveItem> itemList = new ArrayList<>();
    }

    public enum ItemType {
        /**
         * These strings are the values matched against ExclusiveItem.type.
         */
        SKU("sku"), SKU_SET("dalvetro");

        private final String type;

        ItemType(String type) {
            this.type = type;
        }

        public String getValue() {
            return type;
        }
    }

    public static class BarcodeConfig {
        @NonNull
        public final String actionUrl;

        @NonNull
        public final String barcodeUrl;

        @NonNull
        public final String launcherUrl;

        @NonNull
        public final String barcode;

        @NonNull
        public final String skuGuid;

        @NonNull
        public final String skuItemGuid;

        @NonNull
        public final String skuType;

        /**
         * The URLs are built last, because buildActionUrl reads skuType, skuGuid and skuItemGuid,
         * which must be assigned first.
         */
        public BarcodeConfig(@NonNull BarcodeResponse.Barcode barcodeData) {
            barcode = barcodeData.barcode;
            skuGuid = barcodeData.skuGUID;
            skuItemGuid = barcodeData.skuItemGUID;
            skuType = barcodeData.type;
            actionUrl = buildActionUrl();
            barcodeUrl = buildBarcodeUrl();
            launcherUrl = buildLauncherUrl();
        }

        /**
         * Depends only on app resources, so the result is the same for every barcode.
         */
        public static String buildBarcodeUrl() {
            return new Uri.Builder()
                    .scheme(ActionUrlHelper.appScheme)
                    .authority(Globals.getInstance().getString(R.string.action))
                    .appendPath(Globals.getInstance().getString(R.string.barcode_v2))
                    .build()
                    .toString();
        }

        public static String buildLauncherUrl() {
            return new Uri.Builder()
                    .scheme(ActionUrlHelper.appScheme)
                    .authority(Globals.getInstance().getString(R.string.host_launcher))
                    .build()
                    .toString();
        }

        @NonNull
        public final String buildActionUrl() {
            return new Uri.Builder()
                    .scheme(ActionUrlHelper.appScheme)
                    .authority(Globals.getInstance().getString(R.string.host_makeupcam))
                    .appendPath(skuType)
                    .appendQueryParameter("SkuGuid", skuGuid)
                    .appendQueryParameter("SkuItemGuid", skuItemGuid)
                    .build()
                    .toString();
        }

        @NonNull
        public static String getActionUrl(@NonNull BarcodeConfig barcodeConfig) {
            return barcodeConfig.actionUrl;
        }

        @NonNull
        public static String getBarcodeUrl(@NonNull BarcodeConfig barcodeConfig) {
            return barcodeConfig.barcodeUrl;
        }

        @NonNull
        public static String getLauncherUrl(@NonNull BarcodeConfig barcodeConfig) {
            return barcodeConfig.launcherUrl;
        }

        @NonNull
        public static String getBarcode(@NonNull BarcodeConfig barcodeConfig) {
            return barcodeConfig.barcode;
        }

        @NonNull
        public static String getSkuGuid(@NonNull BarcodeConfig barcodeConfig) {
            return barcodeConfig.skuGuid;
        }

        @NonNull
        public static String getSkuItemGuid(@NonNull BarcodeConfig barcodeConfig) {
            return barcodeConfig.skuItemGuid;
        }

        @NonNull
        public static String getSkuType(@NonNull BarcodeConfig barcodeConfig) {
            return barcodeConfig.skuType;
        }
    }

    private static SkuMetadata toSkuMetadata(Result2 result) throws Exception {
        // A result with no value becomes the shared placeholder instead of being dropped.
        return result.hasValue() ? (SkuMetadata) result.getValue() : SkuManager2.noSkuMetadata;
    }

}
