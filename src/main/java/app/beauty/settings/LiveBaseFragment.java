/*
 * Abstract base for the camera's live makeup panel fragments, tying each page to the camera
 * controller, the live effect settings and a video consultation panel button. onCreate makes the
 * disposable container that addDisposable and removeDisposable share. onActivityCreated reads the
 * launch flags from the activity intent, picks the product info view, hooks the layout listeners,
 * creates the panel button and loads live settings, and onDestroy disposes every tracked
 * subscription. Static worker-thread helpers turn the adapter's selected item into ColorData,
 * filling intensities of -1 with the feature's default.
 */
package app.beauty.settings;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import android.app.Activity;
import android.graphics.Rect;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;

import app.colorlist.ColorItemAdapter;
import checks.Preconditions2;
import app.content.SkuDownloader;
import app.editflow.ProductItemInfoUnit;
import app.editflow.Session;
import app.editflow.WindowController;
import rx.ErrorConsumers;
import app.ids.DisposableListener;
import app.ids.YmkDatabase;
import app.response.ProductResponse2;
import app.share.CameraEventListener;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.RandomSource;
import app.util.ResourceUtils;
import app.util.ViewSet;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryLoader;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.WinkyLuxHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationPanelButtonUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageBridge;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Single;

@UiThread
public abstract class LiveBaseFragment extends Fragment implements DisposableListener, FlingGestureListener {
    /**
     * Static, so every panel instance shares it; setupBackHandler closes the session it already
     * holds before storing a new one, so a new back handler replaces the previous panel's session.
     */
    public static final Session.SessionHolder sharedPopup = new Session.SessionHolder();
    /**
     * Draws the indices for randomOtherIndex.
     */
    public final SecureRandom random = RandomSource.newSecureRandom();
    /**
     * Same object as cameraCtrl, set together with it in setCameraCtrl and held here under its
     * LiveCategoryLoader type.
     */
    public LiveCategoryLoader camera;
    public ApplyEffectCtrl applyEffectCtrl;
    /**
     * Null until setCameraCtrl runs; the instanceof checks in loadLiveSettings,
     * updateConsultationState and onProductInfoLayoutChange turn null into a no-op, while
     * canShowLivePanel casts it to CameraCtrl directly.
     */
    public MakeupCamBaseCtrl cameraCtrl;
    @Nullable
    public Bundle pendingBundle;
    /**
     * Starts at the mode ConsultationModeUnit reports as initial; change it through setCurrentMode
     * so that onModeChanged fires.
     */
    public int currentMode;
    public boolean isLaunchedFromShop;
    public boolean isSkipIntro;
    public boolean hasMeetingInfo;
    public ProductItemInfoUnit layoutWatcher;
    public boolean isHairCategory;
    /**
     * Starts already completed, so the slide-in subscribed by LayoutChangeListener runs as soon as
     * the main thread delivers it, unless this is replaced by a signal that completes later.
     */
    public io.reactivex.Completable hangUpSignal = io.reactivex.Completable.complete();
    public final PanelButtonDelegate panelButtons = new PanelButtonDelegate();
    /**
     * setCameraCtrl sets this to the controller when it implements MessageBridge, otherwise to
     * NOP; showButton hands it to the panel unit it creates.
     */
    public MessageBridge doServerMessage = MessageBridge.NOP;
    /**
     * Set in onActivityCreated; getDialogController and setupBackHandler read it, so they need
     * that call to have run.
     */
    public BaseFragmentActivity.Support support;
    /**
     * Null before onCreate and after onDestroy; in those windows addDisposable only logs.
     */
    public io.reactivex.disposables.CompositeDisposable disposables;

    public LiveBaseFragment() {
        super();
        this.currentMode = ConsultationModeUnit.getInstance().getInitialMode();
    }

    public final int getCurrentMode() {
        return this.currentMode;
    }

    /**
     * Setting the current mode again does nothing; for example, calling setCurrentMode(2) twice
     * calls onModeChanged(2) only once.
     */
    public final void setCurrentMode(int mode) {
        if (mode != this.getCurrentMode()) {
            this.currentMode = mode;
            this.onModeChanged(mode);
        }

    }

    /**
     * Aligns the camera panel with the top of the visible product info. Example: panelTop 1500,
     * visible top 1200 and t5dp at 10 px give an offset of 310 and setPanelPosition(310), while a
     * visible top of 1600 gives -90 and no change. Nothing happens unless the activity is a
     * CameraActivity and the controller is a CameraCtrl.
     */
    private void onProductInfoLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (this.getActivity() instanceof CameraActivity) {
            Rect bounds = new Rect();
            this.layoutWatcher.getVisibleBounds(bounds);
            int offset = bounds.top;
            if (this.cameraCtrl instanceof CameraCtrl) {
                offset = ((CameraCtrl)this.cameraCtrl).getPanelTop() - offset + ResourceUtils.getDimensionPixelSize(R.dimen.t5dp);
                if (offset > 0) {
                    ((CameraActivity)this.getActivity()).setPanelPosition(offset);
                }
            }

        }
    }

    /**
     * ctrl must be non-null, because its engine is read here. The panel unit built by showButton
     * receives doServerMessage as it is at that moment, so calling this before onActivityCreated
     * lets the bridge reach it. loadLiveSettings in that method also does nothing unless
     * cameraCtrl is already a CameraCtrl.
     */
    public final void setCameraCtrl(MakeupCamBaseCtrl ctrl) {
        this.cameraCtrl = ctrl;
        this.camera = ctrl;
        this.applyEffectCtrl = ctrl.getEngine().getApplyEffectCtrl();
        if (ctrl instanceof MessageBridge) {
            this.doServerMessage = (MessageBridge) ctrl;
        } else {
            this.doServerMessage = MessageBridge.NOP;
        }

    }

    /**
     * The controller gets true only when the flag and the mode's consultation check both hold; for
     * example, enabled true with the mode's deep-link type missing from the consultation list
     * sends false.
     */
    public void updateConsultationState(boolean enabled) {
        if (this.cameraCtrl instanceof CameraEventListener) {
            ((CameraEventListener)this.cameraCtrl).onFlashChanged(this.isConsultationEnabled() && enabled);
        }

    }

    /**
     * AnimationEndListener runs this once the content view's slide-in ends; overrides must call
     * super so that stopCall shows the panel unit's teaching indicator.
     */
    @CallSuper
    public void onFinishTransition() {
        this.panelButtons.stopCall();
    }

    /**
     * Builds the default effect settings on YmkDatabase.queryScheduler and applies them on the
     * main thread. doFinally closes the dialog session after success, error or disposal, and
     * because the subscription is tracked, onDestroy cancels a pending load. The session comes
     * through support, which onActivityCreated sets before calling this.
     */
    public void loadLiveSettings() {
        if (this.cameraCtrl instanceof CameraCtrl) {
            Session session = this.getDialogController();
            LiveBaseFragment fragment = this;
            this.addDisposable(Single.fromCallable(BeautyEffectBuilder::buildDefaultEffectSettings).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(session::close).subscribe((settings) -> {
                fragment.applyLiveSettings(settings);
            }, ErrorConsumers.DEFAULT));
        }

    }

    /**
     * Live makeup needs all six checks to pass; any failure, such as empty settings, turns it off.
     * Whether the panel is enabled is decided separately by canShowLivePanel, so the panel can
     * show while live makeup is off.
     */
    private void applyLiveSettings(MakeupLookSettings settings) throws Exception {
        boolean liveEnabled = !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !ExclusiveModeUnit.isActive();
        liveEnabled = liveEnabled && !settings.isEmpty();
        liveEnabled = liveEnabled && LiveSettings.getInstance().hasAnyActiveMode();
        liveEnabled = liveEnabled && CameraCtrl.isLiveCameraSupported();
        liveEnabled = liveEnabled && !CameraCtrl.isLiveBlocked();
        ((CameraCtrl)this.cameraCtrl).setLivePanelEnabled(this.canShowLivePanel());
        ((CameraCtrl)this.cameraCtrl).setLiveMakeupEnabled(liveEnabled);
    }

    public void setupBackHandler() {
        // Only logs the current call stack, wrapped in a NotAnError; nothing is thrown.
        Log.debugThrowable("LiveBaseFragment", "", new NotAnError());
        Session.SessionHolder holder = sharedPopup;
        if (holder.hasSession()) {
            holder.close();
        }

        // Treats the support's session as a WindowController, binds it to the cameraBackButton
        // view and routes its back requests to onBackRequested.
        final WindowController controller = (WindowController)this.support.getSession();
        holder.set(controller);
        controller.setViews(ViewSet.ofActivity(this.getActivity(), R.id.cameraBackButton));
        controller.setEnabled(true);
        final LiveBaseFragment fragment = this;
        controller.setConfig(() -> fragment.onBackRequested(controller));
    }

    public final void hideLivePanelCloseButton() {
        if (HangupListeners.isActivityAlive(this.getActivity())) {
            View closeButton = this.getActivity().findViewById(R.id.livePanelCloseBtnContainer);
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
        }

    }

    public void onModeChanged(int mode) {
    }

    /**
     * Closes the back-button session first, then forwards the press to the activity only while the
     * activity is alive; returns false in every case.
     */
    private boolean onBackRequested(WindowController controller) {
        controller.close();
        Activity activity = this.getActivity();
        if (HangupListeners.isActivityAlive(activity)) {
            activity.onBackPressed();
        }

        return false;
    }

    public abstract BeautyMode getBeautyMode();

    /**
     * Back on this page leaves the camera (LiveCameraCtrl.canNavigateBack): the tab pages (looks,
     * effects, the makeup menu) are the camera's first level.
     */
    public boolean isExitOnBack() {
        return true;
    }

    public SkuPanel.SkuCallback getDefaultSkuState() {
        return SkuPanel.SkuCallback.EMPTY;
    }

    /**
     * Before onCreate and after onDestroy the disposable is only reported through Log.wtf and not
     * stored, so onDestroy will not dispose it and the caller stays responsible for it.
     */
    @Override
    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        if (this.disposables == null) {
            Log.wtf("LiveBaseFragment", "call addDisposable before fragment create!", new Throwable("call addDisposable before fragment create!"));
        } else {
            this.disposables.add(disposable);
        }

    }

    @Override
    public void removeDisposable(io.reactivex.disposables.Disposable disposable) {
        if (this.disposables != null) {
            this.disposables.remove(disposable);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // support must be set first, because loadLiveSettings at the end reads the dialog session
        // through it. A host that is not a BaseFragmentActivity gets a new Support wrapping the
        // activity.
        Activity activity = Preconditions2.checkNotNull(this.getActivity());
        if (activity instanceof BaseFragmentActivity) {
            this.support = ((BaseFragmentActivity)activity).getSupport();
        } else {
            this.support = new BaseFragmentActivity.Support(activity);
        }

        // These launch flags are read once here and refreshed by handleNewIntent. hasMeetingInfo
        // must be set before initPanelButtons, which passes it to the unit it creates.
        this.isLaunchedFromShop = CameraCtrl.isLaunchedFromShop(activity.getIntent());
        this.isSkipIntro = CameraCtrl.isSkipIntro(activity.getIntent());
        this.hasMeetingInfo = activity.getIntent().hasExtra("MEETING_INFO");
        this.isHairCategory = CameraCtrl.isHairCategory(activity.getIntent());
        Log.debug("LiveBaseFragment", "isHairCategory assign to " + this.isHairCategory);
        // findProductInfoView reads getView, so the view hierarchy must exist by now. The chosen
        // info view backs the ProductItemInfoUnit, whose layout changes reposition the camera
        // panel.
        View view = this.findProductInfoView();
        this.layoutWatcher = new ProductItemInfoUnit(this.getBeautyMode(), view);
        final LiveBaseFragment fragment = this;
        this.layoutWatcher.addLayoutChangeListener((changedView, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                fragment.onProductInfoLayoutChange(changedView, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        // The content view is hidden and animated back in by the one-shot LayoutChangeListener on
        // its next layout change; a subclass returning null skips that animation.
        view = this.getContentView();
        if (view != null) {
            view.addOnLayoutChangeListener(new LayoutChangeListener(this));
        }

        this.initPanelButtons();
        this.loadLiveSettings();
    }

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle bundle) {
        // Subclasses must call super before anything reaches addDisposable, which needs the
        // container made here.
        super.onCreate(bundle);
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        // Unregisters the current unit and resets it to NOOP so that a later showButton builds a
        // new one. Disposing the container cancels a pending slide-in or live-settings load, and
        // nulling it makes later addDisposable calls only log.
        this.panelButtons.panel.unregisterListener();
        this.panelButtons.panel = VideoConsultationPanelButtonUnit.NOOP;
        this.disposables.dispose();
        this.disposables = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = this.getPendingBundle();
        if (bundle != null && bundle.getBoolean("BUNDLE_KEY_CALL_ON_NEW_INTENT", false)) {
            // The flag is removed before handleNewIntent, so the intent's flags are read again
            // once per flagged bundle and not on every resume.
            bundle.remove("BUNDLE_KEY_CALL_ON_NEW_INTENT");
            this.handleNewIntent();
        }

        // The live panel close button is hidden only when the panel button is in teaching mode,
        // the activity is alive and the intent carries meeting info whose isBA is false.
        if (this.panelButtons.isButtonVisible() && HangupListeners.isActivityAlive(this.getActivity())) {
            MeetingInfo meetingInfo = (MeetingInfo)this.getActivity().getIntent().getParcelableExtra("MEETING_INFO");
            if (meetingInfo != null && !meetingInfo.isBA) {
                this.hideLivePanelCloseButton();
            }
        }

    }

    @Nullable
    public abstract View getContentView();

    /** Called on resume when the panel was reopened for a new intent (LiveCameraCtrl flags the bundle): the intent's flags are read again. */
    public void handleNewIntent() {
        Intent intent = Preconditions2.checkNotNull(this.getActivity()).getIntent();
        this.isLaunchedFromShop = CameraCtrl.isLaunchedFromShop(intent);
        this.isSkipIntro = CameraCtrl.isSkipIntro(intent);
        this.hasMeetingInfo = intent.hasExtra("MEETING_INFO");
        this.isHairCategory = CameraCtrl.isHairCategory(intent);
    }

    public void setPendingBundle(@Nullable Bundle bundle) {
        this.pendingBundle = bundle;
    }

    @Nullable
    public Bundle getPendingBundle() {
        return this.pendingBundle;
    }

    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    public void onPageReset() {
    }

    /**
     * The display rotation (Surface.ROTATION_*) while the camera UI stays in portrait; panels whose
     * icons turn with the device override it.
     */
    public void setRotation(int rotation) {
    }

    /**
     * A fling over the camera preview while this panel shows; panels that page through items
     * override it.
     */
    @Override
    public void onFlingDirection(FlingGestureListener.Direction direction) {
    }

    public MakeupCamBaseCtrl getCameraCtrl() {
        return this.cameraCtrl;
    }

    /**
     * Returns the root view unchanged when the activity is not alive or any of the three info
     * containers is missing, and returns null when getView is null. Otherwise it shows the shop or
     * the generic container depending on the intent, always hides the tool container, and returns
     * the shown one.
     */
    public View findProductInfoView() {
        View view = this.getView();
        if (view != null && HangupListeners.isActivityAlive(this.getActivity())) {
            View genericInfo = view.findViewById(R.id.generic_product_info);
            View shopInfo = view.findViewById(R.id.shop_product_info);
            View toolInfo = view.findViewById(R.id.tool_product_info);
            if (genericInfo != null && shopInfo != null && toolInfo != null) {
                if (CameraCtrl.isShopProductInfo(this.getActivity().getIntent())) {
                    shopInfo.setVisibility(View.VISIBLE);
                    genericInfo.setVisibility(View.GONE);
                    toolInfo.setVisibility(View.GONE);
                    view = shopInfo;
                } else {
                    shopInfo.setVisibility(View.GONE);
                    genericInfo.setVisibility(View.VISIBLE);
                    toolInfo.setVisibility(View.GONE);
                    view = genericInfo;
                }

                return view;
            } else {
                return view;
            }
        } else {
            return view;
        }
    }

    /**
     * Reads support, which onActivityCreated sets; a call made before that fails on null.
     */
    public Session getDialogController() {
        return this.support.getSession();
    }

    /**
     * True only when this mode's deep-link type is among ConsultationModeUnit's consultation
     * types, and an empty list gives false; for example, types a and b with a mode type of b give
     * true.
     */
    public boolean isConsultationEnabled() {
        List<String> types = ConsultationModeUnit.getInstance().getConsultationTypes();
        if (CollectionUtils.isEmpty(types)) {
            return false;
        } else {
            String deepLinkType = this.getDeepLinkType2();
            return types.contains(deepLinkType);
        }
    }

    /**
     * Same test as isConsultationEnabled, run against the live types list.
     */
    public boolean isLiveEnabled() {
        List<String> types = ConsultationModeUnit.getInstance().getLiveTypes();
        if (CollectionUtils.isEmpty(types)) {
            return false;
        } else {
            String deepLinkType = this.getDeepLinkType2();
            return types.contains(deepLinkType);
        }
    }

    public String getDeepLinkType2() {
        return this.getBeautyMode().getDeepLinkType();
    }

    public abstract String getPageName();

    public VideoConsultationPanelButtonUnit.Type getPanelButtonType() {
        return VideoConsultationPanelButtonUnit.Type.NONE;
    }

    public void initPanelButtons() {
        // Binds the button with a null listener; overrides can pass their own listener to
        // showButton.
        this.panelButtons.showButton(null);
    }

    public boolean canShowLivePanel() {
        // Casts cameraCtrl to CameraCtrl without a check, so callers need that type, as
        // applyLiveSettings already ensures. The panel needs no brand id, no exclusive mode and
        // WinkyLuxHelper.getWinkyEnabled false, plus either live mode enabled on the controller or
        // this page's beauty mode applied in LiveSettings.
        return !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && !ExclusiveModeUnit.isActive() && !WinkyLuxHelper.getWinkyEnabled() && (((CameraCtrl)this.cameraCtrl).isLiveModeEnabled() || LiveSettings.getInstance().isApplied(this.getBeautyMode()));
    }

    // Picks a random index in [1, count - 1] that differs from the excluded one.
    public int randomOtherIndex(int count, int excluded) {
        // When no index in [1, count - 1] other than the excluded one exists, returns 0 without
        // drawing a number.
        if (count < 2 || (count == 2 && excluded == 1)) {
            return 0;
        } else {
            // nextInt(count - 1) + 1 spans 1 to count - 1. For example, with count 4 and excluded
            // 2 it draws from 1, 2 and 3, and a 2 recurses for a fresh draw, so only 1 or 3 come
            // back. An excluded value outside that range, such as 0, never matches, so the first
            // draw is returned.
            int index = this.random.nextInt(count - 1) + 1;
            if (index == excluded) {
                index = this.randomOtherIndex(count, excluded);
            }

            return index;
        }
    }

    /** The SKU series a panel's SKU bar lists: the SKUs its unit loaded for the mode. */
    @WorkerThread
    public static List<SkuInfo> loadSkuSeries(SkuUnit2 skuUnit, BeautyMode mode, ColorItemAdapter<?, ?, ?> adapter) {
        return skuUnit.getSkuList();
    }

    public static void startTryoutWithAnimation() {
        // Records a user selection with YMKTryoutEvent; it differs from
        // startTryoutWithoutAnimation only in the second flag, true here and false there.
        YMKTryoutEvent.setUserSelection(true, true);
    }

    public static void startTryoutWithoutAnimation() {
        YMKTryoutEvent.setUserSelection(true, false);
    }

    @WorkerThread
    @Nullable
    public static YMKPrimitiveData.ColorData resolveBeautyData(SkuUnit2 skuHelper, BeautyMode mode, ColorItemAdapter<?, ?, ?> adapter) {
        // Returns null when nothing is selected or the selected item has no colors. With the
        // console downloader active, the first entry from resolveBeautyListOnline is returned, and
        // the non-empty check here keeps get(0) in range.
        if (adapter.hasSelection() && !CollectionUtils.isEmpty(((ColorItemAdapter.ColorItemWrapper)adapter.getSelectedItem()).getColors())) {
            if (SkuDownloader.ConsoleSkuDownloader.isConsoleActive()) {
                return (YMKPrimitiveData.ColorData)resolveBeautyListOnline(skuHelper, mode, adapter).get(0);
            } else {
                YMKPrimitiveData.ColorData selected = (YMKPrimitiveData.ColorData)((ColorItemAdapter.ColorItemWrapper)adapter.getSelectedItem()).getColors().get(0);
                YMKPrimitiveData.ColorData applied = LiveSettings.getInstance().getAppliedColor(mode);
                // source is the selected color, unless LiveSettings' applied color for the mode
                // equals it, in which case the applied instance is used.
                YMKPrimitiveData.ColorData source = selected;
                if (applied != null) {
                    source = selected;
                    if (applied.equals(selected)) {
                        source = applied;
                    }
                }

                // The default intensity below is set on this new result object, not on source.
                YMKPrimitiveData.ColorData result = new YMKPrimitiveData.ColorData(source);
                // a color without an intensity takes the default one of its feature
                if (source.getIntensity() == -1) {
                    // The query is keyed by the feature type's ordinal, and that feature's default
                    // intensity replaces the -1.
                    result.setIntensity(skuHelper.query((new SkuUnit2.RenderParams.RenderParamsBuilder()).setFeatureType(mode.getFeatureType().ordinal()).build()).getDefaultIntensity());
                }

                return result;
            }
        } else {
            return null;
        }
    }

    @WorkerThread
    public static List<YMKPrimitiveData.ColorData> resolveBeautyList(SkuUnit2 skuHelper, BeautyMode mode, ColorItemAdapter<?, ?, ?> adapter) {
        if (!adapter.hasSelection()) {
            // Collections.emptyList is immutable, so callers cannot add to this result.
            return Collections.emptyList();
        } else if (SkuDownloader.ConsoleSkuDownloader.isConsoleActive()) {
            return resolveBeautyListOnline(skuHelper, mode, adapter);
        } else {
            List colors = ((ColorItemAdapter.ColorItemWrapper)adapter.getSelectedItem()).getColors();
            List<YMKPrimitiveData.ColorData> appliedColors = LiveSettings.getInstance().getAppliedColors(mode);
            // Uses the adapter's colors by default. The applied colors replace them only when both
            // lists are equal and the selected pattern GUID matches LiveSettings' applied pattern
            // GUID for the mode.
            List result = colors;
            if (!CollectionUtils.isEmpty(appliedColors)) {
                result = colors;
                if (appliedColors.equals(colors)) {
                    result = colors;
                    if (((ColorItemAdapter.ColorItemWrapper)adapter.getSelectedItem()).getPattern().getGuid().equals(LiveSettings.getInstance().getAppliedPatternGuid(mode))) {
                        result = appliedColors;
                    }
                }
            }

            // No new ColorData is made here: setIntensity acts on the elements the returned list
            // holds, so entries at -1 are filled in place.
            int defaultIntensity = skuHelper.query((new SkuUnit2.RenderParams.RenderParamsBuilder()).setFeatureType(mode.getFeatureType().ordinal()).build()).getDefaultIntensity();
            Iterator iterator = result.iterator();

            while(iterator.hasNext()) {
                YMKPrimitiveData.ColorData color = (YMKPrimitiveData.ColorData)iterator.next();
                if (color.getIntensity() == -1) {
                    color.setIntensity(defaultIntensity);
                }
            }

            return result;
        }
    }

    @WorkerThread
    public static List<YMKPrimitiveData.ColorData> resolveBeautyListOnline(SkuUnit2 skuHelper, BeautyMode mode, ColorItemAdapter<?, ?, ?> adapter) {
        // There is no selection check here; both callers confirm that a selection exists before
        // calling.
        List<YMKPrimitiveData.ColorData> colors = ((ColorItemAdapter.ColorItemWrapper)adapter.getSelectedItem()).getColors();
        int defaultIntensity = skuHelper.query((new SkuUnit2.RenderParams.RenderParamsBuilder()).setFeatureType(mode.getFeatureType().ordinal()).build()).getDefaultIntensity();
        Iterator<YMKPrimitiveData.ColorData> iterator = colors.iterator();

        while(iterator.hasNext()) {
            YMKPrimitiveData.ColorData color = iterator.next();
            if (color.getIntensity() == -1) {
                color.setIntensity(defaultIntensity);
            }
        }

        return colors;
    }

    public interface IndexListener {
        void onIndexChanged(int index);
    }

    /**
     * As an inner class it reads the fragment's getPanelButtonType, hasMeetingInfo,
     * doServerMessage, cameraCtrl and getBeautyMode. The panel starts as NOOP, is replaced on the
     * first showButton and is reset by onDestroy.
     */
    public class PanelButtonDelegate {
        public VideoConsultationPanelButtonUnit panel;

        public PanelButtonDelegate() {
            super();
            this.panel = VideoConsultationPanelButtonUnit.NOOP;
        }

        public boolean isButtonClickable() {
            // Clickable only while the button is visible, meaning teaching mode, and the unit is
            // not teaching in a meeting; teaching inside a meeting gives false.
            if (this.isButtonVisible()) {
                return !this.isActive();
            } else {
                return false;
            }
        }

        public void showButton(View.OnClickListener listener) {
            // A unit is created only while panel is NOOP, so repeated calls reuse it; every call
            // rebinds the button with the current type and listener.
            if (this.panel == VideoConsultationPanelButtonUnit.NOOP) {
                VideoConsultationPanelButtonUnit.Type type = LiveBaseFragment.this.getPanelButtonType();
                LiveBaseFragment fragment = LiveBaseFragment.this;
                this.panel = VideoConsultationPanelButtonUnit.create(type, fragment.hasMeetingInfo, fragment, fragment.doServerMessage);
            }

            VideoConsultationPanelButtonUnit.Type buttonType = LiveBaseFragment.this.getPanelButtonType();
            this.panel.bindButton(buttonType, listener);
        }

        public boolean isButtonVisible() {
            return this.panel.isTeachingMode();
        }

        public MeetingInfo getMeetingInfo() {
            return this.panel.getMeetingInfo();
        }

        public void resetButton() {
            this.panel.hide();
        }

        public boolean isActive() {
            return this.panel.isTeachingInMeeting();
        }

        public boolean isRunning() {
            return this.panel.isTeachingOnly();
        }

        public boolean isEnabledForCall() {
            // setCameraCtrl and the field initializer both store a non-null bridge, so the result
            // follows isTeachingInMeeting.
            return LiveBaseFragment.this.doServerMessage != null && this.panel.isTeachingInMeeting();
        }

        public void startCall() {
            this.panel.show();
        }

        public void stopCall() {
            // Reached from onFinishTransition when the slide-in ends; it shows the unit's teaching
            // indicator.
            this.panel.showTeachingIndicator();
        }

        public void setLabel(String text) {
            this.panel.updateCartVisibility(text);
        }

        public void setSubtitle(String text) {
            this.panel.updateBuyNowVisibility(text);
        }

        public void showSku(String text, SkuInfo skuInfo) {
            this.panel.updateSkuButton(text, skuInfo);
        }

        public void setButtonCallback(ProductResponse2.ProductEntry item) {
            this.panel.updateBuyNowState(item);
        }

        /** A video consultation is going on. */
        public boolean isInConsultation() {
            return VideoConsultationUtility.isInMeeting();
        }

        /** This side hosts the consultation (the beauty advisor). */
        public boolean isAdvisor() {
            return this.panel.isHostMeeting();
        }

        /** In a consultation only the advisor picks items. */
        public boolean isLocked() {
            return this.isInConsultation() && !this.isAdvisor();
        }

        public boolean isProductInfoEnabled() {
            return !this.isLocked();
        }

        /** An effect is being put on the preview now. */
        public boolean isApplying() {
            return com.pf.makeupcam.camera.LiveMakeupCtrl.isBusy();
        }

        public boolean isBusy() {
            // Same answer as isApplying.
            return this.isApplying();
        }

        /** The camera preview is not running (the panel's effects wait for it). */
        public boolean isPreviewPaused() {
            // Also true while no controller has been set.
            return LiveBaseFragment.this.cameraCtrl == null || !LiveBaseFragment.this.cameraCtrl.isPreviewRunning();
        }

        public boolean hasLookApplied() {
            return LiveSettings.getInstance().isLookApplied();
        }

        /** The panel's mode wears a SKU's product. */
        public boolean hasSkuApplied() {
            // A null or empty SKU GUID for this page's beauty mode gives false.
            return !android.text.TextUtils.isEmpty(LiveSettings.getInstance().getSkuGuid(LiveBaseFragment.this.getBeautyMode()));
        }

        public void setLook(@Nullable String lookGuid, @Nullable YMKPrimitiveData.LookData look) {
            // Stores the GUID and then the look into LiveSettings exactly as given, nulls
            // included.
            LiveSettings.getInstance().setLookGuid(lookGuid);
            LiveSettings.getInstance().setLookInfo(look);
        }
    }
}
