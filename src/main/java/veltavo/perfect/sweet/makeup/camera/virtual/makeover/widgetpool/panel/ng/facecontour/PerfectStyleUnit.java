/*
 * Drives the face-contour palette panel: a horizontal row of slots, where slot 0 is a cover that
 * clears the selection and each later slot wraps a two-color chooser bound to one palette, plus a
 * recycler list of colors. buildSlotsAsync rebuilds the row and delivers each palette's colors on
 * the main thread. activate marks one slot and scrolls to it, and activeIndex is the shared cursor
 * that most methods read through currentSlot. Recommended intensities per highlight and contour
 * layer live in contourColors; loadContourAsync fills them from pattern masks and saves them to
 * the session, and they are copied into a palette's colors by list position. Clicks on a chooser
 * color, a list color, a slot cover or the clear slot update the palette state, re-apply colors to
 * the chooser and notify the registered listeners.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facecontour;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.PfCommons;
import app.colorlist.SelectableAdapter;
import app.editflow.Session;
import app.ids.YmkDatabase;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ViewAnimationUtils;

import chooser.ColorChooser;

import com.torletro.youcammakeup.jniproxy.UIRecommendFaceContour;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;

import checks.Preconditions2;

import rx.CompletableObservers;
import rx.ErrorConsumers;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;

import schedulers.SchedulerProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The logic unit to handle the perfect style panel.
 */
public final class PerfectStyleUnit {
    /**
     * These positions index both mask lists and a two-color palette's colors. With the enum order
     * HIGHLIGHT, CONTOUR they are 0 and 1, so reordering the enum changes which mask and which
     * color each layer reads.
     */
    public static final int HIGHLIGHT_INDEX = ContourColorType.HIGHLIGHT.ordinal();
    public static final int CONTOUR_INDEX = ContourColorType.CONTOUR.ordinal();
    /**
     * Holds the perfectStyleWidgets child of the view passed to the constructor, not that view
     * itself; every view lookup in this class goes through it.
     */
    public final View root;
    public final EditViewActivity.EditActivityHost host;
    /**
     * Chooses the layer for single-color palettes: HIGHLIGHT maps to the HIGHLIGHT list and any
     * other value maps to CONTOUR.
     */
    public final ItemSubType subType;

    /**
     * Both drawables go to the color adapter and to every chooser built by createChooser, as the
     * selected and default backgrounds.
     */
    public final Drawable shineDrawable;
    public final Drawable plainDrawable;
    /**
     * Per layer, a list of intensities indexed by position in the recycler's color list; for
     * example contourColors.get(CONTOUR).get(3) is the value used when the fourth list color is
     * applied to the contour color.
     */
    public final Map<ContourColorType, List<Integer>> contourColors = new EnumMap<>(ContourColorType.class);

    // Color slot chooser.
    public HorizontalScrollView chooserScroll;
    /**
     * First child of chooserScroll; child 0 is the cover view and children 1 onward are the
     * inflated chooser views, in the same order as slots.
     */
    public ViewGroup chooserContainer;
    public View colorWidgets;
    public FaceContourColorAdapter colorAdapter;
    public RecyclerView colorRecycler;
    public PaletteListener paletteListener;
    /**
     * Called without a null check from ColorSelectionListener, so it must be set before any
     * chooser color is selected.
     */
    public IntensityListener intensityListener;
    public ApplyCallback applyCallback;
    public VisibilityListener visibilityListener;
    /**
     * Called without a null check from clearClickListener, so it must be set before the cover slot
     * can be clicked.
     */
    public ClearListener clearListener;
    public FlowGuard flowGuard;

    /**
     * Index 0 is always the CoverSlot; index i above 0 is the ChooserSlot for paletteItems[i - 1]
     * and matches child i of chooserContainer, which scrollToChild relies on.
     */
    public final List<ColorSlot> slots = new ArrayList<>();


    /**
     * -1 means no slot is active, 0 means the cover slot, and any larger value is a chooser slot.
     */
    public int activeIndex = -1;
    /**
     * Written by ColorSelectionListener and read only by getVisibleSubType.
     */
    public ItemSubType currentSubType;
    /**
     * The init calls depend on their order: initChooserContainer reads chooserScroll set by
     * initChooser, and initRecycler attaches the adapter built by initColorAdapter.
     */
    public PerfectStyleUnit(EditViewActivity.EditActivityHost host, View root, ItemSubType subType){
        this.host = host;
        this.root = root.findViewById(R.id.perfectStyleWidgets);
        Resources resources = root.getResources();
        shineDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);
        plainDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color);

        initChooser();
        initChooserContainer();
        initColorAdapter();
        initRecycler();
        // Assigned after the init calls; the click predicate built in initColorAdapter reads
        // subType only when a list color is clicked, by which time it is set.
        this.subType = subType;
    }

    /**
     * Builds the list adapter and its click rule. Clicking the already selected position does
     * nothing. Otherwise the click selects that position, passes the item's color id to
     * setIntensityAtSelected, then sets the selected intensity from contourColors: a single-color
     * item reads the subType layer, and otherwise the layer is chosen by the active palette's
     * selected color index, 0 for HIGHLIGHT and 1 for CONTOUR. For example, with color 1 selected,
     * clicking position 4 uses contourColors.get(CONTOUR).get(4), or 0 when that list is empty.
     * The colors are then re-applied and the listener is told without a reset.
     */
    public final void initColorAdapter() {
        colorAdapter = new FaceContourColorAdapter(host.getActivity(), plainDrawable, shineDrawable);
        colorAdapter.setClickAction(FaceContourColorAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                int selectedPos = holder.getAdapterPosition();
                if (selectedPos == colorAdapter.getFirstSelectedPosition()) {
                    return true;
                }
                colorAdapter.setSelectedPosition(selectedPos);
                FaceContourColorAdapter.ColorItem selectedItem = colorAdapter.getItem(selectedPos);

                currentSlot().getPalette().setIntensityAtSelected(selectedItem.getColorId());
                List<Integer> contour = selectedItem.getColorList().size() < 2 ?
                        contourColors.get(subType == ItemSubType.HIGHLIGHT ? ContourColorType.HIGHLIGHT : ContourColorType.CONTOUR) :
                        contourColors.get(ContourColorType.values()[slots.get(activeIndex).getPalette().getSelectedIndex()]);
                int newIntensity = CollectionUtils.isEmpty(contour) ? 0 : contour.get(selectedPos);
                currentSlot().getPalette().setSelectedIntensity(newIntensity);

                applyCurrentColors();
                notifyPaletteListener(false);

                return true;
            }
        });
        // Reads the face-contour color list on the database query scheduler and hands it to
        // applyColorList on the main thread; the subscription joins the host's disposables and
        // errors are only logged.
        host.getDisposables().add(Single.fromCallable(PerfectStyleUnit::loadFaceContourColors).subscribeOn(YmkDatabase.queryScheduler).observeOn(SchedulerProvider.mainThread()).subscribe(this::applyColorList, ErrorConsumers.errorLogger));
    }

    public final void initRecycler() {
        // Requires colorAdapter to exist already, so this must follow initColorAdapter.
        colorRecycler = getRoot().findViewById(R.id.colorRecyclerView);
        colorRecycler.setAdapter(colorAdapter);
    }

    public final void initChooser() {
        chooserScroll = getRoot().findViewById(R.id.chooserWidgets);
        colorWidgets = getRoot().findViewById(R.id.colorWidgets);

        View closeBtn = getRoot().findViewById(R.id.colorWidgetsCloseBtn);
        // Closing the color panel re-activates the current index, which clears every slot flag,
        // marks that slot again and scrolls back to it, and then hides the panel.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate(activeIndex);
                setColorPanelVisibility(View.INVISIBLE);
            }
        });
    }

    public final void initChooserContainer() {
        chooserContainer = (ViewGroup) chooserScroll.getChildAt(0);
    }

    /**
     * Replaces the whole map rather than merging, using the result of copyStateMap; a null map is
     * rejected by checkNotNull.
     */
    public void setContourIntensities(@NonNull Map<ContourColorType, List<Integer>> contourColors) {
        Preconditions2.checkNotNull(contourColors, "Intensity map can not be null!!!");
        this.contourColors.clear();
        this.contourColors.putAll(FaceContourPanel.ContourColorState.copyStateMap(contourColors));
    }

    public final boolean hasIntensity(ContourColorType type, int index) {
        // True only when the map is non-empty, the index is not -1, and the type's list exists and
        // is longer than the index; for a list of 5, index 4 passes and index 5 fails. The fill
        // methods use it to guard their get calls.
        return !contourColors.isEmpty() && index != -1 && contourColors.get(type) != null && Preconditions2.requireNonNull(contourColors.get(type)).size() > index;
    }

    /**
     * Fills in the recommended highlight and contour intensities unless both are already present.
     */
    public final void fillContourColors(List<YMKPrimitiveData.Mask> masks, List<ColorData> currentColorData) {
        // As soon as either list is missing or empty, both lists are recomputed and replace the
        // existing ones.
        if (!CollectionUtils.isEmpty(contourColors.get(ContourColorType.HIGHLIGHT)) && !CollectionUtils.isEmpty(contourColors.get(ContourColorType.CONTOUR))) {
            return;
        }
        // A default-constructed recommendation is used for any layer whose mask index is past the
        // end of the list.
        UIRecommendFaceContour emptyPerfectStyle = new UIRecommendFaceContour();
        UIRecommendFaceContour highlightStyle = emptyPerfectStyle;
        // Mask 0 is the highlight mask and mask 1 the contour mask; applyLoadedPair calls this
        // only with more than one mask, so both branches run there.
        if (masks.size() > HIGHLIGHT_INDEX) {
            YMKPrimitiveData.Mask highlightMask = masks.get(HIGHLIGHT_INDEX);
            highlightStyle = VenusHelper.getInstance().recommendFaceContour(highlightMask, currentColorData);
        }
        UIRecommendFaceContour contourStyle = emptyPerfectStyle;
        if (masks.size() > CONTOUR_INDEX) {
            YMKPrimitiveData.Mask contourMask = masks.get(CONTOUR_INDEX);
            contourStyle = VenusHelper.getInstance().recommendFaceContour(contourMask, currentColorData);
        }

        // Copies into fresh lists so that the map holds its own lists rather than the ones the
        // recommendation returned.
        List<Integer> highlightIntensities = new ArrayList<>();
        for (int i = 0; i < highlightStyle.getIntensities().size(); i++) {
            highlightIntensities.add(highlightStyle.getIntensities().get(i));
        }
        List<Integer> contourIntensities = new ArrayList<>();
        for (int i = 0; i < contourStyle.getIntensities().size(); i++) {
            contourIntensities.add(contourStyle.getIntensities().get(i));
        }
        contourColors.put(ContourColorType.HIGHLIGHT, highlightIntensities);
        contourColors.put(ContourColorType.CONTOUR, contourIntensities);
    }

    /**
     * Fills only the subType layer from the first mask; the caller guarantees at least one mask.
     * An existing but empty list is appended to in place, while a missing one is created.
     */
    public final void fillSingleContour(List<YMKPrimitiveData.Mask> masks, List<YMKPrimitiveData.ColorData> currentColors) {
        if (!CollectionUtils.isEmpty(contourColors.get(subType == ItemSubType.HIGHLIGHT ? ContourColorType.HIGHLIGHT : ContourColorType.CONTOUR))) {
            return;
        }
        YMKPrimitiveData.Mask mask = masks.get(0);
        UIRecommendFaceContour perfectStyle = VenusHelper.getInstance().recommendFaceContour(mask, currentColors);
        List<Integer> intensities = contourColors.get(subType == ItemSubType.HIGHLIGHT ? ContourColorType.HIGHLIGHT : ContourColorType.CONTOUR);
        if (intensities == null) {
            intensities = new ArrayList<>();
        }
        for (int i = 0; i < perfectStyle.getIntensities().size(); i++) {
            intensities.add(perfectStyle.getIntensities().get(i));
        }
        contourColors.put(subType == ItemSubType.HIGHLIGHT ? ContourColorType.HIGHLIGHT : ContourColorType.CONTOUR, intensities);
    }

    /**
     * Activates the slot whose colors are nearest to the contour layers and fills in its default intensities.
     */
    public void selectForType(boolean bothLayers) {
        // activate must run before applyIntensityDefaults, because the defaults are written into
        // whichever slot currentSlot returns.
        int index = findContourIndex(bothLayers);
        activate(index);
        applyIntensityDefaults();
    }

    /**
     * Collects the colors of the palettes that fit the given layers and adds those palettes to {@code slots}.
     */
    public static Collection<ColorData> collectColorData(@NonNull Collection<ColorSlot> slots, @NonNull List<ColorSlot> contourPalettes, List<Integer> contourIndex) {
        // Starts at index 1 to skip the cover slot. A single-color palette matches only when one
        // layer is wanted. A palette matches for two or more layers when it has at least that many
        // colors, and then it adds its HIGHLIGHT and CONTOUR colors. Other palettes are skipped,
        // and an empty palette throws. Example: with two layers and palettes 1 to 3 holding 2, 1
        // and 2 colors, four colors are returned and slots 1 and 3 are added to the output.
        Preconditions2.checkNotNull(contourPalettes, "contour palettes is null");
        Collection<ColorData> colors = new ArrayList<>();

        for (int i = 1; i < contourPalettes.size(); i++) {
            ColorSlot slot = contourPalettes.get(i);
            List<ColorData> colorList = slot.getPalette().copyColors();
            if (colorList.isEmpty()) {
                throw new IllegalArgumentException("palette makeup color is empty");
            } else if (colorList.size() == 1 && contourIndex.size() == 1) {
                // The output slots and colors grow in step, so the k-th matched slot owns one
                // entry, or the pair 2k and 2k+1, in the color list.
                colors.add(new ColorData(colorList.get(0)));
                slots.add(contourPalettes.get(i));
            } else if (contourIndex.size() <= colorList.size() && contourIndex.size() > 1) {
                colors.add(new ColorData(colorList.get(PerfectStyleUnit.ContourColorType.HIGHLIGHT.ordinal())));
                colors.add(new ColorData(colorList.get(PerfectStyleUnit.ContourColorType.CONTOUR.ordinal())));
                slots.add(contourPalettes.get(i));
            }
        }
        return colors;
    }

    public final int findContourIndex(boolean bothLayers) {
        // Holds layer ordinals from Mask.FaceContourLayerType. Its size decides which palettes
        // collectColorData accepts, and the list itself goes to findNearestContours.
        List<Integer> contourIndex = new ArrayList<>();
        if (bothLayers) {
            contourIndex.add(YMKPrimitiveData.Mask.FaceContourLayerType.CONTOUR.ordinal());
            contourIndex.add(YMKPrimitiveData.Mask.FaceContourLayerType.HIGHLIGHT.ordinal());
        } else if (subType == ItemSubType.CONTOUR) {
            contourIndex.add(YMKPrimitiveData.Mask.FaceContourLayerType.CONTOUR.ordinal());
        } else {
            contourIndex.add(YMKPrimitiveData.Mask.FaceContourLayerType.HIGHLIGHT.ordinal());
        }

        List<ColorSlot> validSlots = new ArrayList<>();
        List<ColorData> currentColors = (List<ColorData>) collectColors(validSlots, contourIndex);
        List<Integer> nearestContourIndex;
        try {
            // If findNearestContours rejects the input, index 0 is returned, so the caller
            // activates the cover slot.
            nearestContourIndex = VenusHelper.getInstance().findNearestContours(validSlots.size(), contourIndex.size(), currentColors, contourIndex);
        } catch (IllegalArgumentException e) {
            return 0;
        }

        // The first result is a position in validSlots; indexOf maps that slot back to its index
        // in slots.
        ColorSlot nearestSlot = validSlots.get(nearestContourIndex.get(0));
        return slots.indexOf(nearestSlot);
    }

    /**
     * Activates the slot at the given index and fills in its default intensities.
     */
    public void selectPalette(int index) {
        activate(index);
        applyIntensityDefaults();
    }

    /**
     * Clears every flag first so that at most one slot stays marked. activeIndex is stored even
     * when slots is empty or the index is -1, which is how deselect leaves nothing active. Indexes
     * other than -1 are not range-checked.
     */
    public final void activate(int index) {
        clearSelectionFlags();
        activeIndex = index;
        if (!slots.isEmpty() && index > -1) {
            slots.get(index).setActivated(true);
            scrollToChild(index);
        }
    }

    @NonNull
    public PaletteState currentPaletteCopy() {
        // Returns a new PaletteState carrying the current item, selected index and a copy of its
        // colors.
        return new PaletteState(currentSlot().getPalette());
    }

    public void scrollToActive() {
        if (activeIndex > -1) {
            scrollToChild(activeIndex);
        }
    }

    public final void scrollToChild(int childIndex) {
        View child = chooserContainer.getChildAt(childIndex);
        // Centers the child in the viewport: its left edge plus half its width, minus half the
        // scroll view's width. Example: left 300, width 100 and scroll width 400 give 300 + 50 -
        // 200 = 150.
        int offset = (int) (child.getLeft() + child.getWidth() * 0.5 - chooserScroll.getWidth() * 0.5);
        chooserScroll.smoothScrollTo(offset, 0);
    }

    @WorkerThread
    public static List<ColorData> loadFaceContourColors() {
        return PanelDataCenter.getSourceMasks(BeautyMode.FACE_CONTOUR);
    }

    public final void applyColorsAt(int index) {
        // The cover slot has no chooser, so it returns here.
        if (slots.get(index).getChooser() == null) {
            return;
        }
        slots.get(index).getChooser().applyColors(slots.get(index).getPalette().copyColors(), true);
    }

    /**
     * Looks up the list positions of the palette's highlight color (entry 0) and contour color
     * (entry 1). It leaves the colors unchanged if either is not in the list. Otherwise each
     * intensity comes from its layer at that position, or is 0 with a logged report when missing.
     * Example: highlight at position 2 and contour at 5 read HIGHLIGHT[2] and CONTOUR[5].
     */
    public final void fillPairIntensity(List<ColorData> colors) {
        int pos0 = colorAdapter.findPositionOfColor(colors.get(HIGHLIGHT_INDEX).getColor());
        int pos1 = colorAdapter.findPositionOfColor(colors.get(CONTOUR_INDEX).getColor());

        if (pos0 == -1 || pos1 == -1) {
            return;
        }
        if (!hasIntensity(ContourColorType.HIGHLIGHT, pos0) || !hasIntensity(ContourColorType.CONTOUR, pos1)) {
            Log.wtf("FaceContourPerfectStyleUnit", "all palettes: " + slots.size() + "activate index:" + activeIndex + ", activate paletteId: " + slots.get(activeIndex) + "makeup colors:" + colors.size() + ", colorAdapter size: " + colorAdapter.getItemCount(), new Throwable("contour recommended intensity invalid!"));
        }
        int intensity0 = hasIntensity(ContourColorType.HIGHLIGHT, pos0) ? Preconditions2.requireNonNull(contourColors.get(ContourColorType.HIGHLIGHT)).get(pos0) : 0;
        int intensity1 = hasIntensity(ContourColorType.CONTOUR, pos1) ? Preconditions2.requireNonNull(contourColors.get(ContourColorType.CONTOUR)).get(pos1) : 0;
        colors.get(HIGHLIGHT_INDEX).setIntensity(intensity0);
        colors.get(CONTOUR_INDEX).setIntensity(intensity1);
    }

    /**
     * Unlike the pair case, there is no early return for a color missing from the list: position
     * -1 fails hasIntensity, so the intensity becomes 0 and a report is logged.
     */
    public final void fillSingleIntensity(List<ColorData> colors) {
        ContourColorType contourColorType = subType == ItemSubType.HIGHLIGHT ? ContourColorType.HIGHLIGHT : ContourColorType.CONTOUR;
        int pos = colorAdapter.findPositionOfColor(colors.get(0).getColor());
        if (!hasIntensity(contourColorType, pos)) {
            Log.wtf("FaceContourPerfectStyleUnit", "all palettes: " + slots.size() + "activate index:" + activeIndex + ", activate paletteId: " + slots.get(activeIndex) + "makeup colors:" + colors.size() + ", colorAdapter size: " + colorAdapter.getItemCount(), new Throwable("contour recommended intensity invalid!"));
        }
        int intensity = hasIntensity(contourColorType, pos) ? Preconditions2.requireNonNull(contourColors.get(contourColorType)).get(pos) : 0;
        colors.get(0).setIntensity(intensity);
    }

    private void applyColorList(List<ColorData> colors) throws Exception {
        colorAdapter.setColors(colors);
    }

    /**
     * Works on a copy of the current slot's colors and writes it back with replaceColors; an empty
     * palette is left untouched. Fewer than two colors take the single-layer path, and otherwise
     * the pair path.
     */
    public void applyIntensityDefaults() {
        List<ColorData> colors = currentSlot().getPalette().copyColors();
        if (CollectionUtils.isEmpty(colors)) {
            return;
        }
        if (colors.size() < 2) {
            fillSingleIntensity(colors);
        } else {
            fillPairIntensity(colors);
        }
        currentSlot().getPalette().replaceColors(colors);
    }


    /**
     * Loads the pattern's masks and the face-contour colors together on the query scheduler, then
     * fills and saves the intensities on the main thread. Nothing happens until the returned
     * Completable is subscribed.
     */
    public Completable loadContourAsync(SkuUnit2.PatternItem pattern) {
        return Single.fromCallable(() -> loadMasksAndColors(pattern))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(SchedulerProvider.mainThread())
                .doOnSuccess(this::applyLoadedPair)
                .ignoreElement();
    }

    public static Pair loadMasksAndColors(SkuUnit2.PatternItem pattern) throws Exception {
        return Pair.create(PanelDataCenter.getMasksOf(pattern.getPattern().getId()), loadFaceContourColors());
    }

    /**
     * With more than one mask both layers are filled, and with exactly one only the subType layer.
     * With no masks the map is left as it is but is still saved.
     */
    private void applyLoadedPair(Pair pair) throws Exception {
        List<YMKPrimitiveData.Mask> masks = (List<YMKPrimitiveData.Mask>) pair.first;
        List<YMKPrimitiveData.ColorData> currentColors = (List<YMKPrimitiveData.ColorData>) pair.second;
        if (masks.size() > 1) {
            fillContourColors(masks, currentColors);
        } else if (!masks.isEmpty()) {
            fillSingleContour(masks, currentColors);
        }
        // Persist the current intensities.
        saveContourColors(this.contourColors);
    }

    public final void saveContourColors(Map<ContourColorType, List<Integer>> currentStateMap) {
        // Hands the given map to the face contour state of the current session; applyLoadedPair
        // passes the live contourColors field.
        StatusManager.getDefault().getCurrentSession().getFaceContourState().setIntensityMap(currentStateMap);
    }

    /**
     * Marks the slot and cover as inactive.
     */
    public final void clearSelectionFlags() {
        for (ColorSlot slot : slots) {
            slot.setActivated(false);
        }
    }

    /**
     * Resets the chooser and re-applies its colors unless the cover slot is active; the color
     * panel is hidden in every case.
     */
    public final void resetSelection() {
        if (activeIndex != 0) {
            currentSlot().getChooser().reset();
            applyCurrentColors();
        }
        setColorPanelVisibility(View.INVISIBLE);
    }

    /**
     * With no active slot, inflates a detached chooser view and wraps it in a new ChooserSlot with
     * an empty palette. Each such call builds a separate slot, and none is added to slots. Index 0
     * returns the CoverSlot, whose chooser is null.
     */
    public final ColorSlot currentSlot() {
        if (activeIndex == -1) {
            LayoutInflater inflater = LayoutInflater.from(getRoot().getContext());
            View view = inflater.inflate(R.layout.item_palette_color_chooser_face_contour, null);
            ColorChooser colorChooser = createChooser(view, activeIndex);
            return new ColorSlot.ChooserSlot(colorChooser);
        }
        return slots.get(activeIndex);
    }

    /**
     * getSelectedIntensity returns the selected entry's color value, which findPositionOfColor
     * turns into the list position to select.
     */
    public void selectColorIndex(int index) {
        currentSlot().getPalette().setSelectedIndex(index);
        int viewIndex = colorAdapter.findPositionOfColor(currentSlot().getPalette().getSelectedIntensity());
        colorAdapter.setSelectedPosition(viewIndex);
    }

    public void deselect() {
        activate(-1);
    }

    public boolean hasActiveSlot() {
        return activeIndex != -1;
    }

    public void hideAll() {
        setRootVisibility(View.INVISIBLE);
        setColorPanelVisibility(View.INVISIBLE);
    }


    /**
     * Intensities are written only when the list sizes match; for example, [30, 60] on two colors
     * sets color 0 to 30 and color 1 to 60. Otherwise the colors are written back unchanged.
     */
    public void updateIntensities(List<Integer> intensities) {
        List<ColorData> colors = currentSlot().getPalette().copyColors();
        if (!CollectionUtils.isEmpty(intensities) && !CollectionUtils.isEmpty(colors) && intensities.size() == colors.size()) {
            for (int i = 0; i < colors.size(); i++) {
                colors.get(i).setIntensity(intensities.get(i));
            }
        }
        currentSlot().getPalette().replaceColors(colors);
    }

    /**
     * Only a chooser slot (index above 0) has a chooser to reset; the cover and the no-selection
     * state skip that step.
     */
    public void reset() {
        setRootVisibility(View.VISIBLE);
        setChooserVisibility(View.VISIBLE);
        if (activeIndex > -1 && activeIndex != 0) {
            slots.get(activeIndex).getChooser().reset();
        }
        setColorPanelVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the chooser slots for the given palettes and loads their colors.
     */
    public Completable buildSlotsAsync(List<SkuUnit2.PaletteItem> paletteItems) {
        // Clearing and re-adding the cover keeps slots[0] as the CoverSlot, reusing the
        // container's first child.
        this.slots.clear();
        final int paletteSize = paletteItems.size();

        ColorSlot.CoverSlot cover = new ColorSlot.CoverSlot(chooserContainer.getChildAt(0));
        cover.view.setOnClickListener(clearClickListener);
        slots.add(0, cover);

        // If no inflater is available, only the cover slot remains and the returned Completable
        // finishes at once.
        LayoutInflater inflater = (LayoutInflater) PfCommons.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return Completable.complete();
        }

        // Drops every previously inflated chooser view after the cover so that container children
        // line up with the new slots.
        chooserContainer.removeViews(1, chooserContainer.getChildCount() - 1);
        // Runs from 1 to paletteSize inclusive; slot itemIndex is bound to paletteItems[itemIndex
        // - 1] by loadPaletteAt.
        for (int itemIndex = 1; itemIndex < paletteSize + 1; itemIndex++) {
            View chooserView = inflater.inflate(R.layout.item_palette_color_chooser_face_contour, chooserContainer, false);
            chooserContainer.addView(chooserView);
            ColorChooser chooser = createChooser(chooserView, itemIndex);
            ColorSlot.ChooserSlot slot = new ColorSlot.ChooserSlot(chooser);
            slot.cover.setOnClickListener(new PaletteClickListener(itemIndex));
            slots.add(slot);
        }

        // range(1, paletteSize) emits 1 through paletteSize; three palettes give 1, 2 and 3. The
        // inner loads run concurrently and the result finishes once all of them have. An empty
        // list finishes at once.
        return Observable.range(1, paletteSize)
                .flatMapCompletable(index -> loadPaletteAt(paletteItems, index));
    }

    /**
     * Loads the colors of the palette for the given slot index.
     */
    private CompletableSource loadPaletteAt(List<SkuUnit2.PaletteItem> paletteItems, Integer index) throws Exception {
        // Sets the slot's palette item and clears its selected index before the colors arrive, so
        // a selected-color lookup made during the load is not pointed at stale colors.
        final PaletteState paletteState = slots.get(index).getPalette();
        paletteState.setItem(paletteItems.get(index - 1));
        paletteState.setSelectedIndex(-1);
        // getData().getColors() runs on the calling thread when this method runs, since it is an
        // argument to Single.just; subscribeOn does not move that call.
        return Single.just(paletteItems.get(index - 1).getData().getColors())
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(SchedulerProvider.mainThread())
                .doOnSuccess(colors -> applyLoadedColors(paletteState, index, colors))
                .ignoreElement();
    }

    /**
     * Runs on the main thread; stores a copy of the loaded colors, then pushes them into the
     * slot's chooser.
     */
    private void applyLoadedColors(PaletteState paletteState, Integer paletteIndex, List<ColorData> colors) throws Exception {
        paletteState.replaceColors(colors);
        finishPalette(paletteIndex);
    }

    public final void finishPalette(int index) {
        // Index 0 is the cover, which has no chooser to reset or fill.
        if (index != 0) {
            slots.get(index).getChooser().reset();
            applyColorsAt(index);
        }
        setColorPanelVisibility(View.INVISIBLE);
    }

    public void selectPaletteItem(SkuUnit2.PaletteItem paletteItem, boolean toKind) {
        // Searches the chooser slots for a palette with the same guid. When none matches, toKind
        // falls back to slot 1, and otherwise to -1 (nothing active).
        String itemGuid = paletteItem.getGuid();
        int index = toKind ? 1 : -1;
        for (int ii = 1; ii < slots.size(); ++ii) {
            SkuUnit2.PaletteItem item = slots.get(ii).getPalette().getItem();
            if (itemGuid.equals(item.getGuid())) {
                index = ii;
                break;
            }
        }
        activate(index);
    }
    public void selectFirstPalette() {
        activate(1);
    }

    public void selectNone() {
        activate(0);
    }

    public void updateCurrentColors(Iterable<ColorData> colors) {
        currentSlot().getPalette().replaceColors(colors);
        applyCurrentColors();
    }


    /**
     * The colors are iterated twice, once in replaceColors and once here, so they must be an
     * Iterable that can be read more than once. When the list has a selection, the selected list
     * item takes the color at the palette's selected index.
     */
    public void setPaletteColors(Iterable<ColorData> colors) {
        updateCurrentColors(colors);

        if (colorAdapter.getFirstSelectedPosition() >= 0) {
            List<ColorData> colorList = Lists.newArrayList(colors);
            colorAdapter.getSelectedItem().setColorData(colorList.get(currentSlot().getPalette().getSelectedIndex()));
            colorAdapter.notifyDataSetChanged();
        }
    }

    public final void applyCurrentColors() {
        // The cover slot has no chooser, so it returns here.
        if (currentSlot().getChooser() == null) {
            return;
        }
        currentSlot().getChooser().applyColors(currentSlot().getPalette().copyColors(), true);
    }


    /**
     * The listener is notified on every call, even when the visibility does not change.
     */
    public final void setColorPanelVisibility(int visibility) {
        colorWidgets.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    public final void setRootVisibility(int visibility) {
        getRoot().setVisibility(visibility);
    }

    public final void setChooserVisibility(int visibility) {
        chooserScroll.setVisibility(visibility);
    }

    public boolean isRootVisible() {
        return getRoot().getVisibility() == View.VISIBLE;
    }


    /**
     * The listener receives a new PaletteState built from the current one. The flag is false after
     * a list click and true after slot or clear clicks.
     */
    public final void notifyPaletteListener(boolean resetColorAdapter) {
        if (paletteListener != null) {
            paletteListener.onPaletteChanged(new PaletteState(currentSlot().getPalette()), resetColorAdapter);
        }
    }



    public final View getRoot() {
        return root;
    }

    /**
     * True for any chooser slot; false for the cover and for no selection.
     */
    public boolean isPastFirstSlot() {
        return activeIndex > 0;
    }

    public Collection<ColorData> collectColors(Collection<ColorSlot> out, List<Integer> contourIndex) {
        return collectColorData(out, slots, contourIndex);
    }

    public boolean isFirstSlotActive() {
        return activeIndex == 0;
    }

    public ItemSubType getVisibleSubType() {
        // Returns null while the color panel is hidden.
        return colorWidgets.getVisibility() == View.VISIBLE ? this.currentSubType : null;
    }

    public void setPaletteListener(PaletteListener paletteListener) {
        this.paletteListener = paletteListener;
    }

    public void setIntensityListener(IntensityListener intensityListener) {
        this.intensityListener = intensityListener;
    }

    public void setApplyCallback(ApplyCallback applyCallback) {
        this.applyCallback = applyCallback;
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setClearListener(ClearListener clearListener) {
        this.clearListener = clearListener;
    }

    public void setFlowGuard(FlowGuard flowGuard) {
        this.flowGuard = flowGuard;
    }

    /**
     * Ignored until both layer lists exist. The new intensities go into the current palette, and
     * resetSelection then re-applies them and hides the color panel.
     */
    public void onIntensitiesChanged(SkuUnit2.PatternItem item, List<Integer> colorData) {
        if (colorData == null || contourColors.get(ContourColorType.HIGHLIGHT) == null ||contourColors.get(ContourColorType.CONTOUR) == null) {
            return;
        }
        currentSlot().getPalette().setIntensities(colorData);
        resetSelection();
    }

    /**
     * The palette item, its colors and the selected color index behind a chooser.
     */
    public final static class PaletteState {
        /**
         * Shared by every CoverSlot; each ChooserSlot starts from a copy of it, so chooser
         * palettes never share this instance.
         */
        public static final PaletteState EMPTY = new PaletteState(SkuUnit2.PaletteItem.NONE);
        public final List<ColorData> colors = new ArrayList<>();
        /**
         * -1 means no color is selected; selectedColor and the methods built on it require a valid
         * index first.
         */
        public int selectedIndex = -1;
        public SkuUnit2.PaletteItem item;

        public PaletteState(SkuUnit2.PaletteItem item) {
            this.item = item;
            this.selectedIndex = -1;
            replaceColors(this.item.getColors());
        }

        /**
         * Takes the item from the first argument but the selected index and colors from the
         * second.
         */
        public PaletteState(SkuUnit2.PaletteItem item, PaletteState copyIntensities) {
            this.item = item;
            this.selectedIndex = copyIntensities.getSelectedIndex();
            replaceColors(copyIntensities.copyColors());
        }

        public PaletteState(PaletteState other) {
            this(other.getItem(), other);
        }

        public SkuUnit2.PaletteItem getItem() {
            return this.item;
        }

        public final int getSelectedIndex() {
            return this.selectedIndex;
        }

        public final ColorData selectedColor() {
            return this.colors.get(this.selectedIndex);
        }

        public List<Integer> getIntensities() {
            List<Integer> list = new ArrayList<>();
            for (ColorData c : colors) {
                list.add(c.getIntensity());
            }
            return list;
        }

        /**
         * Returns the selected entry's color value, which the callers use to find its position in
         * the color list.
         */
        public final int getSelectedIntensity() {
            return selectedColor().getColor();
        }

        public final void setSelectedIntensity(int intensity) {
            selectedColor().setIntensity(intensity);
        }

        /**
         * Reports the selected color's shimmer flag, which ColorSelectionListener passes on as the
         * adapter's highlight state.
         */
        public final boolean isSelectedFlagged() {
            return selectedColor().isShimmer();
        }

        public final void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        public final void setIntensities(List<Integer> intensities) {
            FaceContourPanel.applyIntensities(colors, intensities);
        }

        /**
         * Returns a deep copy of our colors.
         */
        public List<ColorData> copyColors() {
            List<ColorData> list = new ArrayList<>();
            for (ColorData c : colors) {
                list.add(new ColorData(c));
            }
            return list;
        }

        public final void replaceColors(Iterable<ColorData> colors) {
            this.colors.clear();
            for (ColorData c : colors) {
                this.colors.add(new ColorData(c));
            }
        }

        /**
         * Rebuilds the list with the selected entry replaced by a copy carrying the new intensity;
         * if selectedIndex matches no entry, no entry changes.
         */
        public final void setIntensityAtSelected(int intensity) {
            Collection<ColorData> colorDatas = new ArrayList<>();
            for (int i = 0; i < colors.size(); i++) {
                ColorData colorData = colors.get(i);
                if (this.selectedIndex == i) {
                    colorData = new ColorData(colorData, intensity);
                }
                colorDatas.add(new ColorData(colorData));
            }
            replaceColors(colorDatas);
        }

        public final void setItem(SkuUnit2.PaletteItem item) {
            this.item = item;
        }
    }

    /**
     * A slot in the chooser row.
     *
     * ChooserSlot - Holds a color chooser, its cover and its palette state.
     * CoverSlot - The first slot. It has no chooser and an empty palette.
     */
    public static abstract class ColorSlot {
        public abstract PaletteState getPalette();

        public abstract ColorChooser getChooser();

        public abstract void setActivated(boolean activated);


        /**
         * Its cover is the colorChooserCover view inside the chooser's layout, and buildSlotsAsync
         * attaches the slot's click listener there.
         */
        public static final class ChooserSlot extends ColorSlot {
            public final View cover;
            public final ColorChooser chooser;
            public final PaletteState palette;

            public ChooserSlot(ColorChooser chooser) {
                this.palette = new PaletteState(PaletteState.EMPTY);
                this.chooser = chooser;
                this.cover = chooser.getView().findViewById(R.id.colorChooserCover);
            }
            @Override
            public PaletteState getPalette() {
                return this.palette;
            }

            @Override
            public ColorChooser getChooser() {
                return this.chooser;
            }

            @Override
            public void setActivated(boolean activated) {
                cover.setActivated(activated);
                cover.setClickable(!activated);
                this.chooser.clearSelection();
            }

        }

        public static final class CoverSlot extends ColorSlot {
            /**
             * The container's first child; buildSlotsAsync routes its clicks to
             * clearClickListener.
             */
            public final View view;

            public CoverSlot(View view) {
                this.view = view;
            }

            @Override
            public PaletteState getPalette() {
                return PaletteState.EMPTY;
            }

            @Override
            public ColorChooser getChooser() {
                return null;
            }

            @Override
            public void setActivated(boolean activated) {
                view.setActivated(activated);
            }
        }
    }

    /**
     * Notified when the palette or its colors change.
     */
    public interface PaletteListener {
        void onPaletteChanged(PaletteState paletteState, boolean shouldPropagate);
    }

    /**
     * Notified with the color index selected in a chooser.
     */
    public interface IntensityListener {
        void onIntensityChanged(int index);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    public interface FlowGuard {

    }

    public interface ClearListener {
        void onClear();
    }

    /**
     * PaletteClickListener uses the callback: when canApply is false it returns applyAsync, and
     * when it is true with no intensities loaded it calls onEmpty.
     */
    public interface ApplyCallback {
        boolean canApply();
        void onEmpty();
        Completable applyAsync();
    }

    /**
     * Declaration order fixes HIGHLIGHT_INDEX and CONTOUR_INDEX and the mapping from a palette's
     * color index to a layer list.
     */
    public enum ContourColorType {
        HIGHLIGHT, CONTOUR
    }

    // Consumes color click events from the chooser view.
    public final class ColorSelectionListener implements ColorChooser.OnColorSelectedListener {
        /**
         * The slot index fixed when the chooser was created.
         */
        final int index;

        public ColorSelectionListener(int index) {
            this.index = index;
        }

        @Override
        public void onColorSelected(int colorIndex, boolean manualSelection) {
            // A non-manual selection selects the color in the chooser and shows the color panel,
            // while a manual one hides the panel. In both cases the palette's selected index is
            // updated and the list is moved to that color.
            boolean showChooser = !manualSelection;

            if (showChooser) {
                slots.get(index).getChooser().select(colorIndex);
            }
            setColorPanelVisibility(showChooser ? View.VISIBLE : View.INVISIBLE);
            final PaletteState state = slots.get(this.index).getPalette();
            state.setSelectedIndex(colorIndex);

            colorAdapter.setHighlighted(state.isSelectedFlagged());

            int viewIndex = colorAdapter.findPositionOfColor(slots.get(this.index).getPalette().getSelectedIntensity());
            final int position = viewIndex;
            colorAdapter.setSelectedPosition(position);

            if (position >= 0) {
                // Scrolls on a later main-loop pass instead of at once, after the selection change
                // has been queued; it is skipped when the color is not in the list.
                colorRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        colorRecycler.scrollToPosition(position);
                    }
                });
            }
            // Reads the active slot rather than this.index. In a two-color palette, index 0 is
            // HIGHLIGHT and any other is CONTOUR; a single-color palette uses subType.
            if (currentSlot().getPalette().copyColors().size() > 1) {
                currentSubType = colorIndex == 0 ? ItemSubType.HIGHLIGHT : ItemSubType.CONTOUR;
            } else {
                currentSubType = subType;
            }

            intensityListener.onIntensityChanged(colorIndex);
        }
    }

    // Handles clicks on a slot's cover: activates the slot and applies it.
    public final class PaletteClickListener implements View.OnClickListener {
        final int index;

        public PaletteClickListener(int index) {
            this.index = index;
        }

        private CompletableSource selectAndApply() throws Exception {
            activate(index);
            setColorPanelVisibility(View.INVISIBLE);

            // Without a callback, or when it can apply and intensities exist, the chain completes
            // right after activation.
            if (applyCallback != null) {
                if (!applyCallback.canApply()) {
                    return applyCallback.applyAsync();
                }

                if (contourColors.isEmpty()) {
                    applyCallback.onEmpty();
                }
            }
            return Completable.complete();
        }

        private void notifyPaletteChanged() {
            notifyPaletteListener(true);
        }

        @Override
        public void onClick(View v) {
            Session session = host.openSession();
            Completable.defer(this::selectAndApply)
                    .andThen(Completable.fromAction(this::notifyPaletteChanged))
                    .doFinally(session::close)
                    .subscribe(CompletableObservers.empty());
        }
    }
    // This listener handles clicks from the clear button.
    public final View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activeIndex != 0) {
                activate(0);
                setColorPanelVisibility(View.INVISIBLE);
                clearListener.onClear();
                notifyPaletteListener(true);
            }
        }
    };

    /**
     * Each chooser uses the first two color views, no arrows and shown labels; its listener is
     * bound to the given slot index.
     */
    public final ColorChooser createChooser(View chooserView, int index) {
        List<Integer> arrowIds = Collections.emptyList();
        return new ColorChooser.Builder(chooserView).setListener(new ColorSelectionListener(index))
                .setColorIds(ColorChooser.colorViewIds.subList(0, 2))
                .setArrowIds(arrowIds)
                .enableLabels()
                .setDefaultDrawable(plainDrawable)
                .setSelectedDrawable(shineDrawable)
                .build();
    }

    /**
     * The PATTERN category hides the chooser row with a fade-out, and every other category shows
     * it with a fade-in. The color panel is shown only when the active slot is not the cover, the
     * row is shown and that slot's chooser has a selection.
     */
    public void switchCategoryAnimated(FaceContourPanel.Category category) {
        boolean isPaletteHidden = category == FaceContourPanel.Category.PATTERN;
        Animation animation = isPaletteHidden ? ViewAnimationUtils.defaultFadeOut() : ViewAnimationUtils.defaultFadeIn();

        setChooserVisibility(isPaletteHidden ? View.INVISIBLE : View.VISIBLE);
        chooserScroll.startAnimation(animation);

        boolean showPalette = !isFirstSlotActive() && !isPaletteHidden && currentSlot().getChooser().getSelectedIndex() >= 0;
        setColorPanelVisibility(showPalette ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Same visibility rules as switchCategoryAnimated, without the animation.
     */
    public void switchCategory(FaceContourPanel.Category category) {
        boolean isPaletteHidden = category == FaceContourPanel.Category.PATTERN;

        setChooserVisibility(isPaletteHidden ? View.INVISIBLE : View.VISIBLE);

        boolean showPalette = !isFirstSlotActive() && !isPaletteHidden && currentSlot().getChooser().getSelectedIndex() >= 0;
        setColorPanelVisibility(showPalette ? View.VISIBLE : View.INVISIBLE);
    }
}
