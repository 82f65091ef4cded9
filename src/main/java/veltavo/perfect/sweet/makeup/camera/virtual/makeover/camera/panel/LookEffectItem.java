/*
 * Models the entries of a look-selection grid as FlexibleAdapter items. A shared base class
 * resolves look data lazily, binds each view holder and keeps a small per-item download state. Its
 * subclasses differ in how they report lock status, load thumbnails and supply names. Binding
 * reads the adapter's video mode, consultation position and any running download task keyed by
 * guid. It subscribes to that task unless the adapter already lists the guid as pending, so
 * progress, success and failure reach the holder on the main thread. Fetched look data is cached
 * in the item, except the default original look, which lives in one static shared instance.
 * Favorite state is queried asynchronously at construction and written back on the main thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.zenvolia.ZenvoLiaUnit;
import app.eventtemplate.EventTemplateRecord;
import app.eventtemplate.EventTemplateDao;
import app.content.LookDownloadHelper;
import app.content.MakeupImageLoader;
import app.look.LookThumbHelper;
import makeupitem.MakeupItemApi;
import rx.ErrorConsumers;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.ids.YmkDatabase;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationLookHowToUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.torletro.beautycircle.utility.doserver.DoNetworkBrand;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.TypedPair;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * Contract every grid entry offers to the look panel: ownership, lock and load status, thumbnail
 * loading, display name, favorite flag, metadata and persistence.
 */
public interface LookEffectItem {
  boolean isUserOwned();

  boolean isUnlocked();

  boolean isLoaded();

  boolean isThumbnail();

  @NonNull
  String getGuid();

  void loadThumbnail(ImageView imageView);

  String getDisplayName();

  io.reactivex.Observable<YMKPrimitiveData.LookData> observeLookData();

  boolean isFavorite();

  void setFavorite(boolean favorite);

  @Nullable
  MakeupItemMetadata getMetadata();

  void setPersisted(boolean persisted);

  /**
   * Per-item download state. bindViewHolder sets it, taps toggle CAN_DOWNLOAD and DOWNLOADING, and
   * a successful download callback sets DOWNLOAD_COMPLETED.
   */
  enum InPlaceDownloadState {
    UNKNOWN, LOCKED, CAN_DOWNLOAD, DOWNLOADING, DOWNLOAD_COMPLETED
  }

  /**
   * Common behaviour for all look items: cached look data, favorite state, equality by guid and
   * the full view-holder binding.
   */
  abstract class BaseLookItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<LookItemViewHolder> implements LookEffectItem {
    @NonNull
    public final String guid;
    public final MakeupItemMetadata metadata;

    public boolean favorite;
    /**
     * Stays UNKNOWN until the first bind computes a real state; a tap while UNKNOWN only logs.
     */
    public InPlaceDownloadState downloadState = InPlaceDownloadState.UNKNOWN;
    @Nullable
    public YMKPrimitiveData.LookData lookData; // null means not loaded.
    /**
     * Context passed to every database read and data-center lookup this item makes.
     */
    public final NetworkTaskHelper.NetworkTaskContext taskManager = NetworkTaskHelper.INSTANCE.getContext();

    /**
     * Resolved once, at class initialization, by blocking until the async lookup returns; every
     * item and the default original item share this instance.
     */
    public static final YMKPrimitiveData.LookData DEFAULT_LOOK =
            (YMKPrimitiveData.LookData) PanelDataCenter.getBeautyItemAsync("default_original_looks").blockingGet();

    public BaseLookItem(@Nullable MakeupItemMetadata metadata) {
      this.metadata = metadata;
      // Null metadata leaves the guid empty, and equals then falls back to identity.
      guid = metadata != null ? metadata.getGuid() : "";
      // Asynchronous, so favorite reads false until the result is delivered on the main thread.
      loadFavoriteState();
    }

    public BaseLookItem(@NonNull String guid) {
      this.guid = guid;
      // Resolves metadata in two steps, event template by guid and then metadata by that
      // template's id; with no template, metadata stays null.
      EventTemplateRecord eventTemplate = EventTemplateDao.findByGuid(YmkDatabase.getReadableDatabaseFor(taskManager), guid);
      if (eventTemplate != null) {
        final long templateId = eventTemplate.getId();
        metadata = MakeupItemApi.queryMetadata(YmkDatabase.getReadableDatabaseFor(taskManager), templateId);
      } else {
        metadata = null;
      }
      loadFavoriteState();
    }

    public boolean requiresPurchase() {
      // May trigger a synchronous data-center lookup through getLookData when nothing is cached
      // yet.
      return getLookData().requiresPurchase();
    }

    @Override
    public boolean isUserOwned() {
      // Items whose data is not cached count as not owned, so isQuickLaunchPending stays false for
      // them until data loads.
      if (!isLoaded()) {
        return false;
      }
      YMKPrimitiveData.SourceType type = getLookData().getSourceType();
      return type == YMKPrimitiveData.SourceType.DOWNLOAD || type == YMKPrimitiveData.SourceType.CUSTOM;
    }

    public boolean isInPlaceCapable() {
      return false;
    }

    public static boolean isConsultationLook(String guid) {
      return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && ConsultationLookHowToUnit.hasHowToUnit(guid);
    }

    @Override
    public LookItemViewHolder createViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
      return new LookItemViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter, LookItemViewHolder holder, int position, List<Object> payloads) {
      // The listeners and state below read fields that only LookAdapter has, so any other adapter
      // is rejected.
      if (!(adapter instanceof LookAdapter)) {
        throw new IllegalArgumentException("Incompatible adapter! Need " + LookAdapter.class.getSimpleName() + " but get " + adapter.getClass().getSimpleName());
      }
      LookAdapter lookAdapter = (LookAdapter) adapter;
      // Listeners are replaced on every bind and capture this bind's position.
      holder.deleteIconView.setOnClickListener(v -> handleClick(holder, lookAdapter, position, v));
      holder.setDeleteVisible(isQuickLaunchPending(lookAdapter, this));

      holder.itemView.setOnTouchListener((v, event) -> onItemTouch(lookAdapter, position, v, event));
      if (lookAdapter.modeProvider.isVideoMode()) {
        holder.showCheckedVideoThumbnail();
      } else {
        holder.showCheckedThumbnail();
      }
      holder.setThumbTag(position);
      // Without a consultation brand id, the first position is shown as selected; with one,
      // selection is left untouched here.
      if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
        holder.setEffectSelected(position == 0);
      }
      holder.bindThumbnail(this);
      holder.setThumbName(getDisplayName());
      holder.setNewIconVisible(requiresPurchase());
      // Counts as built in when look data is cached or the adapter's data center reports built-in
      // content.
      boolean isBuiltIn = isLoaded() || lookAdapter.getDataCenter().isBuiltIn();
      final InPlaceDownloadState newDownloadState;
      // Example: an unlocked item with no cached data in a non-built-in data center becomes
      // CAN_DOWNLOAD; any locked item becomes LOCKED regardless.
      if (!isUnlocked()) {
        newDownloadState = InPlaceDownloadState.LOCKED;
      } else {
        newDownloadState = isBuiltIn ? InPlaceDownloadState.DOWNLOAD_COMPLETED : InPlaceDownloadState.CAN_DOWNLOAD;
      }
      downloadState = newDownloadState;
      holder.setDownloadState(newDownloadState);

      // Position 0 and items without metadata never show download progress.
      if (position != 0 && getMetadata() != null) {
        // Looks up a download already running for this guid; when none exists, the state computed
        // above stands.
        final DownloadTask downloadTask = DownloadUnits.getUnit(DownloadKey.StringKey.of(getGuid()));

        // download existed
        if (downloadTask != null) {
          holder.markDownloading();

          downloadState = InPlaceDownloadState.DOWNLOADING;
          holder.showDownloading();

          // For a guid the adapter already lists as pending, no new subscription is made; progress
          // comes in as a Double payload fraction, e.g. 0.42 shows as 42.
          if (lookAdapter.pendingDownloadGuids.contains(getGuid())) {
            if (!CollectionUtils.isEmpty(payloads) && payloads.get(0) instanceof Double) {
              holder.setDownloadProgress((int) ((double) (Double) payloads.get(0) * 100));
            }
          } else {
            // Otherwise subscribes here, with progress on the main thread, and hands the
            // subscription to the adapter under this guid.
            LookDownloadHelper.SingleSkuTaskBody taskBody = new LookDownloadHelper.SingleSkuTaskBody(lookAdapter, taskManager);
            lookAdapter.trackDownload(
                    downloadTask
                            .observeOn(progressPair -> LookEffectItem.BaseLookItem.updateProgress(holder, progressPair),
                                    io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(filePair -> LookEffectItem.BaseLookItem.this.onDownloadSucceeded(taskBody, holder, filePair),
                                    throwable -> LookEffectItem.BaseLookItem.this.onDownloadFailed(taskBody, throwable)),
                    getGuid());
          }
        }
      }
      // Set after the state is computed, because the tap handler toggles whatever state this bind
      // left.
      holder.itemView.setOnClickListener(v -> onItemTapped(lookAdapter, position, holder, v));

      // Favorites hide the hot-sale badge. Other items show it only while they still need an
      // in-place download, the guid is a shop item and no quick launch is pending.
      if (isFavorite()) {
        holder.setFavoriteVisible(true);
        holder.hideHotSale();
        holder.setHotSaleVisible(false);
      } else {
        holder.setFavoriteVisible(false);
        if (needsInPlaceDownload()) {
          final Uri shopItemPath =
                  ZenvoLiaUnit.containsShopItem(getGuid()) ?
                          ZenvoLiaUnit.getImageUri(getGuid()) :
                          null;
          holder.loadHotSaleIcon(shopItemPath);
          holder.setHotSaleVisible(!isQuickLaunchPending(lookAdapter, this) && ZenvoLiaUnit.containsShopItem(getGuid()));
        } else {
          holder.hideHotSale();
          holder.setHotSaleVisible(false);
        }
      }
      // Bind free sample/add cart button
      bindHowToButton(lookAdapter, holder, position);
    }

    /**
     * Ignores taps while the delete icon is disabled, and hides the icon before handing the
     * position to the adapter's click handler.
     */
    public static void handleClick(LookItemViewHolder holder, LookAdapter lookAdapter, int position, View v) {
      if (!holder.deleteIconView.isEnabled()) {
        return;
      }
      holder.setDeleteVisible(false);
      lookAdapter.clickHandler.onItemClick(position);
    }

    public static boolean onItemTouch(LookAdapter lookAdapter, int position, View v, MotionEvent event) {
      return lookAdapter.touchHandler.handleTouch(v, event, position);
    }

    private void onDownloadFailed(LookDownloadHelper.SingleSkuTaskBody taskBody, Throwable t) throws Exception {
      taskBody.onFailure(getMetadata());
    }

    private void onDownloadSucceeded(LookDownloadHelper.SingleSkuTaskBody taskBody, LookItemViewHolder holder, TypedPair.FilePair filePair) throws Exception {
      taskBody.onSuccess(getMetadata());
      downloadState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
      holder.showDownloaded();
    }

    /**
     * Converts a progress fraction to a whole percent, truncating, e.g. 0.999 gives 99.
     */
    public static void updateProgress(LookItemViewHolder holder, TypedPair.ProgressPair progressPair) throws Exception {
      holder.setDownloadProgress((int) (progressPair.getProgress() * 100));
    }

    /**
     * Forwards the tap to the adapter's listener first, then flips CAN_DOWNLOAD and DOWNLOADING;
     * this method only changes the shown state and starts no download.
     */
    private void onItemTapped(LookAdapter lookAdapter, int position, LookItemViewHolder holder, View view) {
      eu.davidea.flexibleadapter.FlexibleAdapter.OnItemClickListener listener = lookAdapter.mItemClickListener;
      if (listener != null) {
        listener.onItemClick(view, position);
      }
      switch (downloadState) {
        case UNKNOWN:
          Log.debug("BaseItem", "state " + downloadState);
          break;
        case LOCKED:
          Log.debug("BaseItem", "from StateLocked to StateLocked");
          break;
        case CAN_DOWNLOAD:
          downloadState = InPlaceDownloadState.DOWNLOADING;
          holder.showDownloading();
          break;
        case DOWNLOADING:
          downloadState = InPlaceDownloadState.CAN_DOWNLOAD;
          holder.showDownloadReady();
          break;
        case DOWNLOAD_COMPLETED:
          Log.debug("BaseItem", "from StateDownloadCompleted to StateDownloadCompleted");
          break;
      }
    }

    /**
     * Shows the how-to button only for a consultation look at the adapter's consultation position;
     * otherwise it hides both the cart and the free-sample buttons.
     */
    public final void bindHowToButton(LookAdapter lookAdapter, LookItemViewHolder holder, int position) {
      if (isConsultationLook(getGuid()) && isConsultationSelected(lookAdapter, this, position)) {
        holder.showLookButton(ConsultationLookHowToUnit.getHowToUnit(getGuid()));
      } else {
        holder.setCartButtonVisible(false);
        holder.setFreeSampleVisible(false);
      }
    }

    @NonNull
    @Override
    public final String getGuid() {
      return !TextUtils.isEmpty(guid) ? guid : "";
    }

    @Override
    public boolean isLoaded() {
      return lookData != null;
    }

    /**
     * Returns the cache, else looks up synchronously and caches the result. A default original
     * result is not cached, so each such call repeats the lookup and returns DEFAULT_LOOK.
     */
    @NonNull
    public YMKPrimitiveData.LookData getLookData() {
      if (isLoaded()) {
        return lookData;
      }

      YMKPrimitiveData.LookData lookData = PanelDataCenter.getBeautyModeInfo(guid, taskManager);
      if (!"default_original_looks".equals(lookData.getId())) {
        return this.lookData = lookData;
      }
      return DEFAULT_LOOK;
    }

    /**
     * Emits cached data at once; otherwise fetches asynchronously and caches through storeLookData
     * as a side effect.
     */
    @Override
    public io.reactivex.Observable<YMKPrimitiveData.LookData> observeLookData() {
      if (isLoaded()) {
        return io.reactivex.Observable.just(lookData);
      }

      return PanelDataCenter.getBeautyItemAsyncWith(guid, taskManager).doOnSuccess(
              lookData -> storeLookData(lookData)
      ).toObservable();
    }

    @NonNull
    public String getLookPath() {
      // Reads the label as the look's path; an empty label yields an empty string.
      String path = getLookData().getLabel();
      return TextUtils.isEmpty(path) ? "" : path;
    }

    /**
     * Falls back from the localized name to the default name, then to the data center's name for
     * the look data, which can trigger a lookup.
     */
    public String getDisplayName() {
      if (metadata != null) {
        String localizedName = metadata.getName();
        if (!TextUtils.isEmpty(localizedName)) {
          return localizedName;
        }

        String originalName = metadata.getDefaultName();
        if (!TextUtils.isEmpty(originalName)) {
          return originalName;
        }
      }

      return PanelDataCenter.getDisplayName(getLookData());
    }

    @Override
    public boolean isFavorite() {
      return favorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
      this.favorite = favorite;
    }

    @Nullable
    public MakeupItemMetadata getMetadata() {
      return metadata;
    }

    public boolean isDownloading() {
      return InPlaceDownloadState.DOWNLOADING == downloadState;
    }

    /**
     * True only when the position is the adapter's consultation position and a how-to unit exists
     * for the guid.
     */
    public final boolean isConsultationSelected(LookAdapter adapter, LookEffectItem lookEffectItem, int position) {
      return adapter.getConsultationPosition() == position && ConsultationLookHowToUnit.hasHowToUnit(lookEffectItem.getGuid());
    }

    public final boolean isQuickLaunchPending(LookAdapter adapter, LookEffectItem item) {
      // Delete icons and hot-sale hiding depend on this: brand id set, adapter in quick-launch
      // mode and item owned.
      return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && adapter.isQuickLaunchMode() && item.isUserOwned();
    }

    @Override
    public int getLayoutRes() {
      return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? R.layout.camera_effect_grid_item_consultation
              : R.layout.camera_effect_grid_item;
    }

    @Override
    public boolean equals(Object obj) {
      // Equal by guid only when both guids are non-empty; otherwise only the same instance is
      // equal, which stays consistent with the guid-based hashCode.
      if (obj instanceof LookEffectItem.BaseLookItem && !TextUtils.isEmpty(guid)) {
        LookEffectItem.BaseLookItem rightSide = (LookEffectItem.BaseLookItem) obj;
        if (!TextUtils.isEmpty(rightSide.guid)) {
          return guid.equals(rightSide.guid);
        }
      }
      return this == obj;
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(guid);
    }

    /**
     * Only in-place-capable items ever need an in-place download, and only until they reach
     * DOWNLOAD_COMPLETED.
     */
    public final boolean needsInPlaceDownload() {
      return isInPlaceCapable() && downloadState != InPlaceDownloadState.DOWNLOAD_COMPLETED;
    }

    @Override
    public void setPersisted(boolean persisted) {
      // Only cached, download-sourced looks change persistence; every other item ignores the call.
      if (!isLoaded()) {
        return;
      }
      YMKPrimitiveData.LookData lookData = getLookData();
      if (lookData.getSourceType() != YMKPrimitiveData.SourceType.DOWNLOAD) {
        return;
      }
      lookData.setPersisted(persisted);
      PanelDataCenter.fetchPatternDownload(lookData, persisted);
    }

    private void onFavoriteChecked(Boolean isFavorite) throws Exception {
      Log.debug("BaseItem", "FavoriteLookInfoDao.exists succeed is favorite: " + isFavorite);
      LookEffectItem.BaseLookItem.this.favorite = isFavorite;
    }

    public static void logFavoriteError(Throwable throwable) throws Exception {
      Log.errorThrowable("BaseItem", "FavoriteLookInfoDao.exists error", throwable);
    }

    private void storeLookData(YMKPrimitiveData.LookData lookData) throws Exception {
      if (!"default_original_looks".equals(lookData.getId())) {
        this.lookData = lookData;
      }
    }

    /**
     * Called from both constructors; the subscription posts its result to the main thread.
     */
    public final void loadFavoriteState() {
      PanelDataCenter.favoriteExists(guid).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
              this::onFavoriteChecked,
              LookEffectItem.BaseLookItem::logFavoriteError);
    }
  }

  /**
   * Store item built from metadata: always unlocked, never needs purchase, and it can download in
   * place.
   */
  final class InPlaceLookItem extends LookEffectItem.BaseLookItem {
    public InPlaceLookItem(@NonNull MakeupItemMetadata itemMetadata) {
      super(itemMetadata);
      // Looks up and caches look data eagerly, on the constructing thread.
      getLookData();
    }

    @Override
    public void loadThumbnail(ImageView imageView) {
      // A reference comparison with the EMPTY metadata instance, which skips image loading.
      if (getMetadata() == MakeupItemMetadata.EMPTY) {
        return;
      }
      MakeupImageLoader.loadMetadataImage(getMetadata(), imageView, PanelDataCenter.ImageType.INPLACE, R.drawable.store_natural_default);
    }

    @Override
    public boolean isUnlocked() {
      return true;
    }

    @Override
    public boolean isThumbnail() {
      return false;
    }

    @Override
    public boolean requiresPurchase() {
      return false;
    }

    @Override
    public boolean isInPlaceCapable() {
      return true;
    }
  }

  /**
   * Item built from a guid alone, whose thumbnail is the image at the look data's label path.
   */
  class PathLookItem extends LookEffectItem.BaseLookItem {

    public PathLookItem(@NonNull String guid) {
      super(guid);
    }

    @Override
    public void loadThumbnail(ImageView imageView) {
      // With cached data the image loads directly; otherwise a placeholder is shown first and the
      // image loads once look data arrives.
      if (isLoaded()) {
        loadLookImage(imageView, getLookData());
        return;
      }
      Context context = imageView.getContext();
      if (context instanceof Activity) {
        Activity activity = (Activity) context;
        if (HangupListeners.activityAlive(activity).isAlive()) {
          imageView.setImageResource(R.drawable.store_natural_default);
        }
      }
      observeLookData().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
              (lookData) -> loadLookImageAsync(imageView, lookData),
              ErrorConsumers.errorLogger
      );
    }

    private void loadLookImageAsync(ImageView imageView, YMKPrimitiveData.LookData lookData) throws Exception {
      loadLookImage(imageView, lookData);
    }

    /**
     * Skips loading when the hosting activity is no longer alive. A label that is an asset URI
     * loads as an Android asset URI; any other label loads as a file path.
     */
    public final void loadLookImage(ImageView imageView, YMKPrimitiveData.LookData lookData) {
      Context context = imageView.getContext();

      final String imagePath = lookData.getLabel();
      if (context instanceof Activity) {
        Activity activity = (Activity) context;
        if (!HangupListeners.activityAlive(activity).isAlive()) {
          return;
        }
      }

      final com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(context);
      (AssetUtils.isAssetUri(imagePath) ?
              requestManager.load(Uri.parse(AssetUtils.toAndroidAssetUri(imagePath))) :
              requestManager.load(new File(imagePath)))
              .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.store_natural_default)).into(imageView);
    }

    @Override
    public boolean isUnlocked() {
      return true;
    }

    @Override
    public boolean isThumbnail() {
      return false;
    }
  }

  /**
   * Item whose unlock state comes from metadata; without metadata it counts as locked.
   */
  final class ThumbnailLookItem extends LookEffectItem.BaseLookItem {

    public ThumbnailLookItem(MakeupItemMetadata itemMetadata) {
      super(itemMetadata);
      getLookData();
    }

    @Override
    public boolean isUnlocked() {
      if (getMetadata() == null) {
        return false;
      }
      return !getMetadata().isLocked();
    }

    @Override
    public boolean isThumbnail() {
      return true;
    }

    @Override
    public void loadThumbnail(ImageView imageView) {
      MakeupImageLoader.loadMetadataImage(
              getMetadata(),
              imageView,
              PanelDataCenter.ImageType.THUMBNAIL,
              R.drawable.store_natural_default);
    }
  }

  /**
   * Item backed by a network brand look, which supplies its name and thumbnail. It is never
   * user-owned, and setPersisted does nothing.
   */
  final class NetworkLookItem extends LookEffectItem.BaseLookItem {
    public final DoNetworkBrand.Look look;

    public NetworkLookItem(DoNetworkBrand.Look look, MakeupItemMetadata metadata) {
      super(metadata);
      this.look = look;
      getLookData();
    }

    @Override
    public boolean isUserOwned() {
      return false;
    }

    @Override
    public boolean isUnlocked() {
      return true;
    }

    @Override
    public boolean isThumbnail() {
      return false;
    }

    @Override
    public void loadThumbnail(ImageView imageView) {
      MakeupImageLoader.loadImage(Uri.parse(look.getThumbnail()), imageView, R.drawable.store_natural_default);
    }

    @Override
    public String getDisplayName() {
      return look.getName();
    }

    @Override
    public boolean requiresPurchase() {
      return false;
    }

    @Override
    public void setPersisted(boolean persisted) {
    }
  }

  /**
   * Fixed entry for the default original look, always loaded and served from the shared
   * DEFAULT_LOOK.
   */
  final class DefaultOriginalLookItem extends LookEffectItem.BaseLookItem {

    public DefaultOriginalLookItem() {
      // Passes through the guid constructor, so its metadata comes from the event-template lookup.
      super("default_original_looks");
    }

    @Override
    public boolean isUnlocked() {
      return true;
    }

    @Override
    public boolean isThumbnail() {
      return false;
    }

    @NonNull
    @Override
    public YMKPrimitiveData.LookData getLookData() {
      return DEFAULT_LOOK;
    }

    @Override
    public boolean isLoaded() {
      return true;
    }

    @Override
    public boolean requiresPurchase() {
      return false;
    }

    @Override
    public io.reactivex.Observable<YMKPrimitiveData.LookData> observeLookData() {
      return io.reactivex.Observable.just(DEFAULT_LOOK);
    }

    @Override
    public void loadThumbnail(ImageView imageView) {
      // Skips loading once the hosting activity is no longer alive; the image itself comes from
      // the LookThumbHelper resource.
      Context context = imageView.getContext();
      if (context instanceof Activity) {
        if (!HangupListeners.activityAlive((Activity) context).isAlive()) {
          return;
        }
      }
      com.bumptech.glide.Glide.with(context)
              .load(LookThumbHelper.getThumbRes())
              .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.store_natural_default))
              .into(imageView);
    }
  }
}
