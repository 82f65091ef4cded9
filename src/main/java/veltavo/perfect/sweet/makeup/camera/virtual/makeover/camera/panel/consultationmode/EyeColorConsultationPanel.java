/*
 * Drives the eye-colour consultation panel, where the two adapters swap roles. Patterns are shown
 * in the palette row, and palettes go into the sub-menu list. createPatternLoadChain fills the
 * pattern adapter on the database query scheduler, then on the main thread hides the sub-menu and
 * binds pattern clicks. A pattern click selects the pattern on the SKU unit and fetches its
 * palette off the main thread. It then selects that palette, reloads patterns, fetches the palette
 * list and finally picks a default palette and refreshes selections. applyLiveFilter runs on a
 * worker thread and blocks until the camera applies the colours with a size intensity taken from
 * PanelDataCenter.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;

import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.BasePatternAdapter;
import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuItemAdapter;
import app.ids.YmkDatabase;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import rx.ErrorConsumers;

public final class EyeColorConsultationPanel extends ConsultationPanelBase2 {

    /**
     * Listeners are bound after the adapter is attached to the sub-menu list, so clicks reach the
     * newly loaded items.
     */
    private void setPaletteList(List list) {
        this.paletteAdapter.setItems2(list);
        this.subMenuRecycler.setAdapter(this.paletteAdapter);

        bindPaletteListeners();
    }


    /**
     * Runs on the main thread after patterns load. 8 is View.GONE, so the pattern button and the
     * sub-menu list are hidden. The palette row then shows the pattern adapter, and its clicks
     * route to onPaletteClick.
     */
    private Object resetSubMenu() throws Exception {
        patternButton.setVisibility(8);
        patternButton.setActivated(false);

        setViewsVisibility(8, R.id.livePanelSubMenuRecyclerView);

        paletteRecycler.setAdapter(patternAdapter);

        bindPatternClicks();
        return io.reactivex.Completable.complete();
    }

    /**
     * Items are replaced only when the SKU unit has SKUs, but the default selection, palette apply
     * and refresh run either way.
     */
    private void onPatternsLoaded(List list)
            throws Exception
    {
        if (!this.skuUnit.hasNoSku())
            this.paletteAdapter.setItems2(list);

        selectDefaultItem();

        applyPalette(this.skuUnit.getCurrentPalette());
        refreshSelections();
    }

    /**
     * Always selects adapter position 1, not 0, regardless of the list contents.
     */
    public final void selectDefaultItem() {
        paletteAdapter.setSelectedPosition(1);
    }

    /**
     * The palette is selected on the SKU unit before patterns reload, so the reload sees the new
     * palette.
     */
    private void applyPatternSelection(SkuUnit2.PatternItem patternItem, SkuUnit2.PaletteItem paletteItem)
            throws Exception
    {
        this.skuUnit.selectPalette(paletteItem);
        reloadPatterns();
    }

    /**
     * Returns an empty list when there are no SKUs, so onPatternsLoaded keeps the adapter's
     * existing items.
     */
    private List loadPatternList2()
            throws Exception
    {
        if (!this.skuUnit.hasNoSku())
            return this.skuUnit.getPalettes();
        return Collections.emptyList();
    }

    /**
     * Bound to every pattern item; the holder's position is passed on as the pattern index.
     */
    private boolean onPaletteClick(SelectableAdapter.SelectableViewHolder holder)
    {
        LiveBaseFragment.startTryoutWithoutAnimation();
        onPatternSelected(holder.getAdapterPosition());
        return true;
    }

    /**
     * The selection is cleared first so no old palette stays selected while the query runs. The
     * palettes are read on the query scheduler and set on the main thread.
     */
    @Override
    public io.reactivex.Completable createPaletteLoadChain()
    {
        this.paletteAdapter.clearSelection();
        return io.reactivex.Single.fromCallable(() -> fetchPalettes())
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable(list -> applyPaletteList2(list));
    }

    @Override
    public io.reactivex.Completable createPatternLoadChain()
    {
        // The pattern adapter is bound to items through a SkuUnit wrapping this panel's SKU panel
        // before its selection is cleared.
        new SkuUnit(this.skuUnit.getSkuPanel()).bindItem(this.patternAdapter);
        this.patternAdapter.clearSelection();
        io.reactivex.Single<List> loadObserver = io.reactivex.Single.fromCallable(() -> fetchPatterns());
        // Both the pattern lookup and the adapter load run on the query scheduler. The result is
        // moved to the main thread before resetSubMenu touches views.
        io.reactivex.Single updateObserver = loadObserver.subscribeOn(YmkDatabase.queryScheduler)
                .flatMap(list -> bindPatterns(list));

        io.reactivex.Single filterObserver = updateObserver.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        io.reactivex.Completable singleIgnoreElement = filterObserver.ignoreElement();
        return singleIgnoreElement
                .andThen(io.reactivex.Completable.fromCallable(() -> resetSubMenu()));
    }

    /**
     * Choosing the NONE pattern hides the panel and skips the SKU update. Any other pattern starts
     * a chain that alternates between the query scheduler and the main thread. That chain is
     * registered with addDisposable, and its errors are only logged.
     */
    @Override
    public void onPatternSelected(int position) {
        patternAdapter.setSelectedPosition(position);
        SkuUnit2.PatternItem pi = this.patternAdapter.getSelectedItem().getSkuPattern();
        if (pi == SkuUnit2.PatternItem.NONE)
            this.onPanelHidden();
        else {
            this.skuUnit.selectPattern(pi);
            io.reactivex.Single<SkuUnit2.PaletteItem> single = io.reactivex.Single.fromCallable(() -> fetchSelectedPattern()).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            addDisposable(single.doOnSuccess(paletteItem -> applyPatternSelection(pi, paletteItem)).ignoreElement()
                    .observeOn(YmkDatabase.queryScheduler)
                    .andThen(io.reactivex.Single.fromCallable(() -> loadPatternList2()))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(list -> onPatternsLoaded(list), ErrorConsumers.errorLogger));

        }
    }


    /**
     * Returns the filter only after the effect is applied. It returns null when there is no
     * filter, when canApplyEffect is false, when no colours resolve (the eye-colour effect is then
     * removed), or when the apply fails or is interrupted.
     */
    @Override
    @WorkerThread
    public CLMakeupLiveFilter applyLiveFilter() {
        ThreadChecks.checkWorkerThread();
        CLMakeupLiveFilter filter = this.cameraCtrl.getEffectCtrl().getRenderer().getFilter();
        if (filter != null && this.canApplyEffect()) {
            ColorItemAdapter.ColorItemWrapper paletteItem = (ColorItemAdapter.ColorItemWrapper) this.paletteAdapter.getSelectedItem();
            BasePatternAdapter.PatternItem patternItem = (BasePatternAdapter.PatternItem) this.patternAdapter.getSelectedItem();
            String paletteGuid = paletteItem.getGuid();
            String patternGuid = patternItem.getGuid();
            List<YMKPrimitiveData.ColorData> colors = LiveBaseFragment.resolveBeautyList(this.skuUnit, this.getBeautyMode(), this.paletteAdapter);

            if (CollectionUtils.isEmpty(colors)) {
                BaseCameraPanel.removeEffect(this.cameraCtrl, this.getBeautyMode());
                return null;
            } else {
                // The first integer ID becomes the size intensity applied to all items. A missing
                // list and a stored -1 both become 0; for example, [] gives -1, which becomes 0,
                // and [5, 2] gives 5.
                List<Integer> storedSizes = PanelDataCenter.getIntegerIds(patternGuid, paletteGuid); int integerId = CollectionUtils.isEmpty(storedSizes) ? -1 : storedSizes.get(0);
                if (integerId == -1) {
                    integerId = 0;
                }
                ApplyEffectCtrl.ConfigurationBuilder effectTrack = this.cameraCtrl.getApplyEffectCtrl().newConfiguration(this.getBeautyMode()).setPatternGuid(patternGuid).setPaletteGuid(paletteGuid).setColors(colors).setSizeIntensityForAll(integerId);
                // The first effect parameter is copied into PanelDataCenter before build, so the
                // stored mode data matches what is sent.
                PanelDataCenter.applyEffectToMode(this.getBeautyMode(), effectTrack.getEffectParam(0));
                ApplyEffectCtrl.EffectFeature feature = effectTrack.build();

                try {
                    // Blocks this worker thread until the camera finishes; on interrupt the flag
                    // is restored before null is returned.
                    this.cameraCtrl.getEffectCtrl().applyEffect(feature).get();
                    return filter;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.errorThrowable("OneBrandEyeColorPanel", "", e);
                    return null;
                } catch (ExecutionException e) {
                    Log.errorThrowable("OneBrandEyeColorPanel", "", e);
                    return null;
                }
            }
        } else {
            return null;
        }
    }


    private List fetchPalettes() throws Exception {
        return this.skuUnit.getPalettes();
    }

    private io.reactivex.CompletableSource applyPaletteList2(List list) throws Exception {
        return io.reactivex.Completable.fromRunnable(() -> setPaletteList(list));
    }


    private List fetchPatterns() throws Exception {
        return this.skuUnit.getPatterns();
    }

    private io.reactivex.SingleSource bindPatterns(List list) throws Exception {
        return this.patternAdapter.loadItems(list);
    }

    private SkuUnit2.PaletteItem fetchSelectedPattern() throws Exception {
        return this.skuUnit.getSelectedPalette();
    }

    @Override
    public ColorItemAdapter<?, ?, ?> createPaletteAdapter() {
        return new OneBrandPaletteAdapter.LivePaletteAdapter(this.getActivity(), SkuBeautyMode.FeatureMode.EYE_CONTACT);
    }

    @Override
    public OneBrandPatternAdapter createPatternAdapter(RecyclerView recyclerView) {
        return new OneBrandPatternAdapter.LiveEyeColorPatternAdapter(this, recyclerView);
    }


    @Override
    public SkuPanel.SkuCallback getDefaultSkuState() {
        return skuListener;
    }


    public SkuPanel.SkuCallback skuListener  = new EyeColorEventAction(this);

    public void bindPatternClicks() {
        patternAdapter.setClickActionForAll(holder -> onPaletteClick(holder));
    }


    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_CONTACT;
    }

    @Override
    public MakeupLookSettings.BaseSetting getDataEditor() {
        return BeautyEffectBuilder.createAlmeZaData();
    }

    /**
     * Because the roles are swapped, clearing the "pattern" side clears the palette adapter.
     */
    @Override
    public void clearPatternAdapter() {
        this.paletteAdapter.clearSelection();
    }

    /**
     * The pattern adapter is what the palette row displays, so it is returned as the palette base.
     */
    @Override
    public SkuItemAdapter<?, ?, ?> getPaletteAdapterBase() {
        return this.patternAdapter;
    }

    public final boolean singleSelect = false;
}
