package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKPrimitiveData;

/**
 * Builds the look panel's item for a look already loaded: a path look item that holds the look,
 * so it shows and applies without loading it again.
 */
public final class PanelItemFactory {

    private PanelItemFactory() {
    }

    public static LookEffectItem createItem(@NonNull YMKPrimitiveData.LookData look) {
        LookEffectItem.PathLookItem item = new LookEffectItem.PathLookItem(look.getGuid());
        item.lookData = look;
        return item;
    }
}
