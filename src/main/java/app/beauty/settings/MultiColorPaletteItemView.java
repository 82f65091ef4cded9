/*
 * Checkable palette cell that inflates a layout with five colour slots driven by a ColorChooser, a
 * new-item icon and a close icon that is always hidden.
 */
package app.beauty.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import chooser.ColorChooser;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;

public final class MultiColorPaletteItemView extends CheckableItemView {
    /**
     * Loaded once when the class loads and shared as the selected-state drawable by every
     * instance.
     */
    public static final Drawable backgroundDrawable = Globals.getInstance().getResources().getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);

    public final ColorChooser palette;
    public final View newIconView;

    public MultiColorPaletteItemView(Context context) {
        super(context);
        inflate(context, R.layout.item_palette_color_camera_multi_color, this);

        // Uses the first five colour view ids, no arrows, and labels turned on.
        palette = new ColorChooser.Builder(this)
                .setColorIds(ColorChooser.colorViewIds.subList(0, 5))
                .setArrowIds(Collections.<Integer>emptyList())
                .enableLabels()
                .setSelectedDrawable(backgroundDrawable)
                .build();

        newIconView = findViewById(R.id.panel_beautify_template_new_icon);
        findViewById(R.id.panel_beautify_template_close_icon).setVisibility(INVISIBLE);
    }

    @Override
    public void setNewIconVisible(boolean visible) {
        // INVISIBLE keeps the icon's space in the layout, so cells stay the same size whether the
        // icon shows or not.
        int visibility = visible ? VISIBLE : INVISIBLE;
        newIconView.setVisibility(visibility);
    }

    @Override
    public void setColors(List<YMKPrimitiveData.ColorData> colors) {
        palette.setColors(colors);
    }
}
