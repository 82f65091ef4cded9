/*
 * Runs the live-camera eye shadow panel, where a palette grid and a pattern grid drive the makeup
 * drawn on the camera preview. onActivityCreated builds both adapters on the database query
 * scheduler and waits for the first layout pass; on the main thread, initPanel then picks the
 * selections from deep-link extras or saved LiveSettings and binds the listeners. A palette change
 * rebuilds the pattern adapter through createLoadObservable, and every change ends in
 * scheduleApplyEffect, which runs applyEffect on the renderer executor, and in logTryoutEvent on
 * the analytics scheduler. The adapter fields, touchActive and the cached loadDisposable are
 * shared across these steps.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.CheckableItemView;
import app.beauty.settings.LiveBaseFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import android.widget.AbsListView;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.editflow.Session;
import app.ids.YmkDatabase;
import app.threading.ThreadChecks;

import analytics2.FeatureRoomPageViewEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraEyeShadowPanel;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;

import rx.ErrorConsumers;
import rx.SingleObservers;

import java.util.Collections;
import java.util.List;

import android.widget.AdapterView;
import w.HorizontalGridView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A fragment bound to BeautyMode.EYE_SHADOW. The adapter fields stay null until loadDisposable
 * succeeds, so listeners and effect code only work after initPanel has run.
 */
public final class EyeShadowEffectPanel extends LiveBaseFragment {
    public View rootView;
    /**
     * Cached, so the adapter pair is built once and both onActivityCreated and onResume receive
     * the same pair.
     */
    public Single<Pair<EyeShadowPanelAdapter, EyeShadowAdapter>> loadDisposable;
    public HorizontalGridView patternGrid;
    public HorizontalGridView eyeShadowGrid;
    /**
     * Palette list; position 0 is the default palette that createLoadObservable and
     * selectEyeShadowItem handle on their own path.
     */
    public EyeShadowPanelAdapter eyeShadowAdapter;
    /**
     * Holds the pattern list for the current palette and is replaced with a freshly built adapter
     * each time createLoadObservable succeeds.
     */
    public ColorItemAdapter patternAdapter;
    public View topView = null;
    public View shimmerSwitch = null;
    public View touchReceiver = null;
    /**
     * Stays false until the shimmer switch is first tapped; after that getShimmerIntensity forces
     * 100 or 0 instead of each color's own intensity.
     */
    public boolean touchActive = false;
    public final AdapterView.OnItemClickListener patternClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the pattern that is already selected changes nothing and neither applies nor
            // logs.
            if (position == patternAdapter.getSelectedPosition()) return;
            LiveBaseFragment.startTryoutWithoutAnimation();
            patternAdapter.setSelectedPosition(position);
            // Posted so it runs after the current click handling; it hides the tapped item's new
            // icon and calls setItemSelected(position, false) on the adapter.
            view.post(new Runnable() {
                @Override
                public void run() {
                    ((LivePatternItemView) view).setNewIconVisible(false);
                    patternAdapter.setItemSelected(position, false);
                }
            });
            // The effect is applied on the renderer executor and the tryout is logged on its own
            // scheduler, so neither blocks the UI thread.
            scheduleApplyEffect();
            logTryoutEvent();
        }
    };
    public final AdapterView.OnItemClickListener eyeShadowClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
            // Runs before the same-position check, so tapping the current palette still syncs the
            // shimmer switch and hides the new icon.
            selectEyeShadowItem(view, itemPosition);
            if (itemPosition == eyeShadowAdapter.getSelectedPosition()) return;
            LiveBaseFragment.startTryoutWithoutAnimation();
            // createLoadObservable stores the new palette position at once, then rebuilds the
            // pattern list off the main thread; only when that succeeds is the effect applied and
            // logged. A failure is only logged.
            addDisposable(createLoadObservable(itemPosition, view.getContext()).subscribe(
                    it -> refreshAfterPalette(it), error -> logPaletteError(error)));
        }

        // Success handler for the palette reload; the emitted value is ignored because the new
        // adapter is already in patternAdapter.
        private void refreshAfterPalette(Object x) throws Exception {
            scheduleApplyEffect();
            logTryoutEvent();
        }

        private void logPaletteError(Throwable x) throws Exception {
            Log.errorThrowable("EyeShadowEffectPanel", "Change palette position failed.", x);
        }
    };

    /**
     * Returns the shimmer flag that every color shares, or null when the list is empty or the
     * flags differ. For example, [true, true] gives true and [true, false] gives null, which makes
     * applyShimmer turn the switch off without changing any color.
     */
    @Nullable
    public static Boolean getCommonShimmer(List<YMKPrimitiveData.ColorData> colorList) {
        if (colorList.isEmpty()) return null;
        boolean firstShimmerValue = colorList.get(0).isShimmer();
        for (int i = 1; i < colorList.size(); i++) {
            if (colorList.get(i).isShimmer() != firstShimmerValue) {
                return null;
            }
        }
        return firstShimmerValue;
    }

    /**
     * Runs on the main thread once both adapters exist and the first layout has happened;
     * initPanel reads both fields, so they must be assigned first.
     */
    private void applyLoadedPair(Pair<EyeShadowPanelAdapter, EyeShadowAdapter> t) throws Exception {
        eyeShadowAdapter = t.first;
        patternAdapter = t.second;
        initPanel();
    }

    /**
     * Builds the tryout event from the current eye shadow settings and submits it synchronously;
     * logTryoutEvent calls it on the analytics scheduler.
     */
    private YMKTryoutEvent createTryoutEvent() throws Exception {
        YMKTryoutEvent tryoutEvent = new YMKTryoutEvent(getBeautyMode().getEventFeature(), YMKTryoutEvent.Page.LIVE_CAM);
        YMKApplyBaseEvent.applySingleItem(getBeautyMode().getEventFeature(), getEyeShadowSettings(), tryoutEvent);
        tryoutEvent.submit().logSync();
        return tryoutEvent;
    }

    /**
     * Looks up the "PaletteGuid" extra. With no activity or no extras it searches with an empty
     * key, and when nothing matches it falls back to position 0.
     */
    public final int getPalettePositionFromIntent() {
        if (getActivity() == null) {
            return findEyeShadowPosition("");
        }
        Bundle bundle = EyeShadowEffectPanel.this.getActivity().getIntent().getExtras();
        String string = (bundle != null ? bundle.getString("PaletteGuid", "") : "");
        int eyeShadowPosition = findEyeShadowPosition(string);
        return eyeShadowPosition;
    }

    /**
     * Works like getPalettePositionFromIntent but reads "PatternGuid", and falls back to -1 (no
     * pattern) instead of 0.
     */
    public final int getPatternPositionFromIntent() {
        if (getActivity() == null) {
            return findPatternPosition("");
        }
        Bundle bundle = EyeShadowEffectPanel.this.getActivity().getIntent().getExtras();
        int patternPosition = findPatternPosition((bundle != null ? bundle.getString("PatternGuid", "") : ""));
        return patternPosition;
    }

    /**
     * Linear scan over the palette adapter that skips null items and returns the first index whose
     * key equals the argument.
     */
    public final int findEyeShadowPosition(String key) {
        for (int i = 0; i < eyeShadowAdapter.getCount(); i++) {
            EyeShadowPanelAdapter.PanelItem item = eyeShadowAdapter.getItem(i);
            if (item == null) continue;
            if (eyeShadowAdapter.getItem(i).key.equals(key)) {
                return i;
            }
        }
        return getDefaultPosition();
    }

    /**
     * Same scan over the pattern adapter, matching on guid; when nothing matches it returns
     * getNoPosition.
     */
    public final int findPatternPosition(String guid) {
        for (int i = 0; i < patternAdapter.getCount(); i++) {
            LivePatternItemView.PatternItem item = patternAdapter.getItem(i);
            if (item == null) continue;
            if (patternAdapter.getItem(i).guid.equals(guid)) {
                return i;
            }
        }
        return getNoPosition();
    }

    /**
     * Before the switch is touched the color keeps its own intensity; after any tap the intensity
     * is 100 when the switch is on and 0 when it is off.
     */
    public final int getShimmerIntensity(YMKPrimitiveData.ColorData colorData) {
        if (!touchActive) {
            return colorData.getIntensity();
        } else {
            return shimmerSwitch.isSelected() ? 100 : 0;
        }
    }

    /**
     * Must run after setupGrids, because the grids need their adapters before their clicks mean
     * anything.
     */
    public final void bindListeners() {
        patternGrid.setOnItemClickListener(patternClickListener);
        eyeShadowGrid.setOnItemClickListener(eyeShadowClickListener);
        if (topView != null) {
            topView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Every touch on the top view is forwarded to the receiver view, and the
                    // receiver's result decides whether the touch counts as consumed.
                    return touchReceiver.dispatchTouchEvent(event);
                }
            });
        }
        shimmerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before applyShimmer so getShimmerIntensity uses the forced 100/0 intensities
                // for this and every later toggle.
                touchActive = true;
                // Flips the current switch state and applies the new value to all palettes.
                if (shimmerSwitch.isSelected()) {
                    applyShimmer(false, true);
                } else {
                    applyShimmer(true, true);
                }
            }
        });
    }

    /**
     * Picks the starting palette and pattern positions from the deep link when there is one,
     * otherwise from saved settings. The adapters are attached before any selection call so the
     * positions refer to the new data.
     */
    public final void setupGrids() {

        final int patternPosition = isFromDeepLink() ? getPatternPositionFromIntent() : getSavedPatternPosition();
        final int eyeShadowPosition = isFromDeepLink() ? getPalettePositionFromIntent() : getSavedEyeShadowPosition();

        eyeShadowGrid.setAdapter(eyeShadowAdapter);
        patternGrid.setAdapter(patternAdapter);
        eyeShadowGrid.setSelection(eyeShadowPosition);
        eyeShadowGrid.setItemChecked(eyeShadowPosition, true);
        patternGrid.setSelection(patternPosition);
        patternGrid.setItemChecked(patternPosition, true);

        if (eyeShadowPosition >= 0 && eyeShadowPosition < eyeShadowAdapter.getCount()) {
            EyeShadowPanelAdapter.PanelItem item = eyeShadowAdapter.getItem(eyeShadowPosition);
            // Copies saved shimmer flags onto the selected palette's colors by index, so
            // item.colors must have at least as many entries as the saved list or get() throws.
            List<YMKPrimitiveData.ColorData> colorList = LiveSettings.getInstance().getColors(getBeautyMode());
            if (colorList != null && item != EyeShadowPanelAdapter.PanelItem.EMPTY) {
                for (int i = 0; i < colorList.size(); i++) {
                    item.colors.get(i).setShimmer(colorList.get(i).isShimmer());
                }
                // Asks the adapter for a view with no convertView or parent; selectEyeShadowItem
                // then works on that returned view rather than on a child of the grid.
                final View itemView = eyeShadowAdapter.getView(eyeShadowPosition, null, null);
                selectEyeShadowItem(itemView, eyeShadowPosition);
                eyeShadowAdapter.notifyDataSetChanged();
            }
        }

        // A deep link chooses the palette, so the pattern adapter is reloaded to hold that
        // palette's patterns, and the effect is applied and logged once it has.
        if (isFromDeepLink()) {
            addDisposable(createLoadObservable(eyeShadowPosition, eyeShadowGrid.getContext())
                    .subscribe(it -> {
                        scheduleApplyEffect();
                        logTryoutEvent();
                    }, ErrorConsumers.DEFAULT));
        }
    }

    /**
     * Runs once per load. Deep-link values are written into LiveSettings only after the grids are
     * set up, so later saved-position lookups find the linked palette and pattern.
     */
    public final void initPanel() {
        setupGrids();
        bindListeners();
        if (isFromDeepLink() && getActivity() != null) {
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {

                String skuType = bundle.getString("SkuType", "");
                String pattern = bundle.getString("PatternGuid", "");
                String palette = bundle.getString("PaletteGuid", "");

                // The SkuType extra names the beauty mode whose default SKU and palette/pattern
                // guids are stored.
                BeautyMode beautyMode = BeautyMode.valueOfDeepLinkType(skuType);
                BeautyEffectBuilder.putDefaultSku(beautyMode, SkuManager2.PERFECT_SKU_METADATA);
                LiveSettings.getInstance().setPatternGuid(beautyMode, pattern);
                LiveSettings.getInstance().setPaletteGuid(beautyMode, palette);
            }
        }
    }

    /**
     * Called from onResume through loadDisposable. It restores the saved palette's checked state
     * and reloads its patterns, and the load result is ignored.
     */
    public final void reselectEyeShadow() {
        final int savedEyeShadowPosition = getSavedEyeShadowPosition();
        if (savedEyeShadowPosition > -1) {
            eyeShadowGrid.setItemChecked(savedEyeShadowPosition, true);
            final View itemView = eyeShadowAdapter.getView(savedEyeShadowPosition, null, null);
            selectEyeShadowItem(itemView, savedEyeShadowPosition);
            addDisposable(createLoadObservable(savedEyeShadowPosition, itemView.getContext())
                    .subscribe(Functions.emptyConsumer(), ErrorConsumers.DEFAULT));
        }
    }

    /**
     * Runs createTryoutEvent on the analytics scheduler so the synchronous submit never runs on
     * the main thread.
     */
    public final void logTryoutEvent() {
        Single.fromCallable(() -> {
            return createTryoutEvent();
        }).subscribeOn(CLFlurryAgentHelper.scheduler).subscribe(SingleObservers.create());
    }

    /**
     * The switch is turned on only for TRUE; null and FALSE both turn it off. With applyAll and a
     * non-null value, the selected position must be in range, but then every non-EMPTY palette,
     * not only the selected one, gets the flag and its intensity, e.g. 100 for every color once
     * touchActive is set and shimmer is true.
     */
    public final void applyShimmer(@Nullable Boolean shimmer, boolean applyAll) {
        if (shimmer != null && shimmer) {
            shimmerSwitch.setSelected(true);
        } else {
            shimmerSwitch.setSelected(false);
        }
        if (shimmer != null && applyAll) {
            final int eyeShadowPosition = eyeShadowAdapter.getSelectedPosition();
            if (eyeShadowPosition >= 0 && eyeShadowPosition < eyeShadowAdapter.getCount()) {
                for (int i = 0; i < eyeShadowAdapter.getCount(); i++) {
                    EyeShadowPanelAdapter.PanelItem item = eyeShadowAdapter.getItem(i);
                    if (item == EyeShadowPanelAdapter.PanelItem.EMPTY) continue;
                    for (YMKPrimitiveData.ColorData colorData : item.colors) {
                        colorData.setShimmer(shimmer);
                        final int c = getShimmerIntensity(colorData);
                        colorData.setIntensity(c);
                    }
                }
            }
            // Notifying, applying and logging happen whenever shimmer is non-null and applyAll is
            // set, even if the selected position was out of range.
            eyeShadowAdapter.notifyDataSetChanged();
            scheduleApplyEffect();
            logTryoutEvent();
        }
    }

    /**
     * Called from onDestroyView; it clears only the touch and shimmer listeners.
     */
    public final void unbindListeners() {
        if (topView != null) {
            topView.setOnTouchListener(null);
        }
        shimmerSwitch.setOnClickListener(null);
    }

    /**
     * Skips index 0 and indexes past the end. An EMPTY item leaves the switch as it is; any other
     * item sets the switch from getCommonShimmer without changing colors.
     */
    public final void selectEyeShadowItem(final View view, final int index) {
        if (index > 0 && eyeShadowAdapter.getCount() > index) {
            EyeShadowPanelAdapter.PanelItem item = eyeShadowAdapter.getItem(index);
            if (item != EyeShadowPanelAdapter.PanelItem.EMPTY) {
                Boolean shimmer = getCommonShimmer(item.colors);
                applyShimmer(shimmer, false);
            }
            if (view != null) {
                // Posted so it runs after the current pass; it hides the new icon on the given
                // view and calls setItemChecked(index, false) on the adapter.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        ((CheckableItemView) view).setNewIconVisible(false);
                        eyeShadowAdapter.setItemChecked(index, false);
                    }
                });
            }
        }
    }

    // LiveBaseFragment
    @Override
    public BeautyMode getBeautyMode() {
        // The fixed mode used as the key for LiveSettings lookups, effect configuration, events
        // and deep-link matching.
        return BeautyMode.EYE_SHADOW;
    }

    @Override
    public boolean isLiveEnabled() {
        return true;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View getContentView() {
        // Only valid after onCreateView has set rootView.
        return rootView.findViewById(R.id.container_for_transition);
    }

    @Override
    public void onFlingDirection(FlingGestureListener.Direction direction) {

    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because onActivityCreated, getContentView and the layout listener all
        // look up views through it.
        return rootView = inflater.inflate(R.layout.panel_camera_livemakeup_eye_shadow, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        eyeShadowGrid = rootView.findViewById(R.id.cameraEyeShadowGridArea);
        // Single choice mode lets setItemChecked mark exactly one palette and one pattern.
        eyeShadowGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        patternGrid = rootView.findViewById(R.id.cameraPatternGridArea);
        patternGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        final Activity activity = this.getActivity();
        topView = rootView.findViewById(R.id.panelTopView);
        shimmerSwitch = rootView.findViewById(R.id.eyeShadowShimmerSwitcherBtn);
        touchReceiver = rootView.findViewById(R.id.touchEventReceiver);
        // Emits once after the first global layout, so the adapters are applied only once the
        // views have been laid out.
        Single<Boolean> waitLayoutDraw = Single.create(emitter -> registerLayoutListener(emitter));
        final Session session = getDialogController();
        // The adapter pair is built on the query scheduler, and zipWith holds it until the layout
        // signal also arrives. The result is delivered on the main thread, the dialog session is
        // closed on success or error, and cache() lets later subscribers reuse the result without
        // rebuilding.
        loadDisposable = Single.fromCallable(() -> {
            return createPanelPair(activity);
        })
                .subscribeOn(YmkDatabase.queryScheduler)
                .zipWith(waitLayoutDraw, (pair, shimmer) -> pair)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(session::close).cache();
        // This first subscription starts the load and, when it succeeds, runs initPanel.
        addDisposable(loadDisposable.subscribe(
                pair -> applyLoadedPair(pair),
                error -> logCreateError(error)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeShadow).send();
        // Subscribes after onActivityCreated, so the cached pair reaches applyLoadedPair first and
        // reselectOnInit second; on later resumes the pair is delivered immediately.
        addDisposable(loadDisposable.subscribe(
                pair -> reselectOnInit(pair),
                error -> logInitError(error)));
    }

    /**
     * Must run on the renderer executor, and ThreadChecks enforces that it is off the main thread.
     * When the pattern adapter returns null for the selected position, a plain mode feature is
     * applied; otherwise intensities for the chosen pattern and palette are filled into the
     * palette colors before the effect is built.
     */
    @WorkerThread
    public final void applyEffect() {
        ThreadChecks.checkNotMainThread();
        final int eyeShadowPosition = eyeShadowAdapter.getSelectedPosition();
        final EyeShadowPanelAdapter.PanelItem panelItem = eyeShadowAdapter.getItem(eyeShadowPosition);
        final int patternPosition = patternAdapter.getSelectedPosition();
        final LivePatternItemView.PatternItem item = patternAdapter.getItem(patternPosition);
        if (item == null) {
            ApplyEffectCtrl.EffectFeature effectFeature = applyEffectCtrl.newConfiguration(getBeautyMode()).createFeatureForCurrentMode();
            cameraCtrl.getRenderer().applyEffect(effectFeature);
            return;
        }
        List<Integer> range;
        // An empty selectedText uses the palette-wide intensity list; otherwise the list for the
        // selected item within that palette is used.
        if (TextUtils.isEmpty(panelItem.selectedText)) {
            range = PanelDataCenter.getPatternIntensities(item.guid, panelItem.key);
        } else {
            range = PanelDataCenter.getPatternIntensitiesForItem(item.guid, panelItem.key, panelItem.selectedText);
        }

        // Writes the looked-up intensity values into the palette's colors before they go to the
        // builder and the makeup payload.
        TemplateConsts.PrimitiveDefaults.fillValues(panelItem.colors, range, 0);
        ApplyEffectCtrl.ConfigurationBuilder cb = applyEffectCtrl.newConfiguration(getBeautyMode())
                .setPatternIdForAll(item.guid)
                .setPaletteIdForAll(panelItem.key)
                .setColors(panelItem.colors)
        ;
        // Records the first setting of the configuration for this mode before the feature is built
        // and rendered.
        PanelDataCenter.applyEffectToMode(getBeautyMode(),
                cb.getSetting(0)
        );
        ApplyEffectCtrl.EffectFeature effectFeature = cb.setPayloadForAll(
                CameraEyeShadowPanel.buildMakeup(item.guid, panelItem.key, panelItem.colors,
                        Collections.emptyList(),
                        NetworkTaskHelper.getCurrent()))
                .build();
        cameraCtrl.getRenderer().applyEffect(effectFeature);
    }

    /**
     * Wraps applyEffect in a task with a null result and hands it to the renderer's executor,
     * which keeps the work off the main thread.
     */
    public final void scheduleApplyEffect() {
        ListenableFutureTask<Object> task = ListenableFutureTask.create(() -> {
            applyEffect();
        }, null);
        getCameraCtrl().getRenderer().getExecutor().execute(task);
    }

    /**
     * Stores the new palette position at once, so clicks and applyEffect see it before the load
     * finishes. Position 0 builds a pattern adapter with no SKU; other positions read the palette
     * key and selected text on the calling thread. The new adapter replaces patternAdapter on the
     * main thread.
     */
    public final Single<Object> createLoadObservable(int currentPosition, final Context context) {
        eyeShadowAdapter.setSelectedPosition(currentPosition);
        if (currentPosition == 0) {
            final Session session = getDialogController();
            return Single.fromCallable(() -> {
                return createEmptyPanelData(context);
            })
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(session::close)
                    .doOnSuccess(new Consumer<EyeShadowAdapter>() {
                        @Override
                        public void accept(EyeShadowAdapter t) throws Exception {
                            patternAdapter = t;
                            patternGrid.setAdapter(patternAdapter);
                        }
                    })
                    .cast(Object.class);
        } else {

            // Read here on the calling thread, so the background callable uses the palette as it
            // was when this method was called.
            final String key = eyeShadowAdapter.getItem(currentPosition).key;
            final String selectedText = eyeShadowAdapter.getItem(currentPosition).getSelectedText();
            final Session session = getDialogController();
            return Single.fromCallable(() -> {
                return createPanelData(context, key, selectedText);
            })
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(session::close)
                    .doOnSuccess(new Consumer<EyeShadowAdapter>() {
                        @Override
                        public void accept(EyeShadowAdapter t) throws Exception {
                            patternAdapter = t;
                            int position;
                            // After a palette change, the pattern selection is restored from the
                            // deep link or from saved settings against the new adapter.
                            if (isFromDeepLink()) {
                                position = getPatternPositionFromIntent();
                            } else {
                                position = getSavedPatternPosition();
                            }
                            patternGrid.setAdapter(patternAdapter);
                            patternAdapter.setSelectedPosition(position);
                            patternGrid.setItemChecked(position, true);
                        }
                    })
                    .cast(Object.class);
        }
    }

    /**
     * True only when the extras hold a non-empty SkuType that maps to this panel's mode; the
     * intent is read again on every call.
     */
    public final boolean isFromDeepLink() {
        return getActivity() != null && getActivity().getIntent() != null
                && getActivity().getIntent().getExtras() != null
                && !TextUtils.isEmpty(getActivity().getIntent().getExtras().getString("SkuType", ""))
                && getBeautyMode() == BeautyMode.valueOfDeepLinkType(getActivity().getIntent().getExtras().getString("SkuType", ""));
    }

    public static int getDefaultPosition() {
        return 0;
    }

    public static int getNoPosition() {
        return -1;
    }

    public static int getFirstPosition() {
        return 0;
    }

    /**
     * Returns 0 unless the mode is applied in LiveSettings and colors are saved; otherwise it
     * returns the index of the saved palette guid, skipping EMPTY items.
     */
    public int getSavedEyeShadowPosition() {
        if (!isShimmerAvailable()) {
            return getDefaultPosition();
        }

        if (LiveSettings.getInstance().getColors(getBeautyMode()) == null) {
            return getDefaultPosition();
        }

        String key = LiveSettings.getInstance().getPaletteGuid(getBeautyMode());

        for (int i = 0; i < eyeShadowAdapter.getCount(); i++) {
            if (eyeShadowAdapter.getItem(i) == EyeShadowPanelAdapter.PanelItem.EMPTY) continue;
            if (eyeShadowAdapter.getItem(i).key.equals(key)) {
                return i;
            }
        }
        return getDefaultPosition();
    }

    public int getSavedPatternPosition() {

        if (LiveSettings.getInstance().getColors(getBeautyMode()) == null && eyeShadowAdapter.getSelectedPosition() == getDefaultPosition()) {
            // Nothing saved and the default palette is selected: no pattern is selected
            return getNoPosition();
        }

        // When no pattern guid is saved, or no pattern matches, the first pattern is chosen.
        String key = LiveSettings.getInstance().getPatternGuid(getBeautyMode());
        if (key == null) {
            return getFirstPosition();
        }

        for (int i = 0; i < patternAdapter.getCount(); i++) {
            LivePatternItemView.PatternItem item = patternAdapter.getItem(i);
            if (item == null) continue;
            if (patternAdapter.getItem(i).guid.equals(key)) {
                return i;
            }
        }
        return getFirstPosition();
    }

    /**
     * An adapter with no SKU and no selected item, used for the default palette at position 0.
     */
    public static EyeShadowAdapter createEmptyPanelData(Context context)
            throws Exception {
        return new EyeShadowAdapter(context,
                null, null);

    }

    public static EyeShadowAdapter createPanelData(Context context, String skuGuid, String selectedItemGuid)
            throws Exception {
        return new EyeShadowAdapter(context, skuGuid,
                selectedItemGuid);

    }

    /**
     * Only getSavedEyeShadowPosition uses this, to check whether the mode is applied in
     * LiveSettings.
     */
    public final boolean isShimmerAvailable() {
        return LiveSettings.getInstance().isApplied(getBeautyMode());
    }

    public final MakeupLookSettings.BaseSetting getEyeShadowSettings() {
        return BeautyEffectBuilder.createEyeShadowData();
    }

    /**
     * The listener removes itself on its first callback, so the emitter succeeds exactly once.
     */
    private void registerLayoutListener(SingleEmitter<Boolean> emitter) throws Exception {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                emitter.onSuccess(Boolean.TRUE);
            }
        });
    }

    /**
     * Runs on the query scheduler; the pattern adapter starts with no palette until
     * createLoadObservable replaces it.
     */
    public static Pair<EyeShadowPanelAdapter, EyeShadowAdapter> createPanelPair(Activity activity) throws Exception {
        return Pair.create(new EyeShadowPanelAdapter(activity),
                new EyeShadowAdapter(activity, null, null));
    }

    public static void logCreateError(Throwable x) throws Exception {
        Log.errorThrowable("EyeShadowEffectPanel", "Create palette adapter failed.", x);
    }

    /**
     * The pair is ignored because applyLoadedPair has already stored both adapters in their
     * fields.
     */
    private void reselectOnInit(Pair<EyeShadowPanelAdapter, EyeShadowAdapter> x) throws Exception {
        reselectEyeShadow();
    }

    public static void logInitError(Throwable x) throws Exception {
        Log.errorThrowable("EyeShadowEffectPanel", "Init single failed.", x);
    }
}
