package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.network.DownloadKey;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.content.MakeupImageLoader;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import tasks.TaskEventSink;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager;

/**
 * The extras store's downloads of makeup items: a category's items from the makeup tree (one
 * batch for the category's own items, then one per sub-category), their metadata in pages, and
 * the item downloads, whose progress and end go to the screen's DownloadCallback.
 */
public class DownloadItemUtility {
    private static final String TAG = "DownloadItemUtility";

    /** Where the items come from and which category they are in. */
    public interface ItemSource {
        @Nullable
        MakeupItemMetadata getItem(int index);

        Context getContext();

        long getCategoryId();

        CategoryType getCategoryType();
    }

    /** Told about each item download (on the main thread). */
    public interface DownloadCallback {
        void onProgress(@NonNull MakeupItemMetadata metadata, double progress);

        void onError(@NonNull MakeupItemMetadata metadata, Throwable throwable);

        void onComplete(@NonNull MakeupItemMetadata metadata);
    }

    /** Which screen a downloaded item opens in. */
    public enum UseTemplateTarget {
        Camera, EditView
    }

    /** One item of a category: its place in the tree and, once loaded, its metadata. */
    public static class ItemEntry {
        public final MakeupItemTreeManager.CategoryItem categoryItem;
        @Nullable
        public MakeupItemMetadata metadata;
        public final DownloadGridItem.LayoutType layoutType;

        public ItemEntry(@NonNull MakeupItemTreeManager.CategoryItem categoryItem, @Nullable MakeupItemMetadata metadata,
                         @NonNull DownloadGridItem.LayoutType layoutType) {
            this.categoryItem = categoryItem;
            this.metadata = metadata;
            this.layoutType = layoutType;
        }
    }

    /** The items of one (sub-)category. */
    public static class ItemBatch {
        public final long categoryId;
        public final List<ItemEntry> entries;

        public ItemBatch(long categoryId, @NonNull List<ItemEntry> entries) {
            this.categoryId = categoryId;
            this.entries = entries;
        }
    }

    /** A page of items to load: start and count within a batch, offset of the page's first item. */
    public static class PageRequest {
        public int start;
        public int count;
        public int offset;
        public boolean loading;
        public boolean failed;

        /** A page starts at 0 or later and holds at least one item. */
        public void validate() {
            if (start < 0 || count <= 0) {
                throw new IllegalArgumentException("bad page: start " + start + ", count " + count);
            }
        }

        public void startLoading() {
            loading = true;
            failed = false;
        }

        public void markFailed() {
            loading = false;
            failed = true;
        }
    }

    /** Starts item downloads and passes their progress and end to the callback. */
    public static class DownloadHelper {
        public final Activity activity;
        public final DownloadCallback callback;
        public final Map<Long, Disposable> running = new ConcurrentHashMap<>();

        public DownloadHelper(@NonNull Activity activity, @NonNull DownloadCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        public boolean isDownloading(@NonNull MakeupItemMetadata metadata) {
            return running.containsKey(metadata.getId());
        }

        public void download(long categoryId, @NonNull CategoryType categoryType, @NonNull MakeupItemMetadata metadata,
                             @NonNull TaskEventSink sink) {
            Log.debug(TAG, "download " + categoryType + " " + metadata.getGuid());
            DownloadMakeupHelper.MakeupDownloadTask task = DownloadMakeupHelper.DownloadOptions.forMetadata(metadata)
                    .setKey(DownloadKey.StringKey.of(metadata.getGuid()))
                    .setTimestamp(categoryId)
                    .setScheduler(sink)
                    .enableStart()
                    .startTask();
            running.put(metadata.getId(), task.observe(progress -> callback.onProgress(metadata, progress.getProgress()),
                            AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> running.remove(metadata.getId()))
                    .subscribe(file -> callback.onComplete(metadata), e -> callback.onError(metadata, e)));
        }

        /** Stops the item's download; the callback is told of the cancellation. */
        public void cancel(@NonNull MakeupItemMetadata metadata) {
            Disposable disposable = running.remove(metadata.getId());
            if (disposable != null) {
                disposable.dispose();
                callback.onError(metadata, new java.util.concurrent.CancellationException("cancelled"));
            }
        }
    }

    public final ItemSource source;
    public final Globals.ActivityType activityType;
    public final MakeupItemTreeManager.DisplayMakeupType displayType;
    @Nullable
    public final DownloadCallback callback;

    public DownloadItemUtility(@NonNull ItemSource source, @NonNull Globals.ActivityType activityType,
                               @NonNull MakeupItemTreeManager.DisplayMakeupType displayType,
                               @NonNull ExtrasCategoryExpandableListAdapter.CallbackBuilder callbacks) {
        this.source = source;
        this.activityType = activityType;
        this.displayType = displayType;
        this.callback = callbacks.callback;
    }

    /**
     * The category's own items first, then those of each sub-category, from the makeup tree, which
     * is requested first (the kept tree is read when the request fails).
     */
    public Single<List<ItemBatch>> loadCategory(long categoryId) {
        return MakeupImageLoader.loadCategoryTree(displayType).ignoreElement().onErrorComplete().andThen(Single.fromCallable(() -> {
            List<ItemBatch> batches = new ArrayList<>();
            batches.add(toBatch(categoryId));
            List<MakeupItemTreeManager.CategoryDetail> children =
                    MakeupItemTreeManager.INSTANCE.getCategoryList(displayType, categoryId);
            if (children != null) {
                for (MakeupItemTreeManager.CategoryDetail child : children) {
                    if (child.visible) batches.add(toBatch(child.categoryId));
                }
            }
            return batches;
        }));
    }

    /** The metadata of the items (by guid), in the order the server gives. */
    public Single<List<MakeupItemMetadata>> loadMetadata(@NonNull List<MakeupItemTreeManager.CategoryItem> items) {
        List<String> guids = new ArrayList<>();
        for (MakeupItemTreeManager.CategoryItem item : items) {
            if (item.itemName != null && !item.itemName.isEmpty()) guids.add(item.itemName);
        }
        if (guids.isEmpty()) return Single.just(Collections.<MakeupItemMetadata>emptyList());
        return new Factory.MetadataQuery(guids).build();
    }

    private ItemBatch toBatch(long categoryId) {
        DownloadGridItem.LayoutType layoutType = source.getCategoryType() == CategoryType.EYE_SHADOWS
                ? DownloadGridItem.LayoutType.EYE_SHADOW : DownloadGridItem.LayoutType.LOOK;
        List<ItemEntry> entries = new ArrayList<>();
        for (MakeupItemTreeManager.CategoryItem item : MakeupItemTreeManager.INSTANCE.getCategoryItems(displayType, categoryId)) {
            entries.add(new ItemEntry(item, null, layoutType));
        }
        return new ItemBatch(categoryId, entries);
    }
}
