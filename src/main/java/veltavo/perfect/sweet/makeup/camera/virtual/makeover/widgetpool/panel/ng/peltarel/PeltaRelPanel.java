/*
 * Runs a hair dye colour panel with two slot buttons. It keeps a list of panel states, one per
 * palette item, and each state holds that palette's colours, the slot being edited and one mask
 * path per colour. After clearPanels, slot 0 holds the shared EMPTY state. Palette colours load on
 * a database scheduler and are written into the states on the main thread. Button clicks pick a
 * slot and sync the colour list's highlight and selection; colour clicks write into that slot,
 * then refresh the thumbnails and listeners. Static helpers restore the colour and shine sliders
 * from the live camera's hair dye payload.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PaletteItem;
import chooser.ColorChooser;
import app.colorlist.SelectableAdapter;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import app.ids.YmkDatabase;
import app.imagecache.PeltaRelCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import rx.SingleObservers;

import analytics2.FeatureRoomPageViewEvent2;

import peltarel.PatternIdUtils;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;

public final class PeltaRelPanel {
    /** The SKU unit the panel's colors come from; set by the host that builds the panel. */
    public veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2 skuUnit;

    /**
     * Puts the colour and shine sliders back to the hair dye the live camera holds for the unit's
     * mode when it dyes with the unit's selected palette (its first colour's strength and shade;
     * a negative value gives 50), else to 50. Read on the executor, set on the main thread.
     */
    public static io.reactivex.Completable restoreIntensities(veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2 unit,
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit colorUnit,
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit shineUnit, java.util.concurrent.Executor executor) {
        // Nothing runs until the returned Completable is subscribed. If reading the live settings
        // throws, the error reaches the subscriber and neither slider is changed.
        return Single.fromCallable(() -> storedStrengthAndShade(unit))
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(executor))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(values -> {
                    // Slot 0 of the array is the strength and goes to the colour slider; slot 1 is
                    // the shade and goes to the shine slider.
                    colorUnit.setProgress(values[0]);
                    shineUnit.setProgress(values[1]);
                })
                .ignoreElement();
    }

    public static io.reactivex.Completable restoreIntensity(veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2 unit,
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit colorUnit,
            veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit shineUnit,
            com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext context) {
        // Same restore, with the read running on the network task helper's shared executor.
        return restoreIntensities(unit, colorUnit, shineUnit, com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.getExecutor());
    }

    /**
     * Only the payload's first colour is checked. It matches when its label equals the current
     * palette's GUID; Objects.equals makes two nulls match as well. Example: strength -1 and shade
     * 70 give {50, 70}. A different payload type, a null or empty colour list, or a label mismatch
     * all give {50, 50}.
     */
    private static int[] storedStrengthAndShade(veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2 unit) {
        final Object payload = com.pf.makeupcam.camera.LiveSettings.getInstance().getPayload(unit.getSkuBeautyMode());
        if (payload instanceof com.pf.makeupcam.camera.PeltaRel) {
            final List<com.pf.makeupcam.camera.PeltaRel.PeltaRelColor> colors = ((com.pf.makeupcam.camera.PeltaRel) payload).getColors();
            if (colors != null && !colors.isEmpty() && Objects.equals(colors.get(0).getLabel(), unit.getCurrentPalette().getGuid())) {
                final int strength = colors.get(0).getStrength();
                final int shade = colors.get(0).getShade();
                return new int[]{strength < 0 ? 50 : strength, shade < 0 ? 50 : shade};
            }
        }
        return new int[]{50, 50};
    }

    /**
     * Static accessor that SkuCallbacks uses to hand the unit to the SKU panel.
     */
    public static veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2 getSkuUnit(PeltaRelPanel panel) {
        return panel.skuUnit;
    }

    /**
     * One palette item's colours, the slot a button is editing (index) and the mask path for each
     * colour (names, filled by a refresh). Colours are stored through the ColorData copy
     * constructor, so callers' lists are not shared with the state.
     */
    public static final class PanelState {
        /**
         * Shared instance that clearPanels puts at slot 0. Its index is -1, so it has no current
         * colour.
         */
        public static final PanelState EMPTY = new PanelState(PaletteItem.EMPTY);
        public final List<YMKPrimitiveData.ColorData> colors = new ArrayList<>();
        public final List<String> names = new ArrayList<>();
        public PaletteItem paletteItem;
        public int index;

        /**
         * Placeholder that initPanels adds before loading. Its palette item is null and its index
         * is Java's default 0 until loadPanel fills it.
         */
        public PanelState() {
        }

        /**
         * Index -1 means no slot is chosen yet; a button click sets 0 or 1 later.
         */
        public PanelState(PaletteItem paletteItem) {
            setItem(paletteItem);
            setIndex(-1);
            replaceColors(paletteItem.getColors());
        }

        /**
         * Goes through currentColor, so the same index precondition applies.
         */
        public final int getCurrentColorId() {
            return currentColor().getColorId();
        }

        public final List<String> getNames() {
            return names;
        }

        public final int getIndex() {
            return index;
        }

        /**
         * Precondition: index must lie in [0, colors.size()). An index of -1 throws
         * IndexOutOfBoundsException.
         */
        public final YMKPrimitiveData.ColorData currentColor() {
            return colors.get(index);
        }

        /**
         * Rebuilds each element with the copy constructor. The adapter and colour listeners get
         * these lists, so their changes do not reach the state.
         */
        public List<YMKPrimitiveData.ColorData> copyColors() {
            List<YMKPrimitiveData.ColorData> copy = new ArrayList<>();
            for (YMKPrimitiveData.ColorData color : colors) {
                copy.add(new YMKPrimitiveData.ColorData(color));
            }
            return copy;
        }

        public PaletteItem getPaletteItem() {
            return paletteItem;
        }

        /**
         * A colour whose intensity is 0 counts as switched off. Button clicks use this to set the
         * adapter's highlight.
         */
        public final boolean isCurrentEnabled() {
            return currentColor().getIntensity() != 0;
        }

        // setters

        public final void replaceNames(List<String> newNames) {
            names.clear();
            names.addAll(newNames);
        }

        /**
         * Builds a separate list in which only the entry at index is swapped for the new colour.
         * Example: colours [A, B], index 1 and colour C give [A, C]. If index is outside the list,
         * nothing is swapped and the list is just copied again.
         */
        public final void replaceColor(YMKPrimitiveData.ColorData color) {
            Collection<YMKPrimitiveData.ColorData> updated = new ArrayList<>();
            for (int i = 0; i < colors.size(); i++) {
                YMKPrimitiveData.ColorData base = colors.get(i);
                YMKPrimitiveData.ColorData cur = index == i ? new YMKPrimitiveData.ColorData(color) : base;
                updated.add(new YMKPrimitiveData.ColorData(cur));
            }
            replaceColors(updated);
        }

        /**
         * The list is cleared before it is filled, so passing this state's own colours would leave
         * it empty. That is why replaceColor builds a separate list first.
         */
        public final void replaceColors(Iterable<YMKPrimitiveData.ColorData> newColors) {
            colors.clear();
            for (YMKPrimitiveData.ColorData color : newColors) {
                colors.add(new YMKPrimitiveData.ColorData(color));
            }
        }

        public final void setIndex(int index) {
            this.index = index;
        }

        public final void setItem(PaletteItem paletteItem) {
            this.paletteItem = paletteItem;
        }
    }

    /**
     * These private static helpers forward straight to the PanelState methods of the same meaning.
     */
    private static void setColors(PanelState panelState, Iterable<YMKPrimitiveData.ColorData> colors) {
        panelState.replaceColors(colors);
    }

    private static int indexOf(PanelState panelState) {
        return panelState.getIndex();
    }

    private static List namesOf(PanelState panelState) {
        return panelState.getNames();
    }

    private static void setPaletteItem(PanelState panelState, PaletteItem paletteItem) {
        panelState.setItem(paletteItem);
    }

    private static void applyColor(PanelState panelState, YMKPrimitiveData.ColorData color) {
        panelState.replaceColor(color);
    }

    private static void setNames(PanelState panelState, List<String> names) {
        panelState.replaceNames(names);
    }

    /**
     * Returns one path per colour, in the same order, by looking up each colour's GUID and mode in
     * PeltaRelCache. Paths at positions 0 and 1 become the two button thumbnails.
     */
    public static List<String> toMaskPaths(Iterable<YMKPrimitiveData.ColorData> colors) {
        List<String> paths = new ArrayList<>();
        for (YMKPrimitiveData.ColorData color : colors) {
            paths.add(PeltaRelCache.getMaskPathIfExists(color.getGuid(), color.getMode(), true));
        }
        return paths;
    }

    private static void setIndex(PanelState panelState, int index) {
        panelState.setIndex(index);
    }

    private static boolean isEnabled(PanelState panelState) {
        return panelState.isCurrentEnabled();
    }

    private static int currentColorId(PanelState panelState) {
        return panelState.getCurrentColorId();
    }

    /**
     * Receives View visibility constants, VISIBLE or INVISIBLE.
     */
    public interface StateListener {
        void onStateChange(int state);
    }

    public interface ColorsListener {
        /**
         * Gets a copy of the panel's colours and whether its pattern swaps the two buttons.
         */
        void onColorsChanged(List<YMKPrimitiveData.ColorData> colors, boolean reversed);
    }

    public interface SelectionListener {
        /**
         * Gets the current state, selectedIndex and whether the colour widgets are showing.
         */
        void onSelection(PanelState key, int index, boolean visible);
    }

    public interface PositionListener {
        /**
         * Receives the slot index after any pattern reversal, not the physical button.
         */
        void onPositionSelected(int index);
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public interface CloseListener {
        void onClose();
    }

    /**
     * Its index is the physical button position, 0 or 1, given by setupButtons.
     */
    public final class PanelClickListener implements View.OnClickListener {
        public final int index;

        public PanelClickListener(int buttonIndex) {
            index = buttonIndex;
        }

        @Override
        public void onClick(View v) {
            // Deactivating all buttons first leaves only the tapped one active.
            deactivateButtons();
            v.setActivated(true);
            PanelState panelState = currentPanel();
            // some patterns show their two buttons in reverse order
            int index = PatternIdUtils.isReversed(panelState.getPaletteItem().getSkuItem().getId()) ?
                    1 - this.index : this.index;
            // Example: for a reversed pattern, tapping button 0 stores slot 1.
            PeltaRelPanel.setIndex(panelState, index);
            // The highlight shows whether the chosen slot's colour has a nonzero intensity.
            adapterOf(PeltaRelPanel.this).setHighlighted(PeltaRelPanel.isEnabled(panelState));
            adapterOf(PeltaRelPanel.this).appendColors(panelState.copyColors());
            // update selection
            int anchor = adapterOf(PeltaRelPanel.this).indexOfColorId(PeltaRelPanel.currentColorId(panelState));
            // Clears the old selection before selecting the anchor, the adapter position that
            // holds the slot's colour id. A negative anchor means the colour was not found, and no
            // scroll is done.
            adapterOf(PeltaRelPanel.this).deselectPosition(adapterOf(PeltaRelPanel.this).getFirstSelectedPosition());
            adapterOf(PeltaRelPanel.this).setSelectedPosition(anchor);
            if (anchor >= 0) {
                // Posted so the scroll runs after the recycler has laid out the appended colours.
                recyclerOf(PeltaRelPanel.this).post(() -> scrollTo(anchor));
            }
            // Unlike the other listeners, this one is not null-checked, so it must be set before
            // any button is clicked.
            positionListener.onPositionSelected(index);
        }

        private void scrollTo(int position) {
            recyclerOf(PeltaRelPanel.this).scrollToPosition(position);
        }
    }

    public RecyclerView recyclerView;
    public PeltaRelColorAdapter adapter;
    public SelectionListener selectionListener;
    public CloseListener closeListener;
    public PositionListener positionListener;
    public VisibilityListener visibilityListener;
    public StateListener stateListener;
    public ColorsListener colorsListener;
    /**
     * Filled by setupButtons in physical order: button 0, then button 1.
     */
    public List<RelativeLayout> buttons = new ArrayList<>();

    public View widgets;
    /**
     * Index k holds the state for palette item k. Slot 0 is the placeholder after clearPanels or
     * initPanels.
     */
    public final List<PanelState> panelStates = new ArrayList<>();
    public final Drawable shineDrawable;
    public final Drawable defaultDrawable;
    public final View root;
    /**
     * Points at the current state. While it is -1, currentPanel throws, so a selection must come
     * before colour or button work.
     */
    public int selectedIndex = -1;
    public final EditViewActivity.EditActivityHost host;
    /**
     * Set to true by the first showPanel(true) and never cleared here.
     */
    public boolean shown;
    // UI
    public final List<Integer> buttonIds = ColorChooser.colorViewIds.subList(0, 2);

    /**
     * Order matters here. root is needed by setupButtons and setupRecyclerView, and setupAdapter
     * must run before setupRecyclerView, which attaches the adapter field.
     */
    public PeltaRelPanel(EditViewActivity.EditActivityHost host, View scope) {
        this.host = host;
        this.root = scope.findViewById(R.id.perfectStyleWidgets);
        Resources resources = scope.getResources();
        shineDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);
        defaultDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color);
        setupButtons();
        setupAdapter();
        setupRecyclerView();
    }

    public boolean isWidgetsVisible() {
        return widgets.getVisibility() == View.VISIBLE;
    }

    public boolean isFirstPanelSelected() {
        return selectedIndex == 0;
    }

    public boolean isRootVisible() {
        return root().getVisibility() == View.VISIBLE;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setColorsListener(ColorsListener colorsListener) {
        this.colorsListener = colorsListener;
    }

    /**
     * Resets the list to just the shared EMPTY state at slot 0.
     */
    public void clearPanels() {
        panelStates.clear();
        panelStates.add(PanelState.EMPTY);
    }

    // setters

    public void setSelectedIndexValue(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final void setRootVisibility(int visibility) {
        root().setVisibility(visibility);
    }

    // actions

    public void selectByPath(String path) {
        selectPath(path, true, false);
    }

    /**
     * The search starts at 1 to skip the placeholder and matches on palette item id. Example: for
     * states [EMPTY, a, b], path "b" gives 2. A path "x" gives 1 when isRoot is true and -1
     * otherwise. programSwitch only suppresses the selection notification.
     */
    public void selectPath(String path, boolean isRoot, boolean programSwitch) {
        int nextIndex = isRoot ? 1 : -1;
        for (int i = 1; i < panelStates.size(); i++) {
            if (TextUtils.equals(panelAt(i).getPaletteItem().getId(), path)) {
                nextIndex = i;
                break;
            }
        }
        applySelection(nextIndex, isRoot, programSwitch);
    }

    /**
     * setVisibilityState may report VISIBLE to the state listener, so INVISIBLE is sent again
     * afterwards and is the last state reported.
     */
    public void hideWidgets() {
        setRootVisibility(View.INVISIBLE);
        setVisibilityState(View.INVISIBLE);
        notifyStateListener(View.INVISIBLE);
    }

    /**
     * The close listener is optional. The widgets are hidden whether or not one is set.
     */
    public void close() {
        deactivateButtons();
        setVisibilityState(View.INVISIBLE);
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * Placeholders are added synchronously so each load can write its own slot, whatever order the
     * loads finish in. Palette item 0 is skipped and item k fills slot k. Example: three items
     * load slots 1 and 2. An empty list gives a count of -1, which Observable.range rejects with
     * IllegalArgumentException. onComplete runs through doFinally when the loads finish or one
     * fails.
     */
    public void initPanels(List<PaletteItem> paletteItems, io.reactivex.functions.Action onComplete) {
        clearPanels();
        for (int i = 1; i < paletteItems.size(); i++) {
            panelStates.add(new PanelState());
        }
        Observable.range(1, paletteItems.size() - 1).
                flatMapCompletable(skuIndex -> loadPaletteAsync(paletteItems, skuIndex)).
                doFinally(onComplete).
                subscribe();
    }

    /**
     * Overwrites the current state's colours, then recomputes its mask paths, notifies the colour
     * listener and reloads both thumbnails.
     */
    public void setCurrentColors(Iterable<YMKPrimitiveData.ColorData> colors) {
        setColors(currentPanel(), colors);
        refreshCurrentPanel();
    }

    /**
     * Maps the state's stored slot back to its physical button, the reverse of the click mapping,
     * and replays the click. Example: on a reversed pattern, slot 0 clicks button 1. The slot must
     * be 0 or 1 for the lookup to succeed.
     */
    public void clickPanelButton(int id) {
        int tag = indexOf(panelAt(id));
        RelativeLayout button = buttons.get(PatternIdUtils.isReversed(panelAt(id).getPaletteItem().getSkuItem().getId()) ? 1 - tag : tag);
        button.callOnClick();
    }

    /**
     * The refresh is skipped for slot 0, the placeholder. The panel always opens on button 0,
     * which runs PanelClickListener.
     */
    public void openPanel(int index) {
        if (index != 0) {
            refreshPanelAt(index);
        }
        notifyStateListener(View.INVISIBLE);
        setVisibilityState(View.VISIBLE);
        buttons.get(0).callOnClick();
    }

    /**
     * Shows the root but keeps the colour widgets hidden until openPanel.
     */
    public void showPanel(boolean show) {
        setRootVisibility(View.VISIBLE);
        setVisibilityState(View.INVISIBLE);
        if (!shown && show) {
            shown = true;
        }
    }

    /**
     * Returns the selection to slot 0, the placeholder, before hiding.
     */
    public void hide() {
        setSelectedIndexValue(0);
        deactivateButtons();
        setVisibilityState(View.INVISIBLE);
        notifyStateListener(View.INVISIBLE);
    }

    // getters

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @NonNull
    public PanelState currentPanel() {
        return panelStates.get(getSelectedIndex());
    }

    @NonNull
    public PanelState panelAt(int id) {
        return panelStates.get(id);
    }

    public final View root() {
        return root;
    }

    @WorkerThread
    public static List<YMKPrimitiveData.ColorData> loadPeltaRelColors() {
        return PanelDataCenter.getSourceMasks(BeautyMode.HAIR_DYE);
    }

    /**
     * Only COLOR view types get the click handler. The full colour list loads on the query
     * scheduler and reaches the adapter on the main thread.
     */
    public final void setupAdapter() {
        adapter = new PeltaRelColorAdapter(host.getActivity(), defaultDrawable, shineDrawable);
        adapter.setClickAction(PeltaRelColorAdapter.ViewType.COLOR.ordinal(), holder -> handleColorClick(holder));
        Single.fromCallable(PeltaRelPanel::loadPeltaRelColors).
                subscribeOn(YmkDatabase.queryScheduler).
                observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).
                subscribe(SingleObservers.forSuccess(colors -> applyColors(colors)));
    }

    private void applyColors(List<YMKPrimitiveData.ColorData> colors) {
        adapter.setColors(colors);
    }

    /**
     * Tapping the colour that is already selected does nothing further. It still returns true,
     * like the other path.
     */
    private boolean handleColorClick(SelectableAdapter.SelectableViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == adapter.getFirstSelectedPosition()) {
            return true;
        }
        adapter.deselectPosition(adapter.getFirstSelectedPosition());
        adapter.setSelectedPosition(position);
        PeltaRelColorAdapter.PeltaRelColorItem colorItem = adapter.getItem(position);
        // The tapped colour replaces the current state's chosen slot, so a slot must have been
        // picked by a button click first.
        applyColor(currentPanel(), colorItem.getColorData());
        refreshCurrentPanel();
        notifySelection();
        return true;
    }

    public final void setupRecyclerView() {
        recyclerView = root().findViewById(R.id.colorRecyclerView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The close icon is tinted opaque white. The loop reads exactly two ids, matching buttonIds.
     */
    public final void setupButtons() {
        widgets = root().findViewById(R.id.colorWidgets);
        ImageView closeButton = root().findViewById(R.id.colorWidgetsCloseBtn);
        closeButton.setColorFilter(Color.argb(255, 255, 255, 255));
        closeButton.setOnClickListener(this::onCloseClick);

        for (int i = 0; i < 2; i++) {
            RelativeLayout button = root().findViewById(buttonIds.get(i));
            button.setOnClickListener(new PanelClickListener(i));
            buttons.add(button);
        }
    }

    private void onCloseClick(View v) {
        close();
    }

    public static List<RelativeLayout> buttonsOf(PeltaRelPanel panel) {
        return panel.buttons;
    }

    public static PeltaRelColorAdapter adapterOf(PeltaRelPanel panel) {
        return panel.adapter;
    }

    public static RecyclerView recyclerOf(PeltaRelPanel panel) {
        return panel.recyclerView;
    }

    /**
     * The visibility listener fires only on a real change; the state listener always fires.
     * Example: hiding with selectedIndex 2 reports VISIBLE, hiding with selectedIndex 1 reports
     * INVISIBLE, and showing reports INVISIBLE. Hiding also drops the adapter's pending items.
     */
    public final void setVisibilityState(int visibility) {
        boolean changed = widgets.getVisibility() != visibility;
        widgets.setVisibility(visibility);
        if (visibilityListener != null && changed) {
            visibilityListener.onVisibilityChange(visibility);
        }
        if (visibility != View.VISIBLE) {
            adapter.removePendingItems();
        }
        notifyStateListener(visibility == View.VISIBLE || getSelectedIndex() == 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Collapses the colour widgets and clears button states for the new selection. The selection
     * listener is told only for root selections that are not program switches.
     */
    public final void applySelection(int targetSelectedIndex, boolean isRoot, boolean programSwitch) {
        setSelectedIndexValue(targetSelectedIndex);
        deactivateButtons();
        setVisibilityState(View.INVISIBLE);
        if (isRoot) {
            if (!programSwitch) {
                notifySelection();
            }
        }
    }

    /**
     * Reads the palette's colours on the query scheduler, then writes them into the state on the
     * main thread. That keeps panelStates touched only from the main thread.
     */
    private CompletableSource loadPaletteAsync(List<PaletteItem> paletteItems, Integer skuIndex) {
        return Single.
                fromCallable(() -> paletteItems.get(skuIndex).getColors()).
                subscribeOn(YmkDatabase.queryScheduler).
                observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).
                doOnSuccess(palette -> loadPanel(skuIndex, paletteItems, palette)).
                ignoreElement();
    }

    /**
     * Fills the placeholder for skuIndex and resets its slot to -1, so a button must be clicked
     * before the state has a current colour.
     */
    private void loadPanel(Integer skuIndex, List<PaletteItem> paletteItems, List<YMKPrimitiveData.ColorData> colors) throws Exception {
        PanelState panelState = panelStates.get(skuIndex);
        setPaletteItem(panelState, paletteItems.get(skuIndex));
        setIndex(panelState, -1);
        setColors(panelState, colors);
    }

    public final void deactivateButtons() {
        for (View button : buttons) {
            button.setActivated(false);
        }
    }

    /**
     * Does the same as refreshCurrentPanel, but for the state at position instead of the selected
     * one.
     */
    public final void refreshPanelAt(int position) {
        List<YMKPrimitiveData.ColorData> currentColors = panelAt(position).copyColors();
        List<String> iconPaths = toMaskPaths(currentColors);
        setNames(panelAt(position), iconPaths);
        if (colorsListener != null) {
            colorsListener.onColorsChanged(currentColors, PatternIdUtils.isReversed(panelAt(position).getPaletteItem().getSkuItem().getId()));
        }
        // update the thumbnails
        updateThumbnails(position);
    }

    /**
     * Only paths 0 and 1 are used, so the state needs at least two colours. Each mask is decoded
     * synchronously with BitmapFactory on the calling thread before Glide gets it. Example: on a
     * reversed pattern, colour 0's mask goes on button 1.
     */
    public final void updateThumbnails(int position) {
        List<String> paths = namesOf(panelAt(position));
        for (int i = 0; i < 2; i++) {
            int targetId = PatternIdUtils.isReversed(panelAt(position).getPaletteItem().getSkuItem().getId()) ? 1 - i : i;
            FragmentActivity activity = host.getActivity();
            // Fails fast with a NullPointerException when the host has no activity, before any
            // Glide request starts.
            Objects.requireNonNull(activity);
            com.bumptech.glide.Glide.with(activity).
                    asBitmap().
                    load(BitmapFactory.decodeFile(paths.get(i))).
                    apply(new com.bumptech.glide.request.RequestOptions().autoClone()).
                    into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable errorDrawable) {
                        }

                        // The bitmap goes into the button layout's first child, which is cast to
                        // ImageView.
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            ((ImageView) buttonsOf(PeltaRelPanel.this).get(targetId).getChildAt(0)).setImageBitmap(resource);
                        }
                    });
        }
    }

    /**
     * Names are rebuilt from the copied colours, so the thumbnails follow the latest colour
     * change.
     */
    public final void refreshCurrentPanel() {
        List<YMKPrimitiveData.ColorData> currentColors = currentPanel().copyColors();
        List<String> iconPaths = toMaskPaths(currentColors);
        setNames(currentPanel(), iconPaths);
        if (colorsListener != null) {
            colorsListener.onColorsChanged(currentColors, PatternIdUtils.isReversed(currentPanel().getPaletteItem().getSkuItem().getId()));
        }
        updateThumbnails(selectedIndex);
    }

// events

    public final void notifyStateListener(int state) {
        if (stateListener != null) {
            stateListener.onStateChange(state);
        }
    }

    /**
     * Sends the current state, so selectedIndex must be valid when this runs.
     */
    public final void notifySelection() {
        if (selectionListener != null) {
            selectionListener.onSelection(currentPanel(), getSelectedIndex(), isWidgetsVisible());
        }
    }

    /** Palettes a hair dye tab lists: their colour count and the tab's name. */
    public enum PaletteCategory {
        /**
         * OMBRE and TWO_COLORS both have two colours, so a colour count alone does not identify
         * the category.
         */
        ONE_COLOR(1, R.string.hair_dye_multi_color_tab_single_color),
        TWO_COLORS(2, R.string.hair_dye_multi_color_tab_two_colors),
        OMBRE(2, R.string.hair_dye_multi_color_tab_ombre),
        X_COLORS(3, R.string.hair_dye_multi_color_tab_x_colors);

        public final int colorCount;
        private final int textRes;

        PaletteCategory(int colorCount, int textRes) {
            this.colorCount = colorCount;
            this.textRes = textRes;
        }

        public int getTextRes() {
            return textRes;
        }
    }

    /** The tabs of the hair dye panel, each listing one category of palettes. */
    public enum TabCategory {
        /**
         * Each tab maps to the palette category of the same name, one to one.
         */
        ONE_COLOR(PaletteCategory.ONE_COLOR),
        TWO_COLORS(PaletteCategory.TWO_COLORS),
        OMBRE(PaletteCategory.OMBRE),
        X_COLORS(PaletteCategory.X_COLORS);

        public final PaletteCategory paletteCategory;

        TabCategory(PaletteCategory paletteCategory) {
            this.paletteCategory = paletteCategory;
        }
    }

    /**
     * Connects the panel to SkuPanel. It sends the hair dye page view event and supplies the
     * panel's SKU unit as the primary panel.
     */
    public static class SkuCallbacks extends SkuPanel.SkuPanelCallbacks
    {
        public final PeltaRelPanel panel;

        public SkuCallbacks(final PeltaRelPanel panel)
        {
            this.panel = panel;
        }

        /**
         * Sends a new PeltaRel page view event on every action.
         */
        @Override
        public void onPageView()
        {
            (new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.PeltaRel)).send();
        }

        /**
         * Returns the panel's skuUnit field, which is null until the host sets it.
         */
        @Override
        public SkuUnit2 getPrimaryPanel()
        {
            return PeltaRelPanel.getSkuUnit(panel);
        }
    }
}
