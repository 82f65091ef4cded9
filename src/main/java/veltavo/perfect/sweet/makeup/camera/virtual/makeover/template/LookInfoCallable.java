/*
 * Finishes a look post on a background thread by saving the current makeup state as a look
 * template, storing the new template id on the loader's shared info and choosing a cover path for
 * it. When the last makeup state has NFT effects that are not purchased, an empty settings object
 * is saved in place of that state. The given cover path is kept unless it is empty and the info is
 * neither locked, NFT-enabled nor coupon-available. In that case the preview image of the stored
 * look with the same GUID is used, if one exists.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.text.TextUtils;

import app.ids.YmkDatabase;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils;

import look.LookInfo;
import look.LookDao;

import java.util.concurrent.Callable;

import makeup.state.BeautifierStateHelper;

public class LookInfoCallable implements Callable<LookPostMaker.LookPostInfo> {
    public final LookInfoLoader loader;
    public final String coverPath;

    public LookInfoCallable(LookInfoLoader loader, String coverPath) {
        this.loader = loader;
        this.coverPath = coverPath;
    }

    @Override
    public LookPostMaker.LookPostInfo call() throws Exception {
        com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings effectSettings;
        if (NftUtils.instance.hasUnpurchasedNftEffects(BeautifierStateHelper.getLastMakeupState())) {
            effectSettings = new com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings();
        } else {
            effectSettings = BeautifierStateHelper.getLastMakeupState();
        }

        // Save look templates
        loader.info.templateId = TemplateUtils.saveLookTemplate(effectSettings,
                loader.type == PanelDataCenter.LookType.USERMADE ? PanelDataCenter.SupportMode.EDIT : null,
                coverPath,
                TemplateUtils.DEFAULT,
                null,
                com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.getContext(),
                loader.fallbackCover);

        // Any one of these conditions keeps the given path even when it is null or empty, so a
        // locked look with an empty path ends up with an empty cover.
        if (!TextUtils.isEmpty(coverPath) ||
                loader.info.isLocked ||
                loader.info.nftEnabled ||
                loader.info.isAvailable()) {
            loader.info.coverPath = coverPath;
        } else {
            LookInfo entry = null;
            if (!TextUtils.isEmpty(effectSettings.getLookGuid())) {
                entry = LookDao.get(YmkDatabase.getReadableDatabaseFor(
                        com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.getContext()), effectSettings.getLookGuid());
            }
            // With no GUID or no stored row, the cover path on the info is left as it was.
            if (entry != null) {
                loader.info.coverPath = entry.getPreviewImage();
            }
        }

        return loader.info;
    }
}
