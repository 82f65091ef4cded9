/*
 * Provides a colour picker for makeup editing panels, backed by a real implementation only while
 * the console downloader is active and by a no-op otherwise. Static helpers read the picker's
 * launch parameters from the activity intent and run the leave-console flow. ColorPickerImpl binds
 * the picker views inside the host fragment's view and keeps the colour list and selected index in
 * a ColorSelection. Adjuster and swatch events go through ColorPickerCallbacks as Completables
 * that start with beginUpdate and end by handing the colour list back through onColorsChanged.
 * Host hides whether an edit panel or a live fragment owns the picker, and EditCompareHandler
 * swaps colours and shows a rendered bitmap while the compare button is held.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import app.beauty.settings.LiveBaseFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.editflow.Session;
import intents.ActivityLauncher;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ViewSet;
import app.content.SkuDownloader;
import app.content.ToastUtils;
import app.colorpalette.ColorStore;
import app.beautifier.EditingSessionPanel;
import compare.CompareFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import makeup.pattern.PatternData;
import rx.ErrorConsumers;
import rx.ListenableFutures;
import schedulers.IoScheduler;
import schedulers.SchedulerProvider;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;

import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.common.collect.ImmutableList;
import com.pf.common.android.DeviceUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import w.dialogs.AlertDialog;

public abstract class ColorPickerUnit {
    /**
     * Returned by both factories when the console is not active, so callers can hold a unit
     * without null checks. Each method here does nothing, and the getters return fixed values:
     * false, an empty list, null, or 0.
     */
    public static final ColorPickerUnit NO_OP = new ColorPickerUnit() {
        @Override
        public void setPatterns(@NonNull List<ColorPickerAdjuster.Pattern2> patterns, int index) {

        }

        @Override
        public void showPhotoButton() {

        }

        @Override
        public void setAdjusterEnabled(boolean enabled) {

        }

        @Override
        public void setCameraButtonVisible(boolean visible) {

        }

        @Override
        public void setControlsEnabled(boolean enabled) {

        }

        @Override
        public void applyEditData(@NonNull MakeupLookSettings editCenter) {

        }

        @Override
        public void applyColor(@NonNull PatternData.PatternParams params) {

        }

        @Override
        public void onSkuChanged(String skuId) {

        }

        @Override
        public boolean takeDirtyFlag() {
            return false;
        }

        @Override
        public List<YMKPrimitiveData.ColorData> getColorList() {
            return Collections.emptyList();
        }

        // Callers of getEditData must handle null, which this instance always returns and which
        // ColorPickerImpl also returns while its adjuster is unset.
        @Override
        public MakeupLookSettings getEditData() {
            return null;
        }

        @Override
        public void onColorSelected(int index) {

        }

        // Returns 0, whereas ColorPickerImpl uses -1 to mean that no colour is selected.
        @Override
        public int getSelectedIndex() {
            return 0;
        }

        @Override
        public void setSeekBars(@NonNull SeekBarUnit... seekBars) {

        }

        @Override
        public boolean isTouchPressed() {
            return false;
        }

        @Override
        public void applyAdjustment(int headValue, int tailValue, int archValue, int tailEndValue, int headEndValue) {

        }

        @Override
        public void setColorList(Iterable<YMKPrimitiveData.ColorData> colorList) {

        }

        @Override
        public void setPageIndex(int index) {

        }

        @Override
        public void init() {

        }
    };

    /**
     * ColorPickerImpl forwards the index to the adjuster's brow shape value, not to the page
     * flipper.
     */
    public abstract void setPageIndex(int index);

    /** Starts the picker closed once its seek bars are attached (setSeekBars): the bars show. */
    public abstract void init();

    /**
     * In ColorPickerImpl, false maps to GONE, so the hidden camera button also gives up its layout
     * space.
     */
    public abstract void setCameraButtonVisible(boolean visible);

    /**
     * Returns null unless the activity is alive, has an intent, and carries every extra that the
     * current mode needs. In sku set mode (any console items present) only the set id is required,
     * and the other strings are stored as empty. Pattern-optional modes need the sku and palette
     * ids, and the pattern id may be absent. All other modes need all three ids and a defined
     * beauty mode. Example: sku "a", palette "b", no pattern extra in a pattern-optional mode
     * gives params with a null patternId.
     */
    @Nullable
    public static PickerParams parsePickerParams(@NonNull Activity activity) {
        if (HangupListeners.forActivity(activity).isAlive() && activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            String skuId = intent.getStringExtra("COLOR_PICKER_SKU_ID");
            String skuType = intent.getStringExtra("COLOR_PICKER_SKU_TYPE");
            String paletteId = intent.getStringExtra("COLOR_PICKER_PALETTE_ID");
            String patternId = intent.getStringExtra("COLOR_PICKER_PATTERN_ID");
            String index = intent.getStringExtra("COLOR_PICKER_SUB_PALETTE_INDEX");
            String dalveTroId = intent.getStringExtra("COLOR_PICKER_SKU_SET_ID");
            // The mode is resolved before branching because every returned PickerParams stores it,
            // including in sku set mode.
            BeautyMode beautyMode = BeautyMode.valueOfDeepLinkType(skuType);

            // This check comes first, so once console items exist the sku, palette and pattern
            // extras are ignored even when they are present.
            if (isDalveTroMode()) {
                if (!TextUtils.isEmpty(dalveTroId)) {
                    return new PickerParams("", "", "", beautyMode, "", dalveTroId);
                }
            } else if (SkuTemplateUtils.isPatternOptional(beautyMode)) {
                if (!TextUtils.isEmpty(skuId) && !TextUtils.isEmpty(paletteId)) {
                    return new PickerParams(skuId, paletteId, patternId, beautyMode, index, "");
                }
            } else {
                // Only this branch rejects BeautyMode.UNDEFINED; the other two branches accept any
                // mode that the sku type yields.
                if (!TextUtils.isEmpty(skuId)
                        && !TextUtils.isEmpty(paletteId)
                        && !TextUtils.isEmpty(patternId)
                        && beautyMode != BeautyMode.UNDEFINED) {
                    return new PickerParams(skuId, paletteId, patternId, beautyMode, index, "");
                }
            }
        }
        return null;
    }

    /**
     * Reads the downloader's console item list on each call rather than caching it, so the answer
     * can change while a picker is open.
     */
    public static boolean isDalveTroMode() {
        return !CollectionUtils.isEmpty(SkuDownloader.ConsoleSkuDownloader.getConsoleItems());
    }

    /**
     * ColorPickerImpl records the id on its Host and shows or enables the console buttons
     * according to it.
     */
    public abstract void onSkuChanged(final String skuId);

    public abstract void onColorSelected(int index);

    /**
     * Returns whether colours were saved since the last call, and clears the flag in doing so.
     */
    public abstract boolean takeDirtyFlag();

    /**
     * Outside sku set mode this replaces the stored colours and refreshes the swatches; in sku set
     * mode ColorPickerImpl ignores it.
     */
    public abstract void setColorList(Iterable<YMKPrimitiveData.ColorData> colorList);

    public abstract void setPatterns(@NonNull final List<ColorPickerAdjuster.Pattern2> patterns, int selectedIndex);

    public abstract void setSeekBars(@NonNull SeekBarUnit... seekBars);

    public abstract List<YMKPrimitiveData.ColorData> getColorList();

    /** The picker's colours (the same as getColorList). */
    public final List<YMKPrimitiveData.ColorData> getColors() {
        return getColorList();
    }

    public abstract int getSelectedIndex();

    public abstract MakeupLookSettings getEditData();

    /**
     * ColorPickerImpl answers with the compare button's pressed state, which its touch handler
     * uses as a flag.
     */
    public abstract boolean isTouchPressed();

    public abstract void setControlsEnabled(final boolean enabled);

    public abstract void setAdjusterEnabled(final boolean enabled);

    public abstract void applyEditData(@NonNull final MakeupLookSettings editCenter);

    public abstract void applyColor(@NonNull final PatternData.PatternParams patternParams);

    public abstract void applyAdjustment(final int headValue, final int tailValue, final int archValue, final int tailEndValue, final int headEndValue);

    public abstract void showPhotoButton();

    /**
     * This decides, at creation time, which implementation the factories below return.
     */
    public static boolean isNewColorPicker() {
        return SkuDownloader.ConsoleSkuDownloader.isConsoleActive();
    }

    /**
     * The dialog and button parameters exist only so this fits a dialog click listener, and
     * neither is read. The session is created before the async chain starts so that it covers the
     * whole network call.
     */
    @SuppressLint("CheckResult")
    public static void exportThenLeave(@NonNull final BaseFragmentActivity activity,
                                       @NonNull final DialogInterface ignore0,
                                       final int ignore1) {
        final Session s = activity.createSession();
        // defer delays fetchDalveTro, including its config reset, until subscription on the IO
        // scheduler. The session is closed on both success and error.
        Single.defer(ColorPickerUnit::fetchDalveTro)
                .subscribeOn(IoScheduler.get())
                .doFinally(s::close)
                .subscribe(skuId -> navigateBack(activity, skuId), ErrorConsumers.errorLogger);
    }

    /**
     * Resets the console config and then turns the leave request's future into a Single. The
     * string it emits reaches navigateBack as skuId. It declares Exception so that it can serve as
     * the Callable for Single.defer.
     */
    public static SingleSource<String> fetchDalveTro() throws Exception {
        SkuDownloader.ConsoleSkuDownloader.resetConsoleConfig();
        return ListenableFutures.fromListenable(YMKNetworkAPI.leaveConsole(), CallingThread.ANY);
    }

    /**
     * Returns silently when the activity is no longer alive, so no dialog is built on a finishing
     * activity. The negative button has no action, and only the positive one starts
     * exportThenLeave.
     */
    public static void confirmLeave(@NonNull final BaseFragmentActivity activity) {
        if (!HangupListeners.forActivity(activity).isAlive()) {
            return;
        }
        new AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setNegativeButtonRes(R.string.confirm_no_thanks, null)
                .setPositiveButtonRes(R.string.confirm_leave, (a1, a2) -> exportThenLeave(activity, a1, a2))
                .setMessageRes(R.string.confirm_leave_page_description)
                .show10();
    }

    /**
     * The choice is made once: a NO_OP returned here stays a no-op even if the console becomes
     * active later.
     */
    @NonNull
    public static ColorPickerUnit createForFragment(@NonNull final LiveBaseFragment fragment,
                                                    @NonNull final ColorPickerCallbacks listener) {
        return isNewColorPicker() ? new ColorPickerUnit.ColorPickerImpl(fragment, listener) : NO_OP;
    }

    /**
     * Same choice as createForFragment, but the real picker gets an ActivityHost, which also hides
     * the panel's other views while the picker is open.
     */
    @NonNull
    public static ColorPickerUnit createForActivity(@NonNull final EditingSessionPanel fragment,
                                                    @NonNull final ColorPickerCallbacks listener) {
        return isNewColorPicker() ? new ColorPickerUnit.ColorPickerImpl(fragment, listener) : NO_OP;
    }

    /**
     * Returns to the launcher activity through ActivityLauncher.
     */
    public static void navigateBack(@NonNull final BaseFragmentActivity activity, @NonNull final String skuId) throws Exception {
        ActivityLauncher.startLauncher(activity);
    }

    /**
     * Immutable result of parsePickerParams. In sku set mode only dalveTroId and mode carry
     * values. Otherwise dalveTroId is empty, and patternId and subPaletteIndex come straight from
     * the intent, so they may be null.
     */
    public static final class PickerParams {
        public final String skuId;
        public final String dalveTroId;
        public final String paletteId;
        public final String patternId;
        public final String subPaletteIndex;
        public final BeautyMode mode;

        public PickerParams(final String skuId,
                            final String paletteId,
                            final String patternId,
                            final BeautyMode mode,
                            final String subPaletteIndex,
                            final String dalveTroId) {
            this.skuId = skuId;
            this.paletteId = paletteId;
            this.patternId = patternId;
            this.mode = mode;
            this.subPaletteIndex = subPaletteIndex;
            this.dalveTroId = dalveTroId;
        }

        public BeautyMode getMode() {
            return mode;
        }

        public String getSubPaletteIndex() {
            return subPaletteIndex;
        }

        public String getPaletteId() {
            return paletteId;
        }

        public String getPatternId() {
            return patternId;
        }

        public String getSkuId() {
            return skuId;
        }

        public String getDalveTroId() {
            return dalveTroId;
        }
    }

    /**
     * Mutable colour list plus selected index, where -1 means no selection. Every write path fills
     * the list with new ColorData instances built by the copy constructor. Callers read it through
     * getColorsCopy, which builds new instances in the same way.
     */
    public static final class ColorSelection {
        /**
         * The list instance is final and never replaced; replaceColors clears it and refills it in
         * place.
         */
        public final List<YMKPrimitiveData.ColorData> colors = new ArrayList<>();
        /**
         * Set by onSliderSelect and resetSelection. Nothing checks it against the list size when
         * colours are replaced.
         */
        public int selectedIndex = -1;

        @NonNull
        public List<YMKPrimitiveData.ColorData> getColorsCopy() {
            final List<YMKPrimitiveData.ColorData> copy = new ArrayList<>();
            for (final YMKPrimitiveData.ColorData c : colors)
                copy.add(new YMKPrimitiveData.ColorData(c));
            return copy;
        }

        public final void setIndex(final int index) {
            selectedIndex = index;
        }

        public final int getIndex() {
            return selectedIndex;
        }

        /**
         * Clears first, so an empty source leaves an empty list while the selected index stays
         * unchanged.
         */
        public final void replaceColors(@NonNull final Iterable<YMKPrimitiveData.ColorData> source) {
            colors.clear();
            for (final YMKPrimitiveData.ColorData data : source) {
                colors.add(new YMKPrimitiveData.ColorData(data));
            }
        }

        /**
         * There is no bounds check: with an index of -1 or one past the end, List.get throws
         * IndexOutOfBoundsException. Callers either check the range first or run only after a
         * swatch was selected.
         */
        public final YMKPrimitiveData.ColorData findSelectedColor() {
            return colors.get(selectedIndex);
        }

        /**
         * Has the same precondition as findSelectedColor: a selection must be in range.
         */
        public final int getSelectedAlpha() {
            return findSelectedColor().getAlpha();
        }

        /**
         * Rebuilds the whole list, giving the selected entry the new colour and alpha and
         * re-wrapping every other entry. Example: with colors [A, B], selectedIndex 1 and alpha
         * 80, the result is [A', B'], where B' has the new colour and alpha 80. With an index of
         * -1 no entry matches, and the list is only re-copied.
         */
        public final void updateSelectedColor(final int color, final int alpha) {
            final Collection<YMKPrimitiveData.ColorData> newColors = new ArrayList<>();
            for (int i = 0; i < colors.size(); i++) {
                YMKPrimitiveData.ColorData data = colors.get(i);
                if (selectedIndex == i) {
                    data = new YMKPrimitiveData.ColorData(data, color);
                    data.setAlpha(alpha);
                }
                newColors.add(new YMKPrimitiveData.ColorData(data));
            }
            replaceColors(newColors);
        }

        /**
         * Turns shimmer on and stores the value on the selected entry. That entry is changed in
         * the list before the list is re-copied through replaceColors.
         */
        public final void setSelectedValue(final int shimmerValue) {
            final Collection<YMKPrimitiveData.ColorData> newColors = new ArrayList<>();
            for (int i = 0; i < colors.size(); i++) {
                YMKPrimitiveData.ColorData data = colors.get(i);
                if (selectedIndex == i) {
                    data.setShimmerEnabled(true);
                    data.setShimmerValue(shimmerValue);
                }
                newColors.add(new YMKPrimitiveData.ColorData(data));
            }
            replaceColors(newColors);
        }
    }

    /**
     * Maps a console environment string to a constant.
     */
    public enum ConsoleEnv {
        PRODUCTION("production"),
        DEMO("demo"),
        NONE("");

        public final String name;

        ConsoleEnv(final String name) {
            this.name = name;
        }

        @NonNull
        public static ConsoleEnv fromName(@NonNull final String name) {
            for (final ConsoleEnv env : values()) {
                if (env.name.equals(name)) {
                    return env;
                }
            }
            return NONE;
        }
    }

    /**
     * The real picker. Its constructor finds the views, wires the adjuster and the swatch
     * listeners, and sets up sliders only outside sku set mode. Live edits call prepareUpdate and
     * a ColorPickerCallbacks method. When the edit completes or is committed, updateColors marks
     * the unit dirty and passes the current colours to the callbacks.
     */
    public static class ColorPickerImpl extends ColorPickerUnit {
        @NonNull
        public final ViewGroup parentView;
        @NonNull
        public final View unitView;
        @NonNull
        public final ColorPickerUnit.Host host;
        @NonNull
        public final BeautyMode beautyMode;
        @NonNull
        public final ColorPickerCallbacks editListener;

        public final ColorPickerUnit.ColorSelection colorSelection = new ColorPickerUnit.ColorSelection();
        /**
         * Keyed by view identity. showPicker fills it with each sibling's visibility before hiding
         * it, and hidePicker restores from it and then clears it.
         */
        public final Map<View, Integer> viewVisibility = new IdentityHashMap<>();

        /**
         * Only one layout is wired. When the console is enabled, adjustButton and uploadButton are
         * found and editButton stays null; otherwise the reverse holds. The methods that touch
         * these fields check for null.
         */
        public TextView adjustButton;
        public View uploadButton;
        public View editButton;

        public View closeButton;
        public View cameraButton;
        public View compareButton;
        public View resetButton;
        public View photoButton;

        public ViewFlipper pageFlipper;
        /**
         * Both sliders are built only when the picker is created outside sku set mode, and they
         * stay null otherwise.
         */
        public ColorSwatchGroup colorSlider;
        public ColorSwatchGroup textureSlider;
        /**
         * Null until setSeekBars is called; the seek bar loops skip a null array and null entries.
         */
        public SeekBarUnit[] seekBars;

        public ColorPickerAdjuster adjuster;

        /**
         * Set by updateColors and cleared only by takeDirtyFlag.
         */
        public boolean dirty;

        @SuppressLint("ClickableViewAccessibility")
        public ColorPickerImpl(@NonNull final EditingSessionPanel fragment, @NonNull final ColorPickerCallbacks listener) {
            this(new ColorPickerUnit.ActivityHost(fragment), fragment.getBeautyMode(), listener);
            // The photo chooser is set up only for the edit-panel host, after the shared
            // constructor has run.
            PhotoChooser.setupPhotoChooser(host.getFragment().getActivity(), unitView);
        }

        @SuppressLint("ClickableViewAccessibility")
        public ColorPickerImpl(@NonNull final LiveBaseFragment fragment, @NonNull final ColorPickerCallbacks listener) {
            this(new ColorPickerUnit.FragmentHost(fragment), fragment.getBeautyMode(), listener);
        }

        /**
         * Requires the fragment's view to exist (requireNonNull throws otherwise) and to contain
         * the picker unit. The final fields are assigned before the liveness check, because the
         * early return would not compile with any of them unassigned. When the activity is dead,
         * no views or adjuster are wired, and the adjuster stays null.
         */
        @SuppressLint("ClickableViewAccessibility")
        public ColorPickerImpl(@NonNull final ColorPickerUnit.Host host,
                               @NonNull final BeautyMode mode,
                               @NonNull final ColorPickerCallbacks listener) {
            final Fragment fragment = host.getFragment();
            parentView = (ViewGroup) Objects.requireNonNull(fragment.getView());
            unitView = parentView.findViewById(R.id.color_picker_unit);
            this.host = host;
            beautyMode = mode;
            editListener = listener;
            final Activity activity = fragment.getActivity();
            if (!HangupListeners.forActivity(activity).isAlive()) {
                return;
            }
            // Consuming every touch on the picker keeps touches from passing through to the views
            // behind it.
            unitView.setOnTouchListener((v, ev) -> true);

            initViews(activity);

            // if not sku set mode
            if (!isDalveTroMode()) {
                initSliders();
                // Starts with no colour selected; showPicker or a swatch click sets the first
                // index later.
                resetSelection();
            } else {
                hideBasicTabs();
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        public final void initViews(@NonNull final Activity activity) {
            // page flipper
            pageFlipper = unitView.findViewById(R.id.colorPickerBlockViewFlipper);
            // Always opens on the first flipper page, matching the BASIC adjuster page shown at
            // the end of this method.
            pageFlipper.setDisplayedChild(0);

            if (SkuDownloader.ConsoleSkuDownloader.isConsoleEnabled()) {
                adjustButton = parentView.findViewById(R.id.editingNewColorPickerAdjustButton);
                uploadButton = parentView.findViewById(R.id.editingNewColorPickerUploadButton);
                // The adjust button's label depends on whether a sku set or a single sku is being
                // edited.
                adjustButton.setText(isDalveTroMode() ? R.string.brand_sku_color_picker_adjust_sku_set : R.string.brand_sku_color_picker_adjust);
                adjustButton.setOnClickListener(this::showPicker);
                uploadButton.setOnClickListener(this::onUploadClick);
            } else {
                editButton = parentView.findViewById(R.id.editingColorPickerButton);
                // The edit button starts disabled, and setControlsEnabled(true) enables it later.
                editButton.setEnabled(false);
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(this::showPicker);
            }
            closeButton = unitView.findViewById(R.id.picker_close_btn);
            cameraButton = unitView.findViewById(R.id.picker_camera_btn);
            compareButton = unitView.findViewById(R.id.picker_compare_btn);
            resetButton = unitView.findViewById(R.id.picker_reset_btn);
            photoButton = unitView.findViewById(R.id.picker_photo_btn);

            adjuster = new ColorPickerAdjuster(activity);
            adjuster.setColorListener(new ColorPickerAdjuster.ColorListener() {
                @Override
                public void onColorUpdated(final double r, final double g, final double b, final double a) {
                    applyPickedColor(r, g, b, a);
                }

                @Override
                public void onCommit() {
                    // A commit is what saves the edit: the current colours go to updateColors,
                    // which marks the unit dirty.
                    updateColors(colorSelection.getColorsCopy());
                }
            });
            adjuster.setPatternCallback(this::applyPatternSelection);
            adjuster.setColorChangeListener(new ColorPickerAdjuster.ColorChangeListener() {
                @Override
                public void onRgbChanged(final double r, final double g, final double b) {
                    applyBaseColor(r, g, b);
                }

                @Override
                public void onAllChanged(final int torvarixValue,
                                         final int eyeShadowValue,
                                         final int browEndValue,
                                         final int browArchValue,
                                         final int browStartValue,
                                         final int shimmerNoiseValue,
                                         final int shimmerDenoiseValue) {
                    // The seven values are passed on by position, so their order here must match
                    // applyColorValues' parameter order.
                    applyColorValues(torvarixValue, eyeShadowValue, browEndValue, browArchValue, browStartValue, shimmerNoiseValue, shimmerDenoiseValue);
                }
            });
            adjuster.setBrowSettingsListener(this::onAdjusterChanged);
            adjuster.setBrowShapeListener(this::onDefinitionChanged);
            // The basic page's click opens the hex dialog that changes the selected swatch colour;
            // the shimmer click opens the one that changes the texture colour.
            adjuster.setBasicClickCallback(this::showCodeInputForRgb);
            adjuster.setShimmerClickCallback(this::showCodeInputForBase);
            // Category controls are shown only for lipstick.
            adjuster.setCategoryVisibility(isLipStickMode());
            adjuster.setTabListener(new ColorPickerAdjuster.TabListener() {
                @Override
                public void onTabSelected(final View v, final int i, final boolean is) {
                    // Both selecting and deselecting a tab show the flipper page whose index
                    // matches the tab.
                    pageFlipper.setDisplayedChild(i);
                }

                @Override
                public void onTabDeselected(final View v, final int i, final boolean is) {
                    pageFlipper.setDisplayedChild(i);
                }
            });

            closeButton.setOnClickListener(this::hidePicker);
            cameraButton.setOnClickListener(this::onCameraClick);
            photoButton.setOnClickListener(this::onPhotoClick);
            compareButton.setOnTouchListener(this::onCompareTouch);
            resetButton.setOnClickListener(this::onResetClick);

            View basicTabView = unitView.findViewById(R.id.basic_tab);
            View advancedTabView = unitView.findViewById(R.id.advanced_tab);
            // BASIC starts activated to match the adjuster page shown below. Each tab handler
            // disables the tab it activates, so the current tab cannot be clicked again.
            basicTabView.setActivated(true);
            basicTabView.setOnClickListener(v -> selectBasicTab(basicTabView, advancedTabView, v));
            advancedTabView.setOnClickListener(v -> selectAdvancedTab(basicTabView, advancedTabView, v));
            adjuster.showPage(ColorPickerAdjuster.Page.BASIC);

            // Phones never see the tabs, so they stay on the BASIC page set just above.
            if (!DeviceUtils.isTablet()) {
                hideBasicTabs();
            }
        }

        /**
         * Also hides the border between the tabs, so no divider is left once they are gone.
         */
        public final void hideBasicTabs() {
            unitView.findViewById(R.id.basic_tab).setVisibility(View.GONE);
            unitView.findViewById(R.id.advanced_tab).setVisibility(View.GONE);
            unitView.findViewById(R.id.basic_advanced_border).setVisibility(View.GONE);
        }

        private void selectAdvancedTab(final View basicTab, final View advancedTab, final View ignore) {
            basicTab.setActivated(false);
            basicTab.setEnabled(true);
            advancedTab.setActivated(true);
            advancedTab.setEnabled(false);
            adjuster.showPage(ColorPickerAdjuster.Page.ADVANCED);
        }

        private void selectBasicTab(final View basicTab, final View advancedTab, final View ignore) {
            basicTab.setActivated(true);
            basicTab.setEnabled(false);
            advancedTab.setActivated(false);
            advancedTab.setEnabled(true);
            adjuster.showPage(ColorPickerAdjuster.Page.BASIC);
        }

        public final void setDirty(final boolean dirty) {
            this.dirty = dirty;
        }

        public final boolean isLipStickMode() {
            return beautyMode == BeautyMode.LIP_STICK;
        }

        /**
         * The colour slider uses the builder's default swatch ids. The texture slider has the
         * single swatch R.id.textureColorPicker, whose colour applyTextureColor sets.
         */
        public final void initSliders() {
            colorSlider = new ColorSwatchGroup.ColorSwatchGroupBuilder(unitView)
                    .setListener(this::onSliderSelect)
                    .build();
            textureSlider = new ColorSwatchGroup.ColorSwatchGroupBuilder(unitView)
                    .setColorIds(Collections.singletonList(R.id.textureColorPicker))
                    .setListener(this::onTextureSelect)
                    .build();
        }

        @Override
        public int getSelectedIndex() {
            return colorSelection.getIndex();
        }

        @Override
        public List<YMKPrimitiveData.ColorData> getColorList() {
            // Callers get a copy built by ColorSelection, so adding or removing items in the
            // returned list never changes the selection.
            return colorSelection.getColorsCopy();
        }

        @Override
        public MakeupLookSettings getEditData() {
            // Reads the field once; the adjuster is null when the constructor returned early for a
            // dead activity.
            final ColorPickerAdjuster a = adjuster;
            return a != null ? a.getDataEditCenter() : null;
        }

        @Override
        public void setSeekBars(@NonNull final SeekBarUnit... seekBars) {
            this.seekBars = seekBars;
        }

        @Override
        public boolean isTouchPressed() {
            return compareButton.isPressed();
        }

        /**
         * Disabling in the console layout also clicks the close button, which runs hidePicker and
         * so restores the hidden views and the seek bar flag.
         */
        @Override
        public void setControlsEnabled(final boolean enabled) {
            if (adjustButton != null) {
                adjustButton.setEnabled(enabled);

                if (!enabled) {
                    closeButton.callOnClick();
                }
            }
            if (editButton != null) {
                editButton.setEnabled(enabled);
            }
        }

        @Override
        public void setAdjusterEnabled(final boolean enabled) {
            adjuster.setBrowVisible(enabled);
        }

        @Override
        public void setCameraButtonVisible(boolean visible) {
            final int visibility = visible ? View.VISIBLE : View.GONE;
            cameraButton.setVisibility(visibility);
        }

        /**
         * Uses INVISIBLE rather than GONE, so the camera button keeps its layout space while the
         * photo button shows.
         */
        @Override
        public void showPhotoButton() {
            photoButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void applyEditData(@NonNull final MakeupLookSettings editCenter) {
            adjuster.setEditCenter(editCenter);
        }

        /**
         * Loads the preset into the adjuster and paints the texture swatch with the preset's
         * shimmer colour.
         */
        @Override
        public void applyColor(@NonNull final PatternData.PatternParams params) {
            adjuster.setFromPreset(params);
            applyTextureColor(params.getShimmerColorInt());
        }

        @Override
        public void setPatterns(@NonNull final List<ColorPickerAdjuster.Pattern2> patterns, int selectedIndex) {
            adjuster.setPatternList(patterns, selectedIndex);
        }

        @Override
        public void setPageIndex(int index) {
            adjuster.setBrowShapeValue(index);
        }

        @Override
        public void init() {
            setSeekBarsActive(SeekBarUnit.Flag.MODE_COLOR_PICKER);
        }

        @Override
        public void applyAdjustment(final int headValue,
                                    final int tailValue,
                                    final int archValue,
                                    final int tailEndValue,
                                    final int headEndValue) {
            adjuster.setBrowValues(headValue, tailValue, archValue, tailEndValue, headEndValue);
        }

        /**
         * Reads the flag before clearing it, so the first call after an edit returns true and
         * later calls return false until updateColors runs again.
         */
        @Override
        public boolean takeDirtyFlag() {
            final boolean dirty = this.dirty;
            setDirty(false);
            return dirty;
        }

        /**
         * Stores the sku on the host, which later serves as the ColorStore key and for template
         * export. The adjust and upload buttons show only for skus listed in the console items
         * (sku set mode) or the console tags (otherwise), and INVISIBLE keeps their space. Upload
         * is enabled only while ColorStore holds a key for the sku, that is after updateColors and
         * before confirmUploadDalveTro removes it.
         */
        @Override
        public void onSkuChanged(String skuId) {
            host.setSkuId(skuId);
            if (isDalveTroMode()) {
                final int visibility = SkuDownloader.ConsoleSkuDownloader.getConsoleItems().contains(skuId) ? View.VISIBLE : View.INVISIBLE;
                ViewSet.ofViews(adjustButton, uploadButton)
                        .setVisibility(visibility);
                ViewSet.ofViews(uploadButton)
                        .setEnabled(ColorStore.getInstance().hasKey(skuId));
            } else {
                final int visibility = SkuDownloader.ConsoleSkuDownloader.getConsoleTags().contains(skuId) ? View.VISIBLE : View.INVISIBLE;
                ViewSet.ofViews(adjustButton, uploadButton)
                        .setVisibility(visibility);
                ViewSet.ofViews(uploadButton)
                        .setEnabled(ColorStore.getInstance().hasKey(skuId));
            }
        }

        @Override
        public void onColorSelected(int index) {
            // No slider exists in sku set mode, so the call is ignored there.
            if (!isDalveTroMode()) {
                this.colorSlider.clickItem(index);
            }
        }

        /**
         * Replaces the colours, refreshes both swatch groups and the adjuster page, and does
         * nothing in sku set mode. The adjuster's RGB values are refreshed only when the old index
         * still fits the new list. Example: with index 3 and a new list of two colours, the
         * refresh is skipped and the index stays at 3.
         */
        @Override
        public void setColorList(final Iterable<YMKPrimitiveData.ColorData> colorList) {
            // if not sku set mode
            if (!isDalveTroMode()) {
                final ColorSelection selection = colorSelection;
                selection.replaceColors(colorList);
                updateColorSlider();
                updateTextureSlider();
                refreshSliderValues();
                if (selection.getIndex() > -1 && selection.getIndex() < selection.getColorsCopy().size()) {
                    updateAdjusterValues(selection.findSelectedColor());
                }
            }
        }

        /**
         * Marks the unit dirty, enables upload and makes sure ColorStore has a key for the current
         * sku, all at once. The callbacks' applyChanges runs next, and the given list reaches
         * onColorsChanged on the main thread only after applyChanges completes. The subscription
         * is handed to the host.
         */
        public final void updateColors(@NonNull final List<YMKPrimitiveData.ColorData> colorList) {
            setDirty(true);
            if (uploadButton != null) {
                uploadButton.setEnabled(true);
            }
            ColorStore.getInstance().ensureKey(host.getSkuId());
            // defer delays the applyChanges call until subscription, rather than making it while
            // the chain is built.
            host.addDisposable(Completable.defer(this::getSliderValues)
                    .observeOn(SchedulerProvider.mainThread())
                    .andThen(Completable.fromAction(() -> saveColors(colorList)))
                    .subscribe(Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
        }

        /**
         * Every adjuster-driven edit starts with this. It re-enables upload at once and returns
         * the callbacks' beginUpdate Completable for the caller to chain and subscribe.
         */
        public final Completable prepareUpdate() {
            if (uploadButton != null) {
                uploadButton.setEnabled(true);
            }
            return editListener.beginUpdate();
        }

        /**
         * Repaints the colour swatches from a fresh copy of the stored colours.
         */
        public final void updateColorSlider() {
            colorSlider.setColorsFromData(colorSelection.getColorsCopy());
        }

        /**
         * Passes the current colours to the colour slider's setItemVisibility.
         */
        public final void updateTextureSlider() {
            colorSlider.setItemVisibility(colorSelection.getColorsCopy());
        }

        /**
         * Chains beginUpdate, then onShimmerValuesChanged, then a save through updateAfterShimmer,
         * with each continuation on the main thread. The andThen argument is built now, so
         * onShimmerValuesChanged is called at once, but its Completable is subscribed only after
         * beginUpdate completes. The session is taken before the chain, and doFinally closes it on
         * success, error or disposal.
         */
        public final void applyColorValues(final int torvarixValue,
                                           final int eyeShadowValue,
                                           final int arch,
                                           final int browMiddle,
                                           final int browEndValue,
                                           final int definitionValue,
                                           final int intensityValue) {
            final Session closer = host.getCloser();
            host.addDisposable(prepareUpdate()
                    .observeOn(SchedulerProvider.mainThread())
                    .andThen(editListener.onShimmerValuesChanged(torvarixValue, eyeShadowValue, arch, browMiddle, browEndValue, definitionValue, intensityValue))
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(closer::close)
                    .subscribe(ColorPickerImpl.this::updateAfterShimmer,
                            ColorPickerImpl::logShimmerError));
        }

        private void onCameraClick(final View ignore) {
            editListener.onCameraClick();
        }

        private void onPhotoClick(final View ignore) {
            editListener.onPhotoClick();
        }

        /**
         * On DOWN the button is marked pressed and the event is consumed, so the rest of the
         * gesture comes here. On UP or CANCEL, onCompareReleased runs before the pressed state is
         * cleared, so the callback still sees isTouchPressed() as true. A second DOWN while
         * pressed, and any other action, returns false.
         */
        private boolean onCompareTouch(final View view, final MotionEvent event) {
            final int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (!isTouchPressed()) {
                        view.setPressed(true);
                        editListener.onComparePressed();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isTouchPressed()) {
                        editListener.onCompareReleased();
                        view.setPressed(false);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        private void onResetClick(final View ignore) {
            editListener.onReset();
        }

        private void onUploadClick(final View ignore) {
            showUploadDialog();
        }

        /**
         * showIntensity is only logged. The index must fit the stored colours, because
         * findSelectedColor does not check it.
         */
        private void onSliderSelect(final int index, final boolean showIntensity) {
            Log.verbose("ColorPickerImpl", "[initColorPicker] onSelect, index:" + index + " , activated:" + showIntensity);
            colorSlider.selectItem(index);
            colorSelection.setIndex(index);
            updateAdjusterValues(colorSelection.findSelectedColor());
        }

        private void onTextureSelect(final int index, final boolean show) {
            textureSlider.selectItem(index);
        }

        public final void resetSelection() {
            colorSelection.setIndex(-1);
        }

        /**
         * The doubles are truncated by the int casts, so r = 200.7 becomes 200. The alpha goes
         * into the selected colour, and for eye shadow the adjuster's current shimmer value is
         * stored too. Only beginUpdate is signalled here, and saving waits for onCommit.
         */
        public final void applyPickedColor(final double r, final double g, final double b, final double a) {
            final ColorSelection selection = colorSelection;
            selection.updateSelectedColor(Color.rgb((int) r, (int) g, (int) b), (int) a);
            if (beautyMode == BeautyMode.EYE_SHADOW) {
                selection.setSelectedValue(adjuster.getShimmerValue());
            }
            if (!isDalveTroMode()) {
                updateColorSlider();
                updateTextureSlider();
                refreshSliderValues();
            }
            host.addDisposable(prepareUpdate().subscribe(Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
        }

        /**
         * Outside sku set mode the texture swatch takes the truncated RGB. beginUpdate is
         * signalled in either mode.
         */
        public final void applyBaseColor(final double r, final double g, final double b) {
            if (!isDalveTroMode()) {
                applyTextureColor(Color.rgb((int) r, (int) g, (int) b));
            }
            host.addDisposable(prepareUpdate().subscribe(Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
        }

        /**
         * The texture slider gets a one-colour list.
         */
        public final void applyTextureColor(final @ColorInt int color) {
            textureSlider.setColors(ImmutableList.of(color));
        }

        public final void setEyeShadowEnabled(final boolean enabled) {
            adjuster.setShimmerVisible(enabled);
        }

        /**
         * Same chain as applyColorValues, with on3dBrowValuesChanged in the middle and
         * updateAfterBrow saving the colours on success.
         */
        private void onAdjusterChanged(final int headValue,
                                       final int tailValue,
                                       final int archValue,
                                       final int tailEndValue,
                                       final int headEndValue) {
            Log.debug("ssss", "[colorAdjuster listener] " + "arch=" + headValue
                    + ", thickness" + tailValue
                    + ", definition=" + archValue
                    + ", headLocation=" + tailEndValue
                    + ", tailLocation=" + headEndValue);
            final Session closer = host.getCloser();
            host.addDisposable(prepareUpdate()
                    .observeOn(SchedulerProvider.mainThread())
                    .andThen(editListener.on3dBrowValuesChanged(headValue, tailValue, archValue, tailEndValue, headEndValue))
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(closer::close)
                    .subscribe(ColorPickerImpl.this::updateAfterBrow,
                            ColorPickerImpl::log3dError));
        }

        /**
         * Same chain again, for the single brow shape value: onBrowShapeChanged, then
         * updateAfterDefinition.
         */
        private void onDefinitionChanged(final int headValue) {
            Log.debug("ssss", "[colorAdjuster listener] definition=" + headValue);
            final Session closer = host.getCloser();
            host.addDisposable(prepareUpdate()
                    .observeOn(SchedulerProvider.mainThread())
                    .andThen(editListener.onBrowShapeChanged(headValue))
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(closer::close)
                    .subscribe(ColorPickerImpl.this::updateAfterDefinition,
                            ColorPickerImpl::logBrowError));
        }

        /**
         * Outside sku set mode, any slider with no selection gets swatch 0 clicked, so the
         * adjuster has a colour to show. In sku set mode the colour block is hidden instead. The
         * unit is then shown, the callbacks and host are told, and the seek bars get the colour
         * picker flag.
         */
        private void showPicker(final View ignore) {
            if (!isDalveTroMode()) {
                if (colorSlider.getSelectedIndex() == ColorSwatchGroup.noSelection) {
                    colorSlider.clickItem(0);
                }
                if (textureSlider.getSelectedIndex() == ColorSwatchGroup.noSelection) {
                    textureSlider.clickItem(0);
                }
            } else {
                unitView.findViewById(R.id.color_picker_block).setVisibility(View.GONE);
            }

            unitView.setVisibility(View.VISIBLE);
            editListener.onVisibilityChange(View.VISIBLE);
            host.onVisibilityChange(View.VISIBLE);
            setSeekBarsVisible(SeekBarUnit.Flag.MODE_COLOR_PICKER);

            // Only the edit-panel host hides the panel's other children. The map is cleared first
            // so entries from an earlier opening are not restored. Each sibling's visibility is
            // saved before it is set to INVISIBLE.
            if (host instanceof ActivityHost) {
                viewVisibility.clear();
                final int childCount = parentView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parentView.getChildAt(i);
                    if (child == unitView) continue;
                    viewVisibility.put(child, child.getVisibility());
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Reverses showPicker: the unit is hidden, both listeners are told, and the seek bar flag
         * is removed. For the edit-panel host only the children recorded at opening are restored,
         * so views added while the picker was open keep their current visibility.
         */
        private void hidePicker(final View ignore) {
            unitView.setVisibility(View.GONE);
            editListener.onVisibilityChange(View.GONE);
            host.onVisibilityChange(View.GONE);
            setSeekBarsActive(SeekBarUnit.Flag.MODE_COLOR_PICKER);

            if (host instanceof ActivityHost) {
                final int childCount = parentView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parentView.getChildAt(i);
                    final Integer vis = viewVisibility.get(child);
                    if (child == unitView || vis == null) continue;
                    child.setVisibility(vis);
                }
                viewVisibility.clear();
            }
        }

        /**
         * "Active" means the MODE_COLOR_PICKER flag is removed from each seek bar, the opposite of
         * setSeekBarsVisible.
         */
        public final void setSeekBarsActive(final SeekBarUnit.Flag flag) {
            if (seekBars != null) {
                for (final SeekBarUnit unit : seekBars) {
                    if (unit == null) continue;
                    unit.removeFlag(flag);
                }
            }
        }

        public final void setSeekBarsVisible(final SeekBarUnit.Flag flag) {
            if (seekBars != null) {
                for (final SeekBarUnit unit : seekBars) {
                    if (unit == null) continue;
                    unit.addFlag(flag);
                }
            }
        }

        /**
         * Supplies the callbacks' applyChanges to Completable.defer in updateColors, so it runs
         * only on subscription.
         */
        private CompletableSource getSliderValues() throws Exception {
            return editListener.applyChanges();
        }

        /**
         * Loads the colour's RGB into the adjuster, its alpha as the intensity, and refreshes the
         * hex text. For eye shadow the shimmer control is shown, and a stored shimmer value below
         * zero, such as -1, is shown as 0. For other modes shimmer is hidden.
         */
        public final void updateAdjusterValues(@NonNull final YMKPrimitiveData.ColorData color) {
            final int r = color.getRed();
            final int g = color.getGreen();
            final int b = color.getBlue();
            final int t = color.getAlpha();
            adjuster.setColorValuesRgb(r, g, b);
            adjuster.setIntensity(t);
            adjuster.updateBasicHex();
            if (beautyMode == BeautyMode.EYE_SHADOW) {
                setEyeShadowEnabled(true);
                int shimmerValue = 0;
                if (color.getShimmerValue() > -1) {
                    shimmerValue = color.getShimmerValue();
                }
                adjuster.setShimmerValue(shimmerValue);
            } else {
                setEyeShadowEnabled(false);
            }
        }

        /**
         * Redraws whichever adjuster page is showing so it picks up the values just set.
         */
        public final void refreshSliderValues() {
            adjuster.refreshCurrentPage();
        }

        /**
         * The input has a "#" prepended; the dialog's filters allow only up to six hex digits. A
         * short entry such as "fff" becomes "#fff", which Color.parseColor rejects, so the catch
         * shows the toast. On success the texture colour and the adjuster's shimmer RGB are set,
         * and the adjuster's current seven values are sent through applyColorValues.
         */
        private void showCodeInputForBase() {
            showColorCodeInput(host.getFragment().getActivity(), new AlertDialog.InputTextOnClickListener() {
                @Override
                public void onInput(final DialogInterface ignore, final int w, @NonNull final String input) {
                    YMKPrimitiveData.ColorData correctCode;
                    try {
                        correctCode = new YMKPrimitiveData.ColorData(Color.parseColor("#" + input));
                        applyBaseColor(correctCode.getRed(), correctCode.getGreen(), correctCode.getBlue());
                        adjuster.setShimmerRgb(correctCode.getRed(), correctCode.getGreen(), correctCode.getBlue(), false);
                        final ColorPickerAdjuster.ColorValues values = adjuster.getColorValues();
                        applyColorValues(values.getGlossIntensity(), values.getShimmerIntensity(), values.getGranularity(),
                                values.getDensity(), values.getRed(), values.getGreen(),
                                values.getBlue());
                    } catch (final Throwable e) {
                        ToastUtils.showToast("please input valid color");
                    }
                }
            });
        }

        /**
         * Keeps the selected swatch's alpha and replaces only its RGB. It needs a valid selection:
         * with index -1, getSelectedAlpha throws, and the catch shows the same toast. The colour
         * is shown in the adjuster, applied to the selection, and then saved through updateColors.
         */
        private void showCodeInputForRgb() {
            showColorCodeInput(host.getFragment().getActivity(), new AlertDialog.InputTextOnClickListener() {
                @Override
                public void onInput(final DialogInterface ignore, final int w, @NonNull final String input) {
                    YMKPrimitiveData.ColorData correctCode;
                    try {
                        correctCode = new YMKPrimitiveData.ColorData(Color.parseColor("#" + input));
                        correctCode.setAlpha(colorSelection.getSelectedAlpha());
                        updateAdjusterValues(correctCode);
                        applyPickedColor(correctCode.getRed(), correctCode.getGreen(), correctCode.getBlue(), correctCode.getAlpha());
                        updateColors(colorSelection.getColorsCopy());
                    } catch (final Throwable e) {
                        ToastUtils.showToast("please input valid color");
                    }
                }
            });
        }

        /**
         * Logs the error and then shows a failure dialog whose OK button has no action.
         */
        public static void showUploadDalveTroError(@NonNull final Fragment fragment, @NonNull final Throwable err) throws Exception {
            Log.errorThrowable("ColorPickerImpl", "upload sku set onError", err);
            new AlertDialog.StyledBuilder(Objects.requireNonNull(fragment.getActivity()))
                    .setTitleRes(R.string.brand_sku_color_picker_upload_failure)
                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                    .setMessageRes(R.string.brand_sku_color_picker_upload_failure_message).show10();
        }

        /**
         * Runs the sku set upload on the IO scheduler and reports on the main thread, closing the
         * session in every case. The success dialog's builder is created while the chain is
         * assembled, but show10 runs only on success. Its OK button runs the given listener.
         */
        private void showUploadSuccess(@NonNull final Fragment fragment, final DialogInterface.OnClickListener listener) {
            final Session closer = host.getCloser();
            editListener.uploadDalveTro().subscribeOn(IoScheduler.get()).observeOn(SchedulerProvider.mainThread()).doFinally(closer::close).subscribe(new AlertDialog.StyledBuilder(Objects.requireNonNull(fragment.getActivity()))
                            .setTitleRes(R.string.brand_sku_color_picker_upload_successfully)
                            .setPositiveButtonRes(R.string.dialog_Ok, listener)
                            .setMessageRes(R.string.brand_sku_color_picker_upload_successfully_message)::show10,
                    err -> showUploadDalveTroError(fragment, err));
        }

        /**
         * Adapts a Runnable to a dialog click listener, and ignores both dialog arguments.
         */
        public static void runAfterConfirm(@NonNull final Runnable task, @NonNull final DialogInterface ignore0, final int ignore1) {
            task.run();
        }

        /**
         * Disables upload and removes the sku's ColorStore key, so the next onSkuChanged keeps
         * upload disabled until updateColors adds the key again. The callbacks are told
         * afterwards.
         */
        private void confirmUploadDalveTro(@NonNull final DialogInterface ignore1, final int ignore2) {
            // disable upload button temporarily
            uploadButton.setEnabled(false);
            ColorStore.getInstance().removeKey(host.getSkuId());
            editListener.onUploadConfirmed();
        }

        /**
         * Does nothing unless both the activity and the fragment are alive. The upload runs only
         * when the user confirms this dialog.
         */
        public final void showUploadDialog() {
            final Fragment fragment = host.getFragment();
            if (!HangupListeners.allOf(
                    HangupListeners.forActivity(fragment.getActivity()),
                    HangupListeners.fragmentAlive(fragment)
            ).isAlive()) {
                return;
            }

            // In sku set mode the whole sku set is uploaded; otherwise the template for the
            // current sku is exported and uploaded. Both use confirmUploadDalveTro as the OK action
            // of the success dialog.
            final Runnable task = isDalveTroMode() ?
                    (() -> showUploadSuccess(fragment, this::confirmUploadDalveTro)) : (() -> exportAndShowResult(fragment, this::confirmUploadDalveTro));

            new AlertDialog.StyledBuilder(Objects.requireNonNull(fragment.getActivity()))
                    .setPositiveButtonRes(R.string.dialog_Ok, (a, b) -> runAfterConfirm(task, a, b))
                    .setNegativeButtonRes(R.string.dialog_Cancel, null)
                    .setMessageRes(R.string.brand_sku_color_picker_confirm_to_upload)
                    .show10();
        }

        /**
         * The final step of updateColors, which hands the list to the callbacks.
         */
        private void saveColors(final List<YMKPrimitiveData.ColorData> colors) {
            editListener.onColorsChanged(colors);
        }

        /**
         * Each of these success continuations saves the current colours once its async edit has
         * finished.
         */
        private void updateAfterShimmer() throws Exception {
            updateColors(colorSelection.getColorsCopy());
        }

        public static void logShimmerError(final Throwable e) throws Exception {
            Log.errorThrowable("ColorPickerImpl", "[onShimmerValuesUpdate] failed", e);
        }

        private void updateAfterBrow() throws Exception {
            updateColors(colorSelection.getColorsCopy());
        }

        public static void log3dError(final Throwable e) throws Exception {
            Log.errorThrowable("ColorPickerImpl", "[on3dBrowValuesUpdate] failed", e);
        }

        private void updateAfterDefinition() throws Exception {
            updateColors(colorSelection.getColorsCopy());
        }

        public static void logBrowError(final Throwable e) throws Exception {
            Log.errorThrowable("ColorPickerImpl", "[onBrowShapeValueUpdate] failed", e);
        }

        private void updateAfterPattern() throws Exception {
            updateColors(colorSelection.getColorsCopy());
        }

        public static void logPatternError(final Throwable e) throws Exception {
            Log.errorThrowable("ColorPickerImpl", "[onPatternChange] failed", e);
        }

        /**
         * Same chain as the other adjuster edits, with onPatternChanged in the middle and
         * updateAfterPattern saving on success.
         */
        private void applyPatternSelection(@NonNull final ColorPickerAdjuster.Pattern2 pattern) {
            final Session closer = host.getCloser();
            host.addDisposable(prepareUpdate()
                    .observeOn(SchedulerProvider.mainThread())
                    .andThen(editListener.onPatternChanged(pattern))
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(closer::close)
                    .subscribe(this::updateAfterPattern, ColorPickerImpl::logPatternError));
        }

        /**
         * Exports the template for whichever sku the host holds when this runs.
         */
        private String getTemplateText(float consoleIntensity) throws Exception {
            return TemplateUtils.exportTemplate(host.getSkuId(), consoleIntensity);
        }

        /**
         * Uploads the exported template text with the same intensity that was used to export it.
         */
        public static CompletableSource loadTemplateResult(final float consoleIntensity, @NonNull final String data) throws Exception {
            return TemplateUtils.uploadTemplate(data, consoleIntensity);
        }

        /**
         * The console intensity is read once, on the calling thread, so export and upload use the
         * same value. Both run on the IO scheduler, and the result dialog is shown on the main
         * thread. The success dialog is built at assembly and shown only on success, while errors
         * go to showExportError.
         */
        private void exportAndShowResult(@NonNull final Fragment fragment, final DialogInterface.OnClickListener listener) {
            final float consoleIntensity = SkuDownloader.ConsoleSkuDownloader.getConsoleIntensity();
            final Session closer = host.getCloser();
            Single.fromCallable(() -> getTemplateText(consoleIntensity))
                    .flatMapCompletable(templateText -> loadTemplateResult(consoleIntensity, templateText))
                    .subscribeOn(IoScheduler.get())
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(closer::close)
                    .subscribe(new AlertDialog.StyledBuilder(Objects.requireNonNull(fragment.getActivity()))
                                    .setTitleRes(R.string.brand_sku_color_picker_upload_successfully)
                                    .setPositiveButtonRes(R.string.dialog_Ok, listener)
                                    .setMessageRes(R.string.brand_sku_color_picker_upload_successfully_message)::show10,
                            err -> showExportError(fragment, err));
        }

        /**
         * Logs the error and then shows a failure dialog whose OK button has no action.
         */
        public static void showExportError(@NonNull final Fragment fragment, @NonNull final Throwable err) throws Exception {
            Log.errorThrowable("ColorPickerImpl", "exportAndUpdateSku onError", err);
            new AlertDialog.StyledBuilder(Objects.requireNonNull(fragment.getActivity()))
                    .setTitleRes(R.string.brand_sku_color_picker_upload_failure)
                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                    .setMessageRes(R.string.brand_sku_color_picker_upload_failure_message).show10();
        }

        /**
         * The NumberKeyListener limits typing to hex digits and also acts as an input filter, so
         * pasted text is checked too. The length filter caps the entry at six characters, the
         * RRGGBB form that the hex handlers prefix with "#".
         */
        public static void showColorCodeInput(@NonNull final Activity activity, @Nullable final DialogInterface.OnClickListener listener) {
            final NumberKeyListener asciiListener = new NumberKeyListener() {
                private static final String text = "0123456789abcdefABCDEF";

                @Override
                @NonNull
                public char[] getAcceptedChars() {
                    return text.toCharArray();
                }

                @SuppressLint("InlinedApi") // 0x80001
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                }
            };

            new AlertDialog.StyledBuilder(activity)
                    .setInputText().setFullScreenInput()
                    .setMessage("Input color code")
                    .setInputHint("e.g. \"e1e1e1\"")
                    .setInputKeyListener(asciiListener)
                    .setInputFilters(asciiListener, new InputFilter.LengthFilter(6))
                    .setCanceledOnTouchOutside2(true)
                    .setNegativeButtonRes(R.string.dialog_Cancel, null)
                    .setPositiveButtonRes(R.string.dialog_Ok, listener)
                    .show10();
        }
    }

    /**
     * Host for an edit panel. Opening the picker marks it open on the edit activity and hides the
     * bottom toolbar. Sessions come from the panel's acquireSession.
     */
    public static class ActivityHost extends Host {
        public EditingSessionPanel fragment;

        public ActivityHost(final EditingSessionPanel fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onVisibilityChange(final int visibility) {
            applyPanelVisibility(visibility);
        }

        /**
         * Only VISIBLE hides the toolbar; any other value, such as GONE or INVISIBLE, shows it
         * again.
         */
        public void applyPanelVisibility(final int visibility) {
            final EditViewActivity activity = fragment.getEditViewActivity();
            activity.setColorPickerOpened(visibility == View.VISIBLE);
            if (visibility != View.VISIBLE) {
                activity.showBottomToolbar();
            } else {
                activity.setBottomToolbarVisibility(View.GONE);
            }
        }

        @Override
        public Fragment getFragment() {
            return fragment;
        }

        @Override
        public Session getCloser() {
            return fragment.acquireSession();
        }

        @Override
        public void addDisposable(final Disposable disposable) {
            fragment.addDisposable(disposable);
        }
    }

    /**
     * Host for a live fragment. Picker visibility changes need no extra work here, and sessions
     * come from the fragment's dialog controller.
     */
    public static class FragmentHost extends Host {
        public LiveBaseFragment fragment;

        public FragmentHost(final LiveBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onVisibilityChange(final int visibility) {
            // do nothing
        }

        @Override
        public Fragment getFragment() {
            return fragment;
        }

        @Override
        public Session getCloser() {
            return fragment.getDialogController();
        }

        @Override
        public void addDisposable(final Disposable disposable) {
            fragment.addDisposable(disposable);
        }
    }

    /**
     * Keeps the current sku id, which starts as "NO_SKU_ID" until onSkuChanged sets it. ColorStore
     * keys and template export both read it.
     */
    public abstract static class Host {
        public String skuId = "NO_SKU_ID";

        public abstract Fragment getFragment();

        public abstract Session getCloser();

        public abstract void addDisposable(final Disposable disposable);

        public abstract void onVisibilityChange(final int visibility);

        public String getSkuId() {
            return skuId;
        }

        public void setSkuId(final String skuId) {
            this.skuId = skuId;
        }
    }

    /**
     * The compare button of a panel whose picker edits palette colours (EyeColorPanel): while it is pressed the photo and
     * the picker show the panel as it opened, on release the compare view goes and the picker takes the given settings'
     * colours of the panel's mode.
     */
    public static class Launcher extends EditCompareHandler {
        public Launcher(final EditingSessionPanel panel) {
            super(panel);
        }

        /**
         * Shows the panel's state at opening, and does nothing when the panel has no initial edit
         * data.
         */
        public void showPalette(final ColorPickerUnit unit) {
            final MakeupLookSettings initial = panel.initialEditData;
            if (initial != null) {
                showCompareView(unit, initial);
            }
        }

        /**
         * Removes the compare view first, which restores the colours saved before comparing. Then
         * it loads the given settings' colours for the panel's mode, but only when that list is
         * non-empty.
         */
        public void showEditor(final ColorPickerUnit unit, final MakeupLookSettings settings) {
            hideCompareView(unit);
            final MakeupLookSettings.BaseSetting modeSettings = settings.getSetting(panel.getBeautyMode());
            if (modeSettings != null && !CollectionUtils.isEmpty(modeSettings.getColors())) {
                unit.setColorList(modeSettings.getColors());
            }
        }
    }

    /**
     * Owns one compare fragment, its bitmap and the picker colours saved while comparing. The
     * disposable starts already disposed, so hideCompareView can dispose it before any render has
     * begun.
     */
    public static class EditCompareHandler {
        public CompareFragment compareFragment;
        public Bitmap compareBitmap;
        public List<YMKPrimitiveData.ColorData> savedColors;
        public Disposable disposable = io.reactivex.disposables.Disposables.disposed();
        public final EditingSessionPanel panel;

        public EditCompareHandler(final EditingSessionPanel panel) {
            this.panel = panel;
        }

        /**
         * The bitmap is kept only while the compare button is still pressed and a fragment exists
         * to show it. Otherwise it is recycled at once, because the user has let go or the view is
         * gone.
         */
        private void onBitmapReady(final ColorPickerUnit unit, final Bitmap bitmap) throws Exception {
            if (unit.isTouchPressed()) {
                final CompareFragment fragment = compareFragment;
                if (fragment != null) {
                    fragment.setBitmap(bitmap);
                    compareBitmap = bitmap;
                    return;
                }
            }
            bitmap.recycle();
        }

        /**
         * Does nothing unless a compare fragment exists. The saved colours are restored and
         * cleared, any pending render is cancelled, and the held bitmap is recycled. Then the
         * fragment is released and removed. compareFragment is cleared only when the commit
         * succeeds, so after a failure a later call tries again. Last, the compare container is
         * emptied and compare mode is turned off.
         */
        public void hideCompareView(final ColorPickerUnit unit) {
            final FragmentManager fragmentManager = panel.getFragmentManager();
            if (fragmentManager != null && compareFragment != null) {
                if (!CollectionUtils.isEmpty(savedColors)) {
                    unit.setColorList(savedColors);
                    savedColors = null;
                }
                disposable.dispose();
                final Bitmap bitmap = compareBitmap;
                if (bitmap != null) {
                    bitmap.recycle();
                    compareBitmap = null;
                }
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                compareFragment.release();
                transaction.remove(compareFragment);
                try {
                    transaction.commit();
                    compareFragment = null;
                } catch (final Throwable e) {
                    Log.errorThrowable("ColorPickerUnit.EditCompareHandler", "hideCompareView", e);
                }
                final EditViewActivity activity = panel.getEditViewActivity();
                if (activity != null) {
                    ((FrameLayout) activity.findViewById(R.id.compareView)).removeAllViews();
                    activity.setCompareMode(false, true);
                }
            }
        }

        /**
         * Needs settings for the panel's beauty mode, and shows that mode's colours while
         * comparing.
         */
        public void showCompareView(final ColorPickerUnit unit, final MakeupLookSettings settings) {
            final FragmentManager fragmentManager = panel.getFragmentManager();
            final MakeupLookSettings.BaseSetting modeSettings = settings.getSetting(panel.getBeautyMode());
            if (fragmentManager != null && modeSettings != null) {
                showCompareFragment(unit, settings, fragmentManager, modeSettings.getColors());
            }
        }

        /**
         * Takes a snapshot of the picker's current colours before swapping in the compare colours,
         * so hideCompareView can put them back. The render starts before the fragment transaction
         * is committed, and its bitmap is delivered on the main thread. commitAllowingStateLoss
         * lets this run even after the activity's state has been saved.
         */
        public final void showCompareFragment(final ColorPickerUnit unit,
                                              final MakeupLookSettings settings,
                                              final FragmentManager manager,
                                              final List<YMKPrimitiveData.ColorData> colors) {
            savedColors = ImmutableList.copyOf(unit.getColorList());
            unit.setColorList(colors);
            final FragmentTransaction transaction = manager.beginTransaction();
            compareFragment = new CompareFragment();
            disposable = ListenableFutures.fromListenable(Stylist.getInstance().renderBitmap(true, settings), CallingThread.ANY)
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe(bitmap -> onBitmapReady(unit, bitmap), EditCompareHandler::logCompareError);
            transaction.replace(R.id.compareView, compareFragment);
            transaction.commitAllowingStateLoss();
        }

        /**
         * Like showCompareView, but shows caller-supplied colours while it still requires settings
         * for the panel's mode. It also checks settings for null.
         */
        public void showCompareViewWithColors(final ColorPickerUnit unit,
                                              final MakeupLookSettings settings,
                                              final List<YMKPrimitiveData.ColorData> colors) {
            final FragmentManager fragmentManager = panel.getFragmentManager();
            if (fragmentManager != null && settings != null && settings.getSetting(panel.getBeautyMode()) != null) {
                showCompareFragment(unit, settings, fragmentManager, colors);
            }
        }

        public static void logCompareError(final Throwable e) throws Exception {
            Log.errorThrowable("ColorPickerUnit.EditCompareHandler", "create compare bitmap failed", e);
        }
    }
}
