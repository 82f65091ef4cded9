/*
 * Shows the one-to-one consultation history between the signed-in user and one counterpart (a BA,
 * or a customer when the viewer is the BA) as a sticky-header list: a profile header on top, an
 * optional saved-look section, then one dated header per call with the products handled during it.
 * onActivityCreated decodes the arguments that pick the counterpart and any guest data, and
 * setupRecyclerView builds the adapter. Endless scrolling drives onLoadMore, which pages history
 * through callHistoryCallback using the shared lastCursor. Each page first shows placeholder rows,
 * then resolves looks, products, SKU metadata and prices in the background and swaps in full rows
 * matched by history id. The isBaLoading and isCustomerLoading flags keep reloadItems from
 * starting while either request runs, and guests without an account see the list but their taps do
 * nothing.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.history;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneCallingEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneConsultationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneContinueWithoutAccountEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneHistory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.CallingHistoryActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationComponents;

import com.bumptech.glide.Glide;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.network.NetworkStore;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.beautycircle.utility.doserver.BrandCallUtility;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;
import com.torletro.beautycircle.view.widgetpool.common.EndlessProgressItem;
import com.torletro.you.activity.ChatDialogActivity;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.sku.TaskOptions;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.model.network.store.AddProductResponse;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.renvivel.model.network.store.QueryProductBySkuResponse;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.UriUtils;

import eu.davidea.flexibleadapter.helpers.AnimatorHelper;

import app.appinfo.PfCommons;

import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;

import io.reactivex.disposables.CompositeDisposable;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import com.google.gson.Gson;

import app.history.HistoryHeaderItem;

import eu.davidea.viewholders.FlexibleViewHolder;

import intents.ActivityLauncher;
import app.ids.SenderIntentHelper;

import app.adapter.items.BeautyCircleItem;

import json.GsonHelper;

import android.util.Pair;

import checks.Preconditions2;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import com.google.gson.reflect.TypeToken;

import app.response.NestedPriceResponse;
import app.response.PriceResponse;
import app.response.ProductResponse2;

import app.sku.Result2;

import schedulers.SchedulerProvider;

import rx.ErrorConsumers;
import rx.ListenableFutures;

import schedulers.IoScheduler;

import app.editflow.Session;

import app.ui.ToastHelper;

import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import util.SignatureUtils;
import app.util.StringUtils2;
import app.util.ViewSet;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import w.PfImageView;
import w.dialogs.AlertDialog;

/**
 * Acts as the adapter's endless-scroll and item-click listener; setupRecyclerView registers it
 * through addListener and setEndlessScrollListener.
 */
public class CallingHistoryFragment extends Fragment implements FlexibleAdapter.EndlessScrollListener, FlexibleAdapter.OnItemClickListener {
    /**
     * Inflated in onCreateView and read by setupRecyclerView, so onCreateView must have run before
     * onActivityCreated reaches it, which the fragment lifecycle ensures.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The scrollable header at adapter position 0; the target-info refresh methods either mutate
     * it in place or replace it.
     */
    private BeautyCircleItem headerItem;
    /**
     * Created lazily by loadSavedLooks, and only when a BA is the counterpart; otherwise it stays
     * null and loadSavedLookHeader just logs.
     */
    private SavedLookHeaderItem savedLookItem;
    /**
     * Value of the BackActivity argument, sent as the page field of every history analytics event.
     */
    private String backActivity;
    /**
     * Set when the page shows a BA's history; decoded from the BAInfo argument, which wins over
     * CustomerInfo when both are given.
     */
    private DoNetworkUser.BAInfo baInfo;
    /**
     * Set only when no BAInfo argument was given; the viewer is then treated as the BA and this is
     * the customer whose history is shown.
     */
    private DoNetworkUser.CustomerInfo customerInfo;
    /**
     * Non-null only for a guest session built from the GuestCallHistory argument; loadCallHistory
     * clears it as soon as real history is loaded for a signed-in user.
     */
    private DoNetworkCall.CallHistory guestCallHistory;
    /**
     * Defaults to an empty list so SavedLookHeaderItem always receives a non-null list.
     */
    private List<String> guestSavedLooks = Collections.emptyList();
    /**
     * Busy flags written from network callbacks, hence volatile; isLoading ORs them, so
     * reloadItems does nothing while either request is running.
     */
    private volatile boolean isCustomerLoading;
    private volatile boolean isBaLoading;
    /**
     * Keeps dialogs from stacking: set when an error or offline dialog opens and cleared in its
     * dismiss listener, so a second failure while one is visible shows nothing.
     */
    private volatile boolean isDialogShowing;
    private FlexibleAdapter<BeautyCircleItem> adapter;
    /**
     * Backing list handed to the adapter; code edits it and then calls updateDataSet. reloadItems
     * swaps in a fresh list, so rows already on screen stay until the next updateDataSet.
     */
    private List<BeautyCircleItem> items = new ArrayList<>();
    /**
     * Owned by this fragment and disposed in onDestroy; it holds the saved-look loads and the
     * fallback BA lookup from onCallClicked, while history fetches and try-on work are added to
     * support instead.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    // -1: nothing loaded yet, -2: no further page to load
    private volatile long lastCursor = -1;
    /**
     * Taken from the host when it is a BaseFragmentActivity, otherwise created for it in
     * onActivityCreated; it also supplies the busy indicator used by add-all.
     */
    private BaseFragmentActivity.Support support;

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own; after remove(), the next
     * get() builds a fresh one through initialValue. The pattern gives day, abbreviated month,
     * year and 12-hour time with AM/PM, always in US English.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US);
        }
    };

    /**
     * Receives every call-history page, whether fetched from the server or wrapped around the
     * guest history, and turns it first into headers with placeholder rows and then into fully
     * resolved rows.
     */
    private final FutureCallback<DoNetworkCall.CallHistoryResponse> callHistoryCallback = new DefaultFutureCallback<DoNetworkCall.CallHistoryResponse>() {
        @Override
        public void onSuccess(final DoNetworkCall.CallHistoryResponse response) {
            // waitHandles records the placeholder headers added for this page, so both the success
            // and error paths remove exactly those from items and leave earlier pages alone.
            List<BeautyCircleItem> waitHandles = new ArrayList<>();
            // One request descriptor per call history, in response order.
            List<HistoryEntry> lookResults = new ArrayList<>();
            NetworkTaskHelper.NetworkTaskContext taskContext = NetworkTaskHelper.getDefaultContext();
            try {
                // No next token means the server has no further page; -2 makes onLoadMore stop
                // asking.
                lastCursor = response.getNextToken() != null ? response.getNextToken() : -2L;
                for (DoNetworkCall.CallHistory history : response.getHistories()) {
                    // The header title is the call's millisecond timestamp formatted by this
                    // thread's formatter.
                    HistoryHeaderItem header = new HistoryHeaderItem(Preconditions2.checkNotNull(dateFormatHolder.get()).format(new Date(history.getTimestamp())));
                    List<String> getLookGuids = new ArrayList<>();
                    List<String> formProductGuids = new ArrayList<>();
                    List<String> skuGuids = new ArrayList<>();
                    // Default empty text; the header shows it if it ends up with no sub-items.
                    header.setEmptyText(PfCommons.getAppContext().getString(R.string.no_product_try_on));
                    if (history.getProductInfo() != null) {
                        // Each history's products are fetched with the request context its channel
                        // info names, falling back to the default context.
                        taskContext = resolveChannelInfo(history.getProductInfo().getChannelInfo());

                        if (!CollectionUtils.isEmpty(history.getProductInfo().getLookGuids())) {
                            for (String guid : history.getProductInfo().getLookGuids()) {
                                // Placeholder rows carry only a guid, so bindViewHolder shows
                                // their progress bar until appendHistoryItems replaces the whole
                                // header.
                                header.addSubItem(new HistoryProductItem(guid, taskContext));
                            }
                            getLookGuids.addAll(history.getProductInfo().getLookGuids());
                        }

                        if (!CollectionUtils.isEmpty(history.getProductInfo().getSkuItems())) {
                            for (DoNetworkCall.SkuItem skuItem : history.getProductInfo().getSkuItems()) {
                                header.addSubItem(new HistoryProductItem(skuItem.skuGuid, taskContext));
                                skuGuids.add(skuItem.skuGuid);
                            }
                        }

                        if (!CollectionUtils.isEmpty(history.getProductInfo().getProductGuids())) {
                            for (String guid : history.getProductInfo().getProductGuids()) {
                                header.addSubItem(new HistoryProductItem(guid, taskContext));
                            }
                            formProductGuids.addAll(history.getProductInfo().getProductGuids());
                        }
                    }

                    // An entry is queued even when the history has no products; its three lists
                    // are then empty and fetchHistoryEntry resolves it without any network call.
                    lookResults.add(new HistoryEntry(history.getId(), taskContext, getLookGuids, formProductGuids, skuGuids));

                    items.add(header);
                    waitHandles.add(header);
                }

                // Shows the placeholders right away; rows with details arrive later through
                // finishLoading.
                adapter.updateDataSet(items, false);
            } finally {
                // Runs in finally so the detail fetch, or the loading-flag reset, happens even if
                // building the placeholders throws part way. lookResults is empty only when the
                // page had no histories, and then the flag is cleared directly.
                if (!CollectionUtils.isEmpty(lookResults)) {
                    // flatMapSingle runs the per-history fetches concurrently and does not keep
                    // their order, so appendHistoryItems matches results by history id rather than
                    // by position. Work runs on the IO scheduler and results come back on the main
                    // thread.
                    support.addDisposable(Observable.fromIterable(lookResults)
                            .flatMapSingle(lookResult -> fetchHistoryEntry(lookResult))
                            .toList()
                            .subscribeOn(IoScheduler.get())
                            .observeOn(SchedulerProvider.mainThread())
                            .subscribe(
                                    looks -> {
                                        // Success path: placeholders are swapped for resolved
                                        // headers, then the list is published and the loading flag
                                        // cleared.
                                        appendHistoryItems(looks, waitHandles, response);
                                        finishLoading();
                                    },
                                    e -> {
                                        // One failed history fails the whole batch: all of this
                                        // page's placeholders are removed and every history of the
                                        // page is rebuilt as an empty header.
                                        items.removeAll(waitHandles);

                                        for (DoNetworkCall.CallHistory history : response.getHistories()) {
                                            HistoryHeaderItem header = new HistoryHeaderItem(
                                                    Preconditions2.checkNotNull(dateFormatHolder.get()).format(new Date(history.getTimestamp())));
                                            // A history with no look guids gets the no-product
                                            // text and any other gets the retry text, so a history
                                            // that has only product or SKU guids still shows the
                                            // no-product text.
                                            if (history.getProductInfo() == null ||
                                                    CollectionUtils.isEmpty(history.getProductInfo().getLookGuids())) {
                                                header.setEmptyText(PfCommons.getAppContext().getString(R.string.no_product_try_on));
                                            } else {
                                                header.setEmptyText(PfCommons.getAppContext().getString(R.string.unable_to_load_please_try_again));
                                            }
                                            items.add(header);
                                        }
                                        finishLoading();
                                    }));
                } else {
                    setCustomerLoading(false);
                }
            }
        }

        @Override
        public void onFailure(final Throwable t) {
            try {
                // The connection prompt is shown without leaving the page, and finally clears the
                // loading flag even if the dialog throws.
                super.onFailure(t);
                showErrorDialog(R.string.check_connection_prompt, false);
            } finally {
                setCustomerLoading(false);
            }
        }

        @Override
        public void cleanup() {
            // Stops the swipe spinner, ends the load-more cycle with no new items handed to the
            // adapter, then drops this thread's formatter.
            swipeRefresh.setRefreshing(false);
            adapter.onLoadMoreComplete(null);
            dateFormatHolder.remove();
        }

        // Unpacks the two pairs into a LookResult tagged with the history id that findLookEntry
        // later matches on.
        private LookResult createLookResult(final String historyId, final List<QueryProductByLookResponse> looks,
                                            final Pair<List<ProductResponse2.ProductEntry>, Map<String, PriceResponse.PriceMap>> formInfo,
                                            final Pair<Collection<SkuMetadata>, Map<String, NestedPriceResponse.NestedPriceMap>> skuInfo) throws Exception {
            return new LookResult(looks, formInfo.first, formInfo.second, skuInfo.first, skuInfo.second, historyId);
        }

        // Builds a request context from a call's channel info, turning null or empty fields into
        // empty strings. An empty product name falls back to the default context; for example,
        // channel info with the product missing but a version set still yields the default. A null
        // channel info also yields the default.
        @NonNull
        private NetworkTaskHelper.NetworkTaskContext resolveChannelInfo(DoNetworkCall.ChannelInfo channelInfo) {
            NetworkTaskHelper.NetworkTaskContext taskContext = NetworkTaskHelper.getDefaultContext();
            if (channelInfo != null) {
                NetworkTaskHelper.NetworkTaskContext tmpTaskContent = new NetworkTaskHelper.NetworkTaskContext(
                        StringUtils2.isNullOrEmpty(channelInfo.product) ? "" : channelInfo.product,
                        StringUtils2.isNullOrEmpty(channelInfo.version) ? "" : channelInfo.version,
                        StringUtils2.isNullOrEmpty(channelInfo.versionType) ? "" : channelInfo.versionType,
                        StringUtils2.isNullOrEmpty(channelInfo.platform) ? "" : channelInfo.platform);
                taskContext = TextUtils.isEmpty(tmpTaskContent.getProduct()) ? NetworkTaskHelper.getDefaultContext() : tmpTaskContent;
            }
            return taskContext;
        }

        // Hands an entry's three guid lists and its context to buildLookResult.
        private SingleSource<LookResult> fetchHistoryEntry(HistoryEntry entry) throws Exception {

            return buildLookResult(entry.lookGuids, entry.formProductGuids, entry.skuGuids, entry.taskContext, entry.historyId);
        }

        // Zips three independent queries, looks, form products with prices, and SKU metadata with
        // nested prices, so the result arrives only after all three succeed and any one failing
        // fails this history and with it the whole page batch.
        private Single<LookResult> buildLookResult(final List<String> lookGuids, final List<String> getProductGuids,
                                                   final List<String> getSkuGuids,
                                                   NetworkTaskHelper.NetworkTaskContext taskContext, final String historyId) {
            return Single.zip(queryLookProducts(lookGuids),
                    queryPriceInfo(getProductGuids, taskContext),
                    queryNestedPriceInfo(getSkuGuids, taskContext),
                    (looks, formInfo, skuInfo) ->
                            createLookResult(historyId, looks, formInfo, skuInfo));
        }

        // Empty input short-circuits to an empty list with no request; otherwise the future from
        // queryLooks is adapted to a Single.
        @NonNull
        private Single<List<QueryProductByLookResponse>> queryLookProducts(List<String> lookGuids) {
            if (CollectionUtils.isEmpty(lookGuids)) {
                return Single.just(Collections.emptyList());
            } else {
                return ListenableFutures.fromListenable(VideoConsultationUtility.queryLooks(lookGuids), CallingThread.ANY);
            }
        }

        // Fetches product entries and prices in parallel and indexes prices by guid, a later entry
        // overwriting an earlier one with the same guid. With no guids it returns an empty list
        // and map without a request.
        @NonNull
        private Single<Pair<List<ProductResponse2.ProductEntry>, Map<String, PriceResponse.PriceMap>>> queryPriceInfo(List<String> getProductGuids,
                                                                                                                  NetworkTaskHelper.NetworkTaskContext taskContext) {
            if (CollectionUtils.isEmpty(getProductGuids)) {
                return Single.just(Pair.create(Collections.<ProductResponse2.ProductEntry>emptyList(), new HashMap<String, PriceResponse.PriceMap>()));
            } else {
                // Prices are looked up with the literal store type shown, under the same request
                // context as the products.
                return Single.zip(Factory.getProducts(getProductGuids, false, taskContext),
                        Factory.getPrices(getProductGuids, "genericStore", taskContext),
                        (productEntries, priceResponses) -> {
                            Map<String, PriceResponse.PriceMap> priceMap = new HashMap<>();
                            for (PriceResponse.PriceEntry entry : priceResponses) {
                                priceMap.put(entry.getGuid(), entry.getInfo());
                            }
                            return Pair.create(productEntries, priceMap);
                        });
            }
        }

        // Same pattern as queryPriceInfo for SKUs: metadata comes from the batched query and
        // nested prices are indexed by SKU guid, later duplicates overwriting earlier ones.
        @NonNull
        private Single<Pair<Collection<SkuMetadata>, Map<String, NestedPriceResponse.NestedPriceMap>>> queryNestedPriceInfo(List<String> getSkuGuids,
                                                                                                                       NetworkTaskHelper.NetworkTaskContext taskContext) {
            if (CollectionUtils.isEmpty(getSkuGuids)) {
                return Single.just(Pair.create(Collections.<SkuMetadata>emptyList(), new HashMap<String, NestedPriceResponse.NestedPriceMap>()));
            } else {
                return Single.zip(queryMetadataInBatches(getSkuGuids, taskContext),
                        Factory.getNestedPrices(getSkuGuids, "sku", taskContext),
                        (metadata, nestedPrices) -> {
                            Map<String, NestedPriceResponse.NestedPriceMap> priceMap = new HashMap<>();
                            for (NestedPriceResponse.NestedPriceEntry entry : nestedPrices) {
                                priceMap.put(entry.getGuid(), entry.getInfo());
                            }
                            return Pair.create(metadata, priceMap);
                        });
            }
        }

        // Splits the guids into chunks of at most 30 and queries each chunk silently at high
        // priority under the call's context. For example, 65 guids become chunks of 30, 30 and 5,
        // giving three requests whose results are flattened into one collection. Chunks can
        // complete in any order, so the merged order is not the input order; callers look items up
        // by guid.
        @NonNull
        private Single<Collection<SkuMetadata>> queryMetadataInBatches(List<String> getSkuGuids,
                                                                       NetworkTaskHelper.NetworkTaskContext taskContext) {
            return Observable.fromIterable(Lists.partition(getSkuGuids, 30)).flatMapSingle(partition -> {
                return SkuManager2
                        .getInstance()
                        .queryMetadataInBatches(partition,
                                new TaskOptions.Builder()
                                        .setTaskType(taskContext)
                                        .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                                        .setSilent(true)
                                        .setAutoStart(false)
                                        .build());
            }).toList().map(results -> {
                Collection<SkuMetadata> skuMetadata = new ArrayList<>();
                for (Result2<Collection<SkuMetadata>> partition : results) {
                    skuMetadata.addAll(partition.getValue());
                }
                return skuMetadata;
            });
        }

        // Common end of the success and error paths: publishes items, clears the customer loading
        // flag so reloads can start again, and drops the formatter.
        private void finishLoading() {
            adapter.updateDataSet(items, false);
            // A frozen list (a guest's) only defers the layout the new rows ask for: thawing it lets
            // that layout through, and freezing it again keeps the list still.
            if (recyclerView.isLayoutFrozen()) {
                recyclerView.setLayoutFrozen(false);
                recyclerView.setLayoutFrozen(true);
            }
            setCustomerLoading(false);
            dateFormatHolder.remove();
        }

        // Replaces this page's placeholders with headers rebuilt from the response. Within a
        // header, rows appear as looks, then form products, then SKUs, each in the order the
        // history lists them. A guid with no match in the fetched data is left out, so a header
        // can end up empty and show its empty text.
        private void appendHistoryItems(List<LookResult> looks, List<BeautyCircleItem> waitHandles, DoNetworkCall.CallHistoryResponse response) {
            items.removeAll(waitHandles);
            for (DoNetworkCall.CallHistory history : response.getHistories()) {
                HistoryHeaderItem header = new HistoryHeaderItem(Preconditions2.checkNotNull(dateFormatHolder.get()).format(new Date(history.getTimestamp())));
                header.setEmptyText(PfCommons.getAppContext().getString(R.string.no_product_try_on));
                if (history.getProductInfo() != null) {
                    // Recomputed from channel info so each rebuilt row carries the context its
                    // data was fetched with.
                    NetworkTaskHelper.NetworkTaskContext taskContext = resolveChannelInfo(history.getProductInfo().getChannelInfo());
                    // Lookup by history id, because the fetch results arrive unordered; null when
                    // the id has no result, and then the header keeps only its empty text.
                    LookResult entry = findLookEntry(looks, history.getId());
                    if (entry != null &&
                            !CollectionUtils.isEmpty(entry.looks) &&
                            !CollectionUtils.isEmpty(history.getProductInfo().getLookGuids())) {
                        for (String lookGuid : history.getProductInfo().getLookGuids()) {
                            if (VideoConsultationUtility.findLookResponse(entry.looks, lookGuid) != null) {
                                header.addSubItem(new HistoryProductItem(lookGuid, VideoConsultationUtility.findLookResponse(entry.looks, lookGuid), taskContext));
                            }
                        }
                    }
                    if (entry != null &&
                            !CollectionUtils.isEmpty(entry.formProducts) &&
                            !CollectionUtils.isEmpty(history.getProductInfo().getProductGuids())) {
                        for (String productGuid : history.getProductInfo().getProductGuids()) {
                            ProductResponse2.ProductEntry product = VideoConsultationUtility.findFormProduct(entry.formProducts, productGuid);
                            if (product != null) {
                                // The price map may lack this guid; the row then holds a null
                                // price map and bindBaItem hides the price.
                                header.addSubItem(new HistoryProductItem(product.getGuid(), product, entry.formPrices.get(product.getGuid()), taskContext));
                            }
                        }
                    }
                    if (entry != null &&
                            !CollectionUtils.isEmpty(entry.skuMetadata) &&
                            !CollectionUtils.isEmpty(history.getProductInfo().getSkuItems())) {
                        for (DoNetworkCall.SkuItem skuItem : history.getProductInfo().getSkuItems()) {
                            SkuMetadata metadata = VideoConsultationUtility.findSkuMetadata(entry.skuMetadata, skuItem.skuGuid);
                            if (metadata != null) {
                                // skuItem is kept alongside the metadata because its itemGuid
                                // picks the shade whose name, price and try-on the row uses.
                                header.addSubItem(new HistoryProductItem(skuItem, metadata, entry.skuPrices.get(metadata.getSkuGuid()), taskContext));
                            }
                        }
                    }
                }
                items.add(header);
            }
        }

        // Resolved details for one call history: look responses, form products with prices keyed
        // by guid, and SKU metadata with nested prices keyed by SKU guid.
        class LookResult {
            final List<QueryProductByLookResponse> looks;
            final List<ProductResponse2.ProductEntry> formProducts;
            final Map<String, PriceResponse.PriceMap> formPrices;
            final Collection<SkuMetadata> skuMetadata;
            final Map<String, NestedPriceResponse.NestedPriceMap> skuPrices;
            final String historyId;

            LookResult(List<QueryProductByLookResponse> looks, List<ProductResponse2.ProductEntry> formProducts, Map<String, PriceResponse.PriceMap> formPrices, Collection<SkuMetadata> metadata, Map<String, NestedPriceResponse.NestedPriceMap> prices, String historyId) {
                this.looks = looks;
                this.formProducts = formProducts;
                this.formPrices = formPrices;
                this.skuMetadata = metadata;
                this.skuPrices = prices;
                this.historyId = historyId;
            }
        }

        // Request side of a LookResult: the guids one call history needs resolved and the context
        // to resolve them with.
        class HistoryEntry {
            final String historyId;
            final NetworkTaskHelper.NetworkTaskContext taskContext;
            final List<String> lookGuids;
            final List<String> formProductGuids;
            final List<String> skuGuids;

            HistoryEntry(String historyId, NetworkTaskHelper.NetworkTaskContext taskContext,
                         List<String> lookGuids, List<String> formProductGuids, List<String> skuGuids) {
                this.historyId = historyId;
                this.taskContext = taskContext;
                this.lookGuids = lookGuids;
                this.formProductGuids = formProductGuids;
                this.skuGuids = skuGuids;
            }
        }

        // Linear search by history id; TextUtils.equals treats two nulls as equal, and the first
        // match wins if ids repeat.
        @Nullable
        private LookResult findLookEntry(List<LookResult> entries, String id) {
            for (LookResult entry : entries) {
                if (TextUtils.equals(entry.historyId, id)) {
                    return entry;
                }
            }

            return null;
        }
    };

    /**
     * Shared by the init, re-init and refresh paths of the saved-look section; the section row is
     * shown only while its adapter has items.
     */
    private final Consumer<CallingHistorySavedLooksAdapter> savedLooksListener = adapter -> onSavedLooksChanged(adapter);

    /**
     * Pull to refresh reloads history without re-initialising the saved-look section.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = () ->
            reloadFromRefresh();

    /**
     * Holds the profile header's views; the call button and its label are grouped so they are
     * shown, hidden and enabled together.
     */
    static class BaInfoViewHolder extends FlexibleViewHolder {
        private final PfImageView avatar;
        private final TextView nameText;
        private final TextView infoText;
        private final TextView onlineStatusText;
        private final View messageButton;
        private final View callingButton;
        private final View callingButtonText;
        private ViewSet callingViewSet;

        BaInfoViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);
            avatar = (PfImageView) itemView.findViewById(R.id.ba_avatar);
            nameText = (TextView) itemView.findViewById(R.id.ba_name_text);
            infoText = (TextView) itemView.findViewById(R.id.ba_info_text);
            onlineStatusText = (TextView) itemView.findViewById(R.id.ba_online_status);
            messageButton = itemView.findViewById(R.id.ba_message_button);
            callingButton = itemView.findViewById(R.id.ba_calling_button);
            callingButtonText = itemView.findViewById(R.id.ba_calling_button_text);
            callingViewSet = ViewSet.ofViews(callingButton, callingButtonText);
        }
    }

    /**
     * Profile header for the counterpart. onlineFlag decides whether online status and the call
     * button appear at all, which is true for a BA and false for a customer, and online is the
     * status itself. Fields other than userId are mutable because the refresh methods update the
     * existing header and then call notifyItemChanged.
     */
    private class BaInfoItem extends BeautyCircleItem<BaInfoViewHolder> {

        private boolean onlineFlag;
        private boolean online;
        private String avatarUrl;
        private String displayName;
        private final long userId;

        BaInfoItem(long userId, boolean onlineFlag, String avatarUrl, String displayName, boolean online) {
            this.userId = userId;
            this.avatarUrl = avatarUrl;
            this.displayName = displayName;
            this.online = online;
            this.onlineFlag = onlineFlag;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.history_ba_info_item;
        }

        @Override
        public BaInfoViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new BaInfoViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, BaInfoViewHolder holder, int position, List payloads) {
            // An empty avatar URL falls back to the default mugshot.
            if (!TextUtils.isEmpty(avatarUrl)) {
                holder.avatar.setImageURI(Uri.parse(avatarUrl));
            } else {
                holder.avatar.setImageResource(R.drawable.bc_avatar_mugshot);
            }
            holder.avatar.setOnClickListener(view -> onAvatarClicked(view));
            holder.nameText.setText(!TextUtils.isEmpty(displayName) ? displayName : "");
            holder.onlineStatusText.setVisibility(onlineFlag ? View.VISIBLE : View.GONE);
            // BA header: greeting text, a coloured online or offline label with a tinted dot, and
            // a call button that is visible but enabled only while online.
            if (onlineFlag) {
                holder.infoText.setText(R.string.history_have_a_look);
                holder.onlineStatusText.setText(online
                        ? R.string.bc_online
                        : R.string.bc_offline);
                holder.onlineStatusText.setTextColor(PfCommons.getAppContext().getResources().getColor(
                        online
                                ? R.color.receive_call_btn_background
                                : R.color.call_btn_disable_background));
                // The dot is tinted with the same colour as the status text; if the drawable
                // cannot be loaded, the label simply has no icon.
                Drawable drawable = ResourcesCompat.getDrawable(PfCommons.getAppContext().getResources(), R.drawable.dot_online_status, null);
                if ((drawable != null)) {
                    drawable.setColorFilter(PfCommons.getAppContext().getResources().getColor(
                            !online ? R.color.call_btn_disable_background : R.color.receive_call_btn_background), PorterDuff.Mode.SRC_ATOP);
                }
                holder.onlineStatusText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                holder.callingButton.setOnClickListener(view -> onCallClicked(view));
                holder.callingViewSet.setVisibility(View.VISIBLE);
                holder.callingViewSet.setEnabled(online);
            } else {
                // Customer header: the display name is formatted into the greeting and the call
                // controls are hidden.
                holder.infoText.setText(String.format(
                        PfCommons.getAppContext().getString(R.string.history_have_a_look_for_ba), displayName));
                holder.callingViewSet.setVisibility(View.GONE);
            }
            holder.messageButton.setOnClickListener(view -> onMessageClicked(view));
        }

        /**
         * Identity equality, so the adapter treats only this very instance as this header;
         * hashCode keeps Object's value to stay consistent with it.
         */
        @Override
        public boolean equals(Object inObject) {
            return this == inObject;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * Opens the counterpart's profile page; a userId of -1 marks an unknown user and shows the
         * does-not-exist dialog instead. Guests get no response.
         */
        private void onAvatarClicked(View view) {
            if (isGuestWithoutAccount()) {
                return;
            }

            if (userId != -1) {
                Intents.openUserPage(getActivity(), userId, MeTabItem.MeListMode.Unknown);
                logHistoryOperation(YMKOneToOneHistory.Operation.BA_PROFILE, null);
            } else {
                showErrorDialog(R.string.bc_user_user_does_not_exist, false);
            }
        }

        /**
         * Starts a call only when the header says online and the user id is known; otherwise, or
         * when the brand-call request fails, the offline dialog appears. The CALL event is logged
         * right after the request starts, whatever its outcome.
         */
        private void onCallClicked(View view) {
            if (isGuestWithoutAccount()) {
                return;
            }

            if (online && userId != -1) {
                FutureCallbacks.addCallback(
                        BrandCallUtility.brandCallFromBaInfo(baInfo, YMKOneToOneCallingEvent.PreviousPage.HISTORY.name),
                        new DefaultFutureCallback<ApiRequest>() {
                            @Override
                            public void onSuccess(ApiRequest result) {
                                // Checked again because the request may finish after the activity
                                // has gone.
                                if (HangupListeners.activityAlive(getActivity()).get()) {

                                    // Return intent for the consultation flow;
                                    // FLAG_ACTIVITY_CLEAR_TOP makes starting it reuse an existing
                                    // instance of that component in the task and clear the
                                    // activities above it.
                                    Intent callingActIntent = new Intent()
                                            .setComponent(VideoConsultationComponents.callingHistoryComponent)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    try {
                                        // The counterpart is serialised with Gson and URL-encoded,
                                        // the same encoding onActivityCreated decodes, so the
                                        // return intent can rebuild this page.
                                        if (customerInfo != null) {
                                            ActivityLauncher.putStringIfNotEmpty(callingActIntent, "CustomerInfo",
                                                    URLEncoder.encode(new Gson().toJson(customerInfo), "UTF-8"));
                                        }
                                        if (baInfo != null) {
                                            ActivityLauncher.putStringIfNotEmpty(callingActIntent, "BAInfo",
                                                    URLEncoder.encode(new Gson().toJson(baInfo), "UTF-8"));
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        Log.debugThrowable("CallingHistoryFragment", "", e);
                                    }

                                    // Passes the current back target along so the page keeps its
                                    // exit destination after the call.
                                    if (HangupListeners.isActivityAlive(getActivity()) && ActivityLauncher.hasBackTargetClass(getActivity())) {
                                        callingActIntent.putExtra(PfCommons.getAppContext().getResources().getString(R.string.BACK_TARGET_CLASS),
                                                getActivity().getIntent().getSerializableExtra(PfCommons.getAppContext().getResources().getString(R.string.BACK_TARGET_CLASS)));
                                    }

                                    // The fee comes from the brand-call response parameters and is
                                    // passed on as a string.
                                    String feePerMin = result.getParameter("FeePerMin");
                                    // A brand id of -1 means the stored BA info has no brand; the
                                    // else branch then asks for the most recently called BA (a
                                    // single result) and uses that record's ids instead.
                                    if (baInfo.getBrandInfo().getId() != -1) {
                                        String pkgId = String.valueOf(baInfo.getBrandInfo().getId());

                                        ActivityLauncher.startWithVideoConsultation(getActivity(),
                                                String.valueOf(baInfo.getUserInfo().getId()),
                                                baInfo.getUserInfo().getDisplayName(),
                                                pkgId,
                                                baInfo.getUserInfo().getAvatar(),
                                                String.valueOf(online),
                                                feePerMin,
                                                YMKOneToOneCallingEvent.PreviousPage.HISTORY.name,
                                                callingActIntent);
                                    } else {
                                        // Without an account token the lookup cannot run, so the
                                        // call silently does not start.
                                        if (AccountManager.getAccountToken() == null) {
                                            return;
                                        }
                                        // The lambda parameter baInfo in subscribe is the fetched
                                        // record, not the field; a failed lookup is only logged
                                        // and no call starts.
                                        disposables.add(
                                                DoNetworkUser.listCalledBA(AccountManager.getAccountToken(), 1, null, false).toSingle().map(
                                                        results -> {
                                                            // An empty result list is turned into an error so
                                                            // the subscribe error handler logs it.
                                                            if (results == null || CollectionUtils.isEmpty(results.getResults())) {
                                                                throw new IllegalArgumentException("The listCalledBA result is null or empty");
                                                            }

                                                            return results.getResults().get(0);
                                                        }
                                                ).subscribe(
                                                        baInfo -> ActivityLauncher.startWithVideoConsultation(getActivity(),
                                                                String.valueOf(baInfo.getUserInfo().getId()),
                                                                baInfo.getUserInfo().getDisplayName(),
                                                                String.valueOf(baInfo.getBrandInfo().getId()),
                                                                baInfo.getUserInfo().getAvatar(),
                                                                String.valueOf(online),
                                                                feePerMin,
                                                                YMKOneToOneCallingEvent.PreviousPage.HISTORY.name,
                                                                callingActIntent),
                                                        e -> Log.errorThrowable("CallingHistoryFragment", "Something wrong when listCalledBA at meeting finish", e)));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(final Throwable t) {
                                super.onFailure(t);
                                // A failed brand-call request is shown to the user as the BA being
                                // offline.
                                showBaOfflineDialog(baInfo.getUserInfo().getDisplayName());
                            }
                        });
            } else {
                showBaOfflineDialog(baInfo.getUserInfo().getDisplayName());
            }

            logHistoryOperation(YMKOneToOneHistory.Operation.CALL, null);
        }

        /**
         * Opens a chat with the counterpart, keyed by the userId extra; -1 shows the
         * does-not-exist dialog. Guests get no response.
         */
        private void onMessageClicked(View view) {
            if (isGuestWithoutAccount()) {
                return;
            }

            if (userId != -1) {
                Intent intent = new Intent(getActivity(), ChatDialogActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
                logHistoryOperation(YMKOneToOneHistory.Operation.MESSAGE, null);
            } else {
                showErrorDialog(R.string.bc_user_user_does_not_exist, false);
            }
        }
    }

    /**
     * One row under a call header. The constructor used decides what it shows: look info, a form
     * product with price, SKU metadata with nested price, or only a guid as a loading placeholder.
     * requestInfo is the request context the row's data came from and is made current again before
     * a try-on.
     */
    class HistoryProductItem extends BeautyCircleItem<HistoryProductItem.ProductViewHolder> {
        private DoNetworkCall.SkuItem skuItem;
        private SkuMetadata skuMetadata;
        private QueryProductByLookResponse lookInfo;
        private ProductResponse2.ProductEntry productEntry;
        private PriceResponse.PriceMap priceMap;
        private NestedPriceResponse.NestedPriceMap skuDetail;
        private final String guid;
        private final NetworkTaskHelper.NetworkTaskContext requestInfo;

        /**
         * SKU row; the row guid is the SKU guid taken from skuItem, so skuItem must be non-null
         * here.
         */
        HistoryProductItem(@Nullable DoNetworkCall.SkuItem skuItem, @Nullable SkuMetadata metadata,
                           NestedPriceResponse.NestedPriceMap price,
                           NetworkTaskHelper.NetworkTaskContext requestInfo) {
            this.guid = skuItem.skuGuid;
            this.skuItem = skuItem;
            this.skuMetadata = metadata;
            if (price != null) {
                this.skuDetail = price;
            }
            this.requestInfo = requestInfo;
        }

        /**
         * Form-product row; priceMap may be null when no price came back for the guid.
         */
        HistoryProductItem(@Nullable String guid, @Nullable ProductResponse2.ProductEntry productEntry,
                           PriceResponse.PriceMap priceMap, NetworkTaskHelper.NetworkTaskContext requestInfo) {
            this.guid = guid;
            if (productEntry != null) {
                this.productEntry = productEntry;
            }
            if (priceMap != null) {
                this.priceMap = priceMap;
            }
            this.requestInfo = requestInfo;
        }

        /**
         * Look row, built from a look query response that can describe either a look or a single
         * product.
         */
        HistoryProductItem(@Nullable String guid, QueryProductByLookResponse lookInfo, NetworkTaskHelper.NetworkTaskContext requestInfo) {
            this.guid = guid;
            if (lookInfo != null) {
                this.lookInfo = lookInfo;
            }
            this.requestInfo = requestInfo;
        }

        /**
         * Placeholder row; setupRecyclerView also builds one with a null guid only to read the
         * layout id.
         */
        HistoryProductItem(String guid, NetworkTaskHelper.NetworkTaskContext requestInfo) {
            this.guid = guid;
            this.requestInfo = requestInfo;
        }

        @Override
        public ProductViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return new HistoryProductItem.ProductViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter adapter, ProductViewHolder holder, int position, List payloads) {
            // Priority when several fields are set: look, then form product, then SKU; with none,
            // only the spinner shows and the content views stay hidden.
            if (lookInfo != null) {
                bindLookItem(holder);
            } else if (productEntry != null) {
                bindBaItem(holder);
            } else if (skuMetadata != null) {
                bindSkuItem(holder);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.viewSet.setVisibility(View.GONE);
            }
        }

        @Override
        public int getLayoutRes() {
            return R.layout.history_product_item;
        }

        /**
         * Buy now for a form product: opens its action URL in the in-app web viewer with the top
         * bar hidden, provided the activity is still alive.
         */
        private void openAppLink(View view) {
            Activity activity = getActivity();
            if (HangupListeners.isActivityAlive(activity)) {
                Intent intent = new Intent(activity, WebViewerExActivity.class);
                intent.putExtra("RedirectUrl", productEntry.getPayload().getActionUrl());
                intent.putExtra("HideTopBar", true);
                activity.startActivity(intent);
            }
        }

        /**
         * Decides which URL buy now opens for a SKU. A URI with a query uses its RedirectUrl
         * parameter, or failing that a URL extracted from the normalised URI; a URI without a
         * query opens as-is unless it is an action URL. If neither yields a URL, nothing opens, so
         * a URI carrying a RedirectUrl parameter opens that value rather than itself.
         */
        private void onClickAvatarOrOpenUrl(URI uri, View view) {
            String url = null;

            if (!TextUtils.isEmpty(uri.getQuery())) {
                ApiRequest req = new ApiRequest(uri.toString());
                String redirectUrl = req.getParameter("RedirectUrl");
                if (TextUtils.isEmpty(redirectUrl)) {
                    redirectUrl = UriUtils.extractUrl(SignatureUtils.normalizeUrl(uri.toString()));
                }
                url = !TextUtils.isEmpty(redirectUrl) ? redirectUrl : null;
            } else {
                if (!ActionUrlHelper.isActionUrl(uri.toString())) {
                    url = uri.toString();
                }
            }

            Activity activity = getActivity();
            if (HangupListeners.isActivityAlive(activity) && !TextUtils.isEmpty(url)) {
                Intent intent = new Intent(activity, WebViewerExActivity.class);
                intent.putExtra("RedirectUrl", url);
                intent.putExtra("HideTopBar", true);

                activity.startActivity(intent);
            }
        }

        /**
         * Identity equality as in BaInfoItem, so two rows for the same guid stay separate items.
         */
        @Override
        public boolean equals(Object inObject) {
            return this == inObject;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * Adds a single product by this row's guid through the host's cart widget; the host must
         * be a CallingHistoryActivity for the cast to succeed. A missing widget is logged and
         * nothing is added.
         */
        private final View.OnClickListener addToCartListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HangupListeners.isActivityAlive(getActivity())) {
                    if (isGuestWithoutAccount()) {
                        return;
                    }

                    ShoppingCartWidget shoppingCartWidget = ((CallingHistoryActivity) getActivity()).getShoppingCartWidget();
                    if (shoppingCartWidget != null) {
                        logHistoryOperation(YMKOneToOneHistory.Operation.ADD_TO_CART, guid);
                        shoppingCartWidget.addToCart(guid);
                    } else {
                        Log.error("HistoryProductItem", "onAddToCartButtonClickListener shoppingCartWidget is null");
                    }
                }
            }
        };

        /**
         * Opens the live camera on the row's look or SKU. The first step runs on the IO scheduler
         * and makes the row's request context current when it differs, by reference, from the
         * default one and the row is a SKU or has a look or SKU guid; the camera is then started
         * on the main thread.
         */
        private final View.OnClickListener tryListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HangupListeners.activityAlive(getActivity()).get()) {
                    if (isGuestWithoutAccount()) {
                        return;
                    }

                    support.addDisposable(Completable.fromRunnable(() -> {
                        if (requestInfo != NetworkTaskHelper.getDefaultContext()) {
                            if ((skuMetadata != null && skuItem != null) ||
                                    !TextUtils.isEmpty(lookInfo.lookGuid) ||
                                    !TextUtils.isEmpty(lookInfo.skuGuid)) {

                                NetworkTaskHelper.setCurrentContext(requestInfo);
                            }
                        }
                    }).subscribeOn(IoScheduler.get())
                            .observeOn(SchedulerProvider.mainThread())
                            .subscribe(() -> {
                                // Any failure while building or launching the intent is logged as
                                // a warning here instead of reaching the error consumer.
                                try {
                                    logHistoryOperation(YMKOneToOneHistory.Operation.TRY_IT, guid);
                                    YMKLiveCamEvent.setSource(YMKLiveCamEvent.Source.ONE_TO_ONE_HISTORY);
                                    // SKU rows put type, SKU guid and item guid under both key
                                    // sets, whitelist the SKU, and pass the nested price map as
                                    // JSON, which Gson writes as the string null when there is
                                    // none.
                                    if (skuMetadata != null && skuItem != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("SkuType", skuMetadata.getType());
                                        intent.putExtra("SkuGuid", skuItem.skuGuid);
                                        intent.putExtra("SkuItemGuid", skuItem.itemGuid);
                                        intent.putExtra("extra_sku_type", skuMetadata.getType());
                                        intent.putExtra("extra_sku_guid", skuItem.skuGuid);
                                        intent.putExtra("extra_sku_item_guid", skuItem.itemGuid);
                                        intent.putExtra("FROM_ONE_ON_ONE_HISTORY", true);
                                        intent.putExtra("WITHOUT_BOTTOM_CONTAINER_ENTER", true);
                                        SkuUnit2.addSkuIdToWhiteList(skuItem.skuGuid);
                                        intent.putExtra("LiveCameraMode", true);
                                        intent.putExtra("SKU_CONDITION_INFO", GsonHelper.GSON.toJson(skuDetail));
                                        ActivityLauncher.startCamera(getActivity(), intent);
                                    } else if (!TextUtils.isEmpty(lookInfo.lookGuid)) {
                                        // Look rows launch by look guid and source type only.
                                        Intent intent = new Intent();
                                        intent.putExtra("extra_look_guid", lookInfo.lookGuid);
                                        intent.putExtra("SourceType", lookInfo.sourceType);
                                        intent.putExtra("FROM_ONE_ON_ONE_HISTORY", true);
                                        intent.putExtra("WITHOUT_BOTTOM_CONTAINER_ENTER", true);
                                        intent.putExtra("LiveCameraMode", true);
                                        ActivityLauncher.startCamera(getActivity(), intent);
                                    } else if (!TextUtils.isEmpty(lookInfo.skuGuid)) {
                                        // Single-product look responses launch by their own SKU
                                        // fields, like SKU rows but with the source type and
                                        // without price data.
                                        Intent intent = new Intent();
                                        intent.putExtra("SkuType", lookInfo.skuType);
                                        intent.putExtra("SkuGuid", lookInfo.skuGuid);
                                        intent.putExtra("SkuItemGuid", lookInfo.skuItemGuid);
                                        intent.putExtra("extra_sku_type", lookInfo.skuType);
                                        intent.putExtra("extra_sku_guid", lookInfo.skuGuid);
                                        intent.putExtra("extra_sku_item_guid", lookInfo.skuItemGuid);
                                        intent.putExtra("SourceType", lookInfo.sourceType);
                                        intent.putExtra("FROM_ONE_ON_ONE_HISTORY", true);
                                        intent.putExtra("WITHOUT_BOTTOM_CONTAINER_ENTER", true);
                                        SkuUnit2.addSkuIdToWhiteList(lookInfo.skuGuid);
                                        intent.putExtra("LiveCameraMode", true);
                                        ActivityLauncher.startCamera(getActivity(), intent);
                                    }
                                } catch (Throwable e) {
                                    Log.warnThrowable("HistoryProductItem", "", e);
                                }
                            }, ErrorConsumers.DEFAULT));
                }
            }
        };

        /**
         * Fills a row from a look response. A brand name, when present, becomes the title with the
         * product name below; otherwise the product name alone is the title. For an actual look
         * (look guid set) the title is then replaced by the generic look title.
         */
        private void bindLookItem(ProductViewHolder holder) {
            holder.progressBar.setVisibility(View.GONE);
            Glide.with(holder.itemView).load(lookInfo.imageUrl).into(holder.thumb);
            if (!TextUtils.isEmpty(lookInfo.brandName)) {
                holder.titleText.setText(lookInfo.brandName);
                holder.descriptionText.setText(lookInfo.productName);
                holder.descriptionText.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setText(lookInfo.productName);
                holder.descriptionText.setVisibility(View.GONE);
            }

            // Prices arrive as strings; a selling price that parses to 0 hides the price. Present
            // prices must parse as floats, or Float.valueOf throws NumberFormatException out of
            // binding.
            if (lookInfo.sellingPrice != null &&
                    !Float.valueOf(lookInfo.sellingPrice).equals(Float.valueOf("0"))) {
                holder.priceText.setText(lookInfo.formattedSellingPrice);
                holder.priceText.setVisibility(View.VISIBLE);
            } else {
                holder.priceText.setVisibility(View.GONE);
            }
            // A struck-through original price shows only for a discount. Example: original 20 with
            // selling 15 passes every check and shows the original struck through; original 15
            // with selling 15 hides it, and so does an original of 0.
            if (lookInfo.originalPrice != null &&
                    lookInfo.sellingPrice != null &&
                    Float.valueOf(lookInfo.originalPrice).floatValue() <= Float.valueOf(lookInfo.sellingPrice).floatValue()) {
                holder.strikethroughText.setVisibility(View.GONE);
            } else {
                if (lookInfo.originalPrice != null &&
                        Float.valueOf(lookInfo.originalPrice).equals(Float.valueOf("0"))) {
                    holder.strikethroughText.setVisibility(View.GONE);
                } else if (lookInfo.sellingPrice != null &&
                        Float.valueOf(lookInfo.sellingPrice).equals(Float.valueOf("0"))) {
                    // A selling price of 0 hides the strike-through and puts the original price
                    // into the price text instead.
                    holder.strikethroughText.setVisibility(View.GONE);
                    holder.priceText.setText(lookInfo.formattedOriginalPrice);
                } else {
                    holder.strikethroughText.setVisibility(View.VISIBLE);
                    holder.strikethroughText.setText(lookInfo.formattedOriginalPrice);
                }
            }
            holder.viewSet.setVisibility(View.VISIBLE);
            // Single products get the cart button and price container; looks keep the layout's own
            // visibility.
            if (TextUtils.isEmpty(lookInfo.lookGuid)) {
                holder.addToCartButton.setVisibility(View.VISIBLE);
                holder.priceContainer.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setText(R.string.item_look_title);
            }

            // Try-on needs either a look guid or a SKU guid with a type; a row with neither, or
            // with a SKU guid but no type, hides the try button.
            if ((TextUtils.isEmpty(lookInfo.skuGuid) && TextUtils.isEmpty(lookInfo.lookGuid)) ||
                    (!TextUtils.isEmpty(lookInfo.skuGuid) && TextUtils.isEmpty(lookInfo.skuType))) {
                holder.tryLookView.setVisibility(View.GONE);
            } else {
                holder.tryLookView.setVisibility(View.VISIBLE);
                holder.tryLookView.setOnClickListener(tryListener);
            }

            // Cart actions exist only when viewing a BA. A look flagged sold out, or whose product
            // refs hold no available product, shows a disabled sold-out button with its click
            // listener removed.
            if (hasBaInfo()) {
                if (lookInfo.isSoldOut || isLookEmpty()) {
                    holder.addToCartText.setText(R.string.ycs_sold_out);
                    holder.addToCartText.setBackgroundResource(R.drawable.background_btn_disable);
                    holder.addToCartButton.setOnClickListener(null);
                } else {
                    boolean isLook = !TextUtils.isEmpty(lookInfo.lookGuid);
                    holder.addToCartText.setText(isLook
                            ? R.string.shop_add_all_to_cart
                            : R.string.daltarex_shopping_list_add_to_cart);
                    holder.addToCartText.setBackgroundResource(R.drawable.daltarex_squircle_btn_light_pink_background_selector);
                    // Looks add every available product at once; single products add by guid.
                    holder.addToCartButton.setOnClickListener(isLook ? addAllListener : addToCartListener);
                }
            } else {
                holder.addToCartButton.setVisibility(View.GONE);
            }
        }

        /**
         * Fills a row from SKU metadata: the effective vendor is the title and the chosen item's
         * name the description.
         */
        private void bindSkuItem(ProductViewHolder holder) {
            holder.progressBar.setVisibility(View.GONE);
            Glide.with(holder.itemView).load(SkuMetadata.resolveDomainUri(skuMetadata.getInfo().getThumbnailUrl())).into(holder.thumb);
            holder.titleText.setText(skuMetadata.getEffectiveVendor());
            holder.descriptionText.setText(getSkuDisplayName(skuItem.itemGuid));
            holder.descriptionText.setVisibility(View.VISIBLE);
            // The price text joins currency code, symbol and amount with no spaces: code USD,
            // symbol $ and price 12 give USD$12. The strike-through uses symbol and original price
            // and hides when the original price is empty.
            VideoConsultationUtility.CurrencyInfo currencyInfo = VideoConsultationUtility.buildSkuCurrencyInfo(skuDetail, skuItem.itemGuid);
            if (currencyInfo != null && !TextUtils.isEmpty(currencyInfo.price)) {
                holder.priceText.setText(currencyInfo.currencyCode + currencyInfo.currencySymbol + currencyInfo.price);
                holder.strikethroughText.setText(currencyInfo.currencySymbol + currencyInfo.originalPrice);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.strikethroughText.setVisibility(TextUtils.isEmpty(currencyInfo.originalPrice) ? View.GONE : View.VISIBLE);
            } else {
                holder.priceText.setVisibility(View.GONE);
                holder.strikethroughText.setVisibility(View.GONE);
            }
            holder.viewSet.setVisibility(View.VISIBLE);
            SkuMetadata.SkuItem item = skuMetadata.findItem(skuItem.itemGuid);
            // Without a matching item in the metadata the whole cart container is hidden, because
            // try-on and buy now both need the item.
            if (CollectionUtils.isEmpty(skuMetadata.getItems()) ||
                    item == null) {
                holder.cartContainer.setVisibility(View.GONE);
            } else {
                holder.tryLookView.setVisibility(View.VISIBLE);
                holder.tryLookView.setOnClickListener(tryListener);

                final URI uri = item.resolveUri(skuMetadata.getSkuGuid());
                // Buy now appears only when viewing a BA and the item resolves to a non-empty URI.
                if (!hasBaInfo() || uri == null || uri.toString().isEmpty()) {
                    holder.addToCartButton.setVisibility(View.GONE);
                } else {
                    holder.addToCartButton.setVisibility(View.VISIBLE);
                    holder.addToCartText.setText(ResourceUtils.getString(R.string.daltarex_shopping_list_buy_now));
                    holder.addToCartText.setBackgroundResource(R.drawable.daltarex_squircle_btn_light_pink_background_selector);
                    holder.addToCartButton.setOnClickListener(view -> onClickAvatarOrOpenUrl(uri, view));
                }
            }
        }

        /**
         * Fills a form-product row: names as in a look row, price built from the price map fetched
         * for its guid.
         */
        private void bindBaItem(ProductViewHolder holder) {
            holder.progressBar.setVisibility(View.GONE);
            Glide.with(holder.itemView).load(productEntry.getPayload().getImageUrl()).into(holder.thumb);
            if (!TextUtils.isEmpty(productEntry.getPayload().getBrandName())) {
                holder.titleText.setText(productEntry.getPayload().getBrandName());
                holder.descriptionText.setText(productEntry.getPayload().getProductName());
                holder.descriptionText.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setText(productEntry.getPayload().getProductName());
                holder.descriptionText.setVisibility(View.GONE);
            }
            VideoConsultationUtility.CurrencyInfo currencyInfo = VideoConsultationUtility.buildLookPrice(priceMap);
            if (currencyInfo != null && !TextUtils.isEmpty(currencyInfo.price)) {
                holder.priceText.setText(currencyInfo.currencyCode + currencyInfo.currencySymbol + currencyInfo.price);
                holder.strikethroughText.setText(currencyInfo.currencySymbol + currencyInfo.originalPrice);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.strikethroughText.setVisibility(TextUtils.isEmpty(currencyInfo.originalPrice) ? View.GONE : View.VISIBLE);
            } else {
                holder.priceText.setVisibility(View.GONE);
                holder.strikethroughText.setVisibility(View.GONE);
            }
            holder.viewSet.setVisibility(View.VISIBLE);
            // Without BA info or an action URL the whole cart container hides; otherwise try-on is
            // hidden and buy now opens the action URL.
            if (!hasBaInfo() || TextUtils.isEmpty(productEntry.getPayload().getActionUrl())) {
                holder.cartContainer.setVisibility(View.GONE);
            } else {
                holder.tryLookView.setVisibility(View.GONE);
                holder.addToCartButton.setVisibility(View.VISIBLE);
                holder.addToCartText.setText(ResourceUtils.getString(R.string.daltarex_shopping_list_buy_now));
                holder.addToCartText.setBackgroundResource(R.drawable.daltarex_squircle_btn_light_pink_background_selector);
                holder.addToCartButton.setOnClickListener(view -> openAppLink(view));
            }
        }

        /**
         * Looks up the item by guid and prefers its display name, then its name; an unknown guid,
         * or an item with neither, gives an empty string.
         */
        private String getSkuDisplayName(String itemGuid) {
            for (SkuMetadata.SkuItem skuItem : skuMetadata.getItems()) {
                if (TextUtils.equals(itemGuid, skuItem.getGuid())) {
                    if (!TextUtils.isEmpty(skuItem.getDisplayName())) {
                        return skuItem.getDisplayName();
                    } else if (!TextUtils.isEmpty(skuItem.getName())) {
                        return skuItem.getName();
                    } else {
                        return "";
                    }
                }
            }

            return "";
        }

        /**
         * Adds every available product of a look to the cart through the host's cart widget;
         * guests and a missing widget add nothing.
         */
        private final View.OnClickListener addAllListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HangupListeners.isActivityAlive(getActivity())) {
                    if (isGuestWithoutAccount()) {
                        return;
                    }

                    ShoppingCartWidget shoppingCartWidget = ((CallingHistoryActivity) getActivity()).getShoppingCartWidget();
                    if (shoppingCartWidget != null) {
                        addAllToCart(lookInfo.productRefs, shoppingCartWidget);
                    } else {
                        Log.error("HistoryProductItem", "onAddAllToCartClickListener shoppingCartWidget is null");
                    }
                }
            }

            // totalQuantity falls back to 0 when the result carries none; the toast and the cart
            // badge update only if the activity is still alive.
            private void onAddAllComplete(ShoppingCartWidget widget, Pair<String, Integer> result) throws Exception {
                int totalQuantity = result.second != null ? result.second : 0;
                Log.debug("HistoryProductItem", "addAllToCart complete with total: " + totalQuantity);

                if (HangupListeners.activityAlive(getActivity()).get()) {
                    ToastHelper.showLayout(getActivity(), R.layout.add_to_cart);
                    widget.updateCart(result.first, totalQuantity);
                }
            }

            // Failures of the add-all chain, including the no-available-products case, are only
            // logged.
            private void onAddAllError(Throwable e) throws Exception {
                Log.errorThrowable("HistoryProductItem", "addAllToCart error: ", e);
            }

            // Filters available products off the main thread, adds the first one alone, then adds
            // the rest in parallel into the cart id that first response returned. The busy
            // indicator stays up until the chain ends, since doFinally closes the session on
            // success and on error alike.
            private void addAllToCart(Collection<QueryProductBySkuResponse> productList, ShoppingCartWidget shoppingCartWidget) {
                if (CollectionUtils.isEmpty(productList)) {
                    Log.error("HistoryProductItem", "addAllToCart no available products");
                    return;
                }

                Session session = support.showBusyIndicator(0L, 0);
                Single.fromCallable(() -> {
                    List<QueryProductBySkuResponse> availableProducts = filterAvailableProducts(productList);
                    return availableProducts;
                }).flatMap(
                        new Function<List<QueryProductBySkuResponse>, SingleSource<Pair<String, Integer>>>() {
                            @Override
                            public SingleSource<Pair<String, Integer>> apply(List<QueryProductBySkuResponse> availableProducts) throws Exception {
                                // When filtering leaves nothing, the chain fails and only the
                                // error log is written.
                                if (!CollectionUtils.isEmpty(availableProducts)) {
                                    return queryNetworkStore(availableProducts);
                                } else {
                                    return Single.error(new RuntimeException("There is no available products!"));
                                }
                            }

                            // cartId from the widget is used only for the first add; every later
                            // add uses the id the server returned for it.
                            @NonNull
                            private SingleSource<Pair<String, Integer>> queryNetworkStore(List<QueryProductBySkuResponse> availableProducts) {
                                final Long cartId = shoppingCartWidget.getCartId();
                                // remove(0) takes the first product out of the filtered copy,
                                // leaving only those still to add in parallel.
                                QueryProductBySkuResponse firstProduct = availableProducts.remove(0);
                                if (firstProduct.productId != null) {
                                    return ListenableFutures.fromListenable(NetworkStore.INSTANCE.addProduct(firstProduct.productId, cartId), CallingThread.ANY)
                                            .observeOn(IoScheduler.get())
                                            .flatMap(addProductResponse -> {
                                                String getCartId = addProductResponse.cartId;
                                                if (getCartId == null) {
                                                    return Single.error(new RuntimeException("addProductResponse.cartId is null"));
                                                } else {
                                                    // The returned id must parse as a long; a
                                                    // non-numeric id fails the chain with
                                                    // NumberFormatException.
                                                    long cartIdValue = Long.valueOf(getCartId);
                                                    // A look with one available product finishes after
                                                    // the first add.
                                                    if (CollectionUtils.isEmpty(availableProducts)) {
                                                        return Single.just(Pair.create(addProductResponse.cartId, addProductResponse.totalQuantity));
                                                    } else {
                                                        return Single.zip(
                                                                buildAddToCartObservables(availableProducts, cartIdValue),
                                                                quantityReducer(addProductResponse.cartId, addProductResponse.totalQuantity));
                                                    }
                                                }
                                            });
                                } else {
                                    return Single.error(new RuntimeException("firstProduct.productId is null"));
                                }
                            }

                            // Products without a product id are skipped, matching the check
                            // applied to the first product.
                            @NonNull
                            private Iterable<SingleSource<AddProductResponse>> buildAddToCartObservables(Iterable<QueryProductBySkuResponse> availableProducts, long cartId) {
                                Collection<SingleSource<AddProductResponse>> resultList = new ArrayList<>();
                                for (QueryProductBySkuResponse product : availableProducts) {
                                    if (product.productId != null) {
                                        resultList.add(ListenableFutures.fromListenable(NetworkStore.INSTANCE.addProduct(product.productId, cartId), CallingThread.ANY));
                                    }
                                }

                                return resultList;
                            }

                            // Combines the parallel add responses by keeping the largest cart
                            // total, starting from the first add's total; null responses are
                            // skipped. Example: the first add reports 3 and the others 4 and 5,
                            // giving 5 as the quantity shown.
                            @NonNull
                            private Function<Object[], Pair<String, Integer>> quantityReducer(final String cartId, final int totalQuantity) {
                                return objects -> {
                                    int maxQuantity = totalQuantity;
                                    for (Object res : objects) {
                                        AddProductResponse addProductResponse = (AddProductResponse) res;
                                        if (addProductResponse != null) {
                                            if (maxQuantity < addProductResponse.totalQuantity) {
                                                maxQuantity = addProductResponse.totalQuantity;
                                            }
                                        }
                                    }
                                    return Pair.create(cartId, maxQuantity);
                                };
                            }
                        }
                ).subscribeOn(IoScheduler.get())
                        .observeOn(SchedulerProvider.mainThread())
                        .doFinally(session::close)
                        .subscribe(a -> onAddAllComplete(shoppingCartWidget, a),
                                e -> onAddAllError(e));
            }
        };

        /**
         * Cart and buy-now controls depend on this, so they appear only when the page shows a BA.
         */
        private boolean hasBaInfo() {
            return baInfo != null;
        }

        /**
         * True only for a look (look guid set) whose product refs contain no available product;
         * single products never count as empty here.
         */
        private boolean isLookEmpty() {
            return !TextUtils.isEmpty(lookInfo.lookGuid) && CollectionUtils.isEmpty(filterAvailableProducts(lookInfo.productRefs));
        }

        /**
         * Keeps products that are not sold out, buyable and addable to cart, in input order; null
         * input gives an empty list.
         */
        private List<QueryProductBySkuResponse> filterAvailableProducts(Iterable<QueryProductBySkuResponse> products) {
            if (products == null) {
                return Collections.emptyList();
            }

            List<QueryProductBySkuResponse> list = new ArrayList<>();
            for (QueryProductBySkuResponse product : products) {
                if (!product.isSoldOut &&
                        product.isBuyable &&
                        product.isAbleToAddToCart) {
                    list.add(product);
                }
            }

            return list;
        }

        /**
         * viewSet groups the thumbnail and the price, detail and cart containers so a placeholder
         * can hide them together while its progress bar shows.
         */
        class ProductViewHolder extends FlexibleViewHolder {
            private final View root;
            private final ImageView thumb;
            private final View detailContainer;
            private final TextView titleText;
            private final TextView descriptionText;
            private final View priceContainer;
            private final TextView priceText;
            private final TextView strikethroughText;
            private final View addToCartButton;
            private final View cartContainer;
            private final TextView addToCartText;
            private final View tryLookView;
            private final View progressBar;
            private final ViewSet viewSet;

            ProductViewHolder(View itemView, FlexibleAdapter adapter) {
                super(itemView, adapter);

                root = itemView;
                this.thumb = (ImageView) itemView.findViewById(R.id.shopping_thumb);
                this.detailContainer = itemView.findViewById(R.id.detail_container);
                this.titleText = (TextView) itemView.findViewById(R.id.shopping_title);
                this.descriptionText = (TextView) itemView.findViewById(R.id.shopping_description);
                this.priceContainer = itemView.findViewById(R.id.shopping_price_container);
                this.priceText = (TextView) itemView.findViewById(R.id.shopping_price);
                this.strikethroughText = (TextView) itemView.findViewById(R.id.shopping_price_strikethrough);
                this.cartContainer = itemView.findViewById(R.id.shopping_cart_container);
                this.tryLookView = itemView.findViewById(R.id.shopping_try_look);
                this.addToCartButton = itemView.findViewById(R.id.add_to_cart_btn);
                this.addToCartText = (TextView) itemView.findViewById(R.id.add_to_cart_text);
                this.progressBar = itemView.findViewById(R.id.shopping_progress_bar);

                this.viewSet = ViewSet.ofViews(
                        this.thumb,
                        priceContainer,
                        detailContainer,
                        cartContainer);
            }

            /**
             * Rows scale in from 10% size as they scroll into view; the adapter enables this
             * animation for both scroll directions.
             */
            @Override
            public void scrollAnimators(@NonNull List<Animator> animators, int position, boolean isForward) {
                AnimatorHelper.scaleAnimator(animators, itemView, 0.1f);
            }
        }
    }

    /**
     * Closing the offline dialog re-queries the counterpart so the header's online status catches
     * up, then frees the dialog slot.
     */
    private void onOfflineDialogDismissed(DialogInterface dialog) {
        refreshTargetInfo(false);
        isDialogShowing = false;
    }

    /**
     * exit carries the finishPage flag given to showErrorDialog; the dialog slot is freed before
     * any exit starts.
     */
    private void onAlertDismissed(boolean exit, DialogInterface dialog) {
        isDialogShowing = false;
        if (exit) {
            exitPage();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Continue sends its analytics event, closes the prompt and then runs the exit flow it was
     * given.
     */
    private static void onContinueWithoutAccount(Runnable login, DialogInterface dialog, int id) {
        new YMKOneToOneContinueWithoutAccountEvent.Builder(YMKOneToOneContinueWithoutAccountEvent.Operation.CONTINUE)
                .send();
        dialog.dismiss();
        login.run();
    }

    /**
     * Register only records the choice and closes the prompt; the page stays open.
     */
    private static void onRegisterClicked(DialogInterface dialog, int id) {
        new YMKOneToOneContinueWithoutAccountEvent.Builder(YMKOneToOneContinueWithoutAccountEvent.Operation.REGISTER)
                .send();
        dialog.dismiss();
    }

    /**
     * Shown to guests before leaving; it cannot be cancelled, so one of the two buttons must be
     * picked. The SHOW event is sent only when the activity was alive and the dialog was shown.
     */
    private static void showRegisterPrompt(Activity activity, final Runnable login) {
        if (HangupListeners.isActivityAlive(activity)) {
            new AlertDialog.StyledBuilder(activity)
                    .setTitleRes(R.string.promote_register_title)
                    .setMessageRes(R.string.promote_register_message)
                    .setPositiveButtonTextColor(AlertDialog.defaultTextColor)
                    .setPositiveButtonRes(R.string.dialog_continue,
                            (dialog, id) -> onContinueWithoutAccount(login, dialog, id))
                    .setNegativeButtonTextColor(AlertDialog.highlightTextColor)
                    .setNegativeButtonRes(R.string.dialog_register, (dialog, id) -> onRegisterClicked(dialog, id))
                    .setCancelable(false)
                    .show();

            new YMKOneToOneContinueWithoutAccountEvent.Builder(YMKOneToOneContinueWithoutAccountEvent.Operation.SHOW)
                    .send();
        }
    }

    private static void dismissOfflineDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Reads the page arguments before the list is built. BAInfo and CustomerInfo are URL-encoded
     * Gson JSON; a failure decoding either, or anything else thrown in the outer try, leaves
     * through exitPage without building the list. Failures in the two guest arguments are only
     * logged.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = Preconditions2.checkNotNull(getActivity());
        if (activity instanceof BaseFragmentActivity) {
            this.support = ((BaseFragmentActivity) activity).getSupport();
        } else {
            this.support = new BaseFragmentActivity.Support(activity);
        }

        try {
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                if (!TextUtils.isEmpty(arguments.getString("BAInfo"))) {
                    String str = URLDecoder.decode(arguments.getString("BAInfo"), "UTF-8");
                    baInfo = new Gson().fromJson(str, new TypeToken<DoNetworkUser.BAInfo>() {
                    }.getType());
                } else if (!TextUtils.isEmpty(arguments.getString("CustomerInfo"))) {
                    String str = URLDecoder.decode(arguments.getString("CustomerInfo"), "UTF-8");
                    customerInfo = new Gson().fromJson(str, new TypeToken<DoNetworkUser.CustomerInfo>() {
                    }.getType());
                }

                if (!TextUtils.isEmpty(arguments.getString("BackActivity"))) {
                    backActivity = arguments.getString("BackActivity");
                    YMKOneToOneHistory.setPreviousPage(backActivity);
                }

                if (!TextUtils.isEmpty(arguments.getString("GuestCallHistory"))) {
                    try {
                        String str = URLDecoder.decode(arguments.getString("GuestCallHistory"), "UTF-8");
                        guestCallHistory = new Gson().fromJson(str, new TypeToken<DoNetworkCall.CallHistory>() {
                        }.getType());
                    } catch (Throwable t) {
                        Log.error("CallingHistoryFragment", "" + t);
                    }
                }

                // Saved looks passed for a guest; wrapped read-only and handed to the saved-look
                // section when it is created.
                ArrayList<String> arrayList = arguments.getStringArrayList("GuestSavedLook");
                if (!CollectionUtils.isEmpty(arrayList)) {
                    try {
                        guestSavedLooks = Collections.unmodifiableList(arrayList);
                    } catch (Throwable t) {
                        Log.error("CallingHistoryFragment", "" + t);
                    }
                }
            }
        } catch (Throwable t) {
            Log.warn("CallingHistoryFragment", "" + t);
            exitPage();

            return;
        }

        // Needs rootView from onCreateView and the counterpart decoded above.
        setupRecyclerView();
    }

    /**
     * Builds the sticky-header adapter over items with expandable headers open at start-up, then
     * attaches it with a divider drawn only around product rows.
     */
    private void setupRecyclerView() {
        adapter = new FlexibleAdapter<>(items);
        adapter
                .addListener(this)
                .setStickyHeaders(true)
                .expandItemsAtStartUp()
                .setAutoCollapseOnExpand(false)
                .setAutoScrollOnExpand(true)
                .setAnimateToLimit(Integer.MAX_VALUE)
                .setNotifyMoveOfFilteredItems(true)
                .setAnimationOnForwardScrolling(true)
                .setAnimationOnReverseScrolling(true)
                .setAnimationDuration(200);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.bc_flexible_recyclerview);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(Preconditions2.checkNotNull(getActivity())));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The decoration selects rows by layout id; throwaway placeholder items only supply the
        // product row's layout id.
        final FlexibleItemDecoration historyProductItemDecoration =
                new FlexibleItemDecoration(getActivity()).addItemViewType(new HistoryProductItem(null, NetworkTaskHelper.getDefaultContext()).getLayoutRes()).withOffset(1)
                        .withDivider(R.drawable.divider_history_product_item, new HistoryProductItem(null, NetworkTaskHelper.getDefaultContext()).getLayoutRes());

        recyclerView.addItemDecoration(historyProductItemDecoration);
        // Loading-more at start-up makes the adapter call onLoadMore right away, and with
        // lastCursor still -1 that first call runs reloadItems to fetch page one.
        adapter.setLoadingMoreAtStartUp(true).setEndlessScrollListener(this, new EndlessProgressItem()).setTopEndless(false);

        // BA counterpart: header with status and call button from the passed BA info. Customer
        // counterpart: header without them, with an empty avatar URL when none is set.
        if (baInfo != null) {
            headerItem = new BaInfoItem(baInfo.getUserInfo().getId(), true,
                    baInfo.getUserInfo().getAvatar(), baInfo.getUserInfo().getDisplayName(), baInfo.isOnline());
        } else if (customerInfo != null) {
            headerItem = new BaInfoItem(customerInfo.getUserInfo().getId(), false,
                    !TextUtils.isEmpty(customerInfo.getUserInfo().getAvatar()) ? customerInfo.getUserInfo().getAvatar() : "",
                    customerInfo.getUserInfo().getDisplayName(), false);
        }

        adapter.addScrollableHeaderWithDelay(headerItem, 0, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the task helper each time the page resumes, before the SHOW event and the
        // saved-look load.
        NetworkTaskHelper.reset();
        logHistoryOperation(YMKOneToOneHistory.Operation.SHOW, null);
        // Creates the saved-look section on the first resume and re-initialises it on later ones.
        loadSavedLooks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only disposables owned by this fragment are cancelled here.
        disposables.dispose();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bc_fragment_flexible_recycler_view, container, false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.bc_flexible_swipe_refresh_layout);
        // Refresh is styled and wired only if the layout contains the refresh view.
        if (swipeRefresh != null) {
            swipeRefresh.setBackgroundColor(PfCommons.getAppContext().getResources().getColor(R.color.daltarex_background_black_alpha_75));
            swipeRefresh.setColorSchemeResources(R.color.bc_color_main_style, R.color.bc_color_main_style, R.color.bc_color_main_style, R.color.bc_color_main_style);
            swipeRefresh.setEnabled(true);
            swipeRefresh.setOnRefreshListener(refreshListener);
        }

        return rootView;
    }

    /**
     * Routes by cursor: -2 ends the cycle with nothing added, -1 starts a full reload, and any
     * other value fetches the next page from that cursor.
     */
    @Override
    public void onLoadMore(int currentPage, int itemsBeforeMore) {
        if (-2 == lastCursor) {
            adapter.onLoadMoreComplete(null);
        } else if (-1 == lastCursor) {
            reloadItems(false);
        } else {
            loadCallHistory(true);
        }
    }

    /**
     * Starts over from the first page. If the header or history request is still running it only
     * stops the refresh spinner. hasLook chooses a full saved-look re-init over a refresh of the
     * existing section.
     */
    public void reloadItems(final boolean hasLook) {
        if (!isLoading()) {
            items = new ArrayList<>();
            lastCursor = -1;
            if (hasLook) {
                loadSavedLooks();
            } else {
                loadSavedLookHeader();
            }
            refreshTargetInfo(false);
            loadCallHistory(false);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Without BA or customer info there is no counterpart, so nothing loads.
     */
    private void loadCallHistory(boolean fetchMoreHistory) {
        if (!hasTargetInfo()) {
            return;
        }

        // Guest path: pull to refresh is disabled, the list layout is frozen, and the stored guest
        // history is fed to the same callback as an already completed future.
        if (isGuestWithoutAccount()) {
            swipeRefresh.setEnabled(false);
            recyclerView.setLayoutFrozen(true);
            FutureCallbacks.addCallback(
                    Futures.immediateFuture(DoNetworkCall.CallHistoryResponse.of(guestCallHistory)),
                    callHistoryCallback);
        } else {
            // Signed-in path: guest data is discarded, and refresh and layout are re-enabled
            // before the request starts.
            guestCallHistory = null;
            swipeRefresh.setEnabled(true);
            recyclerView.setLayoutFrozen(false);
            setCustomerLoading(true);
            UserInfo userInfo = AccountManager.getUserInfo();
            // With nobody signed in the request cannot be built, so the flag is cleared again and
            // nothing loads.
            if (userInfo == null) {
                Log.warnThrowable("CallingHistoryFragment", "getAccountInfo is null", new IllegalArgumentException());
                setCustomerLoading(false);
                return;
            }

            // Role is USER when viewing a BA and BA when viewing a customer; the target is the
            // counterpart's id, or -1 with neither. A cursor of -1 is sent as null to ask for the
            // first page.
            FutureCallbacks.addCallback(
                    VideoConsultationUtility.fetchCallHistory(userInfo.id,
                            baInfo != null ? DoNetworkManager.UserRole.USER : DoNetworkManager.UserRole.BA,
                            baInfo != null ? baInfo.getUserInfo().getId() : (customerInfo != null ? customerInfo.getUserId() : -1),
                            lastCursor != -1 ? lastCursor : null, fetchMoreHistory),
                    callHistoryCallback);
        }
    }

    /**
     * Refreshes the profile header. For a BA it asks the server whether the user is a BA and for
     * their online status; for a customer it goes straight to refreshCustomerInfo. isBaLoading
     * stays set until a result, error or cancel path clears it.
     */
    private void refreshTargetInfo(boolean fetchMoreHistory) {
        if (!hasTargetInfo()) {
            return;
        }

        setBaLoading(true);
        if (baInfo != null) {
            DoNetworkBA.isBA(baInfo.getUserInfo().getId(), fetchMoreHistory).chainTo(
                    new PromisedTask.ResultTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
                        @Override
                        public void onResult(DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
                            // A non-null response with a result updates the status; one with no
                            // result falls back to loading the same id as a plain profile; a null
                            // response goes to onError.
                            if (result != null) {
                                if (result.getResult() != null) {
                                    try {
                                        // Updates the header in place when position 0 already
                                        // holds a BaInfoItem; otherwise every scrollable header is
                                        // replaced by a new one carrying the fresh status.
                                        if (!CollectionUtils.isEmpty(adapter.getScrollableHeaders())) {
                                            if (adapter.getScrollableHeaders().get(0) instanceof BaInfoItem) {
                                                headerItem = adapter.getScrollableHeaders().get(0);
                                                ((BaInfoItem) headerItem).onlineFlag = true;
                                                ((BaInfoItem) headerItem).online = result.getResult().isOnline();
                                                adapter.notifyItemChanged(0);
                                            } else {
                                                adapter.removeAllScrollableHeaders();
                                                headerItem = new BaInfoItem(baInfo.getUserInfo().getId(), true,
                                                        baInfo.getUserInfo().getAvatar(), baInfo.getUserInfo().getDisplayName(), result.getResult().isOnline());
                                                adapter.addScrollableHeaderWithDelay(headerItem, 0, true);
                                            }
                                        } else {
                                            headerItem = new BaInfoItem(baInfo.getUserInfo().getId(), true,
                                                    baInfo.getUserInfo().getAvatar(), baInfo.getUserInfo().getDisplayName(), result.getResult().isOnline());
                                            adapter.addScrollableHeaderWithDelay(headerItem, 0, true);
                                        }
                                    } finally {
                                        setBaLoading(false);
                                    }
                                } else {
                                    // refreshCustomerInfo clears the loading flag on every path,
                                    // so no finally is needed here.
                                    refreshCustomerInfo(baInfo.getUserInfo().getId());
                                }
                            } else {
                                // A null response is turned into an error so it shows the
                                // connection prompt.
                                onError((new PromisedTask.TaskError(new IOException("Query result is empty!")).withCode(-2147483645)));
                            }
                        }

                        @Override
                        public void onError(PromisedTask.TaskError err) {
                            try {
                                Log.debugArgs("CallingHistoryFragment", "refreshTargetInfo isBA onError: " + err);
                                showErrorDialog(R.string.check_connection_prompt, false);
                            } finally {
                                setBaLoading(false);
                            }
                        }

                        @Override
                        public void cancel() {
                            try {
                                super.cancel();
                            } finally {
                                setBaLoading(false);
                            }
                        }
                    });
        } else if (customerInfo != null) {
            refreshCustomerInfo(customerInfo.getUserId());
        }
    }

    /**
     * Loads the user's profile as seen by the signed-in user and shows it in the header without
     * status or call button. Returns early, clearing the flag, when nobody is signed in.
     */
    private void refreshCustomerInfo(long userId) {
        UserInfo userInfo = AccountManager.getUserInfo();
        if (userInfo == null) {
            Log.warnThrowable("CallingHistoryFragment", "getAccountInfo is null", new IllegalArgumentException());
            setBaLoading(false);
            return;
        }

        NetworkUser.queryUserInfo(userId, userInfo.id, AccountManager.getAccountToken()).chainTo(
                new PromisedTask.ResultTask<UserInfo>() {
                    @Override
                    public void onResult(UserInfo result) {
                        if (result != null) {
                            try {
                                // Same in-place-or-replace header update as in refreshTargetInfo,
                                // with status turned off and the name and avatar taken from the
                                // profile.
                                if (!CollectionUtils.isEmpty(adapter.getScrollableHeaders())) {
                                    if (adapter.getScrollableHeaders().get(0) instanceof BaInfoItem) {
                                        headerItem = adapter.getScrollableHeaders().get(0);
                                        ((BaInfoItem) headerItem).onlineFlag = false;
                                        ((BaInfoItem) headerItem).online = false;
                                        ((BaInfoItem) headerItem).displayName = result.displayName;
                                        ((BaInfoItem) headerItem).avatarUrl = result.avatarUrl != null ? result.avatarUrl.toString() : "";
                                        adapter.notifyItemChanged(0);
                                    } else {
                                        adapter.removeAllScrollableHeaders();
                                        headerItem = new BaInfoItem(userId, false,
                                                result.avatarUrl != null ? result.avatarUrl.toString() : "",
                                                result.displayName, false);
                                        adapter.addScrollableHeaderWithDelay(headerItem, 0, true);
                                    }
                                } else {
                                    headerItem = new BaInfoItem(userId, false,
                                            result.avatarUrl != null ? result.avatarUrl.toString() : "",
                                            result.displayName, false);
                                    adapter.addScrollableHeaderWithDelay(headerItem, 0, true);
                                }
                            } finally {
                                setBaLoading(false);
                            }
                        } else {
                            onError((new PromisedTask.TaskError(new IOException("Target userInfo is null!")).withCode(-2147483645)));
                        }
                    }

                    @Override
                    public void onError(PromisedTask.TaskError err) {
                        try {
                            super.onError(err);
                            Log.debugArgs("CallingHistoryFragment", "refreshTargetInfo NetworkUser.userInfo onError: " + err);
                            // Codes 400 and 426 show the does-not-exist message; any other
                            // failure, including a null profile, shows the connection prompt.
                            if (err != null &&
                                    (err.errorCode == 400 || err.errorCode == 426)) {
                                showErrorDialog(R.string.bc_user_user_does_not_exist, false);
                            } else {
                                showErrorDialog(R.string.check_connection_prompt, false);
                            }
                        } finally {
                            setBaLoading(false);
                        }
                    }

                    @Override
                    public void cancel() {
                        try {
                            super.cancel();
                        } finally {
                            setBaLoading(false);
                        }
                    }
                });
    }

    /**
     * Saved looks exist only for a BA counterpart and a live activity; the first call creates the
     * section and later calls re-initialise it.
     */
    private void loadSavedLooks() {
        if (baInfo == null) {
            return;
        }

        if (!HangupListeners.isActivityAlive(getActivity())) {
            return;
        }

        Single<CallingHistorySavedLooksAdapter> loadTask = null;
        if (savedLookItem == null) {
            savedLookItem = new SavedLookHeaderItem(getActivity(), baInfo.getUserInfo().getId(), guestSavedLooks);
            // Both the count listener and the adapter listener decide whether the section row is
            // shown.
            savedLookItem.setListener(savedLooksCount -> updateSavedLookCount(savedLooksCount));
            loadTask = savedLookItem.initSection();
        } else {
            loadTask = savedLookItem.reInit();
        }

        disposables.add(
                loadTask.subscribe(savedLooksListener, e -> Log.errorThrowable("CallingHistoryFragment", "[initSavedLookHeaderItem] failed", e))
        );
    }

    /**
     * Refreshes an existing saved-look section; before loadSavedLooks has created it, this only
     * logs.
     */
    private void loadSavedLookHeader() {
        if (savedLookItem == null) {
            Log.error("CallingHistoryFragment", "savedLookHeaderItem is null");
            return;
        }

        disposables.add(
                savedLookItem.refresh().subscribe(savedLooksListener, e -> Log.errorThrowable("CallingHistoryFragment", "[addLookSection] failed", e))
        );
    }

    /**
     * Called from outside this fragment; only records the CART event.
     */
    public void onCartOpened() {
        logHistoryOperation(YMKOneToOneHistory.Operation.CART, null);
    }

    /**
     * Nothing extra is done when endless loading stops.
     */
    @Override
    public void noMoreLoad(int position) {
    }

    /**
     * Tapping a product row acts like its try button; that listener never reads the null view.
     * Guests' taps are consumed with no action, and other rows return false so the adapter handles
     * them.
     */
    @Override
    public boolean onItemClick(View view, final int position) {
        if (isGuestWithoutAccount()) {
            return true;
        }

        BeautyCircleItem item = adapter.getItem(position);
        if ((item != null) && (item instanceof HistoryProductItem)) {
            ((HistoryProductItem) item).tryListener.onClick(null);
            return true;
        }

        return false;
    }

    /**
     * Leaves the page; guests first see the register prompt, whose continue button runs the same
     * exit flow.
     */
    public void exitPage() {
        Runnable exitFlow = new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (HangupListeners.isActivityAlive(activity)) {
                    Intent intent = activity.getIntent();
                    if (intent != null) {
                        // Exit order: a finish-only flag, then an explicit back-target class, then
                        // the launcher's own back target, and finally the sender's return intent
                        // or, when this is the task root, the app launcher.
                        if (intent.getBooleanExtra(PfCommons.getAppContext().getResources().getString(R.string.BACK_TARGET_FINISH), false)) {
                            activity.finish();
                        } else if (ActivityLauncher.hasBackTargetClass(activity)) {
                            Intent backIntent = new Intent(activity,
                                    (Class<?>) intent.getSerializableExtra(PfCommons.getAppContext().getResources().getString(R.string.BACK_TARGET_CLASS)));
                            startActivity(backIntent);
                            activity.finish();
                        } else if (ActivityLauncher.finishAndStartBackTarget(activity)) {
                            // finishAndStartBackTarget performs the exit itself when it returns
                            // true; only the analytics source is set here.
                            YMKOneToOneConsultationEvent.setSource(YMKOneToOneConsultationEvent.Source.ONE_ON_ONE_HISTORY.getName(), null);
                        } else {
                            if (SenderIntentHelper.hasSenderIntent(activity)) {
                                startActivity(SenderIntentHelper.createReturnIntent(activity));
                            } else if (activity.isTaskRoot()) {
                                ActivityLauncher.startLauncher(activity);
                            }
                            activity.finish();
                        }

                        return;
                    }

                    // Without an intent only the sender or launcher fallback applies before
                    // finishing.
                    if (SenderIntentHelper.hasSenderIntent(activity)) {
                        startActivity(SenderIntentHelper.createReturnIntent(activity));
                    } else if (activity.isTaskRoot()) {
                        ActivityLauncher.startLauncher(activity);
                    }

                    activity.finish();
                }
            }
        };
        if (isGuestWithoutAccount()) {
            showRegisterPrompt(getActivity(), exitFlow);
            return;
        }

        exitFlow.run();
    }

    private boolean isLoading() {
        return isBaLoading || isCustomerLoading;
    }

    /**
     * Shows a one-button message unless the activity is gone or another dialog is up; finishPage
     * decides whether dismissing it leaves the page.
     */
    private void showErrorDialog(@StringRes int messageRes, final boolean finishPage) {
        if (HangupListeners.isActivityAlive(getActivity()) && !isDialogShowing) {
            isDialogShowing = true;
            final AlertDialog alertDialog = new AlertDialog.StyledBuilder(getActivity())
                    .setNoTitle()
                    .setPositiveButtonRes(R.string.dialog_Ok, (dialog, id) -> dismissDialog(dialog, id))
                    .setMessageRes(messageRes)
                    .create();

            alertDialog.setOnDismissListener((inDialog) -> onAlertDismissed(finishPage, inDialog));

            alertDialog.show();
        }
    }

    /**
     * Highlights the BA name in pink. The span starts where the first % sits in the raw template
     * and runs the name's length, which lines up when that % is the name placeholder. Example:
     * with it at index 0 and a five-character name, characters 0 to 5 of the message are coloured.
     */
    private void showBaOfflineDialog(String baName) {
        if (HangupListeners.isActivityAlive(getActivity()) && !isDialogShowing) {
            isDialogShowing = true;
            Spannable message = new SpannableString(String.format(
                    PfCommons.getAppContext().getResources().getString(R.string.ba_is_not_online), baName));
            int startIndex = PfCommons.getAppContext().getResources().getString(R.string.ba_is_not_online).indexOf("%");
            message.setSpan(new ForegroundColorSpan(PfCommons.getAppContext().getResources().getColor(R.color.call_panel_text_color_pink)),
                    startIndex, startIndex + baName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            final AlertDialog alertDialog = new AlertDialog.StyledBuilder(getActivity())
                    .setNoTitle()
                    .setMessage(message)
                    .setPositiveButtonRes(R.string.dialog_Ok, (dialog, id) -> dismissOfflineDialog(dialog, id))
                    .create();

            alertDialog.setOnDismissListener((inDialog) -> onOfflineDialogDismissed(inDialog));

            alertDialog.show();
        }
    }

    /**
     * Any positive count shows the saved-look row; zero hides it.
     */
    private void updateSavedLookCount(int savedLookCount) {
        updateSavedLookHeader(savedLookCount > 0);
    }

    private void onSavedLooksChanged(final CallingHistorySavedLooksAdapter savedLookAdapter) throws Exception {
        int size = savedLookAdapter.getItemCount();
        updateSavedLookHeader(size != 0);
    }

    /**
     * Removing before inserting keeps the section row from appearing twice; with looks it is
     * expanded and placed first in items, above every call header.
     */
    private void updateSavedLookHeader(boolean hasLook) {
        items.remove(savedLookItem);
        if (hasLook) {
            savedLookItem.setExpanded(true);
            items.add(0, savedLookItem);
        }
        adapter.updateDataSet(items, false);
    }

    private void reloadFromRefresh() {
        reloadItems(false);
    }

    /**
     * Sends a history analytics event. When viewing a BA the viewer is the caller and the event is
     * built at once with applier false. When viewing a customer it goes out only after the server
     * confirms the signed-in user is a BA, with that user as BA, the customer as caller and
     * applier true. Errors thrown while building are only logged.
     */
    private void logHistoryOperation(final YMKOneToOneHistory.Operation operation, @Nullable final String productId) {
        try {
            if (baInfo != null) {
                new YMKOneToOneHistory.Builder().configure(builder -> {
                    builder.baId = String.valueOf(baInfo.getUserInfo().getId());
                    builder.brandId = String.valueOf(baInfo.getBrandInfo().getId());
                    if (AccountManager.getUserInfo() != null) {
                        builder.callerBcId = String.valueOf(AccountManager.getUserInfo().id);
                    }
                    builder.page = backActivity;
                    builder.applier = false;
                    if (!TextUtils.isEmpty(productId)) {
                        builder.productId = productId;
                    }
                }).send(operation);
            } else if (AccountManager.getUserInfo() != null) {
                FutureCallbacks.addCallback(
                        VideoConsultationUtility.checkBaStatus(AccountManager.getUserInfo().id, true),
                        new DefaultFutureCallback<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
                            @Override
                            public void onSuccess(final DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
                                if (result.getResult() != null) {
                                    new YMKOneToOneHistory.Builder().configure(builder -> {
                                        builder.baId = String.valueOf(AccountManager.getUserInfo().id);
                                        builder.brandId = String.valueOf(result.getResult().getBrandId());
                                        builder.callerBcId = String.valueOf(customerInfo.getUserId());
                                        builder.page = backActivity;
                                        builder.applier = true;
                                        if (!TextUtils.isEmpty(productId)) {
                                            builder.productId = productId;
                                        }
                                    }).send(operation);
                                }
                            }
                        });
            }
        } catch (Throwable t) {
            Log.debugThrowable("CallingHistoryFragment", "", t);
        }
    }

    /**
     * Guest mode needs both a stored guest history and nobody signed in, so signing in ends it
     * even before loadCallHistory clears the history.
     */
    private boolean isGuestWithoutAccount() {
        return guestCallHistory != null && AccountManager.getUserInfo() == null;
    }

    /**
     * History and header loads need a counterpart; both return early without one.
     */
    private boolean hasTargetInfo() {
        return baInfo != null || customerInfo != null;
    }

    private void setCustomerLoading(boolean isCustomerLoading) {
        this.isCustomerLoading = isCustomerLoading;
    }

    private void setBaLoading(boolean isBaLoading) {
        this.isBaLoading = isBaLoading;
    }
}
