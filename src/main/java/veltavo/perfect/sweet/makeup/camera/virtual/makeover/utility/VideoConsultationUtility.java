/*
 * Runs the client side of a one-to-one video consultation: static fields track which session
 * instance is active, and each instance loads and caches the products that the consultation
 * offers. startQueryFlow takes the product list from the server, or from a debug fixture, and
 * passes it through the channel-context, skincare, tool, look and SKU steps in that order. Each
 * step fills this instance's maps, id lists and live-category set, then hands the same
 * ProductObjects to the next step. After the flow succeeds, look and SKU item details are queried
 * in batches of ten. Static helpers decide whether a meeting may start (meeting state, call state,
 * age, service hours computed in UTC), show the related dialogs, and format prices and durations.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneAgeLimitPopupEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneConsultationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationComponents;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.EditFeedbackActivity;
import com.torletro.beautycircle.controller.activity.LiveCoinActivity;
import com.torletro.beautycircle.controller.activity.PreviewFeedbackActivity;
import com.torletro.beautycircle.model.network.NetworkStore;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.PointSystemHelper;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand;
import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkMisc;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.sku.TaskOptions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.renvivel.model.network.store.QueryProductBySkuResponse;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.ymk.model.BeautyMode;


import app.content.LocaleHelper;
import app.content.RatingHelper;

import app.about.ProductInfo;

import banner.ConsultationBanner;

import app.util.CollectionUtils;
import app.util.LocaleUtils2;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import io.reactivex.functions.Consumer;

import app.futures.FutureCallbacks;

import intents.ActivityLauncher;
import app.ids.YmkDatabase;

import io.reactivex.subjects.ReplaySubject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import lookdao.ConsultationLookDao;

import makeupitem.MakeupItemApi;

import network.NetworkTaskProvider;

import org.apache.commons.lang3.LocaleUtils;

import app.appinfo.PfCommons;

import app.resources.AppPreferences;

import push.ExternalPushHandler;

import region.RegionPolicy;

import app.response.CategoryOrderResponse;
import app.response.NestedPriceResponse;
import app.response.PriceResponse;
import app.response.ProductResponse2;

import app.sku.Result2;

import rx.CompletableObservers;
import rx.ErrorConsumers;
import rx.ListenableFutures;

import app.skincare.ProductList;

import app.ui.ToastHelper;

import w.dialogs.AlertDialog;

import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Holds the state of one consultation session. NOP marks "no session", and isInMeeting tests
 * current against it by identity. The query-flow steps fill the instance fields and the screens
 * read them through the getters. Some collections are synchronized because the skincare and SKU
 * download steps run on io scheduler threads while other code reads those collections.
 */
public class VideoConsultationUtility {
    /**
     * Default content of allowedCategories. setAllowedCategories ignores a null or empty list, so
     * these keys stay in force when the server sends no categories.
     */
    public static final List<String> CATEGORY_KEYS = ImmutableList.of("eye_shadow", "eye_lash", "eye_line", "lipstick", "blush",
            "skin_toner");
    /**
     * Sentinel instance meaning "no session". doQueryFlow refuses to run on it, and
     * onLookMetadataLoaded skips the database write while current is NOP.
     */
    public static final VideoConsultationUtility NOP = new VideoConsultationUtility();
    /**
     * Replaced by startVideoConsultation on every start. It falls back to NOP only through
     * releaseSession. It is volatile because it is read from Rx callbacks and UI code on different
     * threads.
     */
    public static volatile VideoConsultationUtility current = NOP;

    /** The home screen showed the video consultation user tile now (the time is kept). */
    public static void markTileShown() {
        new app.util.PreferencesWrapper("VideoConsultationUtility").setLong("tileShownTime", System.currentTimeMillis());
    }

    /**
     * When the query flow runs on the instance held here, the skincare, tool, look and SKU steps
     * also store their id lists through QuickLaunchPreferenceHelper. resetPreloadInstance clears
     * both the field and the stored lists.
     */
    public static volatile VideoConsultationUtility preloadInstance = NOP;
    /**
     * Fallback currency, which is the currency of the en_US locale. It is used when the stored
     * locale has no currency or no price entry in its own currency.
     */
    public static final Currency DEFAULT_CURRENCY = Currency.getInstance(LocaleUtils2.parseLocale("en_US"));
    /**
     * Counts starts not yet matched by releaseSession. Example: two starts followed by one leave
     * leave the count at 1, so current keeps the newer instance until the second leave brings the
     * count to 0.
     */
    public static final AtomicInteger sessionCount = new AtomicInteger();
    /**
     * Only stored and read through setAutoRetry and isAutoRetry; nothing in this class acts on it.
     */
    public boolean autoRetry;
    /**
     * Set by doQueryPreviewFlow before the flow starts, so every later step sees it. It goes into
     * the SKU task options and serves as the metadataOnly flag of the look metadata query.
     */
    public boolean usePreviewId;
    /**
     * Filled from the product info that listProducts or getFormProducts receives.
     * isEcLinkSupported only consults it while a meeting is active.
     */
    public boolean supportsEcLink;
    /**
     * The cached Single built by startQueryFlow. Callers of doQueryFlow share it, so the chain
     * runs once per instance.
     */
    public Single<DoNetworkBrand.ProductObjects> queryFlow;
    public List<String> allowedCategories = Lists.newArrayList(CATEGORY_KEYS);
    /**
     * Server look records by guid. Filled in handleLooks, and used both to pair each look with its
     * metadata and as the guid list for queryLookProducts.
     */
    public final Map<String, DoNetworkBrand.Look> looksByGuid = new HashMap<>();
    /**
     * One entry for each look whose metadata has source type 0. leaveMeeting removes these guids
     * from the consultation look table.
     */
    public final List<LookEffectItem.NetworkLookItem> lookEffects = new LinkedList<>();
    /**
     * SKU guids from handleSkuItems, in server order. A synchronized list so that
     * skuMetadataBatches and queryProductsFromSkus can read it while other threads append.
     */
    public final Collection<String> skuIds = Collections.synchronizedList(new LinkedList<>());
    /**
     * Guids are removed as their download yields metadata. checkSkuDownloadComplete throws while
     * any remain, which triggers the retry in downloadSkus.
     */
    public final Collection<String> skusToDownload = Collections.synchronizedList(new LinkedList<>());
    /**
     * Distinct SKU type strings that count for the consultation. For the hair dye, eyebrow and
     * face contour modes, only live-mode metadata adds its type. getLiveCategories derives its
     * list from this set.
     */
    public final Collection<String> skuTypes = new HashSet<>();
    /**
     * Explicit item guids per SKU guid, taken from the server list. When present, addSkuItemIds
     * uses them instead of the metadata's available items.
     */
    public final Map<String, Set<String>> skuItemIdsBySku = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> skinCareIds = Collections.synchronizedList(new LinkedList<>());
    /**
     * Skincare products grouped by brand name; products without a brand go under "NO_BRAND".
     */
    public final Map<String, List<ProductList.ProductWrapper>> skinCareByBrand = new HashMap<>();
    public final Map<String, ProductList.ProductWrapper> skinCareByProductId = new HashMap<>();
    public final List<String> toolIds = Collections.synchronizedList(new LinkedList<>());
    /**
     * Tool products grouped by brand name, built by handleFormProducts.
     */
    public final Map<String, List<ProductResponse2.ProductEntry>> formProductsByBrand = new HashMap<>();
    /**
     * Tool prices keyed by product guid, read by getLookPrice.
     */
    public final Map<String, PriceResponse.PriceMap> skuPrices = new HashMap<>();
    /**
     * Products fetched in fetchSkuItemsFromSet, keyed by guid. Null entries are skipped.
     */
    public final Map<String, ProductResponse2.ProductEntry> formProductById = new HashMap<>();
    /**
     * Nested SKU prices keyed by SKU guid. getSkuItemPrices reads this map despite its name.
     */
    public final Map<String, NestedPriceResponse.NestedPriceMap> lookPrices = new HashMap<>();
    /**
     * The server's category order. When non-empty it drives getCategoriesAndItems instead of the
     * default order.
     */
    public final List<CategoryOrderResponse.CategoryOrderItem> recommendedItems = Collections.synchronizedList(new LinkedList<>());
    /**
     * Replays every category passed to liveCategories.add, including duplicates, to late
     * subscribers.
     */
    public final ReplaySubject<LiveCategoryCtrl.LiveCategory> categorySubject = ReplaySubject.create();
    /**
     * Emits TRUE and completes when the first of getLiveCategories arrives, or when NONE arrives
     * if that list is empty.
     */
    public final ReplaySubject<Boolean> completeSubject = ReplaySubject.create();
    /**
     * A HashSet whose add also emits on categorySubject and may complete completeSubject. Adding
     * through any other method bypasses those signals.
     */
    public final Collection<LiveCategoryCtrl.LiveCategory> liveCategories = new HashSet<LiveCategoryCtrl.LiveCategory>() {
        @Override
        public boolean add(LiveCategoryCtrl.LiveCategory e) {
            // Null arrives when no category maps to an effect type; it is dropped without any
            // emission.
            if (e == null) {
                return false;
            }
            boolean result = super.add(e);
            // Emitted whatever super.add returned, so a category that is already present is
            // emitted again.
            categorySubject.onNext(e);
            // the first live category completes the subject once it arrives
            if (e == (CollectionUtils.isEmpty(getLiveCategories()) ? LiveCategoryCtrl.LiveCategory.NONE : getLiveCategories().get(0))) {
                completeSubject.onNext(Boolean.TRUE);
                // The set holds e at this point, so the subject completes on the first match.
                // After that, a ReplaySubject ignores further onNext calls.
                if (!isEmpty()) {
                    completeSubject.onComplete();
                }
            }
            return result;
        }
    };
    /**
     * SKU item responses by item guid. When an item guid appears twice, the later batch overwrites
     * the earlier one.
     */
    public final Map<String, QueryProductBySkuResponse> skuItemResponses = new HashMap<>();
    /**
     * Look product responses by look guid. A response with a null lookGuid is not stored.
     */
    public final Map<String, QueryProductByLookResponse> lookResponses = new HashMap<>();
    /**
     * Filled by listProducts before its future completes, so applyChannelInfo can switch the
     * network context.
     */
    public final DoNetworkCall.ChannelInfo channelInfo = new DoNetworkCall.ChannelInfo();
    /**
     * Flags which product kinds the flow found. getCategoriesAndItems uses them for the default
     * category order.
     */
    public ProductTypeSet productTypeSet = new ProductTypeSet();
    /**
     * Preview sessions may be entered while another meeting is active; shouldEnterMeeting and
     * enterMeeting both exempt them.
     */
    public final boolean previewMode;

    /**
     * Replaces current with a fresh instance before the screen starts, so the new activity reads
     * an empty session. The instance in preloadInstance is not reused here.
     */
    public static void startVideoConsultation(Activity activity, Intent intent) {
        final boolean previewMode = intent.getBooleanExtra("KEY_IS_PREVIEW_MODE", false);

        current = new VideoConsultationUtility(previewMode);
        sessionCount.incrementAndGet();
        // Generic SKU downloads are blocked, pending SKU tasks are cancelled and cloud settings
        // are paused. This frees the network for the consultation, and leaveMeeting reverses all
        // three steps.
        SkuManager2.getInstance().blockGenericDownload();
        SkuManager2.getInstance().cancelAll();
        CloudSettingUtils.getInstance().pause();
        final Intent consultationIntent = new Intent().setComponent(VideoConsultationComponents.videoConsultationComponent);
        // Copies every extra of the caller's intent, including MEETING_INFO and
        // KEY_IS_PREVIEW_MODE, onto the component intent.
        consultationIntent.putExtras(intent);
        // Clears any activities above an existing consultation activity instead of stacking a
        // second one.
        consultationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Logger2.logInfo("VideoConsultationUtility", "start VideoConsultationActivity before");
        activity.startActivity(consultationIntent);
        Logger2.logInfo("VideoConsultationUtility", "start VideoConsultationActivity after");
    }

    /**
     * Starts a session for meetingInfo (as MEETING_INFO); previewMode goes in as
     * KEY_IS_PREVIEW_MODE.
     */
    public static void startVideoConsultation(Activity activity, MeetingInfo meetingInfo, boolean previewMode) {
        startVideoConsultation(activity, new Intent()
                .putExtra("MEETING_INFO", meetingInfo)
                .putExtra("KEY_IS_PREVIEW_MODE", previewMode));
    }

    /**
     * Registers the account token together with the push token with the server. The result is only
     * logged, and failure is not retried.
     */
    public static void updateDeviceInfo() {
        DoNetworkUser.updateDevice(AccountManager.getAccountToken(), ExternalPushHandler.getToken()).chainTo(new PromisedTask.VoidResultTask<Void>() {
            @Override
            public void onResult(@Nullable Void result) {
                Logger2.logInfo("VideoConsultationUtility", "updateDevice complete");
            }

            @Override
            public void onError(@NonNull PromisedTask.TaskError e) {
                Logger2.logWarning("VideoConsultationUtility", "updateDevice fail, taskError: " + e);
            }
        });
    }

    /**
     * True from startVideoConsultation until releaseSession brings the session count down to zero.
     */
    public static boolean isInMeeting() {
        return current != NOP;
    }

    /**
     * Synchronized so that the decrement and the reset of current happen as one step for
     * concurrent callers. A count already below zero still resets current.
     */
    public static synchronized void releaseSession() {
        if (sessionCount.decrementAndGet() <= 0) {
            current = NOP;
        }
    }

    /**
     * Clears the preload reference and the product ids that the preload run stored.
     */
    public static void resetPreloadInstance() {
        preloadInstance = NOP;
        QuickLaunchPreferenceHelper.clearVideoConsultationProducts();
    }

    public static VideoConsultationUtility getCurrentInstance() {
        return current;
    }

    public VideoConsultationUtility(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public VideoConsultationUtility() {
        this(false);
    }

    /**
     * Indexes the fetched products by guid, then returns infos unchanged so the Single keeps
     * carrying the product objects.
     */
    private DoNetworkBrand.ProductObjects cacheFormProducts(DoNetworkBrand.ProductObjects infos, List<ProductResponse2.ProductEntry> productEntries) throws Exception {
        for (ProductResponse2.ProductEntry product : productEntries) {
            if (product == null) continue;
            formProductById.put(product.getGuid(), product);
        }
        return infos;
    }

    /**
     * Runs after the query flow succeeds. Look product details are queried first and SKU product
     * details follow only on completion, so a failed look query skips the SKU query. Errors are
     * only logged. infos is not read.
     */
    private void loadSkuMetadata(DoNetworkBrand.ProductObjects infos) throws Exception {
        queryLookProducts(new ArrayList<>(looksByGuid.keySet()))
                .doOnComplete(() -> querySkuProducts())
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG);
    }

    /**
     * Queries item details for every SKU guid collected by handleSkuItems; errors are only logged.
     */
    private void querySkuProducts() throws Exception {
        queryProductsFromSkus(skuIds).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG);
    }

    /**
     * Concatenates the inner lists in order. A null outer list gives an empty result.
     */
    public static <T> List<T> flattenLists(List<List<T>> lists) {
        List<T> result = new ArrayList<>();

        if (lists != null) {
            for (List<T> list : lists) {
                result.addAll(list);
            }
        }

        return result;
    }

    /**
     * Identity function that lets flatMapIterable emit each metadata entry of a batch.
     */
    public static List<MakeupItemMetadata> passThrough(List<MakeupItemMetadata> list) throws Exception {
        return list;
    }

    /**
     * Resolves look guids to makeup metadata. Guids found in the local database are used as they
     * are, and only the missing ones go to the network, in batches of thirty. Empty or null input
     * yields an empty list right away. The result lists local hits first, then fetched entries.
     */
    public static Single<List<MakeupItemMetadata>> queryMakeupItemsByGuids(Collection<String> lookGuids, boolean metadataOnly, NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        if (CollectionUtils.isEmpty(lookGuids)) {
            Logger2.logInfo("VideoConsultationUtility", "lookGuids is empty");
            return Single.fromFuture(Futures.immediateFuture(Collections.<MakeupItemMetadata>emptyList()));
        }

        List<MakeupItemMetadata> makeupItemMetadataList = new ArrayList<>();
        List<String> toBeQuery = new ArrayList<>();

        for (String lookGuid : lookGuids) {
            MakeupItemMetadata makeupItemMetadata = MakeupItemApi.findByGuid(YmkDatabase.getReadableDatabaseFor(networkTaskContext), lookGuid);

            if (makeupItemMetadata != null) {
                makeupItemMetadataList.add(makeupItemMetadata);
            } else {
                toBeQuery.add(lookGuid);
            }
        }

        // Every guid was found locally, so no request is made.
        if (toBeQuery.isEmpty()) {
            return Single.fromFuture(Futures.immediateFuture(makeupItemMetadataList));
        } else {
            Logger2.logInfo("VideoConsultationUtility", "do Factory.GetMKItemMetadataByGuidBuilder(toBeQuery)");
            // Example: 65 missing guids become batches of 30, 30 and 5. flatMapSingle merges them
            // in completion order, so fetched entries need not follow request order.
            return io.reactivex.Observable.fromIterable(Lists.partition(toBeQuery, 30))
                    .flatMapSingle(l -> fetchMakeupItems(toBeQuery, networkTaskContext, metadataOnly, l))
                    .flatMapIterable(l -> passThrough(l))
                    .toList()
                    .map(f -> appendMetadata(makeupItemMetadataList, f));
        }
    }

    /**
     * Adds the fetched entries to the list of local hits and returns that same list, not a copy.
     */
    public static List<MakeupItemMetadata> appendMetadata(List<MakeupItemMetadata> ymkMetadataList, List<MakeupItemMetadata> youCamMetadataList) throws Exception {
        Logger2.logInfo("VideoConsultationUtility", "Factory.GetMKItemMetadataByGuidBuilder(toBeQuery) finish");
        ymkMetadataList.addAll(youCamMetadataList);
        return ymkMetadataList;
    }

    /**
     * Requests only guidList, one batch. The cache policy depends on the network task context.
     */
    public static SingleSource<List<MakeupItemMetadata>> fetchMakeupItems(List<String> toBeQuery, NetworkTaskHelper.NetworkTaskContext networkTaskContext, boolean metadataOnly, List<String> guidList) throws Exception {
        return new Factory.GetMKItemMetadataByGuidBuilder(guidList, networkTaskContext)
                .setMetadataOnly(metadataOnly)
                .setCachePolicy(Factory.GetMKItemMetadataByGuidBuilder.cachePolicyFor(networkTaskContext))
                .build()
                .map(Factory.GetMKItemMetadataByGuidBuilder.toMetadataList());
    }

    /**
     * Release builds return the future untouched. Debug builds can swap in a fixed MakeupTest
     * product set chosen by the debug preference; DEFAULT keeps the real response.
     */
    public static Future<DoNetworkBrand.ProductObjects> applyMakeupTestOverride(Future<DoNetworkBrand.ProductObjects> value) {
        if (!PfCommons.isDebugBuild()) {
            return value;
        }

        MakeupTest makeupTest = MakeupTest.fromTypeId(AppPreferences.getDebugPreferences().getString("PREF_KEY_SET_MAKEUP_TEST", ""));
        return makeupTest == MakeupTest.DEFAULT ? value : Futures.immediateFuture(makeupTest.parseProductObjects());
    }

    /**
     * Metadata with a non-zero source type drops its guid from lookGuids. The remaining guids that
     * have metadata become NetworkLookItems in the server's look order. The shortened guid list is
     * also what the database write receives.
     */
    private DoNetworkBrand.ProductObjects onLookMetadataLoaded(List<String> lookGuids, DoNetworkBrand.ProductObjects infos, List<MakeupItemMetadata> metadata) throws Exception {
        if (!metadata.isEmpty()) {
            Map<String, MakeupItemMetadata> ymkMetadataMap = new HashMap<>();
            for (MakeupItemMetadata makeupItemMetadata : metadata) {
                if (makeupItemMetadata.getSourceType() != 0) {
                    lookGuids.remove(makeupItemMetadata.getGuid());
                } else {
                    ymkMetadataMap.put(makeupItemMetadata.getGuid(), makeupItemMetadata);
                }
            }

            for (String lookGuid : lookGuids) {
                if (ymkMetadataMap.get(lookGuid) == null) continue;
                lookEffects.add(new LookEffectItem.NetworkLookItem(looksByGuid.get(lookGuid), ymkMetadataMap.get(lookGuid)));
            }

            // Writes look rows only for a live session. This checks the current instance rather
            // than this one, so a preload run does not write.
            if (getCurrentInstance() != preloadInstance && getCurrentInstance() != NOP)
                ConsultationLookDao.addLooks(YmkDatabase.getWritableDatabase(), lookGuids);
        }

        return infos;
    }

    /**
     * An empty or null list is ignored; otherwise each response is indexed by look guid.
     */
    private void cacheLookResponses(List<QueryProductByLookResponse> lookResponseArrayList) throws Exception {
        if (CollectionUtils.isEmpty(lookResponseArrayList))
            return;
        for (final QueryProductByLookResponse lookResponse : lookResponseArrayList) {
            if (lookResponse.lookGuid == null) {
                continue;
            }
            lookResponses.put(lookResponse.lookGuid, lookResponse);
        }
    }

    /**
     * An empty or null list is ignored. Responses without an item guid are skipped, since they
     * cannot be looked up later.
     */
    private void cacheSkuResponses(List<QueryProductBySkuResponse> skuResponses) throws Exception {
        if (CollectionUtils.isEmpty(skuResponses))
            return;
        for (final QueryProductBySkuResponse r : skuResponses) {
            if (r.skuItemGuid == null) {
                continue;
            }
            skuItemResponses.put(r.skuItemGuid, r);
        }
    }

    /**
     * A stored under-age answer skips the dialog and runs onUnderAge directly. An adult answer
     * stores false, so the dialog appears again on the next call. onAdult and onUnderAge are
     * checked for null only on this short path; onAgeVerificationConfirmed runs them without a
     * check.
     */
    public static void showAgeVerificationDialog(@NonNull Activity activity, Runnable onAdult, Runnable onUnderAge) {
        if (isUnderAgeConfirmed()) {
            if (onUnderAge != null) {
                onUnderAge.run();
            }
            return;
        }

        AgeVerificationDialog dialog = new AgeVerificationDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_1on1_age_verification);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window fills the screen, so the dialog_outside view covers everything around the
            // card and a tap there closes the dialog.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(R.color.bc_gdpr_black_background_alpha_40);
        }

        TextView termsOfUseTextView = dialog.findViewById(R.id.terms_of_use_btn);
        termsOfUseTextView.setOnClickListener(new View.OnClickListener() {
            public String title = ResourceUtils.getString(R.string.bc_user_profile_terms);
            public String url = String.format(ResourceUtils.getString(R.string.bc_url_terms_of_service), Locale.US);

            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(title)
                        && !TextUtils.isEmpty(url)) Intents.openWebView(activity, url, 0, 0L, title, false);
            }
        });
        dialog.findViewById(R.id.dialog_outside).setOnClickListener(view -> ageVerificationDialogOutsideOnClick(dialog, view));

        TextView privacyPolicyTextView = dialog.findViewById(R.id.privacy_policy_btn);
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            public String title = ResourceUtils.getString(R.string.bc_user_profile_privacy);
            public String url = String.format(ResourceUtils.getString(R.string.bc_url_privacy_policy), Locale.US);

            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(title)
                        && !TextUtils.isEmpty(url)) Intents.openWebView(activity, url, 0, 0L, title, false);
            }
        });

        // The two boxes act like radio buttons: checking one unchecks the other, but both may be
        // left unchecked, which onAgeVerificationConfirmed reports as an error.
        CheckBox checkYes = dialog.findViewById(R.id.check_yes);
        CheckBox checkNo = dialog.findViewById(R.id.check_no);

        checkYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && checkNo.isChecked()) {
                    checkNo.setChecked(false);
                }
            }
        });
        checkNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && checkYes.isChecked()) {
                    checkYes.setChecked(false);
                }
            }
        });

        dialog.findViewById(R.id.agree_btn).setOnClickListener(view -> onAgeVerificationConfirmed(checkYes, checkNo, activity, dialog, onAdult, onUnderAge, view));
        dialog.show();
    }

    /**
     * A minute of zero returns without a dialog, which avoids division by zero. Example: a balance
     * of 250 with a minute of 60 fills the prompt with "4" and "250", because the division is
     * integer division.
     */
    public static void showLowBalanceDialog(Activity activity, @Nullable DialogInterface.OnClickListener onBuyCoins, @Nullable DialogInterface.OnClickListener onLater, long balance, int minute) {
        if (minute == 0) {
            return;
        }

        new AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setMessage(String.format(activity.getResources().getString(R.string.low_balance_prompt), String.valueOf(balance / minute), String.valueOf(balance)))
                .setPositiveButtonRes(R.string.buy_coins, (dialog, which) -> onBuyCoinsLowBalance(onBuyCoins, activity, dialog, which))
                .setNegativeButtonRes(R.string.later, (dialog, which) -> onLaterClicked(onLater, dialog, which))
                .show();
    }

    /**
     * Not cancelable, so the dialog closes only through the OK button and okClick.
     */
    public static void showMessageDialog(Activity activity, CharSequence message, DialogInterface.OnClickListener okClick) {
        new AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setMessage(message)
                .setPositiveButtonRes(R.string.dialog_Ok, okClick)
                .show()
                .setCancelable(false);
    }

    /** The connection error most calls fail with. */
    public static void showErrorDialog(Activity activity, DialogInterface.OnClickListener okClick) {
        showErrorDialog(activity, R.string.check_connection_prompt, okClick);
    }

    public static void showErrorDialog(Activity activity, CharSequence message, DialogInterface.OnClickListener okClick) {
        showMessageDialog(activity, message, okClick);
    }

    /**
     * The same non-cancelable layout as showMessageDialog, but it takes the message as a string
     * resource.
     */
    public static void showErrorDialog(Activity activity, @StringRes int message, DialogInterface.OnClickListener okClick) {
        new AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setMessageRes(message)
                .setPositiveButtonRes(R.string.dialog_Ok, okClick)
                .show()
                .setCancelable(false);
    }

    /**
     * Non-cancelable OK and Cancel dialog; the caller's listeners decide what either choice does.
     */
    public static void showConfirmDialog(Activity activity, @StringRes int message, DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener negativeClick) {
        new AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setMessageRes(message)
                .setPositiveButtonRes(R.string.dialog_Ok, okClick)
                .setNegativeButtonRes(R.string.dialog_Cancel, negativeClick)
                .show()
                .setCancelable(false);
    }

    /**
     * Update opens the store page and dismisses the dialog. With finishActivity it also closes the
     * activity using a fade-out transition.
     */
    public static void showUpdateRequiredDialog(Activity activity, @Nullable DialogInterface.OnClickListener onLater, boolean finishActivity) {
        new AlertDialog.StyledBuilder(activity)
                .setTitleRes(R.string.update_required)
                .setMessageRes(R.string.update_required_prompt)
                .setPositiveButtonRes(R.string.dialog_update_btn, (dialog, which) -> onUpdateClicked(activity, finishActivity, dialog, which))
                .setNegativeButtonRes(R.string.later, onLater)
                .show();
    }

    public static void showUpdateRequiredDialog(Activity activity, @Nullable DialogInterface.OnClickListener onLater) {
        showUpdateRequiredDialog(activity, onLater, false);
    }

    /**
     * Buy coins runs onBuyCoins and then the point-system check, which opens the coin store only
     * where supported. Cancel runs onCancel and then dismisses.
     */
    public static void showNotEnoughCoinsDialog(Activity activity, @Nullable DialogInterface.OnClickListener onBuyCoins, @Nullable DialogInterface.OnClickListener onCancel) {
        new AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setMessageRes(R.string.balance_not_enough)
                .setPositiveButtonRes(R.string.buy_coins, (dialog, which) -> onBuyCoinsOk(onBuyCoins, activity, dialog, which))
                .setNegativeButtonRes(R.string.common_Cancel, (dialog, which) -> onCancelClicked(onCancel, dialog, which))
                .show();
    }

    public static void showBaQuotaExceededDialog(Activity activity) {
        showErrorDialog(activity, R.string.exceed_available_ba_quota, null);
    }

    public static void showCheckConnectionDialog(Activity activity) {
        showErrorDialog(activity, R.string.check_connection_prompt, null);
    }

    public static void showCheckConnectionDialog(Activity activity, DialogInterface.OnClickListener okClick) {
        showErrorDialog(activity, R.string.check_connection_prompt, okClick);
    }

    public static void showCheckConnectionDialog(Activity activity, DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener negativeClick) {
        showConfirmDialog(activity, R.string.check_connection_prompt, okClick, negativeClick);
    }

    public static void showNetworkUnavailableDialog(Activity activity) {
        showErrorDialog(activity, R.string.network_not_available, null);
    }

    public static void showNetworkUnavailableDialog(Activity activity, DialogInterface.OnClickListener okClick) {
        showErrorDialog(activity, R.string.network_not_available, okClick);
    }

    public static void showOutOfServiceHourDialog(Activity activity, DialogInterface.OnClickListener okClick) {
        showErrorDialog(activity, R.string.out_of_service_hour, okClick);
    }

    /**
     * Fetches SKU metadata with high priority from cache where allowed. Each available item guid
     * goes into a product query batch of ten, and the responses are cached in skuItemResponses.
     * The completion logs the cached count. The error of any batch fails the whole Completable.
     */
    public final io.reactivex.Completable queryProductsFromSkus(Collection<String> skuGuids) {
        return SkuManager2
                .getInstance()
                .queryMetadataInBatches(
                        skuGuids,
                        new TaskOptions.Builder()
                                .setTaskType(NetworkTaskHelper.factory.getDefaultContext())
                                .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                                .setAllowCache(true)
                                .setForceUpdate(false)
                                .build()
                )
                .map(result -> batchQueryItems(result))
                .flatMapCompletable(list -> querySkuItemsFromList(list))
                .doOnComplete(() -> logSkuItemInfoSize());
    }

    /**
     * Collects the available item guids of all returned metadata in order, then creates one
     * product query per ten guids. Example: 23 guids give batches of 10, 10 and 3.
     */
    public static List<Single<List<QueryProductBySkuResponse>>> batchQueryItems(Result2<Collection<SkuMetadata>> result) throws Exception {
        List<String> itemGuids = new LinkedList<>();
        List<Single<List<QueryProductBySkuResponse>>> batchItemQueries = new ArrayList<>();

        for (SkuMetadata l : result.getValue()) {
            for (SkuMetadata.SkuItem availableItem : l.getAvailableItems()) {
                itemGuids.add(availableItem.getItemGuid());
            }
        }

        for (int i = 0; i <= (itemGuids.size() - 1) / 10; i++) {
            int startIndex = i * 10;
            List<String> subList = itemGuids.subList(startIndex, Math.min(startIndex + 10, itemGuids.size()));
            batchItemQueries.add(ListenableFutures.fromListenable(NetworkStore.INSTANCE.queryProductBySku(subList), CallingThread.ANY));
        }

        return batchItemQueries;
    }

    /**
     * Fetches products for the given keys and stores them in formProductById, then passes the
     * original product objects on.
     */
    private SingleSource<DoNetworkBrand.ProductObjects> fetchSkuItemsFromSet(DoNetworkBrand.ProductObjects infos, Set<String> itemGuids) throws Exception {
        return Factory.getProductsByGuids(new ArrayList<>(itemGuids), true, NetworkTaskHelper.factory.getDefaultContext())
                .map(l -> cacheFormProducts(infos, l));
    }

    /**
     * Falls back to SkuManager2.NO_SKU_METADATA, which onSkuMetadataLoaded detects by identity.
     */
    public static SkuMetadata extractSkuMetadata(Result2<?> fut) throws Exception {
        Logger2.logInfo("VideoConsultationUtility", "result.isPresent(): " + fut.hasValue() + " stringResult.get(): " + fut.getValue());
        SkuMetadata metadataResult = fut.hasValue() ? (SkuMetadata) fut.getValue() : SkuManager2.NO_SKU_METADATA;
        return metadataResult;
    }

    /**
     * Only real metadata counts. Its effect type adds a live category, and its guid is removed
     * from the pending download list.
     */
    private void onSkuMetadataLoaded(SkuMetadata metadata) throws Exception {
        if (metadata != SkuManager2.NO_SKU_METADATA) {
            liveCategories.add(LiveCategoryCtrl.LiveCategory.fromEffectType(metadata.getType()));
            skusToDownload.remove(metadata.getSkuGuid());
        }
    }

    /**
     * Caches the batch's responses on success. A failure is logged and still propagates as the
     * error of the Completable.
     */
    private CompletableSource querySkuItems(Single<List<QueryProductBySkuResponse>> s) throws Exception {
        return s.doOnSuccess((Consumer<List<QueryProductBySkuResponse>>) l -> cacheSkuResponses(l)).doOnError(f -> logSkuQueryFailure(f)).toCompletable();
    }

    /**
     * Runs all batches concurrently. The merged Completable finishes when every batch has
     * finished, or fails on the first error.
     */
    private CompletableSource querySkuItemsFromList(List<Single<List<QueryProductBySkuResponse>>> skuResultSingles) throws Exception {
        return io.reactivex.Observable.fromIterable(skuResultSingles).flatMapCompletable(s -> querySkuItems(s));
    }

    /**
     * Throwing DownloadFailedException while guids are still pending makes retry(3) in
     * downloadSkus subscribe to the whole download again.
     */
    private void checkSkuDownloadComplete(List<SkuMetadata> resultList) throws Exception {
        if (!CollectionUtils.isEmpty(skusToDownload)) {
            Logger2.logError("VideoConsultationUtility", "mSkuToDownloadList is not empty in doOnSuccess");
            Logger2.logError("VideoConsultationUtility", "skus download retry: " + skusToDownload);
            throw new YMKNetworkAPI.DownloadFailedException();
        }
    }

    /**
     * Reached once the retries are used up. It logs the pending guids and shows a short toast with
     * the cause.
     */
    private void onSkuDownloadFailed(Throwable throwable) throws Exception {
        if (!CollectionUtils.isEmpty(skusToDownload)) {
            Logger2.logWarning("VideoConsultationUtility", "skus download fail: " + skusToDownload);
        }

        ToastHelper.show5("downloadSku for video consultation failed! reason:" + throwable);
    }

    public static void onSkuDownloadFinished(List<SkuMetadata> resultList) throws Exception {
        Logger2.logInfo("VideoConsultationUtility", "skus download finish");
    }

    private void logSkuItemInfoSize() throws Exception {
        Logger2.logInfo("VideoConsultationUtility", "queryProductBySkus sku item info size = " + skuItemResponses.size());
    }

    private void logLookInfoSize() throws Exception {
        Logger2.logInfo("VideoConsultationUtility", "queryProductByLooks look info size = " + lookResponses.size());
    }

    public static void logSkuQueryFailure(Throwable error) throws Exception {
        Logger2.logInfo("VideoConsultationUtility", "queryProductBySkus failed" + error);
    }

    public static void logLookQueryFailure(Throwable error) throws Exception {
        Logger2.logInfo("VideoConsultationUtility", "queryProductByLooks failed" + error);
    }

    /**
     * Full-detail variant of queryLooksInBatches.
     */
    public static ListenableFuture<List<QueryProductByLookResponse>> queryLooks(@NonNull List<String> lookGuids) {
        return queryLooksInBatches(lookGuids, false);
    }

    /**
     * Splits the ids into batches of ten and merges the responses into one list in batch order. An
     * empty or null list fails at once with IOException. Futures.allAsList fails the whole result
     * if any batch fails.
     */
    public static ListenableFuture<List<QueryProductByLookResponse>> queryLooksInBatches(
            @NonNull List<String> productIdList,
            boolean skipFetchingDetailAttr
    ) {
        if (CollectionUtils.isEmpty(productIdList))
            return Futures.immediateFailedFuture(new IOException("product ids is null!"));

        final int productIdListSize = productIdList.size();
        Collection<ListenableFuture<List<QueryProductByLookResponse>>> futures = new ArrayList<>();

        // The loop bound is size/10, so when size is a multiple of ten the last pass finds an
        // empty slice and stops. Example: 20 ids give batches of 10 and 10 and then the break; 23
        // ids give 10, 10 and 3.
        for (int i = 0; i <= (productIdListSize) / 10; i++) {
            List<String> partial = new ArrayList<>();
            partial.addAll(productIdList.subList(i * 10, productIdListSize < (i + 1) * 10 ? productIdListSize : ((i + 1) * 10)));

            if (partial.isEmpty())
                break;

            futures.add(NetworkStore.INSTANCE.queryProductByLook(partial, skipFetchingDetailAttr));
        }

        ListenableFuture<List<List<QueryProductByLookResponse>>> allResponsesFuture = Futures.allAsList(futures);
        return Futures.transform(allResponsesFuture, l -> flattenLists(l), CallingThread.ANY);
    }

    /**
     * Caches the look responses of one batch on success; a failure is logged and propagated.
     */
    private CompletableSource queryProductByLooks(Single<List<QueryProductByLookResponse>> s) throws Exception {
        return s.doOnSuccess((Consumer<List<QueryProductByLookResponse>>) l -> cacheLookResponses(l)).doOnError(f -> logLookQueryFailure(f)).toCompletable();
    }

    /**
     * Queries look products for the given guids in batches of ten, caches the responses and logs
     * the cached count. The batches are converted into Singles up front but run concurrently
     * inside flatMapCompletable.
     */
    public final io.reactivex.Completable queryLookProducts(List<String> lookGuids) {
        Collection<Single<List<QueryProductByLookResponse>>> lookQueries = new ArrayList<>();
        for (int i = 0; i <= (lookGuids.size() - 1) / 10; i++) {
            int startIndex = i * 10;
            List<String> subList = lookGuids.subList(startIndex, Math.min(startIndex + 10, lookGuids.size()));
            lookQueries.add(ListenableFutures.fromListenable(NetworkStore.INSTANCE.queryLookProducts(subList), CallingThread.ANY));
        }
        return io.reactivex.Observable.fromIterable(lookQueries).flatMapCompletable(s -> queryProductByLooks(s)).doOnComplete(() -> logLookInfoSize());
    }

    /**
     * Only the under-age answer is persisted as a guest preference; the adult answer is stored as
     * false.
     */
    public static boolean isUnderAgeConfirmed() {
        return PreferenceHelper.isGuestUserUnderValidAge();
    }

    public static void setUnderAge(boolean underAge) {
        PreferenceHelper.setGuestUserUnderValidAge(underAge);
    }

    /**
     * Goes through onBackPressed, which dismisses only while the activity reference is still held.
     */
    public static void ageVerificationDialogOutsideOnClick(AgeVerificationDialog dialog, View view) {
        dialog.onBackPressed();
    }

    /**
     * Builds a deep link whose scheme, authority and path come from string resources. SourceType
     * is added only when a source is given.
     */
    public static Uri buildOneToOneUri(@Nullable YMKOneToOneConsultationEvent.Source source) {
        final Uri.Builder b = new Uri.Builder();
        b.scheme(ResourceUtils.getString(R.string.appscheme))
                .authority(ResourceUtils.getString(R.string.action))
                .path(ResourceUtils.getString(R.string.one_to_one));

        if (source != null) {
            b.appendQueryParameter("SourceType", source.getName());
        }

        return b.build();
    }

    /**
     * Rejects a new meeting when a non-preview meeting is active, when a feedback screen is on
     * top, or when a phone call is off-hook. A ringing or idle phone is allowed, and so is a
     * device without a telephony service.
     */
    public static boolean shouldEnterMeeting() {
        if (isInMeeting() && !getCurrentInstance().previewMode) {
            ToastHelper.show5("Ignored, already in meeting.");
            Logger2.logInfo("VideoConsultationUtility", "[shouldEnterMeeting] Ignored, already in meeting");
            return false;
        }

        if (Globals.getTopActivity() instanceof EditFeedbackActivity
                || Globals.getTopActivity() instanceof PreviewFeedbackActivity) {
            ToastHelper.show5("Ignored, BA reports issues now.");
            Logger2.logInfo("VideoConsultationUtility", "[shouldEnterMeeting] Ignored, BA reports issues now");
            return false;
        }

        final TelephonyManager mgr = (TelephonyManager) Globals.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            int callState;
            // From Android S on, the call-state query needs READ_PHONE_STATE. Without it, the
            // method declines the meeting instead of guessing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(PfCommons.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Logger2.logWarning("VideoConsultationUtility", "[shouldEnterMeeting] no READ_PHONE_STATE permission for S+");
                    return false;
                }
                callState = mgr.getCallStateForSubscription();
            } else {
                callState = mgr.getCallState();
            }
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    Logger2.logInfo("VideoConsultationUtility", "[shouldEnterMeeting] call state: CALL_STATE_IDLE");
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    Logger2.logInfo("VideoConsultationUtility", "[shouldEnterMeeting] call state: CALL_STATE_RINGING");
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    Logger2.logInfo("VideoConsultationUtility", "[shouldEnterMeeting] call state: CALL_STATE_OFFHOOK");
                    return false;
                }
                default: {
                    Logger2.logInfo("VideoConsultationUtility", "[shouldEnterMeeting] call state: unknown");
                    break;
                }
            }

        }

        return true;
    }

    /**
     * Null, or a version that the app or the target fails to parse, gives false. Otherwise the
     * result is true only when the app's own version compares lower than the given version.
     */
    public static boolean isNewerThanAppVersion(CharSequence version) {
        if (version == null) {
            return false;
        }
        VersionUtils.Version appVersion = VersionUtils.parseVersion(ProductInfo.getVersionName());
        VersionUtils.Version targetVersion = VersionUtils.parseVersion(version);
        VersionUtils.Version invalid = VersionUtils.Version.INVALID;
        return appVersion != invalid && targetVersion != invalid
                && VersionUtils.COMPARATOR.compare(appVersion, targetVersion) < 0;
    }

    /**
     * NOP yields a failed Single. A second call returns the cached flow, so its consultId and
     * updateNow are ignored.
     */
    public Single<DoNetworkBrand.ProductObjects> doQueryFlow(String consultId, boolean updateNow) {
        Logger2.logInfo("VideoConsultationUtility", "ServerDomain: " + YMKNetworkAPI.getApiDomain());
        if (this == NOP) {
            return Single.fromFuture(Futures.immediateFailedFuture(new IllegalStateException("doQueryFlow use NOP instance")));
        }
        if (queryFlow != null) {
            Logger2.logInfo("VideoConsultationUtility", "mQueryFlowSingle already exist");
            return queryFlow;
        }
        // listProducts starts its request immediately, before anyone subscribes to the returned
        // Single.
        return startQueryFlow(listProducts(consultId), updateNow);
    }

    /**
     * Only preview-mode instances may run this. A previewId takes precedence over a consultId;
     * with neither, a failed Single is returned.
     */
    public Single<DoNetworkBrand.ProductObjects> doQueryPreviewFlow(MeetingInfo info) {
        if (!isPreviewMode()) {
            return Single.fromFuture(Futures.immediateFailedFuture(new IllegalStateException("doQueryPreviewFlow make sure if is in preview mode")));
        }
        ListenableFuture<DoNetworkBrand.ProductObjects> future;
        if (!TextUtils.isEmpty(info.previewId)) {
            future = getFormProducts(info.previewId);
            usePreviewId = true;
        } else {
            if (TextUtils.isEmpty(info.getConsultId())) {
                return Single.fromFuture(Futures.immediateFailedFuture(new IllegalStateException("doQueryPreviewFlow both of previewId and consultId is empty")));
            }
            future = listProducts(info.getConsultId());
        }
        return startQueryFlow(future, true);
    }

    /**
     * Builds the chain and caches it in queryFlow. Nothing runs until a subscriber arrives;
     * Single.fromFuture then waits on the future on the subscribing thread.
     */
    public final Single<DoNetworkBrand.ProductObjects> startQueryFlow(Future<DoNetworkBrand.ProductObjects> result, boolean updateNow) {
        queryFlow = Single.fromFuture(applyMakeupTestOverride(result))
                .map(d -> applyChannelInfo(d))
                .flatMap(d -> checkSkincare(d))
                .flatMap(d -> handleToolProducts(d))
                .flatMap(d -> handleLooks(d))
                .flatMap(d -> handleSkuStep(updateNow, d))
                .doAfterSuccess(d -> loadSkuMetadata(d))
                .cache();
        return queryFlow;
    }

    /**
     * Switches the network task context only when all four channel values are present.
     * getFormProducts does not fill channelInfo, so a preview started from a previewId keeps the
     * current context.
     */
    private DoNetworkBrand.ProductObjects applyChannelInfo(DoNetworkBrand.ProductObjects infos) throws Exception {
        if (!StringUtils2.isEmpty(channelInfo.product) && !StringUtils2.isEmpty(channelInfo.version) && !StringUtils2.isEmpty(channelInfo.versionType) && !StringUtils2.isEmpty(channelInfo.platform)) {
            NetworkTaskHelper.setContext(new NetworkTaskHelper.NetworkTaskContext(channelInfo.product, channelInfo.version, channelInfo.versionType, channelInfo.platform));
        }
        return infos;
    }

    /**
     * Records the non-empty skincare product ids and the SKINCARE category. When any ids exist, it
     * fetches their product records and hands the same product objects on once they are indexed.
     */
    public final Single<DoNetworkBrand.ProductObjects> checkSkincare(DoNetworkBrand.ProductObjects d) {
        if (!CollectionUtils.isEmpty(d.getSkinCares())) {
            Logger2.logInfo("VideoConsultationUtility", "Has skincare");

            for (DoNetworkBrand.SkinCare skin : d.getSkinCares()) {
                if (TextUtils.isEmpty(skin.getProductId())) {
                    Logger2.logWarning("VideoConsultationUtility", "skin productId is empty!");
                    continue;
                }

                skinCareIds.add(skin.getProductId());
                liveCategories.add(LiveCategoryCtrl.LiveCategory.SKINCARE);
            }
        }

        // During a preload run, the ids are stored for quick launch even when the list is empty.
        if (this == preloadInstance) {
            Logger2.logInfo("VideoConsultationUtility", "pre download skincare");
            QuickLaunchPreferenceHelper.setVideoConsultationProducts("PREFERENCE_KEY_VIDEO_CONSULTATION_SKINCARE", skinCareIds);
        }

        Logger2.logInfo("VideoConsultationUtility", "skincare:" + skinCareIds);

        if (skinCareIds.isEmpty()) {
            Logger2.logInfo("VideoConsultationUtility", "mSkinCareIds is empty");
            return Single.just(d);
        }

        Logger2.logInfo("VideoConsultationUtility", "skincare begin queryProductByIds");
        productTypeSet.addProduct(ProductType.SKINCARE);
        return RequestBuilderHelper.fetchAdConfigs(skinCareIds).execute(NetworkTaskProvider.getTaskManager(), io.reactivex.schedulers.Schedulers.io())
                .flatMap(productListResult -> handleSkincareResult(d, productListResult));
    }

    /**
     * Files each product with an id under its brand name, or under "NO_BRAND" when the brand is
     * empty, and indexes it by product id. The brand ids it collects are not used further.
     */
    private SingleSource<DoNetworkBrand.ProductObjects> handleSkincareResult(DoNetworkBrand.ProductObjects d, ProductList productListResult) throws Exception {
        Logger2.logInfo("VideoConsultationUtility", "skincare queryProductByIds finish");
        Logger2.logInfo("VideoConsultationUtility", "skincare result: " + productListResult);
        List<String> brandIDs = new ArrayList<>();

        for (final ProductList.ProductWrapper productInfo : productListResult.getProductIds()) {
            if (productInfo != null && !TextUtils.isEmpty(productInfo.getProductId())) {
                addSkincareProduct(TextUtils.isEmpty(productInfo.getPayload().getBrandName()) ? "NO_BRAND" : productInfo.getPayload().getBrandName(), productInfo);
                if (!TextUtils.isEmpty(productInfo.getPayload().getBrandId())) {
                    brandIDs.add(productInfo.getPayload().getBrandId());
                }
                skinCareByProductId.put(productInfo.getProductId(), productInfo);
            }
        }

        Logger2.logInfo("VideoConsultationUtility", "skinCareProductInfoListByBrandName: " + skinCareByBrand);
        Logger2.logInfo("VideoConsultationUtility", "skinCareProductInfoByProductId: " + skinCareByProductId);
        return Single.just(d);
    }

    /**
     * Records the non-empty tool product ids and the TOOL category. When any ids exist, it fetches
     * the category order and continues to the tool products and prices.
     */
    public final Single<DoNetworkBrand.ProductObjects> handleToolProducts(DoNetworkBrand.ProductObjects d) {
        if (!CollectionUtils.isEmpty(d.getTools())) {
            Logger2.logInfo("VideoConsultationUtility", "Has tool");

            for (DoNetworkBrand.Tool tool : d.getTools()) {
                if (TextUtils.isEmpty(tool.getProductId())) {
                    Logger2.logWarning("VideoConsultationUtility", "skin productId is empty!");
                    continue;
                }

                toolIds.add(tool.getProductId());
                liveCategories.add(LiveCategoryCtrl.LiveCategory.TOOL);
            }
        }

        if (this == preloadInstance) {
            Logger2.logInfo("VideoConsultationUtility", "pre download tool");
            QuickLaunchPreferenceHelper.setVideoConsultationProducts("PREFERENCE_KEY_VIDEO_CONSULTATION_TOOL", toolIds);
        }

        Logger2.logInfo("VideoConsultationUtility", "tool:" + toolIds);

        if (toolIds.isEmpty()) {
            Logger2.logInfo("VideoConsultationUtility", "toolIds is empty");
            return Single.just(d);
        }
        productTypeSet.addProduct(ProductType.TOOL);
        return Factory.getCategoryOrder(NetworkTaskHelper.factory.getDefaultContext())
                .flatMap(categoryOrderResponseResult -> handleToolResponse(d, categoryOrderResponseResult));
    }

    /**
     * Keeps the server's category order when present, then fetches the tool products and their
     * prices together. Both must succeed before fetchSkuItemsFromSet runs.
     */
    private SingleSource<DoNetworkBrand.ProductObjects> handleToolResponse(DoNetworkBrand.ProductObjects d, CategoryOrderResponse orderCategoryResult) throws Exception {
        if (orderCategoryResult.getResult() != null) {
            recommendedItems.addAll(orderCategoryResult.getResult().getCategoryOrder());
        }

        NetworkTaskHelper.ContextFactory factory = NetworkTaskHelper.factory;
        return Single.zip(Factory.getProductsByGuids(toolIds, false, factory.getDefaultContext()), Factory.getPrices(toolIds, "genericStore", factory.getDefaultContext()),
                (l_t, l_p) -> handleFormProducts(l_t, l_p))
                .flatMap(metas -> fetchSkuItemsFromSet(d, metas));
    }

    /**
     * Files tool products by brand and stores each price by guid. It returns the live key set of
     * formProductsByBrand, which fetchSkuItemsFromSet copies into a list.
     */
    private Set<String> handleFormProducts(List<ProductResponse2.ProductEntry> l_t, List<PriceResponse.PriceEntry> l_p) throws Exception {
        for (ProductResponse2.ProductEntry t : l_t) {
            if (t == null) continue;
            addFormProduct(TextUtils.isEmpty(t.getPayload().getBrandName()) ? "NO_BRAND" : t.getPayload().getBrandName(), t);
        }

        for (PriceResponse.PriceEntry p : l_p) {
            skuPrices.put(p.getGuid(), p.getInfo());
        }

        return formProductsByBrand.keySet();
    }

    /**
     * Collects the look guids in server order and keeps each look record. Metadata is always
     * queried; an empty guid list resolves immediately with no request. The LOOK type and the
     * LOOKS category are set only when looks exist.
     */
    public final Single<DoNetworkBrand.ProductObjects> handleLooks(DoNetworkBrand.ProductObjects d) {
        List<String> lookGuids = new ArrayList<>();
        if (!CollectionUtils.isEmpty(d.getLooks())) {
            Logger2.logInfo("VideoConsultationUtility", "Has look");
            productTypeSet.addProduct(ProductType.LOOK);
            liveCategories.add(LiveCategoryCtrl.LiveCategory.LOOKS);

            for (DoNetworkBrand.Look look : d.getLooks()) {
                lookGuids.add(look.getGuid());
                looksByGuid.put(look.getGuid(), look);
            }
        }

        if (this == preloadInstance) {
            Logger2.logInfo("VideoConsultationUtility", "pre download metadata of looks");
            QuickLaunchPreferenceHelper.setVideoConsultationProducts("PREFERENCE_KEY_VIDEO_CONSULTATION_LOOKS", lookGuids);
        }

        Logger2.logInfo("VideoConsultationUtility", "looks:" + looksByGuid.keySet());
        return queryMakeupItemsByGuids(lookGuids, usePreviewId, NetworkTaskHelper.factory.getDefaultContext())
                .map(metadata -> onLookMetadataLoaded(lookGuids, d, metadata));
    }

    /**
     * Appends the product to its brand bucket, creating the bucket on the first product of a
     * brand.
     */
    public final void addSkincareProduct(String brand, @NonNull ProductList.ProductWrapper product) {
        List<ProductList.ProductWrapper> products = skinCareByBrand.get(brand);
        if (products != null) {
            products.add(product);
            skinCareByBrand.put(brand, products);
        } else {
            skinCareByBrand.put(brand, Lists.newArrayList(product));
        }
    }

    /**
     * Appends the entry to its brand list, creating the list on first use.
     */
    public final void addFormProduct(String brand, @NonNull ProductResponse2.ProductEntry l_t) {
        List<ProductResponse2.ProductEntry> productEntries = formProductsByBrand.get(brand);
        if (null == productEntries) {
            productEntries = new ArrayList<>();
            formProductsByBrand.put(brand, productEntries);
        }
        productEntries.add(l_t);
    }

    private SingleSource<DoNetworkBrand.ProductObjects> handleSkuStep(boolean updateNow, DoNetworkBrand.ProductObjects d) throws Exception {
        return handleSkuItems(d, updateNow);
    }

    /**
     * Collects the non-empty SKU guids and, where given, their explicit item guids. When any guids
     * exist, it loads their metadata and nested prices together before continuing.
     */
    public final Single<DoNetworkBrand.ProductObjects> handleSkuItems(DoNetworkBrand.ProductObjects d, boolean updateNow) {
        if (!CollectionUtils.isEmpty(d.getSkus())) {
            Logger2.logInfo("VideoConsultationUtility", "Has sku");

            for (DoNetworkBrand.Sku info : d.getSkus()) {
                if (TextUtils.isEmpty(info.getGuid())) {
                    Logger2.logWarning("VideoConsultationUtility", "sku guid is empty!");
                    continue;
                }

                skuIds.add(info.getGuid());

                // An empty item list is not stored, so addSkuItemIds falls back to the metadata's
                // available items for that SKU.
                if (!CollectionUtils.isEmpty(info.getItemGuids()))
                    skuItemIdsBySku.put(info.getGuid(), ImmutableSet.copyOf(info.getItemGuids()));
            }
        }

        if (this == preloadInstance) {
            Logger2.logInfo("VideoConsultationUtility", "pre download skus");
            QuickLaunchPreferenceHelper.setVideoConsultationProducts("PREFERENCE_KEY_VIDEO_CONSULTATION_SKUS", skuIds);
        }

        Logger2.logInfo("VideoConsultationUtility", "skus:" + skuIds);

        if (skuIds.isEmpty()) {
            Logger2.logInfo("VideoConsultationUtility", "mSkuIds is empty");
            return Single.just(d);
        }
        Logger2.logInfo("VideoConsultationUtility", "requestSkuMetadataByGuids");

        // The zip waits for both the metadata batches and the nested prices, and fails if either
        // fails.
        return Single.zip(skuMetadataBatches(), Factory.getNestedPrices(Lists.newArrayList(skuIds), "sku", NetworkTaskHelper.factory.getDefaultContext()),
                (addAllResult, l) -> handleSkuMetadata(updateNow, d, addAllResult, l));
    }

    /**
     * Copies skuIds first, so the partitioning sees a fixed snapshot. Each batch of thirty becomes
     * one metadata request; the results are gathered into one list.
     */
    public final Single<List<Result2<Collection<SkuMetadata>>>> skuMetadataBatches() {
        return io.reactivex.Observable.fromIterable(Lists.partition(ImmutableList.copyOf(skuIds), 30))
                .flatMapSingle(ids -> requestSkuMetadataBatch(ids))
                .toList();
    }

    private SingleSource<Result2<Collection<SkuMetadata>>> requestSkuMetadataBatch(List<String> ids) throws Exception {
        return SkuManager2.getInstance().queryMetadataInBatches(ids, new TaskOptions.Builder().setTaskType(NetworkTaskHelper.factory.getDefaultContext()).setPriority(NetworkTaskManager.TaskPriority.HIGH).setUsePreviewId(usePreviewId).setAllowCache(true).setForceUpdate(false).build());
    }

    /**
     * Merges the metadata of all batches. It records the counted SKU types, updates the makeup
     * product type, and registers each SKU's visible items. It optionally starts the downloads,
     * stores the nested prices and returns the product objects unchanged.
     */
    private DoNetworkBrand.ProductObjects handleSkuMetadata(boolean updateNow, DoNetworkBrand.ProductObjects d, List<Result2<Collection<SkuMetadata>>> skuMetadataResults, List<NestedPriceResponse.NestedPriceEntry> l) throws Exception {
        Logger2.logInfo("VideoConsultationUtility", "requestSkuMetadataByGuids finish");
        Collection<SkuMetadata> metadata = new ArrayList<>();

        for (Result2<Collection<SkuMetadata>> result : skuMetadataResults) {
            metadata.addAll(result.getValue());
        }

        Map<String, Set<String>> metadataBySkuType = new HashMap<>();

        for (SkuMetadata smd : metadata) {
            final String metadataSkuType = smd.getType();
            final BeautyMode metadataMode = BeautyMode.valueOfSkuType(metadataSkuType);

            // For these three modes, a SKU type counts only when its metadata supports live mode.
            // Every other type counts whatever its mode.
            if (metadataMode == BeautyMode.HAIR_DYE || metadataMode == BeautyMode.EYE_BROW || metadataMode == BeautyMode.FACE_CONTOUR) {
                if (smd.isLiveMode()) {
                    skuTypes.add(metadataSkuType);
                }
            } else {
                skuTypes.add(metadataSkuType);
            }

            // Re-evaluated for each metadata entry. putType keeps only one of the two makeup
            // types, so the final count decides. Example: lipstick then blush ends as MAKEUPS, and
            // a count of zero or one ends as ONLY_ONE_MAKEUP.
            productTypeSet.addProduct(skuTypes.size() > 1 ? ProductType.MAKEUPS : ProductType.ONLY_ONE_MAKEUP);

            Set<String> skuGuids = metadataBySkuType.get(metadataSkuType);
            if (skuGuids == null) {
                metadataBySkuType.put(metadataSkuType, new HashSet<>(Collections.singleton(smd.getSkuGuid())));
            } else {
                skuGuids.add(smd.getSkuGuid());
            }

            // Insertion-ordered set, so visible items are registered in the order they were
            // listed.
            Set<String> skuItemIdSet = Collections.newSetFromMap(new LinkedHashMap<>());
            addSkuItemIds(smd, skuItemIdSet);

            for (String itemGuid : skuItemIdSet) {
                SkuUnit2.addVisibleItem(metadataSkuType, itemGuid);
            }
        }

        Logger2.logInfo("VideoConsultationUtility", "metadata map:" + metadataBySkuType);

        // Without updateNow, the metadata is loaded but no download starts here.
        if (updateNow) {
            Logger2.logInfo("VideoConsultationUtility", "downloadSku");
            downloadSkus(metadata);
        }

        for (NestedPriceResponse.NestedPriceEntry p : l) {
            lookPrices.put(p.getGuid(), p.getInfo());
        }

        return d;
    }

    /**
     * Explicit item guids from the server win over the metadata's own available items. A null
     * metadata or an empty SKU guid adds nothing, and any exception is logged and swallowed so one
     * bad SKU does not stop the loop.
     */
    public final void addSkuItemIds(SkuMetadata m, Set<String> idSet) {
        if (m != null && !StringUtils2.isEmpty(m.getSkuGuid())) {
            try {
                if (skuItemIdsBySku.containsKey(m.getSkuGuid())) {
                    Set<String> itemIds = skuItemIdsBySku.get(m.getSkuGuid());
                    Objects.requireNonNull(itemIds);
                    idSet.addAll(itemIds);
                } else {
                    for (SkuMetadata.SkuItem availableItem : m.getAvailableItems()) {
                        idSet.add(availableItem.getItemGuid());
                    }
                }
            } catch (Throwable t) {
                Logger2.logWarning("VideoConsultationUtility", "addToVisibleSkuItemIdSet exception: " + t);
            }
        }
    }

    /**
     * Downloads every SKU of the given metadata at low priority on an io thread. Each result is
     * turned into metadata or the NO_SKU_METADATA marker, and the live categories and pending list
     * are updated. The pending list is checked once at the end.
     */
    public final void downloadSkus(Collection<SkuMetadata> metadata) {
        SkuManager2.getInstance().downloadSkus(
                new TaskOptions.Builder()
                        .setTaskType(NetworkTaskHelper.factory.getDefaultContext()).setAllowCache(true).setUsePreviewId(usePreviewId)
                        .setPriority(NetworkTaskManager.TaskPriority.LOW).build(),
                Collections2.transform(metadata, SkuMetadata::getSkuGuid).toArray(new String[0])).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(result -> extractSkuMetadata(result))
                .doOnNext(m -> onSkuMetadataLoaded(m)).toList().doOnSuccess(list -> checkSkuDownloadComplete(list)).retry(3L)
                .subscribe(list -> onSkuDownloadFinished(list), error -> onSkuDownloadFailed(error));
    }

    /**
     * Returns the earliest weekly start at or after start, in milliseconds. Days are ISO numbers
     * from 1 to 7. Example: start on Wednesday (3) at 10:00 with hours Monday to Friday from
     * 09:00. Monday gives diff -2 + 7 = 5, Wednesday's 09:00 has passed so it gives 7, and
     * Thursday gives 1, so the result is Thursday at 09:00. With no hours the result is
     * Long.MAX_VALUE.
     */
    public static long nextNormalServiceTime(final Iterable<DoNetworkBrand.NormalServiceHour> hours, final Calendar start) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        final int startDay = toIsoDayOfWeek(start.get(Calendar.DAY_OF_WEEK));
        final int startMinute = toMinuteOfDay(start);
        long t = Long.MAX_VALUE;
        for (final DoNetworkBrand.NormalServiceHour hour : hours) {
            for (int day = hour.getStartDay(); day <= hour.getEndDay(); ++day) {
                int diff = 0;
                if (day == startDay) {
                    if (startMinute <= toMinutes(hour.getStartHour(), hour.getStartMinute())) {
                        // today
                    } else {
                        // next week
                        diff = 7;
                    }
                } else {
                    // The assignment inside the test computes the day distance. Zero or negative
                    // distances wrap into the next week.
                    if ((diff = day - startDay) <= 0) {
                        diff += 7;
                    }
                }
                calendar.setTimeInMillis(start.getTimeInMillis());
                calendar.add(Calendar.DATE, diff);
                calendar.set(Calendar.HOUR_OF_DAY, hour.getStartHour());
                calendar.set(Calendar.MINUTE, hour.getStartMinute());
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                t = Math.min(t, calendar.getTimeInMillis());
            }
        }
        return t;
    }

    /**
     * Returns the earliest start of a dated special period at or after start. Periods that have
     * ended are skipped. A future period yields its first day's start. A running period yields
     * today's start, or tomorrow's if today's has passed, but only while that moment still falls
     * inside the period.
     */
    public static long nextSpecialServiceTime(final Iterable<DoNetworkBrand.SpecialServiceHour> hours, final Calendar start) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        final int startMonthDay = toDateKey(start);
        final int startMinute = toMinuteOfDay(start);
        long t = Long.MAX_VALUE;
        for (final DoNetworkBrand.SpecialServiceHour hour : hours) {
            calendar.setTimeInMillis(start.getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY, hour.getStartHour());
            calendar.set(Calendar.MINUTE, hour.getStartMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (startMonthDay < toMonthDay(hour.getStartMonth(), hour.getStartDate())
                    || startMonthDay > toMonthDay(hour.getEndMonth(), hour.getEndDate())) {
                if (startMonthDay > toMonthDay(hour.getEndMonth(), hour.getEndDate())) {
                    // this period is already over
                    continue;
                } else if (startMonthDay < toMonthDay(hour.getStartMonth(), hour.getStartDate())) {
                    // this period will begin soon
                    calendar.setTimeInMillis(start.getTimeInMillis());
                    // Calendar months are zero-based while the service hours use 1 to 12. Example:
                    // start month 3 and date 10 becomes March 10 at the period's start time.
                    calendar.set(Calendar.MONTH, hour.getStartMonth() - 1);
                    calendar.set(Calendar.DATE, hour.getStartDate());
                    calendar.set(Calendar.HOUR_OF_DAY, hour.getStartHour());
                    calendar.set(Calendar.MINUTE, hour.getStartMinute());
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                }
                t = Math.min(t, calendar.getTimeInMillis());
                continue;
            }
            // Equal minutes count as passed. Example: a start of 10:00 checked at exactly 10:00
            // moves on to tomorrow at 10:00.
            if (startMinute >= toMinutes(hour.getStartHour(), hour.getStartMinute())) {
                // today's start is already past, try tomorrow
                calendar.add(Calendar.DATE, 1);
            }
            if (isInSpecialServiceHours(Collections
                    .singletonList(hour), calendar)) {
                t = Math.min(t, calendar.getTimeInMillis());
            }
        }
        return t;
    }

    /**
     * Both the timestamp and the service hours are read in UTC. Long.MAX_VALUE means neither list
     * offers a future start.
     */
    public static long nextServiceTime(@NonNull final DoNetworkBrand.ServiceHours hours, final long timestamp) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(new Date(new Timestamp(timestamp).getTime()));

        return Math.min(
                nextNormalServiceTime(hours.getNormalServiceHours(), calendar),
                nextSpecialServiceTime(hours.getSpecialServiceHours(), calendar)
        );
    }

    /** The service hours as the BA answers give them: the JSON text of a ServiceHours. */
    public static boolean isServiceOpen(@Nullable final String serviceHoursJson, final long timestamp) {
        return !TextUtils.isEmpty(serviceHoursJson)
                && isServiceOpen(com.renvivel.model.Model.parseFromJSON(DoNetworkBrand.ServiceHours.class, serviceHoursJson), timestamp);
    }

    /**
     * Null hours mean closed. Otherwise the service is open if either the weekly or the special
     * hours contain the UTC moment.
     */
    public static boolean isServiceOpen(final DoNetworkBrand.ServiceHours hours, final long timestamp) {
        if (hours == null) {
            return false;
        }

        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(new Date(new Timestamp(timestamp).getTime()));
        return isInNormalServiceHours(hours.getNormalServiceHours(), calendar)
                || isInSpecialServiceHours(hours.getSpecialServiceHours(), calendar);
    }

    /**
     * Both bounds are inclusive. Example: with hours 09:00 to 18:00, 18:00 (minute 1080) is open
     * and 18:01 is not. A day outside startDay..endDay never matches, and neither does a day of
     * -1.
     */
    public static boolean isInNormalServiceHours(final Iterable<DoNetworkBrand.NormalServiceHour> hours, final Calendar calendar) {
        final int dayOfWeek = toIsoDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
        final int minute = toMinuteOfDay(calendar);
        for (final DoNetworkBrand.NormalServiceHour hour : hours) {
            if (dayOfWeek < hour.getStartDay() || dayOfWeek > hour.getEndDay()) {
                continue;
            }

            if (minute < toMinutes(hour.getStartHour(), hour.getStartMinute())) {
                continue;
            }

            if (minute > toMinutes(hour.getEndHour(), hour.getEndMinute())) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Uses the same inclusive minute bounds, within the month-day range of each period.
     */
    public static boolean isInSpecialServiceHours(final Iterable<DoNetworkBrand.SpecialServiceHour> hours, final Calendar calendar) {
        final int monthDay = toDateKey(calendar);
        final int minute = toMinuteOfDay(calendar);
        for (final DoNetworkBrand.SpecialServiceHour hour : hours) {
            if (monthDay < toMonthDay(hour.getStartMonth(), hour.getStartDate())
                    || monthDay > toMonthDay(hour.getEndMonth(), hour.getEndDate())) {
                continue;
            }
            if (minute < toMinutes(hour.getStartHour(), hour.getStartMinute())) {
                continue;
            }

            if (minute > toMinutes(hour.getEndHour(), hour.getEndMinute())) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Packs month and date into one comparable number: March 5 becomes 305, which sorts before
     * December 1 (1201).
     */
    public static int toMonthDay(int month, int date) {
        return month * 100 + date;
    }

    /**
     * Calendar months start at zero, hence the +1, so the key matches toMonthDay. Example:
     * Calendar.MONTH 2 with date 5 gives 305.
     */
    public static int toDateKey(Calendar calendar) {
        return (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DATE);
    }

    /**
     * Example: 9:30 becomes 570.
     */
    public static int toMinutes(int hour, int minute) {
        return hour * 60 + minute;
    }

    public static int toMinuteOfDay(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Maps {@link Calendar#DAY_OF_WEEK} to Monday = 1 ... Sunday = 7, or -1 if out of range.
     */
    public static int toIsoDayOfWeek(int dayOfWeek) {
        if (dayOfWeek >= 2 && dayOfWeek <= 7) {
            return dayOfWeek - 1;
        }
        if (dayOfWeek == 1) {
            return 7;
        }
        return -1;
    }

    /**
     * Any failure, such as a missing brand, missing time or unparsable hours, counts as closed
     * instead of failing the chain.
     */
    public static Boolean isServiceOpenAt(final DoNetworkBrand.BrandResult brand, final DoNetworkMisc.ServerTime serverTime) throws Exception {
        try {
            return isServiceOpen(brand.getServiceHours(), serverTime.getTime());
        } catch (Throwable t) {
            // return false if any error happened
            return Boolean.FALSE;
        }
    }

    /**
     * Shows the banner only when every check passes: the region is supported, the misc info is
     * present, consultation is enabled, the age is eligible and the service is open. A failed
     * filter empties the Maybe, the following toSingle then signals NoSuchElementException, and
     * logAvailabilityError logs it. The checks run on io threads and the banner is shown on the
     * main thread.
     */
    public static void checkConsultationAvailability(final ConsultationBanner banner) {
        final UserInfo userInfo = AccountManager.getUserInfo();
        DoNetworkManager.fetch()
                .toSingle()
                .filter(manager -> isSupportedRegion(manager))
                .filter(manager -> hasMiscInfo(manager))
                .filter(manager -> isConsultEnabled(manager))
                .toSingle()
                .flatMap(manager -> checkAgeEligibility(userInfo, manager))
                .filter(eligible -> isEligible(eligible)).toSingle()
                .flatMap(eligible -> fetchServiceHoursStatus(eligible))
                .filter(open -> isServiceOpenResult(open))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(open -> onConsultationAvailable(banner, open),
                        t -> logAvailabilityError(t));
    }

    public static boolean isSupportedRegion(DoNetworkManager manager) throws Exception {
        return RegionPolicy.isConsultationSupported();
    }

    public static boolean hasMiscInfo(DoNetworkManager manager) throws Exception {
        if (manager != null) {
            DoNetworkManager.Response response = manager.response;
            if (response != null && response.misc != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assumes a response is present; hasMiscInfo is applied before this filter.
     */
    public static boolean isConsultEnabled(DoNetworkManager manager) throws Exception {
        return manager.response.enableConsult;
    }

    /**
     * A guest with no user info passes. A signed-in user passes only when not a BA and old enough,
     * which needs the BA lookup to finish first.
     */
    public static SingleSource<Boolean> checkAgeEligibility(final UserInfo userInfo, final DoNetworkManager manager) throws Exception {
        return userInfo == null
                ? Single.just(Boolean.TRUE)
                : Single.zip(
                        Single.just(manager),
                        DoNetworkBA.isBA(userInfo.id).toSingle(),
                        (m, result) -> isAdult(m, result)
                );
    }

    /**
     * A non-null BA result means the user is a BA, which disqualifies the user here. Otherwise the
     * current age must reach the server's minimum age.
     */
    public static Boolean isAdult(DoNetworkManager manager, DoNetworkBA.Result result) throws Exception {
        return result.getResult() == null && AccountManager.getAge(new Date()) >= manager.response.misc.minAge;
    }

    public static boolean isEligible(Boolean eligible) throws Exception {
        return eligible;
    }

    /**
     * The eligibility value is not read here, since only eligible paths reach this step. The
     * brand's service hours are checked against the server's clock, not the device's.
     */
    public static SingleSource<Boolean> fetchServiceHoursStatus(Boolean eligible) throws Exception {
        return Single.zip(DoNetworkBrand.getBrand().toSingle(), DoNetworkMisc.getServerTime().toSingle(), (brand, time) -> isServiceOpenAt(brand, time));
    }

    public static boolean isServiceOpenResult(Boolean open) throws Exception {
        return open;
    }

    public static void onConsultationAvailable(final ConsultationBanner banner, Boolean open) throws Exception {
        banner.show();
    }

    public static void logAvailabilityError(Throwable t) throws Exception {
        Log.debug("VideoConsultationUtility", t.toString());
    }

    /**
     * Keeps the live categories whose feature type text equals one of the given strings, returned
     * in the order of LIVE_CATEGORIES. Example: if the strings match the feature types of two
     * categories, those two come back in LIVE_CATEGORIES order, whatever order the input had.
     */
    public static List<LiveCategoryCtrl.LiveCategory> matchCategories(Collection<String> resultCategories) {
        List<LiveCategoryCtrl.LiveCategory> resultCategorySet = new ArrayList<>();
        for (String resultCategory : resultCategories) {
            for (LiveCategoryCtrl.LiveCategory liveCategory : LiveCategoryCtrl.LiveCategory.values()) {
                if (!TextUtils.isEmpty(resultCategory) && resultCategory.equals(liveCategory.getFeatureType().toString())) {
                    resultCategorySet.add(liveCategory);
                }
            }
        }

        List<LiveCategoryCtrl.LiveCategory> returnCategories = Lists.newArrayList(LiveCategoryCtrl.LIVE_CATEGORIES);
        returnCategories.retainAll(resultCategorySet);
        return returnCategories;
    }

    /**
     * A null or empty list leaves the current categories in place. Otherwise the list is copied,
     * so later changes by the caller do not leak in.
     */
    public void setAllowedCategories(@NonNull List<String> allowedCategoryIdentities) {
        if (CollectionUtils.isEmpty(allowedCategoryIdentities)) {
            return;
        }
        this.allowedCategories = new ArrayList<>();
        this.allowedCategories.addAll(allowedCategoryIdentities);
    }

    /**
     * With neither box checked, a warning is shown, AGREE_NONE is logged and the dialog stays
     * open. Otherwise the answer is logged and persisted, the dialog is dismissed and the matching
     * runnable runs.
     */
    public static void onAgeVerificationConfirmed(CheckBox yes, CheckBox no, Activity activity, AgeVerificationDialog dialog, Runnable onAdult, Runnable onUnderAge, View view) {
        ToastHelper.show5("agree and continue");
        boolean isAdult = yes.isChecked();
        boolean isUnderAge = no.isChecked();

        if (!isAdult && !isUnderAge) {
            new AlertDialog.StyledBuilder(activity)
                    .setNoTitle()
                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                    .setMessageRes(R.string.age_not_selected_warning)
                    .show();
            new YMKOneToOneAgeLimitPopupEvent.Builder(YMKOneToOneAgeLimitPopupEvent.Operation.AGREE_NONE).send();
        } else {
            new YMKOneToOneAgeLimitPopupEvent.Builder(isAdult ? YMKOneToOneAgeLimitPopupEvent.Operation.AGREE_YES : YMKOneToOneAgeLimitPopupEvent.Operation.AGREE_NO).send();
            setUnderAge(isUnderAge);
            dialog.dismiss();

            if (isAdult) {
                onAdult.run();
            } else {
                onUnderAge.run();
            }
        }
    }

    /**
     * The caller's listener runs first. The coin store opens only if the point-system check
     * passes.
     */
    public static void onBuyCoinsOk(DialogInterface.OnClickListener onBuyCoins, Activity activity, DialogInterface dialog, int which) {
        if (onBuyCoins != null) {
            onBuyCoins.onClick(dialog, which);
        }

        checkPointSystem(activity, dialog);
    }

    public static void onCancelClicked(DialogInterface.OnClickListener onCancel, DialogInterface dialog, int which) {
        if (onCancel != null) {
            onCancel.onClick(dialog, which);
        }

        dialog.dismiss();
    }

    public static void onBuyCoinsLowBalance(DialogInterface.OnClickListener onBuyCoins, Activity activity, DialogInterface dialog, int which) {
        if (onBuyCoins != null) {
            onBuyCoins.onClick(dialog, which);
        }

        checkPointSystem(activity, dialog);
    }

    /**
     * Dismisses before an optional finish, so the dialog does not outlive its activity.
     */
    public static void onUpdateClicked(Activity activity, boolean finishActivity, DialogInterface dialog, int which) {
        RatingHelper.openStorePage(activity);
        dialog.dismiss();

        if (finishActivity) {
            activity.finish();
            activity.overridePendingTransition(0, R.anim.fade_out_faster);
        }
    }

    /**
     * Runs the optional listener, then always dismisses.
     */
    public static void onLaterClicked(DialogInterface.OnClickListener onLater, DialogInterface dialog, int which) {
        if (onLater != null) {
            onLater.onClick(dialog, which);
        }

        dialog.dismiss();
    }

    public static void openCoinStore(Activity activity) {
        checkPointSystem(activity, null);
    }

    /**
     * Asks asynchronously whether a point system exists. On success, the store opens on the UI
     * thread, and only for a signed-in user with credit info; the dialog is dismissed only then.
     * Failures are only logged.
     */
    public static void checkPointSystem(Activity activity, @Nullable DialogInterface dialog) {
        FutureCallbacks.addCallback(PointSystemHelper.hasPointSystem(), new FutureCallback<Boolean>() {
            private void openLiveCoinIfSupported(Boolean hasPointSystem, Activity activity, DialogInterface dialog) {
                UserInfo userInfo = AccountManager.getUserInfo();
                if (hasPointSystem && userInfo != null && userInfo.credit != null) {
                    Intent intent = new Intent(activity, LiveCoinActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("HideLiveCoinHeaderPrompt", true);
                    activity.startActivity(intent);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    Logger2.logInfo("VideoConsultationUtility", "This country doesn't support coin system.");
                }
            }

            @Override
            public void onSuccess(@NonNull Boolean hasPointSystem) {
                activity.runOnUiThread(() -> openLiveCoinIfSupported(hasPointSystem, activity, dialog));
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Logger2.logInfo("VideoConsultationUtility", "hasPointSystem2 error, throwable: " + t);
            }
        });
    }

    /**
     * Shorthand that keeps the active-meeting check on.
     */
    @MainThread
    public static void enterMeeting(Activity activity, MeetingInfo meetingInfo, boolean saveBackstack) {
        enterMeeting(activity, meetingInfo, saveBackstack, false);
    }

    /**
     * Refuses when a non-preview meeting is active unless notCheckMeetingStatus is set. It then
     * installs the consultation module and opens the meeting on the UI thread once installation
     * succeeds.
     */
    @MainThread
    public static void enterMeeting(Activity activity, MeetingInfo meetingInfo, boolean saveBackstack, boolean notCheckMeetingStatus) {
        if (isInMeeting() && !getCurrentInstance().previewMode && !notCheckMeetingStatus) {
            Logger2.logWarning("VideoConsultationUtility", "Skip enter meeting, because already in a meeting and call enter again before leave.");
            return;
        }
        Logger2.logInfo("VideoConsultationUtility", "[LIFECYCLE]Enter VideoConsultation");
        VideoConsultationComponents.startInstall(activity, new VideoConsultationComponents.ModuleInstallCallback(activity) {
            @Override
            public void onSucceed() {
                super.onSucceed();
                PfCommons.runOnUiThread(() -> openMeeting(meetingInfo, activity, saveBackstack));
            }

            private void openMeeting(final MeetingInfo meetingInfo, final Activity activity, final boolean saveBackstack) {
                Intent openMeetingIntent = new Intent();
                openMeetingIntent.putExtra("MEETING_INFO", meetingInfo);

                // Call type 1 marks the back target as finishing; call type 2 opens the meeting in
                // preview mode. Other values add neither extra.
                int callType = meetingInfo.callType;
                if (callType == 1) {
                    openMeetingIntent.putExtra(Globals.getInstance().getResources().getString(R.string.BACK_TARGET_FINISH), true);
                } else if (callType == 2) {
                    openMeetingIntent.putExtra("KEY_IS_PREVIEW_MODE", true);
                }

                Intent backTargetIntent = null;

                // Carries the caller's back-target intent into the meeting, so leaving can return
                // there.
                if (ActivityLauncher.hasBackTargetIntent(activity)) {
                    backTargetIntent = activity.getIntent().getParcelableExtra(PfCommons.getAppContext().getResources().getString(R.string.BACK_TARGET_INTENT));
                }

                if (backTargetIntent != null) {
                    openMeetingIntent.putExtra(PfCommons.getAppContext().getResources().getString(R.string.BACK_TARGET_INTENT), backTargetIntent);
                }

                // With saveBackstack, the intermediate component starts in a new cleared task.
                // Otherwise the consultation screen starts directly from this activity.
                if (saveBackstack) {
                    openMeetingIntent.setComponent(VideoConsultationComponents.openOneOnOneComponent);
                    openMeetingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Logger2.logInfo("VideoConsultationUtility", "start OpenOneOnOneActivity before");
                    activity.startActivity(openMeetingIntent);
                    Logger2.logInfo("VideoConsultationUtility", "start OpenOneOnOneActivity after");
                } else {
                    startVideoConsultation(activity, openMeetingIntent);
                }
            }
        });
    }

    /**
     * Reverses startVideoConsultation. It releases the session count, allows generic downloads
     * again, removes this session's looks from the consultation look table and restarts the paused
     * cloud settings.
     */
    public void leaveMeeting() {
        releaseSession();
        SkuManager2.getInstance().allowGenericDownload();
        ConsultationLookDao.removeLooks(YmkDatabase.getWritableDatabase(), Lists.transform(lookEffects, LookEffectItem::getGuid));
        CloudSettingUtils.getInstance().setRestart(true).resume();
        Logger2.logInfo("VideoConsultationUtility", "[LIFECYCLE]Leave VideoConsultation");
    }

    /**
     * Usage entries are sent only while a meeting is active.
     */
    public static void reportToUsageLog(final String key, final String value) {
        if (VideoConsultationUtility.isInMeeting()) {
            DoNetworkManager.getLogger().onAdd(key, value);
        }
    }

    /**
     * True when no call was recorded, when the record lies after today's start, or when at least a
     * full day has passed. saveGuestCallTime stores today's start, so the prompt stays hidden for
     * the rest of that day.
     */
    public static boolean shouldShowDailyPrompt() {
        final long todayStartMillis = todayStartMillis();
        final long recentCallTime = PreferenceHelper.getRecentGuestCallTime();
        return recentCallTime == 0
                || recentCallTime > todayStartMillis
                || (todayStartMillis - recentCallTime) >= TimeUnit.DAYS.toMillis(1);
    }

    public static void saveGuestCallTime() {
        PreferenceHelper.setRecentGuestCallTime(todayStartMillis());
    }

    /**
     * Uses the device's default time zone, unlike the UTC service-hour checks.
     */
    public static long todayStartMillis() {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Example: 125,000 ms gives "02:05", and 3,725,000 ms gives "01:02:05". The minutes and
     * seconds wrap at sixty; the hours do not.
     */
    public static String formatDuration(long duration) {
        if (duration < TimeUnit.HOURS.toMillis(1)) {
            return String.format(LocaleUtils.toLocale(AccountManager.getLocale()), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)
            );
        } else {
            return String.format(LocaleUtils.toLocale(AccountManager.getLocale()), "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)
            );
        }
    }

    /**
     * Drops the "NO_BRAND" bucket only when at least one named brand exists; the removal is
     * permanent. Example: {"NO_BRAND", "A"} becomes {"A"}, while {"NO_BRAND"} alone stays.
     */
    public Map<String, List<ProductList.ProductWrapper>> getSkinCareByBrand() {
        if (skinCareByBrand.size() > 1) skinCareByBrand.remove("NO_BRAND");
        return Collections.unmodifiableMap(skinCareByBrand);
    }

    @Nullable
    public CurrencyInfo getLookPrice(ProductResponse2.ProductEntry productEntry) {
        // Looks up the tool price by the product's guid. Null when no price was loaded.
        return buildLookPrice(skuPrices.get(productEntry.getGuid()));
    }

    /**
     * Null map gives null. Otherwise it picks the price in the stored locale's currency, or in the
     * default currency when that entry is missing. The symbol is rendered for the stored locale,
     * and a missing default entry yields empty price strings.
     */
    public static CurrencyInfo buildLookPrice(PriceResponse.PriceMap lookPrice) {
        if (lookPrice == null)
            return null;

        Locale contactLocale = LocaleUtils2.parseLocale(LocaleHelper.getStoredLocale());
        Currency localeCurrency = Currency.getInstance(contactLocale);
        if (localeCurrency == null)
            localeCurrency = DEFAULT_CURRENCY;

        PriceResponse.Price targetLookPrice = lookPrice.getPrices().get(localeCurrency.getCurrencyCode());

        if (targetLookPrice == null) {
            PriceResponse.Price defaultLookPrice = lookPrice.getPrices().get(DEFAULT_CURRENCY.getCurrencyCode());
            Pair<String, String> priceAndListPrice = toNamePair(defaultLookPrice);
            return new CurrencyInfo(
                    DEFAULT_CURRENCY.getCurrencyCode(),
                    DEFAULT_CURRENCY.getSymbol(contactLocale),
                    priceAndListPrice.first,
                    priceAndListPrice.second
            );
        } else {
            Pair<String, String> priceAndListPrice = toNamePair(targetLookPrice);
            return new CurrencyInfo(
                    localeCurrency.getCurrencyCode(),
                    localeCurrency.getSymbol(contactLocale),
                    priceAndListPrice.first,
                    priceAndListPrice.second
            );
        }
    }

    /**
     * Like buildLookPrice but one level deeper: the map is keyed by item guid first. Null is
     * returned when the map or the item's entry is missing.
     */
    public static CurrencyInfo buildSkuCurrencyInfo(NestedPriceResponse.NestedPriceMap skuPrice, String itemGuid) {
        if (skuPrice == null)
            return null;

        Locale contactLocale = LocaleUtils2.parseLocale(LocaleHelper.getStoredLocale());
        Currency localeCurrency = Currency.getInstance(contactLocale);

        if (localeCurrency == null)
            localeCurrency = DEFAULT_CURRENCY;

        Map<String, NestedPriceResponse.NestedPrice> targetSkuItemPrice = skuPrice.getPrices().get(itemGuid);

        if (targetSkuItemPrice == null)
            return null;

        NestedPriceResponse.NestedPrice rawPrice = targetSkuItemPrice.containsKey(localeCurrency.getCurrencyCode()) ? targetSkuItemPrice.get(localeCurrency.getCurrencyCode()) : null;

        if (rawPrice == null) {
            final Currency defaultCurrency = DEFAULT_CURRENCY;
            NestedPriceResponse.NestedPrice rawDefaultSkuItemPrice = targetSkuItemPrice.get(defaultCurrency.getCurrencyCode());
            Pair<String, String> priceAndListPrice = toSkuPriceNames(rawDefaultSkuItemPrice);
            return new CurrencyInfo(
                    defaultCurrency.getCurrencyCode(),
                    defaultCurrency.getSymbol(contactLocale),
                    priceAndListPrice.first,
                    priceAndListPrice.second
            );
        } else {
            Pair<String, String> priceAndListPrice = toSkuPriceNames(rawPrice);
            return new CurrencyInfo(
                    localeCurrency.getCurrencyCode(),
                    localeCurrency.getSymbol(contactLocale),
                    priceAndListPrice.first,
                    priceAndListPrice.second
            );
        }
    }

    /**
     * A non-empty selling price makes the pair (selling, original); otherwise it is (original,
     * ""). Example: selling "19.99" with original "25.00" gives ("19.99", "25.00"), and an empty
     * selling price with original "25.00" gives ("25.00", ""). Null gives ("", "").
     */
    public static Pair<String, String> toNamePair(PriceResponse.Price price) {
        if (price == null)
            return new Pair<>("", "");

        String priceName;
        String listPriceName;

        if (!TextUtils.isEmpty(price.getSellingPrice())) {
            priceName = price.getSellingPrice();
            listPriceName = price.getOriginalPrice();
        } else {
            priceName = price.getOriginalPrice();
            listPriceName = "";
        }

        return new Pair<>(priceName, listPriceName);
    }

    /**
     * Same rule as toNamePair, applied to the nested SKU price type.
     */
    public static Pair<String, String> toSkuPriceNames(NestedPriceResponse.NestedPrice price) {
        if (price == null)
            return new Pair<>("", "");

        String priceName;
        String listPriceName;

        if (!TextUtils.isEmpty(price.getSellingPrice())) {
            priceName = price.getSellingPrice();
            listPriceName = price.getOriginalPrice();
        } else {
            priceName = price.getOriginalPrice();
            listPriceName = "";
        }

        return new Pair<>(priceName, listPriceName);
    }

    /**
     * Requests one page of ten entries. A null answer becomes a NoSuchElementException, so callers
     * only see non-null values.
     */
    public static ListenableFuture<DoNetworkCall.CallHistoryResponse> fetchCallHistory(long userId, DoNetworkManager.UserRole userRole, long page, @Nullable Long cursor, boolean reversed) {
        final SettableFuture<DoNetworkCall.CallHistoryResponse> future = SettableFuture.create();
        DoNetworkCall.listCallHistory(userId, userRole, page, 10, cursor, reversed)
                .chainTo(new PromisedTask.ResultTask<DoNetworkCall.CallHistoryResponse>() {
            @Override
            public void onResult(@Nullable DoNetworkCall.CallHistoryResponse value) {
                if (value == null) {
                    future.setException(new NoSuchElementException("CallHistory is null"));
                } else {
                    Logger2.logInfo("VideoConsultationUtility", "[onDone] listCallHistory:" + value);
                    future.set(value);
                }
            }

            @Override
            public void onError(@NonNull PromisedTask.TaskError error) {
                Logger2.logWarning("VideoConsultationUtility", "[onError] listCallHistory:" + error);
                future.setException(error);
            }
        });

        return future;
    }

    /**
     * A null answer becomes a NoSuchElementException. A non-null result inside the answer means
     * the user is a BA.
     */
    public static ListenableFuture<DoNetworkBA.Result<DoNetworkBA.IsBAResult>> checkBaStatus(long userId, boolean refresh) {
        final SettableFuture<DoNetworkBA.Result<DoNetworkBA.IsBAResult>> future = SettableFuture.create();
        DoNetworkBA.isBA(userId, refresh)
                .chainTo(new PromisedTask.ResultTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
            @Override
            public void onResult(@Nullable DoNetworkBA.Result<DoNetworkBA.IsBAResult> value) {
                if (value == null) {
                    future.setException(new NoSuchElementException("IsBAResult is null"));
                } else {
                    Logger2.logInfo("VideoConsultationUtility", "[onDone] isBA:" + (value.getResult() != null));
                    future.set(value);
                }
            }

            @Override
            public void onError(@NonNull PromisedTask.TaskError error) {
                super.onError(error);
                Logger2.logWarning("VideoConsultationUtility", "[onError] isBA:" + error);
                future.setException(error);
            }
        });

        return future;
    }

    /**
     * consultId must be decimal text that fits a long, or Long.valueOf throws before any request.
     * Only the first Products entry is used. Its channel info and EC-link flag are stored before
     * the future completes, so the later steps see them.
     */
    public final ListenableFuture<DoNetworkBrand.ProductObjects> listProducts(String consultId) {
        final SettableFuture<DoNetworkBrand.ProductObjects> future = SettableFuture.create();
        DoNetworkBrand.listProducts(Collections.singletonList(Long.valueOf(consultId)))
                .chainTo(new PromisedTask.ResultTask<DoNetworkBrand.Result<List<DoNetworkBrand.Products>>>() {
            @Override
            public void onResult(DoNetworkBrand.Result<List<DoNetworkBrand.Products>> result) {
                List<DoNetworkBrand.Products> list = result.getResult();
                if (list != null && !list.isEmpty()) {
                    DoNetworkBrand.Products products = list.get(0);
                    DoNetworkBrand.ProductObjects objects = products.getProductObjects();
                    if (objects == null) {
                        Logger2.logInfo("VideoConsultationUtility", "listProducts productObjects is null");
                        future.setException(new IllegalArgumentException("productObjects is null!"));
                    } else {
                        DoNetworkBrand.Info info = products.getInfo();
                        accessChannelInfo(VideoConsultationUtility.this).product = info.getProduct();
                        accessChannelInfo(VideoConsultationUtility.this).version = info.getVersion();
                        accessChannelInfo(VideoConsultationUtility.this).versionType = info.getVersionType();
                        accessChannelInfo(VideoConsultationUtility.this).platform = info.getPlatform();
                        applyEcLinkSupport(VideoConsultationUtility.this, products.getInfo());
                        future.set(objects);
                    }
                    return;
                }
                Logger2.logInfo("VideoConsultationUtility", "listProducts result is empty");
                future.setException(new IllegalArgumentException("DoNetworkBrand.Products with empty value!"));
            }

            @Override
            public void onError(PromisedTask.TaskError error) {
                Logger2.logWarning("VideoConsultationUtility", "[onError] listProducts:" + error);
                future.setException(error);
            }
        });
        return future;
    }

    /**
     * Fails the future when the result or its product objects are missing. A task error is
     * unwrapped to its cause when one exists.
     */
    public final ListenableFuture<DoNetworkBrand.ProductObjects> getFormProducts(String previewId) {
        final SettableFuture<DoNetworkBrand.ProductObjects> future = SettableFuture.create();
        DoNetworkBrand.getFormProducts(previewId).chainTo(new PromisedTask.ResultTask<DoNetworkBrand.Result<DoNetworkBrand.FormProducts>>() {
            @Override
            public void onResult(DoNetworkBrand.Result<DoNetworkBrand.FormProducts> result) {
                DoNetworkBrand.FormProducts products = result.getResult();
                if (products == null) {
                    Logger2.logInfo("VideoConsultationUtility", "getFormProds result is null");
                    future.setException(new IllegalArgumentException("formProducts is null!"));
                    return;
                }
                DoNetworkBrand.ProductObjects objects = products.getProductObjects();
                if (objects == null) {
                    Logger2.logInfo("VideoConsultationUtility", "getFormProds productObjects is null");
                    future.setException(new IllegalArgumentException("productObjects is null!"));
                } else {
                    applyEcLinkSupport(VideoConsultationUtility.this, products.getInfo());
                    future.set(objects);
                }
            }

            @Override
            public void onError(PromisedTask.TaskError error) {
                Logger2.logWarning("VideoConsultationUtility", "[onError] getFormProds:" + error);
                future.setException(error.getCause() != null ? error.getCause() : error);
            }
        });
        return future;
    }

    public static DoNetworkCall.ChannelInfo accessChannelInfo(VideoConsultationUtility utility) {
        return utility.channelInfo;
    }

    public static void applyEcLinkSupport(VideoConsultationUtility utility, DoNetworkBrand.Info info) {
        utility.setSupportsEcLink(info);
    }

    /**
     * Missing info means no EC links.
     */
    public final void setSupportsEcLink(DoNetworkBrand.Info info) {
        supportsEcLink = info != null && info.isEcLinkSupported();
        Logger2.logError("VideoConsultationUtility", "set isSupportEcLink=" + supportsEcLink);
    }

    /**
     * Outside a meeting every look is allowed; during a meeting only looks loaded from the server
     * are.
     */
    public static boolean isLookAllowed(LookEffectItem item) {
        return !isInMeeting() || item instanceof LookEffectItem.NetworkLookItem;
    }

    @Nullable
    public Single<DoNetworkBrand.ProductObjects> getQueryFlow() {
        return queryFlow;
    }

    /**
     * Returns the first metadata whose SKU guid equals skuGuid, or null for an empty set or no
     * match.
     */
    public static SkuMetadata findSkuMetadata(Collection<SkuMetadata> metadataSet, String skuGuid) {
        if (!CollectionUtils.isEmpty(metadataSet)) {
            for (SkuMetadata metadata : metadataSet) {
                if (TextUtils.equals(skuGuid, metadata.getSkuGuid())) {
                    return metadata;
                }
            }
        }

        return null;
    }

    /**
     * Searches only the given brand's list; null when the brand or the guid is unknown.
     */
    public ProductResponse2.ProductEntry findFormProductByBrand(String brand, String productGuid) {
        final List<ProductResponse2.ProductEntry> productSet = formProductsByBrand.get(brand);

        if (!CollectionUtils.isEmpty(productSet)) {
            for (ProductResponse2.ProductEntry product : productSet) {
                if (TextUtils.equals(productGuid, product.getGuid())) {
                    return product;
                }
            }
        }

        return null;
    }

    /**
     * Empty or null brands, and brands without products, give an empty list. Otherwise it returns
     * a read-only view of the live list.
     */
    public List<ProductResponse2.ProductEntry> getFormProductsByBrand(@Nullable String brand) {
        if (TextUtils.isEmpty(brand)) {
            return Collections.emptyList();
        }
        List<ProductResponse2.ProductEntry> productSet = formProductsByBrand.get(brand);
        return CollectionUtils.isEmpty(productSet) ? Collections.emptyList() : Collections.unmodifiableList(productSet);
    }

    public static ProductResponse2.ProductEntry findFormProduct(Collection<ProductResponse2.ProductEntry> productSet, String productGuid) {
        if (!CollectionUtils.isEmpty(productSet)) {
            for (ProductResponse2.ProductEntry product : productSet) {
                if (TextUtils.equals(productGuid, product.getGuid())) {
                    return product;
                }
            }
        }

        return null;
    }

    /**
     * Matches by product id, not look guid. productId must be non-null, because equals is called
     * on it.
     */
    public static QueryProductByLookResponse findLookResponse(Collection<QueryProductByLookResponse> lookResponseList, String productId) {
        if (!CollectionUtils.isEmpty(lookResponseList)) {
            for (final QueryProductByLookResponse i : lookResponseList) {
                if (productId.equals(i.productId)) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Applies the same checks as shouldEnterMeeting and adds a toast when the link is refused.
     */
    public static boolean canHandleActionUrl() {
        if (!shouldEnterMeeting()) {
            ToastHelper.show5("Already in meeting, ignore in ActionUrlHelper");
            return false;
        }

        return true;
    }

    @Nullable
    public QueryProductByLookResponse getLookResponse(String lookGuid) {
        return lookResponses.get(lookGuid);
    }

    public List<LookEffectItem.NetworkLookItem> getLookEffects() {
        return lookEffects;
    }

    public void setAutoRetry(boolean b) {
        autoRetry = b;
    }

    public ProductList.ProductWrapper getSkinCareProduct(String productId) {
        return skinCareByProductId.get(productId);
    }

    /**
     * Reads the nested price map stored under the SKU guid by handleSkuMetadata.
     */
    @Nullable
    public NestedPriceResponse.NestedPriceMap getSkuItemPrices(String skuGuid) {
        return lookPrices.get(skuGuid);
    }

    public Collection<String> getSkuIds() {
        return skuIds;
    }

    @Nullable
    public QueryProductBySkuResponse getSkuItemResponse(String skuItemGuid) {
        return skuItemResponses.get(skuItemGuid);
    }

    @Nullable
    /** Whether the meeting's SKU items (the makeup products) are in. */
    public boolean hasMakeupItems() {
        // Stays false until queryProductsFromSkus has cached at least one response.
        return !skuItemResponses.isEmpty();
    }

    public Map<String, QueryProductBySkuResponse> getSkuItemResponses() {
        return Collections.unmodifiableMap(skuItemResponses);
    }

    public Collection<String> getSkuTypes() {
        return skuTypes;
    }

    /**
     * Rebuilt on each call from the counted SKU types, so callers get a new list they may modify.
     */
    public List<LiveCategoryCtrl.LiveCategory> getLiveCategories() {
        return matchCategories(getSkuTypes());
    }

    public List<String> getToolIds() {
        return CollectionUtils.isEmpty(toolIds) ? Collections.emptyList() : Collections.unmodifiableList(toolIds);
    }

    public boolean hasLiveCategories() {
        return !CollectionUtils.isEmpty(liveCategories);
    }

    public boolean isCategoryAllowed(String category) {
        return allowedCategories.contains(category);
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    /**
     * Outside a meeting this is true; inside one it follows the flag from the product info.
     */
    public boolean isEcLinkSupported() {
        return !isInMeeting() || supportsEcLink;
    }

    @Nullable
    public ProductResponse2.ProductEntry getFormProduct(String productGuid) {
        return formProductById.get(productGuid);
    }

    public DoNetworkCall.ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public Collection<LiveCategoryCtrl.LiveCategory> getLiveCategorySet() {
        return liveCategories;
    }

    /**
     * With a server category order, it keeps each ordered type that is allowed or already live,
     * skipping repeats except for tools, and pairs it with its category id. Without an order, it
     * uses a fixed sequence: skincare, hair (when makeup exists), looks, then the remaining makeup
     * categories. The allowed list comes from getCurrentInstance(), not necessarily this instance.
     */
    public Pair<List<LiveCategoryCtrl.LiveCategory>, List<String>> getCategoriesAndItems() {
        List<LiveCategoryCtrl.LiveCategory> categories = new ArrayList<>();
        final List<LiveCategoryCtrl.LiveCategory> allowedCategories = getCurrentInstance().getLiveCategories();
        List<String> categoryOrderIds = new ArrayList<>();

        if (!CollectionUtils.isEmpty(recommendedItems)) {
            for (final CategoryOrderResponse.CategoryOrderItem categoryOrderItem : recommendedItems) {
                String categoryItemKey = categoryOrderItem.getType();
                LiveCategoryCtrl.LiveCategory category = LiveCategoryCtrl.LiveCategory.fromEffectType(categoryItemKey);

                // The order item type "look" has no effect type, so it is mapped to LOOKS by hand.
                if (category == LiveCategoryCtrl.LiveCategory.NONE && TextUtils.equals("look", categoryItemKey)) {
                    category = LiveCategoryCtrl.LiveCategory.LOOKS;
                }

                if (allowedCategories.contains(category) || liveCategories.contains(category)) {
                    // only tools may appear more than once
                    if (category != LiveCategoryCtrl.LiveCategory.TOOL) {
                        if (categories.contains(category)) {
                            continue;
                        }
                    }

                    categories.add(category);
                    categoryOrderIds.add(categoryOrderItem.getCategoryId());
                }
            }
        } else {
            // add in default order
            if (productTypeSet.hasProductType(ProductType.SKINCARE)) {
                categories.add(LiveCategoryCtrl.LiveCategory.SKINCARE);
            }

            if (allowedCategories.contains(LiveCategoryCtrl.LiveCategory.HAIR) && (productTypeSet.hasProductType(ProductType.MAKEUPS)
                    || productTypeSet.hasProductType(ProductType.ONLY_ONE_MAKEUP))) {
                categories.add(LiveCategoryCtrl.LiveCategory.HAIR);
                // Removed here so the addAll below does not add HAIR a second time.
                allowedCategories.remove(LiveCategoryCtrl.LiveCategory.HAIR);
            }

            if (productTypeSet.hasProductType(ProductType.LOOK)) {
                categories.add(LiveCategoryCtrl.LiveCategory.LOOKS);
            }

            if (productTypeSet.hasProductType(ProductType.MAKEUPS) || productTypeSet.hasProductType(ProductType.ONLY_ONE_MAKEUP)) {
                categories.addAll(allowedCategories);
            }
        }

        return new Pair<>(categories, categoryOrderIds);
    }

    /**
     * An EnumSet of product kinds in which the two makeup kinds exclude each other. addProduct is
     * the only entry point used in this class.
     */
    public static class ProductTypeSet {
        public final Set<ProductType> types = EnumSet.noneOf(ProductType.class);

        // MAKEUPS and ONLY_ONE_MAKEUP exclude each other
        public final ProductTypeSet putType(ProductType type) {
            ProductType makeups = ProductType.MAKEUPS;
            if (type == makeups || type == ProductType.ONLY_ONE_MAKEUP) {
                types.remove(makeups);
                types.remove(ProductType.ONLY_ONE_MAKEUP);
            }
            types.add(type);
            return this;
        }

        public ProductTypeSet addProduct(ProductType type) {
            return putType(type);
        }

        public boolean hasProductType(ProductType type) {
            return types.contains(type);
        }

        public boolean isEmpty() {
            return CollectionUtils.isEmpty(types);
        }

        public String describe() {
            return types.toString();
        }
    }

    /**
     * ONLY_ONE_MAKEUP and MAKEUPS describe how many SKU types count; the others mark whether
     * looks, skincare or tools are present.
     */
    public enum ProductType {
        ONLY_ONE_MAKEUP,
        MAKEUPS,
        LOOK,
        SKINCARE,
        TOOL
    }

    /**
     * Per-brand texts and theme colour for the consultation screens. fromName maps unknown or null
     * names to DEFAULT.
     */
    public enum POCBrand {
        EL {
            @Override
            public String getAllBaAbsentMessage() {
                return ResourceUtils.getString(R.string.all_ba_absent_el_new);
            }

            @Override
            public int getThemeColor() {
                return -16512469;
            }

            @Override
            public String getRemindMeContent() {
                return ResourceUtils.getString(R.string.new_remind_me_notification_content_el);
            }

            @Override
            public String getRemindMeTitle() {
                // The glyph string is prepended only when the current font can draw it.
                return new StringBuilder().append(!POCBrand.canDisplay("\ud83d\udcde") ? "" : "\ud83d\udcde")
                        .append(ResourceUtils.getFormattedString(R.string.new_remind_me_notification_title_el, "Aurora")).toString();
            }

            @Override
            public String getServiceHourText(String serviceHour) {
                return String.format(ResourceUtils.getString(R.string.service_hour_el), serviceHour);
            }

            // The EL variant produces the same text as the one-argument form.
            @Override
            public String getServiceHourText(String serviceHour, String prefix) {
                return String.format(ResourceUtils.getString(R.string.service_hour_el), serviceHour);
            }
        },
        DEFAULT {
            @Override
            public String getAllBaAbsentMessage() {
                return ResourceUtils.getString(R.string.all_ba_absent);
            }

            @Override
            public int getThemeColor() {
                return -13317017;
            }

            @Override
            public String getRemindMeContent() {
                return ResourceUtils.getString(R.string.new_remind_me_notification_content);
            }

            @Override
            public String getRemindMeTitle() {
                return new StringBuilder().append(!POCBrand.canDisplay("\ud83d\udcde") ? "" : "\ud83d\udcde")
                        .append(ResourceUtils.getString(R.string.new_remind_me_notification_title)).toString();
            }

            @Override
            public String getServiceHourText(String serviceHour) {
                return String.format(ResourceUtils.getString(R.string.service_hour_with_line_break), serviceHour);
            }

            @Override
            public String getServiceHourText(String serviceHour, String prefix) {
                // The prefix goes on its own line above the formatted service-hour text.
                return String.format(prefix + "\n" + ResourceUtils.getString(R.string.service_hour_with_line_break), serviceHour);
            }
        };

        /**
         * valueOf throws for a null or unknown name, and both cases fall back to DEFAULT.
         */
        public static POCBrand fromName(@Nullable String name) {
            try {
                return valueOf(name);
            } catch (Throwable t) {
                return DEFAULT;
            }
        }

        // a glyph the font cannot draw measures as (almost) zero width
        public static boolean hasGlyph(String text) {
            return new Paint().measureText(text) > 7.0F;
        }

        public static boolean canDisplay(String text) {
            return hasGlyph(text);
        }

        public abstract String getAllBaAbsentMessage();

        public abstract int getThemeColor();

        public abstract String getRemindMeContent();

        public abstract String getRemindMeTitle();

        public abstract String getServiceHourText(String serviceHour);

        public abstract String getServiceHourText(String serviceHour, String prefix);
    }

    /**
     * Its constructor is private, so only this class creates it. It holds the activity weakly, so
     * a pending dialog does not keep a finished activity alive.
     */
    public static class AgeVerificationDialog extends Dialog {
        public Activity activity;
        public final WeakReference<Activity> activityRef;

        @Override
        public void onBackPressed() {
            // Dismisses only while the activity is still reachable. The field is refreshed from
            // the weak reference as a side effect.
            if ((activity = activityRef.get()) != null) {
                dismiss();
            }
        }

        @Override
        public void show() {
            // The SHOW event is sent after the dialog is on screen, so it is not logged if show
            // throws.
            super.show();
            new YMKOneToOneAgeLimitPopupEvent.Builder(YMKOneToOneAgeLimitPopupEvent.Operation.SHOW).send();
        }

        private AgeVerificationDialog(@NonNull Activity activity) {
            super(activity);
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Info messages are sent to the network logger through onAdd, warnings and errors through
     * onRemove, and each also goes to the local log. logDebug writes only locally.
     */
    public static class Logger2 {
        public static void logInfo(String tag, String message) {
            DoNetworkManager.getLogger().onAdd(tag, message);
            Log.debug(tag, message);
        }

        public static void logWarning(String tag, String message) {
            DoNetworkManager.getLogger().onRemove(tag, message);
            Log.warn(tag, message);
        }

        public static void logError(String tag, String message) {
            DoNetworkManager.getLogger().onRemove(tag, message);
            Log.error(tag, message);
        }

        public static void logDebug(String tag, String message) {
            Log.debug(tag, message);
        }
    }

    /**
     * The call dialogs' names for the same logging as {@link Logger2}.
     */
    public static class Logger {
        public static void logInfo2(String tag, String message) {
            Logger2.logInfo(tag, message);
        }

        public static void logWarning2(String tag, String message) {
            Logger2.logWarning(tag, message);
        }

        public static void info(String tag, String message) {
            Logger2.logInfo(tag, message);
        }
    }

    /**
     * Price strings ready for display. originalPrice is the list price, and is empty when no
     * discount applies.
     */
    public static class CurrencyInfo {
        public final String currencyCode;
        public final String currencySymbol;
        public final String price;
        public final String originalPrice;

        public CurrencyInfo(@NonNull String currencyCode, @NonNull String currencySymbol, String price, String listPrice) {
            this.currencyCode = currencyCode;
            this.currencySymbol = currencySymbol;
            this.price = price;
            this.originalPrice = listPrice;
        }
    }

    /**
     * Debug-only product sets, selected through a debug preference by numeric id. Each constant
     * carries a fixed JSON body that parseProductObjects turns into the same ProductObjects type
     * the server returns.
     */
    public enum MakeupTest {
        DEFAULT(0, ""),
        /**
         * An empty object parses into ProductObjects without products, which tests the empty path
         * of every step.
         */
        NONE(1, "{}"),
        LOOK_ONLY(2,
                "{\"looks\":[{\"guid\" : \"161118_Valentines_Day_02_shop_the_look\",\"name\":\"Blue Blossom\",\"thumb\" : \"https://cdn.store.example/store/makeupstore/MSR/PFA170523-0066/36/161118_Valentines_Day_02_store_thumb.jpg\"},{\"guid\" : \"161118_Valentines_Day_06\",\"name\":\"Teal Appeal\",\"thumb\" : \"https://cdn.store.example/store/makeupstore/MSR/PFA170109-0038/53/161118_Valentines_Day_06_store_thumb.jpg\"},{\"guid\" : \"161118_Valentines_Day_07\",\"name\":\"The Lover\",\"thumb\" : \"https://cdn.store.example/store/makeupstore/MSR/PFA170109-0038/52/161118_Valentines_Day_07_store_thumb.jpg\"}]}"),
        LOOK_AND_SKU(3,
                "{\"looks\":[{\"guid\" : \"161118_Valentines_Day_02_shop_the_look\",\"name\":\"Blue Blossom\",\"thumb\" : \"https://cdn.store.example/store/makeupstore/MSR/PFA170523-0066/36/161118_Valentines_Day_02_store_thumb.jpg\"},{\"guid\" : \"161118_Valentines_Day_06\",\"name\":\"Teal Appeal\",\"thumb\" : \"https://cdn.store.example/store/makeupstore/MSR/PFA170109-0038/53/161118_Valentines_Day_06_store_thumb.jpg\"},{\"guid\" : \"161118_Valentines_Day_07\",\"name\":\"The Lover\",\"thumb\" : \"https://cdn.store.example/store/makeupstore/MSR/PFA170109-0038/52/161118_Valentines_Day_07_store_thumb.jpg\"}],\"skus\":[{\"guid\":\"BCC-140391279_20170818_LS_02\"},{\"guid\":\"BCC-ARD_20170831_LS_04\"},{\"guid\":\"EA_20160711_FD_01\"},{\"guid\":\"FAKE_EYELASHES_01\"},{\"guid\":\"BCC-LPUS_20170508_LI_10\"},{\"guid\":\"BCC-ARD_20170831_LA_01\"},{\"guid\":\"POPDEMO_20160323_SD_01\"},{\"guid\":\"LAG_20160326_BL_01\"}]}"),
        SKU_ONLY(4,
                "{\"skus\":[{\"guid\":\"BCC-140391279_20170818_LS_02\"},{\"guid\":\"BCC-ARD_20170831_LS_04\"},{\"guid\":\"EA_20160711_FD_01\"},{\"guid\":\"FAKE_EYELASHES_01\"},{\"guid\":\"BCC-LPUS_20170508_LI_10\"},{\"guid\":\"BCC-ARD_20170831_LA_01\"},{\"guid\":\"POPDEMO_20160323_SD_01\"},{\"guid\":\"LAG_20160326_BL_01\"}]}"),
        ONE_SKU_CATEGORY(5,
                "{\"skus\":[{\"guid\":\"BCC-140391279_20170818_LS_02\"},{\"guid\":\"BCC-ARD_20170831_LS_04\"}]}"),
        TEST1(6, "{\"looks\":[{\"guid\" : \"170810_US_store_look_02\",\"name\":\"Vanessa Glam\",\"thumb\" : \"https://cdn.store.example/store/makeupstore/MSR/PFA170523-0066/36/161118_Valentines_Day_02_store_thumb.jpg\"},{\"guid\" : \"170810_US_store_look_01\",\"name\":\"Smokin' Hot\",\"thumb\" : \"https://cdn.store.example/store/makeupstore/MSR/PFA170109-0038/53/161118_Valentines_Day_06_store_thumb.jpg\"},{\"guid\" : \"170810_US_store_look_03\",\"name\":\"Gemini Beauty\",\"thumb\" : \"https://cdn.store.example/store/makeupstore/MSR/PFA170109-0038/52/161118_Valentines_Day_07_store_thumb.jpg\"}],\"skus\":[{\"guid\":\"BCC-13839_20170830_LS_01\"},{\"guid\":\"BCC-13839_20180205_LS_02\"}]}");

        public static final com.google.gson.Gson GSON = new com.google.gson.GsonBuilder().create();
        private final int typeId;
        private final String json;

        MakeupTest(int typeId, String json) {
            this.typeId = typeId;
            this.json = json;
        }

        /**
         * A non-numeric or null id makes Integer.valueOf throw, which is caught and yields
         * DEFAULT, as does an unknown number.
         */
        public static MakeupTest fromTypeId(String typeId) {
            try {
                for (MakeupTest test : values()) {
                    if (Integer.valueOf(typeId).intValue() == test.typeId) {
                        return test;
                    }
                }
                return DEFAULT;
            } catch (Throwable t) {
                return DEFAULT;
            }
        }

        /**
         * The anonymous TypeToken subclass supplies the target type for Gson. DEFAULT's empty body
         * is never parsed, because applyMakeupTestOverride keeps the real response for it.
         */
        public DoNetworkBrand.ProductObjects parseProductObjects() {
            return (DoNetworkBrand.ProductObjects) GSON.fromJson(json, new com.google.gson.reflect.TypeToken<DoNetworkBrand.ProductObjects>() {}.getType());
        }
    }
}
