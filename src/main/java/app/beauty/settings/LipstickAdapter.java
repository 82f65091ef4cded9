package app.beauty.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

/**
 * Lipstick colors of the live panel. The lipstick type picked in the pattern row sets the style the
 * color cells show: only a gloss style shows the gloss layer over the colors.
 */
public class LipstickAdapter extends BeautyToolPanelAdapter {
    public YMKPrimitiveData.LipstickType lipstickType = YMKPrimitiveData.LipstickType.NONE;
    public YMKPrimitiveData.LipstickStyle.Style style = YMKPrimitiveData.LipstickStyle.Style.NONE;

    public LipstickAdapter(Context context, BeautyMode mode) {
        super(context, mode);
    }

    public void setLipstickType(YMKPrimitiveData.LipstickType lipstickType) {
        this.lipstickType = lipstickType;
    }

    public YMKPrimitiveData.LipstickType getLipstickType() {
        return lipstickType;
    }

    public void setStyle(YMKPrimitiveData.LipstickStyle.Style style) {
        this.style = style;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final View itemView = super.getView(position, view, viewGroup);
        final View glossMask = ((ColorItemView) itemView).glossMask;
        // The none row (position 0) never shows the gloss layer.
        if (glossMask != null) {
            glossMask.setVisibility(position > 0 && style == YMKPrimitiveData.LipstickStyle.Style.GLOSS ? View.VISIBLE : View.GONE);
        }
        return itemView;
    }
}
