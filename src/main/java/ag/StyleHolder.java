/*
 * Builds a Gallery adapter that draws one oval dot per MultiLayerBrushSize value, sized by that
 * value's UI scale. The selected position is drawn in an accent colour and the rest in grey. The
 * selection lives in the adapter, and changing it redraws every dot.
 */
package ag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.torletro.youperfect.widgetpool.panel.brush.MultiLayerBrushSize;

/**
 * The brush panel's stroke styles: one round dot per brush size, scaled by the size's factor, the
 * selected one drawn in the accent colour.
 */
public final class StyleHolder {
    private static final int BASE_SIZE_DP = 24;

    public StyleAdapter createAdapter(Context context) {
        return new StyleAdapter(context);
    }

    public static final class StyleAdapter extends BaseAdapter {
        private final Context context;
        private int selectedPosition;

        StyleAdapter(Context context) {
            this.context = context;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Redraws all dots so the old and new selections swap colours; the position is not
         * range-checked.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return MultiLayerBrushSize.values().length;
        }

        @Override
        public MultiLayerBrushSize getItem(int position) {
            return MultiLayerBrushSize.values()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View dot = convertView != null ? convertView : new View(context);
            // The dot's side in pixels is 24 dp times the size's scale times the screen density;
            // for example, a scale of 0.5 at density 3.0 gives round(36.0) = 36 px.
            final int size = Math.round(BASE_SIZE_DP * getItem(position).getUIScale() * context.getResources().getDisplayMetrics().density);
            // Gallery.LayoutParams ties this adapter to a Gallery parent.
            dot.setLayoutParams(new Gallery.LayoutParams(size, size));
            final GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(position == selectedPosition ? Color.rgb(0xE9, 0x4E, 0x77) : Color.GRAY);
            dot.setBackground(shape);
            return dot;
        }
    }
}
