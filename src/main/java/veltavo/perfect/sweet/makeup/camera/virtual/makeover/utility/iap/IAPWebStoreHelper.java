/*
 * Builds the store page links and carries out what the store page asks for. Every link starts from
 * pageUrl, which adds the API domain, the /webstore/ path and the lang parameter; source,
 * category, categoryId, medium and mode are appended only when given. Requests from the page
 * arrive through parseDeepLink and the download and use methods, and the answers go back as
 * BCEventAppRequest models through dispatch to every registered WebStoreListener. Purchases and
 * restores go through IAPUtils billing; recordPurchase stores the result in IAPInfo and
 * IAPPrefHelper, and a fresh PurchaseState snapshot is then broadcast. The animated-content
 * loaders ask the server only when IAPPrefHelper marks them due or the language changed, and they
 * mark themselves done only on success.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import app.ids.YmkDatabase;
import app.response.ContentCategoryResponse;
import app.response.HotCategoryResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.AnimatedHelper;
import quavirio.AnimatedCategoryTemplateDao;
import quavirio.AnimatedCategoryTemplateInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageLayoutType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SessionSubscriberEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.renvivel.model.Model;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import intents.ActivityLauncher;
import inapp.billing.InventoryListener;
import inapp.billing.PurchaseListener;
import app.content.PurchaseCallback;
import app.content.PurchaseHelper;
import app.util.ResourceUtils;
import app.download.cache.LookDownloader;
import makeup.collection.MakeupCollectionSubItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.shop.ShopItem;
import java.util.concurrent.CopyOnWriteArraySet;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import rx.ErrorConsumers;

/**
 * The in-app store pages (premium, store, upgrade, makeup collections) shown in a web view, and
 * the app's side of their conversation: building the page links, passing the page's events to
 * the screen that shows it, and carrying out what the page asks for (download or use an item,
 * start a purchase or restore, try an item for free).
 */
public final class IAPWebStoreHelper {
    private static final String TAG = "IAPWebStoreHelper";

    /**
     * Inserted between the API domain and the page file name, for example domain + "/webstore/" +
     * "store.html".
     */
    private static final String STORE_PATH = "/webstore/";

    private IAPWebStoreHelper() {
    }

    // ---------------------------------------------------------------------------------------------
    // Models the store page sends
    // ---------------------------------------------------------------------------------------------

    public enum ApiType {
        /**
         * groupProductIds compares these values with a sub-item's apiType, ignoring case.
         */
        SKU("Sku"),
        MAKEUP_ITEM("MakeupItem");

        private final String value;

        ApiType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** One item of a makeup collection: a SKU, or a makeup item (look, palette, pattern). */
    public static class SubItemInfo extends Model {
        public String apiType;
        public String type;
        public String guid;
        public String skuGUID;
        public String skuItemGUID;
    }

    /** A makeup collection the store sells: its guid, title and items. */
    public static class Payload extends Model {
        public String collectionGUID;
        public String title;
        public String thumbnail;
        /**
         * findSubItem still checks for null, because the list is public and can be replaced with
         * null.
         */
        public List<SubItemInfo> subItems = new ArrayList<>();

        /**
         * Returns the first item whose guid or skuGUID equals the given guid. A null guid or a
         * null list gives null.
         */
        @Nullable
        public SubItemInfo findSubItem(@Nullable String guid) {
            if (subItems != null && guid != null) {
                for (SubItemInfo item : subItems) {
                    if (guid.equals(item.guid) || guid.equals(item.skuGUID)) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    /** An item the page asks about or downloads. */
    public static class ItemMetaData extends Model {
        public String guid;
        public String type;
        public String category;
        public String downloadurl;
        public String downloadchecksum;
        public String thumbnail;
        public Payload payload;
    }

    /** The product ids of a collection's stored items, by kind. */
    public static class ProductIdGroups {
        public final List<String> skuPids = new ArrayList<>();
        public final List<String> lookIds = new ArrayList<>();
        public final List<String> premiumIds = new ArrayList<>();
        public final List<String> makeupItemIds = new ArrayList<>();
        /** The items' collections the store promotes as costume looks, and as natural (default) ones. */
        public final List<String> costumes = new ArrayList<>();
        public final List<String> completable = new ArrayList<>();
    }

    /**
     * The checks run in a fixed order and the first match wins: an apiType of SKU stores the
     * skuGUID, whatever the type; otherwise the type "look" goes to lookIds, a type starting with
     * "premium" to premiumIds, and anything else to makeupItemIds. For example, apiType "sku" with
     * type "look" lands in skuPids. A null list gives empty groups.
     */
    public static ProductIdGroups groupProductIds(@Nullable List<MakeupCollectionSubItem> subItems) {
        ProductIdGroups groups = new ProductIdGroups();
        if (subItems == null) {
            return groups;
        }
        for (MakeupCollectionSubItem item : subItems) {
            if (ApiType.SKU.getValue().equalsIgnoreCase(item.getApiType())) {
                groups.skuPids.add(item.getSkuGUID());
            } else if ("look".equalsIgnoreCase(item.getType())) {
                groups.lookIds.add(item.getGUID());
            } else if (item.getType().toLowerCase(Locale.US).startsWith("premium")) {
                groups.premiumIds.add(item.getGUID());
            } else {
                groups.makeupItemIds.add(item.getGUID());
            }
        }
        return groups;
    }

    /** What a removal from the store takes away. */
    public static class RemovalResult {
        public final List<String> skuGuids = new ArrayList<>();
        public final List<String> lookGuids = new ArrayList<>();
        public final List<String> patternGuids = new ArrayList<>();
        public final List<String> paletteGuids = new ArrayList<>();
    }

    /** The stored collection items of a list (others are skipped), grouped by kind. */
    public static ProductIdGroups getCollectionItemGUID(@Nullable List<?> items) {
        List<MakeupCollectionSubItem> subItems = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof MakeupCollectionSubItem) {
                    subItems.add((MakeupCollectionSubItem) item);
                }
            }
        }
        ProductIdGroups groups = groupProductIds(subItems);
        // A set, so each collection guid is held once and the membership test in addPromoted is
        // cheap.
        Set<String> collectionGuids = new java.util.HashSet<>();
        for (MakeupCollectionSubItem item : subItems) {
            collectionGuids.add(item.getCollectionGuid());
        }
        addPromoted(collectionGuids, ShopItem.PromotionPlace.PROMOTE_COSTUME, groups.costumes);
        addPromoted(collectionGuids, ShopItem.PromotionPlace.PROMOTE_NATURAL, groups.completable);
        return groups;
    }

    /**
     * Walks the place's downloads in their listed order and adds each collection guid that belongs
     * to the given items; entries without a payload are skipped.
     */
    private static void addPromoted(Set<String> collectionGuids, ShopItem.PromotionPlace place, List<String> out) {
        for (IAPListingHelper.CollectionEntry entry : InplaceHelper.getDownloadsByPlace(place)) {
            if (entry.payload != null && collectionGuids.contains(entry.payload.collectionGUID)) {
                out.add(entry.payload.collectionGUID);
            }
        }
    }

    /** Subtypes of animated content the store does not list. */
    public static final Set<String> skippedSubTypes = new CopyOnWriteArraySet<>(Collections.singletonList("ANIMATEDCONTENT"));

    // ---------------------------------------------------------------------------------------------
    // Page links
    // ---------------------------------------------------------------------------------------------

    /** The store's pages on the content server, with the app's language. */
    public static String buildBaseStoreUrl() {
        // The same link as getStoreUrl with no source: the store front page with only the lang
        // parameter.
        return pageUrl("store.html").build().toString();
    }

    /**
     * Every store link starts here, so every page carries the app's language code. For example,
     * premium gives the API domain + /webstore/premium.html with lang set.
     */
    private static Uri.Builder pageUrl(String page) {
        return Uri.parse(YMKNetworkAPI.getApiDomain() + STORE_PATH + page).buildUpon()
                .appendQueryParameter("lang", Value.getLanguageCode());
    }

    /**
     * Appends source last and only when it is non-empty, then builds the final string.
     */
    private static String withSource(Uri.Builder builder, @Nullable String source) {
        if (!TextUtils.isEmpty(source)) {
            builder.appendQueryParameter("source", source);
        }
        return builder.build().toString();
    }

    /** The subscription (premium) page, opened from the given place in the app. */
    public static String buildPremiumPageUrl(@Nullable String source) {
        return withSource(pageUrl("premium.html"), source);
    }

    /**
     * This, getPremiumUrl and buildFromSource all return buildPremiumPageUrl's link unchanged.
     */
    public static String buildPremiumUrl(@Nullable String source) {
        return buildPremiumPageUrl(source);
    }

    public static String getPremiumUrl(@Nullable String source) {
        return buildPremiumPageUrl(source);
    }

    public static String buildFromSource(@Nullable String source) {
        return buildPremiumPageUrl(source);
    }

    public static String buildUpgradeUrl(@Nullable String source) {
        return withSource(pageUrl("upgrade.html"), source);
    }

    public static String getUpgradeUrl(@Nullable String source) {
        return buildUpgradeUrl(source);
    }

    /** The store's front page. */
    public static String getStoreUrl(@Nullable String source) {
        return withSource(pageUrl("store.html"), source);
    }

    public static String getWebStoreUrl(@Nullable String source) {
        return getStoreUrl(source);
    }

    /** The web store in store mode, else the premium page. */
    public static String getStoreUrl(boolean webStoreMode) {
        // The cast picks the String overload, and a null source adds no source parameter.
        return webStoreMode ? getStoreUrl((String) null) : buildPremiumPageUrl(null);
    }

    /** The store opened at a category of items. */
    public static String getStoreUrl(@Nullable String category, @Nullable String source) {
        return buildCategoryUrl(category, null, source);
    }

    public static String buildStoreUrl(@Nullable String category, @Nullable String source) {
        return buildCategoryUrl(category, null, source);
    }

    public static String getCategoryUrl(@Nullable String category, @Nullable String source) {
        return buildCategoryUrl(category, null, source);
    }

    /**
     * Adds category and categoryId only when non-empty, then source. For example, category "look"
     * with no id and source "home" gives store.html with lang, category=look and source=home, in
     * that order.
     */
    public static String buildCategoryUrl(@Nullable String category, @Nullable String categoryId, @Nullable String source) {
        Uri.Builder builder = pageUrl("store.html");
        if (!TextUtils.isEmpty(category)) {
            builder.appendQueryParameter("category", category);
        }
        if (!TextUtils.isEmpty(categoryId)) {
            builder.appendQueryParameter("categoryId", categoryId);
        }
        return withSource(builder, source);
    }

    public static String buildLooksStoreUrl(@Nullable String source) {
        return buildCategoryUrl("look", null, source);
    }

    /** The store's category for items to try on a photo. */
    public static String buildEditUrl(@Nullable String category, @Nullable String categoryId, @Nullable String source) {
        return modeUrl("edit", category, categoryId, source);
    }

    public static String buildEditUrlForCategory(@Nullable String category, @Nullable String source) {
        return modeUrl("edit", category, null, source);
    }

    /** The store's category for items to try on the live camera. */
    public static String buildLivePreviewUrl(@Nullable String category, @Nullable String source) {
        return modeUrl("live", category, null, source);
    }

    public static String buildLiveUrlWithCategory(@Nullable String category, @Nullable String categoryId, @Nullable String source) {
        return modeUrl("live", category, categoryId, source);
    }

    /**
     * Builds the category link without a source, parses it again to append mode, and only then
     * adds source, so the query order is lang, category, categoryId, mode, source.
     */
    private static String modeUrl(String mode, @Nullable String category, @Nullable String categoryId, @Nullable String source) {
        Uri.Builder builder = Uri.parse(buildCategoryUrl(category, categoryId, null)).buildUpon()
                .appendQueryParameter("mode", mode);
        return withSource(builder, source);
    }

    public static String buildMakeupCollectionUrl(@Nullable String source) {
        return withSource(pageUrl("collection.html"), source);
    }

    /**
     * Carries no source parameter; an empty guid gives the plain collection page.
     */
    public static String buildMakeupCollectionItemUrl(@Nullable String itemGuid) {
        Uri.Builder builder = pageUrl("collection.html");
        if (!TextUtils.isEmpty(itemGuid)) {
            builder.appendQueryParameter("guid", itemGuid);
        }
        return builder.build().toString();
    }

    /** A store page a deep link names (premium when it names none). */
    public static String buildIapPageUrl(@Nullable String pageType, @Nullable String sourceType, @Nullable String sourceMedium) {
        // Strips every character except letters, digits and underscore from the page name, so
        // "../upgrade" becomes upgrade.html; no page type falls back to premium.html.
        String page = TextUtils.isEmpty(pageType) ? "premium" : pageType.replaceAll("[^A-Za-z0-9_]", "");
        Uri.Builder builder = pageUrl(page + ".html");
        // Medium is appended before source, which withSource adds last.
        if (!TextUtils.isEmpty(sourceMedium)) {
            builder.appendQueryParameter("medium", sourceMedium);
        }
        return withSource(builder, sourceType);
    }

    /** A local picture as a data URI, so the store page can show it. */
    @Nullable
    public static String loadThumbnailDataUri(@Nullable String path) {
        // An empty path gives null. A path that is not a regular file, such as a remote address,
        // is returned unchanged for the page to load itself.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return path;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized to the file length, and the loop keeps reading because one read
            // call may return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // The end of the stream stops the loop early, and only the bytes actually read are
                // encoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // The MIME type comes from the extension alone: .png gives image/png, and anything
            // else is labelled image/jpeg.
            String mime = path.toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg";
            return "data:" + mime + ";base64," + Base64.encodeToString(data, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            Log.errorThrowable(TAG, "thumbnail " + path, e);
            return null;
        }
    }

    /**
     * This and toPreviewUrl return loadThumbnailDataUri's result unchanged.
     */
    public static String getThumbnailUrl(@Nullable String path) {
        return loadThumbnailDataUri(path);
    }

    public static String toPreviewUrl(@Nullable String path) {
        return loadThumbnailDataUri(path);
    }

    // ---------------------------------------------------------------------------------------------
    // The page's events
    // ---------------------------------------------------------------------------------------------

    /** A screen that shows a store page and answers its events. */
    public interface WebStoreListener {
        /**
         * eventPayload is a plain string such as a download status, or "true" or "false" for
         * layout; eventId names the event; eventModel is the reply model, or null for page-state
         * events.
         */
        void onWebStoreEvent(String eventPayload, String eventId, Model eventModel);
    }

    /**
     * A copy-on-write set, so dispatch can iterate while listeners add or remove themselves, and a
     * listener added twice is held once.
     */
    private static final Set<WebStoreListener> listeners = new CopyOnWriteArraySet<>();

    /** Set once a store page has shown its content; the home screen then skips its own promotion. */
    public static volatile boolean pendingPurchaseFlag;

    public static void addWebStoreListener(@NonNull WebStoreListener listener) {
        listeners.add(listener);
    }

    public static void removeWebStoreListener(@NonNull WebStoreListener listener) {
        listeners.remove(listener);
    }

    /** Sends an event to every store page on screen. */
    static void dispatch(@Nullable String payload, @NonNull String eventId, @Nullable Model model) {
        // Runs on the caller's thread; the download paths switch to the main thread before calling
        // this. With no listeners registered, the event is dropped.
        for (WebStoreListener listener : listeners) {
            listener.onWebStoreEvent(payload, eventId, model);
        }
    }

    public static void sendCountlyEvent(@Nullable String eventId) {
        // A null or empty id is ignored; otherwise the event is only logged.
        if (!TextUtils.isEmpty(eventId)) {
            IAPStruct.EventSendCountly event = new IAPStruct.EventSendCountly(eventId);
            Log.info(TAG, "store event " + event);
        }
    }

    /** Tells the page whether a preview item was downloaded. */
    public static void sendPreviewDownloadResult(@NonNull IAPStruct.DownloadPreviewItem item, boolean success) {
        // Answers under the page's own event id, so the page can match the reply to its request;
        // an item without a guid is reported as "".
        IAPStruct.BCEventAppRequest request = new IAPStruct.BCEventAppRequest();
        request.eid = item.eid;
        request.payload = new IAPStruct.PayloadDownload(item.item == null ? "" : item.item.guid, success ? "success" : "fail");
        dispatch(null, item.eid == null ? "" : item.eid, request);
    }

    /** Tells the page whether a previewed item was applied on the camera. */
    public static void onPreviewApplied(@NonNull IAPStruct.DownloadPreviewItem item, boolean applied) {
        IAPStruct.BCEventAppRequest request = new IAPStruct.BCEventAppRequest();
        // A fixed event id instead of the item's eid, because this is a new notice rather than a
        // reply.
        request.eid = "nf.preview.apply";
        request.payload = new IAPStruct.PayloadDownload(item.item == null ? "" : item.item.guid, applied ? "success" : "fail");
        dispatch(null, request.eid, request);
    }

    // ---------------------------------------------------------------------------------------------
    // Downloads and uses the page asks for
    // ---------------------------------------------------------------------------------------------

    /** Downloads an item the page names (a look or a makeup template) and answers with its state. */
    public static Single<String> downloadItemByType(@NonNull ItemMetaData item) {
        // Chooses the look downloader when the type is "look" or the category is "looks", ignoring
        // case, and the template downloader otherwise. For example, type "palette" with category
        // "looks" is still downloaded as a look. Errors become "failed", and the work runs on the
        // io scheduler.
        LookDownloader.Builder builder = new LookDownloader.Builder();
        if ("look".equalsIgnoreCase(item.type) || "looks".equalsIgnoreCase(item.category)) {
            builder.addLookGuids(Collections.singletonList(item.guid));
        } else {
            builder.addTemplateGuids(Collections.singletonList(item.guid));
        }
        return builder.build().download(null, null)
                .map(result -> "downloaded")
                .onErrorReturnItem("failed")
                .subscribeOn(Schedulers.io());
    }

    private static void downloadAndReport(@Nullable String eid, @Nullable String itemJson, @Nullable String type) {
        // Without a parsable item or a guid the request is only logged, and the page gets no
        // reply.
        ItemMetaData item = Model.parseFromJSON(ItemMetaData.class, itemJson);
        if (item == null || TextUtils.isEmpty(item.guid)) {
            Log.error(TAG, "download without an item: " + itemJson);
            return;
        }
        // The item JSON's own type wins; the request's type only fills a missing one.
        if (TextUtils.isEmpty(item.type)) {
            item.type = type;
        }
        // A free look (MakeupItem) is a plain store download, the source the looks lists read; the
        // collection downloader (downloadItemByType's LookDownloader) keeps looks as premium collection looks.
        Single<String> download = "MakeupItem".equals(type) && "look".equalsIgnoreCase(item.type)
                ? DownloadMakeupHelper.downloadGuids(Collections.singletonList(item.guid), YMKPrimitiveData.SourceType.DOWNLOAD, true)
                        .map(guids -> "downloaded").onErrorReturnItem("failed").subscribeOn(Schedulers.io())
                : downloadItemByType(item);
        // The reply is built on the main thread, and the status is sent both as the event payload
        // string and inside the PayloadDownload.
        download.observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    IAPStruct.BCEventAppRequest request = new IAPStruct.BCEventAppRequest();
                    request.eid = eid;
                    request.payload = new IAPStruct.PayloadDownload(item.guid, status);
                    dispatch(status, eid == null ? "" : eid, request);
                }, t -> Log.errorThrowable(TAG, "download " + item.guid, t));
    }

    public static void downloadMakeupItem(@Nullable String eid, @Nullable String item, @Nullable String type) {
        downloadAndReport(eid, item, type);
    }

    public static void downloadEffectsPack(@Nullable String eid, @Nullable String item, @Nullable String type) {
        downloadAndReport(eid, item, type);
    }

    public static void downloadBackground(@Nullable String eid, @Nullable String item, @Nullable String type) {
        downloadAndReport(eid, item, type);
    }

    /** Downloads every item of a collection, then reports the collection. */
    public static void downloadMakeupCollection(@NonNull ItemMetaData collection, @Nullable String eid, @Nullable String type, @Nullable String itemGuid) {
        // Without a payload nothing is saved or downloaded, and the page gets no reply.
        Payload payload = collection.payload;
        if (payload == null) {
            Log.error(TAG, "collection without payload: " + collection.guid);
            return;
        }
        // The payload is saved before the download starts, so it is stored even if the download
        // fails.
        PanelDataCenter.savePayload(payload);
        // fromCallable creates the downloader on the io thread, and flatMap waits for the Single
        // it returns. The reply names itemGuid when given, else the collection guid, with
        // "downloaded" or "failed".
        Single.fromCallable(() -> MakeupCollectionDownloader.downloadWithoutCallback(payload, type))
                .flatMap(single -> single)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    IAPStruct.BCEventAppRequest request = new IAPStruct.BCEventAppRequest();
                    request.eid = eid;
                    request.payload = new IAPStruct.PayloadDownload(TextUtils.isEmpty(itemGuid) ? payload.collectionGUID : itemGuid,
                            ok ? "downloaded" : "failed");
                    dispatch(null, eid == null ? "" : eid, request);
                }, t -> Log.errorThrowable(TAG, "collection " + payload.collectionGUID, t));
    }

    /** Opens the app's own deep link for an item. */
    private static void openAction(@NonNull Activity activity, @NonNull String path, @NonNull String guid, @Nullable String mode) {
        openAction(activity, path, "guid", guid, mode);
    }

    /**
     * Builds the app-scheme link action/path with key=guid and an optional mode; a failure to open
     * it is logged, not thrown.
     */
    private static void openAction(@NonNull Activity activity, @NonNull String path, @NonNull String key, @NonNull String guid, @Nullable String mode) {
        Uri.Builder uri = new Uri.Builder()
                .scheme(ResourceUtils.getString(R.string.appscheme))
                .authority("action")
                .appendPath(path)
                .appendQueryParameter(key, guid);
        if (!TextUtils.isEmpty(mode)) {
            uri.appendQueryParameter("mode", mode);
        }
        try {
            ActionUrlHelper.startActivityByActionUrl(uri.build().toString(), activity, new Intent(), false);
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "open " + uri, t);
        }
    }

    public static void useMakeupItem(@NonNull Activity activity, @NonNull IAPStruct.UseItemResponse response) {
        // The category must equal "look" exactly, case included. Looks use the key "Guid" and drop
        // mode, while other items use the SKU action with "guid" and mode.
        if ("look".equals(response.category)) {
            // a look is tried on in the camera, as the look links open it (trymakeupcamlooks?Guid=..)
            openAction(activity, ResourceUtils.getString(R.string.a_trymakeupcamlooks), "Guid", response.guid, null);
            return;
        }
        openAction(activity, ResourceUtils.getString(R.string.a_trysku), response.guid, response.mode);
    }

    public static void useEffectItem(@NonNull Activity activity, @NonNull IAPStruct.UseItemResponse response) {
        openAction(activity, "tryEffectPack", response.guid, response.mode);
    }

    public static void useBackgroundItem(@NonNull Activity activity, @Nullable String guid, @Nullable String mode) {
        // Without a guid nothing is opened.
        if (!TextUtils.isEmpty(guid)) {
            openAction(activity, "tryBackground", guid, mode);
        }
    }

    public static void useItem(@NonNull Activity activity, @NonNull IAPStruct.UseItemResponse response) {
        // Uses the same collection action as openFreeTryItem, but with the response's guid instead
        // of itemGUID.
        openAction(activity, ResourceUtils.getString(R.string.tryMakeupCollection), response.guid, response.mode);
    }

    /** A premium item or collection tried before buying: opened on the camera to preview. */
    public static void openFreeTryItem(@NonNull Activity activity, @NonNull IAPStruct.FreeTryResponse response) {
        openAction(activity, ResourceUtils.getString(R.string.tryMakeupCollection), response.itemGUID, response.mode);
    }

    public static void openFreeTryEffect(@NonNull Activity activity, @NonNull IAPStruct.FreeTryResponse response) {
        openAction(activity, "tryEffectPack", response.itemGUID, response.mode);
    }

    public static void startLivePreviewMakeupCollection(@NonNull Activity activity, @Nullable String actionUrl, @Nullable String guid,
                                                        boolean all, @Nullable String source) {
        // With all set, opens the whole collection page with source; otherwise it opens one
        // collection item, whose link carries no source.
        ActivityLauncher.startIapWebStore(activity, all ? buildMakeupCollectionUrl(source) : buildMakeupCollectionItemUrl(guid));
    }

    public static void startLivePreviewItem(@NonNull Activity activity, @Nullable String guid, @Nullable String category, @Nullable String source) {
        // Opens the live-mode category page inside the in-app store screen.
        ActivityLauncher.startIapWebStore(activity, buildLivePreviewUrl(category, source));
    }

    public static void startLivePreviewEffectsPack(@NonNull Activity activity, @Nullable String actionUrl, @Nullable String packGuid,
                                                   @Nullable String itemGuid, @Nullable String source) {
        // The same live-mode page, fixed to the "effects" category.
        ActivityLauncher.startIapWebStore(activity, buildLivePreviewUrl("effects", source));
    }

    // ---------------------------------------------------------------------------------------------
    // Purchases
    // ---------------------------------------------------------------------------------------------

    /** What a store deep link asks for and where its answer goes. */
    public static class DeepLinkParams {
        public final String type;
        public final Uri uri;
        public final String productId;
        public final String source;

        /**
         * productId and source come from the pid and source query parameters and are null when the
         * link lacks them.
         */
        public DeepLinkParams(@NonNull String type, @NonNull Uri uri) {
            this.type = type;
            this.uri = uri;
            this.productId = uri.getQueryParameter("pid");
            this.source = uri.getQueryParameter("source");
        }
    }

    public static class UniversalDeepLink extends DeepLinkParams {
        public UniversalDeepLink(@NonNull String type, @NonNull Uri uri) {
            super(type, uri);
        }
    }

    public static class SkuDeepLink extends DeepLinkParams {
        public SkuDeepLink(@NonNull String type, @NonNull Uri uri) {
            super(type, uri);
        }
    }

    public static class MakeupCollectionDeepLink extends DeepLinkParams {
        public MakeupCollectionDeepLink(@NonNull String type, @NonNull Uri uri) {
            super(type, uri);
        }
    }

    public static class BeautyModeDeepLink extends DeepLinkParams {
        public BeautyModeDeepLink(@NonNull String type, @NonNull Uri uri) {
            super(type, uri);
        }
    }

    /** The user's purchase state as the page is told it. */
    public static class PurchaseState {
        /**
         * A snapshot taken at construction; it does not follow later purchases, which is why the
         * purchase success path builds a new one.
         */
        public final boolean subscribed;
        public final boolean hasPurchased;
        public final IAPStruct.PidList pidList;
        public final IAPStruct.PayloadIapState purchaseState;

        public PurchaseState() {
            IAPInfo info = IAPInfo.getInstance();
            subscribed = info.isSubscribed();
            hasPurchased = info.checkPurchaseState();
            ArrayList<IAPStruct.IapItem> pids = new ArrayList<>();
            // Every cached purchase SKU becomes one IapItem in pidList.
            for (String sku : IAPPrefHelper.getCachedPurchaseSkus()) {
                pids.add(new IAPStruct.IapItem(sku));
            }
            pidList = new IAPStruct.PidList(pids);
            purchaseState = new IAPStruct.PayloadIapState(subscribed, info.isProUser(), IAPUtils.copyStateItems());
        }
    }

    /**
     * A store link the page opens ({@code ymk://iap_purchase?pid=...}, {@code ymk://iap_restore}):
     * buys or restores through the billing service, then tells the page the state.
     */
    public static void parseDeepLink(@NonNull Activity activity, @NonNull String type, @NonNull Uri uri,
                                     @NonNull IAPUtils iapUtils, @NonNull PurchaseHelper purchaseHelper) {
        // The switch uses the type argument, not the URI, and each pair of cases is an alias. A
        // restore starts from the cached SKUs and expects a purchase to be found.
        DeepLinkParams params = new DeepLinkParams(type, uri);
        switch (type) {
            case "iap_purchase":
            case "purchase":
                startSubscriptionPurchase(params, iapUtils, activity, new PurchaseState());
                break;
            case "iap_restore":
            case "restore":
                ArrayList<String> pids = new ArrayList<>(IAPPrefHelper.getCachedPurchaseSkus());
                restorePurchasesFlow(params, pids, iapUtils, activity, true, purchaseHelper);
                break;
            case "web_ready":
            case "web_content_ready":
            case "action_back":
                // the page's own state, told to the store pages on screen (onWebStoreEvent)
                dispatch(null, type, null);
                break;
            case "layout":
                // The topbar parameter defaults to true when missing and is sent as the string
                // "true" or "false".
                dispatch(String.valueOf(uri.getBooleanQueryParameter("topbar", true)), type, null);
                break;
            default:
                try {
                    // Any other type is opened as an ordinary app action link; failures are only
                    // logged.
                    ActionUrlHelper.startActivityByActionUrl(uri.toString(), activity, new Intent(), false);
                } catch (Throwable t) {
                    Log.errorThrowable(TAG, "deep link " + uri, t);
                }
                break;
        }
    }

    /** Buys the product the link names; the page hears the outcome as a purchase event. */
    public static void startSubscriptionPurchase(@NonNull DeepLinkParams params, @NonNull IAPUtils iapUtils,
                                                 @NonNull Activity activity, @NonNull PurchaseState before) {
        // Without a pid nothing is bought and the page gets no reply.
        if (TextUtils.isEmpty(params.productId)) {
            Log.error(TAG, "purchase without product id: " + params.uri);
            return;
        }
        iapUtils.purchase(activity, params.productId, true, new PurchaseListener() {
            @Override
            public void onPurchased(Purchase purchase) {
                // The purchase is recorded before the after snapshot is built, so the reply
                // already lists the new SKU and state.
                recordPurchase(purchase.getSku(), purchase.getOrderId(), purchase.getToken());
                new SessionSubscriberEvent.Builder("purchase").send();
                PurchaseState after = new PurchaseState();
                dispatchPurchaseFlow(new IAPStruct.IapPurchase(purchase.getSku(), "success"), after.pidList, after.purchaseState, params, activity);
            }

            @Override
            public void onFailure(int errorCode) {
                IAPUtils.showPurchaseError(errorCode);
                // A failure replies with the requested product id, "fail" and the state from
                // before the attempt.
                dispatchPurchaseFlow(new IAPStruct.IapPurchase(params.productId, "fail"), before.pidList, before.purchaseState, params, activity);
            }
        });
    }

    /** Asks the billing service what the user owns; the listener compares it with the expectation. */
    public static void restorePurchasesFlow(@NonNull DeepLinkParams params, @NonNull ArrayList pids, @NonNull IAPUtils iapUtils,
                                            @NonNull Activity activity, boolean expected, @NonNull PurchaseHelper purchaseHelper) {
        // Copies pids so that adding the subscription ids does not change the list later handed to
        // RestoreQueryListener.
        @SuppressWarnings("unchecked")
        ArrayList<String> skus = new ArrayList<String>(pids);
        // with the store's subscription ids, as Settings' restore asks (IAPUtils.fetchAndRefresh; none when they can't be had)
        Factory.getSubscriptionSkus().onErrorReturnItem(new ArrayList<>()).observeOn(AndroidSchedulers.mainThread()).subscribe(ids -> {
            skus.addAll(ids);
            iapUtils.initBilling(false, IAPUtils.appendSubscriptionSkus(skus, 0),
                    new RestoreQueryListener(expected, PackageUtils.isWebStoreEnabled(), purchaseHelper, pids, params, iapUtils, activity));
        }, ErrorConsumers.LOG);
    }

    /** Tells the page the restored state without a web-store purchase. */
    public static void restorePurchasesWithState(@NonNull IAPStruct.PayloadIapState state, @Nullable ArrayList<IAPStruct.IapItem> pids,
                                                 @Nullable DeepLinkParams params, @Nullable Activity activity) {
        // Sent under the restore event id; null pids become an empty list.
        IAPStruct.BCEventAppRequest request = new IAPStruct.BCEventAppRequest();
        request.eid = "nf.iap.restore";
        request.payload = new IAPStruct.PayloadIapRestore(pids == null ? new ArrayList<>() : pids, state);
        dispatch(null, request.eid, request);
    }

    /** Tells the page the outcome of a purchase or restore. */
    public static void dispatchPurchaseFlow(@Nullable IAPStruct.IapPurchase purchase, @Nullable IAPStruct.PidList restore,
                                            @NonNull IAPStruct.PayloadIapState state, @Nullable DeepLinkParams params, @Nullable Activity activity) {
        // Every purchase and web-store restore reply goes out under this one event id; the payload
        // fields that are set tell the page which case it is.
        IAPStruct.BCEventAppRequest request = new IAPStruct.BCEventAppRequest();
        request.eid = "nf.iap.purchase";
        request.payload = new IAPStruct.PayloadIapPurchase(purchase, restore, state);
        dispatch(null, request.eid, request);
    }

    /** Keeps a subscription bought through the store (product, order, token) as the user's. */
    public static void recordPurchase(@Nullable String productId, @Nullable String orderId, @Nullable String token) {
        // updatePurchase runs first, so an empty product id clears the stored subscription
        // product. A non-empty id is added to the cached SKUs once, and a token is kept as
        // account-hold JSON.
        IAPInfo.getInstance().updatePurchase(productId, orderId);
        if (!TextUtils.isEmpty(productId)) {
            List<String> skus = IAPPrefHelper.getCachedPurchaseSkus();
            if (!skus.contains(productId)) {
                skus.add(productId);
                IAPPrefHelper.setCachedPurchaseSkus(skus);
            }
            if (!TextUtils.isEmpty(token)) {
                IAPPrefHelper.setAccountHoldInfo(new AccountHoldInfo(productId, token).toJson());
            }
        }
        // Runs even when no product id was given, so the pages always hear the current state.
        applyPremiumSettings();
    }

    public static void applyPurchasedState(@Nullable String productId, @Nullable String orderId, @Nullable String token) {
        recordPurchase(productId, orderId, token);
    }

    /** Reads the state again from the billing service. */
    public static void refreshPurchaseState() {
        // The true argument is passed straight to IAPUtils.startInitialize.
        IAPUtils.startInitialize(true);
    }

    /** After a purchase: the premium content is no longer locked, so the page caches are refreshed. */
    public static void applyPremiumSettings() {
        // Resets the promotion and category timers before broadcasting the new purchase state to
        // the store pages.
        IAPPrefHelper.resetPromoteAndCategoryTimes();
        dispatch(null, "nf.iap.state.update", new PurchaseState().purchaseState);
    }

    /** A watermark removal is waiting for the subscription the user just restored. */
    public static boolean isVideoWatermarkPending() {
        // Chooses the restore message: both the video watermark preference and a purchase must
        // hold.
        return PreferenceHelper.isVideoWatermarkEnabled() && IAPInfo.getInstance().checkPurchaseState();
    }

    /** The restore message closed: the store page shows the new state. */
    public static void onRestoreMessageClosed() {
        // applyRestoreResult runs this when its success message closes.
        dispatch(null, "nf.iap.state.update", new PurchaseState().purchaseState);
    }

    // ---------------------------------------------------------------------------------------------
    // Caches of the store's collections
    // ---------------------------------------------------------------------------------------------

    /** Saves the promoted collections' state (purchases change which are unlocked). */
    public static Completable createSaveStateTask() {
        // Nothing is saved until the Completable is subscribed; the payloads are then saved one by
        // one on the io scheduler.
        return Completable.fromAction(() -> {
            for (Payload payload : PromotionHelper.payloads) {
                PanelDataCenter.saveCollection(payload);
            }
        }).subscribeOn(Schedulers.io());
    }

    public static Completable syncPayloadCache() {
        return PromotionHelper.getSyncTask();
    }

    public static Completable syncPremiumCollections() {
        return InplaceHelper.syncAll();
    }

    // ---------------------------------------------------------------------------------------------
    // Animated content: the categories, hot effects and promoted effects/stickers of the
    // animation panel (AnimatedHelper.queryInitialAnimation), each asked for once a day
    // ---------------------------------------------------------------------------------------------

    /** The purposes the content server files the animation catalogue under. */
    public static final String PURPOSE_ANIMATED_CATEGORIES = "animatedContentCategory";
    public static final String PURPOSE_HOT_ANIMATED_CONTENT = "animatedContentHot";
    public static final String PURPOSE_PROMOTE_ANIMATION_EFFECT = "promotionAnimationEffect";
    public static final String PURPOSE_PROMOTE_ANIMATION_STICKER = "promotionAnimationSticker";
    /** The animated template format the panel reads (as its in-place downloads ask for). */
    private static final String ANIMATION_SUPPORT_VERSION = "2.0";

    /** The animation categories (names, colours), stored in AnimatedCategory; again on a language change. */
    public static Single<Boolean> loadAnimatedContentCategories() {
        // Skips the server when the request is not due and the language is unchanged. For example,
        // a stored "en" and a current "en" return true at once, while a switch to "fr" fetches
        // again.
        String lang = Value.getLanguage();
        if (!IAPPrefHelper.isAnimationCategoryDue() && lang.equals(IAPPrefHelper.getAnimationLang())) {
            return Single.just(true);
        }
        // The content category cache is shared by every purpose, so this one always asks the server.
        return new Factory.ContentCategoryTask(PURPOSE_ANIMATED_CATEGORIES).setCacheEnabled(false).build()
                .flatMap(response -> {
                    List<String> ids = new ArrayList<>();
                    for (ContentCategoryResponse.Category category : response.getResults()) {
                        ids.add(String.valueOf(category.getCategoryId()));
                    }
                    // No categories means nothing to query, which still counts as success.
                    return ids.isEmpty() ? Single.just(true) : AnimatedHelper.queryAnimatedCategories(ids);
                })
                .doOnSuccess(ok -> {
                    // The request is marked done and the language stored only on success, so a
                    // failure leaves the request due for the next call.
                    IAPPrefHelper.markAnimationCategoryRequested();
                    IAPPrefHelper.setAnimationLang(lang);
                });
    }

    /** The hot effects of each category: linked to it (AnimatedCategoryTemplate) and their templates recorded. */
    public static Single<Boolean> loadHotAnimatedContent() {
        String lang = Value.getLanguage();
        // The same gate as the categories: not due and the same language returns true without a
        // request.
        if (!IAPPrefHelper.isHotAnimationCategoryDue() && lang.equals(IAPPrefHelper.getHotAnimationLang())) {
            return Single.just(true);
        }
        // Linking and recording run on the io scheduler; the request is marked done only after the
        // templates are recorded.
        return new Factory.AnimationHotCategoryTask(PURPOSE_HOT_ANIMATED_CONTENT).build()
                .observeOn(Schedulers.io())
                .map(IAPWebStoreHelper::linkHotCategories)
                .flatMap(guids -> recordAnimatedTemplates(guids, CollageLayoutType.OVERLAY))
                .map(files -> {
                    IAPPrefHelper.markHotAnimationCategoryRequested();
                    IAPPrefHelper.setHotAnimationLang(lang);
                    return true;
                });
    }

    /** The promoted animation effects, kept in order (IAPPrefHelper.getPromoteEffectOrder). */
    public static Single<Boolean> loadPromotedAnimationEffects() {
        // Only the due flag gates this; a language change alone does not refetch.
        if (!IAPPrefHelper.isPromoteEffectRequestDue()) {
            return Single.just(true);
        }
        return loadPromoteOrder(PURPOSE_PROMOTE_ANIMATION_EFFECT, CollageLayoutType.OVERLAY)
                .map(order -> {
                    IAPPrefHelper.setPromoteEffectListOrder(order);
                    IAPPrefHelper.markPromoteEffectRequested();
                    return true;
                });
    }

    /** The promoted animation stickers, kept in order (IAPPrefHelper.getPromoteStickerOrder). */
    public static Single<Boolean> loadPromotedAnimationStickers() {
        if (!IAPPrefHelper.isPromoteStickerRequestDue()) {
            return Single.just(true);
        }
        return loadPromoteOrder(PURPOSE_PROMOTE_ANIMATION_STICKER, CollageLayoutType.STICKER)
                .map(order -> {
                    IAPPrefHelper.setPromoteStickerListOrder(order);
                    IAPPrefHelper.markPromoteStickerRequested();
                    return true;
                });
    }

    /** The promoted guids of a purpose in the server's order, as PromoteOrFreeTryPackOrder JSON, their templates recorded. */
    private static Single<String> loadPromoteOrder(@NonNull String purpose, @NonNull CollageLayoutType layout) {
        // Walks every category's items and keeps the first occurrence of each guid. For example,
        // categories [A, B] and [B, C] give [A, B, C]. It records those templates, then returns
        // the order's string form.
        return new Factory.ContentCategoryTask(purpose).setCacheEnabled(false).build()
                .observeOn(Schedulers.io())
                .flatMap(response -> {
                    IAPStruct.PromoteOrFreeTryPackOrder order = new IAPStruct.PromoteOrFreeTryPackOrder();
                    order.list = new ArrayList<>();
                    for (ContentCategoryResponse.Category category : response.getResults()) {
                        for (ContentCategoryResponse.CategoryItem item : category.getItems()) {
                            if (!order.list.contains(item.getGuid())) {
                                order.list.add(item.getGuid());
                            }
                        }
                    }
                    return recordAnimatedTemplates(order.list, layout).map(files -> order.toString());
                });
    }

    /** Replaces each hot category's template links; returns every guid linked. */
    private static List<String> linkHotCategories(@NonNull HotCategoryResponse response) {
        // For each category, deletes its existing links by CategoryGuid, then inserts one OVERLAY
        // link per item. The returned list can repeat a guid that appears in several categories.
        SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        List<String> guids = new ArrayList<>();
        for (HotCategoryResponse.HotCategory category : response.getResults()) {
            String categoryId = String.valueOf(category.getCategoryId());
            AnimatedCategoryTemplateDao.instance.deleteByTextColumn(db, "CategoryGuid", categoryId);
            for (HotCategoryResponse.HotItem item : category.getItems()) {
                AnimatedCategoryTemplateDao.instance.insertTemplate(db,
                        new AnimatedCategoryTemplateInfo(categoryId, item.getGuid(), CollageLayoutType.OVERLAY.toString()));
                guids.add(item.getGuid());
            }
        }
        return guids;
    }

    /** Records (TemplateRecord + metadata) the animated templates of a layout; nothing to ask for gives an empty list. */
    private static Single<List<File>> recordAnimatedTemplates(@NonNull List<String> guids, @NonNull CollageLayoutType layout) {
        // An empty guid list returns an empty result without calling AnimatedHelper.
        if (guids.isEmpty()) {
            return Single.just(Collections.<File>emptyList());
        }
        // Asks for the 2.0 template format with no excluded guids, under the ANIMATEDCONTENT
        // category type and the given layout.
        return AnimatedHelper.getCollageTemplateFiles(guids, ANIMATION_SUPPORT_VERSION, Collections.<String>emptySet(),
                CategoryType.ANIMATEDCONTENT, layout.toString());
    }

    /**
     * Carries the whole restore request (links, helpers, pids) so the inventory callbacks can
     * reply to the page or start the next step.
     */
    public static class RestoreQueryListener implements InventoryListener {
        /**
         * Whether the restore is meant to find a purchase; parseDeepLink and RestoreActionCallback
         * pass true.
         */
        public final boolean expected;
        public final IAPWebStoreHelper.DeepLinkParams deepLinkParams;
        public final ArrayList pids;
        public final PurchaseHelper purchaseHelper;
        public final IAPUtils iapUtils;
        public final Activity activity;
        /**
         * Read once from PackageUtils.isWebStoreEnabled when the listener is built; it picks the
         * reply shape, dispatchPurchaseFlow or restorePurchasesWithState.
         */
        public final boolean webStore;

        public RestoreQueryListener(boolean expected, boolean isWebstoreEnabled, PurchaseHelper purchaseHelper, ArrayList pids, IAPWebStoreHelper.DeepLinkParams deepLinkParams, IAPUtils iapUtils, Activity activity) {
            this.expected = expected;
            this.webStore = isWebstoreEnabled;
            this.purchaseHelper = purchaseHelper;
            this.pids = pids;
            this.deepLinkParams = deepLinkParams;
            this.iapUtils = iapUtils;
            this.activity = activity;
        }

        @Override
        public void onFailure(int result) {
            Log.error("IAPWebStoreHelper", "Query status fail");

            IAPUtils.showPurchaseError(result);
            // In web-store mode a failed query reports an all-false state with no items; otherwise
            // the page gets the current local state.
            if (webStore) {
                IAPWebStoreHelper.dispatchPurchaseFlow(null, null, new IAPStruct.PayloadIapState(false, false, Collections.<IAPStruct.IapStateItem>emptyList()), deepLinkParams, activity);
            } else {
                IAPWebStoreHelper.PurchaseState purchaseState = new IAPWebStoreHelper.PurchaseState();
                IAPWebStoreHelper.restorePurchasesWithState(purchaseState.purchaseState, purchaseState.pidList.pids, deepLinkParams, activity);
            }
        }

        @Override
        public void onInventory(Inventory inventory) {
            // Decides from a fresh PurchaseState snapshot. A subscription counts as restored. A
            // purchase state that differs from expected reports !expected, so with expected true
            // and nothing bought the result is a failure. A state that matches starts a web-store
            // purchase of pids, or reports hasPurchased outside the web store.
            IAPWebStoreHelper.PurchaseState purchaseState = new IAPWebStoreHelper.PurchaseState();
            if (purchaseState.subscribed) {
                applyRestoreResult(purchaseState, true);

                new SessionSubscriberEvent.Builder("restore")
                        .send();

            } else if (expected != purchaseState.hasPurchased) {
                applyRestoreResult(purchaseState, !expected);
            } else {
                if (webStore) {
                    purchaseHelper.startPurchase(pids, new RestoreActionCallback(this, purchaseState));
                } else {
                    applyRestoreResult(purchaseState, purchaseState.hasPurchased);
                }
            }
        }

        public final void applyRestoreResult(IAPWebStoreHelper.PurchaseState purchaseState, boolean isSuccess) {
            if (isSuccess) {
                // The success message mentions the watermark when isVideoWatermarkPending holds,
                // and closing it broadcasts the updated state.
                IAPUtils.showErrorAndRun(IAPWebStoreHelper::onRestoreMessageClosed, IAPWebStoreHelper.isVideoWatermarkPending() ? R.string.video_watermark_restored_successfully : R.string.restored_successfully);
            } else {
                IAPUtils.showPurchaseError(6);
            }

            // The same state goes back as a purchase-flow reply in web-store mode or as a restore
            // reply otherwise.
            if (webStore) {
                IAPWebStoreHelper.dispatchPurchaseFlow(null, purchaseState.pidList, purchaseState.purchaseState, deepLinkParams, activity);
            } else {
                IAPWebStoreHelper.restorePurchasesWithState(purchaseState.purchaseState, purchaseState.pidList.pids, deepLinkParams, activity);
            }
        }

        /**
         * The outcome of the web-store purchase step. Success buys the link's product with the
         * earlier snapshot as the before state, and each failure starts another full restore query
         * expecting a purchase.
         */
        public static class RestoreActionCallback implements PurchaseCallback {

            public final IAPWebStoreHelper.PurchaseState purchaseState;
            public final RestoreQueryListener restoreListener;

            public RestoreActionCallback(RestoreQueryListener restoreListener, IAPWebStoreHelper.PurchaseState purchaseState) {
                this.restoreListener = restoreListener;
                this.purchaseState = purchaseState;
            }

            @Override
            public void onSuccess() {
                Log.errorArgs("Purchase");
                RestoreQueryListener r = restoreListener;
                IAPWebStoreHelper.startSubscriptionPurchase(r.deepLinkParams, r.iapUtils, r.activity, purchaseState);
            }

            @Override
            public void onFailure() {
                Log.errorArgs("Refresh");
                RestoreQueryListener r = restoreListener;
                IAPWebStoreHelper.restorePurchasesFlow(r.deepLinkParams, r.pids, r.iapUtils, r.activity, true, r.purchaseHelper);
            }
        }
    }
}
