/*
 * Drives the live eyeliner panel: a seek bar sets the effect strength and a color picker edits the
 * colors of the selected palette and pattern. When a touch on the seek bar ends,
 * applyCurrentEffect runs on the apply-effect executor. It resolves one color from the selection,
 * gives it the seek bar's intensity, records the colors in the live effect state and sends the
 * effect to the live camera. The color picker callbacks share pendingSetting. Compare applies the
 * stored palette colors while pressed and puts the live setting back on release, while reset
 * reapplies the stored colors, rebinds the scheme's palettes and then removes them from
 * PaletteHolder. onActivityCreated must build the seek bar before the color picker, because the
 * picker is linked to seekBar.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.colorlist.ColorItemAdapter.ColorItemWrapper;
import executor.AppSchedulers;
import app.content.SkuDownloader;
import rx.ErrorConsumers;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import checks.Preconditions2;
import app.editflow.MoreButtonPanel;
import app.editflow.Session;
import app.colorpalette.PaletteHolder;
import app.colorpalette.ColorStore;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;
import w.BarrierView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup.ColorItemAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.concurrent.CallingThread;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class EyelinerPanel extends CameraPatternPalettePanel {

    /**
     * Assigned only by initSeekBar. prepareSubmit, applyCurrentEffect and onDestroyView all read
     * it.
     */
    public SeekBarUnit seekBar;
    /**
     * Assigned by initColorPicker. applyColors and disableColorPicker dereference it, so they
     * depend on onActivityCreated having run.
     */
    public ColorPickerUnit colorPicker;
    /**
     * Built at field initialization with this panel as enclosing instance. getDefaultSkuState
     * returns it, and the seek bar calls its onAdjusted when tracking stops.
     */
    public SkuPanel.SkuCallback eyelinerListener = new EyelinerEventHandler(this);


    /**
     * Click handler that onSkuPanelClosed sets on the more button. It opens the EYE_LINES
     * category, passing its categoryName and a fixed tag string.
     */
    private void onEyelinerClicked(View view) {
        skuPanelHelper.showCategory(CategoryType.EYE_LINES, CategoryType.EYE_LINES.categoryName, "livecam_eyeliner", true);
    }

    /**
     * Runs after observeOn(mainThread) in createPreApplyCompletable, so the seek bar is updated
     * only on the main thread. It returns an already completed Completable so it fits
     * flatMapCompletable.
     */
    private io.reactivex.CompletableSource applySeekBarValue(Integer progressValue) throws Exception {
        seekBar.setProgressValue(progressValue);
        return io.reactivex.Completable.complete();
    }

    /**
     * Passes 50, the same value initSeekBar starts the bar at, along with the visibility flag.
     */
    private Integer loadSeekValue(boolean visible) throws Exception {
        return getSeekValue(50, visible);
    }

    /**
     * Completes once the seek bar shows the loaded value. An exception from getSeekValue reaches
     * the subscriber as an error, and the bar keeps its old value.
     */
    @Override
    public io.reactivex.Completable createPreApplyCompletable(boolean visible) {
        // The stored value is loaded on AppSchedulers.BACKGROUND and only then applied to
        // the seek bar.
        return io.reactivex.Single.fromCallable(() -> loadSeekValue(visible)).subscribeOn(AppSchedulers.BACKGROUND).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(progressValue -> applySeekBarValue(progressValue));
    }

    public final void initSeekBar() {
        seekBar = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean touchFinished, boolean fromStrength) {
                // Only the end of a touch reapplies the effect, so a drag changes the live effect
                // once per gesture. The fromStrength argument is not used.
                if (!touchFinished) {
                    return;
                }
                // applyCurrentEffect asserts it is off the main thread, so it is wrapped in a task
                // and run on the apply-effect executor.
                ListenableFutureTask<ListenableFuture<ApplyEffectCtrl.EffectFeature>> task = ListenableFutureTask.create(() -> EyelinerPanel.this.applyCurrentEffect());
                EyelinerPanel.this.getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
            }

            @Override
            public void onTrackingStopped() {
                // Reports the adjustment to the default SKU state, which is eyelinerListener.
                EyelinerPanel.this.getDefaultSkuState().onAdjusted();
            }
        };

        // When the console downloader is enabled, the bar starts collapsed.
        if (SkuDownloader.ConsoleSkuDownloader.isConsoleEnabled()) {
            seekBar.collapse();
        }

        seekBar.setProgressValue(50);

        // MODE_FORCE_HIDE keeps the bar hidden during a video meeting or while consultation is
        // enabled.
        if(VideoConsultationUtility.isInMeeting() || isConsultationEnabled()) {
            this.seekBar.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
        }
    }

    /**
     * Relies on seekBar already existing: the last steps hand it to the picker, and prepareSubmit
     * writes to it.
     */
    public final void initColorPicker() {
        colorPicker = ColorPickerUnit.createForFragment(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {
            @Override
            public void onComparePressed() {
                // Builds the stored eyeliner setting from the selected palette and pattern. If it
                // has no EYE_LINES entry, comparing does nothing.
                MakeupLookSettings.BaseSetting setting = loadCurrentSetting().getSetting(BeautyMode.EYE_LINES);
                if (setting == null) {
                    return;
                }
                // Remember the live setting so onRestore() can reapply it
                pendingSetting.set(BeautyEffectBuilder.createEyeLinesData());
                // While the button is pressed, the stored setting is shown. onCompareReleased
                // takes the saved live setting back out of pendingSetting and applies it.
                trackApply(buildApplyFuture(setting));
            }

            @Override
            public void onVisibilityChange(int visibility) {
                // Any state other than VISIBLE, such as GONE or INVISIBLE, counts as closing the
                // picker.
                if (visibility != android.view.View.VISIBLE) {
                    EyelinerPanel.this.onColorPickerClosed();
                }
            }

            @Override
            public void onUploadConfirmed() {
                paletteAdapter.notifyDataSetChanged();
            }

            // Last step of saveAndApply, run on the main thread. It pushes the colors to the panel
            // and makes the reset palette and pattern the SKU unit's selection again.
            private void applySelection(final List<YMKPrimitiveData.ColorData> dataList, SkuUnit2.PaletteItem schemeItem, SkuUnit2.PatternItem patternItem) {
                EyelinerPanel.this.onColorsChanged(dataList);
                // the edited pair stays the SKU unit's selection
                skuUnit.setSelectedPalette(schemeItem);
                skuUnit.setSelectedPattern(patternItem);
            }

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorData> dataList) {
                // The passed list is ignored; the panel's no-argument onColorsChanged is called
                // instead.
                EyelinerPanel.this.onColorsChanged();
            }

            // A setting with null colors calls onApplyFailed and returns a failed future.
            // Otherwise applyColors first sets every color to the first one's intensity in place,
            // so intensities 40 and 60 both become 40 before the effect request is built from the
            // same list.
            public final ListenableFuture<ApplyEffectCtrl.EffectFeature> buildApplyFuture(@NonNull MakeupLookSettings.BaseSetting setting) {
                final List<YMKPrimitiveData.ColorData> colorList = setting.getColors();
                if (colorList == null) {
                    onApplyFailed();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                applyColors(colorList);

                return applyEffectTask(() -> buildEffectRequest(setting, colorList));
            }

            @Override
            public io.reactivex.Completable applyChanges() {
                // Records the selected palette's SKU GUID and item GUID in ColorStore; onReset
                // removes the same entry.
                final SkuUnit2.SkuItem schemeItem = getPaletteAdapter().getSelectedItem().getPaletteItem();
                ColorStore.getInstance().addEntry(schemeItem.getSkuGuid(), schemeItem.getGuid());
                return prepareSubmit();
            }

            public io.reactivex.Completable prepareSubmit() {
                // Only when a palette is selected is its row re-selected, given the picker's
                // current colors and redrawn.
                if (paletteAdapter.hasSelectedPalette()) {
                    paletteAdapter.selectPosition(paletteAdapter.getSelectedPosition());
                    ((ColorItemWrapper) paletteAdapter.getSelectedItem()).setColors(EyelinerPanel.this.colorPicker.getColorList());
                    paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
                }
                // The seek bar takes the intensity of the picker's selected color; for example, a
                // selected color at 35 sets progress 35. The selected index must lie within the
                // color list.
                EyelinerPanel.this.seekBar.setProgressValue(EyelinerPanel.this.colorPicker.getColorList().get(EyelinerPanel.this.colorPicker.getSelectedIndex()).getIntensity());
                return PanelDataCenter.getEffectsObservable(getPaletteAdapter().getSelectedItem().getPaletteItem().getPaletteData(), LiveSettings.getInstance().getLookName(), getBeautyMode());
            }

            // Called only through beginUpdate. It saves a palette for the default eyeliner setting
            // when PaletteHolder has none for its palette ID and pattern ID.
            public void saveDefaultPalette() {
                MakeupLookSettings.BaseSetting setting = BeautyEffectBuilder.createEyeLinesData();
                if (!PaletteHolder.getInstance().hasPalette(setting.getPaletteId(), setting.getPatternId())) {
                    final PaletteHolder.Palette temp = PaletteHolder.getInstance().getFirstPaletteOfMajor(setting.getPaletteId());
                    final ImmutableList.Builder<YMKPrimitiveData.ColorData> builder = ImmutableList.builder();
                    List<YMKPrimitiveData.ColorData> test;
                    // Prefer the stored palette colors when they match the setting's color count
                    if (temp!=null && temp.getColors().size() == setting.getColors().size()) {
                        test = temp.getColors();
                    } else {
                        test = setting.getColors();
                    }
                    // Each entry is rebuilt with new ColorData(...) and given the setting's
                    // strength cast to int, so a strength of 62.7 gives 62 on every color.
                    for (int i = 0; i < test.size(); ++i) {
                        YMKPrimitiveData.ColorData color = new YMKPrimitiveData.ColorData(test.get(i));
                        color.setIntensity((int) setting.getStrength());
                        builder.add(color);
                    }
                    // The palette ID is stored as the major ID and the pattern ID as the minor ID,
                    // the same pair that hasPalette checked above.
                    PaletteHolder.Palette palette = new PaletteHolder.Palette.PaletteBuilder()
                            .setMode(getBeautyMode())
                            .setMajorId(setting.getPaletteId())
                            .setMinorId(setting.getPatternId())
                            .setColors(builder.build())
                            .build();
                    PaletteHolder.getInstance().savePalette(palette);
                }
            }

            // Starts from the default effect settings and makes sure an EYE_LINES entry is set,
            // falling back to createEyeLinesData. If PaletteHolder has colors for the selected
            // palette and pattern GUIDs, they replace the entry's colors and the first color's
            // intensity becomes its strength; stored colors at 45 give strength 45. A null or
            // empty stored list leaves the defaults in place.
            public MakeupLookSettings loadCurrentSetting() {
                YMKPrimitiveData.PaletteData paletteData = paletteAdapter.getSelectedItem().getPaletteItem().getPaletteData();
                YMKPrimitiveData.PatternData patternData = patternAdapter.getSelectedItem().getPatternItem().getPatternData();
                MakeupLookSettings setting = BeautyEffectBuilder.buildDefaultEffectSettings();
                setting.setSetting(BeautyMode.EYE_LINES, setting.getSetting(BeautyMode.EYE_LINES) != null ? setting.getSetting(BeautyMode.EYE_LINES) : BeautyEffectBuilder.createEyeLinesData());
                List<YMKPrimitiveData.ColorData> colorData = PaletteHolder.getInstance().getPaletteColors(paletteData.getGuid(), patternData.getGuid());
                if (!CollectionUtils.isEmpty(colorData)) {
                    MakeupLookSettings.BaseSetting temp = setting.getSetting(BeautyMode.EYE_LINES);
                    temp.setColors(colorData);
                    temp.setStrength(colorData.get(0).getIntensity());
                    setting.setSetting(BeautyMode.EYE_LINES, temp);
                }
                return setting;
            }

            // Same builder chain as applyCurrentEffect, but it uses the setting's pattern and
            // palette IDs and the full color list instead of the adapter selection and a single
            // color.
            private ApplyEffectCtrl.ConfigurationBuilder buildEffectRequest(MakeupLookSettings.BaseSetting param, List<YMKPrimitiveData.ColorData> colorDataList) throws Exception {
                return cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                        .setPatternIdForAll(param.getPatternId())
                        .setPaletteIdForAll(param.getPaletteId())
                        .setColorsForAll(colorDataList);
            }

            // Set by onComparePressed and cleared by onCompareReleased with getAndSet(null). A
            // release with no press before it, or a second release, therefore applies nothing.
            public AtomicReference<MakeupLookSettings.BaseSetting> pendingSetting = new AtomicReference<>();

            // A null or empty list completes at once. Otherwise the colors go to the picker and
            // prepareSubmit runs, and only after it completes is the selection restored on the
            // main thread.
            private io.reactivex.CompletableSource saveAndApply(final List<YMKPrimitiveData.ColorData> dataList, SkuUnit2.PaletteItem schemeItem, SkuUnit2.PatternItem patternItem) throws Exception {
                if (!CollectionUtils.isEmpty(dataList)) {
                    applyColors(dataList);
                    return prepareSubmit().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .andThen(io.reactivex.Completable.fromRunnable(() -> applySelection(dataList, schemeItem, patternItem)));
                } else {
                    return io.reactivex.Completable.complete();
                }
            }

            // Saves one palette's color-set binding, passing the minor ID, major ID and category
            // in that order.
            public static io.reactivex.CompletableSource buildPaletteCompletable(PaletteHolder.Palette palette) throws Exception {
                return PanelDataCenter.saveColorSetBindingAsync(palette.getMinorId(), palette.getMajorId(), palette.getCategory());
            }

            // Subscribes to a binding save for every palette stored under the scheme's GUID. It
            // completes when all of them complete, and an error from any one fails the whole.
            public static io.reactivex.CompletableSource loadPaletteFlow(SkuUnit2.PaletteItem scheme) throws Exception {
                return io.reactivex.Observable.fromIterable(PaletteHolder.getInstance().getPalettesOfMajor(scheme.getGuid())).flatMapCompletable(palette -> buildPaletteCompletable(palette));
            }

            // Removes every palette that PaletteHolder keeps under the scheme's GUID. onReset
            // calls it only after its chain succeeds.
            public static void removePaletteCompletable(SkuUnit2.PaletteItem scheme) throws Exception {
                PaletteHolder.getInstance().removePalettesOfMajor(scheme.getGuid());
            }

            @Override
            public void onCompareReleased() {
                MakeupLookSettings.BaseSetting pending = pendingSetting.getAndSet(null);
                if (pending != null) {
                    trackApply(buildApplyFuture(pending));
                }
            }

            @Override
            public void onReset() {
                // The scheme, pattern and stored colors are captured now, because the later steps
                // run asynchronously and the selection could change.
                final SkuUnit2.PaletteItem scheme = getPaletteAdapter().getSelectedItem().getPaletteItem();
                final SkuUnit2.PatternItem pattern = getPatternAdapter().getSelectedItem().getPatternItem();
                final List<YMKPrimitiveData.ColorData> dataList = loadCurrentSetting().getSetting(BeautyMode.EYE_LINES).getColors();
                // The session stays open for the whole chain and is closed in doFinally on
                // completion, error or disposal.
                final Session session = openSession();
                // Undoes the ColorStore entry that applyChanges added for this SKU and palette.
                ColorStore.getInstance().removeEntry(scheme.getSkuGuid(), scheme.getGuid());

                // The stored colors and selection are reapplied first, then every palette of the
                // scheme is rebound. Only if both succeed are the scheme's palettes removed, on
                // the main thread. An error is logged and skips the removal, and defer keeps each
                // step from starting before subscription.
                addDisposable(io.reactivex.Completable.defer(() -> saveAndApply(dataList, scheme, pattern))
                        .andThen(io.reactivex.Completable.defer(() -> loadPaletteFlow(scheme)))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(session::close)
                        .subscribe(() -> removePaletteCompletable(scheme), ErrorConsumers.errorLogger));
            }

            @Override
            public io.reactivex.Completable beginUpdate() {
                // Saving the default palette waits until the returned Completable is subscribed.
                return io.reactivex.Completable.fromRunnable(this::saveDefaultPalette);
            }
        });

        // Links the picker to the seek bar from initSeekBar, then shows its photo button.
        colorPicker.setSeekBars(seekBar);
        colorPicker.showPhotoButton();
    }

    @Override
    public void applyColors(List<YMKPrimitiveData.ColorData> dataList) {
        // A null or empty list only disables the picker controls. Otherwise the list is changed in
        // place before the picker takes it: intensities 30, 50 and 70 all become 30.
        if (!CollectionUtils.isEmpty(dataList)) {
            // Every entry takes the first entry's intensity
            int color = dataList.get(0).getIntensity();
            for (YMKPrimitiveData.ColorData colorData : dataList)
                colorData.setIntensity(color);
            colorPicker.setColorList(dataList);
            colorPicker.setControlsEnabled(true);
        } else {
            colorPicker.setControlsEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The seek bar comes before the color picker, because initColorPicker hands seekBar to the
        // picker.
        initSeekBar();
        initColorPicker();
        // the built-in colours need no SKU download: the lists open with the panel
        addDisposable(onSkuReady(true).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean createDefaultCustomItem) {
        return new CameraPaletteAdapter.LivePaletteAdapter(getActivity(), createDefaultCustomItem, panelSource);
    }

    @Override
    public void disableColorPicker() {
        colorPicker.setControlsEnabled(false);
    }

    /**
     * Only the metadata's SKU GUID reaches the picker.
     */
    public void applyMetadata(SkuMetadata metadata) {
        colorPicker.onSkuChanged(metadata.getSkuGuid());
    }

    /**
     * Returns BeautyEffectBuilder's eyeliner data rather than anything read from the adapters.
     */
    public MakeupLookSettings.BaseSetting getCurrentMakeupColor() {
        return BeautyEffectBuilder.createEyeLinesData();
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return eyelinerListener;
    }

    @Override
    public List<SkuUnit2.PatternItem> loadPatternItems() {
        // Must run off the main thread. In live mode it makes one pattern item for each name
        // ColorItemAdapter collects for EYE_LINES, each tied to the current SKU info. Otherwise it
        // returns the superclass list.
        ThreadChecks.assertNotMainThread();
        if (isLiveEnabled()) {
            final List<SkuUnit2.PatternItem> tempList = new ArrayList<>();
            for (String name : ColorItemAdapter.collectItemNames(getBeautyMode())) {
                tempList.add(new SkuUnit2.PatternItem(skuUnit.getSkuInfo(), name, getBeautyMode()));
            }
            return tempList;
        } else {
            return super.loadPatternItems();
        }
    }

    @Override
    public void createSkuPanelHelper() {
        // After an online refresh, the pattern at the adapter's current position is selected
        // again. Offline refreshes and errorMsg are ignored.
        skuPanelHelper = new SkuUnit(skuUnit.getSkuPanel(), doServerMessage.getItemAction()) {
            @Override
            public void onItemsChanged(boolean isOnline, String errorMsg) {
                if (isOnline) {
                    selectPatternItem(patternAdapter.getSelectedPosition());
                }
            }
        };
    }

    @Override
    public void openSkuPanel() {
        super.openSkuPanel();

        // Runs after super.openSkuPanel(), and the adapter returned by bindPanel replaces
        // patternAdapter.
        patternAdapter = skuPanelHelper.bindPanel(patternAdapter, new SkuUnit.ItemPanel() {
            @Override
            public boolean shouldKeepEditing() {
                // Editing continues only while shopping is not hidden in the camera controller.
                return !cameraCtrl.isShoppingHidden();
            }

            @Override
            public void hide() {
                skuUnit.hideSkuDetail();
            }

            @Override
            public void setBarrierListener(BarrierView.OnBarrierTouchListener listener) {
                cameraCtrl.setBarrierListener(getSubMenuRecyclerView(), listener);
            }
        });
    }

    @Override
    public void onSkuPanelClosed() {
        // A new more button is built each time the SKU panel closes, so the panel's view must
        // still exist here.
        moreButtonPanel = new MoreButtonPanel(Preconditions2.checkNotNull(getView()), getBeautyMode());
        moreButtonPanel.setClickListener(this::onEyelinerClicked);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LINES;
    }

    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyCurrentEffect() {
        // The seek bar task in initSeekBar meets this check by running on the apply-effect
        // executor.
        ThreadChecks.assertNotMainThread();
        // Both adapters must have a selected item, because their GUIDs become the pattern and
        // palette IDs for every layer.
        String pendingPaletteGUID = paletteAdapter.getSelectedItem().getGuid();
        String pendingPatternGUID = patternAdapter.getSelectedItem().getGuid();
        final YMKPrimitiveData.ColorData colorData = LiveBaseFragment.resolveBeautyData(skuUnit, getBeautyMode(), paletteAdapter);
        // When no color resolves, it calls onApplyFailed and returns a failed future without
        // touching LiveSettings or the camera.
        if (colorData == null) {
            onApplyFailed();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }
        // The seek bar value becomes the intensity, e.g. progress 70 gives an intensity of 70.
        colorData.setIntensity(seekBar.getProgress());
        // Only the single resolved color is applied to all layers, unlike buildEffectRequest,
        // which takes a whole list.
        ApplyEffectCtrl.ConfigurationBuilder applyTask = cameraCtrl.getApplyEffectCtrl().newConfiguration(getBeautyMode()).setPatternIdForAll(pendingPatternGUID).setPaletteIdForAll(pendingPaletteGUID).setColorsForAll(Collections.singletonList(colorData));
        // The first setting's colors are copied into a new list and stored as the EYE_LINES live
        // effect state before the effect is built.
        LiveSettings.getInstance().getEffectState().put(getBeautyMode(), new ArrayList<>(applyTask.getSetting(0).colors));
        final ApplyEffectCtrl.EffectFeature effectFeature = applyTask.build();
        final ListenableFuture<ApplyEffectCtrl.EffectFeature> future = cameraCtrl.getLiveCamCtrl().applyEffect(effectFeature);
        // The callback runs on the main thread. Unless the picker reports a dirty flag, the picker
        // is reset to the applied color, and onApplyFinished is called in both cases.
        FutureCallbacks.addCallbackOn(future, new DefaultFutureCallback<ApplyEffectCtrl.EffectFeature>() {
            @Override
            public void cleanup() {
                if (!EyelinerPanel.this.colorPicker.takeDirtyFlag())
                    applyColors(Collections.singletonList(colorData));
                onApplyFinished();
            }
        }, CallingThread.MAIN);
        return future;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null unbinds this seek bar from skuUnit.
        skuUnit.setSeekBarUnits(seekBar, null);
    }
}
