/*
 * Connects the hat accessory to the AccessoryPanelBase flow. It reads and writes the hat entry of
 * the panel's look settings and syncs that entry into the Stylist for the current face. Unlike the
 * earring panel, loading and pattern application run synchronously inside
 * Completable.fromRunnable, on whichever thread subscribes. Selecting an SKU installs a fresh hat
 * setting with one new transform and a false flag. setSkuMetadata pushes the stored recipe flag to
 * the Stylist, and applying a pattern copies the hat drawer's transform and clears drawers for an
 * empty SKU.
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

public class HatPanel extends AccessoryPanelBase {

    public HatPanel() {
    }

    /**
     * A detached fragment makes requireNonNull throw. The store URL is built from the accessory
     * category name and an empty string, with no separate category id argument.
     */
    @Override
    public Intent createDownloadIntent() {
        Log.debug("HatPanel", "startIAPWebViewActivity");
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        return ActivityLauncher.createEditOrExtraIntent((Activity) activity, IAPWebStoreHelper.buildEditUrlForCategory(CategoryType.ACCESSORY.categoryName, ""), false);
    }

    @Override
    public MakeupLookSettings.FeatureSetting getLookSetting() {
        return getLookSettings().getHatSetting();
    }

    /**
     * Syncs the hat setting for the current face and refreshes the hat. When a hat setting exists,
     * its recipe flag goes to the Stylist keyed by the raw item GUID, not by a converted effect
     * id, and the Stylist is marked dirty.
     */
    @Override
    public void setSkuMetadata(Collection<SkuMetadata> purchasedSkuLs) {
        this.stylist.syncHatSetting(this.getLookSettings(), AccessoryPanelBase.getFaceIndex());
        this.stylist.refreshHat();
        if (this.getLookSettings().getHatSetting() != null) {
            boolean inRecipeFlg = this.getLookSettings().getHatSetting().isInRecipe();
            this.stylist.setHatInRecipe((String)this.getCurrentPatternName(), inRecipeFlg);
            this.stylist.setDirty(true);
        }

    }

    @Override
    public void handleSkuEvent() {
        (new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.Hat)).send();
    }

    /**
     * Only forwards the face-detection result to the Stylist.
     */
    @Override
    public void setBarVisible(boolean hasDetectedFace) {
        this.stylist.setHatFaceDetected(hasDetectedFace);
    }

    /**
     * Adds nothing when detached, because getString needs a context; otherwise it adds the hat
     * category id, localized name, CategoryType and a true flag.
     */
    @Override
    public void addDownloadExtras(Intent intent) {
        if (this.getActivity() != null) {
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(CategoryType.HAT));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", this.getString(R.string.accessories_hat));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.HAT);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }

    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAT;
    }

    @Override
    public Stylist.Feature getBeautifierFeature() {
        return Stylist.getInstance().hatFeature;
    }

    /**
     * Null when the look has no hat setting; otherwise that setting's mask.
     */
    @Override
    public YMKPrimitiveData.Mask getMaskOrNull() {
        return this.getLookSettings().getHatSetting() == null ? null : this.getLookSettings().getHatSetting().getMask();
    }

    /**
     * Blanks the hat item GUID on a newly constructed MakeupLookSettings, not on the panel's own
     * look.
     */
    @Override
    public MakeupLookSettings getCurrentLookSettings() {
        MakeupLookSettings tempMakeupSetting = new MakeupLookSettings(this.getLookSettings());
        if (this.getLookSetting() != null) {
            tempMakeupSetting.getHatSetting().setItemGuid("");
        }

        return tempMakeupSetting;
    }

    /**
     * Replaces the hat setting with one for the chosen SKU, an empty string, a new UITransform and
     * a false flag.
     */
    @Override
    public void selectSkuMetadata(SkuMetadata skuMetadata) {
        UITransform nullUITransform = new UITransform();
        this.getLookSettings().setHatSetting(new MakeupLookSettings.HatSetting(skuMetadata, "", nullUITransform, false));
    }

    /**
     * Passes the hat drawer's transform to the Stylist, or null when VenusHelper has no hat model;
     * the drawer is looked up by this panel's BeautyMode. Drawers are cleared only for a null or
     * empty SKU, and nothing is refreshed otherwise.
     */
    private void applyHatAccessoryPreview(String sku) {
        this.stylist.setHatTransform(VenusHelper.getInstance().getHatModel() == null ? null : AccessoryDrawingCtrl.getDrawerByMode(this.getBeautyMode()).getTransform());
        if (TextUtils.isEmpty(sku)) {
            AccessoryDrawingCtrl.clear();
        }

    }

    /**
     * The preview runs at subscription time on the subscriber's thread; an exception from it
     * completes the Completable with an error.
     */
    @Override
    public io.reactivex.Completable applyPatternCompletable(final String string) {
        return io.reactivex.Completable.fromRunnable(() -> applyHatAccessoryPreview(string));
    }

    /**
     * Resyncs the hat setting for the current face without refreshing or setting flags.
     */
    @Override
    public void updateAccessoryState() {
        this.stylist.syncHatSetting(this.getLookSettings(), AccessoryPanelBase.getFaceIndex());
    }

    /**
     * Overwrites the look's hat entry with the Stylist's default hat setting.
     */
    private void applyHatEdit() {
        MakeupLookSettings.HatSetting defaultHatSettingCopy = this.stylist.copyDefaultHatSetting();
        this.getLookSettings().setHatSetting(defaultHatSettingCopy);
    }

    /**
     * Runs applyHatEdit synchronously on subscription; no scheduler is involved.
     */
    @Override
    public io.reactivex.Completable getLoadCompletable() {
        return io.reactivex.Completable.fromRunnable(() -> applyHatEdit());
    }

    /**
     * The hat item GUID, or null when no hat setting exists; setSkuMetadata uses it as the recipe
     * key.
     */
    @Override
    public String getCurrentPatternName() {
        return this.getLookSettings().getHatSetting() == null ? null : this.getLookSettings().getHatSetting().getItemGuid();
    }
}
