/*
 * One-shot listener that TemplateApplier registers when a source is given but the face scan has
 * not finished. After the scan, it opens the panel from the same source order: template first,
 * then try-it url, then picker params. Unlike TemplateApplier's immediate path, it does not
 * compare against the current modes or resolve a subtype.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.pf.common.utility.Log;

public class TemplateScanListener implements EditViewActivity.ScanFaceCompleteListener {

    public final TemplateApplier applier;

    public final DownloadUseUtils.UseTemplate template;

    public TemplateScanListener(TemplateApplier templateApplier, DownloadUseUtils.UseTemplate useTemplate) {
        this.applier = templateApplier;
        this.template = useTemplate;
    }

    @Override
    public void onScanFaceComplete(ImageStateInfo imageStateInfo, boolean flag) {
        // It removes itself first, so only one scan completion is handled.
        this.applier.activity.removeScanFaceCompleteListener(this);
        // A missing scan result closes the loading dialog, and no panel is entered.
        if (imageStateInfo == null) {
            this.applier.loadingHolder.dialog.close();
            Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::ScanFaceCompleteObserver::return 1");
            return;
        }
        if (this.template != null) {
            this.applier.toolbar.enterPanelDefault(this.template.makeupMode, this.template.beautyMode);
        } else if (this.applier.url != null) {
            this.applier.toolbar.enterPanelDefault(SkuTemplateUtils.toBeautyMode(this.applier.url.type).getMakeupMode(), SkuTemplateUtils.toBeautyMode(this.applier.url.type));
        } else {
            // This branch is reached only when both the template and the url are null, so it
            // relies on pickerParams being set.
            this.applier.toolbar.enterPanelDefault(this.applier.pickerParams.getMode().getMakeupMode(), this.applier.pickerParams.getMode());
        }
    }
}
