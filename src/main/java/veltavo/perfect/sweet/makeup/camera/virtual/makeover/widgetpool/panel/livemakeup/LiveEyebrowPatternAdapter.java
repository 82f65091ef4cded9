/*
 * Lists eyebrow patterns for live mode in a view-recycling adapter. loadItems keeps, in order, the
 * default pattern of each collected name, but only when that pattern exists and is live supported.
 * getView reuses a recycled cell or creates one for the position's view type, then binds its
 * thumbnail and checked state.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

/**
 * 在 live look 模式下產生 eyebrow patterns 的 UI adapter <br>
 */
public class LiveEyebrowPatternAdapter extends ColorItemAdapter {
    public enum ViewType{
        ORIGINAL,
        PATTERN;
    }
    public static class OriginalPatternItem extends LivePatternItemView {
        public OriginalPatternItem(Context context){
            super(context);
        }
        @Override
        @LayoutRes
        public int getLayoutId() {
            return R.layout.item_live_eyebrow_original_pattern;
        }
    }
    public static class EyebrowPatternItem extends LivePatternItemView {
        public EyebrowPatternItem(Context context) {
            super(context);
        }

        @Override
        @LayoutRes
        public int getLayoutId() {
            return R.layout.item_live_pattern;
        }
    }
    public LiveEyebrowPatternAdapter(Activity activity ){
        super(activity, BeautyMode.EYE_BROW);
    }

    @Override
    public void loadItems(){
       List<String> ids = collectItemNames(beautyMode);
       for(int i = 0; i < ids.size(); ++i){
           // Names with no default pattern are skipped, and so are patterns that are not live
           // supported under the default network context. Item positions can therefore differ from
           // name indexes.
           YMKPrimitiveData.PatternData patternData = PanelDataCenter.getPaletteDefault(ids.get(i));
           if(patternData != null && PanelDataCenter.isLiveSupported(patternData.getGuid(), com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.defaultContext())){
               items.add(new LivePatternItemView.PatternItem(patternData));
           }
       }
    }
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final LivePatternItemView cell;
        final ViewType viewType = getItemViewType(position) == ViewType.ORIGINAL.ordinal() ?
                ViewType.ORIGINAL : ViewType.PATTERN;
        if (convertView != null) {
            // Recycled cells are reused without a class check. Every position reports the same
            // view type, so only cells of that one type are handed back.
            cell = (LivePatternItemView) convertView;
        } else {
            switch (viewType){
                case ORIGINAL:
                    cell = new OriginalPatternItem(context);
                    break;
                default:
                    cell = new EyebrowPatternItem(context);
                    break;
            }
        }
        // The tag, image and checked state are rebound on every call, since a recycled cell still
        // shows an earlier position's item.
        cell.setTag(position);
        cell.bindImage(bottomSheetHelper, getItem(position).thumbnail);
        cell.setChecked(getItem(position).selected);
        return cell;
    }
    @Override
    public int getViewTypeCount(){
        return ViewType.values().length;
    }
    @Override
    public int getItemViewType(final int position){
       // Every position maps to PATTERN, so getView creates EyebrowPatternItem cells. ORIGINAL is
       // counted only by getViewTypeCount.
       final ViewType type = ViewType.PATTERN;
       return type.ordinal();
    }
}
