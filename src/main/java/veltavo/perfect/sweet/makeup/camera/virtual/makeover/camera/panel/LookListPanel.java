package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

/**
 * The list a LookEffectPanel shows: the original look first, then every look stored on the
 * device. FavoriteLookListPanel lists the favorites instead.
 */
public class LookListPanel<T> implements LookAdapter.DataCenter {

    public final LookEffectPanel panel;
    public final LiveCameraHost cameraCtrl;

    public LookListPanel(LookEffectPanel panel, LiveCameraHost cameraCtrl) {
        this.panel = panel;
        this.cameraCtrl = cameraCtrl;
    }

    /** Whether a long press may add the looks of this list to the favorites. */
    public boolean supportsFavorites() {
        return false;
    }

    /** Looks of this list are stored on the device. */
    @Override
    public boolean isBuiltIn() {
        return true;
    }

    @SuppressWarnings("unchecked")
    public Single<List<T>> getLookItems() {
        return PanelDataCenter.loadAllLookGuids().map(guids -> {
            List<LookEffectItem.BaseLookItem> items = new ArrayList<>();
            items.add(new LookEffectItem.DefaultOriginalLookItem());
            for (String guid : guids) {
                if (!"default_original_looks".equals(guid)) {
                    items.add(new LookEffectItem.PathLookItem(guid));
                }
            }
            return (List<T>) (List<?>) items;
        });
    }
}
