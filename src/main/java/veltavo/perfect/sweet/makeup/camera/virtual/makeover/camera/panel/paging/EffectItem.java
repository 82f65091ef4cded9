/*
 * Builds the rows of a camera effect grid shown through a FlexibleAdapter: dividers, single
 * effects and expandable effect packs, each reporting a type, a guid, a thumbnail URL and a title.
 * Every item class extends BaseEffectItem, which binds the row into a CameraLookItemViewHolder2,
 * requires the adapter to be an EffectAdapter and keeps a per-item InPlaceDownloadState. For free
 * and premium items, binding derives that state from isAvailable. When a download task already
 * exists for the guid, binding either subscribes to the task's progress through the adapter or
 * applies a progress value passed in the bind payload. Clicks go first to the adapter's item click
 * listener and then toggle the item's download state.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import app.effect.EffectPackInfo;
import app.effect.EffectPackItemInfo;
import app.effect.EffectPackItemMetadata;
import app.effect.EffectPackMetadata;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.JsonUtils;
import com.pf.common.network.DownloadKey;
import com.pf.common.utility.Log;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;
import java.util.Objects;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;

public interface EffectItem {

    /**
     * States of the inline download control; bindViewHolder assigns them to free and premium
     * items, and onItemClick toggles between CAN_DOWNLOAD and DOWNLOADING.
     */
    enum InPlaceDownloadState {
        /**
         * We don't know whether the item is downloaded or not
         */
        UNKNOWN,

        /**
         * Assigned during binding when a free or premium item's isAvailable returns false.
         */
        CAN_DOWNLOAD,

        /**
         * After the user click the download button
         */
        DOWNLOADING,

        /**
         * After the downloading completed
         */
        DOWNLOAD_COMPLETED,
    }

    enum Type {
        BUILD_IN,
        PREMIUM,
        FREE,
        DIVIDER
    }

    /**
     * Read by BaseEffectItem.bindViewHolder to decide whether the row gets download handling.
     */
    Type getType();

    @NonNull
    String getGuid();

    String getImageUrl();

    boolean isAvailable();

    boolean isExpandable();

    /**
     * The empty guid passes the base constructor's non-null check.
     */
    class DividerItem extends BaseEffectItem {

        public DividerItem() {
            super("");
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_divider_grid_item;
        }

        @Override
        public Type getType() {
            return Type.DIVIDER;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, CameraLookItemViewHolder2 holder, int position, List<Object> list) {
            // Does not call super, so a divider gets no touch or click listener, title or download
            // state; it only hides the holder's items.
            holder.setItemsHidden(true);
        }
    }

    /**
     * Holds either a local effect (collection plus effect) or remote metadata only, depending on
     * the constructor; the fields the chosen constructor does not set stay null.
     */
    class StoreItem extends BaseEffectItem {

        public EffectPackInfo collection;
        public EffectPackItemInfo effect;
        /**
         * Set only by the metadata constructor.
         */
        public EffectPackItemMetadata storeItem;

        public StoreItem(@NonNull EffectPackInfo collection, @NonNull EffectPackItemInfo effect) {
            super(effect.guid);
            this.collection = collection;
            this.effect = effect;
        }

        public StoreItem(@NonNull EffectPackItemMetadata storeItem) {
            super(storeItem.guid);
            this.storeItem = storeItem;
        }

        @Override
        public boolean isAvailable() {
            // Only items built from a collection and effect report available; for free and premium
            // subclasses this makes binding start at DOWNLOAD_COMPLETED, while metadata-only items
            // start at CAN_DOWNLOAD.
            return null != effect;
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }
    }

    class BuiltInItem extends StoreItem {

        public BuiltInItem(@NonNull EffectPackInfo collection, @NonNull EffectPackItemInfo effect) {
            super(collection, effect);
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }

        @Override
        public String getImageUrl() {
            // effect is never null here, because the only constructor takes a non-null effect.
            return effect.getThumbnailPath();
        }

        @Override
        public String getTitle() {
            return effect.getNameResolver().getLocalizedName();
        }
    }

    class FreeItem extends StoreItem {

        public FreeItem(@NonNull EffectPackInfo collection, @NonNull EffectPackItemInfo effect) {
            super(collection, effect);
        }

        public FreeItem(@NonNull EffectPackItemMetadata storeItem) {
            super(storeItem);
        }

        @Override
        public Type getType() {
            return Type.FREE;
        }

        @Override
        public String getImageUrl() {
            // Uses the local effect's thumbnail when one exists, otherwise the metadata thumbnail.
            return null != effect ? effect.getThumbnailPath() : storeItem.thumbnail;
        }

        @Override
        public String getTitle() {
            return null != effect ? effect.getNameResolver().getLocalizedName() : storeItem.title;
        }
    }

    class PremiumItem extends StoreItem {

        public PremiumItem(@NonNull EffectPackInfo collection, @NonNull EffectPackItemInfo effect) {
            super(collection, effect);
        }

        public PremiumItem(@NonNull EffectPackItemMetadata storeItem) {
            super(storeItem);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_effect_pink_grid_item_effect;
        }

        @Override
        public Type getType() {
            return Type.PREMIUM;
        }

        @Override
        public String getImageUrl() {
            return null != effect ? effect.getThumbnailPath() : storeItem.thumbnail;
        }

        @Override
        public String getTitle() {
            return null != effect ? effect.getNameResolver().getLocalizedName() : storeItem.title;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, CameraLookItemViewHolder2 holder, int position, List<Object> list) {
            super.bindViewHolder(flexibleAdapter, holder, position, list);
            EffectAdapter adapter = (EffectAdapter) flexibleAdapter;
            View shopBtn = holder.itemView.findViewById(R.id.shopButton);
            if (null != shopBtn) {
                // The shop button appears only on the adapter's selected position, and only while
                // checkPurchaseState returns false. A layout without the button is skipped by the
                // null check.
                shopBtn.setVisibility(position == adapter.getSelectedPosition() && !IAPInfo.getInstance().checkPurchaseState() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Pack row that can expand into subItems; built from either a local collection or pack
     * metadata, and the other field stays null.
     */
    class ExpandableItem extends BaseEffectItem implements IExpandable<CameraLookItemViewHolder2, BaseEffectItem> {

        public EffectPackInfo collection;
        public EffectPackMetadata pack;
        /**
         * The list given to the constructor is stored as the reference, so later changes to it by
         * the caller show up in getSubItems.
         */
        public final List<BaseEffectItem> subItems;
        /**
         * Changed through setExpanded; read by getVisibleSubItemCount and by every bind of this
         * row and its subclasses.
         */
        public boolean expanded;

        public ExpandableItem(@NonNull EffectPackInfo collection, @NonNull List<BaseEffectItem> subItems) {
            super(collection.guid);
            this.collection = collection;
            this.subItems = subItems;
        }

        public ExpandableItem(@NonNull EffectPackMetadata pack, @NonNull List<BaseEffectItem> subItems) {
            super(pack.guid);
            this.pack = pack;
            this.subItems = subItems;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_effect_pack_grid_item;
        }

        @Override
        public Type getType() {
            return null;
        }

        @Override
        public String getImageUrl() {
            // Local collection thumbnail first; metadata-only packs fall back to pack.thumbnail.
            return null != collection ? collection.getThumbnailPath() : pack.thumbnail;
        }

        @Override
        public String getTitle() {
            return null != collection ? collection.getNameResolver().getLocalizedName() : pack.name;
        }

        @Override
        public int getExpansionLevel() {
            return 0;
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }

        @Override
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        /**
         * Counts sub-items only while expanded. For example, an expanded pack with 5 sub-items
         * gives 5, and the same pack collapsed gives 0; an empty list also gives 0.
         */
        public int getVisibleSubItemCount() {
            int size = 0;
            if (isExpanded()) {
                if (!CollectionUtils.isEmpty(getSubItems())) {
                    size = getSubItems().size();
                }
            }
            return size;
        }

        @Override
        public boolean isAvailable() {
            // Only packs built from a local collection count as available; metadata-only packs do
            // not.
            return null != this.collection;
        }

        @Override
        public boolean isExpandable() {
            return true;
        }

        @Override
        public List<BaseEffectItem> getSubItems() {
            return subItems;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, CameraLookItemViewHolder2 holder, int position, List<Object> list) {
            super.bindViewHolder(flexibleAdapter, holder, position, list);
            // The layout must contain backCollection, because the view is used without a null
            // check. The back control shows only while expanded.
            holder.itemView.findViewById(R.id.backCollection).setVisibility(isExpanded() ? View.VISIBLE : View.GONE);
            // The thumbnail name is hidden while expanded, the reverse of the back control above.
            holder.setThumbNameVisibility(isExpanded() ? View.GONE : View.VISIBLE);
        }
    }

    class BuiltInCollectionItem extends ExpandableItem {

        public BuiltInCollectionItem(@NonNull EffectPackInfo collection, @NonNull List<BaseEffectItem> subItems) {
            super(collection, subItems);
        }

        @Override
        public boolean isAvailable() {
            // Built-in packs are treated as present without checking the collection.
            return true;
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }

        @Override
        public String getImageUrl() {
            return collection.getThumbnailPath();
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, CameraLookItemViewHolder2 holder, int position, List<Object> list) {
            super.bindViewHolder(flexibleAdapter, holder, position, list);
            // Runs after the base binding, so built-in packs always show the completed download
            // UI.
            holder.showDownloadCompleted();
        }
    }

    class FreeCollectionItem extends ExpandableItem {

        public FreeCollectionItem(@NonNull EffectPackInfo collection, @NonNull List<BaseEffectItem> subItems) {
            super(collection, subItems);
        }

        public FreeCollectionItem(@NonNull EffectPackMetadata packInfo, @NonNull List<BaseEffectItem> subItems) {
            super(packInfo, subItems);
        }

        @Override
        public Type getType() {
            return Type.FREE;
        }
    }

    class PremiumCollectionItem extends ExpandableItem {

        public PremiumCollectionItem(@NonNull EffectPackInfo collection, @NonNull List<BaseEffectItem> subItems) {
            super(collection, subItems);
        }

        public PremiumCollectionItem(@NonNull EffectPackMetadata packInfo, @NonNull List<BaseEffectItem> subItems) {
            super(packInfo, subItems);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_effect_pack_pink_grid_item;
        }

        @Override
        public Type getType() {
            return Type.PREMIUM;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, CameraLookItemViewHolder2 holder, int position, List<Object> list) {
            super.bindViewHolder(flexibleAdapter, holder, position, list);
            // The hot-sale badge shows only on a collapsed pack while checkPurchaseState returns
            // false.
            holder.setHotSaleVisible(!isExpanded() && !IAPInfo.getInstance().checkPurchaseState());
        }
    }

    abstract class BaseEffectItem extends AbstractFlexibleItem<CameraLookItemViewHolder2> implements EffectItem {

        public final String guid;
        /**
         * Starts at UNKNOWN and is changed by bindViewHolder, updateDownloadProgress and
         * onItemClick. The state belongs to this item object, so it is kept across rebinds of the
         * same item.
         */
        public InPlaceDownloadState downloadState = InPlaceDownloadState.UNKNOWN;

        /**
         * @param guid must not null
         */
        public BaseEffectItem(@NonNull String guid) {
            // Fails fast with a NullPointerException on a null guid.
            Objects.requireNonNull(guid);
            this.guid = guid;
        }

        @NonNull
        @Override
        public String getGuid() {
            return guid;
        }

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public String getImageUrl() {
            return "";
        }

        public boolean isNew() {
            return false;
        }

        @Override
        public boolean isExpandable() {
            return false;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_effect_grid_item_effect;
        }

        public String getTitle() {
            return "";
        };

        @Override
        public CameraLookItemViewHolder2 createViewHolder(View view, FlexibleAdapter<IFlexible> flexibleAdapter) {
            return new CameraLookItemViewHolder2(view, flexibleAdapter);
        }

        /**
         * Sends the touch to the adapter's touchListener together with the position captured at
         * bind time.
         */
        public static boolean handleTouch(EffectAdapter adapter, int position, View view, MotionEvent event) {
            return adapter.touchListener.onTouch(view, event, position);
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> flexibleAdapter, final CameraLookItemViewHolder2 holder, final int position, List<Object> list) {
            // Other adapter types are rejected because the binding below uses EffectAdapter
            // members: touchListener, loadingPackIds and selectItem.
            if (! (flexibleAdapter instanceof EffectAdapter)) {
                throw new IllegalArgumentException("Incompatible adapter! Need " + EffectAdapter.class.getSimpleName() + " but get " + flexibleAdapter.getClass().getSimpleName());
            }
            EffectAdapter adapter = (EffectAdapter) flexibleAdapter;
            // The lambda captures the position from this bind, so a moved row reports its old
            // position until it is bound again.
            holder.itemView.setOnTouchListener((view, event) -> handleTouch(adapter, position, view, event));
            holder.setEffectItemVisible(position == 0);
            holder.setThumbTag(position);
            holder.bindItem(this);
            holder.setThumbName(getTitle());

            holder.setNewIconVisible(isNew());

            // Only FREE and PREMIUM get download handling; every other type goes to the empty
            // default.
            switch (getType()) {
                case PREMIUM:
                case FREE:

                    downloadState = isAvailable() ? InPlaceDownloadState.DOWNLOAD_COMPLETED : InPlaceDownloadState.CAN_DOWNLOAD;
                    holder.setDownloadState(downloadState);

                    // At position 0 no running download is looked up, so the state stays as it was
                    // just set.
                    if (position == 0) break;

                    // The task lookup is keyed by the guid, so a non-null task means a download
                    // for this item is in progress.
                    JsonUtils.DownloadTask downloadTask = JsonUtils.getDownloadTask(DownloadKey.StringKey.of(getGuid()));
                    if (null != downloadTask) {

                        holder.setDownloadingState();
                        downloadState = InPlaceDownloadState.DOWNLOADING;
                        holder.showDownloading();

                        // If the guid is not in the adapter's loadingPackIds, this bind subscribes
                        // to the task's progress and passes the subscription with the guid to
                        // selectItem. Otherwise it relies on a progress value delivered in the
                        // payload list.
                        if (!adapter.loadingPackIds.contains(getGuid())){
                            adapter.selectItem(downloadTask.observeProgress(progress -> updateDownloadProgress(holder, progress)), getGuid());
                        } else {
                            // The payload holds the progress as a fraction. For example, 0.425
                            // gives 42 because the cast truncates, and 1.0 gives 100, which
                            // switches the row to completed before the progress is set.
                            if (!CollectionUtils.isEmpty(list) && list.get(0) instanceof Double) {
                                holder.setDownloadingState();
                                double progress = (Double) list.get(0);
                                int progInt = (int) (100 * progress);

                                if (progInt >= 100) {
                                    downloadState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
                                    holder.showDownloadCompleted();
                                }

                                holder.setDownloadProgress((int) progInt);
                            }
                        }
                    }
                // The FREE and PREMIUM case falls into this empty default.
                default:
            }

            // Set for every type that reaches this point, after the switch, so it sees the
            // downloadState just chosen.
            holder.itemView.setOnClickListener(view -> onItemClick(adapter, position, holder, view));
        }

        /**
         * Progress arrives as a fraction and is scaled to percent. For example, 0.5 sets 50, and
         * any value of 1 or more also marks the item completed.
         */
        private void updateDownloadProgress(CameraLookItemViewHolder2 holder, double progress) {
            holder.setDownloadProgress((int) (progress * 100));
            if (progress >= 1) {
                downloadState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
                holder.showDownloadCompleted();
            }
        }

        private void onItemClick(EffectAdapter adapter, int position, CameraLookItemViewHolder2 holder, View view) {

            // The adapter's click listener runs first, before the download state below is toggled.
            FlexibleAdapter.OnItemClickListener clickListener = adapter.mItemClickListener;

            if (null != clickListener) {
                clickListener.onItemClick(view, position);
            }

            switch (downloadState) {
                // A click on a downloadable item switches its UI to downloading.
                case CAN_DOWNLOAD:
                    downloadState = InPlaceDownloadState.DOWNLOADING;
                    holder.showDownloading();
                    break;

                // A second click while downloading returns the item to CAN_DOWNLOAD and shows the
                // in-place download control.
                case DOWNLOADING:
                    downloadState = InPlaceDownloadState.CAN_DOWNLOAD;
                    holder.showInPlaceDownload();
                    break;

                case DOWNLOAD_COMPLETED:
                    // A completed item keeps its state when clicked.
                    Log.debug("BaseItem", "from StateDownloadCompleted to StateDownloadCompleted");

                    // downloading completed but in download complete state before clicked
                    break;

                case UNKNOWN:
                    Log.debug("BaseItem","state " + downloadState);
                    // never change to this state
                    break;
            }
        }

        @Override
        public boolean equals(Object o) {
            // Equality is by identity, so two items with the same guid are not equal.
            return this == o;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    /**
     * Uses the pack layout but inherits isExpandable false and has no sub-items.
     */
    class BuiltInPackItem extends BaseEffectItem {

        public BuiltInPackItem(@NonNull String guid) {
            super(guid);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_effect_pack_grid_item;
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }
    }

    class NoneEffectItem extends BaseEffectItem {

        /**
         * When true, the row uses the none layout; otherwise it uses the base effect layout.
         */
        public boolean none;

        /**
         * @param guid must not null
         */
        public NoneEffectItem(@NonNull String guid, boolean none) {
            super(guid);
            this.none = none;
        }

        @Override
        public int getLayoutRes() {
            return none ? R.layout.edit_effect_none_item : super.getLayoutRes();
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }
    }
}
