package skustatus;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.beautifier.EditingSessionPanel;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;

/**
 * The product line of a panel's SKU: show puts the SKU's product in the panel's detail area,
 * clear hides it (no SKU, or the "none" entry picked).
 */
public class SkuStatusController {
    public final EditingSessionPanel panel;

    public SkuStatusController(@NonNull EditingSessionPanel panel) {
        this.panel = panel;
    }

    public void show(@Nullable SkuMetadata sku) {
        if (sku == null || SkuMetadata.isSameSku(sku, SkuManager2.NO_SKU_METADATA)) {
            clear();
            return;
        }
        panel.updateSkuPanel(sku.getGuid(), "");
        if (panel.detailPanel != null) {
            panel.detailPanel.showItemInfo();
        }
    }

    public void clear() {
        if (panel.detailPanel != null) {
            panel.detailPanel.hideItemInfo();
        }
    }
}
