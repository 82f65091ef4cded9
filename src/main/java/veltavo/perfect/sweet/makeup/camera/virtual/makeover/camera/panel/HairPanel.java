/*
 * Drives a hair color camera effect in one of two modes. Sku set mode applies when the sku unit's
 * metadata guid equals "SKU_SET_SKU_ID"; palette mode is used otherwise. setupColorPicker builds
 * the color picker with callbacks that turn the picker, the seek bars and the sku set state into
 * MakeupLookSettings, submit them as effects, save palettes to PaletteHolder, and in sku set mode
 * sync the selected pattern and upload the set. applyEffectAsync runs on a worker thread: it picks
 * colors, a pattern id, a palette id, a label and a hair payload through one of several branches,
 * records the effect for the beauty mode, and sends it to the live camera. The ColorStore
 * singleton, the sku unit's DalveTroHolder state and the seek bars are shared by both paths.
 * colorPickerUnit stays null until onActivityCreated has run setupColorPicker, so the methods that
 * use it need that call to have happened first.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import app.beauty.settings.LiveBaseFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import app.beauty.settings.BeautyEffectBuilder;

import checks.Preconditions2;

import app.colorlist.ColorItemAdapter;

import app.colorpalette.ColorStore;
import app.colorpalette.ObjectRegistry;
import app.colorpalette.PaletteHolder;

import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.PeltaRel;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import app.content.SkuDownloader;

import app.ids.YmkDatabase;

import app.editflow.Session;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import peltarel.PeltaRelDalveTroAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import peltarel.PatternIdUtils;

import makeup.pattern.PatternData;

import app.response.ApiResponse;
import app.response.GsonBaseResponse;
import zenratro.ProductListResponse;

import rx.CompletableObservers;

import app.dalvetro.DalveTro;
import app.dalvetro.DalveTroItem;
import app.dalvetro.DalveTroSupportedPattern;

import app.threading.ThreadChecks;

import app.util.CollectionUtils;

import io.reactivex.SingleSource;

/**
 * Nearly every callback and effect step checks isDalveTroMode again on each call, so a change of
 * sku metadata between steps switches which branch the later steps take.
 */
public final class HairPanel extends PeltaRelCameraPanel {

    /**
     * Null until setupColorPicker assigns it. The static getColorPicker accessor reads it for the
     * anonymous callbacks.
     */
    public ColorPickerUnit colorPickerUnit;

    @Override
    public void onColorsChanged(final List<YMKPrimitiveData.ColorData> colors) {
        if (isDalveTroMode()) {
            final MakeupLookSettings setting = BeautyEffectBuilder.buildDefaultEffectSettings();
            setting.setPeltaRelSetting(BeautyEffectBuilder.createPeltaRelData());
            applyEditSettings(setting);
        }
        else if (!CollectionUtils.isEmpty(colors)) {
            colorPickerUnit.setColorList(colors);
            colorPickerUnit.setControlsEnabled(true);
        } else {
            colorPickerUnit.setControlsEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(final Bundle saved) {
        super.onActivityCreated(saved);
        setupColorPicker();
    }

    /**
     * Creates the picker for this fragment, shows its photo button and attaches the two seek bars.
     * When the console downloader is enabled, it also removes the bottom margin of the menu
     * container.
     */
    public final void setupColorPicker() {
        (colorPickerUnit = ColorPickerUnit.createForFragment(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {
            // Holds the setting to reapply when compare is released. getAndSet(null) lets each
            // release use a stored value only once.
            public AtomicReference<MakeupLookSettings.PeltaRelSetting> pendingSetting = new AtomicReference<>();

            
            // Delegates to the panel's refreshPanel.
            public void refreshPreview() {
                refreshPanel();
            }

            /**
             * Notify that the color has changed.
             *
             * @param colors the new color
             */
            @Override
            public void onColorsChanged(final List<YMKPrimitiveData.ColorData> colors) {
                // Only palette mode refreshes the preview here, so color changes in sku set mode
                // do nothing at this point.
                if (!isDalveTroPanel(HairPanel.this)) {
                    updatePreview();
                }
            }

            /**
             * Called when adapter changed.
             */
            
            public void onAdapterChanged() {
                // In sku set mode a missing multiColorAdapter is skipped. In palette mode
                // paletteAdapter is notified without a null check, so it must already be set.
                if (isDalveTroPanel(HairPanel.this)) {
                    if (multiColorAdapter != null) {
                        multiColorAdapter.notifyDataSetChanged();
                    }
                } else {
                    paletteAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public io.reactivex.Completable applyChanges() {
                // In palette mode the selected palette item's sku guid and item guid are recorded
                // in ColorStore before the current palette is applied, so a selected item must
                // exist.
                if (isDalveTroPanel(HairPanel.this)) {
                    return io.reactivex.Completable.complete();
                } else {
                    final SkuUnit2.SkuItem skuItem = getPaletteAdapter().getSelectedItem().getSkuItem();
                    ColorStore.getInstance().addEntry(skuItem.getSkuGuid(), skuItem.getItemGuid());
                    return applyCurrentPalette();
                }
            }

            // Declared with throws Exception so it can serve as the success action passed to
            // subscribe in onUploadConfirmed.
            private void onColorsReloaded(List<YMKPrimitiveData.ColorData> colorData) throws Exception {
                onColorsChanged(colorData);
            }

            @Override
            public io.reactivex.Completable beginUpdate() {
                // fromRunnable defers the work until subscription. Sku set mode then runs
                // onPanelOpen and palette mode runs savePeltaRelPalette.
                if (isDalveTroPanel(HairPanel.this)) {
                    return io.reactivex.Completable.fromRunnable(this::onPanelOpen);
                } else {
                    return io.reactivex.Completable.fromRunnable(this::savePeltaRelPalette);
                }
            }

            @Override
            public void onComparePressed() {
                // Pressing compare applies the hair setting built from the current state and
                // stores a freshly created default hair setting for the release. When the state
                // has no hair setting, nothing is stored, so the following release does nothing.
                final MakeupLookSettings.PeltaRelSetting peltaRelSetting = buildSettingFromState().getPeltaRelSetting();
                if (peltaRelSetting != null) {
                    pendingSetting.set(BeautyEffectBuilder.createPeltaRelData());
                    submitEffectFuture(applySettingAsync(peltaRelSetting));
                }
            }

            @Override
            public void onCompareReleased() {
                // Takes the stored setting and clears it in one step, so a second release without
                // a new press applies nothing.
                final MakeupLookSettings.PeltaRelSetting pending = pendingSetting.getAndSet(null);
                if (pending != null) {
                    submitEffectFuture(applySettingAsync(pending));
                }
            }

            // Declared with throws Exception to fit CompletableObservers.forAction.
            private void notifyAdapterDataSetChanged() throws Exception {
                if (multiColorAdapter != null) {
                    multiColorAdapter.notifyDataSetChanged();
                }
            }

            private void onPanelOpen() {
                // Ensures a ColorStore key for this sku set; onConfirm and onDalveTroUploaded later
                // remove it.
                ColorStore.getInstance().ensureKey(skuUnit.getDalveTroHolder().getState().getDalveTro().getGuid());

                // The picker's current hair setting, if there is one, is applied at once. The sku
                // set items are then loaded, and the pattern sync runs right after subscribe
                // returns, without waiting for that load.
                final MakeupLookSettings.PeltaRelSetting peltaRelSetting = getColorPicker(HairPanel.this).getEditData().getPeltaRelSetting();
                if (peltaRelSetting != null) {
                    submitEffectFuture(applySettingAsync(peltaRelSetting));
                }
                // The load runs on the database query scheduler. The multi-color adapter is
                // notified on the Android main thread once every item's effects have completed.
                loadDalveTroCompletable().subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(CompletableObservers.forAction(this::notifyAdapterDataSetChanged));
                syncDalveTroPattern();
            }

            // The label is the sku set guid in sku set mode and empty otherwise. Brightness is the
            // hair shine bar progress divided by 100, so a progress of 45 gives 0.45.
            private ApplyEffectCtrl.ConfigurationBuilder buildEffectRequest(final MakeupLookSettings.PeltaRelSetting peltaRelSetting, List<YMKPrimitiveData.ColorData> colors, PeltaRel.PeltaRelBuilder peltaRelBuilder) throws java.lang.Exception {
                return getCameraCtrl(HairPanel.this).getApplyEffectCtrl().newConfiguration(getBeautyMode())
                        .setPaletteId(peltaRelSetting.getPaletteId())
                        .setPatternId(peltaRelSetting.getPatternId())
                        .setColors(colors)
                        .setLabelForAll(isDalveTroPanel(HairPanel.this) ? skuUnit.getDalveTroHolder().getState().getDalveTro().getGuid() : "")
                        // The hair shine bar is the hair dye payload's brightness (0..1).
                        .setPayloadForAll(peltaRelBuilder.setBrightness(hairShineSeekBar.getProgress() / 100F).build());
            }

            // When the setting has no color list, onApplyFailed runs and a failed future is
            // returned, with nothing submitted. Otherwise the payload's coverage comes from the
            // ombre line offset, its blend from the ombre range, and its colors from pairing the
            // color references with the colors.
            public final ListenableFuture<ApplyEffectCtrl.EffectFeature> applySettingAsync(@NonNull final MakeupLookSettings.PeltaRelSetting peltaRelSetting) {
                final List<YMKPrimitiveData.ColorData> colors = peltaRelSetting.getColors();
                if (colors == null) {
                    onApplyFailed();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                final PeltaRel.PeltaRelBuilder peltaRelBuilder = new PeltaRel.PeltaRelBuilder();
                peltaRelBuilder.setColors(PeltaRel.createColors(peltaRelSetting.getColorReferences(), colors))
                        .setCoverageIntensity(peltaRelSetting.getOmbreLineOffset())
                        .setBlendIntensity(peltaRelSetting.getOmbreRange())
                        .setSwapped(peltaRelSetting.isSwapped());
                // This call resolves to the callback's own onColorsChanged, so in palette mode the
                // preview updates before the effect request is submitted.
                onColorsChanged(colors);
                return submitEffect(() -> buildEffectRequest(peltaRelSetting, colors, peltaRelBuilder));
            }

            // Runs on the main thread as the success action of the reload in onUploadConfirmed. It
            // reapplies the settings built before the reload and then refreshes the multi-color
            // list.
            private void applySettingsAndRefresh(final MakeupLookSettings settings) throws java.lang.Exception {
                submitEffectFuture(applySettingAsync(settings.getPeltaRelSetting()));
                if (multiColorAdapter != null) {
                    multiColorAdapter.notifyDataSetChanged();
                }
            }

            // Turns each sku set item into a sku entry from its sku guid and item guid. Each
            // supported pattern in the state becomes a pattern entry from its thumbnail, ombre
            // values and color references. These and the set's shopping details are packed into
            // one product, which is serialized with the shared Gson and sent as an upload request
            // for the console environment's name.
            private SingleSource<ApiResponse> uploadDalveTro(final DalveTro dalveTro1, final DalveTro.ShoppingDetails shoppingDetails, Collection colors) throws java.lang.Exception {
                List<ProductListResponse.SkuItem> skus = new ArrayList<>();
                // colors is a raw Collection; every element must be a DalveTroItem, or the cast
                // throws ClassCastException.
                for (DalveTroItem item : (Collection<DalveTroItem>)colors) {
                    skus.add(new ProductListResponse.SkuItem(item.getSkuGuid(), item.getItemGuid()));
                }
                List<ProductListResponse.Pattern2> patterns = new ArrayList<>();
                // Each supported pattern must carry details, since its thumbnail and ombre fields
                // are read directly.
                for (DalveTroSupportedPattern pattern : skuUnit.getDalveTroHolder().getState().getSupportedPatterns()) {
                    final DalveTroSupportedPattern.PatternDetails patternDetails = pattern.getDetails();
                    patterns.add(new ProductListResponse.Pattern2(pattern.getPatternGuid(), patternDetails.thumbnail,
                            patternDetails.ombreRange, patternDetails.ombreLineOffset, DalveTroHolder.DalveTroState.getColorReferences(pattern)));
                }
                ProductListResponse.Product2 product2 = new ProductListResponse.Product2(dalveTro1.getGuid(),
                        dalveTro1.getSubType(),
                        shoppingDetails.name,
                        shoppingDetails.thumbnail,
                        shoppingDetails.shoppingUrl,
                        dalveTro1.getCustomerId(),
                        dalveTro1.getBrand(),
                        dalveTro1.getMakeupVersion(),
                        dalveTro1.getExtraInfo(),
                        skus,
                        patterns);
                // The product is serialized twice, once for the debug log and once for the request
                // body.
                final com.google.gson.Gson g = GsonBaseResponse.gson;
                Log.debug("CameraHairCategoryPanel", "Upload sku set: " + g.toJson(product2));
                return new Factory.DalveTroUploadRequest(g.toJson(product2), SkuDownloader.ConsoleSkuDownloader.getConsoleEnv().name()).execute();
            }

            // Returns an already-completed source, so the upload chain finishes as soon as this
            // has logged and removed the key.
            public static io.reactivex.CompletableSource onDalveTroUploaded(final DalveTro dalveTro, final ApiResponse response) throws java.lang.Exception {
                Log.debug("CameraHairCategoryPanel", "Upload sku set: " + response.getStatus());
                // The ColorStore key for this sku set is removed after any response; the response
                // status is only logged.
                ColorStore.getInstance().removeKey(dalveTro.getGuid());
                return io.reactivex.Completable.complete();
            }

            // Each item's palette is looked up by item guid and must exist. When the picker's hair
            // setting has colors, those same colors overwrite every item's palette before its
            // effects are requested. Completable.merge runs all the requests together and
            // completes after all of them, or errors on the first failure. An empty collection
            // completes at once.
            private io.reactivex.CompletableSource buildPatternCompletable(final Collection colors) throws java.lang.Exception {
                final List<io.reactivex.Completable> completables = new ArrayList<>();
                for (DalveTroItem item : (Collection<DalveTroItem>)colors) {
                    final YMKPrimitiveData.PaletteData baseData = PanelDataCenter.getPalette(item.getItemGuid());
                    final MakeupLookSettings.BaseSetting settings = getColorPicker(HairPanel.this).getEditData().getPeltaRelSetting();
                    if (settings != null && !CollectionUtils.isEmpty(settings.getColors())) {
                            baseData.setColors(settings.getColors());
                    }
                    completables.add(PanelDataCenter.getEffectsObservable(baseData, LiveSettings.getInstance().getLookName(), getBeautyMode()));
                }
                return io.reactivex.Completable.merge(completables);
            }

            /**
             * Save the new sku as a palette.
             */
            public void savePeltaRelPalette() {
                // Writes a palette only when none is stored for this palette id with the empty
                // pattern guid, so repeated calls do not overwrite a saved palette.
                final MakeupLookSettings.BaseSetting peltaRelSetting = BeautyEffectBuilder.createPeltaRelData();
                if (peltaRelSetting == null) {
                    Log.wtf("CameraHairCategoryPanel", "peltaRelSetting is null.", new Throwable("peltaRelSetting is null"));
                    return;
                }
                if (!PaletteHolder.getInstance().hasPalette(peltaRelSetting.getPaletteId(), YMKPrimitiveData.PatternData.EMPTY.getGuid())) {
                    final PaletteHolder.Palette currentPalette = PaletteHolder.getInstance().getFirstPaletteOfMajor(peltaRelSetting.getPaletteId());
                    final ImmutableList.Builder<YMKPrimitiveData.ColorData> builder = ImmutableList.builder();
                    // The stored palette's colors are reused only when their count matches the
                    // setting's. A palette of 3 colors against a setting of 3 is reused, while a
                    // palette of 2 against 3 falls back to the setting's colors.
                    final List<YMKPrimitiveData.ColorData> selectedColors = currentPalette != null && currentPalette.getColors().size() == peltaRelSetting.getColors().size() ? currentPalette.getColors()
                            : peltaRelSetting.getColors();
                    for (int i = 0; i < selectedColors.size(); ++i) {
                        // Each color is rebuilt as a new ColorData, so setting its intensity
                        // changes that new object and not the source entry. The cast to int drops
                        // any fraction of the setting's intensity.
                        final YMKPrimitiveData.ColorData colorData = new YMKPrimitiveData.ColorData(selectedColors.get(i));
                        colorData.setIntensity((int) peltaRelSetting.getIntensity());
                        builder.add(colorData);
                    }
                    final PaletteHolder.Palette palette = new PaletteHolder.Palette.PaletteBuilder()
                            .setMode(getBeautyMode())
                            .setMajorId(peltaRelSetting.getPaletteId())
                            .setMinorId(YMKPrimitiveData.PatternData.EMPTY.getGuid())
                            .setColors(builder.build())
                            .build();
                    PaletteHolder.getInstance().savePalette(palette);
                }
            }

            // Success action for the pattern support update in syncDalveTroPattern.
            public static void logPatternUpdated() throws java.lang.Exception {
                Log.debug("CameraHairCategoryPanel", "updateDalveTroSupportedPattern success.");
            }


            // Sku set mode flags a palette reload, applies the settings built from state, syncs
            // the pattern, removes the ColorStore key that onPanelOpen ensured, then reloads the
            // items and reapplies the same settings. Palette mode updates the preview, removes the
            // ColorStore entry and reapplies the current palette.
            @Override
            public void onUploadConfirmed() {
                if (isDalveTroPanel(HairPanel.this)) {
                    paletteReloading = true;
                    final Session session = getSession();
                    final MakeupLookSettings settings = buildSettingFromState();
                    // Applying the settings first lets the following sync read the picker's edit
                    // data, which applyEditSettings updates only when a multi-color item is
                    // selected.
                    applySettings(HairPanel.this, settings);
                    syncDalveTroPattern();
                    ColorStore.getInstance().removeKey(skuUnit.getDalveTroHolder().getState().getDalveTro().getGuid());
                    addDisposable(
                            loadDalveTroCompletable()
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .doFinally(session::close)
                                    .subscribe(() -> applySettingsAndRefresh(settings),
                                            throwable -> logResetError(throwable))
                    );
                } else {
                    final MakeupLookSettings.BaseSetting editData = buildSettingFromState().getPeltaRelSetting();
                    final List<YMKPrimitiveData.ColorData> colors = editData != null ? editData.getColors() : null;
                    // With no setting or no colors this returns before the session is taken and
                    // before any ColorStore change.
                    if (editData == null || CollectionUtils.isEmpty(colors)) {
                        return;
                    }
                    onColorsChanged(colors);

                    final Session session = getSession();

                    // The entry is keyed by the setting's metadata guid and palette id.
                    ColorStore.getInstance().removeEntry(editData.getMetadata().getGuid(), editData.getPaletteId());
                    // When the palette reapplies, the same colors go through onColorsChanged
                    // again. Errors are only logged.
                    addDisposable(
                            applyCurrentPalette()
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(session::close).subscribe(() -> onColorsReloaded(colors),
                                            throwable -> logCloseError(throwable))
                    );
                }
            }

            // Error handler for the palette branch of onUploadConfirmed. logResetError logs the
            // same text for the sku set branch.
            public static void logCloseError(Throwable throwable) throws java.lang.Exception {
                Log.errorThrowable("CameraHairCategoryPanel", "[onReset] failed.", throwable);
            }

            public static void logResetError(Throwable throwable) throws java.lang.Exception {
                Log.errorThrowable("CameraHairCategoryPanel", "[onReset] failed.", throwable);
            }


            /**
             * Sync pattern from colorPickerUnit to dalveTroPattern
             */

            public final void syncDalveTroPattern() {
                // Acts only in sku set mode, and returns early when there is no hair setting, the
                // state is EMPTY, no pattern is selected, or the stored color reference JSON
                // parses to null or empty. Each color reference i becomes a PaletteColor from that
                // reference, the stored palette color index at i, and the setting's intensity and
                // shine at i. The stored list, the intensities and the shines must each have at
                // least as many entries as the references. For example, references [a, b] with
                // stored indices [0, 1] give (a, 0, intensity0, shine0) and (b, 1, intensity1,
                // shine1).
                if (isDalveTroPanel(HairPanel.this)) {
                    DalveTroHolder.DalveTroState state = skuUnit.getDalveTroHolder().getState();
                    final MakeupLookSettings.PeltaRelSetting peltaRelSetting = getColorPicker(HairPanel.this).getEditData().getPeltaRelSetting();
                    if (peltaRelSetting == null || state == DalveTroHolder.DalveTroState.EMPTY) {
                        return;
                    }
                    List<DalveTroSupportedPattern.PaletteColor> paletteColors = new ArrayList<>();

                    final DalveTroSupportedPattern lastPattern = state.getSelectedPattern();
                    if (lastPattern != null) {
                        final String json = lastPattern.getDetails().colorReferences;
                        // The anonymous TypeToken keeps the generic element type, so Gson builds
                        // PaletteColor objects instead of generic maps.
                        List<DalveTroSupportedPattern.PaletteColor> captures = GsonBaseResponse.gson.fromJson(json, new com.google.gson.reflect.TypeToken<ArrayList<DalveTroSupportedPattern.PaletteColor>>() {
                        }.getType());
                        if (CollectionUtils.isEmpty(captures)) {
                            return;
                        }
                        for (int i = 0; i < peltaRelSetting.getColorReferences().size(); i++) {
                            final String color = peltaRelSetting.getColorReferences().get(i);
                            final DalveTroSupportedPattern.PaletteColor paletteColor =
                                    new DalveTroSupportedPattern.PaletteColor(color, captures.get(i).paletteColorIndex,
                                            peltaRelSetting.getIntensities().get(i), peltaRelSetting.getShines().get(i));
                            paletteColors.add(paletteColor);
                        }
                        // The new pattern keeps the selected pattern's guid. Its metadata is
                        // rebuilt from that pattern with the setting's current ombre line offset,
                        // its ombre range and the new palette colors serialized as JSON.
                        DalveTroSupportedPattern supportedPattern = new DalveTroSupportedPattern.DalveTroSupportedPatternBuilder(state.getDalveTro().getGuid()).setPatternGuid(lastPattern.getPatternGuid())
                                .setMetadata(PanelDataCenter.DalveTroSyncTasks.buildPatternJson(lastPattern,
                                peltaRelSetting.getOmbreLineOffset(), peltaRelSetting.getOmbreRange(),
                                GsonBaseResponse.gson.toJson(paletteColors, ArrayList.class))).build();
                        // This replaces every supported pattern in the state with this single one,
                        // so later reads of getSupportedPatterns, as in uploadDalveTro, see only the
                        // synced pattern.
                        state.setPatterns(Collections.singletonList(supportedPattern));

                        // The stored pattern support is updated asynchronously, and only its
                        // success is logged.
                        PanelDataCenter.DalveTroSyncTasks.updatePatternSupportAsync(supportedPattern)
                                .subscribe(CompletableObservers.forAction(() -> logPatternUpdated()));
                    }
                }
            }


            // Gives the shine of a color and throws on a null entry. buildSettingFromState uses it
            // to build the shine list, and toIntensityA does the same for intensity.
            public static Integer toIntensityB(YMKPrimitiveData.ColorData color) {
                return Preconditions2.checkNotNull(color).getShine();
            }

            public static Integer toIntensityA(YMKPrimitiveData.ColorData color) {
                return Preconditions2.checkNotNull(color).getIntensity();
            }


            /**
             * Build MakeupLookSettings from current state and return result.
             *
             * @return current settings
             */
            public MakeupLookSettings buildSettingFromState() {
                // In sku set mode the picker's edit data is changed in place and returned. A new
                // hair setting replaces its own only when ObjectRegistry holds a pattern for the
                // set guid. The base intensity comes from shineSeekBar, and the single shine
                // passed to the constructor comes from hairShineSeekBar. In palette mode it
                // returns an empty MakeupLookSettings when no palette is stored for the selected
                // palette guid. Otherwise it returns default settings whose hair setting carries
                // the stored colors.
                if (isDalveTroPanel(HairPanel.this)) {
                    final MakeupLookSettings editSettings = getColorPicker(HairPanel.this).getEditData();
                    final int intensity = shineSeekBar.getProgress();
                    final int peltaRelShine1 = hairShineSeekBar.getProgress();
                    final DalveTroHolder.DalveTroState state = skuUnit.getDalveTroHolder().getState();
                    final DalveTroSupportedPattern targetPattern = ObjectRegistry.getInstance().getEntry(state.getDalveTro().getGuid());
                    if (targetPattern != null) {
                        final List<YMKPrimitiveData.ColorData> colors = DalveTroHolder.getColorsFromPattern(targetPattern);
                        final SkuMetadata metadata = DalveTroHolder.getMetadata(state);
                        final List<String> refs = DalveTroHolder.DalveTroState.getColorReferences(targetPattern);
                        final String patternGuid = targetPattern.getPatternGuid();
                        final float ombreRange = targetPattern.getDetails().ombreRange;
                        final float ombreOffset = targetPattern.getDetails().ombreLineOffset;
                        final YMKPrimitiveData.PatternData patternData = PanelDataCenter.getPattern(patternGuid);
                        MakeupLookSettings.BaseSetting baseSetting =
                                new MakeupLookSettings.BaseSetting(metadata,
                                patternGuid, "" , null, colors, intensity);
                        baseSetting.setItemGuid(state.getDalveTro().getGuid());
                        final MakeupLookSettings.PeltaRelSetting peltaRelSetting = new MakeupLookSettings.PeltaRelSetting(baseSetting,
                                java.util.Collections.singletonList(peltaRelShine1));
                        if (patternData != null && patternData.getPeltaRelPatternType() != null) {
                            peltaRelSetting.setPatternType(patternData.getPeltaRelPatternType().getCode());
                        }
                        // The pattern's ombre range becomes the setting's range through toBlend,
                        // and its line offset becomes the setting's offset through toCoverage.
                        peltaRelSetting.setOmbreRange(PatternIdUtils.toBlend(ombreRange));
                        peltaRelSetting.setOmbreLineOffset(PatternIdUtils.toCoverage(ombreOffset));
                        peltaRelSetting.setColorReferences(refs);
                        // The shine and intensity lists run parallel to colors, so three colors
                        // give three of each with index i matching color i. syncDalveTroPattern
                        // reads them by the same index.
                        peltaRelSetting.setShines(FluentIterable.from(colors).transform(color -> toIntensityB(color)).toList());
                        peltaRelSetting.setIntensities(FluentIterable.from(colors).transform(color -> toIntensityA(color)).toList());
                        editSettings.setPeltaRelSetting(peltaRelSetting);
                    }
                    return editSettings;
                } else {
                    final YMKPrimitiveData.PaletteData selectedPalette = getPaletteAdapter().getSelectedItem().getSkuItem().getPaletteData();
                    final PaletteHolder.Palette currentPalette = PaletteHolder.getInstance()
                            .getFirstPaletteOfMajor(selectedPalette.getGuid());
                    if (currentPalette == null) {
                        return new MakeupLookSettings();
                    } else {
                        final MakeupLookSettings settings = BeautyEffectBuilder.buildDefaultEffectSettings();
                        settings.setPeltaRelSetting(settings.getPeltaRelSetting() != null ? settings.getPeltaRelSetting()
                                : BeautyEffectBuilder.createPeltaRelData());
                        final List<YMKPrimitiveData.ColorData> colors = currentPalette.getColors();
                        if (!CollectionUtils.isEmpty(colors)) {
                            final MakeupLookSettings.PeltaRelSetting extenData = settings.getPeltaRelSetting();
                            extenData.setColors(colors);
                            // Only the first color's intensity is used, so colors with intensities
                            // 70 and 40 give a setting intensity of 70.
                            extenData.setIntensity(colors.get(0).getIntensity());
                            settings.setPeltaRelSetting(extenData);
                        }
                        return settings;
                    }
                }
            }

            // The UI steps run when this is called, not when the result is subscribed. Reselecting
            // the current position and copying the picker's colors into the selected item refresh
            // that one list row. The selected item must be a ColorItemWrapper, and the picker's
            // selected index must point inside its color list. The returned completable requests
            // the selected palette's effects for the current look and mode.
            public io.reactivex.Completable applyCurrentPalette() {
                if (paletteAdapter.hasSelectedPalette()) {
                    paletteAdapter.selectPosition(paletteAdapter.getSelectedPosition());
                    ColorItemAdapter.ColorItemWrapper item = (ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem();
                    item.setColors(getColorPicker(HairPanel.this).getColorList());

                    paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
                }

                shineSeekBar.setProgress(getColorPicker(HairPanel.this).getColorList().get(getColorPicker(HairPanel.this).getSelectedIndex()).getIntensity());
                VenusHelper.getInstance().setPalette(paletteAdapter.getSelectedItem().getSkuItem().getPalette());
                return PanelDataCenter.getEffectsObservable(getPaletteAdapter().getSelectedItem().getSkuItem().getPaletteData(),
                        LiveSettings.getInstance().getLookName(), getBeautyMode());

            }

            // In sku set mode the stored items are turned into palette effect requests by
            // buildPatternCompletable. Palette mode has nothing to load and completes at once.
            public io.reactivex.Completable loadDalveTroCompletable() {
                if (isDalveTroPanel(HairPanel.this)) {
                    return skuUnit.getDalveTroHolder().getState().getDalveTroItems().flatMapCompletable(this::buildPatternCompletable);
                } else {
                    return io.reactivex.Completable.complete();
                }

            }

            @Override
            public io.reactivex.Completable uploadDalveTro() {
                if (isDalveTroPanel(HairPanel.this)) {
                    final DalveTro dalveTro = skuUnit.getDalveTroHolder().getState().getDalveTro();
                    final DalveTro.ShoppingDetails shoppingDetails = dalveTro.getShoppingDetails();
                    return skuUnit.getDalveTroHolder().getState().getDalveTroItems().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .flatMap(collection -> uploadDalveTro(dalveTro, shoppingDetails, collection))
                            .flatMapCompletable(response -> onDalveTroUploaded(dalveTro, response));
                }
                return io.reactivex.Completable.complete();
            }

        })).showPhotoButton();
        // hairShineSeekBar is passed first and shineSeekBar second.
        colorPickerUnit.setSeekBars(hairShineSeekBar, shineSeekBar);

        // With the console downloader enabled, the menu container keeps its other margins but gets
        // a bottom margin of 0. Its layout params must be RelativeLayout.LayoutParams, or the cast
        // throws.
        if (SkuDownloader.ConsoleSkuDownloader.isConsoleEnabled()) {
            View view = findViewById(R.id.liveCamMenuContainer);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 0);
            view.setLayoutParams(layoutParams);
        }
    }



    public final void applyEditSettings(final MakeupLookSettings setting) {
        // This acts only in sku set mode with a selected item. multiColorAdapter must be non-null
        // there, and setting must carry a hair dye setting.
        if (isDalveTroMode() && multiColorAdapter.hasSelection()) {
            colorPickerUnit.applyEditData(setting);
            // Controls stay enabled only when the setting has color references and the selected
            // item is not the adapter's placeholder. If either condition fails, they are disabled.
            final boolean enable = !CollectionUtils.isEmpty(setting.getPeltaRelSetting().getColorReferences())
                    && !PeltaRelDalveTroAdapter.DalveTroItem.placeholder.equals(multiColorAdapter.getSelectedItem());
            colorPickerUnit.setControlsEnabled(enable);
        }
    }

    
    /**
     * Must be called off the main thread, which assertWorkerThread enforces. Each branch fills
     * colors and the payload builder and sets id as the pattern id, metaId as the palette id and
     * dalveTroGuid as the label. A branch that returns early calls onApplyFailed and returns a
     * failed future without touching the camera.
     */
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyEffectAsync() {
        ThreadChecks.assertWorkerThread();

        List<YMKPrimitiveData.ColorData> colors = new ArrayList<>();

        // A branch that leaves any of these unset sends an empty string to the configuration.
        String id = "", metaId = "", dalveTroGuid = "";
        PeltaRel.PeltaRelBuilder peltaRelBuilder = new PeltaRel.PeltaRelBuilder();

        DalveTroHolder.DalveTroState dalveTroState = null;
        // In sku set mode, colors, references and ombre values come from the selected pattern.
        // When the state is EMPTY, they stay empty and zero. As in applySettingAsync, coverage
        // takes the line offset and blend takes the range.
        if (isDalveTroMode()) {
            dalveTroState = skuUnit.getDalveTroHolder().getState();
            dalveTroGuid = dalveTroState.getDalveTro().getGuid();
            List<String> refs = new ArrayList<>();
            float ombreRange = 0.0f, ombreOffset = 0.0f;
            YMKPrimitiveData.PatternData patternData = null;
            if (dalveTroState != DalveTroHolder.DalveTroState.EMPTY) {
                final DalveTroSupportedPattern pattern = dalveTroState.getSelectedPattern();
                colors.addAll(DalveTroHolder.getColorsFromPattern(pattern));
                refs = DalveTroHolder.DalveTroState.getColorReferences(pattern);

                if (pattern != null) {
                    id = pattern.getPatternGuid();
                    ombreRange = pattern.getDetails().ombreRange;
                    ombreOffset = pattern.getDetails().ombreLineOffset;
                    patternData = PanelDataCenter.queryPattern(id);
                }
            }
            peltaRelBuilder.setColors(PeltaRel.createColors(refs, colors)).setCoverageIntensity(ombreOffset).setBlendIntensity(ombreRange);
            if (patternData != null && patternData.getPeltaRelPatternType() != null) {
                peltaRelBuilder.setPattern(patternData.getPeltaRelPatternType());
            }
        } else {
            // Palette mode needs an adapter with a selected position. Otherwise it logs which of
            // the two is missing and fails.
            if (paletteAdapter == null || paletteAdapter.getSelectedPosition() == RecyclerView.NO_POSITION) {
                Log.error("CameraHairCategoryPanel", "[applyEffect] - " + (
                        paletteAdapter == null ? "palette adapter is null" : "palette adapter position is invalid (" + RecyclerView.NO_POSITION + ")"));
                onApplyFailed();
                return Futures.immediateFailedFuture(new IllegalArgumentException("invalid activated position"));
            }

            final String paletteId = paletteAdapter.getSelectedItem().getPaletteId();
            final SkuUnit2.PaletteItem skuItem = paletteAdapter.getSelectedItem().getSkuItem();
            // This value is what every palette branch below passes to setSwapped.
            boolean showEyebrow = LiveSettings.getInstance().isSwapped(paletteId);

            // When the pending look can be restored, its pattern guid, item guid as label, colors
            // and full payload are used unchanged.
            if (canRestorePendingLook(showEyebrow)) {
                id = pendingLook.patternGuid;
                dalveTroGuid = pendingLook.itemGuid;
                metaId = paletteId;
                colors.addAll(Lists.newArrayList(pendingLook.colors));
                peltaRelBuilder.setColors(pendingLook.peltaRel.getColors()).setCoverageIntensity(pendingLook.peltaRel.coverageIntensity).setBlendIntensity(pendingLook.peltaRel.blendIntensity).setPattern(pendingLook.peltaRel.getPattern()).setSwapped(pendingLook.peltaRel.isSwapped());
            } else if (skuItem.getPalette().getPaletteType() == 2) {
                colors.addAll(skuItem.getColors());
                YMKPrimitiveData.PatternData patternData = PanelDataCenter.getPatternInfo(paletteId, accessor);

                final List<Integer> intensities = PanelDataCenter.getPatternIntensities(patternData.getGuid(),
                        skuItem.getItemGuid());
                final PatternData.PatternParams params = PanelDataCenter.getPaletteExtra(patternData.getGuid(),
                        skuItem.getItemGuid(), accessor);

                List<Integer> idxs = new ArrayList<>();
                for (String ids :  PanelDataCenter.getPatternEntryWith(patternData.getGuid(), skuItem.getItemGuid(), accessor).getPaletteColorIndex().split(",")) {
                    idxs.add(Integer.parseInt(ids.trim()));
                }
                // Only the UPPER_LOWER pattern reads the blend and coverage bars. A blend of -1
                // leaves the builder's blend unchanged, and an offset outside the normalized range
                // leaves its coverage unchanged.
                if (patternData.getPeltaRelPatternType() == YMKPrimitiveData.PeltaRelPatternType.UPPER_LOWER) {
                    float blend = PatternIdUtils.toOmbreRange(blendSeekBar.getProgress());
                    float offset = PatternIdUtils.toOmbreLineOffset(coverageSeekBar.getProgress());
                    if (-1 != blend) {
                        peltaRelBuilder.setBlendIntensity(blend);
                    }
                    if (TemplateConsts.NORMALIZED_RANGE.contains(offset)) {
                        peltaRelBuilder.setCoverageIntensity(offset);
                    }
                }
                peltaRelBuilder.setPattern(patternData.getPeltaRelPatternType());

                // The single palette id is paired with the parsed intensities and indexes.
                peltaRelBuilder.setColors(PeltaRel.createColorsWithValues(Collections.singletonList(paletteId), intensities, idxs))
                        .setSwapped(showEyebrow);
                id = patternData.getGuid();
                metaId = paletteId;
            } else if (isOmbreTab()) {
                metaId = paletteId;
                final List<YMKPrimitiveData.ColorData> makeupColors = PanelDataCenter.getColorsOfPalette(
                        skuUnit.getCurrentPalette().getPaletteData(), accessor);
                if (CollectionUtils.isEmpty(makeupColors)) {
                    onApplyFailed();
                    return Futures.immediateFailedFuture(new IllegalArgumentException(
                            "makeupColor == null"));
                }
                final YMKPrimitiveData.ColorData makeupData = makeupColors.get(0);
                YMKPrimitiveData.PatternData patternData =
                        PanelDataCenter.queryPattern(PatternIdUtils.ONE_COLOR_OMBRE);
                if (patternData == null) {
                    patternData = YMKPrimitiveData.PatternData.EMPTY;
                }
                id = patternData.getGuid();
                fillOmbreSetting(peltaRelBuilder, colors, paletteId, makeupData,
                        blendSeekBar.getProgress(),
                        coverageSeekBar.getProgress());
                peltaRelBuilder.setSwapped(showEyebrow);
            } else if (isMultiColorsTab()) {
                // The multi-colors tab fails when no color resolves. With a current pattern, the
                // color takes shineSeekBar as its intensity and is sent alone. Without a pattern,
                // colors stays empty and the pattern id is empty.
                final YMKPrimitiveData.ColorData currentSelectedColor = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), paletteAdapter);
                if (currentSelectedColor == null) {
                    onApplyFailed();
                    return Futures.immediateFailedFuture(new IllegalArgumentException(
                            "makeupColor == null"));
                }

                YMKPrimitiveData.PatternData patternData = skuUnit.getCurrentPattern().getPatternData();
                if (patternData != null) {
                    currentSelectedColor.setIntensity(shineSeekBar.getProgress());
                    colors.add(currentSelectedColor);
                    id = patternData.getGuid();
                    peltaRelBuilder
                            .setColors(PeltaRel.createColors(Collections.singletonList(paletteId), colors));
                    peltaRelBuilder.setPattern(patternData.getPeltaRelPatternType());


                    final List<YMKPrimitiveData.Mask> masks =
                            PanelDataCenter.getMasks(patternData.getGuid());
                    final PatternData.PatternParams params = PanelDataCenter.getPaletteExtra(patternData.getGuid(), skuItem.getItemGuid(), accessor);
                    // Mask path, name and level are set only when the pattern has masks and
                    // palette extras exist. The level comes from parsing the extras' brightness as
                    // an int, so a non-numeric value throws.
                    if (!CollectionUtils.isEmpty(masks) && null != params) {
                        peltaRelBuilder.setPath(masks.get(0).getMaskPath());
                        peltaRelBuilder.setName(masks.get(0).getMaskImagePath());
                        peltaRelBuilder.setLevel(PatternIdUtils.toPatternValue(Integer.parseInt(params.getBrightness())));
                    }
                } else {
                    id = "";
                }
                metaId = paletteId;
            } else {
                final YMKPrimitiveData.ColorData colorData = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(),
                        paletteAdapter);
                if (colorData == null) {
                    onApplyFailed();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                // Ombre is allowed for an ombre sku, for a launch from the shop, or during a
                // meeting. In those last two cases the pattern comes from the current sku pattern
                // instead of the palette's pattern info.
                boolean applyOmbre = SkuManager2.isOmbrePeltaRel(SkuUnit2.findSkuMetadata(skuUnit.getSkuHolder().getSkuGuid())) ||
                        isLaunchedFromShop || VideoConsultationUtility.isInMeeting();
                YMKPrimitiveData.PatternData patternData;
                if (isLaunchedFromShop || VideoConsultationUtility.isInMeeting()) {
                    patternData = skuUnit.getCurrentPattern().getPatternData();
                } else {
                    patternData = PanelDataCenter.getPatternInfo(paletteId, accessor);
                }
                // Single color
                if (applyOmbre && null != patternData && patternData.getPeltaRelPatternType() == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                    id = patternData.getGuid();
                    metaId = paletteId;
                    fillOmbreSetting(peltaRelBuilder, colors, paletteId, colorData,
                            blendSeekBar.getProgress(),
                            coverageSeekBar.getProgress());
                    // The palette's swap is passed only in the shop or meeting case; otherwise the
                    // builder keeps its own value.
                    if (isLaunchedFromShop || VideoConsultationUtility.isInMeeting()) {
                        peltaRelBuilder.setSwapped(showEyebrow);
                    }
                } else {
                    // Full color
                    id = null == patternData || patternData == YMKPrimitiveData.PatternData.EMPTY ?
                            "peltarel_pattern_one_color_full" :
                            patternData.getGuid();
                    metaId = paletteId;
                    colorData.setIntensity(shineSeekBar.getProgress());
                    colorData.setShine(hairShineSeekBar.getProgress());
                    colors.add(colorData);
                    peltaRelBuilder.setColors(PeltaRel.createColors(Collections.singletonList(paletteId), colors));
                }
            }
        }
        final ApplyEffectCtrl.ConfigurationBuilder builder = cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                .setPaletteId(metaId).setPatternId(id)
                .setLabelForAll(dalveTroGuid)
                .setColors(colors)
                .setPayloadForAll(peltaRelBuilder.build());
        // The effect is recorded for the mode before build(); in sku set mode the series guid
        // rides in the effect's label.
        PanelDataCenter.applyEffectToMode(getBeautyMode(), builder.getEffectParam(0));
        final ApplyEffectCtrl.EffectFeature feature = builder.build();

        // The live camera applies the feature asynchronously, and the callback below runs on the
        // main thread.
        final ListenableFuture<ApplyEffectCtrl.EffectFeature> future = cameraCtrl.getLiveCamCtrl().applyEffect(feature);

        FutureCallbacks.addCallbackOn(future, new DefaultFutureCallback<ApplyEffectCtrl.EffectFeature>() {
            @Override
            public void cleanup() {
                // Sku set mode reapplies default settings with a fresh hair setting. Other modes
                // pass the sent colors to onColorsChanged only when the picker's takeDirtyFlag
                // returns false. applyingEffect is then cleared before onEffectApplied runs.
                if (isDalveTroPanel(HairPanel.this)) {
                    final MakeupLookSettings settings = BeautyEffectBuilder.buildDefaultEffectSettings();
                    settings.setPeltaRelSetting(BeautyEffectBuilder.createPeltaRelData());
                    applySettings(HairPanel.this, settings);
                } else if (!getColorPicker(HairPanel.this).takeDirtyFlag()) {
                    onColorsChanged(colors);
                }
                applyingEffect = false;
                onEffectApplied();
            }
        }, CallingThread.MAIN);

        return future;
    }

    @Override
    public final View getContentView() {
        // Returns null while the fragment has no view. Otherwise it returns the
        // transitionContainer view.
        return null == getView() ? null :
                getView().findViewById(R.id.transitionContainer);
    }

    /**
     * Together with the next three helpers, this lets the picker callbacks reach panel members
     * through HairPanel.this.
     */
    public static boolean isDalveTroPanel(HairPanel panel) {
        return panel.isDalveTroMode();
    }

    public static void applySettings(HairPanel panel, MakeupLookSettings settings) {
        panel.applyEditSettings(settings);
    }

    public static ColorPickerUnit getColorPicker(HairPanel panel) {
        return panel.colorPickerUnit;
    }

    public static MakeupCamBaseCtrl getCameraCtrl(HairPanel panel) {
        return panel.cameraCtrl;
    }

    
    public void disableControls() {
        // Needs setupColorPicker to have run, since colorPickerUnit is used without a null check.
        colorPickerUnit.setControlsEnabled(false);
    }

    
    public void onSkuMetadataChanged(final SkuMetadata metadata) {
        // Forwards the metadata guid to the picker, so metadata must not be null.
        colorPickerUnit.onSkuChanged(metadata.getGuid());
    }

    @Override
    public int getLayoutId() {
        // Uses the two-grid hair layout unless the panel was launched from the shop or a meeting
        // is running, in which case it uses the base class layout. The activity must be attached,
        // or checkNotNull throws.
        if (!CameraCtrl.isLaunchedFromShop(Preconditions2.checkNotNull(getActivity()).getIntent()) && !VideoConsultationUtility.isInMeeting())
            return R.layout.panel_unit_live_2gridview_camera_hair_category;
        return super.getLayoutId();
    }

    
    /**
     * Does nothing for this panel.
     */
    public void onPanelReady() {

    }

    public final boolean isDalveTroMode() {
        // Null-safe against a missing sku unit or metadata. It is recomputed on every call, so it
        // follows the sku unit's current metadata.
        return skuUnit != null && skuUnit.getSkuMetadata() != null
                && "SKU_SET_SKU_ID".equals(skuUnit.getSkuMetadata().getGuid());
    }

    
    public void setPanelSource(final String source) {
        // The source string reaches the picker through the same onSkuChanged entry that
        // onSkuMetadataChanged uses with a metadata guid.
        colorPickerUnit.onSkuChanged(source);
    }

}
