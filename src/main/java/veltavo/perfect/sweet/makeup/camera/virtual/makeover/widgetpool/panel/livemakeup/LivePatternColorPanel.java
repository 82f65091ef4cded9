/*
 * Shows a live-camera makeup panel with two horizontal grids, one of patterns and one of colors,
 * keeps their selections in step with the LiveSettings singleton, and sends each change to the
 * camera renderer. On activity creation the color adapter is built on the database scheduler.
 * Then, on the main thread, the views are bound, listeners attached and selections restored, after
 * which deep-link extras may overwrite LiveSettings. A click in either grid updates the adapter
 * selections and then queues loadPatternWorker on the renderer's executor through
 * scheduleWorkerTask. Subclasses supply the layout, the data editor, the worker body and the
 * reaction to a changed pattern index.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.BeautyToolPanelAdapter;
import app.beauty.settings.LiveBaseFragment;
import app.editflow.Session;
import app.ids.YmkDatabase;
import app.util.ResourceUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import rx.ErrorConsumers;
import rx.SingleObservers;

import android.widget.AdapterView;
import w.HorizontalGridView;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

public abstract class LivePatternColorPanel extends LiveBaseFragment {
    public View rootView;

    public HorizontalGridView patternGrid;

    public HorizontalGridView colorGrid;

    public ColorItemAdapter patternAdapter;

    public View panelTopView;

    public BeautyToolPanelAdapter colorAdapter;

    public View touchEventReceiver;

    /**
     * Attached to patternGrid by bindListeners, so it handles pattern taps; tapping the already
     * selected pattern does nothing. The selection runs when the completable is subscribed here,
     * completion arrives on the main thread, and only a successful run queues the worker; an error
     * is just logged.
     */
    public final AdapterView.OnItemClickListener colorItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (position == patternAdapter.getSelectedPosition()) {
                return;
            }
            startTryoutWithoutAnimation();

            // The session is closed in doFinally, so it closes on success and on error alike.
            final Session session = getDialogController();

            addDisposable(createPatternCompletable(position, (LivePatternItemView) view)
                    .doFinally(session::close)
                    .subscribe(this::reloadPatternAsync, ErrorConsumers.errorLogger));
        }

        private void reloadPatternAsync() throws Exception {
            scheduleWorkerTask();
        }
    };

    /**
     * Runs selectPatternItem on the subscribing thread and delivers completion on the main thread,
     * where the subscriber schedules the worker.
     */
    public Completable createPatternCompletable(final int position, final LivePatternItemView view) {
        return Completable.fromAction(() -> selectPatternItem(position, view)).observeOn(AndroidSchedulers.mainThread()) ;
    }

    /**
     * Attached to colorGrid by bindListeners, so it handles color taps; selectColorItem ignores a
     * tap on the current color.
     */
    public final AdapterView.OnItemClickListener patternItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectColorItem(position);
        }
    };

    /**
     * A valid effect marks the default SKU state as applied; an invalid one only logs a warning,
     * and a failure is ignored.
     */
    public final FutureCallback<ApplyEffectCtrl.EffectFeature> applyCallback = new FutureCallback<ApplyEffectCtrl.EffectFeature>() {
        @Override
        public void onSuccess(ApplyEffectCtrl.EffectFeature effect) {
            if (effect.isValid()) {
                getDefaultSkuState().onApply();
            } else {
                Log.warnThrowable("LivePatternColorPanel", "applyFutureCallback", new IllegalArgumentException("Configuration is invalid!"));
            }
        }

        @Override
        public void onFailure(Throwable t) {
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as fragments require; initViews and getContentView
        // read rootView, so both need this to have run first.
        rootView = inflater.inflate(getLayoutResId(), container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Session session = getDialogController();

        // Build the color adapter, bind the views, restore the selections, then apply any deep link.
        addDisposable(createColorAdapterSingle().flatMapCompletable(new Function<BeautyToolPanelAdapter, CompletableSource>() {
            // With shouldRestorePatternAfterInit true (the default), the color selection from
            // initCompletable is applied first and restoreSelection runs after it. That order
            // matters because getDefaultPatternIndex reads colorAdapter's selected position.
            private CompletableSource createSelectionCompletable() throws Exception {
                if (shouldRestorePatternAfterInit()) {
                    return initCompletable(LivePatternColorPanel.this).andThen(Completable.fromAction(() -> restorePatternSelection()));
                }
                restoreSelectionOf(LivePatternColorPanel.this);
                return initCompletable(LivePatternColorPanel.this);
            }

            @Override
            public CompletableSource apply(BeautyToolPanelAdapter adapter) {
                bindColorAdapter(LivePatternColorPanel.this, adapter);
                bindListenersOf(LivePatternColorPanel.this);
                return deferSelection().andThen(emptyCompletable());
            }

            private void restorePatternSelection() throws Exception {
                restoreSelectionOf(LivePatternColorPanel.this);
            }

            // Deferred so the selection work is built at subscription, after the adapter and views
            // are bound.
            public Completable deferSelection() {
                return Completable.defer(() -> createSelectionCompletable());
            }
        }).doFinally(session::close).subscribe(this::applyDeepLinkSelection, ErrorConsumers.errorLogger));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the default SKU state each time the fragment resumes.
        getDefaultSkuState().refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the forwarding listener so panelTopView no longer sends touches to
        // touchEventReceiver once the view is torn down.
        clearTouchListener();
    }

    public boolean shouldInitOnActivity() {
        return true;
    }

    @Override
    public View getContentView() {
        return rootView.findViewById(R.id.container_for_transition);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onPageHidden() {
    }

    @Override
    public void onFlingDirection(final FlingGestureListener.Direction direction) {
    }

    public abstract MakeupLookSettings.BaseSetting getDataEditor();

    /**
     * These static helpers each delegate to one instance method of the given panel and are used
     * from the anonymous classes above.
     */
    public static Completable initCompletable(final LivePatternColorPanel self) {
        return self.createInitCompletable();
    }

    public static void bindColorAdapter(final LivePatternColorPanel self, final BeautyToolPanelAdapter adapter) {
        self.initViews(adapter);
    }

    public static void bindListenersOf(final LivePatternColorPanel self) {
        self.bindListeners();
    }

    public static void restoreSelectionOf(final LivePatternColorPanel self) {
        self.restoreSelection();
    }

    public static View getTouchReceiver(final LivePatternColorPanel self) {
        return self.touchEventReceiver;
    }

    public boolean shouldRestorePatternAfterInit() {
        return true;
    }

    public final void restoreSelection() {
        // For example, an inactive mode gives -1 (nothing selected); a matching deep link replaces
        // that with the index of its PatternGuid, which is 0 when no pattern matches.
        final int patternIndex = isModeActive() ? getDefaultPatternIndex() : getNullIndex();

        final int initialIndex = isDeepLinkIntent() ? getPatternIndexFromIntent() : patternIndex;

        patternAdapter.setSelectedPosition(initialIndex);
        patternGrid.setSelection(initialIndex);
        // Sets both the plain and the animated grid selection to the same index.
        patternGrid.setSelectionAnimated(initialIndex,true);
    }

    /**
     * Needs rootView from onCreateView. colorAdapter and patternAdapter must both be set before
     * getDefaultPatternIndex, since it reads the color selection and scans the pattern adapter.
     */
    public final void initViews(BeautyToolPanelAdapter adapter) {
        colorGrid = rootView.findViewById(R.id.cameraColorGridArea);
        colorGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        patternGrid = rootView.findViewById(R.id.cameraPatternGridArea);
        patternGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        patternAdapter = createPatternAdapter();

        colorAdapter = adapter;

        final int patternIndex = getDefaultPatternIndex();

        patternAdapter.setSelectedPosition(patternIndex);
        onSelectedIndexChanged(patternIndex);

        colorGrid.setAdapter(colorAdapter);

        patternGrid.setAdapter(patternAdapter);
        panelTopView = rootView.findViewById(R.id.panelTopView);
        touchEventReceiver = rootView.findViewById(R.id.touchEventReceiver);

        // The subclass hook runs once both grids have adapters, before the slider value is pushed
        // to the camera control.
        onGridsReady();

        updateSliderValue();
    }

    public ColorItemAdapter createPatternAdapter(){
        return new ColorItemAdapter(getActivity(), getBeautyMode());
    }

    public final boolean isModeActive() {
        // Whether the mode is active is read from the shared LiveSettings on every call, not
        // cached.
        return LiveSettings.getInstance().isModeActive(getBeautyMode());
    }

    public void onGridsReady() {
    }

    public float getSliderSize() {
        return ResourceUtils.getDimension(R.dimen.t50dp);
    }

    /**
     * Hides the item's new badge and clears the adapter's selected flag for that position.
     */
    private void clearItemState(final LivePatternItemView itemView,
                                final int position) {
        itemView.setNewIconVisible(false);
        patternAdapter.setItemSelected(position, false);
    }

    /**
     * If the color grid shows nothing, either -1 or the no-selection slot 0, color index 1 is
     * selected so the chosen pattern has a color. For example, a color selection of 0 becomes 1.
     * Clearing the item state is posted to the view's queue, so it runs after the current
     * main-thread work.
     */
    private void selectPatternItem(final int position, final LivePatternItemView clickedView) throws Exception {
        patternAdapter.setSelectedPosition(position);
        onSelectedIndexChanged(position);
        if (colorAdapter.getSelectedPosition() == getNullIndex() || colorAdapter.getSelectedPosition() == getNoSelectionIndex()) {
            colorAdapter.setSelectedPosition(1);
            colorGrid.setSelectionAnimated(1, true);
        }

        clickedView.post(() -> clearItemState(clickedView, position));
    }

    public abstract void onSelectedIndexChanged(int position);

    /**
     * Index 0 of the color grid is treated as the no-selection entry: setColorSelection clears the
     * primary color when it is chosen.
     */
    public int getNoSelectionIndex() {
        return 0;
    }

    /**
     * -1 marks no selected pattern; setColorSelection and getDefaultPatternIndex use it.
     */
    public int getNullIndex() {
        return -1;
    }

    /**
     * An active mode looks up the color of its first effect in colorAdapter; an inactive mode
     * starts on the no-selection slot.
     */
    private SingleSource<Integer> loadInitialIndex() throws Exception {
        if (isModeActive()) {
            return getDeepLinkIndex();
        }

        return Single.just(getNoSelectionIndex());
    }

    public abstract int getLayoutResId();

    @Override
    public void onPageShown() {
        // Only with consultation enabled and a non-empty color adapter does showing the page start
        // an animated tryout and select the index returned by randomOtherIndex for the current
        // count and selection.
        if (!isConsultationEnabled()) {
            return;
        }

        final int count = colorAdapter.getCount();

        if (count == 0) {
            return;
        }

        startTryoutWithAnimation();
        selectColorItem(randomOtherIndex(count, colorAdapter.getSelectedPosition()));
    }


    /**
     * True when the palette has a non-empty name.
     */
    public static Boolean hasPaletteName(final YMKPrimitiveData.PaletteData colorPalette) throws Exception {
        return !TextUtils.isEmpty(colorPalette.getName());
    }

    /**
     * True only when extras carry a non-empty SkuType whose BeautyMode is this panel's own; a
     * missing activity, intent or extras short-circuits to false.
     */
    public boolean isDeepLinkIntent() {
        return getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null
                && !TextUtils.isEmpty(getActivity().getIntent().getExtras().getString("SkuType", ""))
                && getBeautyMode() == BeautyMode.valueOfDeepLinkType(getActivity().getIntent().getExtras().getString("SkuType", ""));
    }

    /**
     * The callable runs when the Single is subscribed, on the subscriber's thread.
     */
    public Single<Integer> getDeepLinkIndex() {
        return Single.fromCallable(this::findColorItemPosition);
    }

    /**
     * Three outcomes: no first effect with the color at the no-selection slot gives -1; no stored
     * primary color gives 0; otherwise the index of the primary color's pattern GUID, which falls
     * back to 0 when not found. Requires colorAdapter to be set.
     */
    public int getDefaultPatternIndex() {
        if (LiveSettings.getInstance().getFirstEffect(getBeautyMode()) == null && colorAdapter.getSelectedPosition() == getNoSelectionIndex()) {
            return getNullIndex();
        }

        final String primaryColor = LiveSettings.getInstance().getPrimaryColor(getBeautyMode());

        if (primaryColor == null) {
            return 0;
        }

        return indexOfPatternGuid(primaryColor);
    }

    public int getPaletteIndexFromIntent() {
        // Without an activity the no-selection slot is returned. Missing extras search with an
        // empty GUID, which gives 0 unless some key equals it.
        if (getActivity() == null) {
            return getNoSelectionIndex();
        }

        final Bundle arguments = getActivity().getIntent().getExtras();

        return indexOfPaletteGuid(arguments != null ? arguments.getString("PaletteGuid", "") : "");
    }

    public final int getPatternIndexFromIntent() {
        // Falls back to the first pattern, 0, when there is no activity.
        if (getActivity() == null) {
            return 0;
        }

        final Bundle arguments = getActivity().getIntent().getExtras();

        return indexOfPatternGuid(arguments != null ? arguments.getString("PatternGuid", "") : "");
    }

    /**
     * Linear scan that returns the first matching key and skips null keys. An unknown GUID returns
     * the no-selection slot, so applying it clears the color.
     */
    public final int indexOfPaletteGuid(final String guid) {
        for (int i = 0; i < colorAdapter.getCount(); ++i) {
            if (colorAdapter.getKeyAt(i) != null && colorAdapter.getKeyAt(i).equals(guid)) {
                return i;
            }
        }

        return getNoSelectionIndex();
    }

    /**
     * Unlike the palette lookup, an unmatched GUID gives pattern 0 rather than the null index, so
     * some pattern stays selected.
     */
    public final int indexOfPatternGuid(final String guid) {
        for (int i = 0; i < patternAdapter.getCount(); ++i) {
            if (patternAdapter.getItem(i) != null && patternAdapter.getItem(i).guid.equals(guid)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Matches by ColorData.equals against the mode's first effect, and returns the no-selection
     * slot when there is no effect or no match.
     */
    private Integer findColorItemPosition() throws Exception {
        final YMKPrimitiveData.ColorData sku = LiveSettings.getInstance().getFirstEffect(getBeautyMode());

        if (sku == null) {
            return getNoSelectionIndex();
        }

        for (int i = 0; i < colorAdapter.getCount(); ++i) {
            if (colorAdapter.getItem(i) != null && colorAdapter.getItem(i).equals(sku)) {
                return i;
            }
        }
        return getNoSelectionIndex();
    }

    /**
     * The adapter is constructed on YmkDatabase.queryScheduler and handed to subscribers on the
     * main thread.
     */
    public Single<? extends BeautyToolPanelAdapter> createColorAdapterSingle() {
        return Single.fromCallable(this::createColorAdapter)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private BeautyToolPanelAdapter createColorAdapter() throws Exception {
        return new BeautyToolPanelAdapter(getActivity(), getBeautyMode());
    }

    private void applyInitialSelection(final Integer colorPosition) throws Exception {
        // A matching deep link overrides the computed color with the index of its PaletteGuid.
        final int position = isDeepLinkIntent() ? getPaletteIndexFromIntent() : colorPosition;

        setColorSelection(position);
    }

    /**
     * Runs after initialization completes. Since isDeepLinkIntent requires the SkuType to map to
     * this panel's mode, the default SKU, pattern GUID and palette GUID are written for this mode,
     * and then the worker is queued to render them.
     */
    private void applyDeepLinkSelection() throws Exception {
        if (isDeepLinkIntent() && getActivity() != null) {
            final Bundle arguments = getActivity().getIntent().getExtras();

            if (arguments != null) {
                final String skuType = arguments.getString("SkuType", "");
                final String patternGuid = arguments.getString("PatternGuid", "");
                final String paletteGuid = arguments.getString("PaletteGuid", "");
                final BeautyMode mode = BeautyMode.valueOfDeepLinkType(skuType);

                BeautyEffectBuilder.putDefaultSku(mode, SkuManager2.PERFECT_SKU_METADATA);
                LiveSettings.getInstance().putPrimaryColor(mode, patternGuid);
                LiveSettings.getInstance().putSecondaryColor(mode, paletteGuid);
                scheduleWorkerTask();
            }
        }
    }

    public Completable emptyCompletable() {
        return Completable.complete();
    }

    @WorkerThread
    public abstract void loadPatternWorker();

    /**
     * Builds the tryout event from the current data editor, submits it and logs it synchronously;
     * logTryoutEvent runs this on the event scheduler.
     */
    private YMKTryoutEvent buildTryoutEvent() throws Exception {
        final YMKTryoutEvent tryoutEvent = new YMKTryoutEvent(getBeautyMode().getEventFeature(), getTryoutPage());

        YMKApplyBaseEvent.applySingleItem(getBeautyMode().getEventFeature(), getDataEditor(), tryoutEvent);
        tryoutEvent.submit().logSync();
        return tryoutEvent;
    }

    /** Enables or disables the panel's views (its root and the pattern grid). */
    public void setEnabledState(boolean enabled) {
        if (rootView != null) {
            rootView.setEnabled(enabled);
        }
        if (patternGrid != null) {
            patternGrid.setEnabled(enabled);
        }
    }

    public final void deactivateCurrentMode() {
        LiveSettings.getInstance().deactivateMode(getBeautyMode());
    }

    /**
     * Deferred so loadInitialIndex is read at subscription; the index is applied on success and
     * its value then dropped.
     */
    public final Completable createInitCompletable() {
        return Single.defer(this::loadInitialIndex)
                .doOnSuccess(index -> applyInitialSelection(index))
                .ignoreElement();
    }

    public final void bindListeners() {
        // Pattern-grid taps go to colorItemClickListener and color-grid taps to
        // patternItemClickListener, matching what each handler does.
        patternGrid.setOnItemClickListener(colorItemClickListener);

        colorGrid.setOnItemClickListener(patternItemClickListener);

        if (panelTopView != null) {
            // Forward touches on the top area to the touch event receiver.
            panelTopView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The receiver's dispatch result decides whether the touch on the top area
                    // counts as consumed.
                    return getTouchReceiver(LivePatternColorPanel.this).dispatchTouchEvent(event);
                }
            });
        }

        // The panel and pattern grid are enabled only once the listeners are in place.
        setEnabledState(true);
    }

    /**
     * With no secondary color stored this emits false at once. Otherwise the beauty group is
     * looked up on the query scheduler and its name is checked on the main thread.
     */
    public final Single<Boolean> checkPaletteNameAsync() {
        final String guid = LiveSettings.getInstance().getSecondaryColor(getBeautyMode());

        if (TextUtils.isEmpty(guid)) {
            return Single.just(false);
        }

        return Single.just(guid)
                .map(PanelDataCenter::getBeautyGroup)
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .map(LivePatternColorPanel::hasPaletteName);
    }

    public final void logTryoutEvent() {
        // Runs on the event scheduler; the result and any error go to an empty observer.
        Single.fromCallable(this::buildTryoutEvent)
                .subscribeOn(CLFlurryAgentHelper.eventScheduler)
                .subscribe(SingleObservers.empty());
    }

    public void updateSliderValue() {
        // cameraCtrl can be null before the camera is attached; the slider is then left unchanged.
        if (cameraCtrl != null) {
            cameraCtrl.onValueChanged(getSliderSize());
        }
    }

    public final void clearTouchListener() {
        if (panelTopView != null) {
            panelTopView.setOnTouchListener(null);
        }
    }

    public void scheduleWorkerTask(){
        // Wraps loadPatternWorker in a task with a null result and runs it on the renderer's
        // executor, off the main thread as the worker's annotation expects.
        final ListenableFutureTask<Void> task = ListenableFutureTask.create(this::loadPatternWorker, null);

        getCameraCtrl().getRenderer().getExecutor().execute(task);
    }

    public final void applyCurrentEffect() {
        // Builds a feature for the current mode's configuration and passes it directly to the
        // renderer.
        final ApplyEffectCtrl.EffectFeature feature = applyEffectCtrl.newConfiguration(getBeautyMode()).createFeatureForCurrentMode();

        cameraCtrl.getRenderer().applyEffect(feature);
    }

    public YMKTryoutEvent.Page getTryoutPage() {
        return YMKTryoutEvent.Page.LIVE_CAM;
    }

    public void selectColorItem(final int position) {
        // Re-selecting the current color is ignored; otherwise a tryout starts without animation,
        // the selection changes and the worker is queued.
        if (position == colorAdapter.getSelectedPosition()) {
            return;
        }

        startTryoutWithoutAnimation();

        setColorSelection(position);
        scheduleWorkerTask();
    }

    public void setColorSelection(int position){
        // The selection is applied to the adapter and to the grid's plain, animated and scroll
        // positions.
        colorAdapter.setSelectedPosition(position);
        colorGrid.setSelection(position);
        colorGrid.setSelectionAnimated(position, true);
        colorGrid.scrollToPosition(position);

        // Examples: position 0 clears the primary color and the pattern (-1). Position 3 while no
        // pattern is selected restores the default pattern, 0 when no primary color is stored,
        // because the color selection was already set above.
        if (position == getNoSelectionIndex()) {
            LiveSettings.getInstance().putPrimaryColor(getBeautyMode(), null);
            patternAdapter.setSelectedPosition(getNullIndex());

            patternGrid.setSelectionAnimated(getNullIndex(), true);
            onSelectedIndexChanged(-1);
        } else if (patternAdapter.getSelectedPosition() == getNullIndex()) {
            final int defaultIndex = getDefaultPatternIndex();

            patternAdapter.setSelectedPosition(defaultIndex);
            patternGrid.setSelectionAnimated(defaultIndex, true);
            onSelectedIndexChanged(defaultIndex);
        }
    }

    /**
     * Logs a tryout event on each SKU change.
     */
    public class SkuCallback extends SkuPanel.Callback {
        @Override
        public void onSkuChanged() {
            logTryoutEvent();
        }
    }
}
