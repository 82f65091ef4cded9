/*
 * Shows hair-dye palette items as rows whose layout depends on the item and on the adapter's
 * current viewType, with one view holder class per ViewType constant. setColors and setItems2
 * replace the list, put the header in slot 0, and then preload the SKUs. In two-color mode they
 * also build any missing thumbnails off the main thread, and finally refresh the whole list. For
 * each row, fetchItemState loads the colors and wraps them in a PeltaRelItem, which bindState
 * passes to the holder's bindData. The two-color holder blends its two mask bitmaps on the
 * adapter's scheduler and keeps each job as a Disposable, both in the view's tag and in the shared
 * CompositeDisposable, so that rebinding or unbinding the row cancels it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;

import app.colorlist.ColorItemAdapter;
import app.colorlist.ColorItemAdapter.ColorItemData;
import app.colorlist.ColorItemAdapter.ColorItemWrapper;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuListAdapter;
import app.content.SkuDownloader;
import rx.ErrorConsumers;
import peltarel.TwoColorDrawable;
import app.imagecache.PeltaRelCache;
import peltarel.PatternIdUtils;
import peltarel.TwoColorReverseDrawable;
import app.util.CollectionUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class PeltaRelPaletteAdapter extends HeaderColorAdapter<ColorItemWrapper, PeltaRelPaletteAdapter.ItemViewHolder, ColorItemData> {
    /**
     * When true, getKey appends "_ombre_sku" to every key; it is only changed through
     * setOmbreEnabled.
     */
    public final AtomicBoolean ombreEnabled = new AtomicBoolean(false);
    /**
     * Holds the blend jobs started by TwoColorsViewHolder.bindData. A holder removes its previous
     * job before adding a new one, and CompositeDisposable.remove also disposes the removed job.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The blend work in TwoColorsViewHolder.bindData subscribes on this scheduler, so the main
     * thread never does the blending.
     */
    public final Scheduler scheduler;
    /**
     * May be null; onColorPicked checks it before calling.
     */
    public ColorSelectListener listener;
    /**
     * The display mode for styled items. getViewTypeFor and prepareDrawablesAsync read it, and
     * setColors changes it.
     */
    public ViewType viewType = ViewType.COLOR;
    /**
     * -1 means no selection. TwoColorsViewHolder compares this value with its own adapter position
     * to decide whether the edit icon is dimmed.
     */
    public int selectedPosition = -1;

    /**
     * Every ViewType constant is handed to the base adapter as a row factory, in declaration
     * order.
     */
    public PeltaRelPaletteAdapter(@NonNull Activity activity, @NonNull Scheduler scheduler) {
        super(activity, Arrays.asList(ViewType.values()));
        this.scheduler = scheduler;
    }

    // Builds and caches the two-color thumbnails that are not cached yet.
    @WorkerThread
    public static Completable prepareDrawablesAsync(final List<SkuUnit2.PaletteItem> items,
                                                    final ViewType viewType) {
        // The callable runs on an io thread and completion is delivered on the main thread. For
        // any viewType other than TWO_COLORS the callable does nothing.
        return Completable.fromCallable((Callable<Object>) () -> {
            if (viewType == ViewType.TWO_COLORS) {
                // The live hair-dye effects are prepared first, and this step is skipped when
                // CollectionUtils reports the list empty.
                List<ColorData> peltaRelColors = LiveSettings.getInstance().getEffects(BeautyMode.HAIR_DYE);
                if (!CollectionUtils.isEmpty(peltaRelColors)) {
                    VenusHelper.getInstance().prepareColors(peltaRelColors);
                }

                // Slot 0 becomes the header; rows past 6 get their thumbnails when bound.
                for (int i = Math.min(6, items.size() - 1); i > 0; i--) {
                    // Each item is expected to resolve to at least two masks. Example: with 10
                    // items, indexes 6 down to 1 are processed; with 1 item or none, the loop does
                    // not run.
                    SkuUnit2.PaletteItem item = items.get(i);
                    List<ColorData> maskItem = PanelDataCenter.getOrLoadMasks(item.getPaletteData(), SkuListAdapter.taskManager);
                    // Thumbnails are cached under the pair of mask guids, so a pair already saved,
                    // for example by applyBitmap, is not rebuilt.
                    if (!PeltaRelCache.hasThumb(maskItem.get(0).getGuid(), maskItem.get(1).getGuid())) {
                        Bitmap bitmap1 = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(maskItem.get(0).getGuid(), maskItem.get(0).getMode()));
                        Bitmap bitmap2 = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(maskItem.get(1).getGuid(), maskItem.get(1).getMode()));
                        // Reversed patterns pass the masks in swapped order to
                        // TwoColorReverseDrawable, which is the same rule ColorBlendTask.call
                        // uses, so both paths produce the same image for a pair.
                        if (PatternIdUtils.isReversed(item.getSku().getGuid())) {
                            TwoColorReverseDrawable twoColorReverseDrawable = new TwoColorReverseDrawable(bitmap2, bitmap1);
                            PeltaRelCache.saveThumb(maskItem.get(0).getGuid(), maskItem.get(1).getGuid(), twoColorReverseDrawable.toBitmap());
                        } else {
                            TwoColorDrawable twoColorDrawable = new TwoColorDrawable(bitmap1, bitmap2);
                            PeltaRelCache.saveThumb(maskItem.get(0).getGuid(), maskItem.get(1).getGuid(), twoColorDrawable.toBitmap());
                        }
                    }
                }
            }
            // fromCallable ignores the returned value; the Completable only signals completion or
            // an error.
            return Completable.complete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Gathers every item's guid in iteration order, including the empty guid of the original item,
     * and loads them with the default network context. Only completion or failure reaches the
     * caller.
     */
    public static Completable preloadSkuItems(final Iterable<SkuUnit2.PaletteItem> items) {
        List<String> skuGuidList = new ArrayList<>();
        for (SkuUnit2.PaletteItem item : items) {
            skuGuidList.add(item.getGuid());
        }
        return VenusHelper.getInstance().loadSkus(skuGuidList, NetworkTaskHelper.getDefaultContext()).observeOn(AndroidSchedulers.mainThread()).toCompletable();
    }

    /**
     * Same as preloadSkuItems, except that the SKUs load under the caller's network context.
     */
    public static Completable preloadSkuItemsWith(final Iterable<SkuUnit2.PaletteItem> items, final NetworkTaskHelper.NetworkTaskContext context) {
        List<String> skuGuidList = new ArrayList<>();
        for (SkuUnit2.PaletteItem item : items) {
            skuGuidList.add(item.getGuid());
        }
        return VenusHelper.getInstance().loadSkus(skuGuidList, context).observeOn(AndroidSchedulers.mainThread()).toCompletable();
    }

    /**
     * An item whose guid is null or empty is the original (no color) entry and gets the ORIGINAL
     * row type.
     */
    public static boolean isOriginal(final SkuUnit2.PaletteItem item) {
        return TextUtils.isEmpty(item.getGuid());
    }

    /**
     * Unstyled items always use COLOR. Styled items follow the adapter's viewType, and an adapter
     * viewType of ORIGINAL falls through to COLOR.
     */
    public final ViewType getViewTypeFor(final SkuUnit2.PaletteItem item) {
        if (item.isStyled()) {
            switch (viewType) {
                case OMBRE:
                    return ViewType.OMBRE;
                case TWO_COLORS:
                    return ViewType.TWO_COLORS;
                case FULL_COLOR:
                    return ViewType.FULL_COLOR;
                default:
                    return ViewType.COLOR;
            }
        }
        return ViewType.COLOR;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    @SuppressLint("CheckResult")
    public void setItems2(final Iterable<SkuUnit2.PaletteItem> items) {
        // The list must not be empty, because slot 0 is overwritten by headerItem rather than
        // inserted. The first item is therefore not shown as its own row.
        List<ColorItemWrapper> wrappers = toItems(items);
        wrappers.set(0, headerItem);
        setItems(wrappers);

        // The chain preloads the SKUs, moves to io, builds thumbnails for the viewType current at
        // this call, and then calls notifyDataSetChanged on the main thread; any error is only
        // logged.
        PeltaRelPaletteAdapter.preloadSkuItems(items)
                .observeOn(Schedulers.io())
                .andThen(prepareDrawablesAsync(Lists.newArrayList(items), viewType))
                .subscribe(this::notifyDataSetChanged, ErrorConsumers.errorLogger);
    }

    public void setColors(final Iterable<SkuUnit2.PaletteItem> items, final ViewType viewType) {
        // Set before setItems2, because both the thumbnail preparation and getItemViewType read
        // viewType.
        this.viewType = viewType;
        setItems2(items);
    }

    @NonNull
    @Override
    public Object getKey(int pos) {
        // Example: SKU guid "abc" with ombre on and colors g1 and g2 gives "abc_ombre_sku_g1_g2";
        // with ombre off it gives "abc_g1_g2".
        String id = getItem(pos).getSku().getGuid();
        if (ombreEnabled.get()) {
            id += "_ombre_sku";
        }

        // This branch is reachable only with ombre off and an empty SKU guid. An in-place pattern
        // then keys on the palette guid plus "_inplace"; otherwise the key stays empty before any
        // color suffix is added.
        if (TextUtils.isEmpty(id)) {
            SkuUnit2.PatternItem skuItem = getItem(pos).getPaletteItem().pattern;
            YMKPrimitiveData.PatternData pri = (skuItem != null) ? skuItem.getPrimitiveItem() : null;
            if (pri != null && pri.isInPlace()) {
                id = getItem(pos).getPaletteItem().getGuid() + "_inplace";
            }
        }

        List<ColorData> maskItem = getItem(pos).getColorList();
        // The color suffix is added only when there are exactly two colors, so the key changes
        // when a two-color pair changes.
        if (!CollectionUtils.isEmpty(maskItem) && maskItem.size() == 2) {
            id = id + "_" + maskItem.get(0).getGuid() + "_" + maskItem.get(1).getGuid();
        }

        return id;
    }

    @Override
    public void bindState(@NonNull final ItemViewHolder holder, @NonNull final ColorItemData item) {
        super.bindState(holder, item);

        // The cast holds because createItem always produces a PeltaRelItem.
        holder.bindData(this, (PeltaRelItem) item);

        // Every type except ORIGINAL. Buttons are shown only for unstyled items.
        if (holder.getItemViewType() == ViewType.OMBRE.ordinal() ||
                holder.getItemViewType() == ViewType.COLOR.ordinal() ||
                holder.getItemViewType() == ViewType.TWO_COLORS.ordinal() ||
                holder.getItemViewType() == ViewType.FULL_COLOR.ordinal()) {
            holder.setButtonsVisible(!item.item.getPaletteItem().isStyled());
        }
    }

    @Override
    public void unbindState(@NonNull final ItemViewHolder holder) {
        // The base unbindState is not called; only the holder's own cleanup runs.
        holder.unbind();
    }

    @Override
    public int getItemViewType(final int position) {
        SkuUnit2.PaletteItem item = getItem(position).getPaletteItem();
        // The ordinal equals that type's index in the list given to the base constructor, so
        // reordering the enum changes the view type numbers.
        return isOriginal(item) ? ViewType.ORIGINAL.ordinal() : getViewTypeFor(item).ordinal();
    }

    public void setOmbreEnabled(final boolean enabled) {
        this.ombreEnabled.set(enabled);
    }

    // will effect getSelectedPosition()
    public void setSelectedPosition2(int pos) {
        // No notify happens here, so rows show the new selection only when they are rebound.
        selectedPosition = pos;
    }

    @NonNull
    @Override
    public Single<ColorItemData> fetchItemState(final int position) {
        final ColorItemWrapper item = getItem(position);
        // Loads the wrapper's colors and builds a PeltaRelItem for this position through the
        // static createItem.
        return ColorItemAdapter.loadColorsObservable(item).map(maskItem -> createItem(item, position, maskItem));
    }

    public boolean matchesQuery(@NonNull final Object expectQuery, @NonNull final Object expectData) {
        // Both arguments are cast to String. Example: query "red" matches data "dark red".
        return ((String) expectData).contains((String) expectQuery) || expectQuery.equals(expectData);
    }

    public static ColorItemData createItem(@NonNull final ColorItemWrapper item, final int index,
                                           @NonNull final List<ColorData> maskItem) {
        // The pattern must be non-null. Its thumbnail URL becomes colorValue, and its in-place
        // flag becomes downloadable, which FullColorViewHolder uses to show the download icon.
        YMKPrimitiveData.PatternData primitiveItem = item.getPaletteItem().pattern.getPrimitiveItem();
        return new PeltaRelItem(index, item, maskItem, primitiveItem.getThumbnailUrl(), primitiveItem.isInPlace());
    }

    @Override
    public ColorItemWrapper createItem(@NonNull final SkuUnit2.PaletteItem item) {
        return new ColorItemWrapper(item);
    }

    public void setListener(final ColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Each constant inflates its own layout into its own holder class. The order of the constants
     * is the numeric view type returned by getItemViewType.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ItemViewHolder> {
        ORIGINAL {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ItemViewHolder.NoneViewHolder(
                        inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        COLOR {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ItemViewHolder.ColorViewHolder(
                        inflater.inflate(R.layout.item_color_hair_dye, parent, false));
            }
        },
        OMBRE {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ItemViewHolder.OmbreViewHolder(
                        inflater.inflate(R.layout.item_color_hair_dye_ombre, parent, false));
            }
        },
        TWO_COLORS {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ItemViewHolder.TwoColorsViewHolder(
                        inflater.inflate(R.layout.item_color_hair_dye_two_colors, parent, false));
            }
        },
        FULL_COLOR {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ItemViewHolder.FullColorViewHolder(
                        inflater.inflate(R.layout.item_color_hair_dye_full_color, parent, false));
            }
        }
    }

    public interface ColorSelectListener {
        /**
         * Called by TwoColorsViewHolder.onColorPicked after the position has been stored in the
         * adapter.
         */
        void onColorSelected(int position);
    }

    public static class PeltaRelItem extends ColorItemData {
        public String colorValue;
        public boolean downloadable;
        public PeltaRelItem(int position, @NonNull ColorItemWrapper item, @NonNull List<YMKPrimitiveData.ColorData> colors, String colorValue, boolean downloadable) {
            super(position, item, colors);
            this.colorValue = colorValue;
            this.downloadable = downloadable;
        }
    }

    /**
     * The base hooks do nothing, and NoneViewHolder uses them unchanged, so original rows show
     * only what the base ColorViewHolder binds.
     */
    public static class ItemViewHolder extends ColorItemAdapter.ColorViewHolder {
        public ItemViewHolder(final View itemView) {
            super(itemView);
        }

        public void bindData(@NonNull PeltaRelPaletteAdapter adapter, @NonNull PeltaRelItem item){}

        public void unbind() { }

        public void setButtonsVisible(final boolean isVisible) {}

        public static class NoneViewHolder extends ItemViewHolder {
            public NoneViewHolder(final View itemView) {
                super(itemView);
            }
        }

        public static class ColorViewHolder extends ItemViewHolder {
            public final ImageView colorImage;
            public final View buttonContainer;
            public ColorViewHolder(final View itemView) {
                super(itemView);
                colorImage = itemView.findViewById(R.id.colorItemColorTexture);
                buttonContainer = itemView.findViewById(R.id.item_button_container);
            }

            @Override
            public void bindData(@NonNull PeltaRelPaletteAdapter adapter, @NonNull PeltaRelItem item) {
                // Loads the first color's mask file into colorImage. With no colors the method
                // returns early, and the image unbind cleared stays empty.
                List<ColorData> maskItem = item.colors;
                if (CollectionUtils.isEmpty(maskItem)) {
                    return;
                }
                final ColorData effectItem = maskItem.get(0);
                Glide.with(adapter.getActivity())
                        .load(PeltaRelCache.getMaskPath(effectItem.getGuid(), effectItem.getMode()))
                        .apply(new com.bumptech.glide.request.RequestOptions().autoClone()).into(colorImage);
            }

            @Override
            public void unbind() {
                // Clears the mask so a recycled row does not show the previous item while its new
                // image loads.
                colorImage.setImageBitmap(null);
            }

            @Override
            public void setButtonsVisible(final boolean isVisible) {
                this.buttonContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

        public static class OmbreViewHolder extends ColorViewHolder {
            public final ImageView shopIcon;
            public final ImageView premiumIcon;

            public OmbreViewHolder(final View itemView) {
                super(itemView);
                shopIcon = itemView.findViewById(R.id.shopView);
                premiumIcon = itemView.findViewById(R.id.colorItemPremiumIcon);
            }

            @Override
            public void bindData(@NonNull PeltaRelPaletteAdapter adapter, @NonNull PeltaRelItem item) {
                super.bindData(adapter, item);

                // The shop icon also needs this row to be the base adapter's first selected row.
                // The premium icon needs only the purchase, series, store and platform checks.
                final boolean selected = adapter.getFirstSelectedPosition() == getAdapterPosition();
                setShopVisible(selected && !IAPInfo.getInstance().checkPurchaseState() && !SkuDownloader.SeriesSkuDownloader.isSeriesActive() && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmkPlatform());
                setPremiumVisible(!IAPInfo.getInstance().checkPurchaseState() && !SkuDownloader.SeriesSkuDownloader.isSeriesActive() && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmkPlatform());
            }

            public void setShopVisible(final boolean isVisible) {
                shopIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

            public void setPremiumVisible(final boolean isVisible) {
                premiumIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

        public static class TwoColorsViewHolder extends ColorViewHolder {
            /**
             * Uses the same view id as colorImage. loadPreview casts it to ImageView when setting
             * the blended bitmap.
             */
            public final View colorTexture = findViewById2(R.id.colorItemColorTexture);
            public final ImageView editView;
            public final ImageView premiumIcon;
            /**
             * Mirrors whether editView is dimmed: 0.5 alpha when true, 1 when false.
             */
            public boolean selected;

            public TwoColorsViewHolder(final View itemView) {
                super(itemView);
                editView = itemView.findViewById(R.id.editTwoColorView);
                premiumIcon = itemView.findViewById(R.id.colorItemPremiumIcon);
            }

            public void onColorPicked(int position, @NonNull PeltaRelPaletteAdapter adapter) {
                // Marks this row selected, dims the edit icon, stores the position and notifies
                // the listener. Other rows keep their old state until they are rebound.
                this.selected = true;
                this.editView.setAlpha(0.5f);
                adapter.setSelectedPosition2(position);
                if (adapter.listener != null) {
                    adapter.listener.onColorSelected(position);
                }
            }

            public static View getColorTextureView(@NonNull TwoColorsViewHolder holder) {
                return holder.colorTexture;
            }

            @Override
            public void bindData(@NonNull PeltaRelPaletteAdapter adapter, @NonNull PeltaRelItem item) {
                // super.bindData is not called, so the single-mask load is skipped and only the
                // blended bitmap is shown.
                final List<ColorData> colors = item.colors;
                final String sku = (item.item.getPaletteItem().getSku()).getGuid();
                // The blend runs inside a FutureTask so that cancel(true) can interrupt the
                // thread; ColorBlendTask checks for that interruption between decodes.
                final FutureTask<Optional<Bitmap>> colorBlendTask = new FutureTask<>(new ColorBlendTask(colors, sku));
                final Object previous = colorTexture.getTag(R.id.PeltaRelTwoColorsDrawableTask);
                // Removing the previous job from the composite also disposes it, which cancels
                // that blend through doOnDispose before the new one starts.
                if (previous != null) {
                    adapter.disposables.remove((Disposable) previous);
                }
                // Blends off the adapter's scheduler; disposing cancels the running task.
                final Disposable disposable = Observable.fromCallable(() -> awaitResult(colorBlendTask))
                        .subscribeOn(adapter.scheduler)
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .map((bitmap) -> applyBitmap(colors, bitmap))
                        .doOnDispose(() -> cancelTask(colorBlendTask))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((bitmap) -> loadPreview(adapter, bitmap), (error) -> logDrawableError(colorBlendTask, error));

                // The tag lets unbind and the next bind find this job.
                colorTexture.setTag(R.id.PeltaRelTwoColorsDrawableTask, disposable);
                adapter.disposables.add(disposable);

                // Two selections are in play. The base adapter's first selected position controls
                // whether the edit icon is shown, while the adapter's selectedPosition controls
                // whether it is dimmed.
                boolean selected = adapter.getFirstSelectedPosition() == getAdapterPosition();
                setPremiumVisible(!IAPInfo.getInstance().checkPurchaseState() && !SkuDownloader.SeriesSkuDownloader.isSeriesActive() && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmkPlatform());
                setSelectedState(adapter.getSelectedPosition() == getAdapterPosition());
                setEditVisible(selected);
            }

            public void setSelectedState(final boolean selected) {
                this.selected = selected;
                this.editView.setAlpha(selected ? 0.5f : 1f);
            }

            public boolean isSelectedState() {
                return this.selected;
            }

            public void setEditVisible(final boolean isVisibility) {
                this.editView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
            }

            public void setPremiumVisible(final boolean isVisible) {
                premiumIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

            public static Optional<Bitmap> awaitResult(@NonNull final FutureTask<Optional<Bitmap>> colorBlendTask) throws Exception {
                // run executes the blend on the calling scheduler thread. A cancelled task returns
                // absent instead of calling get, which would throw CancellationException. A
                // failure inside call surfaces from get as ExecutionException and reaches
                // logDrawableError.
                colorBlendTask.run();
                return colorBlendTask.isCancelled() ? Optional.absent() : colorBlendTask.get();
            }

            public static void cancelTask(FutureTask<Optional<Bitmap>> colorBlendTask) throws Exception {
                // Interrupts the task if it is running. If the task has not started yet, a later
                // run does nothing and awaitResult returns absent.
                colorBlendTask.cancel(true);
            }

            public static Bitmap applyBitmap(final List<ColorData> colors,
                                             final Object bitmap) throws Exception {
                // colors always has at least two entries here, because call returns absent for
                // fewer and the filter drops absent results. A thumbnail that was read from the
                // cache is already present, so it is not saved again.
                if (!PeltaRelCache.hasThumb(colors.get(0).getGuid(), colors.get(1).getGuid())) {
                    PeltaRelCache.saveThumb(colors.get(0).getGuid(), colors.get(1).getGuid(), (Bitmap) bitmap);
                }
                return (Bitmap) bitmap;
            }

            private void loadPreview(final PeltaRelPaletteAdapter adapter,
                                     final Bitmap bitmap) throws Exception {
                // The target's onLoadCleared leaves the image in place, so the blended bitmap
                // stays on the view after Glide releases the request.
                Glide.with(Objects.requireNonNull(adapter.getActivity()))
                        .asBitmap()
                        .load(bitmap)
                        .apply(new com.bumptech.glide.request.RequestOptions().autoClone())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                ((ImageView) getColorTextureView(TwoColorsViewHolder.this)).setImageBitmap(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }

            public static void logDrawableError(final FutureTask<Optional<Bitmap>> colorBlendTask,
                                                final Throwable error) throws Exception {
                // Failures of a cancelled blend are not logged; every other failure is logged with
                // its throwable.
                if (!colorBlendTask.isCancelled()) {
                    Log.errorThrowable("PeltaRelPaletteAdapter", "Prepare drawable failed", error);
                }
            }

            @Override
            public void unbind() {
                // Disposing runs doOnDispose, which cancels the blend. The job stays in
                // adapter.disposables until the next bind removes it.
                final Object tag = colorTexture.getTag(R.id.PeltaRelTwoColorsDrawableTask);
                if (tag != null) {
                    ((Disposable) tag).dispose();
                }
                colorTexture.setBackground(null);
            }

            // Loads the cached thumbnail or blends the two color masks into one bitmap.
            public static final class ColorBlendTask implements Callable<Optional<Bitmap>> {
                public final List<ColorData> colors;
                /**
                 * The SKU guid. It only decides whether the masks are used in reversed order; the
                 * cache itself is keyed by the two color guids.
                 */
                public final String cacheKey;

                public ColorBlendTask(final List<ColorData> colors, final String cacheKey) {
                    this.colors = colors;
                    this.cacheKey = cacheKey;
                }

                public static void checkInterrupted() throws InterruptedException {
                    // isInterrupted does not clear the flag, so later checks see the same
                    // interruption.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("Task might be canceled.");
                    }
                }

                @Override
                public Optional<Bitmap> call() throws Exception {
                    checkInterrupted();
                    // Fewer than two colors yields absent, which the filter in bindData drops, so
                    // the row keeps its current image.
                    if (CollectionUtils.isEmpty(colors) || colors.size() < 2) {
                        Log.warn("PeltaRelPaletteAdapter", "No color can be used.");
                        return Optional.absent();
                    }

                    final String thumbPath = PeltaRelCache.getThumbPathIfExists(colors.get(0).getGuid(), colors.get(1).getGuid());
                    // A cached thumbnail that is missing or fails to decode falls through and is
                    // rebuilt from the masks.
                    final Bitmap thumb = thumbPath != null ? BitmapFactory.decodeFile(thumbPath) : null;
                    if (thumb != null) {
                        return Optional.of(thumb);
                    } else {
                        final Bitmap bitmap1 = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(0).getGuid(), colors.get(0).getMode()));
                        checkInterrupted();
                        final Bitmap bitmap2 = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(1).getGuid(), colors.get(1).getMode()));
                        checkInterrupted();

                        // If either mask file is missing or cannot be decoded, the result is
                        // absent.
                        if (bitmap1 == null || bitmap2 == null) {
                            return Optional.absent();
                        }

                        Bitmap resultBmp;
                        // Reversed patterns swap the mask order into TwoColorReverseDrawable,
                        // matching prepareDrawablesAsync.
                        if (PatternIdUtils.isReversed(cacheKey)) {
                            final TwoColorReverseDrawable twoColorReverseDrawable = new TwoColorReverseDrawable(bitmap2, bitmap1);
                            resultBmp = twoColorReverseDrawable.toBitmap();
                        } else {
                            final TwoColorDrawable twoColorDrawable = new TwoColorDrawable(bitmap1, bitmap2);
                            resultBmp = twoColorDrawable.toBitmap();
                        }

                        return Optional.of(resultBmp);
                    }
                }
            }
        }

        public static class FullColorViewHolder extends ColorViewHolder {
            public final ImageView shopIcon;
            public final ImageView downloadIcon;
            public final ImageView premiumIcon;

            public FullColorViewHolder(View itemView) {
                super(itemView);
                shopIcon = itemView.findViewById(R.id.shopView);
                premiumIcon = itemView.findViewById(R.id.colorItemPremiumIcon);
                downloadIcon = itemView.findViewById(R.id.downloadIcon);
            }

            @Override
            public void bindData(@NonNull PeltaRelPaletteAdapter adapter, @NonNull PeltaRelItem item) {
                String colorValueStr = item.colorValue;
                if (colorValueStr.startsWith("assets://")) {
                    colorValueStr = colorValueStr.replace("assets://", "file:///android_asset/");
                    Uri uri = Uri.parse(colorValueStr);
                    Glide.with(adapter.getActivity()).load(uri).into(colorImage);
                } else {
                    Glide.with(adapter.getActivity()).load(colorValueStr).into(colorImage);
                }

                boolean selected = adapter.getFirstSelectedPosition() == getAdapterPosition();
                // The same premium rule as the ombre row. The shop icon appears only on the base
                // adapter's first selected row, and only when the item counts as premium.
                boolean isPremium = !IAPInfo.getInstance().checkPurchaseState() &&
                        !SkuDownloader.SeriesSkuDownloader.isSeriesActive() && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmkPlatform();
                setShopVisible(selected && isPremium);
                setPremiumVisible(isPremium);

                setDownloadVisible(item.downloadable);
            }

            public void setDownloadVisible(final boolean isVisible) {
                this.downloadIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

            public void setShopVisible(final boolean isVisible) {
                this.shopIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

            public void setPremiumVisible(final boolean isVisible) {
                premiumIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
