/*
 * Drives a live-camera consultation panel with two lists: a palette grid and a pattern sub-menu
 * that a toggle button slides in and out. Loading runs in a fixed order. Views are bound and
 * adapters created, palettes and then patterns are read on the database query scheduler and
 * applied on the main thread, and then the selected palette is applied or the panel is hidden.
 * Taps on palette or pattern items update the shared sku unit and refresh the panel, and a palette
 * tap also reloads the patterns for that palette. Toggle animations raise a barrier view and
 * report toggled, enabled and attach changes to the camera controller when it implements
 * CameraEventListener.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import app.content.AccessibilityUtils;

import app.beauty.settings.LiveBaseFragment;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;

import app.ids.YmkDatabase;

import app.editflow.ScrollHelper;

import app.share.CameraEventListener;

import app.util.HangupListeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import rx.CompletableObservers;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Objects;

import w.BarrierView;

public abstract class LiveGridPanel extends ConsultationPanelBase {
    /**
     * The pattern list under the toggle button; whether it is visible decides if a toggle shows or
     * hides it.
     */
    public RecyclerView subMenuRecycler;
    public RecyclerView recyclerView;
    public ColorItemAdapter<?, ?, ?> paletteAdapter;
    public MultiBrandPatternAdapter patternAdapter;
    public View productInfoView;
    public View showPatternButton;
    public BarrierView barrierView;

    /**
     * Creates fresh adapter instances before loading. The pattern chain starts only after the
     * palette chain completes, so palettes are always in place first.
     */
    public Completable createLoadChain() {
        initViews();
        return createPaletteLoadChain().andThen(createPatternLoadChain());
    }

    @Override
    public Completable createLoadCompletable() {
        // loadSelection touches views and adapters, so it is moved to the main thread; it runs
        // only if both chains complete without error.
        return createLoadChain()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> loadSelection());
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Views are bound before the adapters are created, so the button and barrier exist when
        // later load steps such as finishPatternLoad use them.
        bindViews();
        initViews();
    }

    public final void bindViews() {
        barrierView = (BarrierView) findView(R.id.showAnimBarrierView);
        // The listener returns true for every barrier touch; the barrier is shown only while a
        // toggle animation runs.
        barrierView.setOnBarrierTouchListener((v, event, onBarrier) -> true);

        productInfoView = findView(R.id.product_item_info);
        showPatternButton = findView(R.id.liveCamShowPatternButton);
        showPatternButton.setOnClickListener(v -> onSubMenuButtonClicked(v));
        // Layout changes re-report the button as attached, and the global listener reports it when
        // it stops being visible; both are removed when the root view detaches.
        showPatternButton.addOnLayoutChangeListener(layoutChangeListener);
        showPatternButton.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void loadSelection() throws Exception {
        // Collapses the pattern list and resets the panel before deciding what to show from the
        // palette selection.
        hidePatternPanel();
        resetPanel();

        // -1 means no palette item is selected, and in that case the panel is hidden instead of
        // refreshed.
        if (paletteAdapter.getFirstSelectedPosition() != -1) {
            ColorItemAdapter.ColorItemWrapper wrapper = (ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem();
            applySkuInfo(wrapper.getPaletteItem());
            refreshPanel();
        } else {
            setPanelVisible(false);
        }
    }

    @Override
    public void onPanelClosed() {
        super.onPanelClosed();
        hidePatternPanel();
    }

    public void hidePatternPanel() {
        // The button is deactivated even when the list is already hidden, so after this call it
        // always reads as collapsed.
        showPatternButton.setActivated(false);

        // Animates only when the list is visible; otherwise nothing collapses and the camera is
        // not notified.
        if (subMenuRecycler.getVisibility() == View.VISIBLE) {
            Animator hideAnimator = ConsultationPanelBase2.PanelAnimator.buildHideAnimation(subMenuRecycler, showPatternButton, productInfoView);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    notifyToggled(false);
                    hideBarrier();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // The barrier goes up and the camera is told the list is disabled as the
                    // animation starts; toggled-off is reported and the barrier dropped only when
                    // it ends.
                    showBarrier();
                    notifyEnabledChanged(false);
                }
            });
            hideAnimator.start();
        }
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.panel_unit_live_2gridview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        // Handles one attach and detach cycle: on detach it unregisters the button's listeners and
        // then removes itself.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Looked up from the attached view and null-checked, so a layout without the
                // button sends nothing.
                View patternButton = v.findViewById(R.id.liveCamShowPatternButton);
                if (patternButton != null) {
                    notifyViewAttached(patternButton, false);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (showPatternButton != null) {
                    notifyViewAttached(showPatternButton, true);
                    showPatternButton.removeOnLayoutChangeListener(layoutChangeListener);
                    ViewTreeObserver observer = v.getViewTreeObserver();
                    observer.removeOnGlobalLayoutListener(globalLayoutListener);
                }
                rootView.removeOnAttachStateChangeListener(this);
            }
        });

        return rootView;
    }

    private void onSubMenuButtonClicked(View view) {
        // Captured before the animation starts; the end callback reports its inverse as the new
        // state, so it is not re-read after visibility changes.
        final boolean currentlyShowing = subMenuRecycler.getVisibility() == View.VISIBLE;
        Animator animator;
        // Hides only when the button is activated and the list is visible; any other combination
        // shows it. For example, an activated button with a hidden list builds the show animation.
        if (view.isActivated() && currentlyShowing) {
            animator = ConsultationPanelBase2.PanelAnimator.buildHideAnimation(subMenuRecycler, showPatternButton, productInfoView);
        } else {
            animator = ConsultationPanelBase2.PanelAnimator.buildShowAnimation(subMenuRecycler, showPatternButton, productInfoView);
        }

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyToggled(!currentlyShowing);
                hideBarrier();
                view.setEnabled(true);
                if (!currentlyShowing) {
                    // After a show, focus moves to the first pattern item so accessibility users
                    // land inside the opened list.
                    AccessibilityUtils.sendFocusEvent(subMenuRecycler.getChildAt(0));
                }
                warnAccessibilityOrder(getActivity());
            }

            @Override
            public void onAnimationStart(Animator animation) {
                showBarrier();
                notifyEnabledChanged(!currentlyShowing);
                // The button stays disabled until the animation ends, so taps during the animation
                // are not delivered to it.
                view.setEnabled(false);
            }
        });

        animator.start();

        // Set activated after start animation
        view.setActivated(!view.isActivated());
        // The description names the next action: after hiding it offers show, and after showing it
        // offers hide.
        if (currentlyShowing) {
            showPatternButton.setContentDescription(getResources().getString(R.string.content_desc_app_camera_show_pattern));
        } else {
            showPatternButton.setContentDescription(getResources().getString(R.string.content_desc_app_camera_hide_pattern));
        }
    }

    @Override
    public boolean canShowPanel() {
        // Beyond the base checks, the pattern adapter must exist and its first selected position
        // must pass isValidPosition.
        return super.canShowPanel() && getPatternAdapter() != null && getPatternAdapter().isValidPosition(getPatternAdapter().getFirstSelectedPosition());
    }

    public final void initViews() {
        // Each call creates new adapter instances; their click actions are set again by
        // setupPaletteListeners and bindPatternClick during loading.
        recyclerView = getPaletteRecyclerView();

        paletteAdapter = createAdapter();
        subMenuRecycler = (RecyclerView) findView(R.id.livePanelSubMenuRecyclerView);
        patternAdapter = createPatternAdapter(subMenuRecycler);
    }

    public Completable createPaletteLoadChain() {
        // Selection is cleared on the calling thread before the query. The list is read on the
        // query scheduler and applied on the main thread, where adapter and RecyclerView calls
        // run.
        paletteAdapter.clearSelection();
        return Single.fromCallable(this::loadPaletteList)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(this::createPaletteApplyChain);
    }

    private CompletableSource applyPatternItemChain(SkuUnit2.PatternItem patternItem) throws Exception {
        // Stores the loaded pattern in the sku unit first, then reloads the pattern list.
        skuUnit.setSelectedPattern(patternItem);
        return createPatternLoadChain();
    }

    private Object finishPatternLoad() throws Exception {
        int visibility = View.VISIBLE;
        // The toggle is shown only when there is more than one pattern. For example, a count of 1
        // makes it INVISIBLE, which keeps its layout space and collapses any open list below.
        if (patternAdapter.getItemCount() <= 1) {
            visibility = View.INVISIBLE;
        }
        showPatternButton.setVisibility(visibility);
        // Activation mirrors whether the list is currently visible, so the next toggle picks the
        // right animation.
        showPatternButton.setActivated(subMenuRecycler.getVisibility() == View.VISIBLE);

        subMenuRecycler.setAdapter(patternAdapter);
        bindPatternClick();
        if (showPatternButton.getVisibility() != View.VISIBLE) {
            hidePatternPanel();
        }
        // Completable.fromCallable ignores this value; only normal return or an exception matters.
        return Completable.complete();
    }

    @Nullable
    public MultiBrandPatternAdapter createPatternAdapter(RecyclerView recyclerView) {
        // Nullable for overrides; canShowPanel and loadSelectedPattern read it through
        // getPatternAdapter.
        return new MultiBrandPatternAdapter.LivePatternAdapter(this, recyclerView);
    }

    public void bindPatternClick() {
        // Pattern taps start a try-out without animation and go through onSubItemSelected for
        // selection, scrolling and refresh.
        patternAdapter.setClickAction(MultiBrandPatternAdapter.LivePatternAdapter.ViewType.PATTERN.ordinal(),
                new SelectableAdapter.ClickPredicate() {
                    @Override
                    public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                        LiveBaseFragment.startTryoutWithoutAnimation();
                        LiveGridPanel.this.onSubItemSelected(holder.getAdapterPosition());
                        return true;
                    }
                }
        );
    }

    
    /**
     * Does nothing outside consultation mode or with an empty palette. Otherwise it takes an index
     * from randomOtherIndex, given the item count and the current selection, and selects it with
     * the animated try-out.
     */
    public void onPreShow() {
        if (!isConsultationEnabled()) {
            return;
        }
        int count = paletteAdapter.getItemCount();
        if (count == 0) {
            return;
        }
        LiveBaseFragment.startTryoutWithAnimation();
        int next = randomOtherIndex(count, paletteAdapter.getFirstSelectedPosition());
        selectPaletteItem(next);
    }

    public void selectPaletteItem(int position) {
        // Selected and pending positions are set to the same index before the sku info is applied.
        paletteAdapter.setSelectedPosition(position);
        paletteAdapter.setPendingPosition(position);
        ScrollHelper.scrollToCenterItem(recyclerView, position);
        applySkuInfo(((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).getPaletteItem());
        warnAccessibilityOrder(getActivity());
        // refreshPanel runs only after the refresh chain has reloaded the pattern for the new
        // palette.
        createRefreshChain().subscribe(CompletableObservers.forAction(this::refreshPanel));
    }

    public Completable createRefreshChain() {
        // Runs on the calling thread and needs a selected palette item, because it reads and casts
        // the adapter's current selection.
        skuUnit.setSelectedPalette(((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).getPaletteItem());

        // Reads the stored pattern off the main thread, stores it and reloads patterns back on the
        // main thread, then applies the pending pattern index.
        return Single.fromCallable(this::loadPatternItem)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(this::applyPatternItemChain)
                .andThen(Completable.fromCallable(this::loadSelectedPattern));
    }

    private Object loadSelectedPattern() throws Exception {
        // Example: a pending index of 2 selects pattern 2, while -1 (none pending) falls back to
        // the first pattern at 0.
        int pendingPatternIndex = getPatternSelectedIndex();
        if (pendingPatternIndex > -1) {
            MultiBrandPatternAdapter adapter = getPatternAdapter();
            // Throws NullPointerException if an override returns no pattern adapter, which fails
            // the chain.
            Objects.requireNonNull(adapter);
            adapter.setSelectedPosition(pendingPatternIndex);
        } else {
            patternAdapter.setSelectedPosition(0);
        }

        return Completable.complete();
    }

    @Override
    public void warnAccessibilityOrder(Activity activity) {
        // Returns early when the activity is not alive, so no views are looked up.
        if (!HangupListeners.activityAlive(activity).isAlive()) {
            return;
        }
        View cameraHintViewContainer = activity.findViewById(R.id.cameraTopBarContainer);
        View plainSkuInfoView = activity.findViewById(R.id.brand_watermark_container);
        View cameraTopBar = activity.findViewById(R.id.consultation_mode_preview_text);
        View mainMenuRecyclerView = activity.findViewById(R.id.live_makeup_main_menu);
        View categoryContainer = activity.findViewById(R.id.liveCameraCategoryContainer);
        View textView = activity.findViewById(R.id.cameraMediaButtonContainer);
        View presetListView = activity.findViewById(R.id.liveCamShowPatternButton);
        View subMenuView = activity.findViewById(R.id.livePanelSubMenuRecyclerView);

        // Each call links a view to the id passed with it. This builds a chain from the top bar
        // container to the preview text to the watermark.
        AccessibilityUtils.setTraversalBefore(cameraHintViewContainer, R.id.consultation_mode_preview_text);
        AccessibilityUtils.setTraversalBefore(cameraTopBar, R.id.brand_watermark_container);
        // The watermark links to the brand name only when hasValidBrand holds; otherwise it links
        // to the back button.
        AccessibilityUtils.setTraversalBefore(plainSkuInfoView, hasValidBrand() ? R.id.product_brand_name : R.id.onebrand_back_button);

        // The sub-menu also links to the back button. The pattern button starts a second chain
        // through the main menu, category container and media buttons to the mode container.
        AccessibilityUtils.setTraversalBefore(subMenuView, R.id.onebrand_back_button);
        AccessibilityUtils.setTraversalBefore(presetListView, R.id.live_makeup_main_menu);

        AccessibilityUtils.setTraversalBefore(mainMenuRecyclerView, R.id.liveCameraCategoryContainer);
        AccessibilityUtils.setTraversalBefore(categoryContainer, R.id.cameraMediaButtonContainer);
        AccessibilityUtils.setTraversalBefore(textView, R.id.cameraModeContainer);
    }

    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Every layout change of the pattern button re-reports it to the camera as attached,
        // whatever the new bounds.
        notifyViewAttached(v, false);
    }

    public void setupPaletteListeners() {
        // Color taps go through selectPaletteItem, which also reloads the matching pattern.
        paletteAdapter.setClickAction(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(),
                new SelectableAdapter.ClickPredicate() {
                    @Override
                    public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                        LiveBaseFragment.startTryoutWithoutAnimation();
                        selectPaletteItem(holder.getAdapterPosition());
                        return true;
                    }
                }
        );

        // The none item selects its own position but applies no sku info. It removes the toggle
        // (GONE), collapses the pattern list and clears the pattern selection.
        paletteAdapter.setClickAction(MultiBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(),
                new SelectableAdapter.ClickPredicate() {
                    @Override
                    public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                        LiveBaseFragment.startTryoutWithoutAnimation();
                        paletteAdapter.setSelectedPosition(holder.getAdapterPosition());
                        // The pending position is read back from the adapter after selection, not
                        // taken from the tap position.
                        paletteAdapter.setPendingPosition(paletteAdapter.getFirstSelectedPosition());
                        refreshPanel();

                        showPatternButton.setVisibility(View.GONE);
                        hidePatternPanel();
                        patternAdapter.clearSelection();
                        return true;
                    }
                }
        );
    }

    public Completable createPatternLoadChain() {
        patternAdapter.clearSelection();
        // There are two main-thread hops. The first lets the adapter take the list on the main
        // thread; the second returns there after that Single, whose thread is not fixed here,
        // before finishPatternLoad touches views.
        return Single.fromCallable(this::loadPatternList)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(this::loadPatternsFrom)
                .observeOn(AndroidSchedulers.mainThread())
                .ignoreElement()
                .andThen(Completable.fromCallable(this::finishPatternLoad));
    }

    private CompletableSource createPaletteApplyChain(List list) throws Exception {
        return Completable.fromAction(() -> applyPalettes(list));
    }

    private List loadPatternList() throws Exception {
        // Blocks the calling thread until the load finishes; it is only reached through
        // fromCallable on the query scheduler.
        return skuUnit.loadPatterns().blockingGet();
    }

    private SingleSource loadPatternsFrom(List patterns) throws Exception {
        return patternAdapter.loadPatterns(patterns);
    }

    private List loadPaletteList() throws Exception {
        return skuUnit.loadPalettes().blockingGet();
    }

    private void applyPalettes(List list) {
        // A SkuUnit over the same sku panel binds the palette adapter before the items are set;
        // the local instance is not kept.
        SkuUnit skuUnit = new SkuUnit(this.skuUnit.getSkuPanel());
        skuUnit.bindItem(paletteAdapter);

        paletteAdapter.setItems2(list);
        // The adapter is attached after its items are set, and its click actions are registered
        // afterwards.
        recyclerView.setAdapter(paletteAdapter);

        setupPaletteListeners();
    }

    private SkuUnit2.PatternItem loadPatternItem() throws Exception {
        return skuUnit.loadSelectedPattern().blockingGet();
    }

    public void notifyToggled(boolean show) {
        // Each notify method is a no-op unless the camera controller implements
        // CameraEventListener.
        if (cameraCtrl instanceof CameraEventListener) {
            ((CameraEventListener) cameraCtrl).onToggled(show);
        }
    }

    public void notifyViewAttached(View show, boolean detached) {
        if (cameraCtrl instanceof CameraEventListener) {
            ((CameraEventListener) cameraCtrl).onViewAttached(show, detached);
        }
    }

    public void notifyEnabledChanged(boolean enabled) {
        if (cameraCtrl instanceof CameraEventListener) {
            ((CameraEventListener) cameraCtrl).onEnabledChanged(enabled);
        }
    }

    /**
     * Kept in a field so the same instance can be removed when the root view detaches.
     */
    public final View.OnLayoutChangeListener layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    // Tells the camera when the pattern button stops being visible
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Starts as VISIBLE, so nothing is reported until the button first changes. For example,
        // VISIBLE to INVISIBLE reports once, a later INVISIBLE to GONE reports again, and a return
        // to VISIBLE reports nothing.
        private int visibility = View.VISIBLE;

        @Override
        public void onGlobalLayout() {
            if (showPatternButton.getVisibility() != visibility) {
                visibility = showPatternButton.getVisibility();
                if (visibility != View.VISIBLE) {
                    notifyViewAttached(showPatternButton, true);
                }
            }
        }
    };

    @Override
    public void onSubItemSelected(int position) {
        // The pattern selection is set before the sku unit reads it through getSelectedItem.
        patternAdapter.setSelectedPosition(position);
        patternAdapter.setPendingPosition(position);
        // When no palette is selected (-1), position 0 is selected so that a palette is chosen
        // along with the pattern.
        if (paletteAdapter.getFirstSelectedPosition() == -1) {
            paletteAdapter.setSelectedPosition(0);
        }

        skuUnit.setSelectedPattern(patternAdapter.getSelectedItem().getPatternItem());
        ScrollHelper.scrollToCenterItem(subMenuRecycler, position);
        refreshPanel();
    }

    @Override
    public ColorItemAdapter<?, ?, ?> getAdapter() {
        return paletteAdapter;
    }

    @Override
    public MultiBrandPatternAdapter getPatternAdapter() {
        return patternAdapter;
    }

    @Override
    public RecyclerView getSubMenuRecycler() {
        return subMenuRecycler;
    }

    
    public boolean isLivePanel() {
        return true;
    }

    public boolean hasValidBrand() {
        // Returns false with no adapter or no selection. Otherwise it is true only when the brand
        // is non-empty and differs from the literal below, and the selected item has a non-empty
        // sku guid.
        int selection = -1;
        if (paletteAdapter != null) {
            selection = paletteAdapter.getFirstSelectedPosition();
        }

        if (paletteAdapter == null || selection == -1) {
            return false;
        }

        String currentBrand = skuUnit.getSkuInfo().getBrand();
        String currentSku = ((ColorItemAdapter.ColorItemWrapper) paletteAdapter.getSelectedItem()).getPaletteItem().getSkuItemGuid();
        return !"Perfect".equals(currentBrand) && !TextUtils.isEmpty(currentBrand) && !TextUtils.isEmpty(currentSku);
    }

    public final void showBarrier() {
        // Both toggle paths show the barrier at animation start and hide it at animation end.
        barrierView.setVisibility(View.VISIBLE);
    }

    public final void hideBarrier() {
        barrierView.setVisibility(View.GONE);
    }
}
