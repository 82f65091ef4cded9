/*
 * Drives the face-contour consultation panel, whose palette pairs a highlight item with a contour
 * item, each with its own seek bar. loadData rebuilds the seek bars, runs the inherited load chain
 * and queries the selected sub-type. On the main thread, applySkuSelection then restores the
 * palette, pattern and seek-bar state. applyLiveFilter runs on a worker thread: it turns the
 * selected palette and pattern into colour sections, builds a HighlightContour, stores it as the
 * FACE_CONTOUR payload in LiveSettings and blocks until the camera applies it. That payload is
 * shared by the seek-bar refresh, hasSkuChanged and the none-item click, which clears it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.PfCommons;
import app.colorlist.BasePatternAdapter;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuItemAdapter;
import app.editflow.ScrollHelper;
import app.editflow.Session;
import app.network.request.TaggingRequest;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;
import rx.CompletableObservers;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraPanelHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facecontour.FaceContourPanel;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.HighlightContour;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class ContourPanel extends ConsultationPanelBase2 {

    /**
     * Both bars are assigned only in setupSeekBars, so this expects loadData to have run at least
     * once.
     */
    public final void hideSeekBars() {
        highlightSeekBar.applyVisibility(View.GONE);
        contourSeekBar.applyVisibility(View.GONE);
    }

    /**
     * Called on the main thread with the result of loadData. Palette mode and palette are applied
     * only when something is selected (position not -1), and selections are refreshed only when
     * animating. The seek bars are always re-synced from the stored FACE_CONTOUR payload, which
     * may be null, and the SKU unit is then told the SKU was applied.
     */
    private void applySkuSelection(boolean animate, ItemSubType itemSubType) throws Exception {
        collapsePatternPanel();
        ensurePatternIndex();
        if (paletteAdapter.getFirstSelectedPosition() != -1) {
            onModeChanged(getCurrentMode());
            applyPalette(((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).getPalette());
            if (animate) {
                refreshSelections();
            }
        }
        // Clears the flag set by the SKU listener, because this reload has now consumed it.
        this.pendingUpdate = false;
        applyContourData((HighlightContour) LiveSettings.getInstance().getPayload(BeautyMode.FACE_CONTOUR), itemSubType);
        skuUnit.notifySkuApplied();
    }

    /**
     * The listener stores the listener's boolean in pendingUpdate and applies the SKU unit's
     * current palette. When that boolean is true, it also reloads the whole panel inside a
     * Session. doFinally closes the session whether the load completes or fails.
     */
    @Override
    public SkuUnit2.Builder createSkuUnitBuilder() {
        SkuUnit2.Builder builder = new SkuUnit2.Builder(this, tagRegistry).setSkuListener(
                new SkuUnit2.SkuListener() {
                    @Override
                    public void onSkuChanged(SkuUnit2 sku, SkuInfo skuInfo, boolean b) {
                        pendingUpdate = b;
                        applyPalette(sku.getCurrentPalette());
                        if (b) {
                            Session session = openSession();
                            ContourPanel.this.loadData(true).doFinally(session::close).subscribe(CompletableObservers.empty());
                        }
                    }
                }).withDefaults();

        // getItemSubType returns CONTOUR here, so the check only matters for overrides. For
        // FACE_CONTOUR, the highlight-contour sub-type is registered too, and the builder is
        // limited to live mode.
        if (getItemSubType() != null) {
            if (getBeautyMode() == BeautyMode.FACE_CONTOUR) {
                builder.setItemSubTypes(getItemSubType(), ItemSubType.HIGHLIGHT_CONTOUR).setSupportedMode(SupportedMode.LIVE_ONLY);
            } else {
                builder.setItemSubTypes(getItemSubType());
            }
        }
        if (isSkuLocked()) {
            builder.lockSku();
        }
        return builder;
    }

    
    /**
     * Returns false when there is no payload for the mode or when the chosen item is absent
     * (HIGHLIGHT picks the highlight item; any other sub-type picks the contour item). Because
     * `!=` binds tighter than `&&`, the result is true only if default-SKU existence differs from
     * the tagging default check and both items exist with equal item IDs.
     */
    public boolean hasSkuChanged(ItemSubType itemSubType, String guid) {

        HighlightContour contour = (HighlightContour) LiveSettings.getInstance().getPayload(getBeautyMode());
        if (contour == null) {
            return false;
        }
        HighlightContour.ItemConfig highlight = contour.getHighlight();
        HighlightContour.ItemConfig contourItem = contour.getContour();
        HighlightContour.ItemConfig tmp = itemSubType == ItemSubType.HIGHLIGHT ? highlight : contourItem;
        if (tmp == null) {
            return false;
        }

        return (BeautyEffectBuilder.getDefaultSku(getBeautyMode()) != null) !=
                TaggingRequest.isDefaultSku(
                        getBeautyMode().getFeatureType().toString(),
                        guid,
                        tmp.getItemId(),
                        itemSubType) && highlight != null && contourItem != null && Objects.equals(highlight.getItemId(), contourItem.getItemId());
    }

    @Override
    public void onPanelHidden() {
        super.onPanelHidden();
        hideSeekBars();
    }

    /**
     * Re-runs updateProgressMax after the base selection so the paired sub-palette position is
     * selected as well.
     */
    @Override
    public void applyPaletteSelection(int position) {
        super.applyPaletteSelection(position);
        updateProgressMax();
    }

    /**
     * A sub-palette click is handled exactly like a palette click. The none item has its own
     * handler, which clears the contour.
     */
    @Override
    public void bindPaletteListeners() {
        paletteAdapter.setClickAction(LiveFaceContourPaletteAdapter.ViewType.PALETTE.ordinal(), holder -> ContourPanel.this.onPaletteItemClick(holder));
        paletteAdapter.setClickAction(LiveFaceContourPaletteAdapter.ViewType.SUB_PALETTE.ordinal(), holder -> ContourPanel.this.onSubPaletteItemClick(holder));
        paletteAdapter.setClickAction(LiveFaceContourPaletteAdapter.ViewType.NONE.ordinal(), holder -> ContourPanel.this.onNoneItemClick(holder));
    }

    /**
     * The seek bars are recreated before every load, so listeners from an earlier load are
     * replaced. The sub-type from querySelectedSubType is handed to applySkuSelection on the main
     * thread, and the Single is then reduced to a Completable.
     */
    @Override
    public io.reactivex.Completable loadData(boolean animate) {
        setupSeekBars();
        return createLoadChain().andThen(FaceContourPanel.querySelectedSubType(this.skuUnit)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(itemSubType -> ContourPanel.this.applySkuSelection(animate, itemSubType)).ignoreElement();
    }

    /**
     * Returns the filter when the effect was applied. It returns null when there is no renderer
     * filter, or when the apply fails or is interrupted. An adapter position of -1 means nothing
     * is selected, which makes the matching GUID null.
     */
    @Override
    @WorkerThread
    public CLMakeupLiveFilter applyLiveFilter() {
        ThreadChecks.checkWorkerThread();
        CLMakeupLiveFilter filter = this.cameraCtrl.getEffectCtrl().getRenderer().getFilter();
        if (filter == null) {
            return null;
        } else {
            ColorItemAdapter.ColorItemWrapper paletteData = this.paletteAdapter.getFirstSelectedPosition() == -1 ? null : (ColorItemAdapter.ColorItemWrapper) this.paletteAdapter.getSelectedItem();
            BasePatternAdapter.PatternItem patternData = this.patternAdapter.getFirstSelectedPosition() == -1 ? null : (BasePatternAdapter.PatternItem) this.patternAdapter.getSelectedItem();
            String packguid = paletteData == null ? null : paletteData.getGuid();
            String patternguid = patternData == null ? null : patternData.getGuid();
            new ArrayList<>();
            final List<List<YMKPrimitiveData.ColorData>> newSections1;


            List<YMKPrimitiveData.ColorData> list = Collections.emptyList();
            // With no palette, both the colour list and the colour-index list are empty, so the
            // sectioning below still runs.
            List<YMKPrimitiveData.ColorData> oldSection = paletteData == null ? list : paletteData.getColors();
            List<Integer> paletteList = paletteData == null ? Collections.<Integer>emptyList() : paletteData.getPalette().getColorIndexes();
            // An empty index list sends the pattern sections straight to buildSections. Otherwise
            // buildIndexedSections also receives the palette's colour indexes.
            if (CollectionUtils.isEmpty(paletteList)) {
                List<List<YMKPrimitiveData.ColorData>> skuPatternList = FaceContourPanel.toSections(PanelDataCenter.getIntegerIds(patternguid, packguid));
                newSections1 = FaceContourPanel.buildSections(oldSection, skuPatternList);
            } else {
                List<List<YMKPrimitiveData.ColorData>> skuPatternList =
                        FaceContourPanel.toSections(PanelDataCenter.getIntegerIds(patternguid, packguid));
                newSections1 = FaceContourPanel.buildIndexedSections(oldSection, skuPatternList, paletteList);
            }

            // The sub-type is read once and used for both building the contour and refreshing the
            // seek bars, so the two stay consistent.
            final ItemSubType type = FaceContourPanel.getSelectedSubType(this.skuUnit);
            final HighlightContour contour = CameraPanelHelper.buildContour(this.skuUnit, packguid, patternguid, newSections1, paletteList, type);
            // Seek-bar views must be updated on the UI thread, so the refresh is posted rather
            // than run on this worker thread.
            PfCommons.runOnUiThread(() -> applyContourData(contour, type));

            ApplyEffectCtrl.EffectFeature feature;
            // With neither a highlight nor a contour, a forced configuration with no pattern or
            // palette is applied. The empty contour is still stored as the payload.
            if (contour.getHighlight() == null && contour.getContour() == null) {
                feature = this.cameraCtrl.getApplyEffectCtrl().newConfiguration(this.getBeautyMode()).force().build();
                LiveSettings.getInstance().putPayload(this.getBeautyMode(), contour);

            } else {
                ApplyEffectCtrl.ConfigurationBuilder effectTrack = this.cameraCtrl.getApplyEffectCtrl().newConfiguration(this.getBeautyMode()).setPatternIdForAll(patternguid).setPaletteIdForAll(packguid).setPayloadForAll(contour);
                // The payload is stored before the effect is applied, so UI code reading
                // LiveSettings sees the new contour even while the apply is in flight.
                LiveSettings.getInstance().putPayload(this.getBeautyMode(), contour);
                feature = effectTrack.build();
            }

            try {
                // Blocks until the camera applies the feature; an interrupt is re-flagged on the
                // thread before null is returned.
                this.cameraCtrl.getEffectCtrl().applyEffect(feature).get();
                return filter;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.errorThrowable("OneBrandContourPanel", "", e);
                return null;
            } catch (ExecutionException e) {
                Log.errorThrowable("OneBrandContourPanel", "", e);
                return null;
            }
        }
    }

    private boolean onPaletteItemClick(SelectableAdapter.SelectableViewHolder holder) {
        LiveBaseFragment.startTryoutWithoutAnimation();
        applyPaletteSelection(holder.getAdapterPosition());
        return true;
    }

    private boolean onSubPaletteItemClick(SelectableAdapter.SelectableViewHolder holder) {
        onPaletteItemClick(holder);
        return true;
    }

    /**
     * Selects the none entry, hides the seek bars through onPanelHidden, and clears the
     * FACE_CONTOUR payload. After that, hasSkuChanged returns false and the next seek-bar sync
     * receives null items.
     */
    private boolean onNoneItemClick(SelectableAdapter.SelectableViewHolder holder) {
        LiveBaseFragment.startTryoutWithoutAnimation();
        paletteAdapter.setSelectedPosition(holder.getAdapterPosition());
        onPanelHidden();
        LiveSettings.getInstance().putPayload(BeautyMode.FACE_CONTOUR, null);
        return true;
    }

    /**
     * The first bar is highlight and the second is contour. Each sends its own progress to
     * applyContourProgress and passes -1 for the other value, and only user-driven changes are
     * sent. In option W, the container becomes INVISIBLE, so it keeps its layout space, and the
     * bars are not handed to the SKU unit.
     */
    public final void setupSeekBars() {
        (highlightSeekBar = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isTracking) {
                Log.warn("OneBrandContourPanel", "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isTracking);
                if (fromUser) {
                    CameraPanelHelper.applyContourProgress(progress, -1, ContourPanel.this.cameraCtrl);
                }
            }
        }).setTitle(R.string.beautifier_face_highlight);

        (contourSeekBar = new SeekBarUnit.SecondSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isTracking) {
                Log.warn("OneBrandContourPanel", "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isTracking);
                if (fromUser) {
                    CameraPanelHelper.applyContourProgress(-1, progress, ContourPanel.this.cameraCtrl);
                }
            }
        }).setTitle(R.string.beautifier_contour_face);

        if (ConsultationModeUnit.isOptionW()) {
            View view = findView(R.id.seekBarContainer);
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            this.skuUnit.setSeekBarUnits(highlightSeekBar, contourSeekBar);
        }
    }

    /**
     * Selects the palette at the first selected position together with its sub-palette, then
     * scrolls to the larger of the two positions. Positions 0 and -1 are skipped. For example, i =
     * 3 with sub-palette position 7 selects [3, 7] and scrolls to 7. If the lookup returns 3
     * itself, the pair becomes [3, 4].
     */
    public final void updateProgressMax() {
        int i = paletteAdapter.getFirstSelectedPosition();
        if (i > 0) {
            List<Integer> list = new ArrayList<>();
            list.add(i);
            ColorItemAdapter.ColorItemWrapper item = (ColorItemAdapter.ColorItemWrapper) paletteAdapter.getItem(i);
            // The cast holds because createPaletteAdapter builds a LiveFaceContourPaletteAdapter.
            int j = ((LiveFaceContourPaletteAdapter) paletteAdapter).findSubPalettePosition(item.getGuid());
            list.add(j == i ? i + 1 : j);
            paletteAdapter.setSelectedPositions(list);
            int k = Math.max(list.get(0), list.get(1));
            ScrollHelper.postScrollIntoViewDefault(getPaletteRecyclerView(), k);
        }
    }

    /**
     * A null contour passes null for both items to the seek-bar helper. The palette pair is then
     * re-selected.
     */
    public final void applyContourData(HighlightContour contour, ItemSubType itemSubType) {
        CameraPanelHelper.applySeekBarProgress(this.paletteAdapter, this.highlightSeekBar, this.contourSeekBar, itemSubType,
                contour != null ? contour.getHighlight() : null, contour != null ? contour.getContour() : null);
        this.updateProgressMax();
    }

    /**
     * Completes at once unless the SKU unit is initialised and has SKUs. When the contour cannot
     * be applied for this sub-type, SKU selection is disabled and cleared before loading.
     */
    @Override
    public io.reactivex.Completable refreshIfReady(boolean animate) {
        if (this.skuUnit.isInitialized() && !this.skuUnit.hasNoSku()) {
            if (FaceContourConsultationPanel.canApplyContour(this.getItemSubType(), this.skuUnit)) {
                this.skuUnit.enableSkuSelection();
            } else {
                this.skuUnit.disableSkuSelection();
                this.skuUnit.clearSkuSelection();
            }

            return this.loadData(animate);
        } else {
            return io.reactivex.Completable.complete();
        }
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new LiveFaceContourPaletteAdapter(this.getActivity(), this.getItemSubType());
    }

    @Override
    @Nullable
    public OneBrandPatternAdapter createPatternAdapter(RecyclerView recyclerView) {
        return new OneBrandPatternAdapter.LiveContourPatternAdapter(this, recyclerView);
    }

    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuListener;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_CONTOUR;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createFaceContourData(this.getItemSubType());
    }

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.CONTOUR;
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.panel_unit_live_2gridview_onebrand_contour;
    }

    public SkuPanel.SkuCallback skuListener = new ContourPatternEventAction(this);

    /**
     * Set by the SKU listener and cleared in applySkuSelection once the reload has applied it.
     */
    public boolean pendingUpdate;

    /**
     * Replaced on each setupSeekBars call. They are null before the first loadData.
     */
    public SeekBarUnit highlightSeekBar;
    public SeekBarUnit contourSeekBar;
}
