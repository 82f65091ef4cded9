/*
 * Runs a live-camera panel where the user picks a face contour or highlight palette, then a
 * pattern, and applies that pair to the camera engine. onCreateView inflates rootView, which
 * onActivityCreated then reads. onActivityCreated wires click actions on the palette and pattern
 * adapters and loads the palette items off the main thread, and onPatternsLoaded restores the
 * selection and seek bars from the payload stored in LiveSettings. A pattern choice runs
 * applyEffect on the camera engine's executor, which fetches intensities. applyContourEffect then
 * builds a HighlightContour payload on the main thread, updates the seek bars, stores the payload
 * and applies it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import app.beauty.settings.LiveBaseFragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.editflow.Session;
import app.ids.YmkDatabase;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraPanelHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facecontour.FaceContourPanel;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.HighlightContour;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import analytics2.FeatureRoomPageViewEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import rx.ErrorConsumers;

import io.reactivex.functions.Function;

public class ContourEffectPanel extends LiveBaseFragment {

    private static final String TAG = "ContourEffectPanel";

    /**
     * Set by onCreateView; onActivityCreated and getContentView read it, so it is null before the
     * view is inflated.
     */
    public View rootView;
    public RecyclerView paletteRecycler;
    public RecyclerView patternRecycler;
    public ContourPaletteAdapter paletteAdapter;
    public ContourPatternAdapter patternAdapter;
    /**
     * Shows the highlight intensity. setupSeekBars creates it, and onPatternsLoaded calls
     * setupSeekBars before the palette adapter gets any items, so updateSeekBars can use it from
     * then on.
     */
    public SeekBarUnit firstSeekBar;
    /**
     * Shows the contour intensity; created alongside firstSeekBar in setupSeekBars.
     */
    public SeekBarUnit secondSeekBar;

    @Override
    public String getPageName() {
        return null;
    }

    @Nullable
    @Override
    public View findProductInfoView() {
        return null;
    }

    @Override
    public void onFlingDirection(FlingGestureListener.Direction direction) {

    }

    /**
     * Always CONTOUR here, so the HIGHLIGHT branches in this class are reached only through an
     * override of this public method.
     */
    public ItemSubType getItemSubType() {
        return ItemSubType.CONTOUR;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_CONTOUR;
    }


    /**
     * Concatenates the ids for position 1 and then those for position 2, keeping that order and
     * any duplicates. onActivityCreated calls it through Single.fromCallable on the query
     * scheduler.
     */
    private List<String> getPatternIdsSingle() throws Exception {
        ImmutableList.Builder<String> patternIdsBuilder = ImmutableList.builder();

        List<String> highlightPatterns = PanelDataCenter.getPatternIds(getBeautyMode(), 1);
        patternIdsBuilder.addAll(highlightPatterns);

        List<String> contourPatterns = PanelDataCenter.getPatternIds(getBeautyMode(), 2);
        patternIdsBuilder.addAll(contourPatterns);

        return patternIdsBuilder.build();
    }

    /**
     * Fills the palette list, rebuilds the seek bars from the stored payload and selects the
     * matching palette. When a real palette is selected, it loads that palette's patterns so the
     * stored pattern can be marked. Preselect mode is switched on last, after every selection is
     * made.
     */
    private void onPatternsLoaded(List<SkuUnit2.PaletteItem> paletteItems) throws Exception {
        paletteAdapter.setItems2(paletteItems);

        HighlightContour contour = (HighlightContour) LiveSettings.getInstance().getPayload(BeautyMode.FACE_CONTOUR);
        setupSeekBars(contour);

        selectCurrentItem(paletteItems, contour);
        // A position above 0 excludes both the "none" entry at 0 and -1 for no match, so patterns
        // load only for a real palette.
        if (paletteAdapter.getFirstSelectedPosition() > 0 && contour != null) {
            final HighlightContour.ItemConfig currentConfig = getItemSubType() == ItemSubType.HIGHLIGHT ? contour.getHighlight() : contour.getContour();

            // set patterns
            updateSeekBars(currentConfig.getColors(), contour);

            // Patterns are looked up by the stored config's item name, the same key
            // selectCurrentItem matched against palette ids.
            addDisposable(PanelDataCenter.getPatternIdsSingle(currentConfig.getItemName(), null)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            ids -> updatePatternItems(currentConfig, ids),
                            e -> Log.error(TAG, "getPatternIdsSingle " + e)));
        }
        paletteAdapter.setPreselectMode(true);
    }

    /**
     * Binds each pattern id to the currently selected palette's sku. It then selects the stored
     * item id's index, which is -1 when the stored id is not in the list.
     */
    private void updatePatternItems(HighlightContour.ItemConfig currentConfig, List<String> patternIds) throws Exception {
        List<SkuUnit2.PatternItem> items = new ArrayList<>();
        for (String patternId : patternIds) {
            SkuUnit2.PatternItem item = new SkuUnit2.PatternItem(paletteAdapter.getSelectedItem().getSku(),
                    SkuManager2.perfectSkuInfo, patternId, getBeautyMode());
            items.add(item);
        }
        patternAdapter.setPatternItems(items);
        int position = patternIds.indexOf(currentConfig.getItemId());
        patternAdapter.setSelectedPosition(position);
    }

    /**
     * True when the index falls inside the colors list. For example, index 1 with two colors
     * passes and index 2 fails. setupSeekBars checks this before calling get().
     */
    public static boolean hasValidIndex(HighlightContour.ItemConfig item) {
        return item.getIndex() >= 0 && item.getIndex() < item.getColors().size();
    }

    /**
     * Each call replaces both seek bar units with new ones. Only progress reported as fromUser
     * reaches the camera through CameraPanelHelper.applyContourProgress.
     */
    public final void setupSeekBars(@Nullable HighlightContour config) {
        // SeekBar
        firstSeekBar = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean fromTouching) {
                Log.warn(TAG, "[onProgressChanged] progress:" + progress +
                        " fromUser:" + fromUser +
                        " isTracking:" + fromTouching);
                if (fromUser) {
                    // The first bar supplies the first argument and -1 for the second; the second
                    // bar does the reverse.
                    CameraPanelHelper.applyContourProgress(progress, -1, cameraCtrl);
                }
            }
        };
        firstSeekBar.setTitle(R.string.beautifier_face_highlight);

        secondSeekBar = new SeekBarUnit.SecondSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean fromTouching) {
                Log.warn(TAG, "[onProgressChanged] progress:" + progress +
                        " fromUser:" + fromUser +
                        " isTracking:" + fromTouching);
                if (fromUser) {
                    CameraPanelHelper.applyContourProgress(-1, progress, cameraCtrl);
                }
            }
        };
        secondSeekBar.setTitle(R.string.beautifier_contour_face);

        // With no stored payload, or a config whose index is out of range, that bar keeps whatever
        // value it starts with.
        if (config != null) {
            final HighlightContour.ItemConfig highlight = config.getHighlight();
            final HighlightContour.ItemConfig contour = config.getContour();

            if (highlight != null && hasValidIndex(highlight)) {
                int progress = highlight.getColors().get(highlight.getIndex()).getIntensity();
                firstSeekBar.setProgressValue(progress);
            }
            if (contour != null && hasValidIndex(contour)) {
                int progress = contour.getColors().get(contour.getIndex()).getIntensity();
                secondSeekBar.setProgressValue(progress);
            }
        }
    }

    // Position 0 is taken by the "none" entry, so palette positions start at 1
    public static int findItemPosition(Iterable<SkuUnit2.PaletteItem> paletteItems, String itemId) {
        // Counting starts at 1 to skip the "none" slot. For example, items [A, B, C] with itemId
        // "B" gives 2. No match, or a null itemId, gives -1.
        int index = 1;
        for (SkuUnit2.PaletteItem item : paletteItems) {
            if (item.getId().equals(itemId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Picks the palette position from the stored payload: 0 ("none") when there is nothing stored,
     * and the shared palette when highlight and contour name the same item. For a single-color
     * config, it uses the one matching this panel's subtype. Otherwise it sets -1, meaning no
     * selection.
     */
    public final void selectCurrentItem(Iterable<SkuUnit2.PaletteItem> paletteItems, HighlightContour contour) {
        // && binds tighter than ||, so this reads: no payload, or a payload with both configs
        // null.
        if (contour == null || contour.getHighlight() == null && contour.getContour() == null) {
            paletteAdapter.setSelectedPosition(0);
        } else {
            final HighlightContour.ItemConfig highlight = contour.getHighlight();
            final HighlightContour.ItemConfig contourItem = contour.getContour();
            if (highlight != null && contourItem != null && highlight.getItemName().equals(contourItem.getItemName())) {
                paletteAdapter.setSelectedPosition(findItemPosition(paletteItems, highlight.getItemName()));
            } else if (highlight != null && highlight.getColors().size() == 1 && getItemSubType() == ItemSubType.HIGHLIGHT) {
                paletteAdapter.setSelectedPosition(findItemPosition(paletteItems, highlight.getItemName()));
            } else if (contourItem != null && contourItem.getColors().size() == 1 && getItemSubType() == ItemSubType.CONTOUR) {
                paletteAdapter.setSelectedPosition(findItemPosition(paletteItems, contourItem.getItemName()));
            } else {
                paletteAdapter.setSelectedPosition(-1);
            }
        }
    }

    /**
     * Wraps applyEffect in a task with a null result and runs it on the camera engine's executor,
     * so applyEffect runs on that worker thread rather than the caller's.
     */
    public void scheduleEffectApply() {
        ListenableFutureTask<Void> task = ListenableFutureTask.create(this::applyEffect, null);
        getCameraCtrl().getCameraEngine().getExecutor().execute(task);
    }

    @WorkerThread
    public final void applyEffect() {
        // Fails fast if called on any thread other than a worker, such as the main thread, which
        // scheduleEffectApply avoids.
        ThreadChecks.assertWorker();
        // It bails out when either list has no selection.
        if (patternAdapter.getFirstSelectedPosition() == -1 || paletteAdapter.getFirstSelectedPosition() == -1) {
            return;
        }
        // Both ids are read from the adapters at this moment, so a later selection change does not
        // alter the request already in flight.
        final String paletteId = paletteAdapter.getSelectedItem().getSku().getId();
        final String styleId = patternAdapter.getSelectedItem().getPatternItem().getId();
        // Assumes the selected palette item is a ColorItemAdapter.ColorItemWrapper; another type
        // would throw ClassCastException here.
        List<YMKPrimitiveData.ColorData> colorList = ((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).getColorList();
        // Intensities for this style and palette pair are fetched, and the result is handled on
        // the main thread, where the seek bars are touched.
        addDisposable(PanelDataCenter.getIntensities(styleId, paletteId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        data -> applyContourEffect(colorList, paletteId, styleId, data),
                        ErrorConsumers.errorLogger));
    }

    /**
     * Calls FaceContourPanel.applyIntensities on colorList before that list feeds the payload, the
     * seek bars and the engine configuration. The payload reaches
     * PanelDataCenter.applyMakeupCamera before the engine applies the track.
     */
    private void applyContourEffect(final List<YMKPrimitiveData.ColorData> colorList, String paletteId, String styleId, List dataList) throws Exception {
        FaceContourPanel.applyIntensities(colorList, dataList);

        final HighlightContour contour = queryPatternPositionsOf(paletteId, styleId, colorList);
        updateSeekBars(colorList, contour);

        ApplyEffectCtrl.EffectFeature track = cameraCtrl.getCameraEngine().getApplyEffectCtrl().newConfiguration(BeautyMode.FACE_CONTOUR).setColorsForAll(colorList).setPayloadForAll(contour).build();
        PanelDataCenter.applyMakeupCamera(BeautyMode.FACE_CONTOUR, contour);
        cameraCtrl.getCameraEngine().apply(track);
    }

    /**
     * Starts from the configs in the stored payload and replaces only the part named by the target
     * subtype. An empty paletteId sets that part to null instead. Strength carries over from the
     * stored payload, or is 50 when there is none.
     */
    public HighlightContour queryPatternPositionsOf(String paletteId, String styleId, List<YMKPrimitiveData.ColorData> colorList) {
        HighlightContour contour = (HighlightContour) LiveSettings.getInstance().getPayload(BeautyMode.FACE_CONTOUR);
        HighlightContour.ItemConfig highlightConfig = contour == null ? null : contour.getHighlight();
        HighlightContour.ItemConfig contourConfig = contour == null ? null : contour.getContour();
        ItemSubType target = getItemSubType();
        // A two-color list overrides the subtype. For example, colors [c0, c1] build both a
        // highlight config (0, 0) and a contour config (1, 1) from the same palette and style.
        if (colorList.size() == 2) {
            target = ItemSubType.HIGHLIGHT_CONTOUR;
        }
        switch (target) {
            // Any other subtype leaves both stored configs untouched.
            default:
                break;
            case HIGHLIGHT:
                highlightConfig = TextUtils.isEmpty(paletteId) ? null : new HighlightContour.ItemConfig(styleId, paletteId, colorList, ItemSubType.HIGHLIGHT, 0, 0, true);
                break;
            case CONTOUR:
                contourConfig = TextUtils.isEmpty(paletteId) ? null : new HighlightContour.ItemConfig(styleId, paletteId, colorList, ItemSubType.CONTOUR, 0, 0, true);
                break;
            case HIGHLIGHT_CONTOUR:
                highlightConfig = TextUtils.isEmpty(paletteId) ? null : new HighlightContour.ItemConfig(styleId, paletteId, colorList, ItemSubType.HIGHLIGHT, 0, 0, true);
                contourConfig = TextUtils.isEmpty(paletteId) ? null : new HighlightContour.ItemConfig(styleId, paletteId, colorList, ItemSubType.CONTOUR, 1, 1, true);
                break;
        }
        return new HighlightContour.HighlightContourBuilder()
                .setHighlight(highlightConfig)
                .setContour(contourConfig)
                .setStrength(contour != null ? contour.getStrength() : 50)
                .build();
    }

    /**
     * Two colors show both bars, filled from colors 0 and 1. Otherwise, the bar for this panel's
     * subtype is filled from the color at the payload config's index, and the other bar is hidden.
     * An empty list leaves both bars unchanged.
     */
    public final void updateSeekBars(List<YMKPrimitiveData.ColorData> colorList, HighlightContour contour) {
        if (colorList.size() == 2) {
            firstSeekBar.setProgressValue(colorList.get(0).getIntensity());
            secondSeekBar.setProgressValue(colorList.get(1).getIntensity());
            firstSeekBar.applyVisibility(View.VISIBLE);
            secondSeekBar.applyVisibility(View.VISIBLE);
        } else if (getItemSubType() == ItemSubType.HIGHLIGHT && !CollectionUtils.isEmpty(colorList)) {
            // Requires a non-null contour with a highlight config here; for a single color its
            // index must be within colorList.
            HighlightContour.ItemConfig config = contour.getHighlight();
            firstSeekBar.setProgressValue(colorList.get(config.getIndex()).getIntensity());
            firstSeekBar.applyVisibility(View.VISIBLE);
            secondSeekBar.applyVisibility(View.GONE);
        } else if (getItemSubType() == ItemSubType.CONTOUR && !CollectionUtils.isEmpty(colorList)) {
            HighlightContour.ItemConfig config = contour.getContour();
            // For example, a CONTOUR payload whose config index is 0 puts colorList[0]'s intensity
            // on the second bar and hides the first.
            secondSeekBar.setProgressValue(colorList.get(config.getIndex()).getIntensity());
            firstSeekBar.applyVisibility(View.GONE);
            secondSeekBar.applyVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean canShowLivePanel() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView must already be set by onCreateView, or these lookups fail.
        paletteRecycler = rootView.findViewById(R.id.cameraContourPaletteRecyclerView);
        patternRecycler = rootView.findViewById(R.id.cameraContourPatternRecyclerView);
        paletteAdapter = new ContourPaletteAdapter(getActivity());
        patternAdapter = new ContourPatternAdapter(this, patternRecycler);

        // Choosing a palette selects it and loads its pattern ids. The ids then go to
        // applyPatterns on the main thread, which also applies the first pattern.
        paletteAdapter.setClickAction(ContourPaletteAdapter.ViewType.PALETTE.ordinal(), (SelectableAdapter.SelectableViewHolder holder) -> {
            paletteAdapter.setSelectedPosition(holder.getAdapterPosition());
            final SkuUnit2.PaletteItem item = paletteAdapter.getSelectedItem().getSku();
            addDisposable(PanelDataCenter.getPatternIdsSingle(item.getId(), null)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            ids -> applyPatterns(item, ids),
                            e -> Log.error(TAG, "getPatternIdsSingle " + e)));

            return false;
        });
        // The "none" entry empties the pattern list and clears the stored payload. It then applies
        // a face-contour configuration with no colors or payload set, removing the effect.
        paletteAdapter.setClickAction(ContourPaletteAdapter.ViewType.NONE.ordinal(), (SelectableAdapter.SelectableViewHolder holder) -> {
            paletteAdapter.setSelectedPosition(holder.getAdapterPosition());
            patternAdapter.setPatternItems(Collections.emptyList());
            LiveSettings.getInstance().putPayload(getBeautyMode(), null);

            ApplyEffectCtrl.EffectFeature feature = applyEffectCtrl.newConfiguration(getBeautyMode()).build();
            cameraCtrl.getCameraEngine().apply(feature);
            return false;
        });

        // Any pattern row selects itself and queues applyEffect. That method returns early when
        // either list has no selection.
        patternAdapter.setClickActionForAll((SelectableAdapter.SelectableViewHolder holder) -> {
            patternAdapter.setSelectedPosition(holder.getAdapterPosition());
            scheduleEffectApply();
            return false;
        });

        paletteRecycler.setAdapter(paletteAdapter);
        patternRecycler.setAdapter(patternAdapter);

        // Closed in doFinally, so it ends on success, on error or when the subscription is
        // disposed.
        Session session = getDialogController();

        // Pattern ids are read on the query scheduler. Each id is expanded through
        // getPaletteIdsSingle one at a time in id order, because of concatMapSingle. The per-id
        // lists are flattened and collected into one list for onPatternsLoaded on the main thread.
        addDisposable(Single.fromCallable(this::getPatternIdsSingle)
                .flatMapObservable(new Function<List<String>, ObservableSource<List<SkuUnit2.PaletteItem>>>() {
                    @Override
                    public ObservableSource<List<SkuUnit2.PaletteItem>> apply(List<String> patternIds) {
                        return Observable.fromIterable(patternIds).concatMapSingle(loaderFunction());
                    }

                    private Function<String, SingleSource<List<SkuUnit2.PaletteItem>>> loaderFunction() {
                        return ids -> loadPatterns(ids);
                    }

                    private SingleSource<List<SkuUnit2.PaletteItem>> loadPatterns(String paletteId) throws Exception {
                        // The subtype's pattern positions, including the combined one, restrict
                        // which ids come back for this parent id.
                        return PanelDataCenter.getPaletteIdsSingle(paletteId, getPatternPositions())
                                .map(itemsMapper(paletteId));
                    }

                    private Function<List<String>, List<SkuUnit2.PaletteItem>> itemsMapper(String parentId) {
                        return patternIds -> createItems(parentId, patternIds);
                    }
                })
                .concatMapIterable(io.reactivex.internal.functions.Functions.identity())
                .toList()
                .doFinally(session::close)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onPatternsLoaded, ErrorConsumers.errorLogger));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not only the first.
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.FaceContourPattern).send();
    }

    public void onRelease() {
    }

    /** The contour panel's layout has no transition container: the whole panel is its content. */
    @Override
    public View getContentView() {
        return rootView;
    }

    /**
     * Builds one PaletteItem per id with an empty pattern item and paletteId as the shared parent.
     * A null or empty id list gives an empty list.
     */
    private static List<SkuUnit2.PaletteItem> createItems(String paletteId, List<String> patternIds) {
        List<SkuUnit2.PaletteItem> items = new ArrayList<>();
        if (!CollectionUtils.isEmpty(patternIds)) {
            for (String pattern : patternIds) {
                SkuUnit2.PaletteItem item = new SkuUnit2.PaletteItem(SkuUnit2.PatternItem.EMPTY, SkuManager2.perfectSkuInfo, paletteId, pattern);
                items.add(item);
            }
        }
        return items;
    }

    public final List<Integer> getPatternPositions() {
        // Resolves to the highlight position only when the subtype is HIGHLIGHT; any other
        // subtype, including this panel's CONTOUR, uses the contour position.
        int q = getItemSubType() == ItemSubType.HIGHLIGHT ? TemplateConsts.PatternPosition.HIGHLIGHT.getPosition() : TemplateConsts.PatternPosition.CONTOUR.getPosition();
        // The combined contour-plus-highlight position is always requested too, so patterns
        // covering both areas appear in either panel.
        int both = TemplateConsts.PatternPosition.combine(TemplateConsts.PatternPosition.CONTOUR, TemplateConsts.PatternPosition.HIGHLIGHT);
        return Arrays.asList(q, both);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        rootView = inflater.inflate(R.layout.panel_camera_livemakeup_contour, container, false);
        return rootView;
    }

    /**
     * Binds every pattern id to the clicked palette item and selects the first pattern. It then
     * queues the effect, so a palette tap shows a result without a separate pattern tap.
     */
    private void applyPatterns(SkuUnit2.PaletteItem item, List<String> patternIds) throws Exception {
        List<SkuUnit2.PatternItem> items = new ArrayList<>();
        for (String patternId : patternIds) {
            SkuUnit2.PatternItem patternItem = new SkuUnit2.PatternItem(item,
                    SkuManager2.perfectSkuInfo, patternId, getBeautyMode());
            items.add(patternItem);
        }
        patternAdapter.setPatternItems(items);
        patternAdapter.setSelectedPosition(0);
        scheduleEffectApply();
    }

}
