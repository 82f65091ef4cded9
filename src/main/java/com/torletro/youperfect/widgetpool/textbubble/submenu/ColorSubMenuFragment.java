/*
 * Drives a two-tab color picker: a fill grid and a border grid share one seek bar, and tab clicks
 * swap which grid is visible and which stored progress the bar shows. Taps on grid cells update
 * fillColor or borderColor and notify the ColorPickerListener. With colorsRemovable, the fill list
 * also gains a picker slot, recent colors and a custom color, and long presses ask for removal.
 * The host calls setParentFragment before onActivityCreated so observeViewModel can tie the four
 * values to a PhotoStatusViewModel scoped to that parent; changes arriving from it come back into
 * the grids through posted selection restores.
 */
package com.torletro.youperfect.widgetpool.textbubble.submenu;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.photostatus.PhotoStatusViewModel;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import app.base.BaseFragment;
import app.util.StringUtils2;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import android.widget.AdapterView;
import w.HorizontalGridView;

public class ColorSubMenuFragment extends Fragment {
    private static final String TAG = "ColorSubMenuFragment";
    public View rootView;
    /**
     * Backs the fill adapter index for index; every insert or removal is applied to both this list
     * and the adapter so positions stay aligned.
     */
    public List<String> fillColors;
    /**
     * Starts as a mutable copy of DEFAULT_COLORS because addCustomColor appends to it.
     */
    public List<String> borderColors = new ArrayList<>(Arrays.asList(DEFAULT_COLORS));

    public HorizontalGridView fillGrid;
    public HorizontalGridView borderGrid;
    public SeekBar seekBar;

    public View fillTab;
    public View borderTab;

    /**
     * -1 means no cell is selected; otherwise the value is an index into the matching color list.
     */
    public int fillSelection = -1;
    public int borderSelection = -1;

    /**
     * Progress values use the seek bar's 0 to 100 range, and each tab keeps its own.
     */
    public int fillProgress = 100;
    public int borderProgress = 100;
    /**
     * Colors are ARGB ints; when colorsRemovable is set, a fillColor of 0 is treated as no fill.
     */
    public int fillColor = 0;
    public int borderColor = 0;
    /**
     * Chooses the tab opened at start, and which color restoreSelection marks and which progress
     * updateSeekBarProgress shows.
     */
    public boolean borderMode = false;
    public ColorPickerListener listener;
    public TrackingListener trackingListener;

    @Nullable
    public String customColor;
    public boolean colorsRemovable;
    /**
     * When set, initViews does not auto-select index 1 for an empty fill color.
     */
    public boolean defaultApplied;
    /**
     * Held weakly so this fragment does not keep its parent alive; observeViewModel does nothing
     * while it is unset or cleared.
     */
    public WeakReference<BaseFragment> parentFragmentRef;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.text_bubble_submenu_color, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first: bindListeners attaches to the grids it looks up. The border
        // tab's click handler then runs directly.
        initViews();
        bindListeners();
        if (borderMode) {
            // Called directly to switch to the border tab without a real click.
            borderTabClickListener.onClick(borderTab);
        }
        observeViewModel();
    }

    /**
     * These method references are created during field initialization; bindListeners attaches them
     * once the grids exist.
     */
    public AdapterView.OnItemClickListener fillItemClickListener = this::onFillItemClick;
    public final AdapterView.OnItemLongClickListener fillItemLongClickListener = this::onFillItemLongClick;
    public AdapterView.OnItemClickListener borderItemClickListener = this::onBorderItemClick;

    /**
     * Neither tab listener changes borderMode, so only the tab selection decides which progress
     * the next drag edits.
     */
    public final View.OnClickListener fillTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (fillTab != null) {
                fillTab.setSelected(true);
            }
            if (borderTab != null) {
                borderTab.setSelected(false);
            }
            if (fillGrid != null) {
                fillGrid.setVisibility(View.VISIBLE);
            }
            if (borderGrid != null) {
                // INVISIBLE keeps the hidden grid's size in the layout.
                borderGrid.setVisibility(View.INVISIBLE);
            }
            if (seekBar != null) {
                seekBar.setProgress(fillProgress);
            }
        }
    };

    public final View.OnClickListener borderTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (fillTab != null) {
                fillTab.setSelected(false);
            }
            if (borderTab != null) {
                borderTab.setSelected(true);
            }
            if (fillGrid != null) {
                fillGrid.setVisibility(View.INVISIBLE);
            }
            if (borderGrid != null) {
                borderGrid.setVisibility(View.VISIBLE);
            }

            if (seekBar != null) {
                seekBar.setProgress(borderProgress);
            }
        }
    };

    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only the user's own moves pass. Programmatic setProgress calls from tab switches and
            // updateSeekBarProgress therefore do not echo back to the listener.
            if (listener == null || !fromUser) {
                return;
            }
            // Routing follows the selected tab, so a drag updates the progress of whichever tab is
            // selected.
            if (fillTab != null && fillTab.isSelected()) {
                fillProgress = progress;
                listener.onFillProgressChanged(progress);
            }
            if (borderTab != null && borderTab.isSelected()) {
                borderProgress = progress;
                listener.onBorderProgressChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (trackingListener != null) {
                // The fillMode flag comes from borderMode, not from the tab that is selected now.
                trackingListener.onTrackingStart(!borderMode);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (trackingListener != null) {
                trackingListener.onTrackingStop(!borderMode);
            }
        }
    };

    public final void initViews() {
        // The seek bar is set up from the starting mode's progress before any grid is looked up.
        if (seekBar != null) {
            seekBar.setMax(100);
            seekBar.setProgress(borderMode ? borderProgress : fillProgress);
        }

        fillGrid = rootView.findViewById(R.id.colorSelectGridView);
        fillSelection = -1;
        // A fresh copy, so the inserts below never touch DEFAULT_COLORS.
        fillColors = copyDefaultColors();
        int recentColorSize = 0;
        if (colorsRemovable) {
            // Recent colors are loaded only when canRestore reports false; otherwise
            // recentColorSize stays 0.
            if (!IAPInfo.getInstance().canRestore()) {
                List<String> recentColors = PreferenceHelper.getInstaFitAddColors();
                recentColorSize = recentColors.size();
                // Inserting at index 1 keeps slot 0, the picker slot when colorsRemovable is set,
                // at the front.
                fillColors.addAll(1, recentColors);
            }

            if (customColor != null) {
                fillColors.add(1, customColor);
            }
        }
        final int finalRecentColorSize = recentColorSize;
        List<ColorItem.ColorOption> options = new ArrayList<>();
        for (int i = 0; i < fillColors.size(); i++) {
            // Only recent-color slots are deletable. With two recent colors and no custom color
            // the list is [d0, r1, r2, d1, ...] and indexes 1 and 2 qualify. With a custom color,
            // the insert at index 1 gives [d0, c, r1, r2, ...], and the second clause marks
            // indexes 2 and 3 while skipping the custom color at 1.
            boolean deletable = i > 0
                    && (
                        i <= finalRecentColorSize && customColor == null
                        || (i != 1 && i <= finalRecentColorSize + 1 && customColor != null)
            );
            options.add(new ColorItem.ColorOption(fillColors.get(i)).setDeletable(deletable));
        }
        ColorAdapter adapter = getFillAdapterOrNull(options);
        // The delete-icon callback removes a fill color; when colorsRemovable is off, no callback
        // is passed.
        adapter.setClickListener(colorsRemovable ? borderColorClickListener : null);
        // With colorsRemovable, slot 0 draws the spectral texture, and selectFillColor treats it
        // as the picker.
        adapter.setSpectralEnabled(colorsRemovable);
        if (fillGrid != null) {
            fillGrid.setAdapter(adapter);
        }

        borderGrid = rootView.findViewById(R.id.colorSelectBorderGridView);
        // Border options are never marked deletable, so border cells never show a delete icon.
        options =  new ArrayList<>();
        for (String color : borderColors) {
            options.add(new ColorItem.ColorOption(color));
        }
        ColorAdapter borderAdapter = new ColorAdapter(getActivity(), options, ColorItem.ItemType.BORDER);
        if (borderGrid != null) {
            borderGrid.setAdapter(borderAdapter);
            // Starts hidden because the fill tab is selected first; onActivityCreated switches
            // tabs afterwards when borderMode is set.
            borderGrid.setVisibility(View.INVISIBLE);
        }
        if (fillTab != null) {
            fillTab.setSelected(true);
        }
        if (borderTab != null) {
            borderTab.setSelected(false);
        }

        // Index 1 is selected without counting as a user action. Depending on what was inserted,
        // it holds the custom color, the first recent color, or the second default.
        if (fillColor == 0 && colorsRemovable && !defaultApplied) {
            selectFillColor(1, false);
        }
        // Posted so the saved color is marked after the grids have their adapters.
        scheduleRestoreSelection();
    }

    /**
     * Creates a new FILL adapter on each call; it does not return null.
     */
    public ColorAdapter getFillAdapterOrNull(List<ColorItem.ColorOption> options) {
        return new ColorAdapter(getActivity(), options, ColorItem.ItemType.FILL);
    }

    /**
     * Relies on initViews having assigned the grids; the long-click handler is added only when
     * fill colors can be removed.
     */
    public final void bindListeners() {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        if (fillGrid != null) {
            fillGrid.setOnItemClickListener(fillItemClickListener);
            if (colorsRemovable) {
                fillGrid.setOnItemLongClickListener(fillItemLongClickListener);
            }
        }
        if (borderGrid != null) {
            borderGrid.setOnItemClickListener(borderItemClickListener);
        }
        if (fillTab != null) {
            fillTab.setOnClickListener(fillTabClickListener);
        }
        if (borderTab != null) {
            borderTab.setOnClickListener(borderTabClickListener);
        }
    }

    /**
     * Each value is written into the view model before the observer is added. LiveData then
     * delivers that current value once the parent's view lifecycle is active, so the first
     * callback echoes this fragment's own state. The pairing is hueAdjust with borderColor,
     * borderColor with fillColor, saturationAdjust with fillProgress, and brightnessAdjust with
     * borderProgress.
     */
    public void observeViewModel() {
        if (parentFragmentRef == null || parentFragmentRef.get() == null) {
            return;
        }
        // Scoped to the parent fragment, so every user of that same scope shares these values.
        PhotoStatusViewModel viewModel = new ViewModelProvider(parentFragmentRef.get()).get(PhotoStatusViewModel.class);
        viewModel.getHueAdjust().setValue(borderColor);
        viewModel.getHueAdjust().observe(parentFragmentRef.get().getViewLifecycleOwner(), this::onBorderColorChanged);

        viewModel.getBorderColor().setValue(fillColor);
        viewModel.getBorderColor().observe(parentFragmentRef.get().getViewLifecycleOwner(), this::onFillColorChanged);

        viewModel.getSaturationAdjust().setValue(fillProgress);
        viewModel.getSaturationAdjust().observe(parentFragmentRef.get().getViewLifecycleOwner(), this::onFillProgressChanged);

        viewModel.getBrightnessAdjust().setValue(borderProgress);
        viewModel.getBrightnessAdjust().observe(parentFragmentRef.get().getViewLifecycleOwner(), this::onBorderProgressChanged);
    }

    public void setParentFragment(@NotNull BaseFragment fragment) {
        parentFragmentRef = new WeakReference<>(fragment);
    }

    /**
     * The value is always stored, but the grids are touched only while the fragment is visible.
     */
    private void onFillColorChanged(Integer colorValue) {
        setFillColor(colorValue);
        if (isVisible()) {
            scheduleRestoreSelection();
        }
    }

    private void onBorderColorChanged(Integer colorValue) {
        setBorderColor(colorValue);
        if (isVisible()) {
            scheduleRestoreSelection();
        }
    }

    /**
     * The progress is stored always, and the seek bar is refreshed only while the fragment is
     * visible.
     */
    private void onFillProgressChanged(Integer progress) {
        setFillProgress(progress);
        if (isVisible()) {
            updateSeekBarProgress();
        }
    }

    private void onBorderProgressChanged(Integer progress) {
        setBorderProgress(progress);
        if (isVisible()) {
            updateSeekBarProgress();
        }
    }

    private void onFillItemClick(AdapterView parent, View view, int position, long id) {
        selectFillColor(position, true);
    }

    /**
     * For deletable items, asks the listener for removal and returns true, consuming the press;
     * other items return false so the press is not consumed.
     */
    private boolean onFillItemLongClick(AdapterView parent, View view, int position, long id) {
        ColorAdapter adapter = (ColorAdapter) fillGrid.getAdapter();
        ColorItem.ColorOption color = adapter.getItem(position);
        if (color != null && color.deletable) {
            return requestRemove();
        }

        return false;
    }

    private void onBorderItemClick(AdapterView parent, View view, int position, long id) {
        selectBorderColor(position);
    }

    /**
     * Called by the fill adapter's delete icon with the tapped position.
     */
    public final ColorClickListener borderColorClickListener = this::removeFillColor;

    private void removeFillColor(int position) {
        ColorAdapter adapter = (ColorAdapter) fillGrid.getAdapter();
        ColorItem.ColorOption color = adapter.getItem(position);
        if (color == null) {
            return;
        }

        if (!colorsRemovable && adapter.isRemovable() && StringUtils2.isEmpty(color.color)) {
            return ;
        }

        // The preference result only decides whether onRecentColorRemoved fires; the item leaves
        // the grid either way.
        boolean success = PreferenceHelper.removeInstaFitAddColor(color.color);

        // When touching the ico at `position`, fillSelection may need to be updated accordingly
        // since the positions of other items might be shifted
        fillColors.remove(position);
        adapter.remove(color);
        adapter.notifyDataSetChanged();
        if (fillSelection != -1) {
            // Removing position 3 while 5 is selected moves the selection to 4; removing 6 leaves
            // it at 5. Removing the selected position keeps the index, which now points at the
            // next color.
            int newSelection = position < fillSelection ? fillSelection - 1 : fillSelection;
            // selectFillColor reports the color again only if it differs from fillColor.
            selectFillColor(newSelection, false);
        }
        if (success && listener != null) {
            listener.onRecentColorRemoved();
        }
    }

    /**
     * rootView.post runs the restore after pending work on the main thread; without a root view
     * nothing is scheduled.
     */
    public void scheduleRestoreSelection() {
        if (rootView != null) {
            rootView.post(this::restoreSelection);
        }
    }

    private void restoreSelection() {
        // Missing colors are appended first so the lookups below can find them. formatColor
        // renders the ints in the same #AARRGGBB form as the list strings, and the lookups match
        // ignoring case.
        ensureColorsPresent(formatColor(fillColor), formatColor(borderColor));
        if (borderMode) {
            gotoBorderColor(formatColor(borderColor));
        } else {
            // With colorsRemovable and a fillColor of 0, no fill cell is marked rather than the
            // picker slot.
            if (!colorsRemovable || fillColor != 0) {
                gotoFillColor(formatColor(fillColor));
            } else {
                selectNoFillColor();
            }
        }
    }

    public final void ensureColorsPresent(@NonNull String fillColor, @NonNull String borderColor) {
        if (indexOfFillColor(fillColor) == -1) {
            // addCustomColor appends to both lists, so the border check then finds a color that
            // the fill check has just added.
            addCustomColor(fillColor);
        }
        if (indexOfBorderColor(borderColor) == -1) {
            addCustomColor(borderColor);
        }
    }

    public final void addCustomColor(@NonNull String colorString) {
        // Needs both grids, since each custom color goes into both lists and both adapters.
        if (fillGrid == null || borderGrid == null) {
            return;
        }
        Log.error(TAG, "Add new color color: " + colorString);

        ColorAdapter fillAdapter = (ColorAdapter) fillGrid.getAdapter();
        fillColors.add(colorString);
        // The new option is not deletable and goes at the end, after all the existing entries.
        fillAdapter.add(new ColorItem.ColorOption(colorString));
        fillAdapter.notifyDataSetChanged();

        Log.error(TAG, "Add new border color : " + colorString);
        ColorAdapter borderAdapter = (ColorAdapter) borderGrid.getAdapter();
        borderColors.add(colorString);
        borderAdapter.add(new ColorItem.ColorOption(colorString));
        borderAdapter.notifyDataSetChanged();
    }

    public final void selectFillColor(int position, boolean userAction) {
        // Positions past the end of the list are ignored.
        if (fillColors == null || position >= fillColors.size()) {
            return;
        }

        // Three cases: in removal mode a user tap only asks for removal and re-marks the current
        // fill color; with colorsRemovable, slot 0 opens the picker; otherwise the tapped color is
        // checked and reported.
        if (colorsRemovable && ((ColorAdapter) fillGrid.getAdapter()).isRemovable() && userAction) {
            requestRemove();
            scrollToFillColor(formatColor(fillColor));
        } else if (colorsRemovable && position == 0) {
            if (listener != null) {
                // The literal "PICKER" goes through the same callback as real colors, so listeners
                // have to tell it apart from a color string.
                listener.onFillColorSelected("PICKER");
            }
            // While no fill color is set, choosing the picker leaves no cell checked.
            if (fillColor == 0) {
                selectNoFillColor();
            }
        } else {
            clearFillSelection();
            if (fillGrid != null) {
                fillGrid.setItemChecked(position, true);
            }
            fillSelection = position;
            String colorString = fillColors.get(position);
            // The listener fires only when the parsed int differs from fillColor, so tapping the
            // current color again is silent.
            int newColor = Color.parseColor(colorString);
            if (fillColor != newColor) {
                setFillColor(newColor);
                if (listener != null) {
                    listener.onFillColorSelected(colorString);
                }
            }
        }
    }

    /**
     * Only the children attached now are reset; this relies on fillGrid being set.
     */
    public final void clearFillSelection() {
        for (int i = 0; i < fillGrid.getChildCount(); i++) {
            ((ColorItem) fillGrid.getChildAt(i)).setChecked(false);
        }
        fillSelection = -1;
    }

    public final void clearBorderSelection() {
        for (int i = 0; i < borderGrid.getChildCount(); i++) {
            ((ColorItem) borderGrid.getChildAt(i)).setChecked(false);
        }
        borderSelection = -1;
    }

    public final void selectBorderColor(int position) {
        if (borderColors == null || position >= borderColors.size()) {
            return;
        }
        clearBorderSelection();
        if (borderGrid != null) {
            borderGrid.setItemChecked(position, true);
        }
        borderSelection = position;
        String borderColorStr = borderColors.get(position);
        int newBorderColor = Color.parseColor(borderColorStr);
        if (newBorderColor != borderColor) {
            setBorderColor(newBorderColor);
            if (listener != null) {
                listener.onBorderColorSelected(borderColorStr);
            }
        }
    }

    /**
     * Leaves the fill grid with no marked cell; used for a fillColor of 0 in removal mode.
     */
    public final void selectNoFillColor() {
        clearFillSelection();
        if (fillGrid != null) {
            fillGrid.setItemChecked(-1, true);
        }
    }

    @NonNull
    public static String formatColor(int colorInt) {
        // Prints eight uppercase hex digits, and a negative int prints in its unsigned form:
        // 0xFF000000 gives "#FF000000" and 0 gives "#00000000", which match the list strings
        // ignoring case.
        return String.format(Locale.US, "#%08X", colorInt);
    }

    public final void gotoFillColor(@NonNull String colorString) {
        int position = indexOfFillColor(colorString);
        if (position == -1) {
            Log.error(TAG, "gotoColor, can't find color: " + colorString);
            return;
        }

        // An already-selected position returns early, so repeated restores do no work and cause no
        // scroll.
        if (fillSelection == position) {
            return;
        }

        clearFillSelection();
        fillSelection = position;
        if (fillGrid != null) {
            fillGrid.setItemChecked(position, true);
            int first = fillGrid.getFirstVisiblePosition();
            int last = fillGrid.getLastVisiblePosition();
            // Scrolls only when the target lies outside the visible range, posted to the grid's
            // message queue.
            if (fillSelection < first || fillSelection > last) {
                fillGrid.post(this::scrollFillToSelection);
            }
        }
    }

    private void scrollFillToSelection() {
        fillGrid.setSelection(fillSelection);
    }

    private void scrollBorderToSelection() {
        borderGrid.setSelection(borderSelection);
    }

    public void scrollToFillColor(String colorStr) {
        int targetColorIndex = indexOfFillColor(colorStr);
        fillGrid.clearChoices();
        // The picker slot at index 0 stays unmarked when colorsRemovable is set.
        if (targetColorIndex == -1 || (colorsRemovable && targetColorIndex == 0)) {
            return;
        }
        fillGrid.setItemChecked(targetColorIndex, true);
    }

    public final void gotoBorderColor(@NonNull String colorString) {
        int position = indexOfBorderColor(colorString);
        if (position == -1) {
            Log.error(TAG, "gotoBorderColor, can't find color: " + colorString);
            return;
        }

        if (borderSelection == position) {
            return;
        }

        clearBorderSelection();
        borderSelection = position;
        if (borderGrid != null) {
            borderGrid.setItemChecked(position, true);
            int first = borderGrid.getFirstVisiblePosition();
            int last = borderGrid.getLastVisiblePosition();
            if (borderSelection < first || borderSelection > last) {
                borderGrid.post(this::scrollBorderToSelection);
            }
        }
    }

    /**
     * A linear search ignoring case that returns the first match or -1, so duplicates resolve to
     * the earlier index.
     */
    public final int indexOfFillColor(@NonNull String colorString) {
        for (int i = 0; i < fillColors.size(); i++) {
            String testColorString = fillColors.get(i);
            if (colorString.equalsIgnoreCase(testColorString)) {
                return i;
            }
        }
        return -1;
    }

    public final int indexOfBorderColor(@NonNull String colorString) {
        for (int i = 0; i < borderColors.size(); i++) {
            String testColorString = borderColors.get(i);
            if (colorString.equalsIgnoreCase(testColorString)) {
                return i;
            }
        }
        return -1;
    }

    public void updateSeekBarProgress() {
        // borderMode, not the selected tab, picks which stored progress is shown.
        if (seekBar != null) {
            seekBar.setMax(100);
            seekBar.setProgress(borderMode ? borderProgress : fillProgress);
        }
    }

    public void setListener(ColorPickerListener colorPickerListener) {
        this.listener = colorPickerListener;
    }

    /**
     * These setters only store values; they do not refresh the grids or the seek bar.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setFillProgress(int fillProgress) {
        this.fillProgress = fillProgress;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderProgress(int borderProgress) {
        this.borderProgress = borderProgress;
    }

    public final boolean requestRemove() {
        // Returns true even without a listener, so a long-press handler can pass the result on as
        // consumed.
        if (listener != null) {
            listener.onRemoveRequested();
        }
        return true;
    }

    /**
     * Index 0 equals formatColor(0) ignoring case, so a fillColor of 0 finds it; inserts of recent
     * and custom colors start at index 1.
     */
    public static final String[] DEFAULT_COLORS = {
            "#00000000", "#ffffffff", "#ff000000",
            "#ffe4e4e4", "#ffdfdaf5", "#fffce1fa", "#fffff5cc", "#ffe8ffe2", "#ffd6f6ff", "#ffff8fca", "#ffab6fc0",
            "#ffff7c7c", "#ffff3a70", "#ffffd2d3", "#ffe3b4b6", "#ffba9fb2", "#ffebcda7", "#ffe9b9a1", "#ffb6c5b2", "#ff97a58c",
            "#ffc2daf2", "#ff93aec9", "#ffbdaa9c", "#ffbd9157", "#ff704e20", "#ffab7984", "#ff975257",
            "#ffaa0001", "#fff72030", "#fffc8b00", "#ffffba00", "#fffffe03", "#ffa4db27", "#ff59d638", "#ff3c7e34",
            "#ff1b4a29", "#ff17bbc5", "#ff0395dd", "#ff0078ff", "#ff4547ad", "#ff6545ad", "#ffa306ba"
    };

    public List<String> copyDefaultColors() {
        return new ArrayList<>(Arrays.asList(DEFAULT_COLORS));
    }

    /**
     * Fill and border events arrive separately, and onFillColorSelected may also receive "PICKER"
     * from slot 0.
     */
    public interface ColorPickerListener {
        void onFillColorSelected(String color);
        void onBorderColorSelected(String color);
        void onRecentColorRemoved();
        void onFillProgressChanged(int progress);
        void onBorderProgressChanged(int progress);
        void onRemoveRequested();
    }

    /**
     * fillMode is true whenever borderMode is false at the moment the drag starts or stops.
     */
    public interface TrackingListener {
        void onTrackingStart(boolean fillMode);
        void onTrackingStop(boolean fillMode);
    }

    /**
     * Receives the adapter position of a tapped delete icon.
     */
    public interface ColorClickListener {
        void onItemClick(int position);
    }
}
