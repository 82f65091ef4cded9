/*
 * Adapts a list of pattern items for a RecyclerView and lets rows whose pattern data is marked
 * in-place download their content from the row itself. Binding attaches the adapter's
 * DownloadTrigger to each downloadable row, and a tap on that row's button runs the trigger, which
 * calls startDownload or shows a retry dialog when offline. Each download reports through a
 * DownloadProgressListener, which looks up the row's current holder through the weakly held
 * RecyclerView, updates its progress views, and on completion rebinds the row and informs the
 * hosting fragment. Subscriptions are handed to the fragment through registerDisposable, so the
 * fragment must implement DisposableListener. pendingDownloadKey marks the last user-started
 * download, so that only this download reaches DownloadHost.notifyPositionDownloaded.
 */
package app.colorlist;

import com.pf.ymk.model.YMKPrimitiveData;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import checks.Preconditions2;
import app.colorpalette.ColorStore;
import app.content.ItemCacheLoader;
import app.ids.DisposableListener;
import app.util.HangupListeners;
import app.util.StringUtils2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadUnits;
import com.pf.common.utility.Log;
import com.pf.ymk.template.LocalizedString;
import io.reactivex.disposables.Disposable;
import io.reactivex.Completable;
import io.reactivex.Single;
import rx.CompletableObservers;
import schedulers.SchedulerProvider;
import w.dialogs.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BasePatternAdapter<ITEM extends BasePatternAdapter.PatternItem, VH extends BasePatternAdapter.PatternViewHolder> extends SkuItemAdapter<ITEM, VH, SkuItemAdapter.ItemState> {

    /**
     * Product id of the download most recently started by startDownload. The listener for that
     * same product clears it on success or failure, and only a matching completion reaches
     * DownloadHost.notifyPositionDownloaded.
     */
    public String pendingDownloadKey;
    /**
     * Trigger bound to the holders of downloadable rows. The constructor replaces NONE with the
     * in-place download trigger.
     */
    public DownloadTrigger downloadTrigger = DownloadTrigger.NONE;

    /**
     * Held weakly so the adapter does not keep the fragment or list alive. get() returns null once
     * they are collected, in which case getHolder yields null and registerDisposable throws.
     */
    public final WeakReference<Fragment> fragmentRef;
    public final WeakReference<RecyclerView> recyclerRef;

    public BasePatternAdapter(@NonNull Fragment fragment,
                              @NonNull RecyclerView recyclerView,
                              @NonNull List<? extends ViewHolderFactory<VH>> viewHolderFactories) {
        // Requires the fragment to be attached, because a null activity fails the check here.
        super(Preconditions2.checkNotNull(fragment.getActivity()), viewHolderFactories);
        fragmentRef = new WeakReference<>(fragment);
        recyclerRef = new WeakReference<>(recyclerView);

        // Runs last so the trigger it creates can capture this adapter. initDownloadTrigger is
        // final, so no overridable code runs during construction.
        initDownloadTrigger();
    }

    @Override
    @NonNull
    public Single<ItemState> fetchItemState(final int position) {
        // Single.just evaluates getItem when fetchItemState is called, so the emitted ItemState
        // holds the item that was at this position at call time, together with its SKU item.
        return Single.just(getItem(position)).map(item -> createHolderFor(position, item));
    }

    private static ItemState createHolderFor(int position, PatternItem item) throws Exception {
        return new ItemState(position, item.getSkuItem());
    }

    public final void registerDisposable(Disposable disposable) {
        // Throws IllegalArgumentException when the fragment has been collected, since null fails
        // the instanceof test, or when the fragment does not implement DisposableListener.
        Fragment fragment = fragmentRef.get();
        if (!(fragment instanceof DisposableListener)) {
            throw new IllegalArgumentException("Panel should implement interface BaseActivityDisposable!");
        }
        ((DisposableListener) fragment).addDisposable(disposable);
    }

    public abstract int getViewType();

    /** The position of the pattern row with this guid, or -1. */
    public int indexOfGuid(String guid) {
        // Linear scan that returns the first row whose guid equals the argument, so the cost grows
        // with the item count.
        for (int pos = 0; pos < getItemCount(); pos++) {
            if (getItem(pos).getGuid().equals(guid)) {
                return pos;
            }
        }
        return -1;
    }

    // Starts downloading the next downloadable items after the holder's position.
    public void prefetchDownloads(PatternViewHolder holder, int distance) {
        // Checks up to distance rows after the holder and stops at the end of the list. For
        // example, with the holder at 5, seven items and distance 2, row 6 is checked and the loop
        // breaks at row 7.
        for (int i = 1; i <= distance; i++) {
            if (holder.getAdapterPosition() + i >= getItemCount()) {
                break;
            }

            int position = holder.getAdapterPosition() + i;
            final ITEM nextItem = getItem(position);
            // Rows without in-place pattern data have nothing to fetch and are skipped without
            // ending the loop.
            if (!nextItem.isDownloadable()) {
                continue;
            }

            // Constructing the callback already hides that row's button and shows its progress at
            // 0. When done, a PrefetchCallback rebinds the row but leaves pendingDownloadKey
            // alone.
            final DownloadProgressListener prefetchCallback = new PrefetchCallback(position);
            // Loading runs on the io scheduler, and the subscription is handed to the fragment so
            // that it is disposed together with it.
            registerDisposable(ItemCacheLoader.loadItem(nextItem.getProductId(),
                    progressPair -> prefetchCallback.onProgress(progressPair.getProgress()))
                    .subscribeOn(SchedulerProvider.io())
                    .subscribe(file -> prefetchCallback.onDone(), prefetchCallback::onFailure));
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        super.onBindViewHolder(holder, position);

        final ITEM item = getItem(position);
        // Downloadable rows get the adapter's trigger, which shows the in-place button unless it
        // is NONE. Other rows get NONE, which hides the button.
        if (item.isDownloadable()) {
            holder.bindTrigger(getDownloadTrigger());
            // A download requested earlier, possibly while another holder showed this row, is
            // reattached here so the newly bound holder shows its progress.
            boolean downloading = ItemCacheLoader.isRequested(item.getProductId());
            if (downloading) {
                DownloadTask downloadUnit = DownloadUnits.getUnit(DownloadKey.StringKey.of(item.getProductId()));
                final DownloadProgressListener downloadMessageCallback = new DownloadProgressListener(position);
                // DownloadUnits has no task yet, so the bar starts at 0 and the listener is queued
                // with ItemCacheLoader to receive later updates.
                if (downloadUnit == null) {
                    holder.setDownloadProgress(0);
                    ItemCacheLoader.putListener(item.getProductId(), downloadMessageCallback);
                } else {
                    // The progress fraction is scaled to percent and truncated, so 0.456 shows as
                    // 45. Later updates arrive on the main thread.
                    holder.setDownloadProgress((int) (downloadUnit.getProgress() * 100));
                    registerDisposable(downloadUnit.observeOn(
                            progressPair -> downloadMessageCallback.onProgress(progressPair.getProgress()),
                            SchedulerProvider.mainThread())
                            .observeOn(SchedulerProvider.mainThread())
                            .subscribe(filePair -> downloadMessageCallback.onDone(), downloadMessageCallback::onFailure));
                }
            }
            // The progress container is shown only while a download is requested for the product,
            // so it disappears when the row is rebound after the download finishes.
            holder.setProgressContainerShown(downloading);
        } else {
            holder.bindTrigger(DownloadTrigger.NONE);
        }

        PatternItem patternItem = getItem(position);
        SkuUnit2.PatternItem skuItem = patternItem.getPatternSkuItem();
        // The name from the brand setting is preferred. When that name is blank, a numbered label
        // is used; positions start at zero, so position 2 is labelled as pattern 3.
        String name = ConsultationModeUnit.getBrandSettingValue(skuItem);
        if (StringUtils2.isBlank(name)) {
            name = Globals.getContext().getString(R.string.accessibility_pattern) + " " + (position+1);
        }
        // The button label is appended to the name, and the result becomes the content description
        // read by accessibility services.
        holder.setDescription(name + Globals.getContext().getString(R.string.accessibility_button));
        // The marker is shown when ColorStore holds an entry for this pattern's color group and
        // id.
        holder.setMarkerVisible(ColorStore.getInstance().hasEntry(skuItem.getColorGroup(), skuItem.getId()));
    }

    public final void startDownload(PatternViewHolder holder) {
        // Uses the holder's current adapter position, so it must be called while the holder is
        // bound to its row.
        ITEM item = getItem(holder.getAdapterPosition());
        holder.setProgressContainerShown(true);
        DownloadProgressListener downloadProgressListener = new DownloadProgressListener(holder.getAdapterPosition());
        // Recording the product id lets this download's listener notify the host when it finishes.
        pendingDownloadKey = item.getProductId();
        registerDisposable(ItemCacheLoader.loadItem(item.getProductId(),
                progressPair -> downloadProgressListener.onProgress(progressPair.getProgress()))
                .subscribeOn(SchedulerProvider.io())
                .subscribe(filePair -> downloadProgressListener.onDone(), downloadProgressListener::onFailure));

        // Prefetching the next two rows happens only when a subclass enables it; this class
        // returns false.
        if (isPrefetchEnabled()) {
            prefetchDownloads(holder, 2);
        }
    }

    public final void setDownloadTrigger(@Nullable DownloadTrigger trigger) {
        // null is stored as NONE, so getDownloadTrigger never returns null.
        downloadTrigger = nonNullTrigger(trigger);
    }

    public final DownloadTrigger getDownloadTrigger() {
        return downloadTrigger;
    }

    public static boolean isNoTrigger(DownloadTrigger trigger) {
        return trigger == null || trigger == DownloadTrigger.NONE;
    }

    public static DownloadTrigger nonNullTrigger(@Nullable DownloadTrigger trigger) {
        return trigger == null ? DownloadTrigger.NONE : trigger;
    }

    public boolean isPrefetchEnabled() {
        return false;
    }

    /**
     * Installs the trigger that the in-place button runs. The trigger validates the holder's
     * position and then either downloads or, when offline, offers a retry dialog; it returns false
     * in every case.
     */
    public final void initDownloadTrigger() {
        setDownloadTrigger(new DownloadTrigger() {
            private int position;
            private String pendingKey;

            @Override
            public boolean trigger(final PatternViewHolder holder) {
                position = holder.getAdapterPosition();
                // A holder that is being removed or has not yet been laid out can report
                // NO_POSITION (-1). Such taps are logged and ignored.
                if (!isValidPosition(position)) {
                    Throwable syserr = new Throwable("position " + position + " is invalid, item count: " + getItemCount());
                    Log.wtf("BasePatternAdapter", "bindInplaceDownload#onTrigger", syserr);
                    return false;
                }

                final ITEM item = getItem(position);
                pendingKey = item.getProductId();
                downloadOrWarn(holder);

                return false;
            }

            private void downloadOrWarn(final PatternViewHolder holder) {
                if (YMKNetworkAPI.isNetworkAvailable()) {
                    startDownload(holder);
                } else {
                    // The position at tap time is remembered for the dialog. Retry repeats the
                    // network check, and Cancel does nothing.
                    final int adapterPosition = holder.getAdapterPosition();
                    new AlertDialog.StyledBuilder(getActivity())
                            .setNoTitle()
                            .setMessageRes(R.string.network_not_available)
                            .setPositiveButtonRes(R.string.more_retry, (dialog, which) -> retryDownload(adapterPosition, holder, dialog, which))
                            .setNegativeButtonRes(R.string.dialog_Cancel, null)
                            .show();
                }
            }

            private void retryDownload(int adapterPosition, PatternViewHolder holder, DialogInterface dialogInterface, int buttonId) {
                // The holder may have been recycled to another row while the dialog was open.
                // Retrying only when it still sits at the remembered position ensures the download
                // never starts for a different item.
                if (adapterPosition == holder.getAdapterPosition()) {
                    downloadOrWarn(holder);
                }
            }
        });
    }

    /**
     * Run by a holder's in-place button. NONE does nothing, and binding it hides that button.
     */
    public interface DownloadTrigger {
        DownloadTrigger NONE = holder -> false;

        boolean trigger(PatternViewHolder holder);
    }

    /**
     * The in-place button and the marker are optional in the layout and are null-checked. The
     * progress bar and progress container are not checked, so any layout of a downloadable row
     * must include them.
     */
    public static class PatternViewHolder extends ItemViewHolder {
        public final View inplaceButton;
        public final View progressContainer;
        public final ProgressBar progressBar;
        public final View adjustMarker;

        public DownloadTrigger trigger = DownloadTrigger.NONE;

        public PatternViewHolder(View itemView) {
            super(itemView);

            inplaceButton = findViewById(R.id.item_inplace_download_button);
            if (inplaceButton != null) {
                // Clicks go through the activity's throttler when one exists, and they run
                // whichever trigger is bound at click time.
                inplaceButton.setOnClickListener(wrapClickListener(this::onCloseClick));
            } else {
                Log.debug("BasePatternAdapter",
                        "if you want in-place download, please include item_inplace_download.xml in your item layout.");
            }
            progressContainer = findViewById(R.id.inplace_download_progress_container);
            progressBar = findViewById(R.id.inplace_download_progress);
            adjustMarker = findViewById(R.id.colorPickerAdjustMarker);
        }

        private void onCloseClick(View view) {
            trigger.trigger(this);
        }

        public void bindTrigger(DownloadTrigger trigger) {
            this.trigger = nonNullTrigger(trigger);
            if (inplaceButton != null) {
                // INVISIBLE keeps the button's space so the row does not shift, unlike the marker,
                // which uses GONE.
                setButtonVisible(!isNoTrigger(this.trigger));
            }
        }

        public void setMarkerVisible(boolean shown) {
            if (adjustMarker != null) {
                adjustMarker.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }

        public final void setDownloadProgress(int progress) {
            progressBar.setProgress(progress);
        }

        public final void setButtonVisible(boolean shown) {
            inplaceButton.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }

        public void setProgressContainerShown(boolean shown) {
            progressContainer.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Wraps a SKU pattern entry and fills the EditingItem fields from its pattern data. When the
     * data is missing, the item gets an empty name, an empty thumbnail and the DEFAULT source
     * type.
     */
    public static class PatternItem extends EditingItem {
        public static final PatternItem EMPTY = new PatternItem();

        public final SkuUnit2.PatternItem sku;

        public PatternItem() {
            this(SkuUnit2.PatternItem.EMPTY);
        }

        public PatternItem(@NonNull SkuUnit2.PatternItem sku) {
            super(sku.getId(),
                    sku.getPatternData() == null || sku.getPatternData().getNames() == null ? new LocalizedString() : sku.getPatternData().getNames(),
                    sku.getPatternData() == null ? "" : sku.getPatternData().getThumbnail(),
                    sku.getPatternData() == null ? YMKPrimitiveData.SourceType.DEFAULT : sku.getPatternData().getSourceType(),
                    sku.isPreselectable(),
                    sku.getBeautyMode());

            this.sku = sku;
        }

        /** The pattern entry of the SKU list this item shows. */
        public SkuUnit2.PatternItem getPatternItem() {
            return sku;
        }

        public String getGuid() {
            return sku.getGuid();
        }

        public SkuUnit2.PatternItem getPatternSkuItem() {
            return sku;
        }

        public SkuUnit2.PatternItem getPattern() {
            return sku;
        }

        public String getId() {
            return sku.getId();
        }

        public SkuUnit2.PatternItem getSkuPattern() {
            return sku;
        }

        public YMKPrimitiveData.PatternData getPatternData() {
            return sku.getPatternData();
        }

        public String getPatternGuid() {
            return sku.getGuid();
        }

        public String getItemGuid() {
            return sku.getItemGuid();
        }

        /**
         * True only when pattern data exists and is marked in-place. This decides whether a row
         * gets the download trigger and progress views.
         */
        public boolean isDownloadable() {
            return sku.getPatternData() != null && sku.getPatternData().isInPlace();
        }

        @Override
        public SkuUnit2.SkuItem<?> getSkuItem() {
            return getPatternSkuItem();
        }

        @Override
        public final void reset() {
            super.reset();
            // After the base reset, the boolean option stored under this product id is set to
            // false.
            PanelDataCenter.setBooleanOption(getProductId(), false);
        }
    }

    /**
     * Reports one item's download into whichever holder currently shows that item, looking the
     * holder up again on every update, and reports the outcome to the host fragment at the end.
     */
    public class DownloadProgressListener implements ItemCacheLoader.DownloadListener {
        public final int position;
        /**
         * Combines activity and fragment liveness. setProgress and setProgressContainerVisible
         * leave the view untouched when it reports not alive.
         */
        public final HangupListeners.ActivityHandle hangupHandle = HangupListeners.allOf(
                HangupListeners.activityAlive(getActivity()), HangupListeners.fragmentAlive(fragmentRef.get()));
        public final ITEM item;

        public DownloadProgressListener(int position) {
            this.position = position;
            // The item is captured now, so later callbacks refer to it even if the list changes.
            // The constructor then hides the row's button and shows an empty progress bar straight
            // away.
            this.item = getItem(position);

            showButton(false);
            setProgress(0);
            setProgressContainerVisible(true);
        }

        public final VH getHolder() {
            RecyclerView recycler = recyclerRef.get();
            String productId = item.getProductId();
            // Finds the row through findPositionOf with the product id rather than the stored
            // position. Returns null when the list has been collected or the row has no laid-out
            // holder.
            return recycler == null ? null : (VH) recycler.findViewHolderForAdapterPosition(findPositionOf(productId));
        }

        @Override
        public void onResult(Disposable task) {
            registerDisposable(task);
        }

        @Override
        public void onProgress(double progress) {
            setProgress((int) (progress * 100));
        }

        @Override
        public void onDone() {
            // Rebinding the row lets onBindViewHolder refresh its button and progress views for
            // the finished item.
            notifyItemChanged(position);

            Fragment fragment = fragmentRef.get();
            // Only the download the user started last notifies the host. The key is cleared even
            // when the host has downloads disabled.
            if (item.getProductId() != null && item.getProductId().equals(pendingDownloadKey)
                    && fragment instanceof DownloadHost) {
                DownloadHost downloadHost = (DownloadHost) fragment;
                if (downloadHost.isDownloadEnabled()) {
                    downloadHost.notifyPositionDownloaded(position);
                }
                pendingDownloadKey = null;
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Restores the button so the user can try again, and drops the pending key if this
            // download held it.
            setProgress(0);
            setProgressContainerVisible(false);
            showButton(true);
            if (item.getProductId() != null && item.getProductId().equals(pendingDownloadKey)) {
                pendingDownloadKey = null;
            }
            new AlertDialog.StyledBuilder(getActivity())
                    .setNoTitle()
                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                    .setMessageRes(R.string.network_not_available)
                    .show();
        }

        public final void setProgress(int progress) {
            final VH holder = getHolder();
            if (holder != null && hangupHandle.isAlive()) {
                holder.setDownloadProgress(progress);
            }
        }

        public final void showButton(boolean shown) {
            final VH holder = getHolder();
            if (holder != null) {
                holder.setButtonVisible(shown);
            }
        }

        public final void setProgressContainerVisible(boolean visible) {
            final VH holder = getHolder();
            if (holder != null && hangupHandle.isAlive()) {
                holder.setProgressContainerShown(visible);
            }
        }
    }

    /**
     * Used for prefetched rows. On completion it rebinds the row and, if prefetch is enabled, asks
     * the host to reload the pattern list; it neither clears pendingDownloadKey nor reports a
     * downloaded position.
     */
    public class PrefetchCallback extends DownloadProgressListener {
        public PrefetchCallback(int position) {
            super(position);
        }

        @Override
        public void onDone() {
            notifyItemChanged(position);
            Fragment fragment = fragmentRef.get();
            if (isPrefetchEnabled() && fragment instanceof DownloadHost) {
                DownloadHost downloadHost = (DownloadHost) fragment;
                // Subscribing with an empty observer starts the reload and ignores its outcome.
                downloadHost.reloadPatternList().subscribe(CompletableObservers.empty());
            }
        }
    }

    /**
     * Implemented by the hosting fragment to receive download results. Without it, completions
     * only rebind rows.
     */
    public interface DownloadHost {
        boolean isDownloadEnabled();

        Completable reloadPatternList();

        void notifyPositionDownloaded(int position);
    }
}
