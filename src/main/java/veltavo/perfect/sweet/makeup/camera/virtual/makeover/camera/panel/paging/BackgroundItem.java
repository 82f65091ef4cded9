/*
 * Models the entries of a background picker as FlexibleAdapter items that only a BackgroundAdapter
 * can bind. BaseBackgroundItem does the shared binding: it wires touch and click handlers to the
 * adapter, picks the "none" and photo-pick slots by position, and for FREE and PREMIUM entries
 * tracks an in-place download state that both bind-time progress and user clicks update. Remote
 * items hold either a downloaded BackgroundInfo or a BackgroundMetadata placeholder, and fetchItem
 * loads the info on demand. Subclasses fix the Type, the availability and the premium badges, each
 * calling the base bind first and then overriding what it showed.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import background.BackgroundInfo;
import background.BackgroundMetadata;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import app.util.CollectionUtils;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.DownloadKey;
import com.pf.common.utility.Log;

import checks.Preconditions2;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.File;
import java.util.List;
import java.util.Objects;

import io.reactivex.Observable;

public interface BackgroundItem {
    @NonNull
    String getGuid();

    boolean isAvailable();

    Type getType();

    String getPath();

    Bitmap getBitmap();

    /**
     * Selects the branch in BaseBackgroundItem.bindViewHolder; only FREE and PREMIUM take part in
     * download tracking.
     */
    enum Type {
        BUILD_IN,
        PREMIUM,
        FREE,
        PHOTO_PICK,
        CUSTOM
    }

    /**
     * UNKNOWN stays in place until a FREE or PREMIUM bind replaces it, so for the other types a
     * click only logs.
     */
    enum InPlaceDownloadState {
        UNKNOWN,
        CAN_DOWNLOAD,
        DOWNLOADING,
        DOWNLOAD_COMPLETED,
    }

    abstract class BaseBackgroundItem extends AbstractFlexibleItem<BackgroundItemViewHolder> implements BackgroundItem {
        public final String guid;
        /**
         * Mutable and kept across rebinds; bindViewHolder and onItemClicked both write it.
         */
        public InPlaceDownloadState mState = InPlaceDownloadState.UNKNOWN;

        @Override
        public int getLayoutRes() {
            return R.layout.background_item;
        }

        @Override
        public BackgroundItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> flexibleAdapter) {
            return new BackgroundItemViewHolder(view, flexibleAdapter);
        }

        public BaseBackgroundItem(@NonNull String guid) {
            // Throws NullPointerException at construction for a null guid, which lets getGuid keep
            // its @NonNull promise.
            this.guid = Objects.requireNonNull(guid);
        }

        @Override
        @NonNull
        public String getGuid() {
            return guid;
        }

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public String getPath() {
            return "";
        }

        @Override
        public Bitmap getBitmap() {
            return null;
        }

        @Override
        public boolean equals(Object o) {
            // Identity equality: two items with the same guid stay distinct to the adapter; the
            // Object hashCode keeps equals and hashCode consistent.
            return this == o;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        public boolean isPremium() {
            return false;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, BackgroundItemViewHolder holder, int position,
                List<Object> list) {
            // The cast is required because binding reads the adapter's touchListener, selectedKeys
            // and mItemClickListener.
            if (!(flexibleAdapter instanceof BackgroundAdapter)) {
                throw new IllegalArgumentException("Incompatible adapter! Need " + BackgroundAdapter.class.getSimpleName()
                        + " but get " + flexibleAdapter.getClass().getSimpleName());
            }
            BackgroundAdapter adapter = (BackgroundAdapter) flexibleAdapter;
            // The position is captured at bind time, so both handlers stay tied to it until the
            // holder is rebound.
            holder.itemView.setOnTouchListener((v, event) -> onItemTouch(adapter, position, v, event));
            // Position 0 is the "none" slot, and the photo-pick overlay appears only for a
            // PHOTO_PICK item at position 1.
            holder.setNoneVisible(position == 0);
            holder.setPhotoPickVisible(getType() == Type.PHOTO_PICK && position == 1);
            holder.setImageTag(position);
            holder.bindItem(this);
            switch (getType()) {
                case FREE:
                case PREMIUM:
                    // Recomputed from availability on every bind, so a DOWNLOADING set by a click
                    // reverts unless a running task is found below.
                    mState = isAvailable() ? InPlaceDownloadState.DOWNLOAD_COMPLETED : InPlaceDownloadState.CAN_DOWNLOAD;
                    holder.bindDownloadState(mState);
                    if (position != 0) {
                        // Looks up an in-flight download by guid; null means nothing is running
                        // and the state from availability stands.
                        final DownloadTask task = DownloadUnits.getUnit(DownloadKey.StringKey.of(getGuid()));
                        if (task != null) {
                            holder.setDownloadingState();
                            mState = InPlaceDownloadState.DOWNLOADING;
                            holder.showDownloading();
                            // Subscribes only when the guid is not yet in selectedKeys. Progress
                            // is delivered on the Android main thread because it updates views,
                            // errors are only logged, and the subscription is handed to the
                            // adapter with the guid.
                            if (!adapter.selectedKeys.contains(getGuid())) {
                                adapter.onDownloadSelected(task.observeOn(
                                        progress -> {
                                            onDownloadProgress(holder, progress.getProgress());
                                        }, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(filePair -> { }, e -> Log.warnThrowable("BackgroundItem", "download", e)), getGuid());
                            }  else if (!CollectionUtils.isEmpty(list) && list.get(0) instanceof Double) {
                                holder.setDownloadingState();
                                // A Double payload from a partial rebind is read as a fraction:
                                // 0.42 gives 42, and 1.0 gives 100, which marks the item
                                // completed.
                                final int progress = (int) (((double) list.get(0)) * 100d);
                                if (progress >= 100) {
                                    mState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
                                    holder.showCompleted();
                                }
                                holder.updateProgress(progress);
                            }
                        }
                    }
                // FREE and PREMIUM have no break and fall through here, so every type gets the
                // click listener.
                case BUILD_IN:
                case CUSTOM:
                case PHOTO_PICK:
                default:
                    holder.itemView.setOnClickListener(v -> onItemClicked(adapter, position, holder, v));
            }
        }

        private void onDownloadProgress(BackgroundItemViewHolder holder, double progress) {
            // Progress is a fraction: 0.5 shows 50, and any value of 1 or more also switches the
            // state to DOWNLOAD_COMPLETED.
            holder.updateProgress((int) (progress * 100d));
            if (progress >= 1) {
                mState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
                holder.showCompleted();
            }
        }

        private void onItemClicked(BackgroundAdapter adapter, int position, BackgroundItemViewHolder holder, View v) {
            // The adapter's listener is told of every click, whatever the download state.
            if (adapter.mItemClickListener != null) {
                adapter.mItemClickListener.onItemClick(v, position);
            }
            // Clicks toggle CAN_DOWNLOAD and DOWNLOADING on the view only; UNKNOWN and
            // DOWNLOAD_COMPLETED leave the state unchanged.
            switch (mState) {
                case UNKNOWN:
                    Log.debug("BaseItem", "state " + mState);
                    break;
                case CAN_DOWNLOAD:
                    mState = InPlaceDownloadState.DOWNLOADING;
                    holder.showDownloading();
                    break;
                case DOWNLOADING:
                    mState = InPlaceDownloadState.CAN_DOWNLOAD;
                    holder.showDownloadIdle();
                    break;
                case DOWNLOAD_COMPLETED:
                    Log.debug("BaseItem", "from StateDownloadCompleted to StateDownloadCompleted");
            }
        }

        public static boolean onItemTouch(BackgroundAdapter adapter, int position, View view, MotionEvent event) {
            // Per View.OnTouchListener, the returned value tells Android whether the touch was
            // consumed.
            return adapter.touchListener.onTouch(view, event, position);
        }
    }

    /**
     * Built from a placeholder it starts unavailable until fetchItem loads its info; built from a
     * BackgroundInfo it is available at once.
     */
    class FreeBackgroundItem extends RemoteBackgroundItem {

        public FreeBackgroundItem(@NonNull BackgroundMetadata placeholder) {
            super(placeholder);
        }

        public FreeBackgroundItem(@NonNull BackgroundInfo backgroundInfo) {
            super(backgroundInfo);
        }


        @Override
        public Type getType() {
            return Type.FREE;
        }
    }

    class PremiumBackgroundItem extends RemoteBackgroundItem {
        public PremiumBackgroundItem(@NonNull BackgroundInfo backgroundInfo) {
            super(backgroundInfo);
        }

        public PremiumBackgroundItem(@NonNull BackgroundMetadata placeholder) {
            super(placeholder);
        }

        @Override
        public boolean isPremium() {
            return true;
        }

        @Override
        public Type getType() {
            return Type.PREMIUM;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, BackgroundItemViewHolder holder, int position,
                List<Object> list) {
            // The base bind (RemoteBackgroundItem) first hides the badge and shop button; the
            // lines below show them again where needed.
            super.bindViewHolder(flexibleAdapter, holder, position, list);
            BackgroundAdapter adapter = (BackgroundAdapter) flexibleAdapter;
            // The badge shows whenever checkPurchaseState() is false; the shop button also
            // requires that this is the adapter's selected position.
            holder.setPremiumVisible(!IAPInfo.getInstance().checkPurchaseState());
            holder.setShopButtonVisible(position == adapter.getSelectedPosition() && !IAPInfo.getInstance().checkPurchaseState());
        }
    }

    /**
     * Keeps the base defaults: unavailable, an empty path and a null bitmap.
     */
    class BuildInResourceItem extends BaseBackgroundItem {
        public BuildInResourceItem(@NonNull String guid) {
            super(guid);
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }
    }

    /**
     * Same behavior as BuildInResourceItem: reports BUILD_IN and keeps the base defaults.
     */
    class BuildInNamedItem extends BaseBackgroundItem {

        public BuildInNamedItem(@NonNull String guid) {
            super(guid);
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }
    }
    /**
     * Always built from a BackgroundInfo, so item is set and fetchItem returns it immediately.
     */
    class BuildInServerItem extends RemoteBackgroundItem {

        public BuildInServerItem(@NonNull BackgroundInfo placeholder) {
            super(placeholder);
        }

        @Override
        public String getPath() {
            return item.getThumbnailPath();
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, BackgroundItemViewHolder holder, int position,
                List<Object> list) {
            super.bindViewHolder(flexibleAdapter, holder, position, list);
            // BUILD_IN never enters the download branch, so the completed look is set here after
            // the base bind.
            holder.showCompleted();
        }
    }

    class PhotoPickBackgroundItem extends BaseBackgroundItem {
        /**
         * May be null; the constructor does not check it.
         */
        public final Bitmap bitmap;
        public PhotoPickBackgroundItem(@NonNull String guid, Bitmap customBackground) {
            super(guid);
            bitmap = customBackground;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, BackgroundItemViewHolder holder, int position,
                List<Object> list) {
            super.bindViewHolder(flexibleAdapter, holder, position, list);
            holder.showCompleted();
        }

        @Override
        public Type getType() {
            return Type.PHOTO_PICK;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    class CustomBackgroundItem extends RemoteBackgroundItem {

        /**
         * Decides both isPremium and whether the premium badge and shop button can appear.
         */
        public final boolean locked;
        public final long timestamp;
        public CustomBackgroundItem(@NonNull BackgroundInfo info, boolean locked, long timestamp) {
            super(info);
            this.locked = locked;
            this.timestamp = timestamp;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, BackgroundItemViewHolder holder, int position,
                List<Object> list) {
            super.bindViewHolder(flexibleAdapter, holder, position, list);
            holder.showCompleted();
            BackgroundAdapter adapter = (BackgroundAdapter) flexibleAdapter;
            holder.setPremiumVisible(locked && !IAPInfo.getInstance().checkPurchaseState());
            holder.setShopButtonVisible(locked && position == adapter.getSelectedPosition() && !IAPInfo.getInstance().checkPurchaseState());
        }

        public long getLastModified() {
            // Per java.io.File, this returns 0 when the thumbnail file is missing or cannot be
            // read.
            return new File(getPath()).lastModified();
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public Type getType() {
            return Type.CUSTOM;
        }

        @Override
        public boolean isPremium() {
            return locked;
        }
    }

    class RemoteBackgroundItem extends BaseBackgroundItem implements IExpandable<BackgroundItemViewHolder, BaseBackgroundItem> {
        /**
         * Null until fetched when built from a placeholder; placeholder is null when built from an
         * info.
         */
        public BackgroundInfo item;

        public BackgroundMetadata placeholder;

        public RemoteBackgroundItem(@NonNull BackgroundMetadata placeholder) {
            super(placeholder.guid);
            this.placeholder = placeholder;
        }

        public RemoteBackgroundItem(@NonNull BackgroundInfo backgroundInfo) {
            super(backgroundInfo.guid);
            item = backgroundInfo;
        }

        @Override
        public Type getType() {
            return null;
        }

        @Override
        public List<BaseBackgroundItem> getSubItems() {
            // Implements IExpandable only nominally: there are no sub-items, the level is 0, it is
            // never expanded, and setExpanded ignores its argument.
            return null;
        }

        @Override
        public int getExpansionLevel() {
            return 0;
        }

        @Override
        public String getPath() {
            // Prefers the fetched info's thumbnail and falls back to the placeholder's before
            // fetching.
            return item != null ? item.getThumbnailPath() : placeholder.thumbnail;
        }

        @Override
        public boolean isExpanded() {
            return false;
        }

        @Override
        public void setExpanded(boolean b) {
        }

        public Observable<BackgroundInfo> fetchItem() {
            final Observable<BackgroundInfo> onNetwork;

            // checkNotNull guards subclasses whose isAvailable returns true regardless of item.
            if (isAvailable()) {
                onNetwork = Observable.just((BackgroundInfo) Preconditions2.checkNotNull(item));
            } else {
                // The lookup is deferred until subscription and runs on the database query
                // scheduler; doOnNext stores the result, after which isAvailable turns true and
                // getPath switches to the info thumbnail.
                onNetwork = Observable.fromCallable(() -> PanelDataCenter.getTemplateById(NetworkTaskHelper.getDefaultPolicy(), getGuid()))
                        .subscribeOn(app.ids.YmkDatabase.queryScheduler)
                        .doOnNext(this::setItem);
            }
            return onNetwork;
        }

        @Override
        public boolean isAvailable() {
            // Availability simply means an info is held; subclasses override this to report true.
            return item != null;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, BackgroundItemViewHolder holder, int position,
                List<Object> list) {
            super.bindViewHolder(flexibleAdapter, holder, position, list);
            // Clears the badges left on a recycled holder; subclasses that need them set them
            // again after this call.
            holder.setPremiumVisible(false);
            holder.setShopButtonVisible(false);
        }

        private void setItem(BackgroundInfo item) throws Exception {
            this.item = item;
        }
    }


}
