/*
 * Base for consultation panels with a palette list and a pattern sub-menu. onPanelCreated binds
 * the views and creates the adapters. loadData recreates the adapters, reads palettes and then
 * patterns from the SKU unit on the database scheduler, fills the lists on the main thread, and
 * then restores a selection. Palette clicks set the SKU unit's current palette, read its pattern,
 * reload the pattern list and reapply the preview; pattern clicks reselect and reapply. The
 * pattern button opens and closes the sub-menu through PanelAnimator while a barrier view shows,
 * and state changes go to the camera controller when it is a CameraEventListener.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.beauty.settings.LiveBaseFragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SkuItemAdapter;
import app.colorlist.SelectableAdapter;
import app.editflow.ScrollHelper;
import app.ids.YmkDatabase;
import app.share.CameraEventListener;
import app.util.ResourceUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import rx.CompletableObservers;
import rx.ErrorConsumers;

import w.BarrierView;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.YMKPrimitiveData;

public abstract class ConsultationPanelBase2 extends OneBrandBasePanel {

    //
    // ---------------------------------------------------------
    // UI references & adapters
    // ---------------------------------------------------------
    //

    public View patternButton;
    /**
     * Animated together with the pattern button when the sub-menu opens or closes; PanelAnimator
     * also accepts it being null.
     */
    public View productInfoView;
    /**
     * Holds the patterns; its visibility is what marks the pattern panel as open in
     * togglePatternPanel, collapsePatternPanel and finishPatternLoad.
     */
    public RecyclerView subMenuRecycler;
    public RecyclerView paletteRecycler;

    /**
     * Both adapters are replaced with new instances every time initViewReferences runs, which each
     * loadData does as well.
     */
    public OneBrandPatternAdapter patternAdapter;
    public ColorItemAdapter<?, ?, ?> paletteAdapter;
    /**
     * Shown only while a sub-menu animation runs; its touch listener reports every touch as
     * handled.
     */
    public BarrierView showAnimBarrier;

    //
    // ---------------------------------------------------------
    // Listeners
    // ---------------------------------------------------------
    //

    public final View.OnLayoutChangeListener layoutChangeListener =
            (view, left, top, right, bottom,
             oldLeft, oldTop, oldRight, oldBottom) ->
                    setPatternButtonState(view, false);

    /**
     * Reports the pattern button with reattach true only when its visibility changes to something
     * other than VISIBLE; a change back to VISIBLE only records the new value. Starting from
     * VISIBLE, a change to INVISIBLE reports, INVISIBLE to GONE reports again, and GONE to VISIBLE
     * does not.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                private int lastVisibility = View.VISIBLE;

                @Override
                public void onGlobalLayout() {
                    if (patternButton.getVisibility() == lastVisibility) {
                        return;
                    }
                    lastVisibility = patternButton.getVisibility();
                    if (lastVisibility == View.VISIBLE) {
                        return;
                    }
                    setPatternButtonState(patternButton, true);
                }
            };

    //
    // ---------------------------------------------------------
    // Factory hooks
    // ---------------------------------------------------------
    //

    @LayoutRes
    public int getLayoutResId() {
        return R.layout.panel_unit_live_2gridview_onebrand;
    }

    /**
     * The same adapter as getPaletteAdapter; onModeChanged reattaches it to the palette list.
     */
    public SkuItemAdapter<?, ?, ?> getPaletteAdapterBase() {
        return paletteAdapter;
    }

    @Nullable
    public OneBrandPatternAdapter createPatternAdapter(RecyclerView recycler) {
        // The pattern adapter is bound to this panel and to the sub-menu list; isApplyEnabled
        // treats a null result as not ready.
        return new OneBrandPatternAdapter.LivePatternAdapter(this, recycler);
    }

    //
    // ---------------------------------------------------------
    // Fragment lifecycle
    // ---------------------------------------------------------
    //

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching; the container adds the view itself.
        rootView = inflater.inflate(getLayoutResId(), container, false);

        // On attach the pattern button is reported with reattach false. On detach it is reported
        // with reattach true, the two listeners added in bindViews come off, and this listener
        // removes itself, so later attaches are not reported.
        rootView.addOnAttachStateChangeListener(
                new View.OnAttachStateChangeListener() {

                    @Override
                    public void onViewAttachedToWindow(View v) {

                        // Looked up from the attached view instead of the field, and skipped when
                        // the layout has no such button.
                        View pattern = v.findViewById(R.id.liveCamShowPatternButton);
                        if (pattern != null) {
                            setPatternButtonState(pattern, false);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {

                        // The field is null when bindViews has not run, in which case there is
                        // nothing to remove.
                        if (patternButton != null) {

                            setPatternButtonState(patternButton, true);

                            patternButton.removeOnLayoutChangeListener(layoutChangeListener);

                            patternButton
                                    .getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(globalLayoutListener);
                        }

                        rootView.removeOnAttachStateChangeListener(this);
                    }
                });

        return rootView;
    }

    @Override
    public void onPanelCreated() {

        super.onPanelCreated();

        // bindViews wires the barrier, product info and pattern button; initViewReferences then
        // creates the palette and pattern adapters that loadData fills.
        bindViews();
        initViewReferences();
    }

    
    public void autoSelectPalette() {

        if (!isConsultationEnabled()) {
            return;
        }

        // An empty palette list leaves the selection untouched and starts no tryout.
        int itemCount = paletteAdapter.getItemCount();
        if (itemCount == 0) {
            return;
        }

        LiveBaseFragment.startTryoutWithAnimation();

        // Selects the index randomOtherIndex returns for the item count and current position;
        // applyPaletteSelection then reads its pattern and reapplies the preview.
        applyPaletteSelection(
                randomOtherIndex(itemCount, paletteAdapter.getFirstSelectedPosition()));
    }

    @Override
    public boolean isApplyEnabled() {

        // Apply also needs a pattern adapter whose first selected position is valid.
        int patternReady = getPatternAdapter() != null
                && getPatternAdapter().isValidPosition(getPatternAdapter().getFirstSelectedPosition())
                ? 1 : 0;

        return super.isApplyEnabled() && patternReady != 0;
    }

    //
    // ---------------------------------------------------------
    // View binding
    // ---------------------------------------------------------
    //

    public final void bindViews() {

        showAnimBarrier = (BarrierView) findView(R.id.showAnimBarrierView);

        // onBarrierTouch returns true for every touch.
        showAnimBarrier.setOnBarrierTouchListener(
                ConsultationPanelBase2::onBarrierTouch);

        productInfoView = findView(R.id.product_item_info);

        patternButton = findView(R.id.liveCamShowPatternButton);

        patternButton.setOnClickListener(
                v -> togglePatternPanel(v));

        // Layout changes report the button with reattach false, and visibility changes go through
        // globalLayoutListener; both are removed when the root view detaches.
        patternButton.addOnLayoutChangeListener(layoutChangeListener);

        patternButton
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(globalLayoutListener);
    }

    public static boolean onBarrierTouch(View v, MotionEvent e, boolean consumed) {
        return true;
    }

    public final void initViewReferences() {

        paletteRecycler = getPaletteRecyclerView();
        // Each call assigns fresh adapters and drops the references to the earlier ones.
        paletteAdapter = createAdapter();

        subMenuRecycler = (RecyclerView) findView(R.id.livePanelSubMenuRecyclerView);
        // No item animator, so pattern list updates show without change animations.
        subMenuRecycler.setItemAnimator(null);

        patternAdapter = createPatternAdapter(subMenuRecycler);
    }

    //
    // ---------------------------------------------------------
    // Data loading
    // ---------------------------------------------------------
    //

    @Override
    public io.reactivex.Completable loadData(boolean forceReload) {

        // Runs the palette load and then the pattern load, then restores a selection on the main
        // thread; forceReload also makes restoreSelection reapply the preview.
        return createLoadChain()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> restoreSelection(forceReload));
    }

    public io.reactivex.Completable createLoadChain() {

        // The adapters are recreated when the chain is built, not when it is subscribed.
        initViewReferences();

        return createPaletteLoadChain()
                .andThen(createPatternLoadChain());
    }

    public io.reactivex.Completable createPaletteLoadChain() {

        // These three steps run at once on the calling thread, so the list shows an empty adapter
        // until the palettes arrive.
        paletteAdapter.clearSelection();
        paletteAdapter.setItems2(Collections.emptyList());
        paletteRecycler.setAdapter(paletteAdapter);

        // Palettes are read on the database scheduler and set into the adapter on the main thread,
        // where the click actions are bound too.
        return io.reactivex.Single.fromCallable(this::loadPalettes)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(this::createSkuSelectionChain);
    }

    public io.reactivex.Completable createPatternLoadChain() {

        // Hidden while patterns load; finishPatternLoad decides the final visibility. Like the
        // palette steps, this runs when the chain is built.
        patternButton.setVisibility(View.INVISIBLE);
        patternAdapter.clearSelection();

        // Patterns are read and handed to the pattern adapter's loadItems on the database
        // scheduler, since flatMap comes before observeOn; only finishPatternLoad runs on the main
        // thread.
        return io.reactivex.Single.fromCallable(this::loadPatternList)
                .subscribeOn(YmkDatabase.queryScheduler)
                .flatMap(this::createPatternBindChain)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .ignoreElement()
                .andThen(io.reactivex.Completable.fromCallable(this::finishPatternLoad));
    }

    //
    // ---------------------------------------------------------
    // Data chain helpers
    // ---------------------------------------------------------
    //

    private List loadPalettes() throws Exception {
        return skuUnit.getPaletteItems();
    }

    private io.reactivex.CompletableSource createSkuSelectionChain(List palettes) throws Exception {

        // Deferred in fromRunnable so the list is filled when the chain reaches this step, on the
        // main thread.
        return io.reactivex.Completable.fromRunnable(() -> applyPaletteList(palettes));
    }

    private List loadPatternList() throws Exception {
        return skuUnit.getPatternItems();
    }

    private io.reactivex.SingleSource createPatternBindChain(List patterns) throws Exception {
        return patternAdapter.loadItems(patterns);
    }

    private void applyPaletteList(List palettes) {

        // A new SkuUnit over the same SKU panel is bound to the adapter before its items are set.
        new SkuUnit(skuUnit.getSkuPanel()).bindItem(paletteAdapter);

        // The adapter is set on the list again after its items change, and then the click actions
        // are bound.
        paletteAdapter.setItems2(palettes);
        paletteRecycler.setAdapter(paletteAdapter);

        bindPaletteListeners();
    }

    private Object finishPatternLoad() throws Exception {

        // The pattern toggle is only offered when there is more than one pattern.
        patternButton.setVisibility(patternAdapter.getItemCount() <= 1 ? View.INVISIBLE : View.VISIBLE);
        // The button's activated state mirrors whether the sub-menu is showing, so the next click
        // toggles the right way.
        patternButton.setActivated(subMenuRecycler.getVisibility() == View.VISIBLE);

        subMenuRecycler.setAdapter(patternAdapter);

        bindPatternListeners();

        // With one pattern or none the button is hidden, so an open sub-menu is closed too, as it
        // could no longer be toggled.
        if (patternButton.getVisibility() != View.VISIBLE) {
            collapsePatternPanel();
        }

        // Completable.fromCallable discards this value.
        return io.reactivex.Completable.complete();
    }

    private void restoreSelection(boolean alsoPreviousTab) throws Exception {

        // Closes the sub-menu and runs onCleanup before picking the palette and pattern positions.
        collapsePatternPanel();
        onCleanup();
        ensurePaletteIndex();
        ensurePatternIndex();

        // With a palette selected, the current mode is applied and its product shown;
        // alsoPreviousTab, which is loadData's forceReload, also reapplies the preview. Otherwise
        // the panel shows its empty state.
        if (paletteAdapter.getFirstSelectedPosition() != RecyclerView.NO_POSITION) {

            onModeChanged(getCurrentMode());

            ColorItemAdapter.ColorItemWrapper wrapper =
                    (ColorItemAdapter.ColorItemWrapper)
                            paletteAdapter.getSelectedItem();

            applyPalette(wrapper.getPaletteItem());

            if (alsoPreviousTab) {
                reloadPatterns();
            }

        } else {

            showEmptyState(false);
        }
    }

    public int ensurePaletteIndex() {

        // Positions of zero or less count as unset: the default palette index is tried, and then
        // 1. For example, no selection and a default of 0 give 1, while a selection of 3 stays 3.
        int position = paletteAdapter.getFirstSelectedPosition();

        if (position <= 0) {
            position = getDefaultPaletteIndex();
        }

        if (position <= 0) {
            position = 1;
        }

        paletteAdapter.setSelectedPosition(position);

        return position;
    }

    public int ensurePatternIndex() {

        // Unlike the palette, position 0 is kept here; only -1 or less falls back to the default
        // pattern index, and then to 0. For example, no selection and a default of -1 give 0.
        int position = patternAdapter.getFirstSelectedPosition();

        if (position <= RecyclerView.NO_POSITION) {
            position = getDefaultPatternIndex();
        }

        if (position <= RecyclerView.NO_POSITION) {
            position = 0;
        }

        patternAdapter.setSelectedPosition(position);

        return position;
    }

    //
    // ---------------------------------------------------------
    // Mode transitions
    // ---------------------------------------------------------
    //

    @Override
    public void onModeChanged(int mode) {

        // The mode is used as an orientation: it goes to the layout watcher, to the palette
        // adapter as its activated position, to the SKU panel, and to the tool view's rotation.
        if (layoutWatcher != null) {
            layoutWatcher.applyOrientation(mode);
        }

        SkuItemAdapter<?, ?, ?> adapter = getPaletteAdapterBase();

        if (paletteRecycler != null && adapter != null) {

            // Detaching and reattaching the adapter forces every palette item to be bound again
            // with the new activated position.
            paletteRecycler.setAdapter(null);
            paletteAdapter.setActivatedPosition(mode);
            paletteAdapter.notifyDataSetChanged();
            paletteRecycler.setAdapter(adapter);
        }

        if (skuUnit != null && skuUnit.getSkuPanel() != null) {

            skuUnit.getSkuPanel().setPosition(mode);
        }

        if (getView() != null) {

            findView(R.id.one_brand_back_button_icon);

            View toolView = findView(R.id.toolView);

            float rotation = 0f;

            // Mode 1 turns the tool view to 90 degrees, mode 3 to 270, and any other mode back to
            // 0.
            switch (mode) {
                case 1:
                    rotation = 90f;
                    break;
                case 3:
                    rotation = 270f;
                    break;
            }

            if (toolView != null) {
                toolView.setRotation(rotation);
            }
        }
    }

    //
    // ---------------------------------------------------------
    // Pattern interactions
    // ---------------------------------------------------------
    //

    @Override
    public void onPatternSelected(int index) {

        patternAdapter.setSelectedPosition(index);

        // A pattern chosen with no palette selected falls back to palette position 0 before the
        // preview is reapplied.
        if (paletteAdapter.getFirstSelectedPosition() == RecyclerView.NO_POSITION) {
            paletteAdapter.setSelectedPosition(0);
        }

        ScrollHelper.scrollToCenterItem(subMenuRecycler, index);

        reloadPatterns();
    }

    @Override
    public void onPanelHidden() {

        super.onPanelHidden();

        // GONE, unlike the INVISIBLE used while loading; the pattern selection is cleared as well.
        patternButton.setVisibility(View.GONE);

        collapsePatternPanel();

        clearPatternAdapter();
    }

    @Override
    public void onPanelDeactivated() {

        super.onPanelDeactivated();

        collapsePatternPanel();
    }

    public void applyPaletteSelection(int position) {

        // The SKU unit's current palette is set right away. Its selected pattern is then read on
        // the database scheduler and applied on the main thread, with the subscription kept
        // through addDisposable.
        paletteAdapter.setSelectedPosition(position);

        ScrollHelper.scrollToCenterItem(paletteRecycler, position);

        ColorItemAdapter.ColorItemWrapper wrapper =
                (ColorItemAdapter.ColorItemWrapper)
                        paletteAdapter.getSelectedItem();

        SkuUnit2.PaletteItem paletteItem = wrapper.getPaletteItem();

        skuUnit.setCurrentPalette(paletteItem);

        addDisposable(
                io.reactivex.Single.fromCallable(this::loadSelectedSku)
                        .subscribeOn(YmkDatabase.queryScheduler)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                sku -> applySkuData(paletteItem, sku),
                                ErrorConsumers.errorLogger));
    }

    private SkuUnit2.PatternItem loadSelectedSku() throws Exception {
        return skuUnit.getSelectedPattern();
    }

    private void applySkuData(
            SkuUnit2.PaletteItem paletteItem,
            SkuUnit2.PatternItem pattern)
            throws Exception {

        // Order: set the pattern, show the palette's product, and apply its colors; then reload
        // the pattern list and reapply the preview once that completes.
        skuUnit.setCurrentPattern(pattern);

        applyPalette(paletteItem);

        applyPaletteColors(paletteItem.getColors());

        // A failed reload is only logged, and the preview is then not reapplied.
        addDisposable(
                createApplyChain()
                        .subscribe(
                                this::reloadPatterns,
                                ErrorConsumers.errorLogger));
    }

    public io.reactivex.Completable createApplyChain() {

        ColorItemAdapter.ColorItemWrapper wrapper =
                (ColorItemAdapter.ColorItemWrapper)
                        paletteAdapter.getSelectedItem();

        // The current palette is taken from the adapter's selection when the chain is built,
        // before the pattern list reloads.
        skuUnit.setCurrentPalette(wrapper.getPaletteItem());

        return createPatternLoadChain()
                .andThen(io.reactivex.Completable.fromCallable(this::selectPatternPosition));
    }

    private Object selectPatternPosition() throws Exception {

        // The default pattern index is used when it is 0 or more, otherwise 0: a default of 2
        // selects 2, and a default of -1 selects 0.
        int patternIndex = getDefaultPatternIndex();

        if (patternIndex > RecyclerView.NO_POSITION) {
            patternAdapter.setSelectedPosition(patternIndex);
        } else {
            patternAdapter.setSelectedPosition(0);
        }

        return io.reactivex.Completable.complete();
    }

    /** Puts the selected palette and pattern on the preview. */
    public void reloadPatterns() {
        applyFilterAsync();
    }

    /** Shows the palette's product (name, number, price) under the panel. */
    public void applyPalette(SkuUnit2.PaletteItem paletteItem) {
        updateSkuInfo(paletteItem);
    }

    /** Without a palette the panel's content hides (keeping its space) and the product info goes. */
    public void showEmptyState(boolean visible) {
        View content = getContentView();
        if (content != null) {
            content.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (layoutWatcher != null) {
            layoutWatcher.hideItemInfo();
        }
    }

    /** The position of the SKU unit's current palette (the first real one when the SKU has none). */
    public int getDefaultPaletteIndex() {
        return computeSkuIndex();
    }

    /** The position of the SKU unit's current pattern, -1 without a palette. */
    public int getDefaultPatternIndex() {
        return computePatternIndex();
    }

    public void clearPatternAdapter() {
        patternAdapter.clearSelection();
    }

    @Override
    public ColorItemAdapter<?, ?, ?> getPaletteAdapter() {
        return paletteAdapter;
    }

    @Override
    public OneBrandPatternAdapter getPatternAdapter() {
        return patternAdapter;
    }

    @Override
    public RecyclerView getSubMenuRecyclerView() {
        return subMenuRecycler;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    //
    // ---------------------------------------------------------
    // Panel animation
    // ---------------------------------------------------------
    //

    private void togglePatternPanel(final View button) {

        // The sub-menu hides only when the button is activated and the sub-menu is visible; any
        // other combination runs the show animation.
        boolean wasVisible =
                subMenuRecycler.getVisibility() == View.VISIBLE;

        Animator animator;

        if (button.isActivated() && wasVisible) {
            animator = PanelAnimator.buildHideAnimation(
                    subMenuRecycler,
                    patternButton,
                    productInfoView);
        } else {
            animator = PanelAnimator.buildShowAnimation(
                    subMenuRecycler,
                    patternButton,
                    productInfoView);
        }

        // While the animation runs, the barrier shows and the button is disabled, so a second
        // click cannot start an overlapping one. Enabled is reported at the start and visibility
        // at the end, both as the opposite of wasVisible.
        animator.addListener(
                new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator a) {
                        showBarrier();
                        setPanelEnabled(!wasVisible);
                        button.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator a) {
                        setPanelVisible(!wasVisible);
                        hideBarrier();
                        button.setEnabled(true);
                    }
                });

        animator.start();

        // The activated state flips as soon as the animation starts, not when it ends.
        button.setActivated(!button.isActivated());
    }

    public void collapsePatternPanel() {

        // The button is deactivated even when the sub-menu is already closed; unlike
        // togglePatternPanel, the button stays enabled during this animation.
        patternButton.setActivated(false);

        if (subMenuRecycler.getVisibility() == View.VISIBLE) {

            Animator animator = PanelAnimator.buildHideAnimation(
                    subMenuRecycler,
                    patternButton,
                    productInfoView);

            animator.addListener(
                    new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator a) {
                            showBarrier();
                            setPanelEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator a) {
                            setPanelVisible(false);
                            hideBarrier();
                        }
                    });

            animator.start();
        }
    }

    public void setPanelVisible(boolean visible) {

        // Each of these three reports does nothing unless the camera controller is a
        // CameraEventListener.
        if (cameraCtrl instanceof CameraEventListener) {
            ((CameraEventListener) cameraCtrl).onToggled(visible);
        }
    }

    public void setPanelEnabled(boolean enabled) {

        if (cameraCtrl instanceof CameraEventListener) {
            ((CameraEventListener) cameraCtrl).onEnabledChanged(enabled);
        }
    }

    public void setPatternButtonState(View v, boolean reattach) {

        if (cameraCtrl instanceof CameraEventListener) {
            ((CameraEventListener) cameraCtrl).onViewAttached(v, reattach);
        }
    }

    //
    // ---------------------------------------------------------
    // Palette listeners
    // ---------------------------------------------------------
    //

    public void bindPaletteListeners() {

        // Clicks are matched by view type. A color item starts a tryout without animation and goes
        // through applyPaletteSelection, and returning true accepts the click.
        paletteAdapter.setClickAction(
                OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(),
                new SelectableAdapter.ClickPredicate() {

                    @Override
                    public boolean accepts(
                            SelectableAdapter.SelectableViewHolder holder) {

                        LiveBaseFragment.startTryoutWithoutAnimation();

                        applyPaletteSelection(holder.getAdapterPosition());

                        return true;
                    }
                });

        // The none item is selected without reading a pattern, and the panel is hidden through
        // onPanelHidden.
        paletteAdapter.setClickAction(
                OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(),
                new SelectableAdapter.ClickPredicate() {

                    @Override
                    public boolean accepts(
                            SelectableAdapter.SelectableViewHolder holder) {

                        LiveBaseFragment.startTryoutWithoutAnimation();

                        paletteAdapter.setSelectedPosition(
                                holder.getAdapterPosition());

                        onPanelHidden();

                        return true;
                    }
                });
    }

    public void bindPatternListeners() {

        // A pattern click starts a tryout without animation and goes through onPatternSelected.
        patternAdapter.setClickAction(
                OneBrandPatternAdapter.LivePatternAdapter.ViewType.PATTERN.ordinal(),
                new SelectableAdapter.ClickPredicate() {

                    @Override
                    public boolean accepts(
                            SelectableAdapter.SelectableViewHolder holder) {

                        LiveBaseFragment.startTryoutWithoutAnimation();

                        onPatternSelected(holder.getAdapterPosition());

                        return true;
                    }
                });
    }

    //
    // ---------------------------------------------------------
    // Barrier helpers
    // ---------------------------------------------------------
    //

    public final void showBarrier() {
        showAnimBarrier.setVisibility(View.VISIBLE);
    }

    public final void hideBarrier() {
        showAnimBarrier.setVisibility(View.GONE);
    }

    //
    // ---------------------------------------------------------
    // Animation factory
    // ---------------------------------------------------------
    //

    public static final class PanelAnimator {

        /**
         * Rotates the button by +90 degrees over 264 ms. It then fades the sub-menu in while the
         * button and product info slide up by the pattern container height; the sub-menu becomes
         * VISIBLE when that second stage starts.
         */
        public static Animator buildShowAnimation(
                final View subMenu,
                View button,
                View info) {

            AnimatorSet set = new AnimatorSet();

            // Without a product info view, only the sub-menu and the button animate.
            if (info == null) {

                set.playTogether(
                        buildPatternHideAnimator(subMenu),
                        buildPatternShowAnimator(button));

            } else {

                set.playTogether(
                        buildPatternHideAnimator(subMenu),
                        buildPatternShowAnimator(button),
                        buildPatternShowAnimator(info));
            }

            set.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator a) {
                            subMenu.setVisibility(View.VISIBLE);
                        }
                    });

            AnimatorSet result = new AnimatorSet();

            result.playSequentially(
                    createRotate(
                            button,
                            90f),
                    set);

            return result;
        }

        /**
         * The reverse: rotate the button by -90 degrees, then fade the sub-menu out over 561 ms
         * while the button and info slide down by the container height, and set the sub-menu GONE
         * at the end. A show followed by a hide returns the button to its start rotation and
         * offset.
         */
        public static Animator buildHideAnimation(
                final View subMenu,
                View button,
                View info) {

            AnimatorSet set = new AnimatorSet();

            if (info == null) {

                set.playTogether(
                        createFadeOut(subMenu),
                        createSlideDown(button));

            } else {

                set.playTogether(
                        createFadeOut(subMenu),
                        createSlideDown(button),
                        createSlideDown(info));
            }

            set.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator a) {
                            subMenu.setVisibility(View.GONE);
                        }
                    });

            AnimatorSet result = new AnimatorSet();

            result.playSequentially(
                    createRotate(
                            button,
                            -90f),
                    set);

            return result;
        }

        /**
         * Fades the view in from 0 to 1 over 561 ms while moving it up by 3dp for 231 ms and then
         * back down by 3dp for 330 ms, so both motions end at 561 ms.
         */
        public static Animator buildPatternHideAnimator(final View view) {

            float offset = ResourceUtils.getDimen(R.dimen.t3dp);

            Animator up = createTranslationY(231, view, -offset);

            up.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator a) {
                            // The return move is started from the listener, so it is not part of
                            // the returned set, and cancelling the set does not stop it.
                            createTranslate(330, view, offset).start();
                        }
                    });

            Animator fade =
                    createFade(561, view, 0f, 1f);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(up, fade);

            return set;
        }

        /**
         * Moves the view up by the pattern container height over 264 ms. It then bounces up 4dp
         * for 99 ms and back 4dp for 132 ms, ending at 495 ms, within the 561 ms fade of the same
         * stage; only the first move is returned.
         */
        public static Animator buildPatternShowAnimator(final View view) {

            float height =
                    ResourceUtils.getDimen(
                            R.dimen.consultation_camera_pattern_container_height);

            Animator down =
                    createTranslationY(264, view, -height);

            down.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator a) {

                            float small =
                                    -ResourceUtils.getDimen(R.dimen.t4dp);

                            // Built when the previous move ends, so the offset is taken from the
                            // view's translation at that moment.
                            Animator up =
                                    createTranslate(99, view, small);

                            up.addListener(
                                    new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator a) {

                                            float big =
                                                    ResourceUtils.getDimen(R.dimen.t4dp);

                                            createTranslate(132, view, big)
                                                    .start();
                                        }
                                    });

                            up.start();
                        }
                    });

            return down;
        }

        //
        // primitive builders
        //

        public static Animator createTranslate(long duration,
                                               View view,
                                               float amount) {

            // Same as createTranslationY.
            return createTranslationY(duration, view, amount);
        }

        public static Animator createFade(long duration,
                                          View view,
                                          float from,
                                          float to) {

            return ObjectAnimator.ofFloat(
                    view,
                    View.ALPHA,
                    from,
                    to)
                    .setDuration(duration);
        }

        public static Animator createFadeOut(View view) {
            // A 561 ms fade from opaque to transparent.
            return createFade(561, view, 1f, 0f);
        }

        public static Animator createSlideDown(View view) {

            float height =
                    ResourceUtils.getDimen(
                            R.dimen.consultation_camera_pattern_container_height);

            // Moves the view down by the container height over 561 ms, undoing the upward move of
            // buildPatternShowAnimator.
            return createTranslationY(561, view, height);
        }

        public static Animator createRotate(View view, float amount) {

            return createRotation(264, view, amount);
        }

        public static Animator createRotation(long duration,
                                              View view,
                                              float amount) {

            // Relative to the rotation when the animator is built, so the target is fixed then: a
            // button at 90 degrees rotated by -90 ends at 0.
            float start = view.getRotation();

            return ObjectAnimator.ofFloat(
                    view,
                    View.ROTATION,
                    start,
                    start + amount)
                    .setDuration(duration);
        }

        public static Animator createTranslationY(long duration,
                                                  View view,
                                                  float amount) {

            // The target is fixed at build time as the current translation plus the amount; with a
            // single value, ObjectAnimator starts from the property's value when the animation
            // starts. A view at 0 moved by -48 ends at -48.
            float start = view.getTranslationY();

            return ObjectAnimator.ofFloat(
                    view,
                    View.TRANSLATION_Y,
                    start + amount)
                    .setDuration(duration);
        }
    }
}
