/*
 * Downloads every item of one makeup category. startDownload loads the category's item batches on
 * the main thread while the activity is alive, and appends them to pendingItems. If any batches
 * arrived, downloadAllPages takes the first batch, splits its entries into pages of 30, loads
 * metadata for each page, merges and flattens the results, and hands each item to downloadHelper.
 * A toast with a running count is shown as each item becomes available.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

import android.content.Context;

import app.content.ToastUtils;
import app.editflow.Session;
import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager;

import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.Log;

import tasks.TaskEventSink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.ErrorConsumers;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class ExtrasCategoryDownloadHelper implements DownloadItemUtility.ItemSource {
    public final BaseFragmentActivity activity;
    public final CategoryType categoryType;
    public final DownloadItemUtility downloadUtility;
    public final List<DownloadItemUtility.ItemBatch> pendingItems;
    public final DownloadItemUtility.DownloadHelper downloadHelper;
    /**
     * Numerator of the progress toast, incremented once per available item; it is never reset, so
     * a second run keeps counting from the previous total.
     */
    public AtomicInteger completedCount;

    public ExtrasCategoryDownloadHelper(BaseFragmentActivity activity,
                                        CategoryType cType,
                                        DownloadItemUtility.DownloadCallback callback) {
        this.activity = activity;
        this.categoryType = cType;
        this.pendingItems = new ArrayList<>();

        ExtrasCategoryExpandableListAdapter.CallbackBuilder builder = new ExtrasCategoryExpandableListAdapter.CallbackBuilder();
        builder.setCallback(callback);

        downloadUtility = new DownloadItemUtility(
                this,
                Globals.ActivityType.ExtraDownloadCategory,
                MakeupItemTreeManager.DisplayMakeupType.All,
                builder);
        downloadHelper = new DownloadItemUtility.DownloadHelper(activity, callback);
        this.completedCount = new AtomicInteger(0);
    }

    @Override
    public MakeupItemMetadata getItem(int index) {
        return null;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public long getCategoryId() {
        return CategoryType.getCategoryId(categoryType);
    }

    /**
     * Appends without removing duplicates; only the batch at index 0 is ever read.
     */
    public void addItems(List<DownloadItemUtility.ItemBatch> items) {
        pendingItems.addAll(items);
    }

    /**
     * The session opened here is closed by doFinally on success, error or disposal. The returned
     * Disposable covers only the category load; the page downloads started from onItemsLoaded use
     * a separate, discarded Disposable.
     */
    public io.reactivex.disposables.Disposable startDownload() {
        Session session = activity.openSession();
        return downloadUtility.loadCategory(CategoryType.getCategoryId(categoryType))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(
                        RxHangUpSingle.hangUp(
                                HangupListeners.activityAlive(activity)))
                .doFinally(session::close)
                .subscribe(this::onItemsLoaded, ErrorConsumers.errorLogger);
    }

    @Override
    public CategoryType getCategoryType() {
        return categoryType;
    }

    private void onItemsLoaded(List<DownloadItemUtility.ItemBatch> loaded) throws Exception {
        addItems(loaded);

        if (pendingItems.isEmpty()) {
            return;
        }
        downloadAllPages();
    }

    /**
     * Example: 65 entries give ceil(65/30) = 3 pages, starting at 0, 30 and 60, each asking for 30
     * items; loadPage trims the last page to 5. With zero entries no pages are built, and the
     * merged list is empty.
     */
    public final io.reactivex.disposables.Disposable downloadAllPages() {
        DownloadItemUtility.ItemBatch batch = pendingItems.get(0);
        List<DownloadItemUtility.ItemEntry> itemEntries = batch.entries;


        int pageStart = 0;

        int pageSize = 30;
        int pageCount = (int)Math.ceil((double)itemEntries.size() / pageSize);

        List<Single<List<MakeupItemMetadata>>> singleList = new ArrayList<>();

        for (int i = 0; i < pageCount; i++) {
            DownloadItemUtility.PageRequest pageRequest = new DownloadItemUtility.PageRequest();
            pageRequest.start = pageStart;
            pageRequest.count = pageSize;
            pageStart += pageSize;

            Single<List<MakeupItemMetadata>> s = loadPage(itemEntries, pageRequest);
            singleList.add(s);
        }

        // mergeDelayError lets every page finish even if one fails. The error is then raised at
        // the end, so toList fails and no item in this run is downloaded; the error is only
        // logged.
        return Single.mergeDelayError(singleList)
                .toList()
                .map(ExtrasCategoryDownloadHelper::flattenLists)
                .flatMap(this::downloadItems)
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ErrorConsumers.errorLogger);
    }

    /**
     * The page count is trimmed so reads stay inside the list. For 65 entries, start 60 and count
     * 30, count becomes 30 - (90 - 65) = 5, so entries 60 to 64 are read.
     */
    public final Single<List<MakeupItemMetadata>> loadPage(List<DownloadItemUtility.ItemEntry> itemEntries, DownloadItemUtility.PageRequest item) {
        int start = item.start;
        int count = item.count;

        item.validate();
        if (start + count > itemEntries.size()) {
            count = count - (start + count - itemEntries.size());
        }

        List<MakeupItemTreeManager.CategoryItem> categoryItems = new ArrayList<>();
        for (int k = start; k < start + count; k++) {
            MakeupItemTreeManager.CategoryItem categoryItem = itemEntries.get(k).categoryItem;
            categoryItems.add(categoryItem);
        }

        return downloadUtility.loadMetadata(categoryItems);
    }

    /**
     * Each download is wrapped in fromCallable, so it starts only when the merged Single is
     * subscribed. Each item yields true once the download call returns; actual completion is
     * reported through the TaskEventSink.
     */
    private SingleSource downloadItems(List<MakeupItemMetadata> makeupItemMetadatas) throws Exception {
        Log.debug("ExtrasCategoryDownloadHelper", "makeupItemMetadatas size = " + makeupItemMetadatas.size());
        // download all retrieved items
        List<Single<Boolean>> singleList = new ArrayList<>();
        for(MakeupItemMetadata metadata: makeupItemMetadatas) {
            singleList.add(Single.fromCallable(() -> downloadItem(metadata)));
        }

        return Single.mergeDelayError(singleList).toList();
    }

    private Boolean downloadItem(MakeupItemMetadata metadata) throws Exception {
        downloadHelper.download(getCategoryId(), getCategoryType(), metadata, new TaskEventSink() {
            @Override
            public void onAvailable() {
                Log.debug("ExtrasCategoryDownloadHelper", getCategoryType() + ": " + metadata.getGuid() +" onAvailable");
                // The denominator is the entry count of the first batch, so the toast reads, for
                // example, 3/65.
                ToastUtils.show(getCategoryType() + ": " + completedCount.incrementAndGet() + "/" + getItemCount());
            }

            @Override
            public void onAborted() {
                Log.debug("ExtrasCategoryDownloadHelper", getCategoryType() + ": " + metadata.getGuid() +" onAbort");
            }

            @Override
            public void onCreated() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.warnThrowable("ExtrasCategoryDownloadHelper", getCategoryType() + ": " + metadata.getGuid() +" onFailed", throwable);
            }

            @Override
            public void onResult(MultiPartTaskManager.DownloadResult downloadResult) {

            }

            @Override
            public void onCompleted() {

            }
        });

        return true;
    }

    /**
     * Page lists are joined in the order they were collected; mergeDelayError emits pages as they
     * finish, so items follow page completion order rather than page order.
     */
    public static List flattenLists(List<List<MakeupItemMetadata>> listOfLists) throws Exception {
        List<MakeupItemMetadata> list = new ArrayList<>();
        for (List<MakeupItemMetadata> entries : listOfLists) {
            list.addAll(entries);
        }

        return list;
    }

    /**
     * Requires at least one pending batch, otherwise get(0) throws; it is called only from
     * onAvailable, after a batch was loaded.
     */
    public int getItemCount() {
        return pendingItems.get(0).entries.size();
    }
}
