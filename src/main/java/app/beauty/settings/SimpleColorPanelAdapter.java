/*
 * Colour-only variant of the base adapter with no empty first row: position i maps directly to
 * colors[i] and keys[i], and every row gets a fresh view showing just its colour.
 */
package app.beauty.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

public class SimpleColorPanelAdapter extends BeautyToolPanelAdapter{

    public SimpleColorPanelAdapter(Context context, BeautyMode mode) {
        super(context, mode);
    }

    @Override
    public int getCount() {
        // No extra row here, so 3 colours give exactly 3 rows.
        return colors != null && !colors.isEmpty() ? colors.size() : 0;
    }


    @Override
    public YMKPrimitiveData.ColorData getItem(int position) {
        // Returns null for any position outside the colour list.
        if(colors != null && colors.size() > position && position >= 0)
            return colors.get(position);
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new view is built on every call; the recycled view and the panel bitmap are not used.
        final ColorItemView colorItemView = new ColorItemView(context);
        colorItemView.setColor(getItem(position));
        return colorItemView;
    }

    @Override
    public String getKeyAt(int position) {
        if (null != keys && position >= 0) {
            return keys.get(position);
        }
        return null;
    }
}
