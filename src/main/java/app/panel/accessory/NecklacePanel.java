/*
 * Connects the necklace accessory to the AccessoryPanelBase flow through the necklace entry of the
 * panel's look settings and the Stylist's necklace calls. Loading copies the Stylist's default
 * necklace setting into the look, and applying a pattern copies the necklace drawer's transform
 * into the Stylist. Both run synchronously inside Completable.fromRunnable on the subscribing
 * thread. Selecting an SKU installs a fresh setting with one new transform and a false flag.
 * setSkuMetadata then pushes that flag to the Stylist with no item key, unlike the hat and
 * hair-band panels.
 */
package app.panel.accessory;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.accessorypreviewview.AccessoryDrawingCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.accessory.AccessoryPanelBase;

import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import intents.ActivityLauncher;

import java.util.Collection;
import java.util.Objects;

import analytics2.FeatureRoomPageViewEvent2;

/**
 * Holds no fields; state lives in the inherited look settings and stylist.
 */
public class NecklacePanel extends AccessoryPanelBase {

    public NecklacePanel() {
    }

    /**
     * requireNonNull throws when the fragment is detached. The URL uses the accessory category
     * name and the necklace category id as text, and this panel passes true as the last argument
     * where EarringsPanel passes false.
     */
    @Override
    public Intent createDownloadIntent() {
        Log.debug("NecklacePanel", "startIAPWebViewActivity");
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        return ActivityLauncher.createEditOrExtraIntent((Activity) activity, IAPWebStoreHelper.buildEditUrl(CategoryType.ACCESSORY.categoryName, String.valueOf(CategoryType.NECKLACE.categoryId), ""), true);
    }

    @Override
    public MakeupLookSettings.FeatureSetting getLookSetting() {
        return this.getLookSettings().getNecklaceSetting();
    }

    /**
     * Syncs the necklace setting for the current face and refreshes it. When a setting exists, its
     * recipe flag goes to the Stylist without any item identifier, and the Stylist is marked
     * dirty.
     */
    @Override
    public void setSkuMetadata(Collection<SkuMetadata> purchasedSkuLs) {
        this.stylist.syncNecklaceSetting(this.getLookSettings(), AccessoryPanelBase.getFaceIndex());
        this.stylist.refreshNecklace();
        if (this.getLookSettings().getNecklaceSetting() != null) {
            boolean inRecipeFlg = this.getLookSettings().getNecklaceSetting().isInRecipe();
            this.stylist.setNecklaceInRecipe(inRecipeFlg);
            this.stylist.setDirty(true);
        }

    }

    @Override
    public void handleSkuEvent() {
        (new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.Necklace)).send();
    }

    /**
     * Only forwards the face-detection result to the Stylist.
     */
    @Override
    public void setBarVisible(boolean hasDetectedFace) {
        this.stylist.setNecklaceFaceDetected(hasDetectedFace);
    }

    /**
     * Adds nothing when detached, because getString needs a context; otherwise it adds the
     * necklace category id, localized name, CategoryType and a true flag.
     */
    @Override
    public void addDownloadExtras(Intent intent) {
        if (this.getActivity() != null) {
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(CategoryType.NECKLACE));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", this.getString(R.string.accessories_necklace));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.NECKLACE);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }

    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.NECKLACE;
    }

    @Override
    public Stylist.Feature getBeautifierFeature() {
        return Stylist.getInstance().necklaceFeature;
    }

    /**
     * Null when the look has no necklace setting; otherwise that setting's mask.
     */
    @Override
    public YMKPrimitiveData.Mask getMaskOrNull() {
        return this.getLookSettings().getNecklaceSetting() == null ? null : this.getLookSettings().getNecklaceSetting().getMask();
    }

    /**
     * The item GUID is blanked on a newly built MakeupLookSettings, so the panel's own necklace
     * entry is not edited here.
     */
    @Override
    public MakeupLookSettings getCurrentLookSettings() {
        MakeupLookSettings tempMakeupSetting = new MakeupLookSettings(this.getLookSettings());
        if (this.getLookSetting() != null) {
            tempMakeupSetting.getNecklaceSetting().setItemGuid("");
        }

        return tempMakeupSetting;
    }

    /**
     * Replaces the necklace setting with one for the chosen SKU, an empty string, a new
     * UITransform and a false flag.
     */
    @Override
    public void selectSkuMetadata(SkuMetadata skuMetadata) {
        UITransform nullUITransform = new UITransform();
        this.getLookSettings().setNecklaceSetting(new MakeupLookSettings.NecklaceSetting(skuMetadata, "", nullUITransform, false));
    }

    /**
     * Sends the NECKLACE drawer's transform to the Stylist, or null when VenusHelper has no
     * necklace model. Only a null or empty SKU clears the drawers.
     */
    private void applyNecklaceAccessoryPreview(String sku) {
        this.stylist.setNecklaceTransform(VenusHelper.getInstance().getNecklaceModel() == null ? null : AccessoryDrawingCtrl.getDrawerByMode(this.getBeautyMode()).getTransform());
        if (TextUtils.isEmpty(sku)) {
            AccessoryDrawingCtrl.clear();
        }

    }

    /**
     * Runs the preview when subscribed, on the subscriber's thread; a thrown exception becomes the
     * Completable's error.
     */
    @Override
    public io.reactivex.Completable applyPatternCompletable(final String string) {
        return io.reactivex.Completable.fromRunnable(() -> applyNecklaceAccessoryPreview(string));
    }

    /**
     * Resyncs the necklace setting for the current face without refreshing or setting flags.
     */
    @Override
    public void updateAccessoryState() {
        this.stylist.syncNecklaceSetting(this.getLookSettings(), AccessoryPanelBase.getFaceIndex());
    }

    /**
     * Overwrites the look's necklace entry with the Stylist's default necklace setting.
     */
    private void applyNecklaceEdit() {
        MakeupLookSettings.NecklaceSetting defaultNecklaceSettingCopy = this.stylist.copyDefaultNecklaceSetting();
        this.getLookSettings().setNecklaceSetting(defaultNecklaceSettingCopy);
    }

    /**
     * Runs applyNecklaceEdit synchronously on subscription.
     */
    @Override
    public io.reactivex.Completable getLoadCompletable() {
        return io.reactivex.Completable.fromRunnable(() -> applyNecklaceEdit());
    }

    /**
     * The necklace item GUID, or null when no necklace setting exists.
     */
    @Override
    public String getCurrentPatternName() {
        return this.getLookSettings().getNecklaceSetting() == null ? null : this.getLookSettings().getNecklaceSetting().getItemGuid();
    }
}
