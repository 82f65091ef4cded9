/*
 * Runs when the eyelash sub panel finishes applying a template. It reloads the mascara palettes,
 * then brings the shown sub panel's SKU, color picker, intensity, free-trial toast and default
 * selection into line with the result. EyelashesPanel.applyBothSkus creates it with the flags it
 * computed.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyelashes;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.pf.ymk.model.ItemSubType;

public class ApplyCallback implements EyelashesController.DoneCallback {
    public final EyelashesPanel panel;
    /**
     * Passed to loadPalettes as its first flag. applyBothSkus sets it true only when the template
     * applied mascara and the subtype is MASCARA.
     */
    public final boolean applyMascara;
    /**
     * True when either sub panel was applied from the template. It then skips the intensity reset
     * and is forwarded to the index-0 reselection.
     */
    public final boolean applyAny;

    public ApplyCallback(EyelashesPanel panel, boolean applyMascara, boolean applyAny) {
        this.panel = panel;
        this.applyMascara = applyMascara;
        this.applyAny = applyAny;
    }

    @Override
    public void onReset() {
        this.panel.mascaraSubPanel.loadPalettes(this.applyMascara, this.panel.currentSubType == ItemSubType.MASCARA || this.panel.isMascaraPanelActive(), false, new MascaraController.SelectionCallback() {
            @Override
            public void onReset() {
                ItemSubType eyelashes = ItemSubType.EYELASHES;
                CameraBasePanel targetPanel;
                // Any subtype other than EYELASHES, NONE included, routes to the mascara panel.
                if (panel.currentSubType == eyelashes) {
                    targetPanel = panel.eyelashesSubPanel;
                } else {
                    targetPanel = panel.mascaraSubPanel;
                }
                targetPanel.getSkuUnit().notifySkuApplied();
                panel.colorPicker.onSkuChanged(targetPanel.getSkuUnit().getSkuMetadata().getGuid());
                if (!applyAny) {
                    panel.refreshIntensity();
                }
                panel.updateSkuUnit();
                panel.updateFreeTrialToast(targetPanel.getSkuUnit().getSkuMetadata() == SkuManager2.perfectSkuMetadata ? targetPanel.getSelectedGroup().getGuid() : null);
                // When both sub panels are first-selected, or the edit data holds no eyelash
                // setting, the item at index 0 of the shown tab is selected.
                if (panel.isBothActiveNow() || panel.isNoneVisibleNow()) {
                    if (panel.featureTabs.getSelectedSubType() == eyelashes) {
                        EyelashesController eyelashesController = panel.eyelashesSubPanel;
                        panel.eyelashesSubPanel.isSelectionActive();
                        eyelashesController.selectItem(0, applyAny, EyelashesController.DoneCallback.noop);
                    } else {
                        panel.mascaraSubPanel.selectIndex(0, applyAny, MascaraController.SelectionCallback.NO_OP);
                    }
                }
            }
        });
    }
}
