/*
 * A RecyclerView adapter that shows one album's photos as a grid of thumbnails. loadPhotoList runs
 * a PhotoListLoader on the shared executor to build the photo list, then, on the main thread,
 * replaces photoList with the result and notifies the grid. Binding attaches a LibraryItemView to
 * each cell and starts an asynchronous thumbnail task, cancelling the cell's earlier task when the
 * cell is reused. Clicks pass through a throttler and report the holder's current adapter position
 * to the listener.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.photopicker;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.libraryview.ItemViewTag;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.concurrent.CallingThread;

import app.content.dao.CursorUtils;
import app.content.dao.ImageFile;
import app.content.dao.MakeupItemRegistry;
import app.content.dao.MediaRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import app.library.item.LibraryItemView;

import app.content.AppLogger;

import app.ids.MediaStoreHelper;

import app.threading.PfThreadPoolExecutor;

import app.library.model.ItemViewState;
import app.library.model.ThumbnailLoadTask;

import app.util.ResourceUtils;
import app.util.ViewThrottler;

public final class PhotoViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<PhotoItem> photoList;
    public final Activity activity;

    public final ThreadPoolExecutor executor;
    public OnItemClickListener listener;

    public PhotoViewAdapter(Activity activity, PfThreadPoolExecutor executor) {
        this.activity = activity;
        this.executor = executor;
        this.photoList = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each PhotoItem's getId, which the dialog relies on after calling
        // setHasStableIds(true).
        return getPhoto(position).getId();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.library_photo_cardview, parent, false);
        return new PhotoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder0, int i) {
        PhotoViewHolder holder = (PhotoViewHolder) holder0;
        final PhotoItem entry = getPhoto(i);
        bindItem(holder.thumbnail, entry);
        // The click handler reads the holder's position when the click happens rather than
        // capturing i, so a cell that has moved reports its current index.
        holder.thumbnail.setOnClickListener(new ViewThrottler().throttleClick(v -> PhotoViewAdapter.this.onItemClicked(holder, v)));
    }

    @NonNull
    public PhotoItem getPhoto(int i) {
        return photoList.get(i);
    }

    private void onItemClicked(@NonNull PhotoViewHolder holder, View view) {
        // A negative position means the holder is no longer bound to an item, so the click is
        // dropped.
        if (holder.getAdapterPosition() < 0) {
            return;
        }
        final OnItemClickListener listener = this.listener;
        if (listener != null) {
            listener.onItemClick(holder.getAdapterPosition());
        }
    }

    public final void bindItem(LibraryItemView thumbnail, PhotoItem entry) {
        // A fresh view has no item yet. It is first bound with state Init so that bindThumbnail
        // can read getItem() without a null.
        if (thumbnail.getItem() == null) {
            entry.setState(ItemViewTag.ItemState.Init);
            thumbnail.bindItem(entry);
        }
        this.bindThumbnail(thumbnail, entry);
    }

    public final void bindThumbnail(@NonNull final LibraryItemView thumbnail, @NonNull final PhotoItem entry) {
        ItemViewState old = thumbnail.getItem();
        // A rebind of the same photo that is already loaded or loading is skipped, so the
        // thumbnail work does not restart. A first bind arrives here with state Init and goes on
        // to load.
        if (old.getId() == entry.getId()
                && (old.getState() == ItemViewTag.ItemState.Loaded || old.getState() == ItemViewTag.ItemState.Loading)) {
            return;
        }
        // The earlier task is cancelled before rebinding, so a late result for the recycled cell's
        // old photo does not land on the new one.
        cancelTask(thumbnail);
        thumbnail.bindItem(entry);
        final ThumbnailLoadTask task = new ThumbnailLoadTask(thumbnail, entry);
        task.executeOnExecutor(executor);
        // The task is kept on the view so that cancelTask can stop it on the next rebind.
        thumbnail.thumbnailLoadTask = task;
    }

    public static void cancelTask(@Nullable final LibraryItemView item) {
        if (item != null && item.thumbnailLoadTask != null) {
            item.thumbnailLoadTask.cancel(true);
            item.thumbnailLoadTask = null;
        }
    }

    public void clearPhotos() {
        photoList.clear();
        notifyDataSetChanged();
    }

    public ListenableFuture<List<PhotoItem>> loadPhotoList(long albumId, LibraryPickerActivity.QueryType type) {
        AppLogger.debug("PhotoViewAdapter", "loadPhotoList albumId:" + albumId);
        final PhotoListLoader loader = new PhotoListLoader(this, albumId, type);
        final ListenableFutureTask<List<PhotoItem>> task = ListenableFutureTask.create(loader);
        executor.execute(task);
        // The query runs on the executor, and loader.apply then runs on the main thread to update
        // photoList. The dialog keeps and cancels the transformed future that is returned here.
        return Futures.transform(task, loader, CallingThread.MAIN);
    }

    @FunctionalInterface
    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    public static final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public GridSpacingDecoration(int spacingDimenId) {
            this.spacing = ResourceUtils.getDimensionPixelSize(spacingDimenId);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each side gets half the spacing, so two neighbouring cells together make one full
            // gap. With 8 px spacing, each edge gets 4 px and there are 8 px between cells.
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            outRect.bottom = spacing / 2;
            outRect.top = spacing / 2;
        }
    }

    public static final class PhotoListLoader implements Callable<List<PhotoItem>>, Function<List<PhotoItem>, List<PhotoItem>> {
        /**
         * Held weakly, so a pending load does not keep the adapter alive. If the adapter has been
         * collected, apply skips the update.
         */
        public final WeakReference<PhotoViewAdapter> adapterRef;
        public final long albumId;
        public final LibraryPickerActivity.QueryType queryType;

        public PhotoListLoader(PhotoViewAdapter adapter, long albumId, LibraryPickerActivity.QueryType queryType) {
            this.adapterRef = new WeakReference<>(adapter);
            this.albumId = albumId;
            this.queryType = queryType;
        }

        @Override
        public List<PhotoItem> call() {
            AppLogger.debug("PhotoViewAdapter", "call albumId:" + albumId);

            final List<PhotoItem> list = new ArrayList<>();
            // Every file in the album is queried again for its media record. A file is kept only
            // when that record exists and the registry has an image file for the same id.
            final FileInfo[] fileInfos = MediaStoreHelper.getInstance().queryFiles(this.albumId, queryType);
            final MakeupItemRegistry makeupItemRegistry = MediaStoreHelper.getMakeupItemRegistry();
            for (final FileInfo fileInfo : fileInfos) {
                final MediaRecord photo = CursorUtils.toMediaRecord(MediaStoreHelper.getInstance().queryFile(fileInfo.getId()));
                if (photo == null) {
                    continue;
                }
                final ImageFile makeupBlob = makeupItemRegistry.getFile(fileInfo.getId());
                if (makeupBlob == null) {
                    continue;
                }
                list.add(new PhotoItem(photo, makeupBlob));
            }
            return Collections.unmodifiableList(list);
        }

        @Override
        public List<PhotoItem> apply(@Nullable List<PhotoItem> input) {
            final PhotoViewAdapter adapter = this.adapterRef.get();
            if (adapter != null) {
                adapter.photoList.clear();
                adapter.photoList.addAll(input);
                AppLogger.debug("PhotoViewAdapter", "mPhotoList size:" + adapter.photoList.size());
                adapter.notifyDataSetChanged();
            }
            return input;
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public final LibraryItemView thumbnail;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            // The thumbnail view is built in code and added to the card from the inflated layout.
            this.thumbnail = new LibraryItemView(itemView.getContext(), null);
            final CardView cardView = itemView.findViewById(R.id.photo_library_cardView);
            cardView.addView(this.thumbnail);
        }
    }

}
