/*
 * RecyclerView adapter that shows albums as cards, each holding an AlbumItemView whose thumbnail
 * loads on the shared executor. loadAlbums starts AlbumLoadTask, which queries albums in the
 * background and may add a sample album to non-video results. On the main thread the task then
 * replaces items and refreshes the whole list. Item ids are album ids, matching the stable ids
 * that AlbumView turns on. AlbumDividerDecoration reserves and draws a thin band under each row.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.albumpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.content.AppLogger;
import app.content.SampleImageHelper;
import app.content.dao.AlbumData;
import app.ids.MediaStoreHelper;
import app.util.ResourceUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.libraryview.ItemViewTag;


import app.library.model.ThumbnailLoadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public final class AlbumViewAdapter extends RecyclerView.Adapter<AlbumViewAdapter.AlbumViewHolder> {

    public final Context context;
    public final List<AlbumItem> items;
    public final ThreadPoolExecutor executor;
    /**
     * True when built through the two-argument constructor. AlbumLoadTask copies it when created.
     */
    public final boolean showSample;

    public interface OnAlbumItemClickListener {
        void onItemClick(int position);
    }

    public OnAlbumItemClickListener itemClickListener = null;

    public AlbumViewAdapter(Context context, ThreadPoolExecutor executor) {
        this(context, true, executor);
    }

    public AlbumViewAdapter(Context context, boolean showSample, ThreadPoolExecutor executor) {
        this.context = context;
        this.executor = executor;
        this.items = new ArrayList<>();
        this.showSample = showSample;
    }

    public void loadAlbums(LibraryPickerActivity.QueryType type) {
        new AlbumLoadTask(this, type).executeOnExecutor(executor);
    }

    public void setItemClickListener(OnAlbumItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, this album id is how RecyclerView matches rows across reloads.
        return getItem(position).getAlbumId();
    }

    public AlbumItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_photo_cardview, parent, false);
        return new AlbumViewHolder(v);
    }

    public final void updateThumbnail(final AlbumItemView albumItemView, final AlbumItem albumItem) {
        AlbumItem item = albumItemView.getItem();
        AppLogger.debug("AlbumViewAdapter", "updateView AlbumItem name" + albumItem.name);
        // A new thumbnail load starts when the id or the photo count differs, or when the view's
        // item is neither Loaded nor Loading. For example, the same album going from 12 to 13
        // photos reloads. On a first bind, bindAlbumItem has just set the item with state Init, so
        // the ids match but the state check starts the load.
        if (item.getId() != albumItem.getId() ||
                item.getCount() != albumItem.getCount()
                || (item.getState() != ItemViewTag.ItemState.Loaded && item.getState() != ItemViewTag.ItemState.Loading)) {
            // A view recycled for another album first has its earlier task cancelled, and then the
            // new task replaces it in thumbnailTask.
            cancelThumbnailTask(albumItemView);
            albumItemView.setItem(albumItem);
            ThumbnailLoadTask task = new ThumbnailLoadTask(albumItemView, albumItem);
            task.executeOnExecutor(executor);
            albumItemView.thumbnailTask = task;
        }
    }

    public final void bindAlbumItem(AlbumItemView albumItemView, AlbumItem albumItem) {
        if (albumItemView.getItem() == null) {
            albumItem.setState(ItemViewTag.ItemState.Init);
            albumItemView.setItem(albumItem);
        }
        updateThumbnail(albumItemView, albumItem);

        // Sample albums get a fixed drawable, set after the thumbnail task is started.
        if (albumItem.isSample()) {
            albumItemView.getImageView().setImageResource(R.drawable.sample_thumbnail);
        }

    }

    public final void cancelThumbnailTask(AlbumItemView albumItemView) {
        if (albumItemView != null && albumItemView.thumbnailTask != null) {
            albumItemView.thumbnailTask.cancel(true);
            albumItemView.thumbnailTask = null;
        }
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int position) {
        bindAlbumItem(holder.thumbnailView, getItem(position));
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getAdapterPosition is negative while the holder has no valid position, for
                // example during removal, and such taps are ignored.
                if (holder.getAdapterPosition() < 0) return;

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }


    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public AlbumItemView thumbnailView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            // The item view is built in code with the adapter's context and placed inside the
            // inflated card, whose elevation is set to zero.
            thumbnailView = new AlbumItemView(context, null);
            CardView itemViewCardView = (CardView) itemView.findViewById(R.id.photo_library_cardView);
            itemViewCardView.addView(thumbnailView);
            itemViewCardView.setCardElevation(0);
        }
    }

    public static final class AlbumLoadTask extends AsyncTask<Void, Void, ArrayList<AlbumItem>> {

        public final WeakReference<AlbumViewAdapter> adapterRef;
        public final boolean showSample;
        public final LibraryPickerActivity.QueryType queryType;

        public AlbumLoadTask(AlbumViewAdapter adapter, LibraryPickerActivity.QueryType type) {
            // The task holds the adapter only weakly, so it does not keep it alive. If the adapter
            // is collected, onPostExecute discards the results.
            adapterRef = new WeakReference<>(adapter);
            showSample = adapter.showSample;
            queryType = type;
        }

        @Override
        public ArrayList<AlbumItem> doInBackground(Void... params) {
            AppLogger.debug("AlbumViewAdapter", "doInBackground start");
            // SampleImageHelper.signalReady is always called, after sample files are deleted when
            // checkSampleConfig is true.
            if (SampleImageHelper.checkSampleConfig()) {
                SampleImageHelper.deleteSampleFiles();
            }
            SampleImageHelper.signalReady();

            final ArrayList<AlbumItem> albumItems = new ArrayList<>();
            List<AlbumData> albums = MediaStoreHelper.getInstance().queryAlbums(true, queryType);
            // Video queries get no sample album. With showSample true and checkSampleConfig true,
            // a placeholder with id -1 and count 0 is appended at the end. Otherwise, with
            // downloaded samples, an album using the sentinel id and the downloaded count is
            // appended and then moved forward.
            if (queryType != LibraryPickerActivity.QueryType.VIDEO) {
                if (showSample && SampleImageHelper.checkSampleConfig()) {
                    albums.add(new AlbumData(-1, "Perfect Sweet Makeup Sample", 0, new FileInfo(), -1, null, 0, true));
                } else if (SampleImageHelper.getDownloadedSampleCount() > 0) {
                    albums.add(new AlbumData(SampleImageHelper.getSentinelId(),
                            "Perfect Sweet Makeup Sample",
                            SampleImageHelper.getDownloadedSampleCount(),
                            new FileInfo(SampleImageHelper.getFirstSampleId()), -1, null, 0, false));
                    moveSpecialAlbumsToFront(albums);
                }
            }

            for (AlbumData item : albums) {
                final AlbumItem albumItem = new AlbumItem(item);
                AppLogger.debug("AlbumViewAdapter", "album name:" + albumItem.name + " album id:" + albumItem.albumId);
                albumItems.add(albumItem);
            }
            AppLogger.debug("AlbumViewAdapter", "doInBackground end");
            return albumItems;
        }

        @Override
        public void onPostExecute(ArrayList<AlbumItem> albumItems) {
            AlbumViewAdapter adapter = adapterRef.get();
            if (adapter != null) {
                // Runs on the main thread. The whole list is replaced, so notifyDataSetChanged
                // refreshes every row.
                adapter.items.clear();
                adapter.items.addAll(albumItems);
                AppLogger.debug("AlbumViewAdapter", "mAlbumList size:" + adapter.items.size());
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Puts the app album first and the sample album second.
         */
        public final void moveSpecialAlbumsToFront(final List<AlbumData> albums) {
            // The keys only label the two albums. Names are compared ignoring case, and the scan
            // stops once both are found. The sample album goes to index 0 first, and then the app
            // album is inserted ahead of it. For example, [A, Sample, B, App] becomes [Sample, A,
            // B, App] and then [App, Sample, A, B].
            final String pfAlbum = "1", pfSampleAlbum = "2";
            final Map<String, AlbumData> specialAlbums = new HashMap<>();
            for (int i = 0; i < albums.size(); i++) {
                if ("Perfect Sweet Makeup".equalsIgnoreCase(albums.get(i).getName())) {
                    specialAlbums.put(pfAlbum, albums.get(i));
                } else if ("Perfect Sweet Makeup Sample".equalsIgnoreCase(albums.get(i).getName())) {
                    specialAlbums.put(pfSampleAlbum, albums.get(i));
                }
                if (specialAlbums.size() == 2) {
                    break;
                }
            }
            AlbumData pfSampleData = specialAlbums.get(pfSampleAlbum);
            if (pfSampleData != null) {
                albums.remove(pfSampleData);
                albums.add(0, pfSampleData);
            }
            AlbumData pfData = specialAlbums.get(pfAlbum);
            if (pfData != null) {
                albums.remove(pfData);
                albums.add(0, pfData);
            }
        }
    }
    public static final class AlbumDividerDecoration extends RecyclerView.ItemDecoration {

        public int dividerHeight;
        public Paint dividerPaint;

        public AlbumDividerDecoration(int height) {
            // height is a dimension resource id, turned here into pixels.
            dividerHeight = (int) ResourceUtils.getDimension(height);
            this.dividerPaint = new Paint();
            dividerPaint.setColor(ResourceUtils.getColor(R.color.main_top_divider_line_color));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                float top = view.getBottom();
                // Each band starts at the child's bottom and is half the divider height tall.
                // getItemOffsets reserves half the height in integer pixels, so a 3-pixel height
                // gives a 1-pixel gap and a 1.5-pixel band.
                float bottom = view.getBottom() + dividerHeight / 2F;
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = dividerHeight / 2;
        }
    }
}
