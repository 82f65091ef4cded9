/*
 * Lets the user edit the contact-lens setting of the current look: pick a pattern, then a palette,
 * set color strength and pattern size with two seek bars, and edit colors in a color picker. A
 * user action updates the adapters and skuUnit2, is written into the ContactLensSetting of the
 * edit data, and ends in saveAndApply, which sends a Stylist style task built from that data.
 * Database reads run on YmkDatabase.queryScheduler and UI work on SchedulerProvider.ui(). The seek
 * bars must exist before SkuUnit2 is built, and the grid adapters exist only after
 * onTemplateLoaded has run.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyecolor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.schedulers.Schedulers;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.FeatureTabUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerCallbacks;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.BaseSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.ContactLensSetting;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.colorpalette.PaletteHolder;
import app.colorpalette.ColorStore;

import app.ids.YmkDatabase;

import app.editflow.ScrollHelper;
import app.editflow.Session;
import app.editflow.UiActions;

import app.beautifier.EditingSessionPanel;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import rx.CompletableObservers;
import rx.ErrorConsumers;

import schedulers.SchedulerProvider;

import app.util.ActivityUtils;
import app.util.CollectionUtils;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Panel for the EYE_CONTACT beauty mode; patternAdapter, paletteAdapter and both grid views stay
 * null until onTemplateLoaded creates them.
 */
public final class EyeColorPanel extends EditingSessionPanel {

    /**
     * Drives the setting's strength and is bound as progress listener 0 of skuUnit2.
     */
    public SeekBarUnit paletteSeekBar;
    /**
     * Drives the setting's size intensity and is bound as progress listener 1 of skuUnit2.
     */
    public SeekBarUnit patternSeekBar;
    /**
     * Holds the current sku, pattern and palette items; built in setupSkuUnit, and
     * getContactLensSetting needs it when it creates a default setting.
     */
    public SkuUnit2 skuUnit2;
    /**
     * Wraps skuUnit2's sku panel and re-applies the selected pattern when the stylist changes the
     * items.
     */
    public SkuUnit skuUnit;
    public EyeColorTabUnit tabUnit;
    public ViewFlipper categoryFlipper;

    public RecyclerView patternGridView;
    public RecyclerView colorGridView;
    public EyeColorPatternAdapter patternAdapter;
    public EyeColorPaletteAdapter paletteAdapter;

    public ColorPickerUnit colorPickerUnit;
    /**
     * Set when a loaded template's payload is a UseTemplate; resolvePatternIndex reads it and
     * clears it the first time it keeps the current palette.
     */
    public boolean templateDownloadPending;
    /**
     * Set when the user moves either seek bar and cleared by the cleanup callback in saveAndApply;
     * while set, both seek bars' isBusy returns true.
     */
    public boolean seekBarBusy;
    public final SkuPanel.SkuCallback skuCallback = new EyeColorPanelListener(this);

    /**
     * isSuccess is true for UNCHANGED as well as MODIFIED, so OR-ing these flags yields true
     * unless ERROR_OCCURRED is returned.
     */
    public enum SavingResult {
        UNCHANGED(true),
        MODIFIED(true),
        ERROR_OCCURRED(false);

        public final boolean isSuccess;

        SavingResult(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.panel_eyecolor, container, false);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_CONTACT;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Units are built before the color picker, which binds to both seek bars and reads the
        // setting through skuUnit2.
        setupUnits();
        setupColorPicker();
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);

        // The state is read before the refresh check, but only used once a refresh is needed.
        SessionState state = event.getSessionState();
        if (!event.shouldRefresh()) {
            return;
        }

        // The sku guid is captured before the session loads so refreshOnStatusChange can tell
        // whether the load switched sku.
        final String activeSkuGuid = this.skuUnit2.getSkuItem().getSkuGuid();
        // toSingleDefault makes the flag always TRUE; after the refresh completes,
        // refreshPanelState syncs the sku and tabs, and errors are only logged.
        this.addDisposable(skuUnit2.loadSessionAsync(state)
                .toSingleDefault(Boolean.TRUE)
                .flatMapCompletable(fromStylist -> refreshOnStatusChange(activeSkuGuid, fromStylist))
                .subscribe(this::refreshPanelState, ErrorConsumers.errorLogger));
    }

    @Override
    public Completable createTemplateObservable(final MakeupSetting template) {
        // Loads the template into skuUnit2, then onTemplateLoaded builds the grids and starts a
        // palette reload.
        return skuUnit2.loadTemplate(template)
                .flatMapCompletable(fromStylist -> onTemplateLoaded(template, fromStylist));
    }

    @Override
    public SkuPanel.SkuCallback getSkuPanelState() {
        return this.skuCallback;
    }

    public final void setupUnits() {
        // Seek bars come first because setupSkuUnit registers them as progress listeners, and
        // skuUnit2 must exist before SkuUnit wraps its sku panel.
        setupSeekBars();
        setupSkuUnit();
        setupTabUnit();

        skuUnit = new SkuUnit(skuUnit2.getSkuPanel()) {
            @Override
            public void onItemsChanged(boolean fromStylist, String itemSkuGuid) {
                // Item changes not caused by the stylist are ignored here.
                if (!fromStylist) {
                    return;
                }

                // The session is closed in doFinally, so it closes on both success and error of
                // the apply.
                Session session = EyeColorPanel.this.openSession();
                applyPatternOf(EyeColorPanel.this, patternAdapter.getSelectedItem())
                        .doFinally(session::close)
                        .subscribe(CompletableObservers.empty());
            }
        };
    }

    public final void setupSkuUnit() {
        // Sku selection goes to onSkuSelected, the two seek bars are registered under indices 0
        // and 1, and isPaletteNotNone is the default-action predicate.
        skuUnit2 = new SkuUnit2.Builder(this)
                .withPositionListener((unit, sku, needCallPatternList) -> onSkuSelected(unit, sku, needCallPatternList))
                .withProgressListener(0, paletteSeekBar)
                .withProgressListener(1, patternSeekBar)
                .withDefaultAction(this::isPaletteNotNone)
                .build()
                .create();
    }

    public final void setupSeekBars() {
        // Pattern size bar: a user drag writes the size and re-renders with recordEvent false;
        // while dragging allowNotify is false, so saveAndApply runs a smooth-only task, and on
        // release the full preview task runs. Example: dragging to 30 sets size 30 and calls
        // saveAndApply(false, false).
        patternSeekBar = new SeekBarUnit.SecondSeekBarUnit(getView()) {
            @Override
            public boolean isBusy() {
                return super.isBusy() || seekBarBusy;
            }

            @Override
            public void onProgressChanged(int value, boolean fromUser, boolean isTracking) {
                Log.warn("EyeColorPanel", "[onProgressChanged] pattern progress:" + value + " fromUser:" + fromUser + " isTracking:" + isTracking);
                // Calls with fromUser false return here, so they neither mark a change nor save.
                if (!fromUser) {
                    return;
                }
                // Set before the save so the bars report busy until the beautify task's cleanup
                // clears it.
                seekBarBusy = true;
                YMKApplyBaseEvent.markSaveChanged();
                EyeColorPanel.setPatternSize(EyeColorPanel.this, value);
                saveAndApplyOn(EyeColorPanel.this, false, !isTracking);
            }
        };
        // Callback built for the edit activity with the PROCESSING busy message.
        patternSeekBar.setCallback(UiActions.forEditActivity(this)
                .withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .build());
        patternSeekBar.setTitle(R.string.beautifier_size);

        // Color strength bar; same flow as the size bar but writes the setting's strength.
        paletteSeekBar = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public boolean isBusy() {
                return super.isBusy() || seekBarBusy;
            }

            @Override
            public void onProgressChanged(int value, boolean fromUser, boolean isTracking) {
                Log.warn("EyeColorPanel", "[onProgressChanged] palette progress:" + value + " fromUser:" + fromUser + " isTracking:" + isTracking);
                if (!fromUser) {
                    return;
                }
                seekBarBusy = true;
                YMKApplyBaseEvent.markSaveChanged();
                EyeColorPanel.setPaletteStrength(EyeColorPanel.this, value);
                saveAndApplyOn(EyeColorPanel.this, false, !isTracking);
            }
        };
        paletteSeekBar.setCallback(UiActions.forEditActivity(this)
                .withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .build());
        paletteSeekBar.setTitle(R.string.beautifier_color);
    }

    public final void setupPatternGrid() {
        // Called from onTemplateLoaded, so each template load builds a new pattern adapter.
        patternGridView = (RecyclerView) findViewByIdCompat(R.id.patternGridView);
        // Item animator is removed so selection redraws do not animate.
        patternGridView.setItemAnimator(null);
        patternAdapter = new EyeColorPatternAdapter(this, patternGridView);
        patternGridView.setAdapter(skuUnit.bindItem(patternAdapter));
        setupPatternClickListener();
        // The grid ends up showing the adapter returned by bindPanel; the click predicate was
        // already set on patternAdapter.
        patternGridView.setAdapter(
                skuUnit.bindPanel(
                        patternAdapter,
                        new SkuUnit.ItemPanel() {
                            @Override
                            public boolean shouldKeepEditing() {
                                return EyeColorPanel.this.isBarrierShown();
                            }

                            @Override
                            public void hide() {
                                EyeColorPanel.this.hideBarrier();
                            }

                            @Override
                            public void setBarrierListener(BarrierView.OnBarrierTouchListener listener) {
                                // Barrier touches are bound with the pattern grid as the target
                                // view.
                                EyeColorPanel.this.bindBarrierListener(patternGridView, listener);
                            }
                        }));
    }

    public final void setupPaletteGrid() {
        // Palette grid, also rebuilt on each template load.
        colorGridView = (RecyclerView) findViewByIdCompat(R.id.colorGridView);
        colorGridView.setItemAnimator(null);
        paletteAdapter = new EyeColorPaletteAdapter(getActivity());
        colorGridView.setAdapter(paletteAdapter);
        setupPaletteClickListener();
    }

    public final void setupTabUnit() {
        categoryFlipper = (ViewFlipper) findViewByIdCompat(R.id.categoryFlipper);

        // Each tab shows the flipper child at its position and scrolls the adapter's first
        // selected row into view; the null checks cover tab events that arrive before the grids
        // are created.
        tabUnit = new EyeColorTabUnit(getView()) {
            @Override
            public void onPatternTabSelected(View tabView, int selectedPosition, boolean fromUser) {
                categoryFlipper.setDisplayedChild(selectedPosition);
                if (patternGridView != null && patternGridView.getAdapter() != null) {
                    ScrollHelper.postScrollIntoViewDefault(patternGridView, ((SelectableAdapter) patternGridView.getAdapter()).getFirstSelectedPosition());
                }
            }

            @Override
            public void onColorTabSelected(View tabView, int selectedPosition, boolean fromUser) {
                categoryFlipper.setDisplayedChild(selectedPosition);
                if (colorGridView != null && colorGridView.getAdapter() != null) {
                    ScrollHelper.postScrollIntoViewDefault(colorGridView, ((SelectableAdapter) colorGridView.getAdapter()).getFirstSelectedPosition());
                }
            }
        };
        // The panel starts on the pattern tab.
        tabUnit.setClickListeners();
        tabUnit.selectTab(EyeColorTabUnit.getPatternTab(tabUnit));
    }

    /**
     * True when skuUnit2's current pattern is not the EMPTY item; used as SkuUnit2's
     * default-action predicate.
     */
    private boolean isPaletteNotNone() {
        return skuUnit2.getCurrentPattern() != SkuUnit2.PatternItem.EMPTY;
    }

    public final void setupPaletteClickListener() {
        // Clicks are handled only for rows of the COLOR view type.
        SelectableAdapter.ClickPredicate predicate = new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder viewHolder) {
                return onPaletteClick(viewHolder);
            }
        };
        paletteAdapter.setClickAction(EyeColorPaletteAdapter.ViewType.COLOR.ordinal(), predicate);
    }

    public final void setupPatternClickListener() {
        SelectableAdapter.ClickPredicate predicate = new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder viewHolder) {
                return onPatternClick(viewHolder);
            }
        };
        // Every pattern row, whatever its view type, goes to onPatternClick.
        patternAdapter.setClickActionForAll(predicate);
    }

    /**
     * Clicking the already selected row returns true without saving; otherwise the palette becomes
     * skuUnit2's palette and is saved inside a session. The handler always returns true.
     */
    private boolean onPaletteClick(SelectableAdapter.SelectableViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position == paletteAdapter.getFirstSelectedPosition()) {
            return true;
        }
        YMKApplyBaseEvent.markSaveChanged();
        paletteAdapter.setSelectedPosition(position);
        final EyeColorPaletteAdapter.PaletteItem item = (EyeColorPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem();
        skuUnit2.setPaletteItem(item.getPaletteItem());
        // With no pattern named, the pattern at findPatternPosition is selected too, so the saved
        // setting has a pattern for the palette.
        if (isEmptyName(patternAdapter.lastPatternName())) {
            patternAdapter.setSelectedPosition(patternAdapter.findPatternPosition());
            skuUnit2.setPatternItem(patternAdapter.getSelectedItem().getPatternItem());
        }

        Session session = openSession();
        buildSaveAction()
                .doFinally(session::close)
                .subscribe(CompletableObservers.empty());
        return true;
    }

    /**
     * Same re-click guard as the palette; the pattern, default palette and save all come from
     * applyPatternSelection.
     */
    private boolean onPatternClick(SelectableAdapter.SelectableViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position == patternAdapter.getFirstSelectedPosition()) {
            return true;
        }
        YMKApplyBaseEvent.markSaveChanged();
        patternAdapter.setSelectedPosition(position);
        applyPatternSelection(patternAdapter.getSelectedItem())
                .subscribe(CompletableObservers.empty());
        return true;
    }

    public final void setupColorPicker() {
        // The launcher switches the picker view between palette and editor for the compare
        // callbacks.
        final ColorPickerUnit.Launcher launcher = new ColorPickerUnit.Launcher(this);
        (colorPickerUnit = ColorPickerUnit.createForActivity(this, new ColorPickerCallbacks.ColorPickerCallbacksAdapter() {
            @Override
            public void onReset() {
                // The setting comes from a new MakeupLookSettings whose colors are replaced by any
                // palette saved for the selected palette and pattern; if it still has no colors
                // the reset does nothing.
                ContactLensSetting setting = createEditDataWithSavedColors().getContactLensSetting();
                final List colors = setting.getColors();
                if (CollectionUtils.isEmpty(colors)) {
                    return;
                }
                ((YMKPrimitiveData.PaletteData) paletteAdapter.getSelectedItem().getPaletteItem().getData()).setColors(colors);
                getContactLensSettingOf(EyeColorPanel.this).setColors(colors);
                EyeColorPanel.this.getEditData().setContactLensSetting(setting);
                applyColorSettingsOf(EyeColorPanel.this, setting);
                Session session = EyeColorPanel.this.openSession();
                // Removes the ColorStore entry for this sku and pattern, reversing the addEntry
                // done in uploadDalveTro.
                ColorStore.getInstance().removeEntry(setting.getSkuMetadata().getGuid(), setting.getPatternGuid());
                // After the custom color is applied, onColorsChanged runs on the UI thread;
                // failures are logged and the session closes either way.
                EyeColorPanel.this.addDisposable(applyCustomColor()
                        .observeOn(SchedulerProvider.ui())
                        .doFinally(session::close)
                        .subscribe(() -> onResetApplied(colors), error -> logResetError(error)));
            }

            @Override
            public Completable uploadDalveTro() {
                // Records the sku guid and pattern guid in ColorStore, then applies the picker
                // colors.
                ColorStore.getInstance().addEntry(getContactLensSettingOf(EyeColorPanel.this).getSkuMetadata().getGuid(),
                        getContactLensSettingOf(EyeColorPanel.this).getPatternGuid());
                return applyCustomColor();
            }

            @Override
            public void onCameraClick() {
                FragmentActivity activity = EyeColorPanel.this.getActivity();
                // Only starts the camera while the activity is alive; extras carry the feature
                // type, sku guid, the selected pattern guid (under both SkuItemGuid and
                // PatternGuid) and the palette guid.
                if (ActivityUtils.isAlive(activity)) {
                    YMKPrimitiveData.PaletteData paletteData = paletteAdapter.getSelectedItem().getPaletteItem().getData();
                    YMKPrimitiveData.PatternData patternData = patternAdapter.getSelectedItem().getPatternItem().getData();
                    EyeColorPanel.this.startActivity(new Intent(activity, CameraActivity.class)
                            .putExtra(EyeColorPanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true)
                            .putExtra("SkuType", EyeColorPanel.this.getBeautyMode().getFeatureType().toString())
                            .putExtra("SkuGuid", skuUnit2.getSkuItem().getSkuGuid())
                            .putExtra("SkuItemGuid", patternData.getGuid())
                            .putExtra("PatternGuid", patternData.getGuid())
                            .putExtra("PaletteGuid", paletteData.getGuid()));
                }
            }

            // Runs only when PaletteHolder has no palette for the setting's palette and pattern
            // guids; each color's intensity is set to the strength truncated to int (62.7 gives
            // 62) before the palette is saved keyed by mode, palette guid and pattern guid.
            public void saveCustomColorIfAbsent() {
                BaseSetting setting = EyeColorPanel.this.getEditData().getContactLensSetting();
                if (setting == null) {
                    return;
                }
                if (!PaletteHolder.getInstance().hasPalette(setting.getPaletteGuid(), setting.getPatternGuid())) {
                    List<YMKPrimitiveData.ColorData> colors = setting.getColors();
                    for (YMKPrimitiveData.ColorData colorData : colors) {
                        colorData.setIntensity((int) setting.getStrength());
                    }
                    PaletteHolder.Palette entry = new PaletteHolder.Palette.PaletteBuilder()
                            .setMode(EyeColorPanel.this.getBeautyMode())
                            .setMajorId(setting.getPaletteGuid())
                            .setMinorId(setting.getPatternGuid())
                            .setColors(colors)
                            .build();
                    PaletteHolder.getInstance().savePalette(entry);
                }
            }

            // Builds a new MakeupLookSettings from the edit data; when PaletteHolder has saved
            // colors for the selected palette and pattern, they replace the setting's colors and
            // the strength becomes the first color's intensity, e.g. saved intensity 55 gives
            // strength 55.
            public MakeupLookSettings createEditDataWithSavedColors() {
                YMKPrimitiveData.PaletteData paletteData = paletteAdapter.getSelectedItem().getPaletteItem().getData();
                YMKPrimitiveData.PatternData patternData = patternAdapter.getSelectedItem().getPatternItem().getData();
                MakeupLookSettings settings = new MakeupLookSettings(EyeColorPanel.this.getEditData());
                List<YMKPrimitiveData.ColorData> colors = PaletteHolder.getInstance().getPaletteColors(paletteData.getGuid(), patternData.getGuid());
                if (!CollectionUtils.isEmpty(colors)) {
                    ContactLensSetting setting = settings.getContactLensSetting();
                    setting.setColors(colors);
                    setting.setStrength(colors.get(0).getIntensity());
                    settings.setContactLensSetting(setting);
                }
                return settings;
            }

            public Completable applyCustomColor() {
                // Expects the picker to hold at least one color; its first color's intensity is
                // shown on the strength bar.
                paletteSeekBar.setProgressValue(((YMKPrimitiveData.ColorData) colorPickerUnit.getColors().get(0)).getIntensity());
                // Only editable rows are marked edited; the palette row also takes the picker
                // colors before it is redrawn.
                if (paletteAdapter.isEditable(paletteAdapter.getFirstSelectedPosition())) {
                    paletteAdapter.markEdited(paletteAdapter.getFirstSelectedPosition());
                    ((EyeColorPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).setColors(colorPickerUnit.getColors());
                    paletteAdapter.notifyItemChanged(paletteAdapter.getFirstSelectedPosition());
                }
                if (patternAdapter.isEditable(patternAdapter.getFirstSelectedPosition())) {
                    patternAdapter.markEdited(patternAdapter.getFirstSelectedPosition());
                    patternAdapter.notifyItemChanged(patternAdapter.getFirstSelectedPosition());
                }
                // The returned Completable saves the selected palette's data with the pattern data
                // looked up from the setting's pattern guid.
                return PanelDataCenter.saveModelColors(paletteAdapter.getSelectedItem().getPaletteItem().getData(),
                        PanelDataCenter.getPatternData(getContactLensSettingOf(EyeColorPanel.this).getPatternGuid()),
                        EyeColorPanel.this.getEditData().getEditingState(),
                        EyeColorPanel.this.getBeautyMode());
            }

            private void onResetApplied(List colors) throws Exception {
                onColorsChanged(colors);
            }

            private void logResetError(Throwable error) throws Exception {
                Log.errorThrowable("EyeColorPanel", "[onReset] failed.", error);
            }

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorData> colors) {
                // Picker color changes are saved as a recorded event with the full preview task.
                saveAndApplyOn(EyeColorPanel.this, true, true);
            }

            @Override
            public void onComparePressed() {
                // While compare is held the launcher shows the palette; on release the editor is
                // shown again with the saved-colors data.
                launcher.showPalette(colorPickerUnit);
            }

            @Override
            public void onUploadConfirmed() {
                patternAdapter.notifyDataSetChanged();
            }

            @Override
            public Completable applyChanges() {
                // Deferred so the palette is stored only when the returned Completable is
                // subscribed.
                return Completable.fromAction(this::saveCustomColorIfAbsent);
            }

            @Override
            public void onCompareReleased() {
                launcher.showEditor(colorPickerUnit, createEditDataWithSavedColors());
            }
        })).setSeekBars(paletteSeekBar, patternSeekBar);
        // Loads the existing setting's colors into the picker; with no setting the picker keeps
        // its initial state.
        if (getEditData().getContactLensSetting() != null) {
            applyColorSettings(getEditData().getContactLensSetting());
        }
    }

    /**
     * setPatternItem runs at call time; the rest runs on subscription: the default palette is read
     * on the database scheduler, set and the palette list loaded on the UI thread, the palette
     * chosen for the pattern, and finally buildSaveAction.
     */
    public final Completable applyPatternSelection(final BasePatternAdapter.PatternItem patternItem) {
        skuUnit2.setPatternItem(patternItem.getPatternItem());
        return Single.fromCallable(this::getDefaultPalette)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(SchedulerProvider.ui())
                .flatMap(defaultItem -> applyPalette(defaultItem))
                .flatMapCompletable(paletteSource -> applyPatternAndPalette(patternItem, paletteSource))
                .andThen(buildSaveAction());
    }

    public final Completable buildSaveAction() {
        // clearPending runs when the action is built, not when it is subscribed.
        Stylist.getInstance().clearPending();
        return buildRenderParamsSingle()
                .observeOn(SchedulerProvider.ui())
                .flatMapCompletable(renderParams -> applyRenderParams(renderParams));
    }

    public final Single<Integer> selectPatternIndex(final SkuUnit2.PatternItem patternItem) {
        // defer delays resolvePatternIndex until subscription; validatePaletteIndex then turns -1
        // into a usable position where it can.
        return Single.defer(() -> resolvePatternIndex(patternItem))
                .map(index -> validatePaletteIndex(index))
                .subscribeOn(SchedulerProvider.ui());
    }

    public final Single<List<SkuUnit2.PaletteItem>> loadPaletteList() {
        // The selection is read on the UI thread, items load on the database scheduler, and the
        // list is delivered back on the UI thread.
        return Single.fromCallable(this::isNoSkuPatternSelected)
                .subscribeOn(SchedulerProvider.ui())
                .observeOn(YmkDatabase.queryScheduler)
                .map(noSkuPattern -> loadPaletteItems(noSkuPattern))
                .observeOn(SchedulerProvider.ui());
    }

    public final Completable reloadPatternPalettes(boolean skuChanged) {
        // Patterns are fetched and loaded on the io scheduler, then onPatternSelectionRestored
        // picks either a full apply with save (skuChanged true) or only a palette refresh.
        return Single.fromCallable(this::getPatternList)
                .flatMap(patterns -> loadPatternsFromList(patterns))
                .subscribeOn(Schedulers.io())
                .observeOn(SchedulerProvider.ui())
                .flatMapCompletable(patterns -> onPatternSelectionRestored(skuChanged, patterns));
    }

    public final Single<SkuUnit2.RenderParams> buildRenderParamsSingle() {
        return Single.fromCallable(this::buildRenderParams)
                .subscribeOn(YmkDatabase.queryScheduler);
    }

    private SkuUnit2.RenderParams buildRenderParams() throws Exception {
        SkuUnit2.RenderParams.Builder builder = new SkuUnit2.RenderParams.Builder();
        // Built-in skus take the setting's strength (truncated, 72.5 gives 72) and size; other
        // skus start from 40 and 0, the same defaults getContactLensSetting uses, before skuUnit2
        // derives the final params.
        builder.setIntensity(skuUnit2.isBuiltin() ? (int) getContactLensSetting().getStrength() : 40);
        builder.setSize(skuUnit2.isBuiltin() ? getContactLensSetting().getSizeIntensity() : 0);
        SkuUnit2.RenderParams old = builder.build();
        return skuUnit2.createRenderParams(old);
    }

    private Completable applyRenderParams(SkuUnit2.RenderParams paramsFromPanel) throws Exception {
        // The seek bars show the derived params before anything is saved.
        paletteSeekBar.setProgressValue(paramsFromPanel.getIntensity());
        patternSeekBar.setProgressValue(paramsFromPanel.getSize());
        SkuUnit2.PatternItem patternItem = null;
        boolean configChanged = false;
        // With a selected pattern it is saved first; its result is success for both UNCHANGED and
        // MODIFIED.
        if (patternAdapter.hasSelection()) {
            final SkuUnit2.PatternItem inputPattern = patternAdapter.getSelectedItem().getPatternItem();
            SavingResult patternResult = savePatternSelection(inputPattern);
            configChanged |= patternResult.isSuccess;
            patternItem = inputPattern;
            Log.debug("EyeColorPanel", "applyWhenPatternOrPaletteChanged::ConfigErrorCode=" + patternResult.name());
        }

        SkuUnit2.PaletteItem paletteItem;
        // Effectively final copies for the lambda below.
        final boolean configChanged1 = configChanged;
        final SkuUnit2.PatternItem patternItem1 = patternItem;
        // Without a palette selection, an empty list ends the apply with no palette save;
        // otherwise skuUnit2's current palette is used.
        if (!paletteAdapter.hasSelection()) {
            if (paletteAdapter.getItemCount() <= 0) {
                Log.error("EyeColorPanel", "applyWhenPatternOrPaletteChanged::palette list couldn't be empty");
                return Completable.complete();
            } else {
                Log.debug("EyeColorPanel", "applyWhenPatternOrPaletteChanged::None pattern with fake palette");
                paletteItem = skuUnit2.getCurrentPalette();
            }
        } else {
            paletteItem = paletteAdapter.getSelectedItem().getPaletteItem();
        }

        return savePaletteSelection(paletteItem)
                .doOnSuccess(colorChanged -> onPatternOrPaletteSaved(configChanged1, patternItem1, colorChanged))
                .ignoreElement();
    }

    private List<SkuUnit2.PaletteItem> loadPaletteItems(Boolean noSkuPattern) throws Exception {
        // With the default (no-sku) pattern selected, palette items are built by the pattern
        // adapter; otherwise they come from skuUnit2.
        return noSkuPattern ? patternAdapter.buildSkuItems(skuUnit2) : skuUnit2.getPaletteItems();
    }

    private List<SkuUnit2.PatternItem> getPatternList() throws Exception {
        return skuUnit2.getPatterns();
    }

    private CompletableSource onPatternSelectionRestored(boolean skuChanged, List patternList) throws Exception {
        // Re-selects skuUnit2's current pattern, falling back to the first row when it is not
        // listed.
        selectPatternItem(skuUnit2.getCurrentPattern().getData());
        if (skuChanged && patternAdapter.hasSelection()) {
            return applyPatternSelection(patternAdapter.getSelectedItem());
        } else {
            return applyCurrentPattern();
        }
    }

    private SingleSource<Integer> resolvePatternIndex(final SkuUnit2.PatternItem patternItem) throws Exception {
        // A pattern without a palette yields -1, which validatePaletteIndex replaces with the
        // current palette's position.
        if (patternItem.hasPalette()) {
            // After a template load, the template's palette is kept once when the sku's list
            // contains it; the flag is cleared so later pattern changes use the pattern's own
            // palette.
            if (templateDownloadPending
                    && containsSku(skuUnit2.getCurrentPalette().getGuid())) {

                templateDownloadPending = false;
                final SkuUnit2.PaletteItem paletteItem = skuUnit2.getCurrentPalette();
                return Single.just(paletteAdapter.findPositionOf(paletteItem.getGuid()));
            }
            // Otherwise the pattern's palette guid is read on the database scheduler and its row
            // found on the UI thread.
            return Single.fromCallable(() -> getPatternName(patternItem))
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(SchedulerProvider.ui())
                    .map(patternName -> findPaletteIndex(patternName));
        } else {
            return Single.just(-1);
        }
    }

    /**
     * Example: -1 becomes the current palette's position; if that is still negative the selection
     * is cleared and the first COLOR row is used, or -1 when there is none.
     */
    private Integer validatePaletteIndex(Integer position) throws Exception {
        if (position == -1) {
            final SkuUnit2.SkuItem paletteItem = skuUnit2.getCurrentPalette();
            position = paletteAdapter.findPositionOf(paletteItem.getGuid());
        }
        if (position < 0) {
            paletteAdapter.clearSelection();
            Log.error("EyeColorPanel", "paletteIndex couldn't be invalid");
            position = findColorPaletteIndex();
        }
        return position;
    }

    private CompletableSource selectPaletteItem(Integer selectedPaletteIndex) throws Exception {
        // -1 means no palette row could be found; it is logged and nothing is selected.
        if (selectedPaletteIndex == -1) {
            Log.wtf("EyeColorPanel", "is there no palette in adapter?", new NotAnError());
            return Completable.complete();
        }
        paletteAdapter.setSelectedPosition(selectedPaletteIndex);
        SkuUnit2.PaletteItem paletteItem = paletteAdapter.getSelectedItem().getPaletteItem();
        // The chosen row is pushed into skuUnit2 and then highlighted.
        skuUnit2.setPaletteItem(paletteItem);
        selectPalette(paletteItem);
        return Completable.complete();
    }

    private CompletableSource applyPatternAndPalette(final BasePatternAdapter.PatternItem patternItem, List paletteSource) throws Exception {
        // Palette items are replaced before any selection so positions refer to the new list.
        paletteAdapter.setItems2(paletteSource);
        SkuUnit2.PatternItem selectedPattern = patternItem.getPatternItem();
        // A pattern with an empty guid is the none pattern: the palette is cleared and skuUnit2
        // gets the EMPTY palette.
        if (isEmptyName(patternItem.getPatternItem().getGuid())) {
            paletteAdapter.clearSelection();
            skuUnit2.setPaletteItem(SkuUnit2.PaletteItem.EMPTY);
            paletteAdapter.clearSelection();
            return Completable.complete();
        }

        return selectPatternIndex(selectedPattern)
                .flatMapCompletable(paletteIndex -> selectPaletteItem(paletteIndex));
    }

    /**
     * Refreshes the palette list and selects skuUnit2's current palette without saving anything.
     */
    public final Completable applyCurrentPattern() {
        return loadPaletteList()
                .flatMapCompletable(paletteItems -> completeWithPaletteColors(paletteItems));
    }

    private CompletableSource completeWithPaletteColors(final List paletteItems) throws Exception {
        return Completable.fromAction(() -> applyPaletteColors(paletteItems));
    }

    private void applyPaletteColors(List paletteItems) {
        paletteAdapter.setItems2(paletteItems);
        selectPalette(skuUnit2.getCurrentPalette());
    }

    private void refreshPanelState() throws Exception {
        updateSkuFromPanel(skuUnit2);
        updateTabVisibility();
    }

    /**
     * Seek bars are synced from the data first; with the same sku the pattern row is reselected
     * and the palette list refreshed unless the pattern has an empty guid; with a changed sku the
     * patterns are reloaded without a save, then palettes.
     */
    private CompletableSource refreshOnStatusChange(final String activeSkuGuid, Boolean templateLoaded) throws Exception {
        String currentSkuGuid = this.skuUnit2.getSkuItem().getSkuGuid();
        syncSeekBarsFromData();
        YMKPrimitiveData.PatternData data = skuUnit2.getCurrentPattern().getData();
        Completable completable = Completable.complete();
        if (currentSkuGuid.equals(activeSkuGuid)) {
            selectPatternItem(data);
            if (isEmptyName(data.getGuid())) {
                paletteAdapter.clearSelection();
            } else {
                completable = applyCurrentPattern();
            }
        } else {
            completable = reloadPatternPalettes(false)
                    .andThen(applyCurrentPattern());
        }
        return completable;
    }

    /**
     * A new sku resets to the pattern tab and flipper child 0, tells the picker the new sku guid,
     * and reloads with skuChanged true so the selected pattern is applied and saved.
     */
    private void onSkuSelected(SkuUnit2 unit, SkuInfo sku, boolean needCallPatternList) {
        updateSkuFromPanel(unit);
        tabUnit.selectTab(EyeColorTabUnit.getPatternTab(tabUnit));
        updateTabVisibility();
        categoryFlipper.setDisplayedChild(0);

        colorPickerUnit.onSkuChanged(sku.getGuid());
        reloadPatternPalettes(true)
                .subscribe(CompletableObservers.empty());
    }

    public final void updateTabVisibility() {
        // The tab bar is shown only for built-in skus, and then reset to the pattern tab.
        tabUnit.setContainerVisibility(skuUnit2.isBuiltin() ? View.VISIBLE : View.GONE);
        if (skuUnit2.isBuiltin()) {
            tabUnit.selectTab(EyeColorTabUnit.getPatternTab(tabUnit));
        }
    }

    private CompletableSource onTemplateLoaded(final MakeupSetting template, Boolean templateLoaded) throws Exception {
        // Only a UseTemplate payload arms the one-shot palette keep in resolvePatternIndex.
        this.templateDownloadPending = template.getPayload() instanceof DownloadUseUtils.UseTemplate;
        this.colorPickerUnit.onSkuChanged(this.skuUnit2.getSkuItem().getSkuGuid());
        // Grids are created here, so adapter-based code paths need a template load first.
        setupPatternGrid();
        setupPaletteGrid();

        // The reload runs on its own subscription and resets the panel when done; the returned
        // Completable completes at once without waiting for it.
        reloadPatternPalettes(templateLoaded)
                .subscribe(CompletableObservers.forAction(this::resetPanelState));
        return Completable.complete();
    }

    private void resetPanelState() throws Exception {
        this.syncSeekBarsFromData();
        this.updateSkuFromPanel(this.skuUnit2);
        this.updateTabVisibility();
    }

    public final boolean containsSku(String paletteGuid) {
        // Linear scan of skuUnit2's palette items; paletteGuid must be non-null.
        final List<SkuUnit2.PaletteItem> paletteItems = skuUnit2.getPaletteItems();
        for (SkuUnit2.PaletteItem item : paletteItems) {
            if (paletteGuid.equals(item.getGuid())) {
                return true;
            }
        }
        return false;
    }

    public final int findColorPaletteIndex() {
        for (int position = 0; position < paletteAdapter.getItemCount(); ++position) {
            if (paletteAdapter.getItemViewType(position) == EyeColorPaletteAdapter.ViewType.COLOR.ordinal()) {
                return position;
            }
        }
        // No color palette found
        return -1;
    }

    /**
     * Strength and size are saved from the seek bars in every case; the apply runs only when a
     * pattern row was selected.
     */
    private void onPatternOrPaletteSaved(
            boolean configChanged,
            SkuUnit2.PatternItem patternItem,
            SavingResult colorChanged) throws Exception {

        final boolean changed = configChanged |
                colorChanged.isSuccess;

        Log.debug("EyeColorPanel", "applyWhenPatternOrPaletteChanged::ConfigErrorCode=" + colorChanged.name());
        // Non-short-circuit | makes both savePaletteStrength and savePatternSize run even when
        // changed is already true.
        boolean isSuccess = changed |
                savePaletteStrength(paletteSeekBar.getProgress()).isSuccess |
                savePatternSize(patternSeekBar.getProgress()).isSuccess;

        if (isSuccess && patternItem != null) {
            saveAndApply(Boolean.TRUE, Boolean.TRUE);
        }
    }

    public final void syncSeekBarsFromData() {
        ContactLensSetting setting = getContactLensSetting();
        // Strength is a float and is truncated for the int seek bar.
        final int strengthProgress = (int) setting.getStrength();
        final int sizeProgress = setting.getSizeIntensity();
        patternSeekBar.setProgressValue(sizeProgress);
        paletteSeekBar.setProgressValue(strengthProgress);
    }

    public final Single<SavingResult> savePaletteSelection(SkuUnit2.PaletteItem paletteItem) {
        final ContactLensSetting setting = getContactLensSetting();
        final String currentColorImg = setting.getPaletteGuid();
        // Same guid returns UNCHANGED at once; otherwise the guid is written immediately and the
        // colors are loaded on the database scheduler and stored on the UI thread, giving
        // MODIFIED.
        if (paletteItem.getGuid().equals(currentColorImg)) {
            return Single.just(SavingResult.UNCHANGED);
        }
        setting.setPaletteGuid(paletteItem.getGuid());
        return Single.fromCallable(() -> loadPaletteColors(paletteItem))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(SchedulerProvider.ui())
                .map(paletteData -> saveColors(setting, paletteData));
    }

    public final SavingResult savePatternSelection(SkuUnit2.PatternItem patternItem) {
        ContactLensSetting setting = getContactLensSetting();
        final String currentPattern = setting.getPatternGuid();
        if (patternItem.getGuid().equals(currentPattern)) {
            return SavingResult.UNCHANGED;
        }
        // A new setting replaces the edit data's one; the default (no-sku) pattern gets
        // NO_SKU_METADATA, and palette guid, colors, strength and size are carried over.
        final ContactLensSetting updateSetting = new ContactLensSetting(
                isNoSkuPatternSelected() ? SkuManager2.NO_SKU_METADATA : patternItem.getMetadata(),
                patternItem.getGuid(),
                setting.getPaletteGuid(),
                setting.getColors(),
                setting.getStrength(),
                setting.getSizeIntensity());
        getEditData().setContactLensSetting(updateSetting);
        return SavingResult.MODIFIED;
    }

    public final SavingResult savePaletteStrength(int value) {
        BaseSetting setting = getContactLensSetting();
        // The int is compared as a float, e.g. value 40 against strength 40.0 gives UNCHANGED.
        float strength = value;
        if (strength == setting.getStrength()) {
            return SavingResult.UNCHANGED;
        }
        setting.setStrength(value);
        return SavingResult.MODIFIED;
    }

    public final SavingResult savePatternSize(int value) {
        ContactLensSetting setting = getContactLensSetting();
        if (value == setting.getSizeIntensity()) {
            return SavingResult.UNCHANGED;
        }
        setting.setSizeIntensity(value);
        return SavingResult.MODIFIED;
    }

    public static void saveAndApplyOn(EyeColorPanel panel, boolean recordEvent, boolean allowNotify) {
        panel.saveAndApply(recordEvent, allowNotify);
    }

    public final void saveAndApply(boolean recordEvent, boolean allowNotify) {
        // The sku state is synced into skuUnit2 before colors are resolved.
        this.updateSkuFromPanel(skuUnit2);

        // When the picker reports edits (dirty flag), the picker's colors and first-color intensity override the
        // setting. Otherwise the picker is re-synced from the setting.
        if (this.colorPickerUnit.takeDirtyFlag()) {
            BaseSetting colorSetting = getContactLensSettingOf(this);
            colorSetting.setColors(this.colorPickerUnit.getColors());
            colorSetting.setStrength(((YMKPrimitiveData.ColorData) this.colorPickerUnit.getColors().get(0)).getIntensity());
        } else {
            applyColorSettingsOf(this, getContactLensSettingOf(this));
        }

        // allowNotify false gives a smooth-only task; true adds preview and makeup.
        BeautifierTaskInfo info = allowNotify
                ? BeautifierTaskInfo.builder().withPreview().withSmooth().withMakeup().build()
                : BeautifierTaskInfo.builder().withSmooth().build();

        // Clears the busy flag once the beautify task has finished.
        FutureCallbacks.addCallback(this.beautifyFromStylist(
                new Stylist.StyleTask.Builder(new MakeupLookSettings(this.getEditData()), info)
                        .withCallback(Stylist.getInstance().defaultCallback)
                        .withSave(recordEvent)
                        .build()), new DefaultFutureCallback<BeautifierTaskInfo>() {
            @Override
            public void cleanup() {
                seekBarBusy = false;
            }
        });
    }

    public final void applyColorSettings(ContactLensSetting setting) {
        if (!CollectionUtils.isEmpty(setting.getColors())) {

            // Intensities are stamped on the edit data's current setting colors, skipping null
            // entries, while the picker receives the argument's colors.
            for (YMKPrimitiveData.ColorData colorData : getContactLensSetting().getColors()) {
                if (colorData == null) {
                    continue;
                }
                colorData.setIntensity((int) getContactLensSetting().getStrength());
            }
            colorPickerUnit.setColorList(setting.getColors());
            colorPickerUnit.setControlsEnabled(true);

        } else {
            // No colors disables the picker controls.
            colorPickerUnit.setControlsEnabled(false);
        }
    }

    public static ContactLensSetting getContactLensSettingOf(EyeColorPanel panel) {
        return panel.getContactLensSetting();
    }

    @NonNull
    public final ContactLensSetting getContactLensSetting() {
        final MakeupLookSettings data = getEditData();
        ContactLensSetting setting = data.getContactLensSetting();
        if (setting == null) {
            data.setContactLensSetting(new ContactLensSetting(
                    skuUnit2.getSkuItem().getMetadata(),
                    "",
                    "",
                    Collections.<YMKPrimitiveData.ColorData>emptyList(),
                    40.0F,
                    0));
            setting = data.getContactLensSetting();
        }
        return setting;
    }

    public final void selectPatternItem(YMKPrimitiveData.PatternData items) {
        // An empty adapter leaves the selection untouched.
        int selectedPosition = this.patternAdapter.findPositionOf(items.getGuid());
        if (selectedPosition == -1) {
            // Fall back to the first item if the given pattern is not in the list.
            if (patternAdapter.getItemCount() == 0) {
                return;
            }
            selectedPosition = 0;
        }
        patternAdapter.setSelectedPosition(selectedPosition);
        // The scroll is posted so it runs after the grid lays out the new selection.
        ScrollHelper.postScrollIntoViewDefault(patternGridView, selectedPosition);
    }

    public final void selectPalette(SkuUnit2.PaletteItem panelItem) {
        // When the selected pattern has an empty name the palette selection is cleared; a palette
        // not in the adapter also clears it.
        if (patternAdapter.hasSelection()
                && isEmptyName(patternAdapter.lastPatternName())) {

            paletteAdapter.clearSelection();
            return;
        }
        int paletteIndex = paletteAdapter.indexOfSku(panelItem);
        if (paletteIndex == -1) {
            paletteAdapter.clearSelection();
            return;
        }

        paletteAdapter.setSelectedPosition(paletteIndex);
        ScrollHelper.postScrollIntoViewDefault(colorGridView, paletteIndex);
    }

    private SkuUnit2.PaletteItem getDefaultPalette() throws Exception {
        return skuUnit2.getDefaultPaletteItem();
    }

    private Integer findPaletteIndex(String patternName) throws Exception {
        return paletteAdapter.findPositionOf(patternName);
    }

    private SingleSource<List> loadPatternsFromList(List patternItems) throws Exception {
        return patternAdapter.loadPatterns(patternItems);
    }

    private SingleSource<List<SkuUnit2.PaletteItem>> applyPalette(SkuUnit2.PaletteItem paletteItem) throws Exception {
        this.skuUnit2.setPaletteItem(paletteItem);
        return loadPaletteList();
    }

    public final boolean isNoSkuPatternSelected() {
        // True when the first selected pattern row is the adapter's default position.
        return patternAdapter.isDefaultPosition(patternAdapter.getFirstSelectedPosition());
    }

    public static boolean isEmptyName(String guid) {
        // Null and the empty string both count as empty.
        return TextUtils.isEmpty(guid);
    }

    public static boolean isSameColor(int oldColor, int newColor) {
        // Shifting the XOR left by 8 drops the top byte, so only the low 24 bits are compared:
        // 0xFF112233 and 0x80112233 give 0x7F000000 << 8 == 0, so true.
        return (oldColor ^ newColor) << 8 == 0;
    }

    public static SavingResult saveColors(ContactLensSetting setting, List paletteData) throws Exception {
        // Always reports MODIFIED; callers reach it only after the palette guid changed.
        setting.setColors(paletteData);
        return SavingResult.MODIFIED;
    }

    public static String getPatternName(SkuUnit2.PatternItem patternItem) throws Exception {
        // Returns the palette guid that PanelDataCenter links to the pattern's guid.
        return PanelDataCenter.getPaletteGuidOfPattern(patternItem.getGuid());
    }

    public static List loadPaletteColors(SkuUnit2.PaletteItem paletteItem) throws Exception {
        return PanelDataCenter.getColors(paletteItem.getData());
    }

    public static SavingResult setPatternSize(EyeColorPanel panel, int value) {
        return panel.savePatternSize(value);
    }

    public static SavingResult setPaletteStrength(EyeColorPanel panel, int value) {
        return panel.savePaletteStrength(value);
    }

    public static boolean setSeekBarBusy(EyeColorPanel panel, boolean value) {
        // Returns the value it stores.
        panel.seekBarBusy = value;
        return value;
    }

    public static boolean isSeekBarBusy(EyeColorPanel panel) {
        return panel.seekBarBusy;
    }

    public static void applyColorSettingsOf(EyeColorPanel panel, ContactLensSetting setting) {
        panel.applyColorSettings(setting);
    }

    public static ColorPickerUnit getColorPicker(EyeColorPanel panel) {
        return panel.colorPickerUnit;
    }

    public static SkuUnit2 getSkuUnit2(EyeColorPanel panel) {
        return panel.skuUnit2;
    }

    public static RecyclerView getPatternGridView(EyeColorPanel panel) {
        return panel.patternGridView;
    }

    public static EyeColorPaletteAdapter getPaletteAdapter(EyeColorPanel panel) {
        return panel.paletteAdapter;
    }

    public static RecyclerView getColorGridView(EyeColorPanel panel) {
        return panel.colorGridView;
    }

    public static SeekBarUnit getPaletteSeekBar(EyeColorPanel panel) {
        return panel.paletteSeekBar;
    }

    public static ViewFlipper getCategoryFlipper(EyeColorPanel panel) {
        return panel.categoryFlipper;
    }

    public static EyeColorPatternAdapter getPatternAdapter(EyeColorPanel panel) {
        return panel.patternAdapter;
    }

    public static Completable applyPatternOf(EyeColorPanel panel, BasePatternAdapter.PatternItem patternItem) {
        return panel.applyPatternSelection(patternItem);
    }

    /**
     * Tab bar with a pattern tab and a color tab; each tab's selection is forwarded to the
     * abstract callback the panel implements.
     */
    public abstract static class EyeColorTabUnit extends FeatureTabUnit {
        public final List<TabItem> tabs;
        public final View containerView;
        public final PatternTab patternTab;
        public final ColorTab colorTab;

        public EyeColorTabUnit(final View contextView) {
            super(contextView);

            this.containerView = contextView.findViewById(R.id.tabContainerView);

            patternTab = new PatternTab() {
                @Override
                public void onTabSelected(View child, int displayedChild, boolean fromUser) {
                    EyeColorTabUnit.this.onPatternTabSelected(child, displayedChild, fromUser);
                }
            };

            colorTab = new ColorTab() {
                @Override
                public void onTabSelected(View child, int displayedChild, boolean fromUser) {
                    EyeColorTabUnit.this.onColorTabSelected(child, displayedChild, fromUser);
                }
            };

            // List order gives the pattern tab position 0 and the color tab position 1.
            tabs = Arrays.asList(new TabItem[]{
                    patternTab,
                    colorTab
            });
        }

        @Override
        public List<TabItem> getTabs() {
            return tabs;
        }

        public abstract void onColorTabSelected(View child, int displayedChild, boolean fromUser);

        public abstract void onPatternTabSelected(View child, int displayedChild, boolean fromUser);

        public final void setContainerVisibility(int visibility) {
            // Hides or shows the whole tab container, not single tabs.
            this.containerView.setVisibility(visibility);
        }

        public static PatternTab getPatternTab(EyeColorTabUnit tabUnit) {
            return tabUnit.patternTab;
        }
    }
}
