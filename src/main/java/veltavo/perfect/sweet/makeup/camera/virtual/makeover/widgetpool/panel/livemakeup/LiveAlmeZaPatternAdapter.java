/*
 * Lists pattern cells for one beauty mode in a view-recycling adapter, with a fixed no-pattern
 * cell at position 0. loadItems inserts the null pattern before the base class adds the rest, and
 * getItemViewType treats position 0 as NULL, so the two must stay in step. getView reuses a
 * recycled cell or creates the cell class for the position's type, then binds the thumbnail and
 * checked state.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

public class LiveAlmeZaPatternAdapter extends ColorItemAdapter {
    
    public enum ViewType {
        NULL,
        PATTERN,
    }
    
    public static class PatternItem extends LivePatternItemView {
        public PatternItem(Context context) {
            super(context);
        }

        @Override
        @LayoutRes
        public int getLayoutId() {
            return R.layout.item_live_eye_contact_pattern;
        }
    }
    
    public static class NullPatternItem extends LivePatternItemView {
        /**
         * This static item wraps PatternData.NONE. The same instance is added to items on every
         * loadItems call.
         */
        public static final LivePatternItemView.PatternItem nullPattern = new LivePatternItemView.PatternItem(YMKPrimitiveData.PatternData.NONE);

        public NullPatternItem(Context context) {
            super(context);
        }

        @Override
        @LayoutRes
        public int getLayoutId() {
            return R.layout.item_live_eye_contact_null_pattern;
        }
    }
    
    public LiveAlmeZaPatternAdapter(Activity activity, BeautyMode beautyMode) {
        super(activity, beautyMode);
    }

    @Override
    public void loadItems() {
        // It is added before super.loadItems so that it sits at index 0, the one position
        // getItemViewType reports as NULL.
        items.add(NullPatternItem.nullPattern);

        super.loadItems();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final LivePatternItemView cell;
        final ViewType viewType = getItemViewType(position) == ViewType.NULL.ordinal() ?
                ViewType.NULL : ViewType.PATTERN;

        // A recycled view is cast and reused as it is. It relies on getViewTypeCount and
        // getItemViewType so that it already has the cell class for this position's type.
        if (convertView != null) {
           cell = (LivePatternItemView)convertView;
        } else {
            switch (viewType) {
                case NULL:
                    cell = new NullPatternItem(context);
                    break;
                default:
                    cell = new PatternItem(context);
            }
        }

        // The tag, image and checked state are set again for new and recycled cells alike, since a
        // recycled cell still holds an earlier position's data.
        cell.setTag(position);

        cell.bindImage(bottomSheetHelper, getItem(position).thumbnail);
        cell.setChecked(getItem(position).selected);

        return cell;
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(final int position) {
        return position == 0 ? ViewType.NULL.ordinal() : ViewType.PATTERN.ordinal();
    }
}
