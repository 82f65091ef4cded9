package app.template;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;

import java.io.File;

/**
 * Where the downloaded animated templates (animated effects and stickers) are unzipped: one
 * sub-folder of ROOT per template guid, beside the effect packs.
 */
public final class TemplatePaths {
    public static final String ROOT = DownloadFolderHelper.getDownloadRoot() + File.separator + "download" + File.separator + "animated_template" + File.separator;

    private TemplatePaths() {
    }
}
