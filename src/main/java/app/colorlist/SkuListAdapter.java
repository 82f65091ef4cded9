/*
 * Base class for palette list adapters. SkuItem pairs a PaletteItem with an optional colour
 * selection and loads masks through PanelDataCenter; the adapter finds rows by product id or
 * palette and resets a row on the database query scheduler. When accessibility is enabled, each
 * bind starts a background job that builds a subtitle from consultation data and appends it to the
 * holder's description on the main thread. One static taskManager is shared by every instance and
 * by the database and panel calls of SkuItem and the subclasses.
 */
package app.colorlist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.WorkerThread;

import app.ids.YmkDatabase;
import app.util.CollectionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PaletteItem;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;
import com.pf.ymk.model.YMKPrimitiveData.PaletteData;
import com.pf.ymk.template.LocalizedString;

import io.reactivex.disposables.Disposable;

import java.util.AbstractList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import rx.SingleObservers;
import io.reactivex.Single;

public abstract class SkuListAdapter<ITEM extends SkuListAdapter.SkuItem, VH extends SkuListAdapter.SkuViewHolder, VH_DATA extends SkuItemAdapter.ItemState> extends SkuItemAdapter<ITEM, VH, VH_DATA> {
    /**
     * Static, so every adapter and item uses the same network task context.
     */
    public static NetworkTaskHelper.NetworkTaskContext taskManager = NetworkTaskHelper.createContext();
    public final boolean accessibilityEnabled;
    /**
     * Weak keys mean a holder the list has dropped is not kept reachable by this map; each holder
     * has at most one pending job.
     */
    private final Map<SkuViewHolder, Disposable> subtitleJobs = new WeakHashMap<>();

    public static class SkuItem extends SkuItemAdapter.EditingItem {
        public final PaletteItem sku;
        public List<ColorData> selectedColors;

        public SkuItem() {
            // The implicit super() is used here, and the row wraps the empty palette.
            this.sku = PaletteItem.EMPTY;
        }

        public SkuItem(PaletteItem s) {
            // A missing localized name is replaced by an empty LocalizedString, so the base item
            // never receives null for it.
            super(s.getData().getGuid(),
                    s.getData().getLocalizedName() == null ? new LocalizedString() : s.getData().getLocalizedName(),
                    s.getData().getThumbnail(),
                    s.getData().getSourceType(),
                    s.isPreselectable(),
                    s.getData().getBeautyMode());
            this.sku = s;
        }

        @Override
        @WorkerThread
        public final void reset() {
            super.reset();
            // Clears the product's stored flag through PanelDataCenter after the base reset, so it
            // must run off the main thread.
            PanelDataCenter.setBooleanValue(getProductId(), false, taskManager);
        }

        @Override
        public PaletteItem getSkuItem() {
            return getSku();
        }

        public final void setSelectedColors(List<ColorData> colors) {
            // Each call makes a fresh LinkedList copy, so later edits to the argument do not show
            // here. A null argument makes addAll throw NullPointerException.
            selectedColors = new LinkedList<>();
            selectedColors.addAll(colors);
        }

        public final void updateColors(List<ColorData> colors){
            // The old palette colours and selection are read before the palette is overwritten;
            // the cast requires the palette data to be PaletteData.
            List<ColorData> colorList = ((PaletteData) sku.getData()).getColors();
            List<ColorData> selectedColorList = getSelectedColors();
            ((PaletteData) sku.getData()).setColors(colors);
            // The selection follows only when it equalled the whole old palette and both were
            // non-empty. For example, palette [A,B] with selection [A,B] updated to [C,D] gives
            // both [C,D], while a selection of [A] stays [A].
            if(!CollectionUtils.isEmpty(colorList) && !CollectionUtils.isEmpty(selectedColorList) && colorList.equals(selectedColorList)){
                setSelectedColors(colors);
            }
        }

        public final PaletteItem getSku() {
            return sku;
        }

        /** The palette this row shows (the same as getSku). */
        public final PaletteItem getPaletteItem() {
            return sku;
        }

        public final PaletteItem getPalette() {
            return sku;
        }

        public final int getCategoryId(){
            String category = sku.getData().getCategory();
            // Only an all-digit category parses. For example, "12" gives 12, while "a1", "" and
            // null give -1; a digit string past the int range makes parseInt throw.
            return category != null && category.matches("\\d+") ? Integer.parseInt(category) : -1;
        }

        public final String getSkuName(){
            return sku.getData().getName();
        }

        public final List<ColorData> getSelectedColors() {
            return selectedColors;
        }

        @WorkerThread
        public List<ColorData> getColorList() {
            List<ColorData> colorDataList = PanelDataCenter.getOrLoadMasks(sku.getData(), taskManager);
            // The masks come back as a read-only view; callers cannot edit them in place.
            return Collections.unmodifiableList(colorDataList);
        }

        public Single<List<ColorData>> observeColors() {
            Single<List<ColorData>> single = PanelDataCenter.loadMasksAsync(sku.getData(), taskManager);
            return single;
        }
    }

    public static class SkuViewHolder extends ItemViewHolder {
        public SkuViewHolder(final View v) {
            this(v, true);
        }

        public SkuViewHolder(final View v, final boolean withAlternativeView) {
            super(v, withAlternativeView);
        }
    }

    public SkuListAdapter(final Activity activity, final List<? extends ViewHolderFactory<VH>> viewHolderProvider) {
        this(activity, viewHolderProvider, true);
    }

    public SkuListAdapter(final Activity activity, final List<? extends ViewHolderFactory<VH>> viewHolderProvider, boolean accessibilityEnabled) {
        super(activity, viewHolderProvider);
        this.accessibilityEnabled = accessibilityEnabled;
    }

    public static io.reactivex.CompletableSource resolveItemObservable(SkuItem item) throws Exception {
        // reset runs only when subscribed, on whatever thread the subscription executes.
        return io.reactivex.Completable.fromRunnable(item::reset);
    }

    public io.reactivex.Completable observeItemById(final String productId) {
        // An unknown product returns early with io.reactivex.Completable.complete() and nothing is looked up.
        int pos = indexOfProduct(productId);
        if(pos == -1) {
            return io.reactivex.Completable.complete();
        }

        SkuItem item = getItem(pos);
        // observeOn placed before flatMapCompletable moves reset onto the query scheduler, and the
        // second observeOn delivers completion on the main thread. The item is captured now, so
        // later list changes do not redirect this work, and nothing runs until someone subscribes.
        io.reactivex.Completable completable = Single.just(item)
                .observeOn(YmkDatabase.queryScheduler)
                .flatMapCompletable(SkuListAdapter::resolveItemObservable)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        return completable;
    }

    /** The position of the row whose product id is productId, or -1. */
    public final int indexOfProduct(final String productId) {
        // Returns the first row with an equal product id; rows after it with the same id are never
        // reached.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getProductId().equals(productId)) {
                return i;
            }
        }
        return -1;
    }

    public final int indexOfSku(final PaletteItem s) {
        // A live view over the current rows, passed to SkuUnit.indexOf without copying them.
        return SkuUnit.indexOf(new AbstractList<PaletteItem>() {
            @Override
            public PaletteItem get(int i) {
                return (PaletteItem) getItem(i).getSkuItem();
            }

            @Override
            public int size() {
                return getItemCount();
            }
        }, s);
    }

    private String buildSkuSubtitle(final PaletteItem paletteItem) throws Exception {
        // The palette's SKU type is turned into a BeautyMode before querying. Any exception is
        // thrown inside the fromCallable job that calls this.
        return ConsultationModeUnit.buildMakeupQueryResult(BeautyMode.valueOfSkuType(paletteItem.getItemInfo().getSkuType()), paletteItem, taskManager);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        super.onBindViewHolder(holder, position);
        // With accessibility disabled, no subtitle job starts and any earlier job stays in the
        // map.
        if (accessibilityEnabled) {
            // The item is captured at bind time; the subtitle is built on
            // YmkDatabase.queryScheduler. Rebinding a holder disposes its previous job.
            final PaletteItem paletteItem = getItem(position).getSku();
            Disposable previous = subtitleJobs.remove(holder);
            if (previous != null) {
                previous.dispose();
            }
            subtitleJobs.put(holder, Single.fromCallable(() -> buildSkuSubtitle(paletteItem))
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(SingleObservers.forSuccess((String result) -> appendAccessibilityHint(holder, result))));
        }
    }

    public static void appendAccessibilityHint(final SkuViewHolder holder, final String result) throws Exception {
        // A null or empty result leaves the description as it was. The button text is appended
        // with no separator, e.g. a result "Rose" becomes "Rose" followed directly by the
        // accessibility_button string.
        if (!TextUtils.isEmpty(result)) {
            String accButton = Globals.getContext().getString(R.string.accessibility_button);
            holder.setDescription(result + accButton);
        }
    }
}
