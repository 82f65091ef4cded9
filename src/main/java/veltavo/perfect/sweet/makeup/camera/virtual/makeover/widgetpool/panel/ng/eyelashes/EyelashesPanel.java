/*
 * Drives the eyelash editing panel, where a false-eyelash sub panel and a mascara sub panel share
 * one EYE_LASHES base setting in the edit data, alongside a tab bar, an intensity seek bar, a
 * color picker and a free-trial toast. A template enters through createTemplateObservable. It zips
 * both sub panels' template flows, and applyBothSkus then picks the subtype, syncs and enables the
 * tabs and starts applyWithLoad with an ApplyCallback. User edits go through applySkuToPreview,
 * then applyPattern, then applyPatternAndPalette (swatches into Stylist), then applyColorSelection
 * (edit data), and end in a beautify task on a background thread. The fields currentSubType,
 * seekBarTracking, isTabChanging and pendingUpdate carry state between these steps and the
 * lifecycle callbacks.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyelashes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import analytics2.FeatureRoomPageViewEvent2;
import app.colorpalette.ColorStore;
import app.colorpalette.PaletteHolder;
import intents.ActivityLauncher;
import executor.AppSchedulers;
import app.concurrent.MainThread;
import app.content.SkuDownloader;
import app.beautifier.EditingSessionPanel;
import preload.ResourcePreloader;
import app.editflow.ScrollHelper;
import app.editflow.Session;
import app.editflow.UiActions;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.futures.FutureCallbacks;
import app.util.StringUtils2;
import w.dialogs.BusyIndicatorDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SubscriptionPanelEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.FeatureTabUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class EyelashesPanel extends EditingSessionPanel.LegacyEditingPanel {
    public ColorPickerUnit colorPicker;
    public ViewFlipper categoryFlipper;
    public EyelashTabs featureTabs;
    public SeekBarUnit intensitySeekBar;
    public EyelashesController eyelashesSubPanel;
    public MascaraController mascaraSubPanel;
    public LinearLayout freeTrialToastContainer;
    public TextView freeTrialToastText;
    /**
     * Selects the sub panel that resolveSkuUnit prefers. It starts as NONE and is set by
     * selectEyelashes, selectMascara, onImageStateChanged and updateSubTypeFromSku.
     */
    public ItemSubType currentSubType = ItemSubType.NONE;
    /**
     * Set through setPendingUpdate and consumed once in onResume. createTemplateObservable also
     * clears it, so a template apply cancels a pending reapply.
     */
    public boolean pendingUpdate = false;
    /**
     * Set in createTemplateObservable to whether the edit data held no eyelash setting at that
     * moment, or set through setFromOriginal.
     */
    public boolean fromOriginal = false;
    /**
     * True from a user seek bar change until the resulting beautify chain finishes or fails, or
     * until the activity is found dead or an SKU load errors. While true, the seek bar's isBusy
     * reports busy.
     */
    public boolean seekBarTracking = false;
    /**
     * Cleared on every resume, so logPageViewOnce sends one page view for the first selected tab
     * after each resume.
     */
    public boolean isTabChanging = false;
    /**
     * Given to filterFutureCallback so that swatch query callbacks are tied to this fragment.
     */
    public final HangupListeners.ActivityHandle lifecycleProvider = HangupListeners.fragmentAlive(this);
    /**
     * Exposes the eyelash unit as the primary and the mascara unit as the secondary. It logs a
     * page view whose feature depends on the selected tab: the EYELASHES tab maps to FakeEyelashes
     * and the MASCARA tab maps to Eyelashes.
     */
    public final SkuPanel.SkuCallback skuPanelListener = new EditingSessionPanel.SkuUnitCallback() {
        @Override
        public void logPageView() {
            switch (featureTabs.getSelectedSubType()) {
                case EYELASHES:
                    new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.FakeEyelashes).send();
                    break;
                case MASCARA:
                    new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.Eyelashes).send();
                    break;
                default:
                    break;
            }
        }

        @Override
        public SkuUnit2 getPrimaryUnit() {
            return eyelashesSubPanel.getSkuUnit();
        }

        @Override
        public SkuUnit2 getSecondaryUnit() {
            return mascaraSubPanel.getSkuUnit();
        }
    };

    /**
     * Blocks the calling thread until the intensity query resolves. loadSkuIntensity only calls it
     * on the background scheduler.
     */
    public static Integer computeIntensity(SkuUnit2 unit, SkuUnit2.RenderParams params) throws Exception {
        return unit.queryIntensity(params).blockingGet().getIntensity();
    }

    /**
     * Writes the palette (item) guid and the pattern guid into StatusManager as a pair.
     * applyPattern records the applied pair this way, and onImageStateChanged clears both with
     * empty strings.
     */
    public static void setStatusPair(String itemGuid, String patternGuid) {
        StatusManager.getInstance().setSkuItemGuid(itemGuid);
        StatusManager.getInstance().setPatternGuid(patternGuid);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initColorPicker, because the picker attaches intensitySeekBar through
        // setSeekBars and that field is only assigned in initSeekBar.
        initPanels();
        initColorPicker();
    }

    public final void initPanels() {
        // The seek bar and both sub panel controllers are built before the tabs, because the tab
        // handlers call switchToEyelashes and switchToMascara, which read both controllers.
        initSeekBar();
        initEyelashesPanel();
        initMascaraPanel();
        initCategoryTabs();
        initFreeTrialToast();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isTabChanging = false;
        if (this.pendingUpdate) {
            this.pendingUpdate = false;
            // Returning here also skips the toast refresh below, so a resume that arrives from the
            // web store leaves the panel as it was.
            if (isFromWebStore()) {
                return;
            }
            Log.debug("EyelashesPanel", "onResume update eyelashMenu");
            // The two calls differ only in the second flag. It is true when the stored setting is
            // the perfect-SKU sentinel or when there is no eyelash setting at all.
            if (isDefaultSku()) {
                this.eyelashesSubPanel.applyWithLoad(false, true, true, false, EyelashesController.DoneCallback.noop);
            } else {
                this.eyelashesSubPanel.applyWithLoad(false, false, true, false, EyelashesController.DoneCallback.noop);
            }
        }
        // A value of 0 is View.VISIBLE. The toast text and the selected mascara cell are refreshed
        // only while the toast is showing outside tryout mode.
        if (this.freeTrialToastContainer.getVisibility() == 0 && !ResourcePreloader.isTryoutMode()) {
            updateFreeTrialToast(getItemGuid());
            this.mascaraSubPanel.getPaletteAdapter().notifyItemChanged(this.mascaraSubPanel.getPaletteAdapter().getSelectedPosition());
        }
    }

    /**
     * Chooses one of four strings by subscription tier and by count. A count of 1 or below uses
     * the singular string with negatives clamped to 0, so -2 displays 0. A count of 3 without the
     * high-tier subscription uses tryout_times_toast with 3.
     */
    public final void showTryoutToast(int tryOutCount) {
        if (!IAPPrefHelper.hasHighTierSubscription()) {
            if (tryOutCount <= 1) {
                this.freeTrialToastText.setText(getString(R.string.tryout_time_toast, Integer.valueOf(Math.max(tryOutCount, 0))));
            } else {
                this.freeTrialToastText.setText(getString(R.string.tryout_times_toast, Integer.valueOf(tryOutCount)));
            }
        } else if (tryOutCount <= 1) {
            this.freeTrialToastText.setText(getString(R.string.tryout_time_toast_only_can_subscribe, Integer.valueOf(Math.max(tryOutCount, 0))));
        } else {
            this.freeTrialToastText.setText(getString(R.string.tryout_times_toast_only_can_subscribe, Integer.valueOf(tryOutCount)));
        }
    }

    public void updateFreeTrialToast(String itemGuid) {
        // The container is shown (0, VISIBLE) only while a sub panel has an active selection, free
        // trial is enabled and the guid is non-empty. Otherwise it is GONE (8). applySkuToPreview
        // and ApplyCallback pass null unless the unit holds the perfect-SKU sentinel.
        if ((isEyelashPanelActive() || isMascaraPanelActive()) && ResourcePreloader.isFreeTrialEnabled() && !StringUtils2.isEmpty(itemGuid)) {
            this.freeTrialToastContainer.setVisibility(0);
        } else {
            this.freeTrialToastContainer.setVisibility(8);
        }
    }

    public final void initFreeTrialToast() {
        this.freeTrialToastText = (TextView) findView(R.id.freeTrialFakeToastTextView);
        this.freeTrialToastContainer = (LinearLayout) findView(R.id.freeTrialFakeToastContainer);
        if (!ResourcePreloader.isTryoutMode()) {
            updateFreeTrialToast(getItemGuid());
        } else {
            // The remaining count is the feature limit minus the stored used count. For example, a
            // limit of 5 with "3" used shows 2. Integer.parseInt throws NumberFormatException if
            // the stored count is not numeric.
            showTryoutToast(PremiumFeatureFreeTrialUtils.getFreeTrialLimit(PremiumFeatureFreeTrialUtils.FreeTrialFeature.EYE_LASHES) - Integer.parseInt(PremiumFeatureFreeTrialUtils.getUsedTimes(PremiumFeatureFreeTrialUtils.FreeTrialFeature.EYE_LASHES)));
        }
        this.freeTrialToastContainer.setOnClickListener(view -> onFreeTrialToastClick(view));
    }

    private void onFreeTrialToastClick(View view) {
        // The web store opens only while the fragment is attached to an activity, tagged with this
        // panel's source name.
        if (getActivity() != null) {
            String fromSource = IAPWebStoreHelper.buildFromSource("photoedit_eyelash_free_try_message");
            ActivityLauncher.startIapWebStore(getActivity(), fromSource);
        }
    }

    public final void initCategoryTabs() {
        this.categoryFlipper = (ViewFlipper) findView(R.id.categoryFlipper);
        (this.featureTabs = new EyelashTabs(getView()) {
            @Override
            public void onEyelashTab(View view, int position, boolean selected) {
                // The flipper page follows the tab position even for unselect calls. Only a
                // selecting call logs and switches the sub panel.
                EyelashesPanel.this.categoryFlipper.setDisplayedChild(position);
                if (!selected) {
                    return;
                }
                logPageViewOnce();
                EyelashesPanel.this.switchToEyelashes();
            }

            @Override
            public void onMascaraTab(View view, int position, boolean selected) {
                EyelashesPanel.this.categoryFlipper.setDisplayedChild(position);
                if (!selected) {
                    return;
                }
                logPageViewOnce();
                EyelashesPanel.this.switchToMascara();
            }

            // The page view is sent only for the first tab selection after resume.
            public final void logPageViewOnce() {
                if (!EyelashesPanel.this.isTabChanging) {
                    EyelashesPanel.this.isTabChanging = true;
                    EyelashesPanel.this.skuPanelListener.logPageView();
                }
            }
        }).setClickListeners();
        // The tabs stay disabled until applyBothSkus enables them once a template has been
        // applied.
        this.featureTabs.setTabsEnabled(false);
    }

    /**
     * Selects a tab only when no tab is selected or the selected one differs. For example, MASCARA
     * with the eyelash tab selected selects mascaraTab. NONE or any other subtype leaves the tabs
     * untouched.
     */
    public final void syncTabToSubType(ItemSubType subType) {
        Log.debug("EyelashesPanel", "subtype: " + subType);
        Log.debug("EyelashesPanel", "mTab.getSelectedMode(): " + this.featureTabs.getSelectedSubType());
        ItemSubType itemSubType = ItemSubType.EYELASHES;
        if (subType == itemSubType && (!this.featureTabs.hasSelection() || this.featureTabs.getSelectedSubType() != itemSubType)) {
            this.featureTabs.selectTab(this.featureTabs.eyelashTab);
            return;
        }
        ItemSubType itemSubType2 = ItemSubType.MASCARA;
        if (subType == itemSubType2 && (!this.featureTabs.hasSelection() || this.featureTabs.getSelectedSubType() != itemSubType2)) {
            this.featureTabs.selectTab(this.featureTabs.mascaraTab);
        }
    }

    public final void initColorPicker() {
        ColorPickerUnit.Launcher compareHandler = new ColorPickerUnit.Launcher(this);
        (this.colorPicker = ColorPickerUnit.createForActivity(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {
            @Override
            public void onReset() {
                // Builds a preview copy whose colors come from the saved palette. If that copy has
                // no colors it stops. Otherwise it drops the ColorStore entry and reapplies under
                // a busy session, then pushes the colors through onColorsChanged on success.
                MakeupLookSettings.BaseSetting base = createPreviewSettings().getBaseSetting(BeautyMode.EYE_LASHES);
                List<YMKPrimitiveData.ColorData> list = base.getColors();
                if (CollectionUtils.isEmpty(list)) {
                    return;
                }
                EyelashesPanel.this.updateColorPicker(base);
                Session busyIndicator = EyelashesPanel.this.openSession();
                ColorStore.getInstance().removeEntry(base.getSkuMetadata().getGuid(), base.getItemGuid());
                // doFinally closes the busy session whether the chain succeeds or fails.
                // addDisposable ties the subscription to the panel.
                EyelashesPanel.this.addDisposable(applyColorChange().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(busyIndicator::close).subscribe(() -> onResetDone(list), error -> onResetFailed(error)));
            }

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorData> colorSwatches) {
                // Writes the swatches into the shared eyelash base setting first, so the apply
                // that follows renders them, with the busy indicator on and the history update on.
                storeColors(colorSwatches);
                EyelashesPanel.this.applySkuToPreview(EyelashesPanel.this.resolveSkuUnit(), true, true, EyelashesController.DoneCallback.noop);
            }

            @Override
            public void onUploadConfirmed() {
                if (EyelashesPanel.this.currentSubType == ItemSubType.MASCARA) {
                    EyelashesPanel.this.mascaraSubPanel.getPaletteAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public io.reactivex.Completable uploadDalveTro() {
                // Records the selected palette's SKU guid and palette guid in ColorStore before
                // saving the color change.
                SkuUnit2.SkuItem skuItem = EyelashesPanel.this.resolveSkuUnit().getSelectedPalette();
                ColorStore.getInstance().addEntry(skuItem.getSkuGuid(), skuItem.getGuid());
                return applyColorChange();
            }

            @Override
            public void onCameraClick() {
                FragmentActivity activity = EyelashesPanel.this.getActivity();
                if (HangupListeners.isActivityAlive(activity)) {
                    SkuUnit2 unit = EyelashesPanel.this.resolveSkuUnit();
                    YMKPrimitiveData.PaletteData group = unit.getSelectedPalette().getData();
                    YMKPrimitiveData.PatternData pattern = unit.getSelectedPattern().getData();
                    // The palette guid is sent both as SkuItemGuid and as PaletteGuid, together
                    // with the selected pattern guid and the current SKU guid, so the camera
                    // reopens on the same look.
                    EyelashesPanel.this.startActivity(new Intent(activity, CameraActivity.class).putExtra(EyelashesPanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true).putExtra("SkuType", EyelashesPanel.this.getBeautyMode().getFeatureType().toString()).putExtra("SkuGuid", unit.getSkuMetadata().getGuid()).putExtra("SkuItemGuid", group.getGuid()).putExtra("PatternGuid", pattern.getGuid()).putExtra("PaletteGuid", group.getGuid()).putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true));
                }
            }

            public void savePalette() {
                MakeupLookSettings.BaseSetting base = EyelashesPanel.this.getEditData().getBaseSetting(BeautyMode.EYE_LASHES);
                if (base == null) {
                    return;
                }
                // Saves only when PaletteHolder has no palette for this item and pattern pair.
                // Each color is stamped with the setting's intensity cast to int before saving.
                if (!PaletteHolder.getInstance().hasPalette(base.getItemGuid(), base.getPatternGuid())) {
                    List<YMKPrimitiveData.ColorData> list = base.getColors();
                    for (YMKPrimitiveData.ColorData itr : list) {
                        itr.setIntensity((int) base.getIntensity());
                    }
                    PaletteHolder.Palette palette = new PaletteHolder.Palette.PaletteBuilder().setMode(EyelashesPanel.this.getBeautyMode()).setMajorId(base.getItemGuid()).setMinorId(base.getPatternGuid()).setColors(list).build();
                    PaletteHolder.getInstance().savePalette(palette);
                }
            }

            public MakeupLookSettings createPreviewSettings() {
                SkuUnit2 unit = EyelashesPanel.this.resolveSkuUnit();
                YMKPrimitiveData.PaletteData group = unit.getSelectedPalette().getData();
                YMKPrimitiveData.PatternData pattern = unit.getSelectedPattern().getData();
                MakeupLookSettings settings = new MakeupLookSettings(EyelashesPanel.this.getEditData());
                // If a saved palette exists for the selected palette and pattern guids, its colors
                // replace the copy's colors and the intensity is taken from the first color. With
                // no saved palette, the copy is returned unchanged.
                List<YMKPrimitiveData.ColorData> swatchList = PaletteHolder.getInstance().getPaletteColors(group.getGuid(), pattern.getGuid());
                if (!CollectionUtils.isEmpty(swatchList)) {
                    MakeupLookSettings.BaseSetting base = settings.getBaseSetting(BeautyMode.EYE_LASHES);
                    base.setColors(swatchList);
                    base.setIntensity(swatchList.get(0).getIntensity());
                    settings.setBaseSetting(base);
                }
                return settings;
            }

            public final void storeColors(List<YMKPrimitiveData.ColorData> list) {
                EyelashesPanel.this.getEditData().getBaseSetting(BeautyMode.EYE_LASHES).setColors(list);
            }

            public io.reactivex.Completable saveColorSetting(SkuUnit2 skuUnit) {
                return PanelDataCenter.saveModelColors(skuUnit.getSelectedPalette().getData(), skuUnit.getSelectedPattern().getData(), EyelashesPanel.this.getEditData().getEditingState(), EyelashesPanel.this.getBeautyMode());
            }

            public io.reactivex.Completable applyColorChange() {
                // The seek bar takes the intensity of the picker's currently selected color before
                // the save.
                EyelashesPanel.this.setIntensityValue(((YMKPrimitiveData.ColorData) EyelashesPanel.this.colorPicker.getColors().get(EyelashesPanel.this.colorPicker.getSelectedIndex())).getIntensity());
                // Only the adapter of the current subtype, and only when it has a selection, gets
                // the picker colors. Its selected cell is rebound around the update.
                if (EyelashesPanel.this.currentSubType == ItemSubType.MASCARA) {
                    if (EyelashesPanel.this.mascaraSubPanel.getPaletteAdapter().hasSelection()) {
                        EyelashesPanel.this.mascaraSubPanel.getPaletteAdapter().notifyItemChanged(EyelashesPanel.this.mascaraSubPanel.getPaletteAdapter().getSelectedPosition());
                        ((ColorItemAdapter.ColorItemWrapper) EyelashesPanel.this.mascaraSubPanel.getPaletteAdapter().getSelectedItem()).setSelectedColors(EyelashesPanel.this.colorPicker.getColors());
                        EyelashesPanel.this.mascaraSubPanel.getPaletteAdapter().notifyItemChanged(EyelashesPanel.this.mascaraSubPanel.getPaletteAdapter().getSelectedPosition());
                    }
                } else if (EyelashesPanel.this.currentSubType == ItemSubType.EYELASHES && EyelashesPanel.this.eyelashesSubPanel.getPaletteAdapter().hasSelection()) {
                    EyelashesPanel.this.eyelashesSubPanel.getPaletteAdapter().notifyItemChanged(EyelashesPanel.this.eyelashesSubPanel.getPaletteAdapter().getSelectedPosition());
                    ((ColorItemAdapter.ColorItemWrapper) EyelashesPanel.this.eyelashesSubPanel.getPaletteAdapter().getSelectedItem()).setSelectedColors(EyelashesPanel.this.colorPicker.getColors());
                    EyelashesPanel.this.eyelashesSubPanel.getPaletteAdapter().notifyItemChanged(EyelashesPanel.this.eyelashesSubPanel.getPaletteAdapter().getSelectedPosition());
                }
                return saveColorSetting(EyelashesPanel.this.resolveSkuUnit());
            }

            private void onResetDone(List<YMKPrimitiveData.ColorData> list) throws Exception {
                onColorsChanged(list);
            }

            private void onResetFailed(Throwable error) throws Exception {
                Log.error("EyelashesPanel", "[onReset] failed.", error);
            }

            @Override
            public void onComparePressed() {
                compareHandler.showPalette(EyelashesPanel.this.colorPicker);
            }

            @Override
            public io.reactivex.Completable applyChanges() {
                // Completable.fromRunnable defers savePalette until the returned Completable is
                // subscribed.
                return io.reactivex.Completable.fromRunnable(this::savePalette);
            }

            @Override
            public void onCompareReleased() {
                // While compare is held the palette is shown; on release the editor is shown with
                // the saved-palette preview settings.
                compareHandler.showEditor(EyelashesPanel.this.colorPicker, createPreviewSettings());
            }
        })).setSeekBars(this.intensitySeekBar);
        // The picker is filled only when an eyelash setting already exists.
        if (hasCurrentItem()) {
            updateColorPicker(getEditData().getBaseSetting(BeautyMode.EYE_LASHES));
        }
    }

    public void updateColorPicker(MakeupLookSettings.BaseSetting baseSetting) {
        // When the setting holds NO_SKU_METADATA the picker keeps its old list and only gets
        // disabled. applyColorSelection's sub-panel branch stores exactly that sentinel, so the
        // picker is disabled after that path.
        if (baseSetting.getSkuMetadata() != SkuManager2.NO_SKU_METADATA) {
            this.colorPicker.setColorList(baseSetting.getColors());
            this.colorPicker.setControlsEnabled(true);
        } else {
            this.colorPicker.setControlsEnabled(false);
        }
    }

    public final boolean hasCurrentItem() {
        return getEditData().getBaseSetting(BeautyMode.EYE_LASHES) != null;
    }

    public final void initSeekBar() {
        (this.intensitySeekBar = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isTracking) {
                Log.verbose("EyelashesPanel", "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isTracking);
                // Only user changes apply. The unit is the inactive side's unit when exactly one
                // sub panel is active; otherwise it comes from resolveSkuUnit. Passing !isTracking
                // means drag frames render makeup only, while the release also updates the preview
                // and the history.
                if (fromUser) {
                    EyelashesPanel.this.seekBarTracking = true;
                    EyelashesPanel.logApplyEvent();
                    SkuUnit2 unit = EyelashesPanel.this.isExclusiveSelectionNow() ? EyelashesPanel.this.getVisibleSkuUnit() : EyelashesPanel.this.resolveSkuUnit();
                    EyelashesPanel.this.applySkuToPreview(unit, false, !isTracking, CameraBasePanel.ResetListener.NO_OP);
                }
            }

            @Override
            public boolean isBusy() {
                // Also reports busy while an apply started from this seek bar is still in flight.
                return super.isBusy() || EyelashesPanel.this.seekBarTracking;
            }
        }).setCallback(UiActions.forPresenter(this).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build());
        if (SkuDownloader.ConsoleSkuDownloader.isConsoleEnabled()) {
            this.intensitySeekBar.collapse();
        }
        // The initial position is the saved intensity, or 75 when there is no eyelash setting.
        setIntensityValue(getSavedIntensity(getEditData()));
    }

    /**
     * Runs on the main thread with the result of checkPaletteShared. It copies the eyelash
     * selected group into the mascara unit only when mascara has a non-default selection,
     * eyelashes are loaded and the check passed.
     */
    private void applyMascaraIfNeeded(Boolean applySku) throws Exception {
        if (this.mascaraSubPanel.hasNonDefaultSelection() && this.eyelashesSubPanel.isLoaded() && applySku) {
            this.mascaraSubPanel.getSkuUnit().setSelectedPalette(this.eyelashesSubPanel.getSelectedGroup());
        }
    }

    public static int getSavedIntensity(MakeupLookSettings makeupLookSettings) {
        MakeupLookSettings.BaseSetting base = makeupLookSettings.getBaseSetting(BeautyMode.EYE_LASHES);
        // No setting gives 75. A stored 40.0 gives 40.
        return base == null ? 75 : (int) base.getIntensity();
    }

    public final boolean isExclusiveSelectionNow() {
        // True for exactly one active side. Eyelash active with mascara inactive gives true; both
        // active or neither active gives false.
        return isEyelashPanelActive() && !isMascaraPanelActive() || !isEyelashPanelActive() && isMascaraPanelActive();
    }

    public final boolean isEyelashPanelActive() {
        return this.eyelashesSubPanel.isSelectionActive();
    }

    @Override
    public SkuPanel.SkuCallback getSkuPanelState() {
        return this.skuPanelListener;
    }

    public final void switchToEyelashes() {
        // With the perfect-SKU sentinel stored and no active eyelash selection, the SKUs load
        // without forcing and the tab is selected from the loaded or cached list. Errors leave the
        // panel unchanged.
        if (isLowPrioritySku() && !this.eyelashesSubPanel.isSelectionActive()) {
            this.eyelashesSubPanel.getSkuUnit().loadSkus(false, new SkuUnit2.Listener() {
                @Override
                public void onError(Throwable th) {
                }

                @Override
                public void onLoaded() {
                    EyelashesPanel.this.selectEyelashes();
                }

                @Override
                public void onCached() {
                    EyelashesPanel.this.selectEyelashes();
                }
            });
        } else if (!isRecommendedSkuSelected() && isLowPrioritySku() || getCurrentSkuType().equals(ItemSubType.EYELASHES.getName())) {
            selectEyelashes();
        } else {
            // Otherwise the grid and panel are hidden during a forced reload. They are made
            // visible again on every outcome through a main-thread post, and selection happens
            // only on success.
            applyEyelashesVisibility(View.INVISIBLE);
            this.eyelashesSubPanel.getSkuUnit().reloadSkus(true, new SkuUnit2.Listener() {
                @Override
                public void onLoaded() {
                    EyelashesPanel.this.postEyelashesVisibility(View.VISIBLE);
                    EyelashesPanel.this.selectEyelashes();
                }

                @Override
                public void onCached() {
                    EyelashesPanel.this.postEyelashesVisibility(View.VISIBLE);
                    EyelashesPanel.this.selectEyelashes();
                }

                @Override
                public void onError(Throwable th) {
                    EyelashesPanel.this.postEyelashesVisibility(View.VISIBLE);
                }
            });
        }
    }

    public final void switchToMascara() {
        // Mirrors switchToEyelashes, with "no non-default mascara selection" as the load condition
        // and the mascara subtype name for the direct path.
        if (isLowPrioritySku() && !this.mascaraSubPanel.hasNonDefaultSelection()) {
            this.mascaraSubPanel.getSkuUnit().loadSkus(false, new SkuUnit2.Listener() {
                @Override
                public void onError(Throwable th) {
                }

                @Override
                public void onLoaded() {
                    EyelashesPanel.this.selectMascara();
                }

                @Override
                public void onCached() {
                    EyelashesPanel.this.selectMascara();
                }
            });
        } else if (!isRecommendedSkuSelected() && isLowPrioritySku() || getCurrentSkuType().equals(ItemSubType.MASCARA.getName())) {
            selectMascara();
        } else {
            applyMascaraVisibility(View.INVISIBLE);
            this.mascaraSubPanel.getSkuUnit().reloadSkus(true, new SkuUnit2.Listener() {
                @Override
                public void onLoaded() {
                    EyelashesPanel.this.postMascaraVisibility(View.VISIBLE);
                    EyelashesPanel.this.selectMascara();
                }

                @Override
                public void onCached() {
                    EyelashesPanel.this.postMascaraVisibility(View.VISIBLE);
                    EyelashesPanel.this.selectMascara();
                }

                @Override
                public void onError(Throwable th) {
                    EyelashesPanel.this.postMascaraVisibility(View.VISIBLE);
                }
            });
        }
    }

    public final void selectEyelashes() {
        // The second check reads the state after updateSelection may have changed it. The seek bar
        // is shown through the unit when the panel is loaded and hidden otherwise.
        if (this.eyelashesSubPanel.isSelectionActive()) {
            this.eyelashesSubPanel.updateSelection(false);
        }
        if (!this.eyelashesSubPanel.isSelectionActive()) {
            if (this.eyelashesSubPanel.isLoaded()) {
                this.eyelashesSubPanel.getSkuUnit().showSeekBar();
            } else {
                setSeekBarVisible(false);
            }
        }
        // Setting the subtype before the refresh makes resolveSkuUnit and applyColorChange target
        // the eyelash unit from here on.
        this.currentSubType = ItemSubType.EYELASHES;
        this.eyelashesSubPanel.getSkuUnit().refreshSelection();
        this.colorPicker.onSkuChanged(this.eyelashesSubPanel.getSkuUnit().getSkuMetadata().getGuid());
        RecyclerView recyclerView = this.eyelashesSubPanel.gridView;
        // The scroll to the selected cell is posted, so it runs after the grid has laid out.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ScrollHelper.postScrollIntoViewDefault(recyclerView, ((SelectableAdapter) recyclerView.getAdapter()).getSelectedPosition());
        }
    }

    public final void selectMascara() {
        if (this.mascaraSubPanel.hasNonDefaultSelection()) {
            // A non-default mascara selection reapplies the unit's own selected palette without
            // forcing.
            this.mascaraSubPanel.changePalette(this.mascaraSubPanel.getSkuUnit().getSelectedPalette(), false, CameraBasePanel.ResetListener.NO_OP);
        }
        if (!this.mascaraSubPanel.hasNonDefaultSelection()) {
            if (this.mascaraSubPanel.isLoaded()) {
                this.mascaraSubPanel.getSkuUnit().showSeekBar();
            } else {
                setSeekBarVisible(false);
            }
        }
        this.currentSubType = ItemSubType.MASCARA;
        this.mascaraSubPanel.getSkuUnit().refreshSelection();
        this.colorPicker.onSkuChanged(this.mascaraSubPanel.getSkuUnit().getSkuMetadata().getGuid());
        RecyclerView recyclerView = this.mascaraSubPanel.gridView;
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ScrollHelper.postScrollIntoViewDefault(recyclerView, ((SelectableAdapter) recyclerView.getAdapter()).getSelectedPosition());
        }
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        SessionState state = event.getSessionState();
        if (!event.isChanged()) {
            return;
        }
        SkuMetadata rawSkuMetadata = SkuManager2.perfectSkuMetadata;
        // The presence of a setting is checked on the panel's edit data, but the metadata is read
        // from the event's session. With no setting the perfect sentinel is used, so the subtype
        // becomes EYELASHES. The default branch is reached only for a SKU whose subtype name is
        // neither eyelashes nor mascara.
        this.currentSubType = getSubTypeForSku(hasCurrentItem() ? state.getDataEditCenter().getBaseSetting(BeautyMode.EYE_LASHES).getSkuMetadata() : rawSkuMetadata);
        switch (this.currentSubType) {
            case EYELASHES:
                this.eyelashesSubPanel.applySession(state, new EyelashesController.DoneCallback() {
                    @Override
                    public void onReset() {
                        // When only one side is active, the eyelash group is copied into the
                        // mascara panel. Otherwise the mascara adapter is cleared before the
                        // session values are pushed to the Stylist.
                        if (EyelashesPanel.this.isExclusiveSelectionNow()) {
                            EyelashesPanel.this.mascaraSubPanel.selectPalette(EyelashesPanel.this.eyelashesSubPanel.getSelectedGroup());
                            EyelashesPanel.this.mascaraSubPanel.changePalette(EyelashesPanel.this.mascaraSubPanel.getSelectedGroup(), false, CameraBasePanel.ResetListener.NO_OP);
                        } else {
                            EyelashesPanel.this.mascaraSubPanel.clearAdapter();
                        }
                        EyelashesPanel.this.applySessionState(state, EyelashesPanel.this.eyelashesSubPanel.getSkuUnit());
                    }
                });
                break;
            case MASCARA:
                this.mascaraSubPanel.observeState(state, new MascaraController.SelectionCallback() {
                    @Override
                    public void onReset() {
                        // When only one side is active, the mascara item is copied to the eyelash
                        // panel. Otherwise the eyelash panel falls back to its default.
                        if (EyelashesPanel.this.isExclusiveSelectionNow()) {
                            EyelashesPanel.this.eyelashesSubPanel.setCurrentItem(EyelashesPanel.this.mascaraSubPanel.getCurrentItem());
                            EyelashesPanel.this.eyelashesSubPanel.updateSelection(true);
                        } else {
                            EyelashesPanel.this.eyelashesSubPanel.selectDefault();
                        }
                        EyelashesPanel.this.applySessionState(state, EyelashesPanel.this.mascaraSubPanel.getSkuUnit());
                    }
                });
                break;
            default:
                this.eyelashesSubPanel.applySession(state, new EyelashesController.DoneCallback() {
                    @Override
                    public void onReset() {
                        // Both sub panels restore in sequence, then the status guids are cleared
                        // before the eyelash unit's state is applied.
                        EyelashesPanel.this.mascaraSubPanel.observeState(state, new MascaraController.SelectionCallback() {
                            @Override
                            public void onReset() {
                                EyelashesPanel.setStatusPair("", "");
                                EyelashesPanel.this.applySessionState(state, EyelashesPanel.this.eyelashesSubPanel.getSkuUnit());
                            }
                        });
                    }
                });
                break;
        }
    }

    public final void applySessionState(SessionState state, SkuUnit2 unit) {
        // Acts only when the session holds an eyelash setting. The seek bar gets the saved
        // intensity, and Stylist gets the unit's pattern, palette and that intensity. The NO_OP
        // handler means no render is started here.
        if (state.getDataEditCenter() != null && state.getDataEditCenter().getBaseSetting(BeautyMode.EYE_LASHES) != null) {
            setIntensityValue(getSavedIntensity(state.getDataEditCenter()));
            applyPatternAndPalette(unit.getSelectedPattern(), unit.getSelectedPalette(), getIntensityValue(), CameraBasePanel.ClickHandler.NO_OP);
            updateSkuFromPanel(unit);
        }
    }

    private io.reactivex.CompletableSource applySkuIntensity(Integer intensityFromSku) throws Exception {
        Log.debug("EyelashesPanel", "intensity from sku: " + intensityFromSku);
        // Runs on the main thread through the observeOn in loadSkuIntensity and completes at once.
        setIntensityValue(intensityFromSku);
        return io.reactivex.Completable.complete();
    }

    public final String getItemGuid() {
        MakeupLookSettings.BaseSetting base = getEditData().getBaseSetting(BeautyMode.EYE_LASHES);
        // Returns "" when there is no eyelash setting, and the same holds for getPatternGuid.
        return base != null ? base.getItemGuid() : "";
    }

    public final String getPatternGuid() {
        MakeupLookSettings.BaseSetting base = getEditData().getBaseSetting(BeautyMode.EYE_LASHES);
        return base != null ? base.getPatternGuid() : "";
    }

    public io.reactivex.Completable syncEyelashesPattern() {
        // The availability check runs on the background scheduler. On the main thread, the mascara
        // current item is then copied into the eyelash unit when applyEyelashesIfNeeded allows it.
        return io.reactivex.Single.fromCallable(() -> checkPatternShared()).subscribeOn(AppSchedulers.BACKGROUND).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(shared -> applyEyelashesIfNeeded(shared)).ignoreElement();
    }

    public io.reactivex.Completable syncMascaraPalette() {
        return io.reactivex.Single.fromCallable(() -> checkPaletteShared()).subscribeOn(AppSchedulers.BACKGROUND).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(shared -> applyMascaraIfNeeded(shared)).ignoreElement();
    }

    private Boolean checkPaletteShared() throws Exception {
        // Checks the eyelash selected group, and syncMascaraPalette uses the result;
        // checkPatternShared checks the mascara current item.
        return PanelDataCenter.checkItemAvailable(this.eyelashesSubPanel.getSelectedGroup().getGuid());
    }

    private Boolean checkPatternShared() throws Exception {
        return PanelDataCenter.checkItemAvailable(this.mascaraSubPanel.getCurrentItem().getGuid());
    }

    /**
     * isNoSkuSelected, isLowPrioritySku and isRecommendedSkuSelected are three readings of the one
     * shared setting: absent, holding the perfect-SKU sentinel, or holding NO_SKU_METADATA. Both
     * sentinels are compared by identity.
     */
    public final boolean isNoSkuSelected() {
        return getEditData().getBaseSetting(BeautyMode.EYE_LASHES) == null;
    }

    public final boolean isLowPrioritySku() {
        return getEditData().getBaseSetting(BeautyMode.EYE_LASHES) != null && getEditData().getBaseSetting(BeautyMode.EYE_LASHES).getSkuMetadata() == SkuManager2.perfectSkuMetadata;
    }

    public final boolean isRecommendedSkuSelected() {
        return getEditData().getBaseSetting(BeautyMode.EYE_LASHES) != null && getEditData().getBaseSetting(BeautyMode.EYE_LASHES).getSkuMetadata() == SkuManager2.NO_SKU_METADATA;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LASHES;
    }

    public final boolean isDefaultSku() {
        MakeupLookSettings.BaseSetting base = getEditData().getBaseSetting(BeautyMode.EYE_LASHES);
        // Also true when no eyelash setting exists.
        return base != null ? SkuManager2.isPerfectSku(base.getSkuMetadata()) : true;
    }

    public final void setPendingUpdate(boolean pending) {
        this.pendingUpdate = pending;
    }

    public final void updateSubTypeFromSku(SkuMetadata sku) {
        // Read from the edit activity's launch intent only while that activity is alive.
        boolean isFromWebStore = HangupListeners.isActivityAlive(getEditActivity()) && getEditActivity().getIntent() != null && getEditActivity().getIntent().getBooleanExtra("is_from_web_store", false);
        if (hasCurrentItem() && !isFromWebStore) {
            ItemSubType subType = getSubTypeForSku(sku);
            // With a stored setting and no web-store launch, any subtype other than MASCARA, NONE
            // included, becomes EYELASHES.
            this.currentSubType = subType != ItemSubType.MASCARA ? ItemSubType.EYELASHES : ItemSubType.MASCARA;
            return;
        }
        this.currentSubType = resolveSubType(isFromWebStore);
    }

    public final ItemSubType resolveSubType(boolean isFromWebStore) {
        boolean eyelashAvailable = !this.eyelashesSubPanel.getSkuUnit().isEmpty();
        boolean mascaraAvailable = !this.mascaraSubPanel.getSkuUnit().isEmpty();
        boolean eyelashActive = this.eyelashesSubPanel.getSkuUnit().hasInitialSku();
        boolean mascaraActive = this.mascaraSubPanel.getSkuUnit().hasInitialSku();
        // Precedence: an eyelash initial SKU gives EYELASHES, then a mascara initial SKU gives
        // MASCARA. With neither, MASCARA results only when the eyelash list is empty, the mascara
        // list is not, and the launch is not from the web store. Every other case gives EYELASHES.
        if (!eyelashActive && !mascaraActive) {
            if (!eyelashAvailable && isFromWebStore) {
                return ItemSubType.EYELASHES;
            }
            if (!mascaraAvailable || eyelashAvailable) {
                return ItemSubType.EYELASHES;
            }
            return ItemSubType.MASCARA;
        } else if (eyelashActive) {
            return ItemSubType.EYELASHES;
        } else {
            return ItemSubType.MASCARA;
        }
    }

    public final ItemSubType getSubTypeForSku(SkuMetadata sku) {
        // The perfect sentinel maps to EYELASHES by identity. Other SKUs map through their subtype
        // name for the EYE_LASHES mode.
        return SkuManager2.perfectSkuMetadata == sku ? ItemSubType.EYELASHES : ItemSubType.fromName(getBeautyMode(), sku.getSubTypeName());
    }

    public final void applySkuToPreview(SkuUnit2 skuUnit, boolean forceRevertMakeup, boolean isUserInteraction, CameraBasePanel.ResetListener clickHandler) {
        updateSkuUnit();
        Log.debug("EyelashesPanel", "skuUnit subType: " + this.currentSubType);
        SkuUnit2.PatternItem patternItem = skuUnit.getSelectedPattern();
        SkuUnit2.PaletteItem paletteItem = skuUnit.getSelectedPalette();
        // The toast receives the palette guid only for the perfect sentinel and null otherwise.
        updateFreeTrialToast(skuUnit.getSkuMetadata() == SkuManager2.perfectSkuMetadata ? paletteItem.getGuid() : null);
        // For a combo SKU, when the eyelash panel is not loaded and neither side is
        // first-selected, the eyelash panel's first pattern becomes the pattern for both sides.
        // The eyelash SKUs load first if its selection is not active. All other cases apply the
        // unit's selected pattern.
        if (skuUnit.isComboSku() && !this.eyelashesSubPanel.isLoaded() && !isAnySubPanelActive()) {
            if (!this.eyelashesSubPanel.isSelectionActive()) {
                this.eyelashesSubPanel.getSkuUnit().loadSkus(false, new SkuUnit2.Listener() {
                    public final void applyDefaultPattern() {
                        SkuUnit2.PatternItem patternHolder = EyelashesPanel.this.eyelashesSubPanel.getFirstPattern();
                        Log.debug("EyelashesPanel", "skuUnit patternHolder - choose default mascara pattern: " + patternHolder.getGuid());
                        EyelashesPanel.this.mascaraSubPanel.setCurrentItem(patternHolder);
                        EyelashesPanel.this.selectEyelashPattern(patternHolder);
                        EyelashesPanel.this.applyPattern(skuUnit, forceRevertMakeup, isUserInteraction, patternHolder, paletteItem, clickHandler);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A load failure clears seekBarTracking, so the seek bar does not stay
                        // busy.
                        EyelashesPanel.this.seekBarTracking = false;
                    }

                    @Override
                    public void onLoaded() {
                        applyDefaultPattern();
                    }

                    @Override
                    public void onCached() {
                        applyDefaultPattern();
                    }
                });
            } else {
                SkuUnit2.PatternItem patternHolder = this.eyelashesSubPanel.getFirstPattern();
                Log.debug("EyelashesPanel", "skuUnit patternHolder - choose default mascara pattern: " + patternHolder.getGuid());
                this.mascaraSubPanel.setCurrentItem(patternHolder);
                selectEyelashPattern(patternHolder);
                applyPattern(skuUnit, forceRevertMakeup, isUserInteraction, patternHolder, paletteItem, clickHandler);
            }
        } else {
            applyPattern(skuUnit, forceRevertMakeup, isUserInteraction, patternItem, paletteItem, clickHandler);
        }
    }

    public final SkuUnit2 resolveSkuUnit() {
        Log.debug("EyelashesPanel", "current item subtype: " + this.currentSubType);
        // The current subtype's unit wins if that unit is loaded. Otherwise any loaded unit is
        // used, eyelashes first. For example, MASCARA with mascara unloaded and eyelashes loaded
        // gives the eyelash unit. With neither loaded, the mascara unit is returned.
        if (this.eyelashesSubPanel.isLoaded() && this.currentSubType == ItemSubType.EYELASHES) {
            return this.eyelashesSubPanel.getSkuUnit();
        }
        if (this.mascaraSubPanel.isLoaded() && this.currentSubType == ItemSubType.MASCARA) {
            return this.mascaraSubPanel.getSkuUnit();
        }
        return (this.eyelashesSubPanel.isLoaded() ? this.eyelashesSubPanel : this.mascaraSubPanel).getSkuUnit();
    }

    public final void updateSkuUnit() {
        // Uses the same unit choice as the seek bar: the inactive side's unit when exactly one
        // side is active.
        updateSkuFromPanel(isExclusiveSelectionNow() ? getVisibleSkuUnit() : resolveSkuUnit());
    }

    public void updatePreviewInfo(int limit_times) {
        try {
            EditViewActivity activity = getEditActivity();
            boolean isThisPanelShown = isMascaraPanelActive() || isEyelashPanelActive();
            // The payload preview is shown only for a live activity, a non-premium user, IAP
            // enabled, a non-China store and an active sub panel. Any error is logged with wtf and
            // swallowed.
            if (HangupListeners.isActivityAlive(activity) && !IAPInfo.getInstance().isPremium() && PackageUtils.isIapEnabled() && !StoreProvider.CURRENT.isChina() && isThisPanelShown) {
                IAPStruct.PayloadPreviewInfo payloadItem = new IAPStruct.PayloadPreviewInfo();
                payloadItem.type = "Eyelashes";
                payloadItem.limit_times = limit_times;
                payloadItem.sourceType = "photoedit_eyelash_panel";
                payloadItem.backAction = "hide";
                activity.showPayloadPreview(payloadItem);
            }
        } catch (Throwable t) {
            android.util.Log.wtf("EyelashesPanel", "updatePreviewInfo() error!", t);
        }
    }

    public final void showPremiumPreview() {
        EditViewActivity activity = getEditActivity();
        // Acts only when mascara has a non-default selection. It builds the preview with limit 0,
        // then opens the subscribe page if the activity reports preview info; otherwise the panel
        // closes.
        if (HangupListeners.isActivityAlive(activity) && isMascaraPanelActive()) {
            updatePreviewInfo(0);
            if (activity.hasPreviewInfo()) {
                activity.showSubscribePage(null);
                new SubscriptionPanelEvent.Builder().withPage("photoedit_eyelash_panel").send();
            } else {
                dismiss();
            }
        }
    }

    public final io.reactivex.Completable loadSkuIntensity(SkuUnit2 skuUnit, boolean useSavedIntensity) {
        int lastIntensity = getSavedIntensity(getEditData());
        // The saved intensity is used only when useSavedIntensity is set and the SKU is a combo.
        // For example, useSavedIntensity true with a non-combo SKU keeps the current seek bar
        // progress.
        if (!useSavedIntensity || !skuUnit.isComboSku()) {
            lastIntensity = this.intensitySeekBar.getProgress();
        }
        Log.debug("EyelashesPanel", "lastIntensity: " + lastIntensity);
        SkuUnit2.RenderParams params = new SkuUnit2.RenderParams.Builder().setIntensity(lastIntensity).build();
        // The query blocks on the background scheduler, and the resulting intensity is written to
        // the seek bar on the main thread.
        return io.reactivex.Single.fromCallable(() -> computeIntensity(skuUnit, params)).subscribeOn(AppSchedulers.BACKGROUND).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable(intensity -> applySkuIntensity(intensity));
    }

    public final void selectMascaraPattern(SkuUnit2.PatternItem patternItem) {
        // Does nothing unless mascara has a non-default selection.
        if (this.mascaraSubPanel.hasNonDefaultSelection()) {
            this.mascaraSubPanel.setCurrentItem(patternItem);
        }
    }

    public final void applyPattern(SkuUnit2 skuUnit, boolean forceRevertMakeup, boolean isUserInteraction, SkuUnit2.PatternItem patternItem, SkuUnit2.PaletteItem paletteItem, CameraBasePanel.ResetListener clickHandler) {
        Log.debug("EyelashesPanel", "skuUnit patternHolder: " + patternItem.getGuid());
        // The current seek bar progress is captured here and sent to Stylist as the single
        // intensity.
        applyPatternAndPalette(patternItem, paletteItem, getIntensityValue(), new CameraBasePanel.ClickHandler() {
            @Override
            public void onAction() {
                // A dead activity stops the chain and clears tracking, so the seek bar is freed.
                if (!HangupListeners.isActivityAlive(EyelashesPanel.this.getActivity())) {
                    EyelashesPanel.this.seekBarTracking = false;
                    return;
                }
                setStatusPair(paletteItem.getGuid(), patternItem.getGuid());
                // Picker edits override the fetched swatches, with the intensity taken from the
                // first picker color.
                if (EyelashesPanel.this.colorPicker.takeDirtyFlag()) {
                    Stylist stylist = Stylist.getInstance();
                    stylist.setColors(EyelashesPanel.this.colorPicker.getColors());
                    List<Integer> list = new ArrayList<>();
                    list.add(Integer.valueOf(((YMKPrimitiveData.ColorData) EyelashesPanel.this.colorPicker.getColors().get(0)).getIntensity()));
                    stylist.setIntensities(list);
                }
                // applyColorSelection writes the setting into the edit data before the beautify
                // task reads it.
                EyelashesPanel.this.applyColorSelection(skuUnit, new CameraBasePanel.ClickHandler() {
                    @Override
                    public void onAction() {
                        if (!HangupListeners.isActivityAlive(EyelashesPanel.this.getActivity())) {
                            EyelashesPanel.this.seekBarTracking = false;
                            return;
                        }
                        EyelashesPanel.this.updateColorPicker(EyelashesPanel.this.getEditData().getBaseSetting(BeautyMode.EYE_LASHES));
                        // fromCallable has no subscribeOn, so buildTaskInfo runs on the
                        // subscribing thread. The flatMapCompletable work runs on BACKGROUND, and
                        // completion returns to the main thread.
                        io.reactivex.Single<BeautifierTaskInfo> taskInfo = io.reactivex.Single.fromCallable(() -> buildTaskInfo(forceRevertMakeup, isUserInteraction)).observeOn(AppSchedulers.BACKGROUND);
                        io.reactivex.Completable task = taskInfo.flatMapCompletable(info -> applyTask(forceRevertMakeup, info)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(() -> onTaskFinished());
                        EyelashesPanel.this.addDisposable(task.subscribe(() -> onApplied(clickHandler), e -> onApplyFailed(e)));
                    }

                    private BeautifierTaskInfo buildTaskInfo(boolean showBusy, boolean fullUpdate) throws Exception {
                        // A busy task is opened only when showBusy is set, and runBeautifyTask
                        // finishes it. Preview update and history are added only when fullUpdate
                        // is set. A drag frame from the seek bar therefore builds a makeup-only
                        // task with no busy dialog.
                        if (showBusy) {
                            EyelashesPanel.this.startTaskWithoutInfo(EyelashesPanel.this.createPendingTask(0L, BusyIndicatorDialog.Text.PROCESSING.stringResId));
                        }
                        Stylist.getInstance().prepare();
                        BeautifierTaskInfo.TaskInfoBuilder builder = BeautifierTaskInfo.builder().withMakeup();
                        if (fullUpdate) {
                            builder.withPreviewUpdate().withHistory();
                        }
                        return builder.build();
                    }

                    private void runBeautifyTask(BeautifierTaskInfo info, boolean showBusy) {
                        // The task runs on the panel's edit data (the eyelash setting just stored),
                        // as the other panels' do, and its result goes into the history.
                        EyelashesPanel.this.beautifyFromStylist(new Stylist.StyleTask.StyleTaskBuilder(new MakeupLookSettings(EyelashesPanel.this.getEditData()), info).build());
                        if (showBusy) {
                            EyelashesPanel.this.finishPendingTask();
                        }
                    }

                    private io.reactivex.CompletableSource applyTask(boolean showBusy, BeautifierTaskInfo info) throws Exception {
                        return io.reactivex.Completable.fromRunnable(() -> runBeautifyTask(info, showBusy));
                    }

                    // doFinally clears tracking after success, error or disposal.
                    private void onTaskFinished() throws Exception {
                        EyelashesPanel.this.seekBarTracking = false;
                    }

                    private void onApplied(CameraBasePanel.ResetListener handler) throws Exception {
                        // Refreshes the payload preview with the feature's full free-trial limit
                        // before notifying the caller.
                        EyelashesPanel.this.updatePreviewInfo(PremiumFeatureFreeTrialUtils.getFreeTrialLimit(PremiumFeatureFreeTrialUtils.FreeTrialFeature.EYE_LASHES));
                        handler.onReset();
                    }

                    private void onApplyFailed(Throwable e) throws Exception {
                        Log.warn("EyelashesPanel", "updatePreviewWithSku", e);
                    }
                });
            }
        });
    }

    public final void applyPatternAndPalette(SkuUnit2.PatternItem patternItem, SkuUnit2.PaletteItem paletteItem, int intensity, CameraBasePanel.ClickHandler clickHandler) {
        Stylist stylist = Stylist.getInstance();
        // Pattern and palette are set synchronously. Colors and intensity follow only when the
        // swatch query succeeds, and only then does clickHandler run, inside a task built on a new
        // pending session.
        stylist.setPattern(patternItem);
        stylist.setPalette(paletteItem);
        Session ses = createPendingTask(0L, 0);
        FutureCallbacks.addCallback(CameraBasePanel.queryColorSwatches(paletteItem.getData()), HangupListeners.filterFutureCallback(this.lifecycleProvider, new CameraBasePanel.SkuCloseableTask<List<YMKPrimitiveData.ColorData>>(ses) {
            @Override
            public void onSuccess(@Nullable List<YMKPrimitiveData.ColorData> colorSwatchList) {
                stylist.setColors(colorSwatchList);
                List<Integer> offsets = new ArrayList<>();
                // The intensity is a one-element list. For example, 60 becomes [60].
                offsets.add(Integer.valueOf(intensity));
                stylist.setIntensities(offsets);
                clickHandler.onAction();
            }
        }));
    }

    public final void selectEyelashPattern(SkuUnit2.PatternItem patternItem) {
        Log.debug("EyelashesPanel", "selectAndGoToEyelash");
        this.eyelashesSubPanel.setCurrentItem(patternItem);
        this.eyelashesSubPanel.updateSelection(true);
    }

    public void setMascaraCallback(MascaraController.SelectionCallback handler) {
        // The flags differ from ApplyCallback's call: false, true, false here.
        this.mascaraSubPanel.loadPalettes(false, true, false, handler);
    }

    public void setMascaraLoadCallback(SkuUnit2.Listener listener) {
        this.mascaraSubPanel.getSkuUnit().loadSkus(false, listener);
    }

    public void setEyelashCallback(SkuUnit2.Listener listener) {
        this.eyelashesSubPanel.getSkuUnit().loadSkus(false, listener);
    }

    public final void resetMascaraPanel() {
        this.mascaraSubPanel.refreshSession();
    }

    public final void setEyelashItem(SkuUnit2.PaletteItem paletteHolder) {
        if (this.eyelashesSubPanel.isSelectionActive()) {
            this.eyelashesSubPanel.selectPalette(paletteHolder);
        }
    }

    public final void updateMascaraState() {
        this.mascaraSubPanel.selectDefault();
    }

    public final void resetMascaraState() {
        this.mascaraSubPanel.clearAdapter();
    }

    public final void clearEyelashes() {
        this.eyelashesSubPanel.selectDefault();
    }

    public final void clearEyelashSelection() {
        this.eyelashesSubPanel.getSkuUnit().clearSelection();
    }

    public final void refreshMascaraSelection() {
        resetMascaraPanel();
        MascaraController mascara = this.mascaraSubPanel;
        // Reselects the mascara palette that the adapter reports as selected after the session
        // refresh.
        mascara.selectPalette(mascara.getPaletteAdapter().getSelectedItem().getPaletteItem());
    }

    public final void reloadMascara() {
        this.mascaraSubPanel.refresh();
    }

    public final void initEyelashesPanel() {
        this.eyelashesSubPanel = new EyelashesController(this, getView());
    }

    public final void initMascaraPanel() {
        this.mascaraSubPanel = new MascaraController(this, getView());
    }

    public ColorPickerUnit getColorPickerUnit() {
        return this.colorPicker;
    }

    public final void clearEyelashUnit() {
        this.eyelashesSubPanel.clearPaletteSelection();
    }

    public final void refreshEyelashUnit() {
        this.eyelashesSubPanel.selectFirstPattern();
    }

    public final boolean isEyelashSubPanelActive() {
        // Unlike isEyelashPanelActive, which uses isSelectionActive, this reads isFirstSelected.
        return this.eyelashesSubPanel.isFirstSelected();
    }

    public final boolean isEyelashSelectedAndVisible() {
        return this.eyelashesSubPanel.isSelectionActive() && this.eyelashesSubPanel.isLoaded();
    }

    public final boolean isMascaraPanelActive() {
        return this.mascaraSubPanel.hasNonDefaultSelection();
    }

    public final boolean isMascaraPanelVisible() {
        return this.mascaraSubPanel.isLoaded();
    }

    public final boolean isMascaraSelected() {
        return this.mascaraSubPanel.getPaletteAdapter().hasSelection();
    }

    public final boolean isMascaraSelectedAny() {
        return this.mascaraSubPanel.isFirstSelected();
    }

    /**
     * isAnySubPanelActive decides between the two paths in applySkuToPreview and
     * applyColorSelection.
     */
    public final boolean isAnySubPanelActive() {
        return this.eyelashesSubPanel.isFirstSelected() || this.mascaraSubPanel.isFirstSelected();
    }

    /**
     * Together with isNoneVisibleNow, this triggers ApplyCallback's reselection of index 0.
     */
    public final boolean isBothActiveNow() {
        return this.eyelashesSubPanel.isFirstSelected() && this.mascaraSubPanel.isFirstSelected();
    }

    public final boolean isNoneVisibleNow() {
        // Neither sub panel's effect is on the photo: the edit data holds no eyelash setting (the two share it).
        return isNoSkuSelected();
    }

    public final boolean isOnlyEyelashSelected() {
        // True only in consultation mode with an empty eyelash list and a non-empty mascara list.
        // applyBothSkus then forces the mascara tab.
        return QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode() && this.eyelashesSubPanel.getSkuUnit().isEmpty() && !this.mascaraSubPanel.getSkuUnit().isEmpty();
    }

    public final SkuUnit2 getVisibleSkuUnit() {
        // Returns the eyelash unit when the eyelash selection is not active, and the mascara unit
        // otherwise. With only eyelashes active this gives the mascara unit; with only mascara
        // active it gives the eyelash unit.
        return (!isEyelashPanelActive() ? this.eyelashesSubPanel : this.mascaraSubPanel).getSkuUnit();
    }

    public final SkuUnit2.PatternItem getEyelashCurrentPattern() {
        return this.eyelashesSubPanel.getCurrentSku2();
    }

    public final SkuUnit2.PatternItem getEyelashPatternHolder() {
        return this.eyelashesSubPanel.getCurrentItem();
    }

    public final SkuUnit2.PaletteItem getMascaraItem() {
        return this.mascaraSubPanel.getSelectedGroup();
    }

    public final int getIntensityValue() {
        // The seek bar progress is the intensity that every apply reads.
        return this.intensitySeekBar.getProgress();
    }

    public void setFromOriginal(boolean fromOriginal) {
        this.fromOriginal = fromOriginal;
    }

    public final String getCurrentSkuType() {
        // Gives the stored setting's subtype name, or NONE's name when there is none.
        // switchToEyelashes and switchToMascara compare this against each subtype's name.
        return getEditData().getBaseSetting(BeautyMode.EYE_LASHES) != null ? getEditData().getBaseSetting(BeautyMode.EYE_LASHES).getSkuMetadata().getSubTypeName() : ItemSubType.NONE.getName();
    }

    public final void setIntensityValue(int intensity) {
        this.intensitySeekBar.setProgress(intensity);
    }

    public final void setSeekBarVisible(boolean visible) {
        // GONE removes the seek bar from layout, not only from view.
        this.intensitySeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final SeekBarUnit getSeekBar() {
        return this.intensitySeekBar;
    }

    public HangupListeners.ActivityHandle getLifecycleProvider() {
        return this.lifecycleProvider;
    }

    public void refreshIntensity() {
        setIntensityValue(getSavedIntensity(getEditData()));
    }

    public void dismiss() {
        closePanel();
    }

    public void refresh() {
        refreshPanel();
    }

    public final void releaseEyelashesPanel() {
        // Resets only the eyelash unit; the mascara unit is left as is.
        this.eyelashesSubPanel.getSkuUnit().reset();
    }

    public final void applyEyelashesVisibility(int visibility) {
        this.eyelashesSubPanel.gridView.setVisibility(visibility);
        this.eyelashesSubPanel.panelView.setVisibility(visibility);
    }

    public final void applyMascaraVisibility(int visibility) {
        this.mascaraSubPanel.gridView.setVisibility(visibility);
        this.mascaraSubPanel.panelView.setVisibility(visibility);
    }

    public final void postEyelashesVisibility(int visibility) {
        // Posted to the main thread because these are called from SKU load listeners.
        MainThread.post(() -> updateEyelashesVisibility(visibility));
    }

    public final void postMascaraVisibility(int visibility) {
        MainThread.post(() -> updateMascaraVisibility(visibility));
    }

    private void updateEyelashesVisibility(int visibility) {
        applyEyelashesVisibility(visibility);
    }

    private void updateMascaraVisibility(int visibility) {
        applyMascaraVisibility(visibility);
    }

    private void applyEyelashesIfNeeded(Boolean applySku) throws Exception {
        // Copies the mascara current item into the eyelash unit only when the eyelash selection is
        // active, mascara is loaded and the check passed.
        if (this.eyelashesSubPanel.isSelectionActive() && this.mascaraSubPanel.isLoaded() && applySku) {
            this.eyelashesSubPanel.getSkuUnit().setSelectedPattern(this.mascaraSubPanel.getCurrentItem());
        }
    }

    public final void applyColorSelection(SkuUnit2 skuUnit, CameraBasePanel.ClickHandler clickHandler) {
        MakeupLookSettings editData = getEditData();
        // When neither side is first-selected, Stylist's current base setting is stamped with the
        // seek bar intensity on every swatch and on the setting itself, stored, and the chain
        // continues synchronously.
        if (!isAnySubPanelActive()) {
            MakeupLookSettings.BaseSetting setting = Stylist.getInstance().getBaseSetting();
            for (YMKPrimitiveData.ColorData swatch : setting.getColors()) {
                swatch.setIntensity(getIntensityValue());
            }
            setting.setIntensity(getIntensityValue());
            editData.setBaseSetting(BeautyMode.EYE_LASHES, setting);
            clickHandler.onAction();
        } else {
            // Otherwise the selected palette's swatches are queried asynchronously, and the chain
            // continues inside that callback.
            FutureCallbacks.addCallback(CameraBasePanel.queryColorSwatches(skuUnit.getSelectedPalette().getData()), HangupListeners.filterFutureCallback(this.lifecycleProvider, new CameraBasePanel.SkuCloseableTask<List<YMKPrimitiveData.ColorData>>(createPendingTask(0L, 0)) {
                @Override
                public void onSuccess(@Nullable List<YMKPrimitiveData.ColorData> list) {
                    SkuMetadata sku = SkuManager2.NO_SKU_METADATA;
                    String patternGuid = skuUnit.getSelectedPattern().getGuid();
                    String itemGuid = skuUnit.getSelectedPalette().getGuid();
                    // A null swatch list throws NullPointerException here, so nothing is stored
                    // and clickHandler is not called.
                    Objects.requireNonNull(list);
                    // The stored setting carries NO_SKU_METADATA, the selected pattern and palette
                    // guids, the swatches and the seek bar intensity.
                    MakeupLookSettings.BaseSetting colorBaseSetting = new MakeupLookSettings.BaseSetting(sku, patternGuid, itemGuid, null, list, EyelashesPanel.this.getIntensityValue());
                    colorBaseSetting.setIntensity(EyelashesPanel.this.getIntensityValue());
                    editData.setBaseSetting(BeautyMode.EYE_LASHES, colorBaseSetting);
                    clickHandler.onAction();
                }
            }));
        }
    }

    public static void logApplyEvent() {
        YMKApplyBaseEvent.markSaveChanged();
    }

    @Override
    public io.reactivex.Completable createTemplateObservable(MakeupSetting setting) {
        // Clearing pendingUpdate stops the next onResume from reapplying over the template.
        this.pendingUpdate = false;
        this.fromOriginal = isNoSkuSelected();
        // zip waits for both sub panels' flows before applyBothSkus runs once. An error from
        // either flow fails the whole Completable.
        return io.reactivex.Single.zip(createTemplateFlow(this.eyelashesSubPanel.getSkuUnit()), createTemplateFlow(this.mascaraSubPanel.getSkuUnit()), (eyelashApplied, mascaraApplied) -> applyBothSkus(setting, eyelashApplied, mascaraApplied)).ignoreElement();
    }

    private Boolean applyBothSkus(MakeupSetting makeupSetting, Boolean eyelashApplied, Boolean mascaraApplied) throws Exception {
        boolean needApplyEyelashes;
        boolean needApplyMascara;
        SkuMetadata eyelashesSku = this.eyelashesSubPanel.getSkuUnit().getSkuMetadata();
        SkuMetadata mascaraSku = this.mascaraSubPanel.getSkuUnit().getSkuMetadata();
        // The eyelash SKU is checked first. If its guid does not match the template, the mascara
        // SKU decides the subtype even when it does not match either.
        if (TextUtils.equals(eyelashesSku.getGuid(), makeupSetting.getSkuGuid())) {
            updateSubTypeFromSku(eyelashesSku);
        } else {
            updateSubTypeFromSku(mascaraSku);
        }
        // For example, with both applied and subtype MASCARA, only needApplyMascara is true. With
        // both applied and subtype EYELASHES, only needApplyEyelashes is true.
        if (eyelashApplied && this.currentSubType != ItemSubType.MASCARA) {
            needApplyEyelashes = true;
        } else {
            needApplyEyelashes = false;
        }
        if (mascaraApplied && this.currentSubType == ItemSubType.MASCARA) {
            needApplyMascara = true;
        } else {
            needApplyMascara = false;
        }
        boolean isEyelashesSelectedInTryOut = needApplyEyelashes || needApplyMascara;
        // In the consultation case the mascara tab is forced and only mascara counts as applied.
        if (isEyelashesSelectedInTryOut && isOnlyEyelashSelected()) {
            this.featureTabs.selectTab(this.featureTabs.mascaraTab);
            needApplyEyelashes = false;
            needApplyMascara = true;
        } else {
            syncTabToSubType(this.currentSubType);
        }
        // The tabs become usable here for the first time since initCategoryTabs.
        this.featureTabs.setTabsEnabled(true);
        Log.debug("EyelashesPanel", "skuUnit first subType: " + this.currentSubType);
        Log.debug("EyelashesPanel", "isFromOriginal: " + this.fromOriginal);
        Log.debug("EyelashesPanel", "isNeedApplyEyelashes: " + needApplyEyelashes);
        Log.debug("EyelashesPanel", "isNeedApplyMascara: " + needApplyMascara);
        // The second flag is true when the subtype is EYELASHES or the eyelash selection is
        // active.
        this.eyelashesSubPanel.applyWithLoad(isEyelashesSelectedInTryOut, this.currentSubType == ItemSubType.EYELASHES || isEyelashPanelActive(), false, false, new ApplyCallback(this, needApplyMascara, isEyelashesSelectedInTryOut));
        return Boolean.TRUE;
    }

    @Override
    @androidx.annotation.Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.panel_eyelash, group, false);
    }

    public abstract static class EyelashTabs extends FeatureTabUnit {
        public final FeatureTabUnit.TabItem eyelashTab = new FeatureTabUnit.TabItem(R.id.room_tab_eyelashes) {
            @Override
            public void onTabSelected(View view, int currentIndex, boolean currentSelected) {
                EyelashTabs.this.onEyelashTab(view, currentIndex, currentSelected);
            }

            @Override
            public String getTabName() {
                return "eyelashes";
            }
        };
        public final FeatureTabUnit.TabItem mascaraTab = new FeatureTabUnit.TabItem(R.id.room_tab_mascara) {
            @Override
            public void onTabSelected(View view, int currentIndex, boolean currentSelected) {
                EyelashTabs.this.onMascaraTab(view, currentIndex, currentSelected);
            }

            @Override
            public String getTabName() {
                return "mascara";
            }
        };
        /**
         * The list order fixes the positions: the eyelash tab comes first and mascara second.
         */
        public final List<FeatureTabUnit.TabItem> tabList = Arrays.asList(this.eyelashTab, this.mascaraTab);

        public EyelashTabs(View container) {
            super(container);
        }

        @Override
        public List<FeatureTabUnit.TabItem> getTabs() {
            return this.tabList;
        }

        public final ItemSubType getSelectedSubType() {
            // Any index other than the eyelash tab's, including -1 for no selection, reports
            // MASCARA. syncTabToSubType checks hasSelection first because of this.
            return getSelectedIndex() == indexOfTab(this.eyelashTab) ? ItemSubType.EYELASHES : ItemSubType.MASCARA;
        }

        public final boolean hasSelection() {
            return getSelectedIndex() != -1;
        }

        public abstract void onEyelashTab(View view, int position, boolean selected);

        public abstract void onMascaraTab(View view, int position, boolean selected);
    }
}
