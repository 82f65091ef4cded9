/*
 * Connects the hair-band mode to the AccessoryPanelBase flow through the VelleZo entry of the
 * panel's look settings and the Stylist's VelleZo calls. Loading copies the Stylist's default
 * VelleZo setting into the look, and applying a pattern copies the drawer transform for this
 * BeautyMode into the Stylist. Both run synchronously inside Completable.fromRunnable on the
 * subscribing thread. Selecting an SKU installs a fresh setting with one new transform and a false
 * flag, and setSkuMetadata later pushes that flag to the Stylist keyed by the item GUID.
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
 * Keeps no fields; all state is the inherited look settings and stylist.
 */
public class HeadbandPanel extends AccessoryPanelBase {

    public HeadbandPanel() {
    }

    /**
     * requireNonNull throws when the fragment is detached. The URL is built from the hair-band
     * category name plus a fixed tag string, unlike the accessory-wide URLs of the other panels.
     */
    @Override
    public Intent createDownloadIntent() {
        Log.debug("HeadbandPanel", "startIAPWebViewActivity");
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        return ActivityLauncher.createEditOrExtraIntent((Activity) activity, IAPWebStoreHelper.buildEditUrlForCategory(CategoryType.HAIR_BAND.categoryName, "photoedit_headband"), false);
    }

    @Override
    public MakeupLookSettings.FeatureSetting getLookSetting() {
        return this.getLookSettings().getVelleZoSetting();
    }

    /**
     * Syncs the VelleZo setting for the current face and refreshes it. When a setting exists, its
     * recipe flag is set on the Stylist under the raw item GUID, and the Stylist is marked dirty.
     */
    @Override
    public void setSkuMetadata(Collection<SkuMetadata> purchasedSkuLs) {
        this.stylist.syncVelleZoSetting(this.getLookSettings(), AccessoryPanelBase.getFaceIndex());
        this.stylist.refreshVelleZo();
        if (this.getLookSettings().getVelleZoSetting() != null) {
            boolean inRecipeFlg = this.getLookSettings().getVelleZoSetting().isInRecipe();
            this.stylist.setVelleZoInRecipe((String)this.getCurrentPatternName(), inRecipeFlg);
            this.stylist.setDirty(true);
        }

    }

    @Override
    public void handleSkuEvent() {
        (new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.VelleZo)).send();
    }

    /**
     * Only forwards the face-detection result to the Stylist.
     */
    @Override
    public void setBarVisible(boolean hasDetectedFace) {
        this.stylist.setVelleZoFaceDetected(hasDetectedFace);
    }

    /**
     * Does nothing when detached, because getString needs a context; otherwise it adds the
     * hair-band category id, localized name, CategoryType and a true flag.
     */
    @Override
    public void addDownloadExtras(Intent intent) {
        if (this.getActivity() != null) {
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(CategoryType.HAIR_BAND));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", this.getString(R.string.accessories_hair_band));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.HAIR_BAND);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }

    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_BAND;
    }

    @Override
    public Stylist.Feature getBeautifierFeature() {
        return Stylist.getInstance().velleZoFeature;
    }

    /**
     * Null when the look has no VelleZo setting; otherwise that setting's mask.
     */
    @Override
    public YMKPrimitiveData.Mask getMaskOrNull() {
        return this.getLookSettings().getVelleZoSetting() == null ? null : this.getLookSettings().getVelleZoSetting().getMask();
    }

    /**
     * The item GUID is blanked on a newly constructed MakeupLookSettings, not on the panel's own
     * look.
     */
    @Override
    public MakeupLookSettings getCurrentLookSettings() {
        MakeupLookSettings tempMakeupSetting = new MakeupLookSettings(this.getLookSettings());
        if (this.getLookSetting() != null) {
            tempMakeupSetting.getVelleZoSetting().setItemGuid("");
        }

        return tempMakeupSetting;
    }

    /**
     * Replaces the VelleZo setting with one for the chosen SKU, an empty string, a new UITransform
     * and a false flag.
     */
    @Override
    public void selectSkuMetadata(SkuMetadata skuMetadata) {
        UITransform nullUITransform = new UITransform();
        this.getLookSettings().setVelleZoSetting(new MakeupLookSettings.VelleZoSetting(skuMetadata, "", nullUITransform, false));
    }

    /**
     * Sends the drawer transform for HAIR_BAND to the Stylist, or null when VenusHelper holds no
     * VelleZo model. A null or empty SKU clears all drawers; any other SKU leaves them as they
     * are.
     */
    private void applyHeadbandAccessoryPreview(String sku) {
        this.stylist.setVelleZoTransform(VenusHelper.getInstance().getVelleZoModel() == null ? null : AccessoryDrawingCtrl.getDrawerByMode(this.getBeautyMode()).getTransform());
        if (TextUtils.isEmpty(sku)) {
            AccessoryDrawingCtrl.clear();
        }

    }

    /**
     * Runs the preview on subscription, on the subscriber's thread; a thrown exception becomes the
     * Completable's error.
     */
    @Override
    public io.reactivex.Completable applyPatternCompletable(final String string) {
        return io.reactivex.Completable.fromRunnable(() -> applyHeadbandAccessoryPreview(string));
    }

    /**
     * Resyncs the VelleZo setting for the current face without refreshing or setting flags.
     */
    @Override
    public void updateAccessoryState() {
        this.stylist.syncVelleZoSetting(this.getLookSettings(), AccessoryPanelBase.getFaceIndex());
    }

    /**
     * Overwrites the look's VelleZo entry with the Stylist's default VelleZo setting.
     */
    private void applyHeadbandEdit() {
        MakeupLookSettings.VelleZoSetting defaultVelleZoSettingCopy = this.stylist.copyDefaultVelleZoSetting();
        this.getLookSettings().setVelleZoSetting(defaultVelleZoSettingCopy);
    }

    /**
     * Runs applyHeadbandEdit synchronously when subscribed.
     */
    @Override
    public io.reactivex.Completable getLoadCompletable() {
        return io.reactivex.Completable.fromRunnable(() -> applyHeadbandEdit());
    }

    /**
     * The VelleZo item GUID, or null when there is no setting; setSkuMetadata uses it as the
     * recipe key.
     */
    @Override
    public String getCurrentPatternName() {
        return this.getLookSettings().getVelleZoSetting() == null ? null : this.getLookSettings().getVelleZoSetting().getItemGuid();
    }
}
