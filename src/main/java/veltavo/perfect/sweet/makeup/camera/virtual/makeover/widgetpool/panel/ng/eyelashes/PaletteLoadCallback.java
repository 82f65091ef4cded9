/*
 * Receives the colour swatches queried by applyColor and decides how the chosen palette reaches
 * the preview. It keeps the controller, palette and listener so that later steps, including
 * PaletteListener, can replay the change.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyelashes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.editflow.Session;
import executor.AppSchedulers;
import app.util.CollectionUtils;
import rx.ErrorConsumers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Single;

import java.util.List;

import javax.annotation.Nullable;

public class PaletteLoadCallback extends CameraBasePanel.SkuCloseableTask<List<YMKPrimitiveData.ColorData>> {
    public final boolean apply;
    public final MascaraController controller;
    public final CameraBasePanel.ResetListener listener;
    public final YMKPrimitiveData.PaletteData paletteData;
    public final SkuUnit2.PaletteItem paletteItem;

    public PaletteLoadCallback(MascaraController controller, Session session, CameraBasePanel.ResetListener listener, YMKPrimitiveData.PaletteData paletteData, SkuUnit2.PaletteItem paletteItem, boolean apply) {
        super(session);
        this.controller = controller;
        this.listener = listener;
        this.paletteData = paletteData;
        this.paletteItem = paletteItem;
        this.apply = apply;
    }

    @Override
    public void onSuccess(@Nullable List<YMKPrimitiveData.ColorData> result) {
        // With no swatches, or when the palette's guid matches the panel's current item, nothing
        // new is applied. In the matching case intensity is refreshed first, and the listener is
        // reset either way.
        if (CollectionUtils.isEmpty(result)) {
            this.listener.onReset();
        } else if (this.paletteData.getGuid().equals(this.controller.getPanel().getItemGuid())) {
            this.controller.getPanel().refreshIntensity();
            this.listener.onReset();
        } else {
            // Otherwise the palette becomes the selected group. A ready controller changes the
            // palette now, or waits for the eyelash callback if the eyelash panel is inactive.
            this.controller.setSelectedGroup(this.paletteItem);
            if (this.controller.isReady()) {
                if (!this.controller.getPanel().isEyelashPanelActive()) {
                    this.controller.getPanel().setEyelashCallback(new PaletteListener(this));
                } else {
                    MascaraController.changePaletteStatic(this.controller, this.paletteItem, this.apply, this.listener);
                }
            } else {
                // When the controller is not ready, a session is opened before the current sku
                // loads on the query scheduler. It closes in doFinally whether the load succeeds
                // or fails, and the palette is applied on the main thread.
                Session session = this.controller.getPanel().openSession();
                this.controller.getPanel().addDisposable(Single.fromCallable(() -> loadSku()).subscribeOn(AppSchedulers.QUERY).observeOn(AndroidSchedulers.mainThread()).doFinally(session::close).subscribe(patternItem -> applySku(this.paletteItem, this.apply, this.listener, patternItem), ErrorConsumers.DEFAULT));
            }
        }
    }

    private SkuUnit2.PatternItem loadSku() throws Exception {
        return this.controller.getCurrentSku();
    }

    private void applySku(SkuUnit2.PaletteItem paletteItem, boolean apply, CameraBasePanel.ResetListener listener, SkuUnit2.PatternItem patternItem) throws Exception {
        // The loaded pattern becomes the current item before the palette is applied over it.
        this.controller.setCurrentItem(patternItem);
        MascaraController.applyPaletteStatic(this.controller, patternItem, paletteItem, apply, listener);
    }
}
