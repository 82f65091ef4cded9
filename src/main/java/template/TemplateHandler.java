package template;

import com.pf.ymk.model.BeautyMode;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;

/**
 * Use-templates (download-and-use links) that the looks grid does not list.
 */
public final class TemplateHandler {
    private TemplateHandler() {
    }

    /**
     * True when the template is a single feature's item (a pattern or palette of one beauty mode,
     * not a look): its feature panel applies it (as EditingSessionPanel.isFromWebStore and
     * LiveCategoryCtrl pick the panel by the template's mode), so the looks grid leaves it pending
     * and selects nothing.
     */
    public static boolean handleSpecial(DownloadUseUtils.UseTemplate template) {
        return template.beautyMode != null && template.beautyMode != BeautyMode.UNDEFINED;
    }
}
