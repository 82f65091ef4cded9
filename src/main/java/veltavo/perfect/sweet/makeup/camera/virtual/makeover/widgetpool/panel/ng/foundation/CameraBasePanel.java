/*
 * Drives the foundation (SKIN_TONER) editing panel: a grid of palettes for the current SKU, an
 * intensity seek bar and a color picker, all feeding the edit data's foundation setting and a
 * Stylist render. loadSkuPanel is the central entry point. It rebuilds the adapter and reloads
 * palettes only when skuUnit2's SKU differs from currentSku, then runs buildSelectionFlow to pick
 * or restore a grid position. Grid, seek-bar and picker changes all end in loadPairAsync. That
 * method reads the palette's colors on YmkDatabase.queryScheduler, then on the main thread writes
 * a FoundationSetting and submits a StyleTask. Position 0 is the no-foundation entry throughout.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.foundation;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import app.beautifier.EditingSessionPanel;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;

import app.colorpalette.ColorStore;
import app.colorpalette.PaletteHolder;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.content.SkuDownloader;

import app.ids.YmkDatabase;

import app.editflow.ScrollHelper;
import app.editflow.Session;
import app.editflow.UiActions;

import rx.ErrorConsumers;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

import skustatus.SkuStatusController;

import app.util.BackgroundTask;
import app.util.CollectionUtils;
import app.util.HangupListeners;

import w.dialogs.BusyIndicatorDialog;

public class CameraBasePanel extends EditingSessionPanel {

    /**
     * Fallback render params with intensity 30, used when no saved intensity applies;
     * currentRenderParams also returns them when the edit data has no foundation setting.
     */
    public static final SkuUnit2.RenderParams DEFAULT_PARAMS =
            new SkuUnit2.RenderParams.RenderParamsBuilder()
                    .setIntensity(30).build();

    /**
     * Future callback that owns a Session and closes it in cleanup, so the session's lifetime
     * follows the future rather than any one success path.
     */
    public abstract static class DialogCloseCallback<Result> extends DefaultFutureCallback<Result> {

        @NonNull
        public final Session session;

        public DialogCloseCallback(@NonNull final Session session) {
            this.session = session;
        }

        @Override
        public void cleanup() {
            session.close();
        }
    }

    public SkuUnit2 skuUnit2;
    public SkuUnit skuUnit;
    public RecyclerView colorGrid;
    public SkuStatusController skuController;
    /**
     * Replaced by loadSkuPanel whenever the SKU changes and null before the first such load, which
     * is why onSkuPanelVisibilityChanged checks it.
     */
    public FaceFoundationAdapter adapter;
    public SeekBarUnit seekBarUnit;
    public ColorPickerUnit colorPicker;
    /**
     * SKU whose palettes the adapter currently holds. It is set only after palettes bind, and
     * onDestroyView and onStyleChanged clear it so the next loadSkuPanel compares against null.
     */
    public SkuMetadata currentSku;
    /**
     * True from a user seek-bar change until the render it triggers settles or fails. While it is
     * true, the seek bar reports itself busy.
     */
    public boolean userDragging;

    /**
     * Handed out by getSkuPanelState; it exposes skuUnit2 as the primary SKU panel.
     */
    public final SkuPanel.SkuCallback skuCallback = new FoundationSkuListener(this);

    /**
     * Chooses the grid position to show. With fromStart set and no foundation setting, it selects
     * position 0 directly and completes at once. Otherwise it returns the loadSkuFor flow for the
     * current palette's position. skuUsed is true only when the existing setting has a custom
     * intensity mode, and it travels on as the keep-intensity-mode flag.
     */
    private io.reactivex.CompletableSource selectOrRestore(final MakeupLookSettings settings, final boolean fromStart, final boolean preview) throws Exception {
        boolean skuUsed = settings != null && settings.getFoundationSetting() != null
                && settings.getFoundationSetting().getIntensityMode().isCustom();
        if (fromStart && (settings == null || settings.getFoundationSetting() == null)) {
            // skuUsed is necessarily false here because the setting is missing, so position 0 is
            // selected without keeping any intensity mode.
            selectPosition(0, skuUsed, preview);
        } else {
            int item = adapter.indexOfSku(skuUnit2.getCurrentPalette());
            // A palette that is not in the adapter (-1) falls back to position 0.
            if (item == -1) {
                item = 0;
            }
            if (item >= 0) {
                return loadSkuFor(item, preview, skuUsed, false);
            }
        }

        return io.reactivex.Completable.complete();
    }

    /**
     * The reload is started but not awaited, so the returned Completable completes at once;
     * refreshColorPicker runs later, when the selection flow completes.
     */
    private io.reactivex.CompletableSource applyAfterLoad(final Boolean keepProgress) throws Exception {
        loadSkuPanel(keepProgress, false, getEditData(), () -> refreshColorPicker());
        return io.reactivex.Completable.complete();
    }

    /**
     * Deferred so the adapter and current palette are read at subscription time, after
     * loadSkuPanel has bound a new adapter. preserveIntensity reaches selectOrRestore as its
     * preview argument. After the selection completes, the SKU status controller is brought in
     * line with it.
     */
    public final io.reactivex.Completable buildSelectionFlow(final boolean preserveIntensity, final boolean fromStart, final MakeupLookSettings settings) {
        return io.reactivex.Completable
                .defer(() -> selectOrRestore(settings, fromStart, preserveIntensity))
                .doOnComplete(() -> updateSkuController());
    }

    /**
     * Hides SKU status for the no-foundation entry at position 0 and shows currentSku for any
     * other selection.
     */
    private void updateSkuController() throws Exception {
        if (isFirstSelected()) {
            skuController.clear();
        } else {
            skuController.show(currentSku);
        }
    }

    /**
     * Selects and scrolls to a position, then resets the detail panel, which hides the seek bar. A
     * render starts only when animate is true. useModel goes both to the adapter and to that
     * render as its keep-intensity-mode flag.
     */
    public final void selectPosition(final int position, final boolean useModel, final boolean animate) {
        adapter.setSelectedPosition(position);
        adapter.setSelectedPosition(position, useModel);
        skuUnit2.refreshSelection();
        if (animate) {
            loadPairAsync(true, true, useModel);
        }
        ScrollHelper.postScrollIntoViewDefault(colorGrid, position);
        refreshSkuPanel();
    }

    /**
     * Resolves render params on YmkDatabase.queryScheduler, then selects and applies them on the
     * main thread. With preserveIntensity false the Optional is absent, and applyLoadedSku only
     * moves the selection, with no seek-bar change or render. Otherwise the intensity comes from
     * the edit data when useSavedIntensity is set and skuUnit2 has a saved intensity. In any other
     * case it comes from skuUnit2.getRenderParams, which is given DEFAULT_PARAMS.
     */
    public final io.reactivex.Completable loadSkuFor(final int position, final boolean preserveIntensity, final boolean keepIntensityMode, final boolean useSavedIntensity) {
        return io.reactivex.Single.fromCallable(new Callable<Optional<SkuUnit2.RenderParams>>() {
            @Override
            public Optional<SkuUnit2.RenderParams> call() {
                return preserveIntensity ? Optional.of(resolveRenderParams()) : Optional.absent();
            }

            public final SkuUnit2.RenderParams resolveRenderParams() {
                return useSavedIntensity && skuUnit2.hasSavedIntensity() ?
                        currentRenderParams() :
                        skuUnit2.getRenderParams(DEFAULT_PARAMS);
            }
        })
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(params -> applyLoadedSkuAsync(position, keepIntensityMode, params));
    }

    private io.reactivex.CompletableSource applyLoadedSkuAsync(final int position, final boolean keepIntensityMode, final Optional<SkuUnit2.RenderParams> params) throws Exception {
        return io.reactivex.Completable
                .fromRunnable(() -> applyLoadedSku(position, keepIntensityMode, params));
    }

    /**
     * Completion callback from applyAfterLoad. It points the picker at the current SKU guid and
     * syncs the SKU from the color state, and for position 0 it also resets the detail panel.
     */
    private void refreshColorPicker() {
        colorPicker.onSkuChanged(skuUnit2.getSkuMetadata().getSkuGuid());
        updateSkuFromColor(skuUnit2);
        if (isFirstSelected()) {
            refreshSkuPanel();
        }
    }

    /**
     * The model flag and scroll are applied only when the adapter accepts the position, that is,
     * when its setSelectedPosition returns true.
     */
    public final void selectIfInRange(final int position, final boolean useModel) {
        if (adapter.setSelectedPosition(position)) {
            adapter.setSelectedPosition(position, useModel);
            ScrollHelper.postScrollIntoViewDefault(colorGrid, position);
        }
    }

    private void applyLoadedSku(final int position, final boolean keepIntensityMode, final Optional<SkuUnit2.RenderParams> params) {
        selectIfInRange(position, keepIntensityMode);
        if (params.isPresent()) {
            // Progress is set before loadPairAsync because loadSelectedPair reads the seek bar's
            // progress as the new color's intensity.
            seekBarUnit.setProgressValue(params.get().getIntensity());
            loadPairAsync(true, true, keepIntensityMode);
        }
    }

    /**
     * With no colors or no SKU (NO_SKU_METADATA), the picker controls are disabled and its
     * existing color list is left as it was. Otherwise the picker shows the setting's colors.
     */
    public final void updateColorPicker(final MakeupLookSettings.FoundationSetting baseSetting) {
        if (CollectionUtils.isEmpty(baseSetting.getColors()) ||
                baseSetting.getMetadata() == SkuManager2.NO_SKU_METADATA) {
            colorPicker.setControlsEnabled(false);
        } else {
            colorPicker.setColorList(baseSetting.getColors());
            colorPicker.setControlsEnabled(true);
        }
    }

    /**
     * Replaces the edit data's foundation setting with one built from the palette item and color;
     * at position 0 the SKU metadata is NO_SKU_METADATA. Strength equals the color's intensity.
     * The previous intensity mode carries over only when useModel is set and a previous setting
     * exists; otherwise the mode becomes NORMAL.
     */
    public final void applyPaletteColor(
            final SkuUnit2.PaletteItem item,
            final YMKPrimitiveData.ColorData colorData,
            final boolean useModel) {
        final MakeupLookSettings.FoundationSetting foundationSetting =
                new MakeupLookSettings.FoundationSetting(
                        isFirstSelected() ? SkuManager2.NO_SKU_METADATA : item.getMetadata());
        foundationSetting.setPaletteGuid(item.getPaletteId());
        foundationSetting.setColor(colorData);
        foundationSetting.setStrength(colorData.getIntensity());
        foundationSetting.setIntensityMode(
                useModel && getEditData().getFoundationSetting() != null ?
                        getEditData().getFoundationSetting().getIntensityMode() :
                        YMKPrimitiveData.FoundationIntensityMode.NORMAL);
        getEditData().setFoundationSetting(foundationSetting);
    }

    /**
     * Runs on the query scheduler. For positions above 0 it copies the first effect color of the
     * palette's primitive group and gives it the seek bar's progress, so progress 45 yields
     * intensity 45. Position 0, or any lower value, yields PaletteItem.EMPTY with color 0 at
     * intensity 0.
     */
    private Pair<SkuUnit2.PaletteItem, YMKPrimitiveData.ColorData> loadSelectedPair(
            final int selectedPosition) throws Exception {
        final Pair<SkuUnit2.PaletteItem, YMKPrimitiveData.ColorData> pair;
        final SkuUnit2.PaletteItem item;
        final YMKPrimitiveData.ColorData color;
        if (selectedPosition > 0) {
            item = adapter.getItem(selectedPosition).getPaletteItem();
            final List<YMKPrimitiveData.ColorData> colors =
                    PanelDataCenter.getEffectsForGroup(item.getPrimitiveGroup());
            color = new YMKPrimitiveData.ColorData(colors.get(0));
            color.setIntensity(seekBarUnit.getProgress());
        } else {
            item = SkuUnit2.PaletteItem.EMPTY;
            color = new YMKPrimitiveData.ColorData(0);
            color.setIntensity(0);
        }

        pair = Pair.create(item, color);
        return pair;
    }

    /**
     * Main-thread half of loadPairAsync, which applies the color and submits the render.
     */
    private void applyLoadedPair(
            final boolean keepIntensityMode,
            final boolean useModel,
            final boolean useDetector,
            final Pair<SkuUnit2.PaletteItem, YMKPrimitiveData.ColorData> pair
    ) throws Exception {
        final SkuUnit2.PaletteItem item = pair.first;
        YMKPrimitiveData.ColorData pairColor = pair.second;
        updateSkuFromColor(skuUnit2);
        // A pending picker edit (takeDirtyFlag) wins: the picker's first color replaces the loaded
        // one. Without one, the loaded color is applied and the picker is refreshed from the new
        // setting.
        if (colorPicker.takeDirtyFlag()) {
            pairColor = new YMKPrimitiveData.ColorData(colorPicker.getColorList().get(0));
            pairColor.setIntensity(colorPicker.getColorList().get(0).getIntensity());
            applyPaletteColor(item, pairColor, keepIntensityMode);
        } else {
            applyPaletteColor(item, pairColor, keepIntensityMode);
            updateColorPicker(getEditData().getFoundationSetting());
        }

        // useModel selects a full-image render with history and the face model; without it only a
        // preview renders. Seek-bar drags pass useModel as !tracking, so dragging previews and
        // releasing commits.
        final BeautifierTaskInfo info =
                useModel ?
                        BeautifierTaskInfo.builder().withFullImage().withPreview().withHistory().build() :
                        BeautifierTaskInfo.builder().withPreview().build();

        final Stylist.StyleTask styleTask = new Stylist.StyleTask
                .StyleTaskBuilder(new MakeupLookSettings(getEditData()), info)
                .setFaceModel(useModel ? Stylist.getInstance().faceModel : null)
                .setUseDetector(useDetector)
                .build();

        final ListenableFuture<BeautifierTaskInfo> future =
                this.beautifyFromStylist(styleTask);

        // Clearing userDragging in cleanup lets the seek bar stop reporting busy once this
        // render's future is done.
        FutureCallbacks.addCallback(future, new DefaultFutureCallback<BeautifierTaskInfo>() {
            @Override
            public void cleanup() {
                userDragging = false;
            }
        });
    }

    /**
     * Raises intensity by 20, capped at 100: 50 becomes 70 and 90 becomes 100, while at 100
     * nothing happens. The render does not keep the intensity mode, so the setting falls back to
     * NORMAL.
     */
    public void boostProgress() {
        int progress = seekBarUnit.getProgress();
        if (progress < 100) {
            progress += 20;
            final int newProgress = Math.min(progress, 100);
            seekBarUnit.setProgressValue(newProgress);
            loadPairAsync(true, true, false);
        }
    }

    public final void loadPairAsync(
            final boolean useDetector,
            final boolean useModel,
            final boolean keepIntensityMode) {

        // The position is captured on the calling thread before the background load, so a
        // selection change made while loading does not alter this render.
        final int selectedPosition = adapter.getFirstSelectedPosition();

        addDisposable(
                io.reactivex.Single
                        .fromCallable(() -> this.loadSelectedPair(selectedPosition))
                        .subscribeOn(YmkDatabase.queryScheduler)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                pair -> applyLoadedPair(
                                        keepIntensityMode,
                                        useModel,
                                        useDetector,
                                        pair
                                ),
                                e -> onPreviewError(e)
                        )
        );
    }

    /**
     * Also clears userDragging, so a failed load does not leave the seek bar busy.
     */
    private void onPreviewError(final Throwable e) throws Exception {
        userDragging = false;
        Log.errorThrowable("FaceFoundationPanel", "updatePreview error: ", e);
    }

    /**
     * Must run before initColorPicker, which hands seekBarUnit to the picker.
     */
    public final void initViews() {
        colorGrid = (RecyclerView) findViewByIdCompat(R.id.colorGridView);
        // Without an item animator, the notifyItemChanged call in applyReset redraws the item with
        // no change animation.
        colorGrid.setItemAnimator(null);

        seekBarUnit = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(final int progress, final boolean fromUser, boolean tracking) {
                // Only user changes render. The detector is off and the intensity mode is kept; a
                // drag in progress renders a preview only, and release renders with the face model
                // and history.
                if (fromUser) {
                    userDragging = true;
                    logApplyEvent();
                    loadPairAsync(false, !tracking, true);
                }
            }

            @Override
            public boolean isBusy() {
                // Busy also while a user-driven render is outstanding.
                return super.isBusy() || userDragging;
            }
        };

        seekBarUnit.setCallback(UiActions
                .forEditActivity(this)
                .withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .build()
        );

        // Console sku specific:
        if (SkuDownloader.ConsoleSkuDownloader.isConsoleEnabled()) {
            seekBarUnit.collapse();
        }

        // skuUnit2 owns SKU selection and drives the seek bar at index 0; choosing a SKU reloads
        // this panel through loadSkuPanel.
        skuUnit2 =
                new SkuUnit2.
                        Builder(this)
                        .setListener(new SkuUnit2.SkuListener() {
                            @Override
                            public void onSkuSelected(
                                    final SkuUnit2 panelInfo,
                                    final SkuInfo skuInfo,
                                    final boolean preserveIntensity) {
                                updateSkuFromColor(panelInfo);
                                // No settings are passed, so the seek bar keeps its value; only a
                                // changed SKU renders (with history), not the template's same SKU.
                                loadSkuPanel(preserveIntensity, false, null, PanelCallback.NO_OP);
                                colorPicker.onSkuChanged(skuInfo.getSkuKey());
                            }
                        })
                        .setSeekBar(0, seekBarUnit)
                        .withDefaults()
                        .build();
        // skuUnit wraps the same SKU panel and later binds the adapter into colorGrid.
        skuUnit = new SkuUnit(skuUnit2.getSkuPanel());
        skuController = new SkuStatusController(this);
    }

    /**
     * Creates the color picker, whose callbacks tie reset, compare, upload and camera actions to
     * the selected palette, the edit data and renders.
     */
    public final void initColorPicker() {
        final ColorPickerUnit.EditCompareHandler compareHandler = new ColorPickerUnit.EditCompareHandler(this);
        colorPicker =
                ColorPickerUnit.createForActivity(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {

                    // Builds settings from the edit data. When PaletteHolder has stored colors for
                    // the selected palette group and the default pattern, it overrides the
                    // foundation colors and sets strength to the first stored color's intensity.
                    // Without stored colors, the foundation setting stays as in the edit data.
                    public MakeupLookSettings buildSettingsFromPalette() {
                        final SkuUnit2.PaletteItem selectedPalette = adapter.getSelectedItem().getPaletteItem();
                        final YMKPrimitiveData.PaletteData primitiveGroup = selectedPalette.getPrimitiveGroup();
                        final MakeupLookSettings data = new MakeupLookSettings(getEditData());

                        final List<YMKPrimitiveData.ColorData> colors = PaletteHolder
                                .getInstance()
                                .getPaletteColors(primitiveGroup.getGuid(), YMKPrimitiveData.PatternData.DEFAULT.getGuid());
                        if (!CollectionUtils.isEmpty(colors)) {
                            final MakeupLookSettings.FoundationSetting setting = data.getFoundationSetting();
                            setting.setColors(colors);
                            setting.setStrength(colors.get(0).getIntensity());
                            data.setFoundationSetting(setting);
                        }
                        return data;
                    }

                    // Sets the seek bar to the intensity of the picker's selected color. For a
                    // non-header selection it also pushes the picker's colors into the grid item
                    // and redraws it. The returned Completable comes from PanelDataCenter for the
                    // palette group, look name and beauty mode.
                    public io.reactivex.Completable applyReset() {
                        seekBarUnit.setProgressValue(colorPicker.getColorList().get(colorPicker.getSelectedIndex()).getIntensity());
                        if (adapter.hasSelectedNonHeader()) {
                            adapter.onSelectionChanged(adapter.getFirstSelectedPosition());
                            ((ColorItemAdapter.ColorItemWrapper) adapter.getSelectedItem())
                                    .setSelectedColors(colorPicker.getColorList());
                            adapter.notifyItemChanged(adapter.getFirstSelectedPosition());
                        }

                        return PanelDataCenter.getEffectsObservable(
                                adapter.getSelectedItem().getPaletteItem().getPrimitiveGroup(),
                                getEditData().getLookName(),
                                getBeautyMode());
                    }

                    private void logResetError(final Throwable e) throws Exception {
                        Log.errorThrowable("FaceFoundationPanel", "[onReset] failed.", e);
                    }

                    // Writes the first color into the edit data, keeping the intensity mode, then
                    // onColorsChanged starts a full render.
                    private void applyColorAndNotify(
                            final SkuUnit2.PaletteItem paletteItem,
                            final List<YMKPrimitiveData.ColorData> colors)
                            throws Exception {
                        applyPaletteColor(paletteItem, colors.get(0), true);
                        onColorsChanged(colors);
                    }

                    // Called from applyChanges. A palette is stored only if none exists for this palette
                    // id and the default pattern. Every color's intensity is first set to the
                    // setting's strength, truncated to int: 42.7 becomes 42.
                    public void storePaletteIfAbsent() {
                        final MakeupLookSettings.BaseSetting setting = getEditData().getFoundationSetting();
                        if (setting == null) {
                            return;
                        }

                        final boolean hasPalette =
                                PaletteHolder
                                        .getInstance()
                                        .hasPalette(setting.getPaletteId(), YMKPrimitiveData.PatternData.DEFAULT.getGuid());
                        if (!hasPalette) {
                            final List<YMKPrimitiveData.ColorData> colors = setting.getColors();
                            for (final YMKPrimitiveData.ColorData colorData : colors) {
                                colorData.setIntensity((int) setting.getStrength());
                            }

                            final PaletteHolder.Palette palette =
                                    new PaletteHolder.Palette
                                            .PaletteBuilder()
                                            .setMode(getBeautyMode())
                                            .setMajorId(setting.getPaletteId())
                                            .setMinorId(YMKPrimitiveData.PatternData.DEFAULT.getGuid())
                                            .setColors(colors)
                                            .build();
                            PaletteHolder.getInstance().savePalette(palette);
                        }
                    }

                    // Records the selected SKU id and palette guid in ColorStore, then runs the
                    // same applyReset flow that onReset uses.
                    @Override
                    public io.reactivex.Completable uploadDalveTro() {
                        final SkuUnit2.SkuItem selectedItem = adapter.getSelectedItem().getPaletteItem();
                        ColorStore.getInstance().addEntry(selectedItem.getSkuId(), selectedItem.getPaletteGuid());
                        return applyReset();
                    }

                    @Override
                    public io.reactivex.Completable applyChanges() {
                        // fromRunnable defers the work, so the palette is stored only when the
                        // returned Completable is subscribed.
                        return io.reactivex.Completable.fromRunnable(this::storePaletteIfAbsent);
                    }

                    // Does nothing once the activity is gone. Otherwise it opens CameraActivity
                    // with the feature type and the SKU guid. The palette group guid is sent as
                    // both SkuItemGuid and PaletteGuid.
                    @Override
                    public void onCameraClick() {
                        final FragmentActivity activity = getActivity();
                        if (!HangupListeners.isActivityAlive(activity)) {
                            return;
                        }

                        final YMKPrimitiveData.PaletteData primitiveGroup =
                                adapter.getSelectedItem().getPaletteItem().getPrimitiveGroup();
                        final Intent intent = new Intent(activity, CameraActivity.class);
                        intent.putExtra(getResources().getString(R.string.BACK_TARGET_FINISH), true)
                                .putExtra("SkuType", getBeautyMode().getFeatureType().toString())
                                .putExtra("SkuGuid", skuUnit2.getSkuMetadata().getSkuGuid())
                                .putExtra("SkuItemGuid", primitiveGroup.getGuid())
                                .putExtra("PaletteGuid", primitiveGroup.getGuid())
                        ;
                        startActivity(intent);
                    }

                    // The compare view shows settings built from the stored palette colors;
                    // onCompareReleased hides it.
                    @Override
                    public void onComparePressed() {
                        compareHandler
                                .showCompareView(
                                        colorPicker,
                                        buildSettingsFromPalette()
                                );
                    }

                    @Override
                    public void onCompareReleased() {
                        compareHandler
                                .hideCompareView(colorPicker);
                    }

                    // Reset needs stored colors, so when buildSettingsFromPalette finds none it
                    // returns without changes. Otherwise it refreshes the picker, removes the
                    // palette's ColorStore entry and runs applyReset under a session that
                    // doFinally closes on success or error. On success the first color is applied
                    // and a render follows.
                    @Override
                    public void onReset() {
                        final SkuUnit2.PaletteItem paletteItem = adapter.getSelectedItem().getPaletteItem();
                        final MakeupLookSettings data = buildSettingsFromPalette();
                        final List<YMKPrimitiveData.ColorData> colors = data.getFoundationSetting().getColors();
                        if (CollectionUtils.isEmpty(colors)) {
                            return;
                        }

                        updateColorPicker(data.getFoundationSetting());

                        final Session session = openSession();
                        ColorStore.getInstance().removeEntry(paletteItem.getSkuId(), paletteItem.getPaletteId());

                        addDisposable(applyReset()
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .doFinally(session::close)
                                .subscribe(() -> applyColorAndNotify(paletteItem, colors), e -> logResetError(e)));
                    }

                    // Any picker color change re-renders with detector and face model, without
                    // keeping the intensity mode.
                    @Override
                    public void onColorsChanged(List<YMKPrimitiveData.ColorData> colors) {
                        loadPairAsync(true, true, false);
                    }

                    // Upload confirmation only redraws the grid.
                    @Override
                    public void onUploadConfirmed() {
                        adapter.notifyDataSetChanged();
                    }
                });
        colorPicker.setSeekBars(seekBarUnit);
        // Restore settings from editdata
        final MakeupLookSettings.FoundationSetting setting = getEditData().getFoundationSetting();
        if (setting != null) {
            updateColorPicker(setting);
        }
    }

    /**
     * With keepProgress false and settings given, the seek bar first takes the SKIN_TONER
     * setting's first-color intensity. If skuUnit2's SKU differs from currentSku, a new adapter
     * with click actions is built and palettes load in the background under a session. Only on
     * success is the adapter bound, currentSku set and the selection flow run; otherwise the flow
     * runs at once. paletteAware becomes the flow's fromStart flag, and callback.onDone fires when
     * the flow completes.
     */
    public final void loadSkuPanel(
            final boolean keepProgress,
            final boolean paletteAware,
            @Nullable final MakeupLookSettings settings,
            final PanelCallback callback) {

        if (!keepProgress && settings != null) {
            final MakeupLookSettings.BaseSetting baseSetting =
                    settings.getSettingFor(BeautyMode.SKIN_TONER);
            if (baseSetting != null) {
                seekBarUnit.setProgressValue(intensityOf(baseSetting));
            }
        }

        final SkuMetadata skuMetadata = skuUnit2.getSkuMetadata();
        if (!SkuMetadata.isSameSku(currentSku, skuMetadata)) {
            adapter = new FaceFoundationAdapter(getActivity());
            // No-color entry: SKU status is cleared, and a render through selectPosition starts
            // only when a different position is tapped. The click is always accepted.
            adapter.setClickAction(FaceFoundationAdapter.ViewType.NONE.ordinal(),
                    new SelectableAdapter.ClickPredicate() {
                        @Override
                        public boolean accepts(final SelectableAdapter.SelectableViewHolder holder) {
                            skuController.clear();
                            if (holder.getAdapterPosition() != adapter.getFirstSelectedPosition()) {
                                logApplyEvent();
                                selectPosition(holder.getAdapterPosition(), false, true);
                            }
                            return true;
                        }
                    });

            // Color entries: a click is rejected while currentSku is null, meaning no palettes are
            // bound for a SKU.
            adapter.setClickAction(FaceFoundationAdapter.ViewType.COLOR.ordinal(),
                    new SelectableAdapter.ClickPredicate() {
                        @Override
                        public boolean accepts(final SelectableAdapter.SelectableViewHolder holder) {
                            if (currentSku == null) {
                                return false;
                            }

                            skuController.show(currentSku);
                            if (holder.getAdapterPosition() != adapter.getFirstSelectedPosition()) {
                                logApplyEvent();

                                // Read before the new selection is made, so it tells whether a
                                // color was already selected; only then may the edit data's saved
                                // intensity be reused.
                                final boolean useSavedIntensity = adapter.hasSelectedNonHeader();
                                final int index = holder.getAdapterPosition();
                                skuUnit2.setCurrentPalette(adapter.getItem(index).getPaletteItem());
                                final Session session = openSession();
                                // preserveIntensity is true, so params are always present and the
                                // click always renders; keepIntensityMode false resets the mode to
                                // NORMAL.
                                addDisposable(
                                        loadSkuFor(index, true, false, useSavedIntensity)
                                                .doFinally(session::close)
                                                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
                            }
                            return true;
                        }
                    });

            final ListenableFuture<List<SkuUnit2.PaletteItem>> future = loadPalettesAsync();
            // This session is closed by DialogCloseCallback.cleanup rather than in onSuccess.
            FutureCallbacks.addCallback(future, new DialogCloseCallback<List<SkuUnit2.PaletteItem>>(openSession()) {
                @Override
                public void onSuccess(@Nullable final List<SkuUnit2.PaletteItem> result) {
                    adapter.setItems2(result);
                    colorGrid.setAdapter(skuUnit.bindItem(adapter));
                    // Set only after palettes bind, so after a failed load currentSku is unchanged
                    // and the next call with the same SKU rebuilds again.
                    currentSku = skuMetadata;

                    final Session session = openSession();
                    addDisposable(buildSelectionFlow(keepProgress, paletteAware, settings)
                            .doFinally(session::close)
                            .subscribe(callback::onDone, ErrorConsumers.errorLogger));
                }
            });
        } else {
            final Session session = openSession();
            addDisposable(buildSelectionFlow(keepProgress, paletteAware, settings)
                    .doFinally(session::close)
                    .subscribe(callback::onDone, ErrorConsumers.errorLogger));
        }
    }

    /**
     * Adapts BackgroundTask to a ListenableFuture: skuUnit2.getPalettes runs in the background and
     * its result completes the future, while an error is logged and set as the future's exception.
     */
    public final ListenableFuture<List<SkuUnit2.PaletteItem>> loadPalettesAsync() {
        final SettableFuture<List<SkuUnit2.PaletteItem>> future = SettableFuture.create();
        new BackgroundTask<Void, Void, List<SkuUnit2.PaletteItem>>() {

            @Override
            public List<SkuUnit2.PaletteItem> doWork(Void... params) throws Throwable {
                return skuUnit2.getPalettes();
            }
        }.start(new BackgroundTask.NoOpCallback<List<SkuUnit2.PaletteItem>>() {
            @Override
            public void onSuccess2(BackgroundTask<?, ?, List<SkuUnit2.PaletteItem>> sender, List<SkuUnit2.PaletteItem> result) {
                future.set(result);
            }

            @Override
            public void onError(BackgroundTask<?, ?, List<SkuUnit2.PaletteItem>> sender, Throwable error) throws Throwable {
                Log.errorThrowable("FaceFoundationPanel", "getPalettes", error);
                future.setException(error);
            }
        });
        return future;
    }

    public final void refreshSkuPanel() {
        resumeDetailPanel();
        seekBarUnit.applyVisibility(View.INVISIBLE);
    }

    /**
     * Position 0 is the no-foundation entry that loadSelectedPair maps to PaletteItem.EMPTY. The
     * call needs a non-null adapter.
     */
    public final boolean isFirstSelected() {
        return adapter.getFirstSelectedPosition() == 0;
    }

    /**
     * Intensity comes from the first color of the edit data's foundation setting, or is 30 via
     * DEFAULT_PARAMS when there is no edit data or setting.
     */
    public final SkuUnit2.RenderParams currentRenderParams() {
        final SkuUnit2.RenderParams params = DEFAULT_PARAMS;
        if (getEditData() == null || getEditData().getFoundationSetting() == null) {
            return params;
        }
        return new SkuUnit2.RenderParams.RenderParamsBuilder()
                .setIntensity(intensityOf(getEditData().getFoundationSetting()))
                .build();
    }

    /**
     * Marks the look as changed for saving; called for every user-driven selection, seek-bar or
     * picker change here.
     */
    public final void logApplyEvent() {
        YMKApplyBaseEvent.markSaveChanged();
    }

    /**
     * Uses the first color's intensity as the whole setting's intensity; loadSkuPanel and
     * currentRenderParams both rely on it as the seek-bar value.
     */
    public static int intensityOf(@NonNull final MakeupLookSettings.BaseSetting setting) {
        return setting.getFirstColor().getIntensity();
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.panel_face_foundation, container, false);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SKIN_TONER;
    }

    /**
     * initViews runs first because initColorPicker gives the picker seekBarUnit.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initColorPicker();
    }

    @Override
    public void onDestroyView() {
        // Ensures the next loadSkuPanel compares against null instead of a SKU tied to the old
        // view's adapter.
        currentSku = null;
        super.onDestroyView();
    }

    @Override
    public SkuPanel.SkuCallback getSkuPanelState() {
        return skuCallback;
    }

    /**
     * SKU status is hidden while the SKU panel is visible, or when an adapter exists and the
     * no-foundation entry is selected. Otherwise the panel's SKU is shown, including while no
     * adapter exists and the panel is hidden.
     */
    @Override
    public void onSkuPanelVisibilityChanged(SkuUnit2 skuPanel, int visibility) {
        super.onSkuPanelVisibilityChanged(skuPanel, visibility);
        if (visibility == View.VISIBLE || adapter != null && isFirstSelected()) {
            skuController.clear();
        } else {
            skuController.show(skuPanel.getSkuMetadata());
        }
    }

    /**
     * The template flow yields whether to keep seek-bar progress. With that value the panel
     * reloads from the edit data, and refreshColorPicker runs once the reload completes.
     */
    @Override
    public io.reactivex.Completable createTemplateObservable(final MakeupSetting makeup) {
        return createTemplateFlow(skuUnit2).flatMapCompletable(keepProgress -> applyAfterLoad(keepProgress));
    }

    /**
     * currentSku is cleared first so the SKU comparison runs against null. keepProgress false
     * resets the seek bar from the edit data's setting.
     */
    @Override
    public void onStyleChanged() {
        currentSku = null;
        loadSkuPanel(false, false, getEditData(), PanelCallback.NO_OP);
    }

    /**
     * Events that report no change are ignored. Otherwise skuUnit2 syncs to the new session state
     * and the panel then reloads from that state.
     */
    @Override
    public void onImageStateChanged(@NonNull ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        final SessionState state = event.getSessionState();
        if (!event.isChanged()) {
            return;
        }

        addDisposable(
                skuUnit2.syncSessionState(state)
                        .subscribe(() -> onSessionStateLoaded(state), ErrorConsumers.errorLogger)
        );
    }

    /**
     * paletteAware is true, so a restored state with no foundation setting selects position 0
     * directly.
     */
    private void onSessionStateLoaded(final SessionState state) throws Exception {
        updateSkuFromColor(skuUnit2);
        loadSkuPanel(false, true, state.getDataEditCenter(), PanelCallback.NO_OP);
    }

    /**
     * Completion hook that loadSkuPanel calls once its selection flow completes; NO_OP serves
     * callers that need nothing.
     */
    public interface PanelCallback {
        void onDone();

        PanelCallback NO_OP = new PanelCallback() {
            @Override
            public void onDone() {
            }
        };
    }
}
