package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import androidx.annotation.NonNull;

import com.pf.ymk.model.BeautyMode;

/**
 * What a camera makeup panel lists: the SKUs of its beauty mode, stored under the mode's SKU type.
 */
public class PanelTemplate {
    @NonNull
    public final BeautyMode beautyMode;

    public PanelTemplate(@NonNull BeautyMode beautyMode) {
        this.beautyMode = beautyMode;
    }

    public BeautyMode getBeautyMode() {
        return beautyMode;
    }

    /** The name SKUs of the mode are stored under (SkuUnit2.getSkuType names the same). */
    public String getSkuType() {
        return beautyMode.getFeatureType().toString();
    }
}
