package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;

/**
 * The look panel's items for one loaded look: the look's own item (PanelItemFactory), as a list
 * the panel's adapter takes.
 */
public final class PanelItemHelper {

    private PanelItemHelper() {
    }

    public static List<LookEffectItem> getPanelItems(@NonNull YMKPrimitiveData.LookData look) {
        return Collections.singletonList(PanelItemFactory.createItem(look));
    }
}
