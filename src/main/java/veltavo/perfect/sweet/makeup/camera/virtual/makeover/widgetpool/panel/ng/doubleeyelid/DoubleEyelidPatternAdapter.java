/*
 * Supplies the double-eyelid pattern list. Position 0 is a none item, followed by one item per
 * pattern id that the data center reports as present. loadAll fills one shared list in two
 * sequential steps, each built on the database query scheduler and passed to setItems on the main
 * thread. The first step sets only the none item; the second appends the patterns to the same
 * list. Collection and premium ids are included only when the purchase check passes.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.doubleeyelid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.ids.YmkDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

import schedulers.SchedulerProvider;

public final class DoubleEyelidPatternAdapter extends BasePatternAdapter<DoubleEyelidPatternAdapter.EyelidPatternItem, DoubleEyelidPatternAdapter.EyelidViewHolder> {

    /**
     * Each constant inflates its own item layout. The panel registers one click action per
     * constant by ordinal, and getItemViewType returns these ordinals.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<EyelidViewHolder> {
        NONE {
            @Override
            public EyelidViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new EyelidViewHolder(LayoutInflater.from(parent.getContext()).inflate(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.layout.item_color_feature_none, parent, false));
            }
        },
        PATTERN {
            @Override
            public EyelidViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new EyelidViewHolder(LayoutInflater.from(parent.getContext()).inflate(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.layout.item_pattern_feature, parent, false));
            }
        }
    }

    public static final class EyelidViewHolder extends BasePatternAdapter.PatternViewHolder {
        public EyelidViewHolder(View itemView) {
            super(itemView);
        }
    }

    public DoubleEyelidPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        // The ViewType constants are passed to the base adapter as holder factories, in ordinal
        // order.
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    public static List<EyelidPatternItem> fillBaseItem(List<EyelidPatternItem> output) throws Exception {
        output.add(new EyelidPatternItem.EmptyPatternItem());
        return output;
    }

    public static List<EyelidPatternItem> fillPatterns(List<EyelidPatternItem> output) throws Exception {
        BeautyMode bm = BeautyMode.DOUBLE_EYELID;
        List<String> ids = PanelDataCenter.getPatternIds(bm, YMKPrimitiveData.SourceType.DEFAULT);
        IAPInfo info = IAPInfo.getInstance();
        // Without a passing purchase check, only default-source pattern ids are listed.
        if (info.checkPurchaseState()) {
            ids.addAll(PanelDataCenter.getPatternIds(bm, YMKPrimitiveData.SourceType.MAKEUP_COLLECTION));
            ids.addAll(PanelDataCenter.getPatternIds(bm, YMKPrimitiveData.SourceType.MAKEUP_PREMIUM));
        }
        for (int i = 0; i < ids.size(); i++) {
            // Ids without stored pattern data are skipped, so the list can hold fewer patterns
            // than ids.
            if (PanelDataCenter.hasPattern(ids.get(i))) {
                output.add(new EyelidPatternItem.SkuPatternItem(new SkuUnit2.PatternItem(SkuManager2.PERFECT_SKU_INFO, ids.get(i))));
            }
        }
        return output;
    }

    private void submitItems(List<EyelidPatternItem> items) throws Exception {
        setItems(items);
    }

    public Completable loadAll() {
        List<EyelidPatternItem> list = new ArrayList<>();
        // Both steps write into the same list, so the second setItems call receives the none item
        // followed by every loaded pattern.
        return subscribeBaseItems(list).andThen(subscribePatternItems(list));
    }

    /**
     * Builds the list on the database query scheduler and hands it to setItems on the main
     * thread.
     */
    public final Completable subscribeBaseItems(final List<EyelidPatternItem> output) {
        return Single.fromCallable(() -> fillBaseItem(output))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(SchedulerProvider.mainThread())
                .doOnSuccess(this::setItems)
                .toCompletable();
    }

    public final Completable subscribePatternItems(final List<EyelidPatternItem> output) {
        return Single.fromCallable(() -> fillPatterns(output))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(SchedulerProvider.mainThread())
                .doOnSuccess(items -> submitItems(items))
                .toCompletable();
    }

    @Override
    public int getViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the none item added by fillBaseItem; every other position is a pattern.
        return (position == 0 ? ViewType.NONE : ViewType.PATTERN).ordinal();
    }

    @Override
    public void onBindViewHolder(EyelidViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The thumbnail is loaded after the base binding, which presumably sets the selection
        // state.
        holder.loadImage(getItem(position).getThumbnail());
    }

    // Key of the last selected item, or null when nothing is selected.
    public String getLastKey() {
        String id = null;
        // With several selected positions, the guid of the one iterated last is returned.
        for (Integer position : getSelectedPositions()) {
            String id2 = getItem(position.intValue()).getGuid();
            id = id2;
        }
        return id;
    }

    public static class EyelidPatternItem extends BasePatternAdapter.PatternItem {
        /**
         * Items are built inside fillBaseItem and fillPatterns, which loadAll runs on the database
         * query scheduler.
         */
        @WorkerThread
        public EyelidPatternItem(@NonNull SkuUnit2.PatternItem skuModel) {
            super(skuModel);
        }

        public static final class SkuPatternItem extends EyelidPatternItem {
            public SkuPatternItem(@NonNull SkuUnit2.PatternItem skuModel) {
                super(skuModel);
            }
        }

        public static final class EmptyPatternItem extends EyelidPatternItem {
            public EmptyPatternItem() {
                // The none item wraps SkuUnit2.PatternItem.EMPTY.
                super(SkuUnit2.PatternItem.EMPTY);
            }
        }
    }
}
