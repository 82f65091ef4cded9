/*
 * Links the eyewear accessory panel to the shared look settings and the stylist. Selecting a SKU
 * stores a fresh eyewear setting. The load completable rebuilds that setting from the stylist, and
 * the pattern completable pushes the current drawing transform back to the stylist. setSkuMetadata
 * applies the look settings to the current face and commits them. When an eyewear feature exists,
 * it also updates the accessory and marks a re-render.
 */
package app.panel.accessory;

import android.content.Intent;
import android.text.TextUtils;

import analytics2.FeatureRoomPageViewEvent2;
import intents.ActivityLauncher;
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

import java.util.Collection;
import java.util.Objects;

import io.reactivex.Completable;

public class EyewearPanel extends AccessoryPanelBase {
    private void applyEyewearEdit() {
        MakeupLookSettings.EyewearSetting setting = stylist.createEyewearSetting();
        getLookSettings().setEyewearSetting(setting);
    }

    private void applyDrawingUpdate(final String messageId) {
        // With no detected face a null transform is passed. Otherwise the transform comes from the
        // drawer registered for the eyewear mode.
        stylist.setAccessoryTransform(VenusHelper.getInstance().getCurrentFace() == null ? null : AccessoryDrawingCtrl.getDrawerByMode(getBeautyMode()).getTransform());
        // A null or empty message id also clears the accessory drawing state after the transform
        // is handed over.
        if (TextUtils.isEmpty(messageId)) {
            AccessoryDrawingCtrl.clear();
        }
    }

    @Override
    public Intent createDownloadIntent() {
        Log.debug("EyewearPanel", "startIAPWebViewActivity");
        // requireNonNull throws if the panel is not attached to an activity when the intent is
        // built.
        return ActivityLauncher.createEditOrExtraIntent(Objects.requireNonNull(getActivity()), IAPWebStoreHelper.buildEditUrlForCategory(CategoryType.EYE_WEAR.categoryName, "photoedit_eyewear"), true);
    }

    @Override
    public void setSkuMetadata(Collection<SkuMetadata> skus) {
        // The settings are applied for the current face index before commitChanges. The accessory
        // update below then runs against the committed state.
        stylist.applyLookSettings(getLookSettings(), AccessoryPanelBase.getFaceIndex());
        stylist.commitChanges();

        // Without an eyewear feature, the accessory update and render request are skipped.
        if (getLookSettings().getEyewearFeature() != null) {
            boolean autoSwitchIn = getLookSettings().getEyewearFeature().isAutoSwitchIn();
            stylist.updateAccessory(getCurrentPatternName(), autoSwitchIn);
            stylist.setNeedsRender(true);
        }
    }

    @Override
    public void selectSkuMetadata(SkuMetadata sku) {
        UITransform transform = new UITransform();
        // Each SKU selection starts from a new UITransform, dropping any earlier placement.
        getLookSettings().setEyewearSetting(new MakeupLookSettings.EyewearSetting(sku, "", transform, false));
    }

    @Override
    public void addDownloadExtras(Intent intent) {
        // Extras are added only while attached, because getString needs a context.
        if (getActivity() != null) {
            final CategoryType category = CategoryType.EYE_WEAR;
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(category));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", getString(R.string.accessories_eyewear));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", category);
        }
    }

    @Override
    public MakeupLookSettings getCurrentLookSettings() {
        MakeupLookSettings settings = new MakeupLookSettings(getLookSettings());
        // The guard checks the panel's own eyewear feature. The item guid is then blanked on the
        // feature of the newly built settings.
        if (getLookSetting() != null) {
            settings.getEyewearFeature().setItemGuid("");
        }
        return settings;
    }

    @Override
    public Stylist.BeautifierFeature getBeautifierFeature() {
        return Stylist.getInstance().eyewearFeature;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_WEAR;
    }

    @Override
    public MakeupLookSettings.FeatureSetting getLookSetting() {
        return getLookSettings().getEyewearFeature();
    }

    @Override
    public YMKPrimitiveData.Mask getMaskOrNull() {
        // Both lookups return null when no eyewear feature is set.
        return getLookSettings().getEyewearFeature() == null ? null : getLookSettings().getEyewearFeature().getMask();
    }

    @Override
    public String getCurrentPatternName() {
        return getLookSettings().getEyewearFeature() == null ? null : getLookSettings().getEyewearFeature().getItemGuid();
    }

    @Override
    public void handleSkuEvent() {
        new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.EyeWear).send();
    }

    @Override
    public void setBarVisible(boolean isEnabled) {
        stylist.setAccessoryDrawingEnabled(isEnabled);
    }

    @Override
    public Completable getLoadCompletable() {
        // fromAction defers the work until subscription, and every subscription runs it again.
        return Completable.fromAction(this::applyEyewearEdit);
    }

    @Override
    public Completable applyPatternCompletable(String messageId) {
        // messageId is captured by the lambda and read only when the completable is subscribed.
        return Completable.fromAction(() -> applyDrawingUpdate(messageId));
    }

    @Override
    public void updateAccessoryState() {
        stylist.applyLookSettings(getLookSettings(), AccessoryPanelBase.getFaceIndex());
    }
}
