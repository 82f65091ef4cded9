package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import java.util.UUID;

/**
 * The extras download page of the new editing flow (looks, costume looks, eyewear): the same
 * category store page as ExtraDownloadActivity, with its own editing session (SESSION_ID).
 */
public class ExtraDownloadCategoryActivity extends ExtraDownloadActivity {
    public static final UUID SESSION_ID = UUID.randomUUID();

    @Override
    public String getPageName() {
        return "ExtraDownloadCategoryActivity";
    }
}
