/*
 * One-shot listener that TemplateApplier registers when no template, try-it url or picker params
 * were given but the face scan is still pending. Once the scan finishes, it makes the same choice
 * TemplateApplier makes when the scan is already done.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

public class DefaultScanListener implements EditViewActivity.ScanFaceCompleteListener {

    public final TemplateApplier applier;

    public DefaultScanListener(TemplateApplier template) {
        this.applier = template;
    }

    @Override
    public void onScanFaceComplete(ImageStateInfo imageStateInfo, boolean flag) {
        // It unregisters itself before acting, so it handles only one scan completion.
        this.applier.activity.removeScanFaceCompleteListener(this);
        // A null image state means there is no scan result, so the loading dialog is closed and no
        // panel is opened.
        if (imageStateInfo == null) {
            this.applier.loadingHolder.dialog.close();
            Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::ScanFaceCompleteObserver::return 2");
        } else if (MakeupMenuBottomToolbar.isLooksBlockingOf(this.applier.toolbar, this.applier.activity) || MakeupMenuBottomToolbar.isFeatureUnlockedOf(this.applier.toolbar, this.applier.activity)) {
            MakeupMenuBottomToolbar.closeBusySessionOf(this.applier.toolbar);
        } else {
            this.applier.toolbar.enterPanelDefault(MakeupMode.MOUTH, BeautyMode.LIP_STICK);
        }
    }
}
