/*
 * Drives the live-camera contact-lens panel (BeautyMode.EYE_CONTACT). It switches between a
 * built-in palette list and a SKU pattern list, wires row clicks, a colour picker and optional
 * colour/size seek bars, and applies the chosen look through cameraCtrl. Row selections are
 * written into skuUnit and the two adapters. applyCurrentEffect then runs off the main thread: it
 * reads those selections, resolves colours, records them in LiveSettings and submits the effect,
 * and a main-thread callback refreshes the picker. List loads use RxJava, querying on
 * YmkDatabase.queryScheduler and updating adapters on the Android main thread. onActivityCreated
 * must run setupColorPicker before anything that touches colorPicker.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;
import app.colorlist.BasePatternAdapter;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuItemAdapter;
import app.colorpalette.ColorStore;
import app.colorpalette.PaletteHolder;
import app.editflow.ScrollHelper;
import app.editflow.Session;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.ids.YmkDatabase;
import app.threading.ThreadChecks;
import app.tracing.TraceSections;
import app.util.CollectionUtils;
import app.util.HangupListeners;

import analytics2.FeatureRoomPageViewEvent;

import rx.ErrorConsumers;

import io.reactivex.Single;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelTemplate;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PaletteItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PatternItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.SkuItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.ContactLensSetting;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;
import com.pf.ymk.model.YMKPrimitiveData.PaletteData;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Eye-colour specialisation of CameraPatternPalettePanel. Both adapters and skuUnit are inherited
 * shared state that every selection path here reads and writes.
 */
public final class CameraEyeColorPanel extends CameraPatternPalettePanel {
    /**
     * Assigned only in setupColorPicker, which onActivityCreated calls. disableColorPicker,
     * applyColors and applyCurrentEffect's callback dereference it, so they need that call first.
     */
    public ColorPickerUnit colorPicker;
    /**
     * Created only by setupSeekBars under the isLiveAlmeZaIntensity test flag and null otherwise.
     * onResume and applyCurrentEffect check the same flag before touching them.
     */
    public SeekBarUnit colorSeekBar, sizeSeekBar;

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_CONTACT;
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean hideSwatch) {
        // The live palette adapter is handed the inherited source, the same value
        // applyCurrentEffect passes to PanelDataCenter.getStoredInt.
        return new CameraPaletteAdapter.LivePaletteAdapter(getActivity(), hideSwatch, source);
    }

    @Override
    public CameraPatternAdapter createPatternAdapter(RecyclerView recyclerView, boolean hideSwatch) {
        // The pattern adapter gets this panel and its RecyclerView; registerPatternClickListener
        // later attaches actions keyed by that adapter's ViewType ordinals.
        return new CameraPatternAdapter.CameraEyeColorPatternAdapter(this, recyclerView, hideSwatch);
    }

    @Override
    public void disableColorPicker() {
        colorPicker.setControlsEnabled(false);
    }

    public void applySkuMetadata(SkuMetadata metadata) {
        // Only the SKU guid of the metadata reaches the picker; nothing else in it is used here.
        colorPicker.onSkuChanged(metadata.getSkuGuid());
    }

    @Override
    public int getDefaultPatternPosition() {
        boolean isBuiltin = skuUnit.isBuiltin();
        SkuItem paletteItem = skuUnit.getCurrentPalette();

        // No initial position for the default built-in palette or a palette without a key
        if ((isBuiltin && paletteItem == skuUnit.getDefaultPalette()) || TextUtils.isEmpty(paletteItem.getGuid())) {
            return -1;
        }

        // -1 means no preselected pattern row. TextUtils.isEmpty above also treats a null guid as
        // empty, so such palettes get -1 as well.
        return super.getDefaultPatternPosition();
    }

    @Override
    public void setLiveColorVisibility(boolean isVisible) {
        // The requested visibility is ignored: live colour is shown exactly when skuUnit is in
        // built-in mode.
        super.setLiveColorVisibility(skuUnit.isBuiltin());
    }

    /** Opened without a SKU (the makeup camera, not a shop link's), the unit lists the built-in eye colours. */
    @Override
    public SkuUnit2.Builder createSkuUnitBuilder(PanelTemplate template) {
        SkuUnit2.Builder builder = super.createSkuUnitBuilder(template);
        // getStringExtra returns null for a missing extra, and isEmpty treats null as empty, so a
        // launch intent without "SkuGuid" also selects built-in mode.
        return TextUtils.isEmpty(getActivity().getIntent().getStringExtra("SkuGuid")) ? builder.setBuiltinMode() : builder;
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        // Returns the shared skuListener field, an EyeColorSkuListener built with the panel, not a
        // new instance per call.
        return skuListener;
    }

    @Override
    public List<PatternItem> loadPatternItems() {
        // Meant for a background thread; the assertion fails at once if called on the main thread
        // before skuUnit is queried.
        ThreadChecks.assertNotMainThread();
        return skuUnit.getPatternItems();
    }

    public MakeupLookSettings.BaseSetting getDefaultMakeupColor() {
        // Same default contact-lens setting that saveToPalette and onComparePressed build through
        // BeautyEffectBuilder.
        return BeautyEffectBuilder.createAlmeZaData();
    }

    public final void refreshAdapterSelection() {
        boolean isBuiltin = skuUnit.isBuiltin();

        // Built-in mode shows the palette adapter in the palette RecyclerView; SKU mode shows the
        // pattern adapter in the same view.
        getPaletteRecyclerView().setAdapter(isBuiltin ? paletteAdapter : patternAdapter);
        // In built-in mode, a non-default pattern selection is replaced by re-selecting the
        // current palette, and selectDefaultPalette does its own scrolling. Otherwise the view
        // scrolls to the selected pattern row.
        if (isBuiltin && patternAdapter.isSelectedNonDefault()) {
            selectDefaultPalette();
        } else {
            ScrollHelper.postScrollIntoView(getPaletteRecyclerView(), patternAdapter.getFirstSelectedPosition(), false);
        }

        refreshPanelState();
    }

    @Override
    public void prepareMenuItems() {
        // The extra SKU binding is skipped entirely unless the current video-consultation instance
        // supports EC links.
        if (!VideoConsultationUtility.getCurrentInstance().isEcLinkSupported()) {
            return;
        }

        // A separate SkuUnit (not the SkuUnit2 field it shadows) built on the same SkuPanel and
        // the server item action.
        SkuUnit skuUnit = new SkuUnit(this.skuUnit.getSkuPanel(), doServerMessage.getItemAction());
        // Items bound through it are available only while cameraCtrl is not running
        // (isSkuAvailable).
        skuUnit.setCondition(this::isSkuAvailable);
        skuUnit.bindItem(patternAdapter);
    }

    @Override
    public void registerPatternClickListener() {
        // Handler for the two "none" row types. Every branch returns true; a click on the row
        // already selected, or while panelButtons is busy, changes nothing.
        SelectableAdapter.ClickPredicate clickListener = holder -> {
            if (holder.getAdapterPosition() == patternAdapter.getFirstSelectedPosition()) {
                return true;
            }
            if (panelButtons.isBusy()) {
                return true;
            }

            // Clicking a "none" row selects it, clears the palette selection, closes the overlay
            // and cancels any pending effect, taking the lens off the preview.
            LiveBaseFragment.startTryoutWithoutAnimation();

            // Despite its name, selectPaletteItem selects this row in the pattern adapter and
            // clears the palette adapter's selection.
            selectPaletteItem(holder.getAdapterPosition());

            hideProductInfo();
            cancelPendingEffect();
            clearEffect(cameraCtrl, getBeautyMode());
            // Empty strings blank all three product-info fields after hideProductInfo.
            updateProductInfo("", "", "");
            return true;
        };
        // Actions are keyed by ViewType ordinal, so the same predicate serves NONE_SKU and
        // NONE_BUILT_IN rows.
        patternAdapter.setClickAction(CameraPatternAdapter.CameraEyeColorPatternAdapter.ViewType.NONE_SKU
                .ordinal(), clickListener);
        patternAdapter.setClickAction(CameraPatternAdapter.CameraEyeColorPatternAdapter.ViewType.NONE_BUILT_IN
                .ordinal(), clickListener);

        // Handler for real pattern rows. It has the same no-op guards as the none rows, then
        // delegates to selectPatternItem, which starts the async SKU load.
        clickListener = holder -> {
            if (holder.getAdapterPosition() == patternAdapter.getFirstSelectedPosition()) {
                return true;
            }
            if (panelButtons.isBusy()) {
                return true;
            }

            LiveBaseFragment.startTryoutWithoutAnimation();

            selectPatternItem(holder.getAdapterPosition());
            return true;
        };
        patternAdapter.setClickAction(CameraPatternAdapter.CameraEyeColorPatternAdapter.ViewType.PATTERN_MAIN_SKU
                .ordinal(), clickListener);
        patternAdapter.setClickAction(CameraPatternAdapter.CameraEyeColorPatternAdapter.ViewType.PATTERN_BUILT_IN
                .ordinal(), clickListener);
    }

    @Override
    public io.reactivex.Completable initAllRecyclerViews() {
        // Runs synchronously before the returned Completable is subscribed; the list inits below
        // only start on subscription.
        setupRecyclerViews();

        // The palette init starts only after the pattern init completes, and switchMainMenu runs
        // only when both have completed, so refreshAdapterSelection sees the loaded lists.
        return initPatternRecyclerView()
                .andThen(initPaletteRecyclerView())
                .doOnComplete(this::switchMainMenu);
    }

    public final void setupColorPicker() {
        (colorPicker = ColorPickerUnit.createForFragment(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {
            // Setting to re-apply when compare is released; onComparePressed fills it and
            // onCompareReleased empties it.
            public final AtomicReference<ContactLensSetting> pendingSetting = new AtomicReference<>();

            @Override
            public void onColorsChanged(List<ColorData> newColors) {
                CameraEyeColorPanel.this.refreshPanelState();
            }

            @Override
            public io.reactivex.Completable applyChanges() {
                final SkuItem pattern = CameraEyeColorPanel.this.getPatternAdapter().getSelectedItem().getPatternSkuItem();
                final ColorStore colorStore = ColorStore.getInstance();
                // Records the selected pattern's SKU guid and guid in ColorStore before
                // persisting; onReset removes the palette item's entry instead.
                colorStore.addEntry(pattern.getSkuGuid(), pattern.getGuid());

                return saveAsync();
            }

            @Override
            public void onCompareReleased() {
                // getAndSet(null) means a release re-applies at most once per press, and a release
                // without a successful press does nothing.
                final ContactLensSetting oldSetting = pendingSetting.getAndSet(null);
                if (oldSetting != null) {
                    CameraEyeColorPanel.this.submitEffect(applyDataTask(oldSetting));
                }
            }

            @Override
            public io.reactivex.Completable beginUpdate() {
                // saveToPalette runs lazily, on subscription of the returned Completable, not when
                // beginUpdate is called.
                return io.reactivex.Completable.fromRunnable(this::saveToPalette);
            }

            private void notifyColorsChanged(List<ColorData> colors) throws Exception {
                CameraEyeColorPanel.this.onColorsChanged(colors);
            }

            private void logResetFailure(Throwable throwable) throws Exception {
                Log.errorArgs("CameraEyeColorPanel", "[onReset] failed.", throwable);
            }

            @Override
            public void onUploadConfirmed() {
                CameraEyeColorPanel.this.patternAdapter.notifyDataSetChanged();
            }

            @Override
            public void onReset() {
                MakeupLookSettings.BaseSetting currentSetting = readCurrentLook().getSetting(getBeautyMode());
                // Returns without any change when the look has no setting for this mode or the
                // setting has no colours.
                List<ColorData> patternColors = currentSetting != null ? currentSetting.getColors() : null;
                if (CollectionUtils.isEmpty(patternColors)) {
                    return;
                }
                final SkuItem paletteItem = CameraEyeColorPanel.this.getPaletteAdapter().getSelectedItem().getSkuItem();
                final PaletteData palette = (PaletteData) paletteItem.getData();
                // The stored colours are written into the selected palette item's PaletteData
                // itself, so the list row carries them from here on.
                palette.setColors(patternColors);

                CameraEyeColorPanel.this.applyColors(patternColors);

                final ColorStore colorStore = ColorStore.getInstance();
                colorStore.removeEntry(paletteItem.getSkuGuid(), paletteItem.getGuid());

                // The session is taken before the async save so doFinally can close it on success,
                // failure or disposal.
                final Session session = CameraEyeColorPanel.this.getSession();
                CameraEyeColorPanel.this.addDisposable(
                        saveAsync()
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .doFinally(session::close)
                                .subscribe(
                                        () -> notifyColorsChanged(patternColors),
                                        this::logResetFailure
                                )
                );
            }

            @Override
            public void onVisibilityChange(int visibility) {
                // Any state other than VISIBLE, meaning INVISIBLE or GONE, counts as the picker
                // closing.
                if (visibility != android.view.View.VISIBLE) {
                    CameraEyeColorPanel.this.onColorPickerClosed();
                }
            }

            // Stores the default contact lens colors as a user palette if none is saved yet
            public void saveToPalette() {
                ContactLensSetting defaultSetting = BeautyEffectBuilder.createAlmeZaData();
                if (!PaletteHolder.getInstance().hasPalette(defaultSetting.getPaletteId(), defaultSetting.getPatternId())) {
                    PaletteHolder.Palette userPalette = PaletteHolder.getInstance().getFirstPaletteOfMajor(defaultSetting.getPaletteId());
                    ImmutableList.Builder<ColorData> userColors = ImmutableList.builder();
                    // Uses the first stored palette under the default major id only when its
                    // colour count matches the default's. For example, a stored palette with 3
                    // colours against 2 default colours falls back to the default colours.
                    List<ColorData> colorsList = userPalette != null && userPalette.getColors().size() == defaultSetting.getColors().size() ? userPalette.getColors() : defaultSetting.getColors();

                    for (int i = 0; i < colorsList.size(); i++) {
                        // Each colour is copied through the ColorData constructor before its
                        // intensity is set, so the source lists are not written to.
                        ColorData colorData = new ColorData(colorsList.get(i));
                        // Every copied colour gets the default strength, narrowed to int.
                        colorData.setIntensity((int) defaultSetting.getStrength());
                        userColors.add(colorData);
                    }

                    // The saved palette uses the default setting's palette id as major and pattern
                    // id as minor, which is the same pair hasPalette checked.
                    PaletteHolder.Palette palette = new PaletteHolder.Palette.PaletteBuilder()
                            .setMode(CameraEyeColorPanel.this.getBeautyMode())
                            .setMajorId(defaultSetting.getPaletteId())
                            .setMinorId(defaultSetting.getPatternId())
                            .setColors(userColors.build()).build();
                    PaletteHolder.getInstance().savePalette(palette);
                }
            }

            @Override
            public void onComparePressed() {
                MakeupLookSettings.BaseSetting currentSetting = readCurrentLook().getSetting(getBeautyMode());
                if (currentSetting != null) {
                    // pendingSetting is set only when a current setting exists. Release then
                    // applies the default setting, after the press applied the stored look.
                    pendingSetting.set(BeautyEffectBuilder.createAlmeZaData());
                    CameraEyeColorPanel.this.submitEffect(applyDataTask(currentSetting));
                }
            }

            public MakeupLookSettings readCurrentLook() {
                PaletteData paletteData = CameraEyeColorPanel.this.getPaletteAdapter().getSelectedItem().getSkuItem().getData();
                // The selected palette item's data key is the major id used to find a stored
                // palette in PaletteHolder.
                PaletteHolder.Palette holderPalette = PaletteHolder.getInstance().getFirstPaletteOfMajor(paletteData.getKey());
                if (holderPalette == null) {
                    // With no stored palette, an empty MakeupLookSettings is returned; both
                    // callers then null-check its setting for this mode.
                    return new MakeupLookSettings();
                }

                MakeupLookSettings lookSettings = BeautyEffectBuilder.buildDefaultEffectSettings();
                // Guarantees the mode has a setting, falling back to the default contact-lens data
                // when the default effect settings lack one.
                lookSettings.setSetting(getBeautyMode(), lookSettings.getSetting(getBeautyMode()) != null ? lookSettings.getSetting(getBeautyMode()) : BeautyEffectBuilder.createAlmeZaData());
                List<ColorData> patternColors = holderPalette.getColors();
                if (!CollectionUtils.isEmpty(patternColors)) {
                    MakeupLookSettings.BaseSetting setting = lookSettings.getSetting(getBeautyMode());
                    setting.setColors(patternColors);
                    // Strength is taken from the first stored colour's intensity. The isEmpty
                    // check above keeps get(0) within range.
                    setting.setStrength(patternColors.get(0).getIntensity());
                    lookSettings.setSetting(getBeautyMode(), setting);
                }

                return lookSettings;
            }

            public final ListenableFuture<ApplyEffectCtrl.EffectFeature> applyDataTask(@NonNull final MakeupLookSettings.BaseSetting baseSetting) {
                final List<ColorData> makeupColor = baseSetting.getColors();
                // Only a null list is rejected here. onApplyFailed runs and a failed future is
                // returned without touching the picker; an empty list goes on to the picker and
                // the effect task.
                if (makeupColor == null) {
                    CameraEyeColorPanel.this.onApplyFailed();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                } else {
                    CameraEyeColorPanel.this.applyColors(makeupColor);
                    // The picker is updated first. The configuration is built later, inside the
                    // supplier passed to applyEffectTask.
                    return CameraEyeColorPanel.this.applyEffectTask(() -> buildConfiguration(baseSetting, makeupColor));
                }
            }

            private ApplyEffectCtrl.ConfigurationBuilder buildConfiguration(MakeupLookSettings.BaseSetting setting, List<ColorData> colors) throws Exception {
                // A new configuration for this mode applies the setting's pattern id, palette id
                // and colours to all slots.
                return cameraCtrl.getApplyEffectCtrl().newConfiguration(CameraEyeColorPanel.this.getBeautyMode())
                        .setPatternIdForAll(setting.getPatternId())
                        .setPaletteIdForAll(setting.getPaletteId())
                        .setColorsForAll(colors);
            }

            public io.reactivex.Completable saveAsync() {
                // When a non-header palette row is selected, the picker's current colours are
                // copied into that row's wrapper and the row is redrawn.
                if (CameraEyeColorPanel.this.paletteAdapter.hasSelectedNonHeader()) {
                    CameraPaletteAdapter adapter = CameraEyeColorPanel.this.paletteAdapter;
                    adapter.onSelectionChanged(adapter.getFirstSelectedPosition());
                    ((ColorItemAdapter.ColorItemWrapper) CameraEyeColorPanel.this.paletteAdapter.getSelectedItem()).setColors(colorPicker.getColorList());
                    CameraPaletteAdapter changedAdapter = CameraEyeColorPanel.this.paletteAdapter;
                    changedAdapter.notifyItemChanged(changedAdapter.getFirstSelectedPosition());
                }

                SelectableAdapter selectableAdapter = CameraEyeColorPanel.this.patternAdapter;
                // The pattern row is refreshed only when its selected position is valid for the
                // adapter.
                if (selectableAdapter.isValidPosition(selectableAdapter.getFirstSelectedPosition())) {
                    CameraPatternAdapter adapter = CameraEyeColorPanel.this.patternAdapter;
                    adapter.onSelectionChanged(adapter.getFirstSelectedPosition());
                    CameraPatternAdapter changedAdapter = CameraEyeColorPanel.this.patternAdapter;
                    changedAdapter.notifyItemChanged(changedAdapter.getFirstSelectedPosition());
                }

                // Persists effect details for the selected palette and pattern data under the
                // current look name and this mode.
                return PanelDataCenter.applyEffectDetailsAsync(
                        CameraEyeColorPanel.this.getPaletteAdapter().getSelectedItem().getSkuItem().getData(),
                        CameraEyeColorPanel.this.getPatternAdapter().getSelectedItem().getPatternSkuItem().getData(),
                        LiveSettings.getInstance().getLookName(),
                        CameraEyeColorPanel.this.getBeautyMode());
            }
        })).showPhotoButton();
    }

    public final void setupSeekBars() {
        (colorSeekBar = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isConfigChange) {
                // Only user drags apply the effect; programmatic and configuration-change updates
                // leave the preview alone.
                if (fromUser) {
                    // The task runs applyCurrentEffect on the effect engine's executor rather than
                    // the caller, since that method asserts it is off the main thread. The inner
                    // future is not observed here.
                    ListenableFutureTask future = ListenableFutureTask.create(this::applyEffect);
                    CameraEyeColorPanel.this.getCameraCtrl().getEffectEngine().getExecutor().execute(future);
                }
            }

            private ListenableFuture applyEffect() throws Exception {
                return CameraEyeColorPanel.this.applyCurrentEffect();
            }
        }).setTitle(R.string.beautifier_color);

        (sizeSeekBar = new SeekBarUnit.SecondSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isConfigChange) {
                if (fromUser) {
                    ListenableFutureTask future = ListenableFutureTask.create(this::applyEffect);
                    CameraEyeColorPanel.this.getCameraCtrl().getEffectEngine().getExecutor().execute(future);
                }
            }

            private ListenableFuture applyEffect() throws Exception {
                return CameraEyeColorPanel.this.applyCurrentEffect();
            }
        }).setTitle(R.string.beautifier_size);

        // During a meeting, or when consultation is enabled, both bars are force-hidden even
        // though they exist.
        if (VideoConsultationUtility.isInMeeting() || isConsultationEnabled()) {
            colorSeekBar.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
            sizeSeekBar.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
        }
    }


    @Override
    public void selectColorItem(int index) {
        paletteAdapter.setSelectedPosition(index);
        final PaletteItem paletteItem = paletteAdapter.getSelectedItem().getSkuItem();
        // The chosen palette is pushed into skuUnit before the pattern is checked.
        skuUnit.setSelectedPalette(paletteItem);
        // Row 0 is the row resetToDefault selects, and flingPattern starts its range at 1. A
        // palette pick with the pattern at 0 or unselected therefore moves the pattern to row 1 so
        // the palette has a pattern to go with it.
        if (patternAdapter.getFirstSelectedPosition() < 1) {
            patternAdapter.setSelectedPosition(1);
        }

        skuUnit.setSelectedPattern(patternAdapter.getSelectedItem().getPatternSkuItem());

        refreshPanelState();
        updatePreview();
        updateProductDisplay();
    }

    @Override
    public void applyColors(List<ColorData> colors) {
        // A null or empty list only disables the controls; the picker keeps its previous colour
        // list.
        if (!CollectionUtils.isEmpty(colors)) {
            colorPicker.setColorList(colors);
            colorPicker.setControlsEnabled(true);
        } else {
            colorPicker.setControlsEnabled(false);
        }
    }

    @Override
    public final void selectPatternItem(int index) {
        final SelectableAdapter adapter;
        adapter = patternAdapter;
        adapter.setSelectedPosition(index);
        final PatternItem patternItem = patternAdapter.getSelectedItem().getPatternSkuItem();
        // The new pattern goes into skuUnit before its palette is read for the picker.
        skuUnit.setSelectedPattern(patternItem);
        // the picker shows the colours of the selected palette for the pattern
        applyColors(skuUnit.getSelectedPalette().getColors());

        final Session session = getSession();
        // Reads the selected palette on the query scheduler, then applySku and refreshAfterLoad
        // run on the main thread, and errors are only logged. doFinally sits on the Single, so the
        // session closes once the palette has been passed on, not after applySku's own query.
        addDisposable(Single.fromCallable(this::loadSelectedSku)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(session::close)
                .flatMapCompletable(this::applySku)
                .subscribe(this::refreshAfterLoad, ErrorConsumers.errorLogger)
        );
    }

    public final void selectPaletteItem(int itemPosition) {
        // Selects a pattern-adapter row and clears the palette selection, so no palette row stays
        // highlighted next to a none row.
        patternAdapter.setSelectedPosition(itemPosition);
        paletteAdapter.clearSelection();
    }

    private void switchMainMenu() throws Exception {
        TraceSections.TraceSection t = TraceSections.beginSection("CameraEyeColorPanel", "switchMainMenu");
        // Runs as the final step of initAllRecyclerViews, after both lists have been initialised.
        refreshAdapterSelection();
        t.close();
    }

    private List loadPalettes2() throws Exception {
        TraceSections.TraceSection t = TraceSections.beginSection("CameraEyeColorPanel", "getPalettes");
        List<PaletteItem> list = skuUnit.getPaletteItems();
        t.close();
        return list;
    }

    private io.reactivex.CompletableSource savePalettes(List result) throws Exception {
        TraceSections.TraceSection t = TraceSections.beginSection("CameraEyeColorPanel", "setPalettes");
        // Replaces the palette adapter's items with the freshly loaded list, on the main thread.
        paletteAdapter.setItems2(result);
        t.close();
        return io.reactivex.Completable.complete();
    }

    private void refreshAfterLoad() throws Exception {
        selectDefaultPalette();
        refreshPanelState();
        updatePreview();
        updateProductDisplay();

        // The purchase bar is refreshed only when shopping is enabled or the intro is skipped.
        if (shoppingEnabled || isSkipIntro) {
            updatePurchaseBottomBar();
        }
    }

    public final void selectDefaultPalette() {
        // The adapter position is looked up from skuUnit's current palette rather than kept
        // separately.
        int paletteIndex = paletteAdapter.indexOfSku(skuUnit.getCurrentPalette());
        paletteAdapter.setSelectedPosition(paletteIndex);
        syncPaletteSelection();
        // skuUnit is updated back only when the selection landed on a non-header row.
        if (paletteAdapter.hasSelectedNonHeader()) {
            skuUnit.setSelectedPalette(paletteAdapter.getSelectedItem().getSkuItem());
        }

        // Scrolls whichever adapter built-in mode shows: palettes when built in, patterns for
        // SKUs.
        int position = (skuUnit.isBuiltin() ? paletteAdapter : patternAdapter).getFirstSelectedPosition();
        ScrollHelper.postScrollIntoView(getPaletteRecyclerView(), position, false);
    }

    @Override
    public void onFling(FlingGestureListener.Direction direction) {
        // Flings that arrive before skuUnit exists are ignored.
        if (skuUnit == null) {
            return;
        }

        // Only LEFT and RIGHT are handled; any other direction falls through the switch and does
        // nothing.
        switch (direction) {
            case LEFT:
            case RIGHT:
                if (skuUnit.isBuiltin()) {
                    flingPalette(direction);
                } else {
                    flingPattern(direction);
                }

                break;
        }
    }

    public final void flingPalette(FlingGestureListener.Direction direction) {
        CameraPaletteAdapter adapter = getPaletteAdapter();
        // No move with no adapter, an empty list, or while LiveMakeupCtrl reports an effect being
        // applied.
        if (adapter == null
                || adapter.getItemCount() == 0
                || LiveMakeupCtrl.isApplying()) {
            return;
        }

        // Palettes pass 0 as the lower bound. A result of -1 means there is no position to move
        // to.
        int nextIndex = CameraPatternPalettePanel.nextWrappedIndex(direction, 0, adapter.getItemCount(), adapter.getSelectedPositions());
        if (nextIndex != -1) {
            ScrollHelper.postScrollIntoView(getPaletteRecyclerView(), nextIndex, false);
            selectColorItem(nextIndex);
        }
    }

    public final void flingPattern(FlingGestureListener.Direction direction) {
        CameraPatternAdapter adapter = getPatternAdapter();

        if (adapter == null
                || adapter.getItemCount() == 0
                || LiveMakeupCtrl.isApplying()) {
            return;
        }

        // Patterns pass 1 where palettes pass 0; row 0 is the row resetToDefault selects.
        final int nextIndex = CameraPatternPalettePanel.nextWrappedIndex(direction, 1, adapter.getItemCount(), adapter.getSelectedPositions());
        if (nextIndex != -1) {
            // Scrolls the pattern RecyclerView, while flingPalette scrolls the palette one.
            ScrollHelper.postScrollIntoView(getPatternRecyclerView(), nextIndex, false);
            selectPatternItem(nextIndex);
        }
    }

    @Override
    public io.reactivex.Completable initPaletteRecyclerView() {
        // The trace section opened here is closed by setupPanel when the chain completes.
        TraceSections.TraceSection t = TraceSections.beginSection("CameraEyeColorPanel", "initPaletteRecyclerView");
        setupVideoConsultation();
        paletteAdapter.clearSelection();
        // Palettes load in built-in mode or when the current pattern is not PatternItem.NONE.
        // Otherwise the adapter keeps its items, with selection cleared.
        final boolean showButterfly =
                skuUnit.isBuiltin() || skuUnit.getCurrentPattern() != PatternItem.NONE;

        return Single.just(showButterfly)
                .flatMapCompletable(this::loadPalettesIfEnabled)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> setupPanel(t));
    }

    private io.reactivex.CompletableSource loadPalettesIfEnabled(Boolean result) throws Exception {
        // A false flag completes at once without querying, leaving the adapter's items as they
        // were.
        if (!result) {
            return io.reactivex.Completable.complete();
        }

        return Single.fromCallable(this::loadPalettes2)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(this::savePalettes);
    }

    private void setupPanel(TraceSections.TraceSection t) throws Exception {
        // The palette adapter is attached and clickable only after any load finished on the main
        // thread, and then the layout height change is reported.
        getPaletteRecyclerView().setAdapter(paletteAdapter);
        setupPaletteClickListeners();
        triggerLayoutHeightChanged();

        t.close();
    }

    private io.reactivex.CompletableSource applySku(PaletteItem mainSku) throws Exception {
        // The loaded palette becomes skuUnit's selection before any refresh.
        skuUnit.setSelectedPalette(mainSku);
        // Built-in mode needs nothing more. In SKU mode the palette items are re-queried and
        // shown, which also refreshes panel state.
        return skuUnit.isBuiltin() ? io.reactivex.Completable.complete() :
                Single.fromCallable(this::fetchPalettes)
                        .subscribeOn(YmkDatabase.queryScheduler)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnSuccess(this::showPalettes)
                        .ignoreElement();
    }

    private List<PaletteItem> fetchPalettes() throws Exception {
        return skuUnit.getPaletteItems();
    }

    private PaletteItem loadSelectedSku() throws Exception {
        return skuUnit.getSelectedPalette();
    }

    private void showPalettes(List<PaletteItem> list) throws Exception {
        paletteAdapter.setItems2(list);
        refreshPanelState();
    }

    private boolean isSkuAvailable() {
        // Linked items are available only while cameraCtrl is not running.
        return !cameraCtrl.isRunning();
    }

    public SkuPanel.SkuCallback skuListener = new EyeColorSkuListener();

    @Override
    public void resetToDefault() {
        // Skipped when either the fragment or its activity is no longer alive.
        if (!HangupListeners.fragmentAndActivityAlive(this).isAlive()) {
            return;
        }

        // Selects pattern row 0 and clears the palette selection before skuUnit itself is reset.
        selectPaletteItem(0);
        hideProductInfo();
        skuUnit.reset();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must come before setupSeekBars and any colour update, since those paths use colorPicker.
        setupColorPicker();

        // The same test flag gates the layout choice, onResume binding and seek-bar reads in
        // applyCurrentEffect.
        if (TestConfigHelper.getInstance().isLiveAlmeZaIntensity()) {
            setupSeekBars();
        }
        // the built-in colours need no SKU download: the lists open with the panel
        addDisposable(onSkuReady(true).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));
    }

    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyCurrentEffect() {
        // Callers such as the seek bars run this on the effect engine's executor.
        ThreadChecks.assertNotMainThread();
        int intensity;
        int intensity2;
        // The selected items must be a ColorItemWrapper and a BasePatternAdapter.PatternItem; any
        // other type fails the cast.
        final SkuItemAdapter.EditingItem paletteItem
                = (ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem();
        final SkuItemAdapter.EditingItem patternItem
                = (BasePatternAdapter.PatternItem) patternAdapter.getSelectedItem();

        final String paletteSku = paletteItem.getProductId();
        final String patternSku = patternItem.getProductId();

        final List<ColorData> colors = LiveBaseFragment
                .resolveBeautyList(skuUnit, getBeautyMode(),
                        paletteAdapter);

        // Both null and empty lists fail here with onApplyFailed, though the message only mentions
        // null.
        if (CollectionUtils.isEmpty(colors)) {
            onApplyFailed();
            return Futures.immediateFailedFuture(new IllegalArgumentException("colors == null"));
        }

        // -1 from storage maps to size intensity 0. For example, a stored -1 gives 0 and a stored
        // 40 gives 40.
        intensity = PanelDataCenter.getStoredInt(patternSku, paletteSku, source);
        intensity2 = intensity == -1 ? 0 : intensity;

        // Under the test flag the seek bars override storage: the first colour's intensity becomes
        // the colour bar's progress, and size becomes the size bar's progress.
        if (TestConfigHelper.getInstance().isLiveAlmeZaIntensity()) {
            colors.get(0).setIntensity(colorSeekBar.getProgress());
            intensity2 = sizeSeekBar.getProgress();
        }

        final ApplyEffectCtrl.ConfigurationBuilder builder =
                cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                        .setPatternIdForAll(patternSku)
                        .setPaletteIdForAll(paletteSku)
                        .setColorsForAll(colors)
                        .setSizeIntensityForAll(intensity2);

        // The colours of slot 0 become the mode's live colour state before the effect is built and submitted.
        LiveSettings.getInstance().getEffectState().put(getBeautyMode(), new java.util.ArrayList<>(builder.getSetting(0).colors));
        final ApplyEffectCtrl.EffectFeature feature = builder.build();

        // The feature goes to the live camera controller; its callback is registered on the main
        // thread.
        final ListenableFuture<ApplyEffectCtrl.EffectFeature> future = cameraCtrl.getLiveCamCtrl().applyEffect(feature);
        FutureCallbacks.addCallbackOn(future, new DefaultFutureCallback<ApplyEffectCtrl.EffectFeature>() {
            @Override
            public void cleanup() {
                // The applied colours are pushed back into the picker only when takeDirtyFlag
                // returns false. onEffectApplied runs either way.
                if (!colorPicker.takeDirtyFlag()) {
                    CameraEyeColorPanel.this.applyColors(colors);
                }
                CameraEyeColorPanel.this.onEffectApplied();
            }
        }, CallingThread.MAIN);

        return future;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (TestConfigHelper.getInstance().isLiveAlmeZaIntensity()) {
            // Seek bars are rebound on every resume under the flag.
            skuUnit.bindSeekBars(colorSeekBar, sizeSeekBar);
        }
    }

    @Override
    public int getLayoutId() {
        // With the flag, a seek-bar layout is chosen by video versus camera mode; without it, the
        // parent's layout is used.
        return TestConfigHelper.getInstance().isLiveAlmeZaIntensity() ? (cameraCtrl.isVideoMode() ?
                R.layout.panel_unit_live_2gridview_video_seekbar : R.layout.panel_unit_live_2gridview_camera_seekbar) : super.getLayoutId();
    }

    // Sends a page-view event when a SKU is clicked
    public class EyeColorSkuListener extends DefaultSkuPanelListener {
        @Override
        public void onPageView() {
            new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeColor)
                    .send();
        }
    }
}
