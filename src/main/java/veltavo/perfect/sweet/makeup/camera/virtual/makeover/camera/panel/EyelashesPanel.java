/*
 * Runs the live-camera eyelashes panel: the user picks a palette colour and a pattern, sets
 * intensity with a seek bar, and fine-tunes colours in a colour picker, and each choice becomes a
 * camera effect. onActivityCreated builds the seek bar first, because initColorPicker links the
 * picker to it, and then subscribes to onSkuReady. Touching the seek bar queues applyCurrentEffect
 * on the effect executor. That method reads the selected palette and pattern, stores the colours
 * in the LiveSettings effect state, submits the feature, and on the main thread syncs the picker
 * and shows the purchase preview. The picker callbacks build settings from defaults plus colours
 * saved in PaletteHolder, and the static getters give the anonymous classes access to the shared
 * fields.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import rx.ErrorConsumers;
import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SubscriptionPanelEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup.ColorItemAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.BaseSetting;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl.ConfigurationBuilder;
import com.pf.makeupcam.camera.ApplyEffectCtrl.EffectFeature;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;
import com.pf.ymk.model.YMKPrimitiveData.PaletteData;
import com.pf.ymk.model.YMKPrimitiveData.PatternData;

import checks.Preconditions2;

import app.colorpalette.ColorStore;
import app.colorpalette.PaletteHolder;

import ui.BusyIndicator;
import app.editflow.MoreButtonPanel;

import app.ids.YmkDatabase;

import app.util.CollectionUtils;

import app.colorlist.SelectableAdapter;


import app.threading.ThreadChecks;

import app.content.SkuDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import w.BarrierView;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class EyelashesPanel extends CameraPatternPalettePanel {
    /**
     * Null until initSeekBar runs in onActivityCreated; applyCurrentEffect reads its progress as
     * the applied intensity.
     */
    public SeekBarUnit seekBarUnit;
    /**
     * Null until initColorPicker runs; it must be created after seekBarUnit, which it is linked
     * to.
     */
    public ColorPickerUnit colorPickerUnit;


    /**
     * getDefaultSkuState returns this listener, and the seek bar calls refresh on it when a drag
     * ends.
     */
    public SkuPanel.SkuCallback skuPanelListener3 = new EyelashesSkuListener(this);

    @WorkerThread
    public static void startEyelashes(LiveCameraHost host) {
        LiveSettings.getInstance().removeMode(BeautyMode.EYE_LASHES);
        BaseCameraPanel.enterMode(host, BeautyMode.EYE_LASHES, false);
    }

    /**
     * Sets the progress and returns an already completed Completable, so the method fits
     * flatMapCompletable in createPreApplyCompletable.
     */
    private CompletableSource applySeekBarValue(Integer value) throws Exception {
        seekBarUnit.setProgressValue(value);
        return Completable.complete();
    }


    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean isUtilityPanel) {
        if (getItemSubType() == ItemSubType.EYELASHES)
            return new CameraPaletteAdapter.EyelashesAdapter(getActivity(), isUtilityPanel, sourceType);
        else
            return new CameraPaletteAdapter.LivePaletteAdapter(getActivity(), isUtilityPanel, sourceType);
    }

    /**
     * Does nothing unless the controller is a CameraCtrl, nothing is purchased, the platform check
     * passes, the store is not the China store and live mode is on. Every caller in this panel
     * passes 0 as the limit.
     */
    public void showIapPreview(int limitTimes) {
        if (cameraCtrl instanceof CameraCtrl) {
            if (!IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina() && isLiveEnabled()) {
                IAPStruct.PayloadPreviewInfo payloadPreviewInfo = new IAPStruct.PayloadPreviewInfo();
                payloadPreviewInfo.type = "Eyelashes";
                payloadPreviewInfo.sourceType = "livecam_eyelash_panel";
                payloadPreviewInfo.backAction = "hide";
                payloadPreviewInfo.limit_times = limitTimes;
                ((CameraCtrl) cameraCtrl).showPayloadPreview(payloadPreviewInfo);
            }
        }
    }

    @Override
    public void applyColors(List<ColorData> allColors) {
        updateColorList(allColors);
    }

    /**
     * Gives every colour the first colour's intensity, changing the passed objects in place:
     * intensities 40, 60 and 80 all become 40. A null or empty list only disables the picker
     * controls and leaves its old list in place.
     */
    public void updateColorList(List<ColorData> allColors) {
        if (!CollectionUtils.isEmpty(allColors)) {
            int selectedIntensity = allColors.get(0).getIntensity();
            for (ColorData colorData : allColors) {
                colorData.setIntensity(selectedIntensity);
            }
            colorPickerUnit.setColorList(allColors);
            colorPickerUnit.setControlsEnabled(true);
        } else {
            colorPickerUnit.setControlsEnabled(false);
        }
    }

    @Override
    public void setupPaletteClickListeners() {
        paletteAdapter.setClickAction(CameraPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                int position = holder.getAdapterPosition();

                // Tapping the already selected color opens the eyelash preview instead of reapplying it
                if (position == paletteAdapter.getSelectedPosition() && isLiveEnabled() && !getCameraForEyelashCheck(EyelashesPanel.this).isSponsored() && getCameraForInstance(EyelashesPanel.this) instanceof CameraCtrl) {
                    // When eyelashes are unsupported, control falls to the next check, which
                    // treats the tap as a plain reselect and ignores it.
                    if (((CameraCtrl) getCameraForReset(EyelashesPanel.this)).isEyelashSupported()) {
                        showIapPreview(0);
                        ((CameraCtrl) getCameraForApply(EyelashesPanel.this)).showEyelashes(null);
                        new SubscriptionPanelEvent.Builder().withPage("livecam_eyelash_panel").send();
                        return true;
                    }
                }
                if (position == paletteAdapter.getSelectedPosition()) {
                    return true;
                }
                // While the panel buttons are locked, taps are swallowed without changing the
                // selection.
                if (panelButtons.isLocked()) {
                    return true;
                }
                // The tryout starts before selectColorItem, so the selection counts toward it.
                LiveBaseFragment.startTryoutWithoutAnimation();
                selectColorItem(holder.getAdapterPosition());
                return true;
            }
        });

        // The NONE item selects itself, clears the selection and blanks the product info with
        // three empty strings.
        paletteAdapter.setClickAction(CameraPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                if (holder.getAdapterPosition() == paletteAdapter.getSelectedPosition()) {
                    return true;
                }
                if (panelButtons.isLocked()) {
                    return true;
                }
                LiveBaseFragment.startTryoutWithoutAnimation();
                selectPaletteItem(holder.getAdapterPosition());
                resetSelection();
                updateProductInfo("", "", "");
                return true;
            }
        });
    }

    @Override
    public void openSkuPanel() {
        super.openSkuPanel();
        this.patternAdapter = this.skuPanelHelper.bindPanel(this.patternAdapter, new SkuUnit.ItemPanel() {
            @Override
            public boolean shouldKeepEditing() {
                // Editing stays open as long as the camera's shopping UI is not hidden.
                return !getCameraForSkuCallbacks(EyelashesPanel.this).isShoppingHidden();
            }

            @Override
            public void hide() {
                skuUnit.hideSkuDetail();
            }

            @Override
            public void setBarrierListener(BarrierView.OnBarrierTouchListener listener) {
                getCameraForSkuPosition(EyelashesPanel.this).setBarrierListener(getSubMenuRecyclerView(), listener);
            }
        });
    }

    @Override
    public void updatePatternVisibility() {
        int patternCount = getPatternAdapter().getItemCount();
        boolean isMascara = getItemSubType() == ItemSubType.MASCARA;
        boolean visible;
        if (isLaunchedFromShop && isMascara) {
            visible = patternCount != 0;
        } else {
            visible = patternCount > 1;
        }
        setLiveColorVisibility(visible);
    }

    @Override
    public List<SkuUnit2.PatternItem> loadPatternItems() {
        ThreadChecks.checkWorkerThread();
        if (isLiveEnabled()) {
            List<SkuUnit2.PatternItem> patternList = new ArrayList<>();
            for (String lookName : ColorItemAdapter.collectItemNames(getBeautyMode())) {
                patternList.add(new SkuUnit2.PatternItem(skuUnit.getSkuInfo(), lookName, getBeautyMode()));
            }
            return patternList;
        }
        return super.loadPatternItems();
    }

    @Override
    public Completable createPreApplyCompletable(boolean isConsoleEditedLook) {
        // The default intensity is read on the database query scheduler, and the chain then moves
        // to the main thread before the seek bar is touched.
        return Single.fromCallable(() -> fetchDefaultIntensity(isConsoleEditedLook)).subscribeOn(YmkDatabase.queryScheduler).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(integer -> applySeekBarValue(integer));
    }

    @Override
    public void onSkuPanelClosed() {
        // Rebuilds the more-button panel each time the SKU panel closes; checkNotNull fails if the
        // fragment has no view at that point.
        this.moreButtonPanel = new MoreButtonPanel(Preconditions2.checkNotNull(getView()), getBeautyMode());
        this.moreButtonPanel.setClickListener(view -> onPromoClicked(view));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initSeekBar must run before initColorPicker, because the picker's setSeekBars call reads
        // seekBarUnit. Both need the view that exists by this callback.
        super.onActivityCreated(savedInstanceState);
        initSeekBar();
        initColorPicker();
        // the built-in colours need no SKU download: the lists open with the panel
        addDisposable(onSkuReady(true).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));
    }

    @Override
    @WorkerThread
    public ListenableFuture<EffectFeature> applyCurrentEffect() {
        // Fails fast off a worker thread. The seek bar queues this on the effect executor to meet
        // that check.
        ThreadChecks.checkWorkerThread();
        // Both adapters must have a selected item here, or these calls fail before any colour is
        // resolved.
        final String paletteId = this.paletteAdapter.getSelectedItem().getId();
        final String lookName = this.patternAdapter.getSelectedItem().getId();
        final ColorData colorData = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), this.paletteAdapter);
        // With no resolvable colour, the selection is cleared and a failed future is returned, so
        // nothing is sent to the camera.
        if (colorData == null) {
            resetSelection();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }
        // The seek bar wins over the stored intensity: at progress 75 the colour is applied at 75.
        colorData.setIntensity(seekBarUnit.getProgress());

        // One colour is set for every slot, together with the selected pattern and palette ids.
        ConfigurationBuilder builder = cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode()).setPatternIdForAll(lookName).setPaletteIdForAll(paletteId).setColorsForAll(Collections.singletonList(colorData));
        // The colours of slot 0 become the mode's live colour state before the feature is built and submitted.
        LiveSettings.getInstance().getEffectState().put(getBeautyMode(), new ArrayList<>(builder.getSetting(0).colors));
        EffectFeature feature = builder.build();
        ListenableFuture<EffectFeature> future = cameraCtrl.getLiveCamCtrl().applyEffect(feature);
        FutureCallbacks.addCallbackOn(future, new DefaultFutureCallback<EffectFeature>() {
            @Override
            public void cleanup() {

                // Unless the picker reports unsaved edits through takeDirtyFlag, its list is
                // replaced by the single colour just applied. The callback runs on the main
                // thread, where the picker is touched.
                if (!getColorPickerUnit(EyelashesPanel.this).takeDirtyFlag()) {
                    updateColorList(Collections.singletonList(colorData));
                }
                onApplyFinished();
                showIapPreview(0); // CloudExportHelper keeps no export limit: no limit shown
            }
        }, CallingThread.MAIN);
        return future;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the parent tears down the view, the seek bar is handed back to skuUnit with no
        // second unit.
        skuUnit.setSeekBarUnits(seekBarUnit, null);
    }

    /**
     * Requires seekBarUnit to be set already, because the last steps link the picker to it.
     */
    public final void initColorPicker() {
        this.colorPickerUnit = ColorPickerUnit.createForFragment(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {
            // Settings to restore when the color edit is undone
            public AtomicReference<BaseSetting> lastState = new AtomicReference<>();

            // With a palette selected, it reselects that same position, writes the picker's
            // colours into the item and redraws it. It then moves the seek bar to the selected
            // picker colour's intensity. The final line reads the palette's selected item without
            // that check.
            public Completable createApplyCompletable() {
                if (paletteAdapter.hasSelectedPalette()) {
                    paletteAdapter.selectPosition(paletteAdapter.getSelectedPosition());
                    ((app.colorlist.ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).setColors(getColorPickerUnit(EyelashesPanel.this).getColorList());
                    paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
                }
                getSeekBarUnit(EyelashesPanel.this).setProgressValue(((ColorData) getColorPickerUnit(EyelashesPanel.this).getColorList().get(getColorPickerUnit(EyelashesPanel.this).getSelectedIndex())).getIntensity());
                return PanelDataCenter.getEffectsObservable(getPaletteAdapter().getSelectedItem().getSkuItem().getPaletteData(), LiveSettings.getInstance().getLookName(), getBeautyMode());
            }

            // A setting without colours resets the selection and fails without applying. Otherwise
            // updateColorList evens out the intensities in that same list before buildConfig sends
            // it to the camera.
            public final ListenableFuture<EffectFeature> applyAsync(@NonNull final BaseSetting setting) {
                final List<ColorData> colors = setting.getColors();
                if (colors == null) {
                    resetSelection();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                updateColorList(colors);
                return applyEffectTask(() -> buildConfig(setting, colors));
            }

            private ConfigurationBuilder buildConfig(BaseSetting param, List<ColorData> colors) throws Exception {
                return getCameraForColorEdit(EyelashesPanel.this).getApplyEffectCtrl().newConfiguration(getBeautyMode())
                        .setPatternIdForAll(param.getPatternId())
                        .setPaletteIdForAll(param.getPaletteId())
                        .setColorsForAll(colors);
            }

            @Override
            public Completable applyChanges() {
                final SkuUnit2.SkuItem selectItem = getPaletteAdapter().getSelectedItem().getSkuItem();
                ColorStore.getInstance().addEntry(selectItem.getGuid(), selectItem.getSkuId());
                return createApplyCompletable();
            }

            @Override
            public void onComparePressed() {
                BaseSetting baseSetting = this.buildSettings().getSetting(BeautyMode.EYE_LASHES);
                if (baseSetting != null) {
                    this.lastState.set(BeautyEffectBuilder.createEyeLashesData());
                    runEffectFuture(this.applyAsync(baseSetting));
                }
            }

            @Override
            public void onCompareReleased() {
                // getAndSet(null) makes each press restore at most once; a release without a saved
                // state does nothing.
                BaseSetting backup = this.lastState.getAndSet(null);
                if (null != backup) {
                    runEffectFuture(this.applyAsync(backup));
                }
            }

            @Override
            public void onReset() {
                // buildSettings always fills EYE_LASHES, so baseSetting is not null here. Empty
                // colours end the reset before any busy indicator appears.
                BaseSetting baseSetting = buildSettings().getSetting(BeautyMode.EYE_LASHES);
                List<ColorData> colors = baseSetting.getColors();
                if (CollectionUtils.isEmpty(colors)) {
                    return;
                }
                updateColorList(colors);
                BusyIndicator busyIndicator = showBusyIndicator();
                ColorStore.getInstance().removeEntry(baseSetting.getSkuGuid(), baseSetting.getPaletteId());
                // doFinally closes the busy indicator on both success and error. Success passes
                // the colours to the panel, and an error is only logged.
                addDisposable(createApplyCompletable().observeOn(AndroidSchedulers.mainThread()).doFinally(busyIndicator::close).subscribe(() -> afterApply(colors), error -> logResetError(error)));
            }


            @Override
            public void onColorsChanged(List<ColorData> colors) {
                // Ignores the given list and just refreshes the palette.
                refreshPalette();
            }

            @Override
            public void onVisibilityChange(int visibility) {
                // Any state other than VISIBLE, meaning INVISIBLE or GONE, resets the panel.
                if (visibility != android.view.View.VISIBLE) {
                    resetPanel();
                }
            }

            // Saves a palette only when none exists for the current palette and pattern ids. The
            // parent palette's colours are used if the count matches the setting's, otherwise the
            // setting's own colours. Each copy gets the strength as its intensity, and the int
            // cast drops any fraction.
            public void savePaletteState() {
                BaseSetting baseSetting = BeautyEffectBuilder.createEyeLashesData();
                if (!PaletteHolder.getInstance().hasPalette(baseSetting.getPaletteId(), baseSetting.getPatternId())) {
                    PaletteHolder.Palette parentPalette = PaletteHolder.getInstance().getFirstPaletteOfMajor(baseSetting.getPaletteId());
                    ImmutableList.Builder<ColorData> colorsBuilder = ImmutableList.builder();
                    List<ColorData> colorList;
                    if (parentPalette != null && parentPalette.getColors().size() == baseSetting.getColors().size()) {
                        colorList = parentPalette.getColors();
                    } else {
                        colorList = baseSetting.getColors();
                    }
                    for (int i = 0; i < colorList.size(); i++) {
                        ColorData coloredData = new ColorData(colorList.get(i));
                        coloredData.setIntensity((int) baseSetting.getStrength());
                        colorsBuilder.add(coloredData);
                    }
                    PaletteHolder.Palette palette = new PaletteHolder.Palette.PaletteBuilder()
                            .setMode(getBeautyMode())
                            .setMajorId(baseSetting.getPaletteId())
                            .setMinorId(baseSetting.getPatternId())
                            .setColors(colorsBuilder.build())
                            .build();
                    PaletteHolder.getInstance().savePalette(palette);
                }
            }

            @Override
            public Completable beginUpdate() {
                // fromAction defers the save until the returned Completable is subscribed.
                return Completable.fromAction(this::savePaletteState);
            }

            @Override
            public void onUploadConfirmed() {
                paletteAdapter.notifyDataSetChanged();
            }

            // Starts from the default look settings and creates EYE_LASHES data if it is missing.
            // When PaletteHolder has saved colours for the selected palette and pattern, they
            // replace the colours, and the first one's intensity becomes the strength; a first
            // intensity of 55 sets strength 55.
            public MakeupLookSettings buildSettings() {
                PaletteData paletteData = paletteAdapter.getSelectedItem().getSkuItem().getPaletteData();
                PatternData patternData = patternAdapter.getSelectedItem().getPatternItem().getPatternData();
                MakeupLookSettings lookSettings = BeautyEffectBuilder.buildDefaultEffectSettings();
                lookSettings.setSetting(BeautyMode.EYE_LASHES, lookSettings.getSetting(BeautyMode.EYE_LASHES) != null ? lookSettings.getSetting(BeautyMode.EYE_LASHES) : BeautyEffectBuilder.createEyeLashesData());
                List<ColorData> colorCustomized = PaletteHolder.getInstance().getPaletteColors(paletteData.getId(), patternData.getId());
                if (!CollectionUtils.isEmpty(colorCustomized)) {
                    BaseSetting state = lookSettings.getSetting(BeautyMode.EYE_LASHES);
                    state.setColors(colorCustomized);
                    state.setStrength(colorCustomized.get(0).getIntensity());
                    lookSettings.setSetting(BeautyMode.EYE_LASHES, state);
                }
                return lookSettings;
            }

            private void afterApply(List<ColorData> colors) throws Exception {
                EyelashesPanel.this.onColorsChanged(colors);
            }

            public static void logResetError(Throwable error) throws Exception {
                Log.errorThrowable("CameraEyelashesPanel", "[onReset] failed.", error);
            }
        });
        // Links the picker to the seek bar built earlier in onActivityCreated.
        this.colorPickerUnit.setSeekBars(this.seekBarUnit);
        this.colorPickerUnit.showPhotoButton();
    }

    public final void initSeekBar() {
        this.seekBarUnit = new SeekBarUnit.FirstSeekBarUnit(getView()) {

            @Override
            public void onProgressApplied(int progress, boolean isFromTouch, boolean changed) {
                // Only touch-driven changes queue an apply. The task runs applyCurrentEffect on
                // the effect controller's executor, which satisfies that method's worker-thread
                // check.
                if (isFromTouch) {
                    ListenableFutureTask future = ListenableFutureTask.create(() -> applyTask());
                    getCameraCtrl().getEffectCtrl().getExecutor().execute(future);
                }
            }

            private ListenableFuture applyTask() throws Exception {
                return applyCurrentEffect();
            }

            @Override
            public void onTrackingStopped() {
                // When a drag ends, the default SKU listener state is refreshed.
                getDefaultSkuState().refresh();
            }
        };
        if (SkuDownloader.ConsoleSkuDownloader.isConsoleEnabled()) {
            seekBarUnit.collapse();
        }
        // 75 is the starting intensity, the same value fetchDefaultIntensity passes to
        // resolveColorIndex.
        seekBarUnit.setProgressValue(75);
        // In a video meeting or consultation, the seek bar is forced hidden.
        if (VideoConsultationUtility.isInMeeting() || isConsultationEnabled()) {
            seekBarUnit.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
        }
    }

    /**
     * This and the other camera getters below all return the same cameraCtrl field. They exist
     * only for the anonymous classes above.
     */
    public static MakeupCamBaseCtrl getCameraForSkuCallbacks(EyelashesPanel panel) {
        return panel.cameraCtrl;
    }

    public static MakeupCamBaseCtrl getCameraForSkuPosition(EyelashesPanel panel) {
        return panel.cameraCtrl;
    }

    public static MakeupCamBaseCtrl getCameraForSkuLoad(EyelashesPanel panel) {
        return panel.cameraCtrl;
    }

    public static ColorPickerUnit getColorPickerUnit(EyelashesPanel panel) {
        return panel.colorPickerUnit;
    }

    public static SeekBarUnit getSeekBarUnit(EyelashesPanel panel) {
        return panel.seekBarUnit;
    }

    public static MakeupCamBaseCtrl getCameraForColorEdit(EyelashesPanel panel) {
        return panel.cameraCtrl;
    }

    public static MakeupCamBaseCtrl getCameraForEyelashCheck(EyelashesPanel panel) {
        return panel.cameraCtrl;
    }

    public static MakeupCamBaseCtrl getCameraForInstance(EyelashesPanel panel) {
        return panel.cameraCtrl;
    }

    public static MakeupCamBaseCtrl getCameraForReset(EyelashesPanel panel) {
        return panel.cameraCtrl;
    }

    public static MakeupCamBaseCtrl getCameraForApply(EyelashesPanel panel) {
        return panel.cameraCtrl;
    }

    private void onPromoClicked(View view) {
        // Opens the eyelashes category in the in-app store with the "livecam_eyelashes" source
        // label.
        this.skuPanelHelper.openIapWebStore(CategoryType.EYE_LASHES, CategoryType.EYE_LASHES.categoryName, "livecam_eyelashes", true);
    }

    private Integer fetchDefaultIntensity(boolean isConsoleEditedLook) throws Exception {
        // Runs on the query scheduler from createPreApplyCompletable and passes 75, the seek bar's
        // starting value, with the console flag.
        return resolveColorIndex(75, isConsoleEditedLook);
    }

    @Override
    public void disableColorPicker() {
        this.colorPickerUnit.setControlsEnabled(false);
    }

    public void applySkuMetadata(SkuMetadata metadata) {
        // Only the SKU guid from the metadata reaches the picker.
        this.colorPickerUnit.onSkuChanged(metadata.getSkuGuid());
    }

    public BaseSetting getCurrentMakeupColor() {
        // Builds fresh eyelash data from BeautyEffectBuilder on each call; nothing is cached.
        return BeautyEffectBuilder.createEyeLashesData();
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuPanelListener3;
    }

    @Override
    public CameraPaletteAdapter getPaletteAdapter() {
        return paletteAdapter;
    }

    @Override
    public BeautyMode getBeautyMode() {
        // Fixed to EYE_LASHES. This value is the mode key for configurations, the LiveSettings
        // effect state and the stored palettes.
        return BeautyMode.EYE_LASHES;
    }

    @Override
    public void createSkuPanelHelper() {
        // On an SKU item change, the current pattern position is reselected so it is applied
        // again; other changes are ignored.
        this.skuPanelHelper = new SkuUnit(skuUnit.getSkuPanel(), doServerMessage.getItemAction()) {
            @Override
            public void onItemsChanged(boolean isSkuItem, String fromSkuGuid) {
                if (isSkuItem) {
                    selectPatternItem(patternAdapter.getSelectedPosition());
                }
            }
        };
    }
}
