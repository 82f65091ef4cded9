/*
 * Models the entries of the camera's look panel as FlexibleAdapter items that expose a name, a
 * guid, a favorite flag, optional metadata, a lazily loaded LookData and a thumbnail loader.
 * BaseItem holds the shared state: the guid, the metadata, the look type, the cached look and the
 * in-place download state. Its bindViewHolder fills a CameraLookItemViewHolder from that state and
 * joins running downloads through LookEffectAdapter. The subclasses override getLook, isLoaded,
 * loadImage, getName and the layout for originals, placeholders, dividers, downloaded, tree, NFT,
 * shop and premium looks, and for expandable web collections. Looks are cached either
 * synchronously by getLook or asynchronously by getLookObservable. Constructors that read the
 * favorite flag or the database block the caller, so they must run off the main thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationLookHowToUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.MakeupCollectionDownloader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.TypedPair;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.LookData;
import com.pf.ymk.model.YMKPrimitiveData.SourceType;

import checks.Preconditions2;
import app.zenvolia.ZenvoLiaUnit;
import app.content.MakeupImageLoader;
import app.ids.YmkDatabase;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import app.eventtemplate.EventTemplateDao;
import app.eventtemplate.EventTemplateRecord;
import app.adapter.items.BeautyCircleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import app.look.LookThumbHelper;
import makeupitem.MakeupItemApi;
import io.reactivex.Single;
import rx.ErrorConsumers;
import schedulers.SchedulerProvider;
import app.util.ActivityUtils;
import app.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Contract the look panel uses to read any entry, whatever its source; every implementation in
 * this file extends BaseItem.
 */
public interface LookEffectItem {

    /**
     * Returns the display name of the item.
     * @return The name.
     */
    String getName();

    /**
     * Returns the unique id for the item.
     * @return Identification of current item, never null.
     */
    @NonNull
    String getGuid();

    /**
     * Returns if the item is favorite or not.
     * @return {@code true} if the item is favorite, otherwise, {@code false}.
     */
    boolean isFavorite();

    /**
     * Set the item is favorite or not.
     * @param isFavorite {@code true} if the item is favorite, otherwise, {@code false}.
     */
    void setFavorite(boolean isFavorite);

    /**
     * Returns a source that loads the {@link YMKPrimitiveData.LookData} for current
     * item. An item that is already loaded emits its cached look.
     * @return An {@link Single} of the look.
     */
    Single<YMKPrimitiveData.LookData> getLookObservable();

    /**
     * Returns the {@link MakeupItemMetadata} for current item.
     * @return A {@link MakeupItemMetadata} descriptor for current item. Maybe null if no
     * metadata for current item.
     */
    @Nullable
    MakeupItemMetadata getMetadata();

    /**
     * Load the image to given {@link ImageView}.
     * @param view The {@link ImageView} to load item's thumbnail.
     */
    void loadImage(ImageView view);

    /**
     * Returns {@code true} if current item has finished loading. Otherwise, return
     * {@code false}.
     * @return {@code true} if current item has finished loading. Otherwise, return
     * {@code false}.
     */
    boolean isLoaded();

    /**
     * Returns whether the item is a shop or tree look.
     * @return {@code true} for shop and tree looks. Otherwise, {@code false}.
     */
    boolean isShopOrTree();

    /**
     * Per-item state for downloading a look in place; it starts as UNKNOWN and is recomputed on
     * each bind of a downloadable type, then toggled by clicks and download callbacks.
     */
    enum InPlaceDownloadState {
        UNKNOWN, LOCKED, CAN_DOWNLOAD, DOWNLOADING, DOWNLOAD_COMPLETED
    }
    /*Adapter items.*/

    /**
     * Base class for all kinds of Looks in Camera.
     */
    abstract class BaseItem extends BeautyCircleItem<CameraLookItemViewHolder> implements LookEffectItem {

        // States

        @NonNull
        public final String guid;

        /**
         * Null when the item was built without metadata, when no event template matches the guid,
         * or for placeholder and original items.
         */
        @Nullable
        public final MakeupItemMetadata metadata;

        /**
         * For items created as DOWNLOADED this may hold BUILT_IN instead, decided from the look's
         * source type in the guid constructor.
         */
        @NonNull
        public final LookType type;

        /**
         * Cache filled by getLook or applyLook; it is never set to a look whose guid is
         * "default_original_looks", which marks a failed lookup. In BaseItem a non-null value is
         * what makes isLoaded true.
         */
        @Nullable
        public LookData look;

        /**
         * Filled only by loadFavorite in the first two constructors; items from the three-argument
         * constructor start as false.
         */
        public boolean favorite;

        /**
         * Blocks in loadFavorite, so it must not run on the main thread.
         */
        @WorkerThread
        public BaseItem(@Nullable MakeupItemMetadata metadata, @NonNull LookType type) {
            this.metadata = metadata;
            // Without metadata the guid is empty, and equals then falls back to identity for this
            // item.
            this.guid = metadata != null ? metadata.getGuid() : "";
            // Throws at once on a null type instead of failing later in bindViewHolder's switch.
            this.type = Preconditions2.checkNotNull(type);

            loadFavorite();
        }

        /**
         * Reads the event template table and the favorite flag synchronously, so it blocks the
         * calling thread.
         */
        @WorkerThread
        public BaseItem(@NonNull String guid, @NonNull LookType type) {
            this.guid = guid;

            // Placeholder and original items return before the database lookup and before
            // loadFavorite, so their metadata is null and their favorite flag stays false.
            switch (Preconditions2.checkNotNull(type)) {
                case PLACEHOLDER:
                case ORIGINAL:
                    this.metadata = null;
                    this.type = type;
                    return;
                case DOWNLOADED:
                    // getLook runs before the item is fully built and also fills the look cache as
                    // a side effect. A look with the default source type makes the item BUILT_IN,
                    // which the bind treats as already completed with no download check.
                    this.type = PanelDataCenter.isDefaultSourceType(getLook()) ?
                            LookType.BUILT_IN : LookType.DOWNLOADED;
                    break;
                default:
                    this.type = type;
                    break;
            }

            // Metadata comes indirectly: the guid finds an event template, and that template's id
            // finds the metadata. When no template exists the metadata stays null.
            final EventTemplateRecord template = EventTemplateDao.findByGuid(
                    YmkDatabase.getReadableDatabase(), guid);
            if (template != null) {
                long templateId = template.getId();
                this.metadata = MakeupItemApi.getMetadataById(YmkDatabase.getReadableDatabase(), templateId);
            } else {
                this.metadata = null;
            }

            loadFavorite();
        }

        /**
         * Does no database lookup and no favorite read, and skips the null check on type; this is
         * the non-blocking path that PlaceholderItem uses.
         */
        public BaseItem(@NonNull String guid, @NonNull LookType type, @Nullable MakeupItemMetadata metadata) {
            this.guid = guid;
            this.type = type;
            this.metadata = metadata;
        }

        // Blocks for up to five seconds while reading the favorite flag.
        private void loadFavorite() {
            // Waits at most five seconds for the first favorite value. On a timeout or any other
            // error the warning is logged and favorite keeps its previous value, which is false
            // here.
            try {
                favorite = PanelDataCenter.getFavoriteAsync(guid).timeout(5, TimeUnit.SECONDS).blockingFirst();
            } catch (Throwable e) {
                Log.warnThrowable(TAG, toString(), e);
            }
            Log.debug(TAG, toString() + " isFavorite=" + isFavorite());
        }

        /**
         * Fills the recycled holder from this item's state. The ordering matters: listeners and
         * thumbnails come first, then the download state, then the badges that read downloadState
         * through needsDownload, and last the how-to buttons.
         */
        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder, final int position, List<Object> payloads) {
            // The bind reads the adapter's panel, touch listener, click listener and download
            // tracking, so any other adapter type is rejected up front.
            if (!(adapter instanceof LookEffectAdapter)) {
                throw new IllegalArgumentException("Incompatible adapter! Need " +
                        LookEffectAdapter.class.getSimpleName() + " but get " + adapter.getClass().getSimpleName());
            }

            LookEffectAdapter lookAdapter = (LookEffectAdapter) adapter;

            // The position is captured at bind time and handed to the adapter's touch listener, so
            // a stale position stays in use until the next bind.
            holder.itemView.setOnTouchListener((v, event) -> handleTouch(lookAdapter, position, v, event));

            if (lookAdapter.panel.mCameraUiInterface != null && lookAdapter.panel.mCameraUiInterface.isVideoMode()) {
                holder.setVideoThumbnail();
            } else {
                holder.setCameraThumbnail();
            }
            holder.setImageTag(position);

            // In consultation mode (a brand id is set) the "none" marker is left as it is;
            // otherwise only the first position shows it.
            boolean shouldBeGone = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId();
            if (!shouldBeGone) {
                holder.setItemNoneVisible(position == 0);
            }
            holder.bindThumbnail(this);
            holder.setName(getName());

            switch (type) {
                case PLACEHOLDER:
                case ORIGINAL:
                case BUILT_IN:
                    holder.showCompleted();  // make sure it is displayed correctly
                    break;
                case DOWNLOADED:
                case SHOP:
                case VIDEO_CONSULTATION:
                case PREMIUM:
                case TREE:
                case NFT:
                    // Prepare to check downloads.
                    boolean isLoaded = isLoaded() || lookAdapter.panel.downloadedIds.contains(getGuid());
                    InPlaceDownloadState state;
                    // BaseItem.isUnlocked returns true, so LOCKED is reached only through an
                    // override.
                    if (!isUnlocked()) {
                        state = InPlaceDownloadState.LOCKED;
                    } else if (isLoaded) {
                        state = InPlaceDownloadState.DOWNLOAD_COMPLETED;
                    } else {
                        state = InPlaceDownloadState.CAN_DOWNLOAD;
                    }
                    // Stored on the item so that onItemClick, needsDownload and isDownloading see
                    // the state from the latest bind.
                    this.downloadState = state;
                    holder.bindDownloadState(state);
                    // The first position and items without metadata skip the download lookup and
                    // keep the state computed above.
                    if (position != 0 && getMetadata() != null) {
                        // Try to check downloads.
                        DownloadTask task;
                        // Premium looks are looked up in MakeupCollectionDownloader; every other
                        // type looks up a DownloadUnits entry keyed by the guid.
                        if (type == LookType.PREMIUM) {
                            task = MakeupCollectionDownloader.getDownload(getGuid());
                        } else {
                            task = DownloadUnits.getUnit(DownloadKey.StringKey.of(getGuid()));
                        }

                        // A non-null task means a download for this guid is running, so the state
                        // is forced to DOWNLOADING whatever was computed above.
                        if (task != null) {
                            holder.setDownloadingState();
                            this.downloadState = InPlaceDownloadState.DOWNLOADING;
                            holder.showDownloading();
                            // Subscribes only once per guid. Later binds of the same guid find the
                            // active key and get their progress through the payloads branch
                            // instead of adding a second subscription.
                            if (!lookAdapter.hasActiveKey(getGuid())) {
                                LookDownloads.DownloadCallbacks callbacks = new LookDownloads.DownloadCallbacks(lookAdapter);
                                // Progress and results are delivered on the main thread. The
                                // subscription is stored in the adapter under the guid, and that
                                // stored key is what hasActiveKey checks.
                                lookAdapter.trackDownload(task
                                        .observeOn(progress -> updateProgress(holder, progress), SchedulerProvider.mainThread())
                                        .subscribeOn(SchedulerProvider.mainThread())
                                        .subscribe(
                                                pair -> onDownloadCompleted(callbacks, holder, pair),
                                                error -> onDownloadError(callbacks, error)
                                        ), getGuid());
                            } else if (!CollectionUtils.isEmpty(payloads)) {
                                // A Double payload is a fraction from 0 to 1 and becomes a whole
                                // percent by truncation; for example 0.427 becomes 42.7 and is
                                // shown as 42.
                                if (payloads.get(0) instanceof Double) {
                                    holder.updateProgress((int) ((Double) payloads.get(0) * 100.0));
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // Clicks are forwarded to the adapter first and then flip the in-place download state
            // in onItemClick.
            holder.itemView.setOnClickListener(v -> onItemClick(lookAdapter, position, holder, v));
            // A favorite shows only the favorite mark; the NEW and hot-sale badges are cleared so
            // a recycled holder does not keep them.
            if (isFavorite()) {
                holder.setFavoriteVisible(true);
                holder.setNewIconVisible(false);
                holder.clearHotSale();
                holder.setHotSaleVisible(false);
            } else {
                holder.setFavoriteVisible(false);
                holder.setNewIconVisible(isDeletable()); // hide new icon if the item is un-deletable
                // The hot-sale image is loaded only when ZenvoLiaUnit knows the guid. The badge is
                // also shown for collection items, which show it without an image because they
                // pass null.
                if (needsDownload()) {
                    holder.loadHotSale(ZenvoLiaUnit.containsShopItem(getGuid()) ? ZenvoLiaUnit.getImageUri(getGuid()) : null);
                    boolean isVisible = ZenvoLiaUnit.containsShopItem(getGuid()) || type == LookType.MAKEUP_COLLECTION;
                    holder.setHotSaleVisible(isVisible);
                } else {
                    holder.clearHotSale();
                    holder.setHotSaleVisible(false);
                }
            }
            // The lock icon follows hasHowTo, which in this file returns true only for an NftItem
            // whose look is not unlocked.
            holder.setLockVisible(hasHowTo());
            bindHowTo(lookAdapter, holder, position);
        }

        /**
         * Changes only the displayed state. CAN_DOWNLOAD becomes DOWNLOADING and DOWNLOADING
         * becomes CAN_DOWNLOAD, while LOCKED, DOWNLOAD_COMPLETED and UNKNOWN stay as they are and
         * are only logged.
         */
        private void onItemClick(LookEffectAdapter lookAdapter, int position, CameraLookItemViewHolder holder, View v) {
            if (lookAdapter.mItemClickListener != null) {
                lookAdapter.mItemClickListener.onItemClick(v, position);
            }
            switch (downloadState) {
                case UNKNOWN:
                    Log.debug(TAG, "state " + downloadState);
                    break;
                case LOCKED:
                    Log.debug(TAG, "from StateLocked to StateLocked");
                    break;
                case CAN_DOWNLOAD:
                    downloadState = InPlaceDownloadState.DOWNLOADING;
                    holder.showDownloading();
                    break;
                case DOWNLOADING:
                    downloadState = InPlaceDownloadState.CAN_DOWNLOAD;
                    holder.showDownloadIdle();
                    break;
                case DOWNLOAD_COMPLETED:
                    Log.debug(TAG, "from StateDownloadCompleted to StateDownloadCompleted");
                    break;
                default:
                    break;
            }
        }

        /**
         * A failed download reports the metadata as removed; downloadState is left as it was.
         */
        private void onDownloadError(LookDownloads.DownloadCallbacks callbacks, Throwable error) throws Exception {
            callbacks.onFilesRemoved(this.getMetadata());
        }

        /**
         * Reports the finished metadata first, then marks the item completed and updates the
         * holder that was bound when the subscription started.
         */
        private void onDownloadCompleted(LookDownloads.DownloadCallbacks callbacks, CameraLookItemViewHolder holder, TypedPair.FilePair filePair) throws Exception {
            callbacks.onDownloadFinished(this.getMetadata());
            downloadState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
            holder.showCompleted();
        }

        @Override
        public CameraLookItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new CameraLookItemViewHolder(view, adapter);
        }

        // Returns if un-lock or not.
        public boolean isUnlocked() {
            // No subclass in this file overrides this, so the LOCKED state is never set by these
            // types.
            return true;
        }

        /**
         * Static accessors that read the fields directly, bypassing overrides;
         * PayloadCollectionItem overrides getMetadata, but metadataOf still returns the field.
         */
        @Nullable
        public static MakeupItemMetadata metadataOf(BaseItem baseItem) {
            return baseItem.metadata;
        }

        public static String guidOf(BaseItem baseItem) {
            return baseItem.guid;
        }

        // Public methods

        /**
         * Returns whether shows the NEW badge; false for looks in the free premium look list.
         */
        public boolean shouldShowNewBadge() {
            // getLook may run a blocking PanelDataCenter lookup, and on a miss it gives
            // EMPTY_LOOK, whose source type then decides the result.
            LookData lookData = getLook();
            SourceType sourceType = lookData.getSourceType();
            // True only for looks from a makeup collection or a premium source whose guid is not
            // in the stored free-premium list.
            return !PreferenceHelper.getFreePremiumLooks().contains(guid) && (sourceType == SourceType.MAKEUP_COLLECTION || sourceType == SourceType.MAKEUP_PREMIUM);
        }

        @Override
        @NonNull
        public final String getGuid() {
            // TextUtils.isEmpty also accepts null, so a null guid from metadata is returned as an
            // empty string.
            return !TextUtils.isEmpty(guid) ? guid : "";
        }

        @Override
        public boolean isFavorite() {
            return favorite;
        }

        @Override
        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }

        @Override
        public Single<LookData> getLookObservable() {
            // A cached look is emitted at once without a database call.
            if (isLoaded()) {
                return Single.just(Preconditions2.checkNotNull(look));
            }

            // On success applyLook caches the look. A "default_original_looks" result is emitted
            // but not cached, so the next call fetches again.
            return PanelDataCenter.getBeautyItemAsync(guid)
                    .doOnSuccess(this::applyLook);
        }

        @NonNull
        public String getLookTitle() {
            // Blocks when the look is not cached yet; a null or empty label becomes an empty
            // string.
            String title = getLook().getLabel();
            return TextUtils.isEmpty(title) ? "" : title;
        }

        @Override
        public String getName() {
            // The metadata name wins, then the metadata default name. Only after both does the
            // look supply the display name.
            if (metadata != null) {
                String title = metadata.getName();
                if (!TextUtils.isEmpty(title)) {
                    return title;
                }

                String altTitle = metadata.getDefaultName();
                if (!TextUtils.isEmpty(altTitle)) {
                    return altTitle;
                }
            }

            // An unloaded item passes EMPTY_LOOK instead of calling getLook, so reading the name
            // never triggers the blocking lookup.
            return PanelDataCenter.getDisplayName(isLoaded() ? getLook() : EMPTY_LOOK);
        }

        @Override
        @Nullable
        public MakeupItemMetadata getMetadata() {
            return metadata;
        }

        @WorkerThread
        @NonNull
        public LookData getLook() {
            // The cached look is reused as long as isLoaded, which a subclass may override,
            // reports it loaded.
            if (isLoaded()) {
                return Preconditions2.checkNotNull(look);
            }

            LookData result = PanelDataCenter.getColorSetSource(guid);
            // "default_original_looks" is the fallback PanelDataCenter returns when no look
            // matches. It is not cached, so a later call can retry, and callers get the shared
            // EMPTY_LOOK instead.
            if (!"default_original_looks".equals(result.getGuid())) {
                look = result;
                return result;
            }

            return EMPTY_LOOK;
        }

        /**
         * Asynchronous counterpart of the caching in getLook, with the same rule for the fallback
         * guid.
         */
        private void applyLook(LookData lookData) throws Exception {
            if (!"default_original_looks".equals(lookData.getGuid())) {
                look = lookData;
            }
        }

        /**
         * Deletable makeups refer to downloaded items. By checking if loaded so far.
         * @return Result can be delete or not.
         */
        public boolean isDeletable() {
            // Only a cached premium look can be deleted. Most subclasses here return false without
            // checking.
            return isLoaded() && getLook().isPremium();
        }

        @Override
        public boolean isLoaded() {
            return look != null;
        }

        /**
         * Empty in BaseItem; TreeItem overrides it to store the flag and copy it onto its cached
         * look.
         */
        public void setLookFlag(boolean lookFlag) {
        }

        /**
         * Only an already loaded look from the DOWNLOAD source is touched. Its new flag is set in
         * memory and then saved through PanelDataCenter, so unloaded items cause no lookup.
         */
        public void updateSelection(boolean selected) {
            if (isLoaded()) {
                LookData lookData = getLook();
                if (lookData.getSourceType() == SourceType.DOWNLOAD) {
                    lookData.setNewFlag(selected);
                    PanelDataCenter.updateNewFlag(lookData, selected);
                }
            }
        }

        @Override
        public final boolean isShopOrTree() {
            // NFT items extend TreeItem but have type NFT, so they are not counted here.
            return type == LookType.SHOP || type == LookType.TREE;
        }

        @Override
        public final boolean equals(Object o) {
            // Items with non-empty guids are equal when the guids match, whatever their subclass.
            // If either guid is empty, only the same instance is equal.
            if (!(o instanceof BaseItem) || TextUtils.isEmpty(guid)) {
                return this == o;
            }

            final BaseItem other = (BaseItem) o;
            if (TextUtils.isEmpty(other.guid)) {
                return this == o;
            }

            return guid.equals(other.guid);
        }

        @Override
        public final int hashCode() {
            // Consistent with equals, because equal items always share a guid; items with an empty
            // guid all share one hash but are equal only to themselves.
            return guid.hashCode();
        }

        @Override
        public int getLayoutRes() {
            // The layout depends on consultation mode (a brand id is set); several subclasses
            // override it with their own layout.
            return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? R.layout.camera_effect_grid_item_consultation
                    : R.layout.camera_effect_grid_item;
        }

        @Override
        public String toString() {
            return "type=" + type + " id=" + guid;
        }

        // Boolean queries.

        public boolean isDownloadedLook() {
            // Returns false before a blocking lookup can happen; only download, custom and premium
            // source types count.
            if (!isLoaded()) {
                return false;
            }
            SourceType sourceType = getLook().getSourceType();
            return sourceType == SourceType.DOWNLOAD || sourceType == SourceType.CUSTOM
                    || sourceType == SourceType.MAKEUP_PREMIUM;
        }

        /**
         * Default without a how-to; NftItem overrides this to drive the lock icon.
         */
        public boolean hasHowTo() {
            return false;
        }

        /**
         * How-to buttons are bound only in consultation mode and only for the selected position;
         * any other bind hides the cart and free-sample views left by a recycled holder.
         */
        public final void bindHowTo(LookEffectAdapter lookAdapter, CameraLookItemViewHolder holder, int position) {
            if (isHowToEnabled(getGuid()) && isHowToFor(lookAdapter, this, position)) {
                holder.bindButtonType(ConsultationLookHowToUnit.getHowToUnit(getGuid()));
            } else {
                holder.setCartVisible(false);
                holder.setFreeSampleVisible(false);
            }
        }

        public final boolean isHowToFor(LookEffectAdapter lookAdapter, LookEffectItem item, int position) {
            // Compares the position given at bind time with the adapter's selected index, so the
            // buttons move only after the affected rows are rebound.
            return (lookAdapter.getSelectedIndex() == position) && ConsultationLookHowToUnit.hasHowToUnit(item.getGuid());
        }

        public static boolean isHowToEnabled(String guid) {
            // Needs both a consultation brand id and a how-to unit registered for the guid.
            return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && ConsultationLookHowToUnit.hasHowToUnit(guid);
        }

        // Overall, whether this item needs to download.
        boolean needsDownload() {
            // Only shop and tree items can need a download, and only until the bound state becomes
            // DOWNLOAD_COMPLETED; CollectionItem replaces this rule.
            return isShopOrTree() && (downloadState != InPlaceDownloadState.DOWNLOAD_COMPLETED);
        }

        // Whether the in-place download is in progress.
        boolean isDownloading() {
            // Reads the state from the latest bind or click, not the live download task.
            return InPlaceDownloadState.DOWNLOADING == downloadState;
        }

        public static boolean handleTouch(LookEffectAdapter lookAdapter, int position, View v, MotionEvent event) {
            // Static so the bind lambda captures no item state other than the adapter and
            // position.
            return lookAdapter.touchListener.onTouch(v, event, position);
        }

        public static void updateProgress(CameraLookItemViewHolder holder, TypedPair.ProgressPair progressPair) throws Exception {
            // Converts the fraction to a truncated percent, as with payload progress; for example
            // 0.5 shows as 50.
            holder.updateProgress((int) (progressPair.getProgress() * 100.0));
        }

        // Variables

        private static final String TAG = "BaseItem";
        /**
         * One shared instance returned by many overrides and fallbacks; changes to it would be
         * seen by every item that returns it.
         */
        public static final YMKPrimitiveData.LookData EMPTY_LOOK = TemplateUtils.createEmptyLook();
        /**
         * Starts as UNKNOWN, and a click before the first bind only logs.
         */
        public InPlaceDownloadState downloadState = InPlaceDownloadState.UNKNOWN;
    }

    /**
     * Special Look for Originals.
     */
    final class OriginalLooksItem extends BaseItem {

        /**
         * The ORIGINAL type makes the guid constructor return early, so there is no metadata, no
         * database lookup and no favorite read.
         */
        public OriginalLooksItem() {
            super("default_original_looks", LookType.ORIGINAL);
        }

        @Override
        @NonNull
        public LookData getLook() {
            return EMPTY_LOOK;
        }

        @Override
        public boolean isLoaded() {
            // Always loaded, so getName takes its display name from EMPTY_LOOK.
            return true;
        }

        @Override
        public void loadImage(ImageView view) {
            Context context = view.getContext();
            // Loads when the context is not an Activity, or when it is an Activity that
            // checkActivity reports valid.
            if (!(context instanceof Activity) || ActivityUtils.checkActivity((Activity) context).isValid()) {
                Glide.with(context)
                        .load(LookThumbHelper.getThumbRes())
                        .apply(new RequestOptions().placeholder(R.drawable.store_natural_default))
                        .into(view);
            }
        }

        @Override
        public boolean isDeletable() {
            return false;
        }

        @Override
        public Single<LookData> getLookObservable() {
            return Single.just(EMPTY_LOOK);
        }
    }

    /**
     * Special Look for Placeholder.
     */
    final class PlaceholderItem extends BaseItem {
        /**
         * Uses the non-blocking constructor, so it can be created on any thread and its favorite
         * flag is false.
         */
        public PlaceholderItem(String guid) {
            super(guid, LookType.PLACEHOLDER, null);
        }

        @Override
        @NonNull
        public LookData getLook() {
            return EMPTY_LOOK;
        }

        @Override
        public void loadImage(ImageView view) {
            Context context = view.getContext();
            // Unlike OriginalLooksItem, a non-Activity context leaves the view untouched.
            if (context instanceof Activity && ActivityUtils.checkActivity((Activity) context).isValid()) {
                view.setImageResource(R.drawable.store_natural_default);
            }
        }

        @Override
        public Single<LookData> getLookObservable() {
            return Single.just(EMPTY_LOOK);
        }

        @Override
        public String getName() {
            return "";
        }
    }

    /**
     * Look for downloaded Item.
     */
    class DownloadedItem extends BaseItem {
        /**
         * The DOWNLOADED type may be turned into BUILT_IN by the guid constructor, which also
         * caches the look while checking.
         */
        public DownloadedItem(String guid) {
            super(guid, LookType.DOWNLOADED);
        }

        @Override
        public void loadImage(ImageView view) {
            // A cached look draws at once. Otherwise the placeholder is set and the fetched look
            // is drawn later on the main thread.
            if (isLoaded()) {
                loadLookImage(view, getLook());
            } else {
                Context context = view.getContext();
                if (context instanceof Activity && ActivityUtils.checkActivity((Activity) context).isValid()) {
                    view.setImageResource(R.drawable.store_natural_default);
                }
                // Errors are only logged, and the placeholder set just above stays in the view.
                getLookObservable()
                        .observeOn(SchedulerProvider.mainThread())
                        .subscribe(
                                lookData -> loadImageAfterFetch(view, lookData),
                                ErrorConsumers.errorLogger
                        );
            }
        }

        private void loadImageAfterFetch(ImageView view, LookData look) throws Exception {
            loadLookImage(view, look);
        }

        /**
         * Uses the look's label as the image path: an asset path is turned into an Android asset
         * URI, and any other value is read as a file.
         */
        public final void loadLookImage(ImageView view, LookData look) {
            Context context = view.getContext();
            String imagePath = look.getLabel();
            // Skips loading for an Activity that is no longer valid; other contexts always load.
            if (context instanceof Activity && !ActivityUtils.checkActivity((Activity) context).isValid()) {
                return;
            }

            RequestManager requestManager = Glide.with(context);
            RequestBuilder<Drawable> r = AssetUtils.isAssetUri(imagePath) ? requestManager.load(Uri.parse(AssetUtils.toAndroidAssetUri(imagePath))) : requestManager.load(new File(imagePath));
            r.apply(new RequestOptions().placeholder(R.drawable.store_natural_default))
                    .into(view);
        }
    }

    /**
     * Downloaded look shown with the premium layout.
     */
    class DownloadedPremiumItem extends DownloadedItem {
        /**
         * Same behavior as DownloadedItem; only the layout differs.
         */
        public DownloadedPremiumItem(String guid) {
            super(guid);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_premium_grid_item;
        }
    }

    /**
     * Divider Look Item.
     */
    final class DividerItem extends BaseItem {

        /**
         * A fixed guid means all dividers are equal to one another and share one hash.
         */
        public DividerItem() {
            super("collection_divider", LookType.DIVIDER);
        }

        @Override
        @NonNull
        public LookData getLook() {
            return EMPTY_LOOK;
        }

        @Override
        public boolean isLoaded() {
            // Never loaded, so getName would fall back to EMPTY_LOOK, but it is overridden below
            // anyway.
            return false;
        }

        @Override
        public boolean isDeletable() {
            return false;
        }

        @Override
        public void loadImage(ImageView view) {
        }

        @Override
        public Single<LookData> getLookObservable() {
            return Single.just(EMPTY_LOOK);
        }

        @Override
        public String getName() {
            return "";
        }

        /**
         * Replaces the whole base bind, so dividers get no listeners, thumbnail, download state or
         * badges.
         */
        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder, int position, List<Object> payloads) {
            holder.setItemVisible(true);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_divider_grid_item;
        }
    }

    /**
     * Look Tree for listing items.
     */
    class TreeItem extends BaseItem {
        /**
         * lookFlag is set after super returns, so it is in place before getLook runs and fetches
         * the look.
         */
        public TreeItem(@NonNull MakeupItemMetadata metadata, boolean lookFlag, LookType type) {
            super(metadata, type);
            this.lookFlag = lookFlag;
            this.getLook();  // cache the look for later ops
        }

        public TreeItem(@NonNull MakeupItemMetadata metadata, boolean lookFlag) {
            super(metadata, LookType.TREE);
            this.lookFlag = lookFlag;
            this.getLook();  // cache the look for later ops
        }

        @WorkerThread
        @NonNull
        @Override
        public LookData getLook() {
            // The cached look is reused only while the LookData reports itself loaded. Otherwise
            // it is fetched again and replaced, and the current flag is copied onto it each time.
            if (isLoaded()) {
                Preconditions2.checkNotNull(look).setLookFlag(lookFlag);
                return look;
            }
            LookData result = PanelDataCenter.getColorSetSource(getGuid());
            if (!"default_original_looks".equals(result.getGuid())) {
                look = result;
                // a stored look (lookFlag: its files are in) is read with its effects, so it counts as loaded
                if (lookFlag) {
                    PanelDataCenter.loadLookEffects(result, NetworkTaskHelper.currentContext());
                }
                // The flag is set for both stored and unstored looks, so later reads of the look
                // see the flag of this item.
                result.setLookFlag(lookFlag);
                return look;
            }
            return EMPTY_LOOK;
        }

        @Override
        public void loadImage(ImageView view) {
            // The EMPTY sentinel means there is no image source, and the view keeps whatever it
            // showed before.
            if (getMetadata() == MakeupItemMetadata.EMPTY) {
                return;
            }
            MakeupImageLoader.loadMetadataImage(getMetadata(), view, PanelDataCenter.ImageType.INPLACE, R.drawable.store_natural_default);
        }

        /**
         * Same flow as BaseItem, but with TreeItem's applyLook so that fetched looks also get the
         * flag.
         */
        @Override
        public Single<LookData> getLookObservable() {
            if (isLoaded()) {
                return Single.just(Preconditions2.checkNotNull(look));
            }

            return PanelDataCenter.getBeautyItemAsync(getGuid())
                    .doOnSuccess(this::applyLook);
        }

        /**
         * Hides BaseItem's private applyLook; it adds the lookFlag copy.
         */
        private void applyLook(LookData lookData) throws Exception {
            if (!"default_original_looks".equals(lookData.getGuid())) {
                look = lookData;
                lookData.setLookFlag(lookFlag);
            }
        }

        @Override
        public boolean isDeletable() {
            return false;
        }

        @Override
        public boolean isLoaded() {
            // Stricter than BaseItem: a cached look counts only when the LookData itself reports
            // loaded.
            return look != null && look.isLoaded();
        }

        /**
         * Updates the flag and the cached look, so that later getLook calls and the current look
         * agree.
         */
        @Override
        public void setLookFlag(boolean lookFlag) {
            this.lookFlag = lookFlag;
            LookData current = look;
            if (current != null) {
                current.setLookFlag(lookFlag);
            }
        }

        public boolean lookFlag;
    }

    /**
     * Look Nft for listing items.
     */
    class NftItem extends TreeItem {
        /**
         * The NFT type keeps these items out of isShopOrTree and needsDownload, though they share
         * TreeItem's look handling.
         */
        public NftItem(@NonNull MakeupItemMetadata metadata, boolean lookFlag) {
            super(metadata, lookFlag, LookType.NFT);
        }

        @Override
        public boolean hasHowTo() {
            // True while the NFT look is not unlocked, which shows the lock icon in
            // bindViewHolder.
            return !NftUtils.INSTANCE.isLookUnlocked(getGuid());
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_nft_grid_item;
        }
    }

    /**
     * Look for Shop Item.
     */
    final class ShopItem2 extends BaseItem {

        /**
         * Loads the favorite flag in super, then caches the look, both blocking.
         */
        public ShopItem2(@NonNull MakeupItemMetadata metadata) {
            super(metadata, LookType.SHOP);
            this.getLook();  // cache the look for later ops
        }

        @Override
        public boolean isDeletable() {
            return false;
        }

        @Override
        public void loadImage(ImageView view) {
            // The EMPTY sentinel means there is no image source, and the view is left unchanged.
            if (getMetadata() == MakeupItemMetadata.EMPTY) {
                return;
            }
            MakeupImageLoader.loadMetadataImage(getMetadata(), view, PanelDataCenter.ImageType.INPLACE, R.drawable.store_natural_default);
        }
    }

    /**
     * Look for Premium Shop Item.
     */
    class PremiumItem extends BaseItem {

        /**
         * productId is assigned after getLook; getLook here does not read it.
         */
        public PremiumItem(@NonNull MakeupItemMetadata metadata, @NonNull String productId) {
            super(metadata, LookType.PREMIUM);
            this.getLook();  // cache the look for later ops
            this.productId = productId; // for shop
        }

        /**
         * PREMIUM takes the default branch of the guid constructor, so metadata comes from the
         * event template lookup.
         */
        public PremiumItem(@NonNull String guid, @NonNull String productId) {
            super(guid, LookType.PREMIUM);
            this.getLook();  // cache the look for later ops
            this.productId = productId;
        }

        @Override
        public boolean isLoaded() {
            // Like TreeItem, a cached look counts only when the LookData reports loaded.
            return look != null && look.isLoaded();
        }

        @Override
        public boolean isDeletable() {
            return false;
        }

        @Override
        public boolean isDownloadedLook() {
            // Also requires the purchase state from IAPInfo, so an unpurchased premium look is not
            // treated as downloaded.
            return IAPInfo.getInstance().checkPurchaseState() && super.isDownloadedLook();
        }

        @Override
        public void loadImage(ImageView view) {
            // With real metadata, a loaded look draws its own image, otherwise the metadata image
            // is used. Without metadata it follows DownloadedItem: the placeholder first, then the
            // fetched look.
            if (getMetadata() != MakeupItemMetadata.EMPTY && getMetadata() != null) {
                if (isLoaded() && !"default_original_looks".equals(getLook().getGuid())) {
                    loadLookImage(view, getLook());
                } else {
                    MakeupImageLoader.loadMetadataImage(getMetadata(), view, PanelDataCenter.ImageType.INPLACE, R.drawable.store_natural_default);
                }
            } else {
                if (isLoaded()) {
                    loadLookImage(view, getLook());
                } else {
                    Context context = view.getContext();
                    if (context instanceof Activity && ActivityUtils.checkActivity((Activity) context).isValid()) {
                        view.setImageResource(R.drawable.store_natural_default);
                    }
                    getLookObservable()
                            .observeOn(SchedulerProvider.mainThread())
                            .subscribe(
                                    lookData -> loadImageAfterFetch(view, lookData),
                                    ErrorConsumers.errorLogger
                            );
                }
            }
        }

        private void loadImageAfterFetch(ImageView view, LookData look) throws Exception {
            loadLookImage(view, look);
        }

        public final void loadLookImage(ImageView view, LookData look) {
            Context context = view.getContext();
            String imagePath = look.getLabel();
            if (context instanceof Activity && !ActivityUtils.checkActivity((Activity) context).isValid()) {
                return;
            }

            RequestManager requestManager = Glide.with(context);
            RequestBuilder<Drawable> r = AssetUtils.isAssetUri(imagePath) ? requestManager.load(Uri.parse(AssetUtils.toAndroidAssetUri(imagePath))) : requestManager.load(new File(imagePath));
            r.apply(new RequestOptions().placeholder(R.drawable.store_natural_default))
                    .into(view);
        }

        /**
         * Runs the full base bind first, which also checks the adapter type and makes the cast
         * below succeed.
         */
        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder,
                                   int position, List<Object> payloads) {
            super.bindViewHolder(adapter, holder, position, payloads);

            View shopBtn = holder.itemView.findViewById(R.id.shopButton);
            LookEffectAdapter lookAdapter = (LookEffectAdapter) adapter;
            if (shopBtn != null) {
                // The shop button shows only on the selected row, only while IAPInfo reports no
                // purchase, and only when the product is not in the stored free collections list.
                boolean shouldShow = position == lookAdapter.getSelectedIndex()
                        && !IAPInfo.getInstance().checkPurchaseState()
                        && !PreferenceHelper.getFreeMakeupCollections().contains(getProductId());
                shopBtn.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_premium_grid_item;
        }

        public String getProductId() {
            return productId;
        }

        public final String productId;
    }

    /**
     * Look for a web purchase collection.
     */
    class CollectionItem extends BaseItem implements IExpandable<CameraLookItemViewHolder, LookEffectItem.BaseItem> {

        /**
         * Web-store description of the collection; its subItems decide whether loadImage looks for
         * a child thumbnail.
         */
        public final IAPWebStoreHelper.Payload payload;
        /**
         * Children are added through addChild and exposed as sub-items only while the collection
         * is expanded.
         */
        public final List<LookEffectItem.BaseItem> children = new ArrayList<>();
        public boolean expanded;

        public CollectionItem(@NonNull IAPWebStoreHelper.Payload payload) {
            // MAKEUP_COLLECTION takes the default branch of the guid constructor, so this
            // constructor reads the database and the favorite flag and blocks.
            super(payload.collectionGUID, LookType.MAKEUP_COLLECTION);
            this.payload = payload;
        }

        public IAPWebStoreHelper.Payload getPayload() {
            return payload;
        }

        public void addChild(LookEffectItem.BaseItem look) {
            this.children.add(look);
        }

        @NonNull
        @Override
        public LookData getLook() {
            return EMPTY_LOOK;
        }

        @Override
        public void loadImage(ImageView view) {
            MakeupItemMetadata innerMetaData;
            // When the payload lists sub-items, the thumbnail comes from the first added child's
            // metadata, so children must be added before this runs.
            String guid = CollectionUtils.isEmpty(payload.subItems) ? null : payload.subItems.get(0).guid;
            if (guid == null) {
                innerMetaData = MakeupItemMetadata.EMPTY;
            } else {
                innerMetaData = LookEffectItem.BaseItem.metadataOf(children.get(0));
            }
            if (innerMetaData == MakeupItemMetadata.EMPTY) {
                return;
            }
            MakeupImageLoader.loadMetadataImage(innerMetaData, view, PanelDataCenter.ImageType.INPLACE, R.drawable.store_natural_default);
        }

        @Override
        public boolean isDeletable() {
            return false;
        }

        @Override
        public boolean isLoaded() {
            return true;
        }

        @Override
        public Single<LookData> getLookObservable() {
            return Single.just(EMPTY_LOOK);
        }

        @Override
        public String getName() {
            // Shows the first child's name, or an empty string while there are no children.
            return !CollectionUtils.isEmpty(children) ? children.get(0).getName() : "";
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder, int position, List<Object> payloads) {
            // Expanded collections show the back background and hide the bottom area; collapsed
            // ones do the reverse.
            super.bindViewHolder(adapter, holder, position, payloads);
            final View bgBack = holder.itemView.findViewById(R.id.backCollection);
            bgBack.setVisibility(isExpanded() ? View.VISIBLE : View.GONE);

            holder.setBottomVisibility(isExpanded() ? View.GONE : View.VISIBLE);
        }

        // Returns whether needs download.
        @Override
        public boolean needsDownload() {
            // Needs a download while IAPInfo reports no purchase and the collection is collapsed;
            // in the base bind this turns on the hot-sale badge, because the type is
            // MAKEUP_COLLECTION.
            return !IAPInfo.getInstance().checkPurchaseState() && !isExpanded();
        }

        // Sections.

        @Override
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }

        @Override
        public int getItemViewType() {
            return 0;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_collection_grid_item;
        }

        @Override
        public List<BaseItem> getSubItems() {
            return children;
        }

        /** Collections stand at the top level of the looks list. */
        @Override
        public int getExpansionLevel() {
            // A level of 0 marks collections as top-level rows that are never nested in another
            // expandable.
            return 0;
        }

        /**
         * Reports zero children while collapsed, even when children are present.
         */
        public int getChildCount() {
            return isExpanded() && !CollectionUtils.isEmpty(getSubItems()) ? getSubItems().size() : 0;
        }
    }

    /**
     * Payload Look Collection.
     */
    class PayloadCollectionItem extends CollectionItem {

        /**
         * Fixed when the item is built; isLoaded returns it as is.
         */
        public final boolean loaded;
        /**
         * Starts from hideInList and changes with updateSelection; a hidden item cannot be
         * deleted.
         */
        public boolean hidden;
        /**
         * Look of the first child added, used as the collection thumbnail.
         */
        @Nullable
        public LookData look2;

        public PayloadCollectionItem(@NonNull IAPWebStoreHelper.Payload payload, boolean loaded, boolean hideInList) {
            super(payload);
            this.loaded = loaded;
            this.hidden = hideInList;
        }

        @Override
        public void addChild(LookEffectItem.BaseItem look) {
            // Only the first child triggers the blocking PanelDataCenter lookup; later children
            // are only appended.
            if (look2 == null) {
                look2 = PanelDataCenter.getColorSetSource(LookEffectItem.BaseItem.guidOf(look));
            }

            this.children.add(look);
        }

        @Override
        public boolean isDeletable() {
            return !this.hidden;
        }

        @Override
        public boolean isLoaded() {
            return this.loaded;
        }

        @Nullable
        @Override
        public MakeupItemMetadata getMetadata() {
            // Always returns the EMPTY sentinel instead of the metadata found by the constructor.
            return MakeupItemMetadata.EMPTY;
        }

        @Override
        public void loadImage(ImageView view) {
            // Without a usable first look, the thumbnail comes from the first child's metadata
            // through CollectionItem.
            if (look2 == null || PanelDataCenter.isDefaultOriginalLook(look2.getGuid())) {
                super.loadImage(view);
                return;
            }

            Context context = view.getContext();
            String imagePath = look2.getLabel();
            // Falls back to the metadata thumbnail for a dead Activity, using isAlive instead of
            // checkActivity.
            if (context instanceof Activity && !ActivityUtils.isAlive((Activity) context)) {
                super.loadImage(view);
                return;
            }

            RequestManager requestManager = Glide.with(context);
            RequestBuilder<Drawable> r = AssetUtils.isAssetUri(imagePath) ? requestManager.load(Uri.parse(AssetUtils.toAndroidAssetUri(imagePath))) : requestManager.load(new File(imagePath));
            r.apply(new RequestOptions().placeholder(R.drawable.store_natural_default))
                    .into(view);
        }

        @Override
        public void updateSelection(boolean selected) {
            // Selecting the collection shows it (hidden is false), deselecting hides it, and this
            // also switches isDeletable.
            this.hidden = !selected;
        }
    }
}
