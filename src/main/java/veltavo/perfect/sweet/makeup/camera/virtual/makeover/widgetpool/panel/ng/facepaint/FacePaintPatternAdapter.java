/*
 * Drives a face-paint pattern picker list: a default "none" row followed by pattern thumbnails
 * built from pattern data. Each thumbnail can carry a hot badge, shown only while the purchase
 * check returns false. Selection is kept in two ways: as positions in the base adapter, read by
 * getPatternIds, and as a separate set of pattern ids that callers fill and clear through
 * clearSelected, addSelected and getSelected. setPatterns replaces the whole list, and indexOfId
 * maps an id back to its position.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facepaint;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuPatternAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FacePaintPatternAdapter extends SkuPatternAdapter<FacePaintPatternAdapter.PaintPatternItem, FacePaintPatternAdapter.PaintPatternViewHolder> {

    public FacePaintPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the default position gets the NONE layout; every other row uses PATTERN.
        return (isDefaultPosition(position) ? ViewType.NONE : ViewType.PATTERN).ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull PaintPatternViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The activated state mirrors selection, so a row's selected look is refreshed on every
        // bind.
        holder.itemView.setActivated(this.isSelectedPosition(position));
        PaintPatternItem item = this.getItem(position);
        holder.loadImage(item.getThumbnail());
        View hotIcon = holder.itemView.findViewById(R.id.hotIcon);
        if(hotIcon != null){
            // The badge appears only when the item is hot and the purchase check returns false. It
            // is hidden otherwise, so rows recycled from hot items don't keep it. Layouts without
            // a hotIcon view skip this step.
            hotIcon.setVisibility(item.getHot()&&!IAPInfo.getInstance().checkPurchaseState()?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public PaintPatternItem createDefaultItem(SkuUnit2.PatternItem patternItem) {
        return new PaintPatternItem(patternItem,false);
    }

    public List<String> getPatternIds(){
        List<String> patternIds = new ArrayList<>();
        for(int pos : getSelectedPositions()){
            // Selected items whose guid is empty are left out, so the result can be shorter than
            // the number of selected positions.
            if(!TextUtils.isEmpty(getItem(pos).getGuid())){
               patternIds.add(getItem(pos).getGuid());
            }
        }
        return patternIds;
    }

    /**
     * Returns the first position whose guid matches, or -1 when no item matches. TextUtils.equals
     * treats two nulls as equal and a single null as unequal.
     */
    public int indexOfId(String patternId) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getGuid(), patternId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Kept apart from the adapter's selected positions, so changing one doesn't update the other.
     * getSelected hands out this live set itself.
     */
    public final Set<String> selectedKeys = new HashSet<>();

    public void clearSelected() {
        selectedKeys.clear();
    }

    public void addSelected(String patternId) {
        selectedKeys.add(patternId);
    }

    public Set<String> getSelected() {
        return selectedKeys;
    }
    /**
     * Rebuilds the list from scratch with the default item first, then one item per pattern in
     * order, each tied to SkuManager2.PERFECT_SKU_INFO and keeping its hot flag. For example, two
     * patterns give three items, with pattern i at position i + 1. An empty list leaves only the
     * default item.
     */
    public void setPatterns(List<YMKPrimitiveData.PatternData> patterns){
        List<PaintPatternItem> items = new ArrayList<>();
        items.add(defaultItem);
        for(int i = 0; i < patterns.size(); i++){
            items.add(new PaintPatternItem(
                    new SkuUnit2.PatternItem(SkuManager2.PERFECT_SKU_INFO,patterns.get(i).getPatternId()),patterns.get(i).isHot()
            ));
        }
        setItems(items);
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PaintPatternViewHolder> {
        NONE {
            @NonNull
            @Override
            public PaintPatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
                final View view = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.item_color_feature_none, container, false);
                return new PaintPatternViewHolder(view);
            }
        },
        PATTERN {
            @NonNull
            @Override
            public PaintPatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
                final View view = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.item_thumbnail_face_paint, container, false);
                return new PaintPatternViewHolder(view);
            }
        }
    }

    public static class PaintPatternViewHolder extends BasePatternAdapter.PatternViewHolder {
        public PaintPatternViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class PaintPatternItem extends BasePatternAdapter.PatternItem {

        /**
         * Fixed at construction and read only by the hot badge during binding.
         */
        public final boolean hot;

        public PaintPatternItem(@NonNull SkuUnit2.PatternItem item,boolean hot) {
            super(item);
            this.hot = hot;
        }

        public boolean getHot(){
            return hot;
        }

    }
}
