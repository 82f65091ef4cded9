/*
 * Drives an eyeshadow style panel in which the selected entry of a palette adapter holds a
 * StyleState: a list of per-slot colours plus the index of the slot being edited. The colour list,
 * shimmer switch and intensity seek bar all edit that state the same way: take the selected
 * entry's style, change it, store it back with setStyle, then tell a save or style-change
 * listener. The constructor wires widgets in a fixed order, because applyVisibility needs the
 * container and the seek bar, and the recycler needs the colour adapter. Pattern colours are
 * queried on the database scheduler and stored on the Android main thread. When a palette has a
 * sub type, StyleState maps the slot index through the palette's selected indices.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PaletteItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PatternItem;


import checks.Preconditions2;

import app.colorlist.SelectableAdapter;

import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;

import app.content.SkuDownloader;

import app.ids.YmkDatabase;

import app.editflow.Action;
import app.editflow.UiActions;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util.HangupListeners;

import w.dialogs.BusyIndicatorDialog;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

/**
 * Edits go through currentItem(), so a missing adapter or an out-of-range selection turns every
 * edit into a no-op.
 */
public final class StyleManager {
    public final EditViewActivity.EditActivityHost activityHost;
    /**
     * createPaletteAdapter stores the adapter for every category except FAVORITE here, and passes
     * the stored one to the next adapter built for that category.
     */
    public final Map<EyeShadowPanel.PaletteCategory, PerfectStylePaletteAdapter> paletteAdapters = new EnumMap(EyeShadowPanel.PaletteCategory.class);
    public final View root;
    /**
     * Together with shineDrawable, this is handed to each new EyeShadowColorAdapter in
     * setupColorAdapter.
     */
    public final Drawable plainDrawable;
    public final Drawable shineDrawable;
    public final StyleListener styleListener = new StyleListener();
    public View widgetsContainer;
    public View shimmerSwitcher;
    public View closeButton;
    public EyeShadowColorAdapter colorAdapter;
    public SeekBarUnit seekBarUnit;
    public RecyclerView colorRecycler;
    public PerfectStylePaletteAdapter paletteAdapter;
    public SaveListener saveListener;
    public ValueListener valueListener;
    public VisibilityListener visibilityListener;
    public ItemClickListener itemClickListener;
    public StyleChangeListener styleChangeListener;
    /**
     * The seek bar's isBusy override reads this, so setting it blocks progress handling along with
     * the unit's own busy state.
     */
    public boolean busy;

    /**
     * root is set first because the setup methods look up widgets under it, and setupColorAdapter
     * runs before setupRecycler so the recycler gets the new adapter. If the activity is not
     * alive, colorAdapter stays null and the recycler is given null.
     */
    public StyleManager(EditViewActivity.EditActivityHost host, View view) {
        this.activityHost = host;
        this.root = view.findViewById(R.id.perfectStyleWidgets);
        Resources resources = view.getResources();
        this.shineDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);
        this.plainDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color);
        this.findWidgets();
        // The seek bar is built from the outer view passed in, not from root.
        this.createSeekBarUnit(view);
        this.setupShimmerSwitch();
        this.setupCloseButton();
        this.setupColorAdapter();
        this.setupRecycler();
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setPanelVisibility(int visibility) {
        this.getRoot().setVisibility(visibility);
    }

    /**
     * The new adapter also becomes the current paletteAdapter, so currentItem() reads from it from
     * then on.
     */
    public PerfectStylePaletteAdapter createPaletteAdapter(Activity activity, EyeShadowPanel.PaletteCategory category) {
        PerfectStylePaletteAdapter adapter = this.paletteAdapter = new PerfectStylePaletteAdapter(activity, this, this.paletteAdapters.get(category));
        if (category != EyeShadowPanel.PaletteCategory.FAVORITE) {
            this.paletteAdapters.put(category, adapter);
        }

        return this.paletteAdapter;
    }

    /**
     * The widgets show only if a style slot is selected (index 0 or more).
     */
    public void updatePaletteVisibility(boolean hidden) {
        PerfectStylePaletteAdapter.PaletteItem entry = this.currentItem();
        int visibility = View.INVISIBLE;
        // Hiding wins over a selection, and a missing entry or a negative style index also hides
        // the widgets.
        if (!hidden && entry != null && entry.getStyleIndex() >= 0) {
            visibility = View.VISIBLE;
        }

        this.applyVisibility(visibility);
    }

    /**
     * Nothing runs until subscription, and the selection then runs on the subscriber's thread.
     */
    public Completable selectPaletteAsync(PaletteItem item) {
        return Completable.fromRunnable(() -> {
            this.selectPaletteIndex(item);
        });
    }

    private void selectPaletteIndex(PaletteItem item) {
        int position = this.paletteAdapter.findPosition(item.getPaletteId());
        // A negative position means the palette id is not in the current list, so ensurePosition
        // is asked for one instead.
        if (position < 0) {
            position = this.paletteAdapter.ensurePosition(item.getPaletteId());
        }

        this.paletteAdapter.setSelectedPosition(position);
    }

    /**
     * Puts index into the selected style and syncs every colour widget to that slot. valueListener
     * must be set before this runs on a selected entry.
     */
    public void applyColorSelection(int index, boolean visible) {
        PerfectStylePaletteAdapter.PaletteItem entry = this.currentItem();
        if (entry == null) {
            this.applyVisibility(View.INVISIBLE);
        } else {
            int visibility = View.INVISIBLE;
            if (visible) {
                visibility = View.VISIBLE;
            }

            this.applyVisibility(visibility);
            StyleState state = entry.copyStyle();
            // The index has to be stored before the getters below, since isShimmer, getIntensity
            // and getColorId all read through currentColor(), which resolves this index.
            state.setIndex(index);
            entry.setStyle(state);
            this.colorAdapter.selectVariant(state.isShimmer());
            this.shimmerSwitcher.setActivated(state.isShimmer());
            this.seekBarUnit.setProgressValue(state.getIntensity());
            int position = this.colorAdapter.indexOfColor(state.getColorId());
            this.colorAdapter.setSelectedPosition(position);
            // indexOfColor gives a negative position when the colour is not listed, and no scroll
            // is attempted then.
            if (position >= 0) {
                // The scroll is posted to run later on the UI thread rather than during this call.
                this.colorRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        StyleManager.this.colorRecycler.scrollToPosition(position);
                    }
                });
            }

            // When the widgets are hidden, the stored style gets index -1 again, but only after
            // the widgets were filled from the slot's values.
            if (!visible) {
                StyleState cleared = entry.copyStyle();
                cleared.clearIndex();
                entry.setStyle(cleared);
            }

            this.valueListener.onValueChanged(index);
        }
    }

    /**
     * Resets every style in the current palette adapter, if there is one, then hides the colour
     * widgets.
     */
    public void closePalette() {
        if (this.paletteAdapter != null) {
            this.paletteAdapter.resetAllStyles();
        }

        this.applyVisibility(View.INVISIBLE);
    }

    public void notifyItemClick(View view, PerfectStylePaletteAdapter.PaletteItem entry) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(view, entry);
        }

    }

    /**
     * Applies the slot index through styleListener.onProgress, which syncs the widgets without
     * changing visibility.
     */
    public void notifyProgress(int index) {
        this.styleListener.onProgress(index);
    }

    public void setSaveListener(SaveListener listener) {
        this.saveListener = listener;
    }

    public void setValueListener(ValueListener listener) {
        this.valueListener = listener;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setStyleChangeListener(StyleChangeListener listener) {
        this.styleChangeListener = listener;
    }

    /**
     * The size only sticks when the style's palette id equals its root item's id; otherwise 0 is
     * stored. For example, a style still on its root palette keeps size 3, while one switched to
     * another SKU stores 0.
     */
    public void updateSizeAndFavorite(int size, boolean favorite) {
        PerfectStylePaletteAdapter.PaletteItem entry = this.currentItem();
        if (entry != null && this.paletteAdapter != null) {
            int appliedSize;
            if (Preconditions2.equal(entry.getRootItem().getPaletteId(), entry.copyStyle().getPaletteItem().getPaletteId())) {
                appliedSize = size;
            } else {
                appliedSize = 0;
            }

            entry.setSize(appliedSize);
            entry.setFavorite(favorite);
            this.paletteAdapter.notifyDataSetChanged();
        }

    }

    /**
     * paletteAdapter must be set here, since only the entry is checked for null.
     */
    public void applySku(PaletteItem sku, PerfectStylePaletteAdapter.PaletteItem entry) {
        if (entry != null) {
            entry.updateSku(sku);
            this.paletteAdapter.notifyDataSetChanged();
        }

    }

    public void clearFavorite() {
        PerfectStylePaletteAdapter.PaletteItem entry = this.currentItem();
        if (entry != null && this.paletteAdapter != null) {
            entry.setFavorite(false);
            this.paletteAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The colours are merged under the old palette item's sub-type rules, and the result then
     * becomes a new StyleState that keeps the root item, takes item as its palette item, and
     * copies the index and colours.
     */
    public void replaceColors(PaletteItem item, List<ColorData> colors) {
        PerfectStylePaletteAdapter.PaletteItem entry = this.currentItem();
        if (entry != null) {
            StyleState state = entry.copyStyle();
            state.replaceColors(colors);
            entry.setStyle(new StyleState(entry.getRootItem(), item, state));
        }
    }

    /**
     * Unlike selectPaletteIndex, this always goes through ensurePosition and also moves focus to
     * the position.
     */
    public void selectSkuItem(PaletteItem item) {
        int position = this.paletteAdapter.ensurePosition(item.getPaletteId());
        this.paletteAdapter.setSelectedPosition(position);
        this.paletteAdapter.focusPosition(position);
    }

    /**
     * The pattern id and a style snapshot are taken on the calling thread. Nothing runs until
     * subscription; the query then runs on YmkDatabase.queryScheduler and the result is stored on
     * the Android main thread. With no selection it completes at once.
     */
    public Completable loadPatternColors(PatternItem pattern, @Nullable List<Integer> templateColors) {
        PerfectStylePaletteAdapter.PaletteItem entry = this.currentItem();
        if (entry == null) {
            return Completable.complete();
        } else {
            String patternId = pattern.getPattern().getId();
            StyleState state = entry.copyStyle();
            return Single.fromCallable(() -> {
                return loadColors(state, templateColors, patternId);
            }).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable((colors) -> {
                // The entry receives the state captured when the call was made, along with the
                // loaded colours.
                return completeWithColors(state, entry, colors);
            });
        }
    }

    /**
     * A built-in palette with template colours returns them as given; otherwise PanelDataCenter is
     * queried, using the sub-type variant only when the sub type is non-empty. A null
     * templateColors always leads to the query.
     */
    public static List loadColors(StyleState state, List templateColors, String patternId) throws Exception {
        if (state.getPaletteItem().isBuiltIn() && templateColors != null) {
            return templateColors;
        } else {
            String paletteId = state.getPaletteItem().getPaletteId();
            return !TextUtils.isEmpty(state.getPaletteItem().getSubType()) ? PanelDataCenter.getIntegerIdsWith(patternId, paletteId, state.getPaletteItem().getSubType()) : PanelDataCenter.getIntegerIds(patternId, paletteId);
        }
    }

    /**
     * Wrapping the store in a Completable defers it until flatMapCompletable subscribes, which
     * happens on the main thread after observeOn.
     */
    private CompletableSource completeWithColors(StyleState state, PerfectStylePaletteAdapter.PaletteItem entry, List colors) throws Exception {
        return Completable.fromRunnable(() -> {
            this.applyLoadedColors(state, colors, entry);
        });
    }

    /**
     * The color widgets are hidden after the colors are stored.
     */
    private void applyLoadedColors(StyleState state, List colors, PerfectStylePaletteAdapter.PaletteItem entry) {
        // The colours go into the state before it is stored, so the entry never holds the state
        // without them.
        state.setTemplateColors(colors);
        entry.setStyle(state);
        this.hideColorPanel();
    }

    /**
     * Never returns null: with no selection the shared EMPTY state is returned instead of a copy.
     */
    public @NonNull StyleState currentStyle() {
        PerfectStylePaletteAdapter.PaletteItem entry = this.currentItem();
        StyleState state;
        if (entry != null) {
            state = entry.copyStyle();
        } else {
            state = StyleState.EMPTY;
        }

        return state;
    }

    /**
     * Hides the root and also the colour widgets and seek bar, which tells the visibility
     * listener; showPanel only shows the root again.
     */
    public void hidePanel() {
        this.setPanelVisibility(View.INVISIBLE);
        this.applyVisibility(View.INVISIBLE);
    }

    public boolean isVisible() {
        return this.getRoot().getVisibility() == View.VISIBLE;
    }

    public void showPanel() {
        this.setPanelVisibility(View.VISIBLE);
    }

    /**
     * Does nothing without a listener or a selected entry.
     */
    public final void notifySave() {
        PerfectStylePaletteAdapter.PaletteItem entry = this.currentItem();
        if (this.saveListener != null && entry != null) {
            this.saveListener.onSave(entry.copyStyle());
        }

    }

    /**
     * fromUser and finished are passed through unchanged from the seek bar callback.
     */
    public final void notifyStyleChanged(boolean fromUser, boolean finished) {
        PerfectStylePaletteAdapter.PaletteItem entry = this.currentItem();
        if (this.styleChangeListener != null && entry != null) {
            this.styleChangeListener.onStyleChanged(entry.copyStyle(), fromUser, finished);
        }

    }

    public void notifyColors(List<ColorData> colors) {
        this.styleListener.onColors(colors);
    }

    /**
     * Follows the same merge rules as StyleState.replaceColors, so with a sub type only the
     * selected slots change.
     */
    public final void updateSelectedColors(List<ColorData> colors) {
        PerfectStylePaletteAdapter.PaletteItem entry = this.currentItem();
        if (entry != null) {
            StyleState state = entry.copyStyle();
            state.replaceColors(colors);
            entry.setStyle(state);
        }
    }

    /**
     * Returns null when there is no adapter or when the first selected position is negative or not
     * below the item count.
     */
    public final @Nullable PerfectStylePaletteAdapter.PaletteItem currentItem() {
        PerfectStylePaletteAdapter.PaletteItem entry;
        if (this.paletteAdapter == null) {
            entry = null;
        } else {
            int position = this.paletteAdapter.getFirstSelectedPosition();
            if (position >= 0 && position < this.paletteAdapter.getItemCount()) {
                entry = this.paletteAdapter.getSelectedItem();
            } else {
                entry = null;
            }
        }

        return entry;
    }

    /**
     * The container and the seek bar always change together, and the listener hears of it
     * afterwards; both widgets must already exist, which the constructor order ensures.
     */
    public final void applyVisibility(int visibility) {
        this.widgetsContainer.setVisibility(visibility);
        this.seekBarUnit.applyVisibility(visibility);
        if (this.visibilityListener != null) {
            this.visibilityListener.onVisibilityChanged(visibility);
        }

    }

    public final void setupShimmerSwitch() {
        this.shimmerSwitcher = this.getRoot().findViewById(R.id.shimmerSwitcher);
        this.shimmerSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch's activated state is the source of the new shimmer flag, so each
                // click inverts whatever is shown now.
                boolean shimmer = !view.isActivated();
                StyleManager.this.shimmerSwitcher.setActivated(shimmer);
                StyleManager.this.updateShimmer(shimmer);
                StyleManager.this.notifySave();
            }
        });
    }

    /**
     * The colour adapter switches variant even with no selected entry; colorAdapter must not be
     * null.
     */
    public final void updateShimmer(boolean shimmer) {
        PerfectStylePaletteAdapter.PaletteItem entry = this.currentItem();
        StyleState state;
        if (entry != null) {
            state = entry.copyStyle();
            state.applyShimmer(shimmer);
            entry.setStyle(state);
        }

        this.colorAdapter.selectVariant(shimmer);
    }

    public void hideColorPanel() {
        this.applyVisibility(View.INVISIBLE);
    }

    /**
     * If the activity is not alive, setupColorAdapter keeps the old adapter and the recycler is
     * rebound to it.
     */
    public void refresh() {
        this.setupColorAdapter();
        this.setupRecycler();
    }

    public final void setupColorAdapter() {
        FragmentActivity activity = this.activityHost.getActivity();
        // A new adapter is built only when the activity is reported alive.
        if (HangupListeners.activityAlive(activity).get()) {
            this.colorAdapter = new EyeShadowColorAdapter(activity, this.plainDrawable, this.shineDrawable);
            // The click handler is registered only for the COLOR view type and always returns true
            // after storing the colour and notifying save.
            this.colorAdapter.setClickAction(EyeShadowColorAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.ClickPredicate() {
                @Override
                public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                    final int position = holder.getAdapterPosition();
                    StyleManager.this.colorAdapter.setSelectedPosition(position);
                    EyeShadowColorAdapter.ColorItem colorItem = StyleManager.this.colorAdapter.getItem(position);
                    PerfectStylePaletteAdapter.PaletteItem entry = StyleManager.this.currentItem();
                    if (entry != null) {
                        StyleState state = entry.copyStyle();
                        // Only the colour in the slot that the style's index resolves to gets the
                        // new colour id.
                        state.setSelectedColorId(colorItem.getColorId());
                        entry.setStyle(state);
                    }

                    StyleManager.this.notifySave();
                    return true;
                }
            });
        }

    }

    public final void setupCloseButton() {
        this.closeButton = this.root.findViewById(R.id.colorCloseBtn);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StyleManager.this.closePalette();
            }
        });
    }

    public final void setupRecycler() {
        // The recycler is looked up again on each call, so refresh rebinds it to whichever adapter
        // is current.
        this.colorRecycler = this.getRoot().findViewById(R.id.colorRecyclerView);
        this.colorRecycler.setAdapter(this.colorAdapter);
    }

    /**
     * Progress is written as the intensity of the current slot before the style-change listener is
     * told; with no selection the write is skipped and notifyStyleChanged does nothing.
     */
    public final void createSeekBarUnit(View view) {
        this.seekBarUnit = new SeekBarUnit.FirstSeekBarUnit(view) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean finished) {
                PerfectStylePaletteAdapter.PaletteItem entry = StyleManager.this.currentItem();
                StyleState state;
                if (entry != null) {
                    state = entry.copyStyle();
                    state.setIntensity(progress);
                    entry.setStyle(state);
                }

                StyleManager.this.notifyStyleChanged(fromUser, finished);
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || StyleManager.this.busy;
            }
        };
        // The seek bar gets an action for the edit activity that carries the PROCESSING busy
        // message.
        Action busyAction = UiActions.forEditActivity(this.activityHost).withMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId).build();
        this.seekBarUnit.setCallback(busyAction);
        // When the console SKU downloader is enabled, the seek bar starts collapsed.
        if (SkuDownloader.ConsoleSkuDownloader.isConsoleEnabled()) {
            this.seekBarUnit.collapse();
        }

    }

    public final void findWidgets() {
        this.widgetsContainer = this.getRoot().findViewById(R.id.colorWidgets);
    }

    public SeekBarUnit getSeekBarUnit() {
        return this.seekBarUnit;
    }

    public final View getRoot() {
        return this.root;
    }

    /**
     * Applies slot indices and colour lists from outside to the selected entry through the
     * enclosing manager.
     */
    public final class StyleListener {
        public StyleListener() {
        }

        /**
         * Same widget sync as applyColorSelection, but it leaves visibility, scrolling, index
         * clearing and valueListener untouched.
         */
        public void onProgress(int index) {
            PerfectStylePaletteAdapter.PaletteItem entry = StyleManager.this.currentItem();
            if (entry != null) {
                StyleState state = entry.copyStyle();
                state.setIndex(index);
                entry.setStyle(state);
                StyleManager.this.colorAdapter.selectVariant(state.isShimmer());
                StyleManager.this.shimmerSwitcher.setActivated(state.isShimmer());
                StyleManager.this.seekBarUnit.setProgressValue(state.getIntensity());
                int position = StyleManager.this.colorAdapter.indexOfColor(state.getColorId());
                StyleManager.this.colorAdapter.setSelectedPosition(position);
            }
        }

        public void onColors(List<ColorData> colors) {
            PerfectStylePaletteAdapter.PaletteItem entry = StyleManager.this.currentItem();
            if (entry != null) {
                // This copy is taken before updateSelectedColors so that its index can pick the
                // replacement item.
                StyleState state = entry.copyStyle();
                StyleManager.this.updateSelectedColors(colors);
                int position = StyleManager.this.colorAdapter.getFirstSelectedPosition();
                if (position >= 0) {
                    List colorsCopy = Lists.newArrayList(colors);
                    // The replacement uses the raw index into the new list, not resolveIndex. For
                    // example, index 2 picks the third of the given colours, so the index must lie
                    // between 0 and colors.size() - 1.
                    StyleManager.this.colorAdapter.replaceAt(position, new EyeShadowColorAdapter.ColorItem((ColorData)colorsCopy.get(state.getIndex())));
                    StyleManager.this.colorAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Called from the seek bar path with the selected entry's style.
     */
    public interface StyleChangeListener {
        void onStyleChanged(StyleState state, boolean fromUser, boolean finished);
    }

    /**
     * Receives the visibility value given to applyVisibility.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    public interface ItemClickListener {
        void onItemClick(View view, PerfectStylePaletteAdapter.PaletteItem entry);
    }

    /**
     * Receives the slot index given to applyColorSelection.
     */
    public interface ValueListener {
        void onValueChanged(int index);
    }

    /**
     * Receives the selected entry's style after shimmer or colour clicks.
     */
    public interface SaveListener {
        void onSave(StyleState state);
    }

    /**
     * Holds one ColorData per slot for a palette item; index -1 means no slot is chosen. The
     * colour list object itself is final and is refilled in place by copyColors.
     */
    public static final class StyleState {
        /**
         * Built from PaletteItem.EMPTY, so its colour list stays empty. For example,
         * EMPTY.getIntensity() resolves index -1, the list lookup throws, a diagnostic is logged,
         * and the intensity of new ColorData(0) is returned.
         */
        public static final StyleState EMPTY = new StyleState(PaletteItem.EMPTY, PaletteItem.EMPTY);
        /** The adapter's name for the empty style. */
        public static final StyleState DEFAULT = EMPTY;
        public final List<ColorData> colors = new ArrayList();
        public final PaletteItem rootItem;
        public final PaletteItem paletteItem;
        public int index;

        /**
         * Starts with no chosen slot. A non-empty item's palette colours are copied in, and a null
         * colour list fails the check.
         */
        public StyleState(PaletteItem rootItem, PaletteItem paletteItem) {
            this.rootItem = rootItem;
            this.paletteItem = paletteItem;
            this.index = -1;
            if (paletteItem != PaletteItem.EMPTY) {
                this.copyColors(Preconditions2.checkNotNull(((YMKPrimitiveData.PaletteData)paletteItem.getData()).getColors()));
            }

        }

        /**
         * Takes the index and colours from source but the items given here, which is how the
         * manager swaps a style's palette item.
         */
        public StyleState(PaletteItem rootItem, PaletteItem paletteItem, StyleState source) {
            this.rootItem = rootItem;
            this.paletteItem = paletteItem;
            this.index = source.getIndex();
            this.copyColors(source.copyColorList());
        }

        public StyleState(StyleState source) {
            this(source.getRootItem(), source.getPaletteItem(), source);
        }

        /** Back to no chosen colour and the palette's own colours. */
        public final void reset() {
            this.index = -1;
            if (this.paletteItem != PaletteItem.EMPTY) {
                this.copyColors(Preconditions2.checkNotNull(((YMKPrimitiveData.PaletteData)this.paletteItem.getData()).getColors()));
            }
        }

        public final List<ColorData> getColors() {
            return this.colors;
        }

        /** The SKU item the style's colours come from. */
        public final PaletteItem getSkuItem() {
            return this.paletteItem;
        }

        /**
         * Clears before reading, so source must be a different list from this.colors, or the state
         * would end up empty.
         */
        public final void copyColors(List<ColorData> source) {
            this.colors.clear();
            Iterator iterator = source.iterator();

            while(iterator.hasNext()) {
                ColorData color = (ColorData)iterator.next();
                this.colors.add(new ColorData(color));
            }

        }

        // With a sub type, the new colors only replace the slots listed in the selected indices.
        public final void replaceColors(List<ColorData> newColors) {
            if (TextUtils.isEmpty(this.paletteItem.getSubType())) {
                this.copyColors(newColors);
            } else {
                // With colours [a,b,c,d], selected indices [1,3] and new colours [x,y], slot 1
                // becomes x and slot 3 becomes y. Pairs with an out-of-range slot or missing new
                // colour are skipped.
                List merged = new ArrayList(this.colors);
                List indices = this.paletteItem.getSelectedIndices();

                for(int i = 0; i < indices.size(); ++i) {
                    if ((Integer)indices.get(i) < this.colors.size() && i < newColors.size()) {
                        merged.set((Integer)indices.get(i), newColors.get(i));
                    }
                }

                this.copyColors(merged);
            }

        }

        public final void applyShimmer(boolean shimmer) {
            this.currentColor().setShimmer(shimmer);
            // A shimmer level of 100 goes with shimmer on and 0 with it off. If currentColor falls
            // back, each call gets a fresh detached colour and the change is lost.
            this.currentColor().setShimmerLevel(shimmer ? 100 : 0);
        }

        // Maps the index through the selected indices when the palette has a sub type.
        public int resolveIndex() {
            int resolved;
            // With selected indices [2,5], index 1 resolves to 5; an index of 3 (out of range) or
            // a palette with no sub type keeps the index as it is.
            if (!TextUtils.isEmpty(this.paletteItem.getSubType()) && this.index >= 0 && this.index < this.paletteItem.getSelectedIndices().size()) {
                resolved = (Integer)this.paletteItem.getSelectedIndices().get(this.index);
            } else {
                resolved = this.index;
            }

            return resolved;
        }

        /**
         * Without a sub type, this returns a Guava transformed view over all colours; with one, it
         * returns a new list of the selected slots in their listed order, skipping any slot past
         * the end.
         */
        public List<Integer> intensities() {
            List result;
            if (TextUtils.isEmpty(this.paletteItem.getSubType())) {
                result = Lists.transform(this.colors, StyleManager.StyleState::intensityOf);
            } else {
                result = new ArrayList();
                Iterator iterator = this.paletteItem.getSelectedIndices().iterator();

                while(iterator.hasNext()) {
                    Integer colorIndex = (Integer)iterator.next();
                    if (colorIndex < this.colors.size()) {
                        result.add(this.colors.get(colorIndex).getIntensity());
                    }
                }
            }

            return result;
        }

        /**
         * Any failure, such as index -1 or an index past the end, is logged with the palette id
         * and sizes, and a new ColorData(0) is returned that is not part of colors.
         */
        public final ColorData currentColor() {
            ColorData color;
            try {
                color = this.colors.get(this.resolveIndex());
            } catch (Throwable throwable) {
                YmkDatabase.logDiagnostics();
                Log.wtf("Eyeshadow#PerfectStyleUnit", "paletteHolder id:" + this.paletteItem.getPaletteId() + ", index:" + this.index + ", makeupColors.size():" + this.colors.size(), throwable);
                color = new ColorData(0);
            }

            return color;
        }

        public List<ColorData> copyColorList() {
            ArrayList result = new ArrayList();
            Iterator iterator = this.colors.iterator();

            while(iterator.hasNext()) {
                ColorData color = (ColorData)iterator.next();
                result.add(new ColorData(color));
            }

            return result;
        }

        /**
         * With a sub type, the result holds the state's own ColorData objects rather than new
         * ones.
         */
        public List<ColorData> selectedColors() {
            List result;
            int colorIndex;
            if (TextUtils.isEmpty(this.paletteItem.getSubType())) {
                result = this.copyColorList();
            } else {
                result = new ArrayList();
                Iterator iterator = this.paletteItem.getSelectedIndices().iterator();

                while(iterator.hasNext()) {
                    colorIndex = (Integer)iterator.next();
                    if (colorIndex < this.colors.size()) {
                        result.add(this.colors.get(colorIndex));
                    }
                }
            }

            return result;
        }

        /**
         * The list is rebuilt and refilled through copyColors; with index -1 no slot matches, so
         * every colour is only rewrapped.
         */
        public final void setSelectedColorId(int colorId) {
            ArrayList updated = new ArrayList();

            for(int i = 0; i < this.colors.size(); ++i) {
                ColorData color = this.colors.get(i);
                if (this.resolveIndex() == i) {
                    color = new ColorData(color, colorId);
                }

                updated.add(new ColorData(color));
            }

            this.copyColors(updated);
        }

        /**
         * The intensity is changed in place on the slot's ColorData, or on the detached fallback
         * when the index is invalid.
         */
        public final void setIntensity(int intensity) {
            this.currentColor().setIntensity(intensity);
        }

        /**
         * With a sub type, the selected slots are passed as a new list holding the state's own
         * objects, so any in-place change applyTemplateColors makes reaches colors.
         */
        public final void setTemplateColors(List<Integer> templateColors) {
            if (TextUtils.isEmpty(this.paletteItem.getSubType())) {
                EyeShadowPanel.applyTemplateColors(this.colors, templateColors);
            } else {
                ArrayList selected = new ArrayList();
                Iterator iterator = this.paletteItem.getSelectedIndices().iterator();

                while(iterator.hasNext()) {
                    Integer colorIndex = (Integer)iterator.next();
                    if (colorIndex < this.colors.size()) {
                        selected.add(this.colors.get(colorIndex));
                    }
                }

                EyeShadowPanel.applyTemplateColors(selected, templateColors);
            }

        }

        /**
         * Used by intensities() through Lists.transform, where a null colour fails the check.
         */
        private static Integer intensityOf(@Nullable ColorData color) {
            return Preconditions2.checkNotNull(color).getIntensity();
        }

        public PaletteItem getRootItem() {
            return this.rootItem;
        }

        /**
         * This getter, getIntensity and isShimmer all read through currentColor(), so with no
         * chosen slot they log and report the fallback colour's values.
         */
        public final int getColorId() {
            return this.currentColor().getColorId();
        }

        public int getIndex() {
            return this.index;
        }

        public final int getIntensity() {
            return this.currentColor().getIntensity();
        }

        public PaletteItem getPaletteItem() {
            return this.paletteItem;
        }

        public final boolean isShimmer() {
            return this.currentColor().isShimmer();
        }

        /**
         * -1 is the no-slot value that the constructors and reset also use.
         */
        public void clearIndex() {
            this.index = -1;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
