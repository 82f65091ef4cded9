/*
 * Connects the earring accessory to the shared AccessoryPanelBase flow. The panel reads and writes
 * the earring entry of its look settings, pushes that entry into the Stylist and drives the
 * on-screen accessory drawers. Loading fetches the Stylist's default earring setting on the
 * database query scheduler and stores it into the look on the main thread. Applying a pattern
 * resolves an effect id the same way, then marks both sides in the recipe and copies the drawer
 * transforms. Selecting an SKU installs a fresh setting with all flags false, and setSkuMetadata
 * pushes the stored left and right flags back into the Stylist.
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
import app.ids.YmkDatabase;

import java.util.Collection;
import java.util.Objects;

import analytics2.FeatureRoomPageViewEvent2;

import io.reactivex.Single;

/**
 * Declares no fields; its state is the look settings and the stylist field from the base class.
 */
public class EarringsPanel extends AccessoryPanelBase {

    public EarringsPanel() {
    }

    /**
     * Objects.requireNonNull throws NullPointerException when the fragment has no activity, so
     * this works only while attached. The store URL combines the accessory category name with the
     * earring category id as text. NecklacePanel passes true as the last argument where this panel
     * passes false.
     */
    @Override
    public Intent createDownloadIntent() {
        Log.debug("EarringsPanel", "startIAPWebViewActivity");
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        return ActivityLauncher.createEditOrExtraIntent((Activity) activity, IAPWebStoreHelper.buildEditUrl(CategoryType.ACCESSORY.categoryName, String.valueOf(CategoryType.EARRINGS.categoryId), ""), false);
    }

    @Override
    public MakeupLookSettings.FeatureSetting getLookSetting() {
        return this.getLookSettings().getEarringSetting();
    }

    /**
     * Syncs the look's earring setting for the current face into the Stylist, refreshes earrings
     * and registers the purchased SKUs, in that order. Only when an earring setting exists are its
     * per-side angle-limit and recipe flags copied to the Stylist and the Stylist marked dirty.
     */
    @Override
    public void setSkuMetadata(final Collection<SkuMetadata> purchasedSkuLs) {
        this.stylist.syncEarringSetting(this.getLookSettings(), AccessoryPanelBase.getFaceIndex());
        this.stylist.refreshEarrings();
        this.stylist.setEarringSkus(purchasedSkuLs);
        if (this.getLookSettings().getEarringSetting() != null) {
            boolean leftIsAngleLimited = this.getLookSettings().getEarringSetting().isLeftAngleLimited();
            boolean rightIsAngleLimited = this.getLookSettings().getEarringSetting().isRightAngleLimited();
            boolean leftIsInRecipe = this.getLookSettings().getEarringSetting().isInRecipe();
            boolean rightIsInRecipe = this.getLookSettings().getEarringSetting().isRightInRecipe();
            // The item GUID is non-null-checked only through its setting; it is turned into an
            // effect id once, and that one id keys all four setter calls.
            String sku = (String)this.getCurrentPatternName();
            String leftStylistEffectId = Stylist.toEffectId(sku);
            this.stylist.setLeftEarringAngleLimited(leftStylistEffectId, leftIsAngleLimited);
            this.stylist.setRightEarringAngleLimited(leftStylistEffectId, rightIsAngleLimited);
            this.stylist.setLeftEarringInRecipe(leftStylistEffectId, leftIsInRecipe);
            this.stylist.setRightEarringInRecipe(leftStylistEffectId, rightIsInRecipe);
            this.stylist.setDirty(true);
        }

    }

    @Override
    public void handleSkuEvent() {
        (new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.Earrings)).send();
    }

    /**
     * Only forwards the face-detection result to the Stylist; no view is touched here.
     */
    @Override
    public void setBarVisible(boolean hasDetectedFace) {
        this.stylist.setEarringsFaceDetected(hasDetectedFace);
    }

    /**
     * Adds nothing when detached, since Fragment.getString needs an attached context. Otherwise it
     * adds the category id, the localized category name, the CategoryType itself and a flag set to
     * true.
     */
    @Override
    public void addDownloadExtras(Intent intent) {
        if (this.getActivity() != null) {
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(CategoryType.EARRINGS));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", this.getString(R.string.accessories_earrings));
            intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", CategoryType.EARRINGS);
            intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", true);
        }

    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EARRINGS;
    }

    @Override
    public Stylist.Feature getBeautifierFeature() {
        return Stylist.getInstance().earringsFeature;
    }

    /**
     * Null when the look has no earring setting; otherwise the mask that setting holds.
     */
    @Override
    public YMKPrimitiveData.Mask getMaskOrNull() {
        return this.getLookSettings().getEarringSetting() == null ? null : this.getLookSettings().getEarringSetting().getMask();
    }

    /**
     * Builds a new MakeupLookSettings from the current one, then blanks the earring item GUID on
     * that new object only.
     */
    @Override
    public MakeupLookSettings getCurrentLookSettings() {
        MakeupLookSettings tempMakeupSetting = new MakeupLookSettings(this.getLookSettings());
        // getLookSetting returns the earring entry, so passing this check is taken to mean the new
        // object also has an earring setting to blank.
        if (this.getLookSetting() != null) {
            tempMakeupSetting.getEarringSetting().setItemGuid("");
        }

        return tempMakeupSetting;
    }

    /**
     * Replaces any existing earring setting with one for the chosen SKU, an empty string, separate
     * new left and right UITransform objects and four false flags.
     */
    @Override
    public void selectSkuMetadata(SkuMetadata skuMetadata) {
        UITransform leftUITransform = new UITransform();
        UITransform rightUITransform = new UITransform();
        this.getLookSettings().setEarringSetting(new MakeupLookSettings.EarringSetting(skuMetadata, "", leftUITransform, rightUITransform,
                false, false, false, false));
    }

    /**
     * Marks both sides in the recipe for the given effect id, then passes each side's drawer
     * transform to the Stylist, or null for a side whose model VenusHelper lacks. A null or empty
     * SKU clears every accessory drawer; any other SKU refreshes them. applyPatternCompletable
     * calls this on the main thread.
     */
    private void applyEarringAccessories(String sku, String leftStylistEffectId) throws Exception {
        this.stylist.setLeftEarringInRecipe(leftStylistEffectId, true);
        this.stylist.setRightEarringInRecipe(leftStylistEffectId, true);
        this.stylist.setLeftEarringTransform(VenusHelper.getInstance().getLeftEarringModel() == null ? null : AccessoryDrawingCtrl.getInstance(AccessoryDrawingCtrl.AccessoryType.LEFT_EARRING).getTransform());
        this.stylist.setRightEarringTransform(VenusHelper.getInstance().getRightEarringModel() == null ? null : AccessoryDrawingCtrl.getInstance(AccessoryDrawingCtrl.AccessoryType.RIGHT_EARRING).getTransform());
        if (TextUtils.isEmpty(sku)) {
            AccessoryDrawingCtrl.clear();
        } else {
            AccessoryDrawingCtrl.refresh();
        }

    }

    /**
     * An exception from Stylist.toEffectId fails the Completable before anything is applied. The
     * resolved id keys the recipe calls, while the raw SKU decides between clearing and
     * refreshing.
     */
    @Override
    public io.reactivex.Completable applyPatternCompletable(final String sku) {
        // Effect id is looked up on the database scheduler, the preview is applied on the main thread
        return Single.fromCallable(() -> EarringsPanel.toStylistKey(sku))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(leftStylistEffectId -> applyEarringAccessories(sku, leftStylistEffectId))
                .ignoreElement();
    }

    /**
     * Repeats only the first step of setSkuMetadata: a sync for the current face, with no refresh
     * and no flag updates.
     */
    @Override
    public void updateAccessoryState() {
        this.stylist.syncEarringSetting(this.getLookSettings(), AccessoryPanelBase.getFaceIndex());
    }

    /**
     * Its result, the Stylist's default earring setting, is what getLoadCompletable stores into
     * the look.
     */
    private MakeupLookSettings.EarringSetting getEarringsSkuData() throws Exception {
        return this.stylist.copyDefaultEarringSetting();
    }

    private void applyEarringsEdit(MakeupLookSettings.EarringSetting earringSetting) throws Exception {
        this.getLookSettings().setEarringSetting(earringSetting);
    }

    /**
     * Runs the fetch on the query scheduler and the store on the main thread. If the callable
     * throws or returns null, the RxJava Single errors and the look is left as it was.
     */
    @Override
    public io.reactivex.Completable getLoadCompletable() {
        return Single.fromCallable(() -> getEarringsSkuData())
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(earringSetting -> applyEarringsEdit(earringSetting))
                .ignoreElement();
    }

    /**
     * The earring item GUID serves as the pattern name; setSkuMetadata turns it into the Stylist
     * effect id.
     */
    @Override
    public String getCurrentPatternName() {
        return this.getLookSettings().getEarringSetting() == null ? null : this.getLookSettings().getEarringSetting().getItemGuid();
    }

    /**
     * Static so the callable in applyPatternCompletable can resolve the effect id without panel
     * state; any exception from the Stylist propagates unchanged.
     */
    public static String toStylistKey(String sku) throws Exception {
        return Stylist.toEffectId(sku);
    }
}
