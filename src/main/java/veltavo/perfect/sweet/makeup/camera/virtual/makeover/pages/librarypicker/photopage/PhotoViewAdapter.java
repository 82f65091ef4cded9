/*
 * Backs a photo-picker grid: loadAlbum queries an album's files on the shared executor in
 * PhotoLoadTask, whose onPostExecute rebuilds the list on the main thread and may put a
 * DEFAULT_ENTRY header row for the ad banner at position 0. Binding gives header and photo rows
 * different view types; photo rows start thumbnail tasks and show selection, select-mode and
 * zoom-button state. The ad listener, the scroll listener and the ad methods share the adLoaded
 * and adImpressed flags. Call destroy when the grid goes away to release the ad controller and
 * detach the scroll listener.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.photopage;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSelectPhotoEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.libraryview.ItemViewTag;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdEventListener;

import com.pf.common.utility.Log;
import com.lanroRel.AdInstance;

import app.ids.MediaStoreHelper;
import app.util.CollectionUtils;
import app.util.ResourceUtils;
import app.util.ViewThrottler;
import app.content.AppLogger;
import app.threading.PfThreadPoolExecutor;
import app.library.item.LibraryItemView;
import app.library.item.MediaItemPlaceholder;
import app.library.model.ThumbnailLoadTask;
import app.library.model.ItemViewState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Implements AdConfig.ServerCallback so that initAd can pass this adapter to the AdController,
 * which can then call onServerCallback.
 */
public final class PhotoViewAdapter extends RecyclerView.Adapter<PhotoViewAdapter.ViewHolder> implements AdConfig.ServerCallback {
    /**
     * Rows whose entry is the DEFAULT_ENTRY sentinel get TYPE_HEADER; every other row is a photo.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PHOTO = 1;

    /**
     * Album entries, sometimes preceded by DEFAULT_ENTRY; PhotoLoadTask replaces the whole
     * contents on the main thread and clearPhotos empties it.
     */
    private final List<MediaItemPlaceholder> photos;
    private final PhotoView photoView;
    /**
     * Holds each file at most once, because addSelected checks contains first; setSelectMode
     * empties it.
     */
    private final ArrayList<FileInfo> selectedFiles;
    private final ThreadPoolExecutor executor;
    private final Activity activity;
    private final FrameLayout headerView;

    /**
     * initAd, onAdLoaded and loadAd set adLoaded and refreshAd clears it; adImpressed marks an
     * impression whose show event has not been sent yet.
     */
    private boolean selectMode, checkable, adLoaded, adEnabled, adImpressed;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private AdController adController;
    private final AdEventListener adListener = new AdEventListener() {
        @Override
        public void onAdLoaded(int logic) {
            adLoaded = true;
            Log.debug("PickerBanner", "onAdLoaded");
        }

        @Override
        public void onRejectLoad(int logic) {
            Log.debug("PickerBanner", "onRejectLoad");
        }

        @Override
        public void onAdLoadFailed(int logic) {
            Log.debug("PickerBanner", "onAdLoadFailed");
        }

        @Override
        public void onAdClick(int logic) {
            Log.debug("PickerBanner", "onAdClick");
            new YMKSelectPhotoEvent.SelectPhotoBuilder(YMKSelectPhotoEvent.Operation.AD_TILE, YMKSelectPhotoEvent.Page.NONE).send();
            // After a tile click the click event is sent and a fresh primary ad is requested.
            adController.reloadPrimaryAd();
        }

        @Override
        public void onAdImpression() {
            Log.debug("PickerBanner", "onAdImpression");
            adImpressed = true;
            // The show event is sent only while the header row is on screen; otherwise adImpressed
            // stays true and the scroll listener sends the event later.
            if (photoView.getFirstVisiblePosition() == 0) {
                new YMKSelectPhotoEvent.SelectPhotoBuilder(YMKSelectPhotoEvent.Operation.AD_SHOW, YMKSelectPhotoEvent.Page.NONE)
                        .withAdType("tile").send();
                Log.debug("AdImpression", "send tile show in onAdImpression");
                adImpressed = false;
            }
        }

        @Override
        public void onAdShow(int logic) {
            Log.debug("PickerBanner", "onAdShow");
        }

        @Override
        public void onAdExpired(int logic) {
            Log.debug("PickerBanner", "onAdExpired");
        }

        @Override
        public void onServerCallback() {
            android.util.Log.d("ServerCallback", "PhotoViewAdapter mNativeAdCallback");
            loadAd();
        }
    };
    /**
     * Sends a deferred impression event once the grid scrolls back to the header, then clears the
     * flag so each impression is reported at most once.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (adImpressed && photoView.getFirstVisiblePosition() == 0) {
                new YMKSelectPhotoEvent.SelectPhotoBuilder(YMKSelectPhotoEvent.Operation.AD_SHOW, YMKSelectPhotoEvent.Page.NONE)
                        .withAdType("tile").send();
                Log.debug("AdImpression", "send tile show in onScroll");
                adImpressed = false;
            }
        }
    };

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * @param useHiResImages whether the ad header may be shown
     * @param taskExecutor executor for album and thumbnail loading
     */
    public PhotoViewAdapter(final Activity activity, final PhotoView photoView, boolean useHiResImages, PfThreadPoolExecutor taskExecutor) {
        this.activity = activity;
        this.photoView = photoView;
        this.executor = taskExecutor;
        this.photos = new ArrayList<>();
        selectedFiles = new ArrayList<>();
        // Feeds canShowAd, which decides whether PhotoLoadTask adds the header row.
        adEnabled = useHiResImages;
        photoView.addOnScrollListener(scrollListener);
        // Inflated once with attachToRoot false, so the same view can be handed to the header
        // holder in onCreateViewHolder.
        headerView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.library_photo_banner_header, photoView, false);

        // When ads are disabled adController stays null; canShowAd then returns false, so no
        // header row is added and the header branch of onBindViewHolder never runs.
        if (AdController.isAdEnabled()) {
            initAd();
        }
    }

    /**
     * Cancels a running thumbnail task with interruption and clears the reference, so a rebound
     * view does not receive the previous item's bitmap.
     */
    private static void cancelItemLoad(LibraryItemView view) {
        if (view != null && view.thumbnailLoadTask != null) {
            view.thumbnailLoadTask.cancel(true);
            view.thumbnailLoadTask = null;
        }
    }

    private void onItemClicked(ViewHolder view, View v) {
        final int position = view.getAdapterPosition();
        // getAdapterPosition is negative while the holder is removed or waiting for layout, so
        // such clicks are dropped instead of passing an invalid index.
        if (position < 0) {
            return;
        }

        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    private boolean onItemLongClicked(ViewHolder view, View v) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(view.getAdapterPosition());
        }
        // Returning true consumes the long press.
        return true;
    }

    private void bindItem(LibraryItemView v, MediaItemPlaceholder placeholder) {
        // On a view's first bind it has no item state yet, so the placeholder is marked Init and
        // bound before bindPhotoItem compares ids and states.
        if (v.getItem() == null) {
            placeholder.setState(ItemViewTag.ItemState.Init);
            v.bindItem(placeholder);
        }
        bindPhotoItem(v, placeholder);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Any switch of select mode, on or off, drops the current selection.
        selectedFiles.clear();
    }

    /**
     * Screen width minus the view margin on both sides and one column gap; with 1080 px, a 16 px
     * margin and an 8 px gap this gives 1080 - 32 - 8 = 1040. Any exception yields 0. initAd
     * passes the result into the ad parameters.
     */
    private int computeItemWidth() {
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            int marginAll = 2 * ResourceUtils.getDimensionPixelSize(R.dimen.photo_picker_photo_view_margin);
            int columnSpace = ResourceUtils.getDimensionPixelSize(R.dimen.photo_picker_photo_item_space);

            return outMetrics.widthPixels - marginAll - columnSpace;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @return the item at position, or the empty entry when there are no items
     */
    public MediaItemPlaceholder getPhoto(int position) {
        // An empty list gives EMPTY_ENTRY, so getItemId does not throw on empty; an out-of-range
        // index on a non-empty list still throws from get.
        if (photos.isEmpty())
            return MediaItemPlaceholder.EMPTY_ENTRY;
        return photos.get(position);
    }

    /**
     * If no ad is marked loaded, this requests one and checks the instance at once; when it is not
     * ready it returns without showing, and a later call (the listener's onServerCallback) tries
     * again. Once loaded, it re-registers the listener and shows the ad view.
     */
    public void loadAd() {
        if (!adLoaded) {
            adController.loadPrimaryAd();
            AdInstance data = adController.getAdInstance();
            if (data != null && data.isLoaded()) {
                adLoaded = true;
            } else {
                return;
            }
        }
        adController.setAdListener(adListener);
        adController.showAdView(adListener);

    }

    public void initAd() {
        Log.debug("PhotoViewAdapter", "init picker ad");
        adController = new AdController();
        adController.initAdUtils(activity, this, AdConfig.createPhotoPickerAdParams(computeItemWidth()), true);
        adController.setAdListener(adListener);
        adController.setAnimationType(AdController.AnimationType.FADE_IN);
        // Marks the ad loaded right after setup, so the first loadAd skips the request and goes
        // straight to showing.
        adLoaded = true;
    }

    /**
     * Needs the enabled flag, a controller and an ad instance, plus either permission for network
     * ads or an ad already in the instance.
     */
    private boolean canShowAd() {
        return adEnabled && adController != null && adController.getAdInstance() != null
                && (AdController.isNetworkAdAllowed() || adController.getAdInstance().hasAd());
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int type) {
        if (type == TYPE_HEADER) {
            // There is only one headerView; if it already has a parent, a blank view is returned
            // and the case is logged, because a view cannot be attached twice.
            if (headerView.getParent() != null) {
                Log.errorThrowable("fabric PhotoViewAdapter", "onCreateViewHolder(): headerView.getParent() = " + headerView.getParent(),
                        new Throwable("TYPE_HEADER, headerView's parent is not null."));
                View emptyView = new View(viewGroup.getContext());
                return new ViewHolder(emptyView);
            }
            return new ViewHolder(headerView);
        }

        // Each photo holder gets its own new LibraryItemView, so the parent check below only logs
        // an unexpected case.
        LibraryItemView photoItemView = new LibraryItemView(photoView.getContext(), null);

        if (photoItemView.getParent() != null) {
            Log.errorThrowable("fabric PhotoViewAdapter", "", new Throwable("photoItemView's parent is not null."));
        }

        return new ViewHolder(photoItemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder view, int position) {
        if (view.getItemViewType() != TYPE_HEADER) {
            // Listeners are set again on every bind through a throttler; the lambdas capture the
            // holder, so onItemClicked reads the position at click time, not at bind time.
            bindItem(view.getItemView(), getPhoto(position));

            view.getItemView().setOnClickListener(new ViewThrottler().throttleClick(clicked -> onItemClicked(view, clicked)));
            view.getItemView().setOnLongClickListener(new ViewThrottler().throttleLongClick(clicked -> onItemLongClicked(view, clicked)));
        } else {
            // The ad container is attached and shown only on the first header bind; later binds
            // leave the existing container alone.
            if (adController.getAdContainer() == null) {
                adController.setAdContainer(headerView, R.id.library_photo_ad_container);
                adController.showAdView(adListener);
            }
        }
    }

    public void pauseAd() {
        if (adController != null) {
            adController.presentAd();
        }
    }

    private void refreshAd() {
        if (adController == null) {
            return;
        }
        AdInstance data = adController.getAdInstance();
        // Only an instance that reports needsRefresh is replaced: the loaded flag is cleared, the
        // old ad cleared and a new primary ad requested. Because clearPhotos calls this, emptying
        // the grid also replaces a stale ad.
        if (data != null && data.needsRefresh()) {
            adLoaded = false;
            adController.setRefreshRequired(true);
            adController.clearAd();
            adController.setAdListener(adListener);
            adController.reloadPrimaryAd();
        }
    }

    public void clearPhotos() {
        photos.clear();
        this.notifyDataSetChanged();
        refreshAd();
    }


    /**
     * Load photos of the album
     */
    public void loadAlbum(long albumId, int position, LibraryPickerActivity.QueryType queryType) {
        AppLogger.debug("PhotoViewAdapter", "resetPhotoList albumId:" + albumId);
        // The query runs off the main thread; position is the row the grid scrolls to after the
        // new list is shown.
        new PhotoLoadTask(this, albumId, position, queryType).executeOnExecutor(executor);
    }

    public void addSelected(FileInfo fileInfo) {
        if (!selectedFiles.contains(fileInfo)) {
            selectedFiles.add(fileInfo);
        }
    }

    public void destroy() {
        // Releasing the controller and removing the scroll listener stops ad callbacks and scroll
        // events from reaching this adapter after teardown.
        if (adController != null) {
            adController.destroyAdUtils(activity);
        }
        if (photoView != null) {
            photoView.removeOnScrollListener(scrollListener);
        }
    }

    private void applySelectMode(LibraryItemView v) {
        v.setSelectIconVisible(selectMode);
    }

    private void bindSelection(LibraryItemView v, MediaItemPlaceholder placeholder) {
        // With no selection every row is simply unselected, which skips the contains lookup.
        if (!selectedFiles.isEmpty()) {
            v.setSelected(selectedFiles.contains(placeholder.getFileInfo()));
        } else {
            v.setSelected(false);
        }
    }

    private void bindPhotoItem(LibraryItemView v, MediaItemPlaceholder placeholder) {
        ItemViewState itemState = v.getItem();
        applySelectMode(v);
        bindSelection(v, placeholder);
        bindCheckable(v, placeholder);
        // If the view already shows this id and its thumbnail is loading or loaded, the load is
        // left alone, so rebinding the same item after notifyDataSetChanged does not restart it.
        // Otherwise the old task is cancelled, the new item bound and a new task started and
        // stored so it can be cancelled later.
        if (itemState.getId() == placeholder.getId()) {
            if (itemState.getState() == ItemViewTag.ItemState.Loaded || itemState.getState() == ItemViewTag.ItemState.Loading)
                return;
        }
        cancelItemLoad(v);
        v.bindItem(placeholder);
        ThumbnailLoadTask loadTask = new ThumbnailLoadTask(v, placeholder);
        loadTask.executeOnExecutor(executor);
        v.thumbnailLoadTask = loadTask;
    }

    private void bindCheckable(LibraryItemView v, MediaItemPlaceholder placeholder) {
        // The zoom button shows only when the adapter is checkable, the item allows it and select
        // mode is off.
        if (checkable && !placeholder.isUncheckable()) {
            v.setZoomButtonVisible(!selectMode);
        } else {
            v.setZoomButtonVisible(false);
        }
    }

    public static boolean isValidIndex(Collection<MediaItemPlaceholder> collection, int position) {
        // Valid only for a non-empty collection and 0 <= position < size; with size 3, position 3
        // is rejected.
        return !CollectionUtils.isEmpty(collection) && position >= 0 && position < collection.size();
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public long getItemId(int position) {
        MediaItemPlaceholder photo = getPhoto(position);
        return photo.getId();
    }

    /** The header (ad banner) row spans the whole grid width. */
    public boolean isFullSpan(int position) {
        // Lets the layout manager stretch the header row across all columns.
        return getItemViewType(position) == TYPE_HEADER;
    }

    @Override
    public int getItemViewType(int position) {
        // An identity comparison: only the DEFAULT_ENTRY instance itself counts as the header, not
        // an entry that merely equals it.
        if (isValidIndex(photos, position) && photos.get(position) == MediaItemPlaceholder.DEFAULT_ENTRY) {
            return TYPE_HEADER;
        } else {
            return TYPE_PHOTO;
        }
    }

    /**
     * Returns the adapter's own list, so changes made by the caller change the selection.
     */
    public ArrayList<FileInfo> getSelectedFiles() {
        return selectedFiles;
    }

    public boolean isHeaderAt(int position) {
        return isValidIndex(photos, position) && photos.get(position) == MediaItemPlaceholder.DEFAULT_ENTRY;
    }

    public void removeSelected(FileInfo fileInfo) {
        selectedFiles.remove(fileInfo);
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public void onServerCallback() {
        android.util.Log.d("ServerCallback", "PhotoViewAdapter onServerCallback");
        // Unlike the listener's onServerCallback, which goes through loadAd, this requests the
        // primary ad directly and assumes initAd has already created the controller.
        adController.loadPrimaryAd();
    }

    @FunctionalInterface
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    @FunctionalInterface
    public interface ItemLongClickListener {
        void onItemLongClick(int position);
    }

    /**
     * The View constructor is used for headers and leaves photoItemView null, so getItemView
     * returns null for header holders; onBindViewHolder calls it only for photo rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LibraryItemView photoItemView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder(LibraryItemView itemView) {
            super(itemView);
            photoItemView = itemView;
        }

        public LibraryItemView getItemView() {
            return photoItemView;
        }
    }

    private static final class PhotoLoadTask extends AsyncTask<Void, Void, ArrayList<MediaItemPlaceholder>> {
        /**
         * A weak reference, so a pending query does not keep the adapter alive; onPostExecute does
         * nothing once the adapter has been collected.
         */
        private final WeakReference<PhotoViewAdapter> activityRef;
        private final LibraryPickerActivity.QueryType queryType;
        private final long albumId;
        private final int scrollPosition;

        PhotoLoadTask(PhotoViewAdapter adapter, long albumId, int position, LibraryPickerActivity.QueryType queryType) {
            activityRef = new WeakReference<>(adapter);
            this.albumId = albumId;
            scrollPosition = position;
            this.queryType = queryType;
        }

        @Override
        protected ArrayList<MediaItemPlaceholder> doInBackground(Void... voids) {
            AppLogger.debug("PhotoViewAdapter", "doInBackground albumId:" + albumId);
            ArrayList<MediaItemPlaceholder> medias = new ArrayList<>();
            FileInfo[] allPhotos = MediaStoreHelper.getInstance().queryFiles(albumId, queryType);
            for (FileInfo photo : allPhotos) {
                // Each queried file gets its own placeholder, in query order.
                medias.add(new MediaItemPlaceholder(-1L, photo));
            }
            return medias;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaItemPlaceholder> mediaIDs) {
            PhotoViewAdapter adapter = activityRef.get();
            if (adapter != null) {
                // Clearing, the optional header, addAll and notify all run on the main thread in
                // one step; when the header is added, every photo position is shifted by one.
                adapter.photos.clear();
                if (adapter.canShowAd()) {
                    adapter.photos.add(MediaItemPlaceholder.DEFAULT_ENTRY);
                }
                adapter.photos.addAll(mediaIDs);
                AppLogger.debug("PhotoViewAdapter", "mPhotoList size:" + adapter.photos.size());
                adapter.notifyDataSetChanged();

                if (adapter.photoView != null && adapter.photoView.getLayoutManager() != null) {
                    // Scrolls after notifyDataSetChanged so the requested position points into the
                    // new list.
                    adapter.photoView.getLayoutManager().scrollToPosition(scrollPosition);
                }
            }
        }
    }
}
