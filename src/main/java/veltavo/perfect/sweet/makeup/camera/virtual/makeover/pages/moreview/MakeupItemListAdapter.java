/*
 * Fills a paged grid of makeup items from network list requests. refresh() asks for page 1 with 30
 * items, records the total count, appends one empty placeholder entry per item in that total, then
 * writes the first page's metadata into entries from index 0. loadNextPage() later asks for page
 * offset + 1 and writes its results into the entries starting at the request's offset, so
 * placeholders must already exist or bindItems indexes past the end of items. Each request
 * registers its observer in the shared disposables set and removes it in doFinally, and getOrder()
 * maps the adapter's orderType onto the request order.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.NetworkBaseActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.OrderType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager;

import io.reactivex.functions.Action;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetMakeupItemList;

import io.reactivex.annotations.NonNull;

import io.reactivex.observers.DisposableSingleObserver;

import app.editflow.Session;

import app.response.MakeupItemListResponse;

import schedulers.SchedulerProvider;

public class MakeupItemListAdapter extends SkuCacheHelper {
    @Override
    public void onItemChanged(Long itemId, long position, DownloadGridItem view) {

    }

    /**
     * Appends getTotalCount() entries, each holding a fresh CategoryItem, null metadata and the
     * LOOK layout, then fills the first of them from the response. For example, a total of 100
     * with 30 returned items gives 100 entries with 0–29 filled and 30–99 still empty.
     */
    public final void addPlaceholders(@NonNull MakeupItemListResponse response) {
        for (int id = 0; id < response.getTotalCount(); ++id) {
            MakeupItemTreeManager.CategoryItem motionItem = new MakeupItemTreeManager.CategoryItem();
            DownloadItemUtility.ItemEntry entry = new DownloadItemUtility.ItemEntry(motionItem, null, DownloadGridItem.LayoutType.LOOK);
            items.add(entry);
        }
        bindItems(response, 0);
    }

    public final GetMakeupItemList.Order getOrder() {
        // Any value other than New, including null, falls through to TOP.
        if (orderType == OrderType.New) {
            return GetMakeupItemList.Order.NEW;
        } else {
            // default behavior
            return GetMakeupItemList.Order.TOP;
        }
    }

    /**
     * Item i of the response goes into entry offset + i. Its id and metadata are copied in and the
     * metadata is added to cacheManager. With offset 30 and 20 items, entries 30–49 are filled.
     * Each response item is cast to MakeupItemMetadata.
     */
    public final void bindItems(@NonNull MakeupItemListResponse response, int offset) {
        for (int id = 0; id < response.getItems().size(); ++id) {
            MakeupItemMetadata metadata = (MakeupItemMetadata) response.getItems().get(id);
            final DownloadItemUtility.ItemEntry entry = items.get(offset + id);
            entry.categoryItem.itemId = metadata.getId();
            entry.metadata = metadata;
            cacheManager.add(metadata);
        }

        // The notify is posted to the UI thread because this runs on the observer scheduler, and
        // the adapter must be notified on the main thread.
        Globals.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void loadNextPage(final DownloadItemUtility.PageRequest request) {
        // The page number is request.offset + 1, but onSuccess uses the same offset as the entry
        // index. An offset of 30 requests page 31 and binds its results at entry 30.
        int page = request.offset + 1;
        // The request is marked as loading before the call is made. onError marks it failed, so a
        // failed page can be told apart from one still in flight.
        request.startLoading();
        final DisposableSingleObserver<MakeupItemListResponse> callback = new DisposableSingleObserver<MakeupItemListResponse>() {
            @Override
            public void onSuccess(@NonNull MakeupItemListResponse response) {
                bindItems(response, request.offset);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                request.markFailed();
            }
        };

        // The built Single is observed on the shared scheduler. doFinally removes the callback
        // from disposables after either success or error, so finished requests do not pile up in
        // the set.
        new Factory.MakeupItemListTask(activity, page, request.count, getOrder())
                .bind(disposables)
                .build()
                .observeOn(SchedulerProvider.scheduler())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        disposables.removeDisposable(callback);
                    }
                })
                .subscribeWith(callback);
        // Registering the observer lets the owner of disposables cancel this request along with
        // the others.
        disposables.addDisposable(callback);
    }

    @Override
    public void refresh() {
        // The loading session is closed in doFinally, so the indicator ends on both success and
        // failure.
        final Session session = disposables.showLoading();
        final DisposableSingleObserver<MakeupItemListResponse> refreshCallback = new DisposableSingleObserver<MakeupItemListResponse>() {
            @Override
            public void onSuccess(@NonNull MakeupItemListResponse response) {
                setTotalCount(response.getTotalCount());
                // Only the first page entry, if one exists, is switched to loading before the
                // placeholders are added.
                if (!entries.isEmpty()) {
                    entries.get(0).startLoading();
                }
                addPlaceholders(response);
            }

            // A failed refresh leaves the list as it was; only the doFinally cleanup runs.
            @Override
            public void onError(@NonNull Throwable e) {

            }
        };

        // The first request is always page 1 with 30 items, whatever the request sizes later pages
        // use.
        new Factory.MakeupItemListTask(activity, 1, 30, getOrder())
                .bind(disposables)
                .build()
                .observeOn(SchedulerProvider.scheduler())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        session.close();
                        disposables.removeDisposable(refreshCallback);
                    }
                })
                .subscribeWith(refreshCallback);
        disposables.addDisposable(refreshCallback);
    }

    public MakeupItemListAdapter(
            NetworkBaseActivity activity,
            CategoryType category,
            long categoryId,
            OrderType order,
            View.OnClickListener viewMoreOnClick,
            View.OnClickListener syncOnClick,
            View.OnClickListener applyOnClick,
            MakeupItemTreeManager.DisplayMakeupType mode,
            DownloadItemUtility.DownloadCallback downloadCallback) {
        super(activity, category, categoryId, order, viewMoreOnClick, syncOnClick, applyOnClick, mode, downloadCallback);
    }

}
