/*
 * Checkable "none" option for eye shadow that inflates a fixed layout and ignores the new-icon and
 * colour calls.
 */
package app.beauty.settings;

import android.content.Context;
import android.view.LayoutInflater;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

public final class NoneEyeShadowButton extends CheckableItemView {
    public NoneEyeShadowButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_item_live_eye_shadow_none_btn, this);
    }

    @Override
    public void setNewIconVisible(boolean visible) { }

    @Override
    public void setColors(List<YMKPrimitiveData.ColorData> colors) { }
}
