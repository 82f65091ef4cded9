/*
 * Provides the shared base for the editing panels of a makeup session. Each panel keeps its own
 * copy of the look settings (its edit data) and mirrors that copy into the shared status manager.
 * It wires the compare, manual, tutorial, color-picker and promotional views, and on resume may
 * prepare a template before reporting the feature as ended. Beautifier results pass from the
 * Stylist into beautifyInternal and then into applyWithImageState and saveHistoryAndApply, which
 * save the current look and an image-history entry. The panel, the Stylist's current mode and the
 * status manager share state, so the order of steps in the lifecycle callbacks and task callbacks
 * matters.
 */
package app.beautifier;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import io.reactivex.disposables.CompositeDisposable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.VellezoAIHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.WinkyLuxHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ColorDistanceUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.TutorialHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.TopToolBar;

import listeners.ViewFlags;

import com.airbnb.lottie.LottieAnimationView;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.NetworkMonitor;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.base.Function;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.network.NetworkStatus;
import com.pf.common.rx.hangup.RxHangUpCompletable;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import app.editflow.Session;
import app.editflow.ProductItemInfoUnit;
import app.ids.DisposableListener;
import app.util.HangupListeners;
import app.util.StringUtils2;
import app.util.ViewSet;
import app.imagecache.ImageStateObservable;
import app.content.GridConfig;
import app.content.SkuDownloader;
import app.store.CheckPurchaseTask;
import makeup.state.BeautifierStateHelper;
import app.response.ProductInfoResponse;
import app.response.SettingsResponse;
import app.futures.ChainedFuture;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import rx.ErrorConsumers;
import rx.SingleObservers;

import checks.Preconditions2;

import w.TintableImageView;

import io.reactivex.Single;

/**
 * Base panel of an editing session: keeps the panel's edit data, runs beautifier tasks
 * and saves their results to the image history.
 */
@UiThread
public abstract class EditingSessionPanel extends EditViewActivity.EditActivityHost implements
        ImageStateObservable.ImageStateListener,
        SkuUnit2.ProgressListener, BeautifierTaskProvider, DisposableListener {
    /**
     * True until the first chooseTemplateFlow takes the template branch. That first pass asks the
     * overridable getTemplate(); later passes go straight to getOrCreateTemplate().
     */
    public boolean isFirstResume = true;
    /**
     * Set by prepareDownload once a template has been applied, and cleared only by resetBusy().
     * While it is true, each later resume only refreshes the style instead of choosing a template
     * again.
     */
    public boolean isTaskPending;
    /**
     * The template chosen by chooseTemplateFlow and later read by createTemplateFlow. It stays
     * null until a resume first reaches the template branch.
     */
    public MakeupSetting currentTemplate;
    /**
     * Read from the HIDE_BRAND_ICON argument in onActivityCreated. It is false when the fragment
     * has no arguments.
     */
    public boolean hideBrandIcon;

    /**
     * Assigned together with winkyGiftAnimation in initWinkyViews. onSkuPanelVisibilityChanged
     * always shows or hides the two views together.
     */
    public View winkyFloatingButton;
    public LottieAnimationView winkyGiftAnimation;
    /**
     * Found in initCompareButton, so it is null before onActivityCreated. Until then,
     * setCompareTint, setCompareColor and updateCompareButton do nothing.
     */
    public TintableImageView compareButton;
    /**
     * Created on the first updateSkuPanel call and kept for the panel's lifetime. onDestroy
     * destroys it, and the pause, resume, dispose and refresh helpers are no-ops while it is null.
     */
    public ProductItemInfoUnit detailPanel;

    /**
     * Always an instance newly built by setEditData. That same instance is handed to the status
     * manager, so getEditData() returns the object the status manager was last given by this
     * panel.
     */
    public MakeupLookSettings currentEditData;
    /**
     * A snapshot of the edit data taken in the constructor. getTaskFuture sets it to null, so it
     * is only available before the panel's task is finalized.
     */
    public MakeupLookSettings initialEditData;

    public boolean isHideBrandIcon() {
        return hideBrandIcon;
    }

    /**
     * False by default. saveCurrentLook copies this value into the saved look's SKU-settings flag,
     * so a subclass that returns true marks its saved looks as carrying SKU settings.
     */
    public boolean allowsSku() {
        return false;
    }

    /**
     * The callback that receives onPause (from onPause), onResume (from runTaskThenReport) and
     * onApply (from getTaskFuture's success). The default is the shared SkuCallback.INSTANCE.
     */
    public SkuPanel.SkuCallback getSkuPanelState() {
        return SkuPanel.SkuCallback.INSTANCE;
    }

    /**
     * Shows the detail of the unit's currently selected item. updateSkuFromColor does the same for
     * the selected color item.
     */
    public void updateSkuFromPanel(@NonNull SkuUnit2 item) {
        updateSkuDetail(item.getSkuMetadata().getGuid(), item.getSelectedItem().getSkuItem());
    }

    public void updateSkuFromColor(@NonNull SkuUnit2 item) {
        updateSkuDetail(item.getSkuMetadata().getGuid(), item.getSelectedColorItem().getSkuItem());
    }

    /**
     * Shows the detail of the given SKU; a missing item is passed on as an empty guid.
     */
    public void updateSkuDetail(String skuGuid, SkuMetadata.SkuItem skuItem) {
        updateSkuPanel(skuGuid, skuItem != null ? skuItem.getGuid() : "");
    }

    /**
     * The detail panel is built the first time with this panel's beauty mode and root view, so the
     * view must already exist. cleanupDetailPanel runs before the load, so a panel that is not yet
     * initialized or not showing is refreshed first.
     */
    public void updateSkuPanel(String skuGuid, String itemGuid) {
        if (detailPanel == null) {
            detailPanel = new ProductItemInfoUnit(getBeautyMode(), Preconditions2.checkNotNull(getView()));
        }
        cleanupDetailPanel();
        detailPanel.loadProductDefault(skuGuid, itemGuid);
    }

    /**
     * Does anything only when the console SKU downloader is enabled. initColorPickerStub handles
     * the opposite case, so at most one of the two color-picker stubs is inflated.
     */
    private void initColorPickerButton() {
        if (!SkuDownloader.ConsoleSkuDownloader.isConsoleEnabled()) {
            return;
        }
        ViewStub newColorPickerContainer =
                findView(R.id.editingNewColorPickerButtonContainerStub);

        // Making the ViewStub visible inflates its layout, which is why the close button can be
        // found right after this line.
        newColorPickerContainer.setVisibility(View.VISIBLE);
        findView(R.id.editingNewColorPickerCloseButton).setOnClickListener(this::onColorPickerClose);

        // Collapse the help and editing buttons while the new color picker is shown.
        for (View view : ViewSet.ofView(getView(), R.id.helpToBc, R.id.editingButtonArea)) {
            // The buttons are shrunk to zero width and height instead of having their visibility
            // changed. Code elsewhere that toggles the visibility of these buttons therefore
            // leaves them collapsed.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = 0;
            params.width = 0;
            view.setLayoutParams(params);
        }
    }

    private void onColorPickerClose(View v) {
        // Leaving the color picker is handed to ColorPickerUnit, which receives the host activity.
        ColorPickerUnit.confirmLeave(getEditViewActivity());
    }

    @CallSuper
    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        // The event's edit data is copied into this panel first, so that the steps below and any
        // subclass override work on the new state.
        setEditData(event.getSessionState().getDataEditCenter());
        handleStylistEvent(event);

        updateCompareButton();
        // This can only mark the activity as having edits; an event with empty edit data never
        // clears that flag.
        if (EditingSessionPanel.hasDataEdit(event.getSessionState())) {
            getEditViewActivity().setHasEdits(true);
        }
    }

    public final void handleStylistEvent(ImageStateChangedEvent event) {
        // The Stylist mode is reset whenever this panel also implements BeautifierTaskFutures, or
        // when the event itself asks for a reset.
        if (EditingSessionPanel.this instanceof BeautifierTaskFutures || event.shouldResetMode()) {
            Stylist.setCurrentMode(BeautyMode.UNDEFINED);
        }
    }

    public void onDataEditChanged(MakeupLookSettings dataEdit) {
        // The mode is cleared before the new data is stored, which matches the order used by
        // onImageStateChanged.
        Stylist.setCurrentMode(BeautyMode.UNDEFINED);
        setEditData(dataEdit);
    }

    public final void applyHistoryState(SessionState state, boolean allowExtract) {
        getEditViewActivity().applyHistoryState(state, allowExtract);
    }

    public EditingSessionPanel() {
        // The local session's state is preferred. When it is null, the panel falls back to
        // getOrCreateSession's state, so construction reads whatever the status manager holds at
        // that moment.
        final SessionState defaultState = EditingSessionPanel.this.getCurrentSessionState();
        final SessionState sessionState = (defaultState != null) ?
                defaultState : getDefaultSessionState();

        final MakeupLookSettings dataEdit = sessionState.getDataEditCenter();

        // Two separate MakeupLookSettings are built here: the initial snapshot, and the working
        // copy that setEditData creates on the next line.
        initialEditData = new MakeupLookSettings(dataEdit);
        setEditData(sessionState.getDataEditCenter());
    }

    public boolean isFromWebStore() {
        // Returns true only when the activity was opened from the web store and the pending
        // use-template targets a different beauty mode than this panel. onResume skips its
        // template flow in that case.
        if (getEditViewActivity().getIntent().getBooleanExtra("is_from_web_store", false)) {
            DownloadUseUtils.UseTemplate template = DownloadUseUtils.getUseTemplate(getEditViewActivity());
            if (template != null && template.beautyMode != getBeautyMode()) {
                return true;
            }
        }
        return false;
    }

    public final void saveCurrentLook() {
        // A copy is saved, so clearing the look guid and changing the flags never touch
        // currentEditData.
        final MakeupLookSettings cloneEditData = new MakeupLookSettings(getEditData());
        cloneEditData.setHasSkuSettings(allowsSku());
        // The save-to-look flag can only be turned on here. For example, data with the flag false
        // in a mode that shouldBeSavedToLook ends up true, and data already true stays true.
        cloneEditData.setSaveToLook(cloneEditData.isSaveToLook() || getBeautyMode().shouldBeSavedToLook());
        cloneEditData.setLookGuid(null);
        // Replaces the status manager's data edit center with the clone. After this call it no
        // longer holds currentEditData itself.
        BeautifierStateHelper.statusManager.setDataEditCenter(cloneEditData);
    }

    public final boolean isBackgroundMode() {
        // saveHistoryAndApply receives this as its applyAnalysis argument, by way of
        // applyWithImageState, applyWithDefaults and applyWithFutureGroup.
        return getBeautyMode().getMakeupMode() == MakeupMode.BACKGROUND;
    }

    @Override
    public void onPanelShown() {
        super.onPanelShown();
        getEditViewActivity().updateDetailButton();
        disableTopToolBar();
        // A value of 0 is View.VISIBLE.
        getEditViewModel().setPanelVisibility(0);
        // The view transform is reset and the current view buffer is reloaded before refreshPanel
        // runs.
        resetPanZoomView();
        refreshPanel();
    }

    @NonNull
    public abstract BeautyMode getBeautyMode();

    @NonNull
    public ItemSubType getItemSubType() {
        return ItemSubType.NONE;
    }

    public void onStyleChanged() {}

    public interface ManualEditCloser {
        /**
         * A closer that does nothing, for callers that need a ManualEditCloser but have no panel
         * to restore.
         */
        ManualEditCloser NO_OP_CLOSER = () -> {};
        void close();
    }

    public final ManualEditCloser createManualCloser() {
        // onDestroyCleanup runs as soon as manual editing starts, and the panel's view is hidden.
        // For LegacyV50 this removes the edit-controller listener until close() calls onAfterSave
        // again.
        onDestroyCleanup();
        Preconditions2.checkNotNull(getView()).setVisibility(View.GONE);
        return new ManualEditCloser() {
            @Override
            public void close() {
                // If the activity or the fragment is gone when manual editing ends, nothing is
                // restored.
                if (!HangupListeners.allOf(HangupListeners.activityAlive(getActivity()), HangupListeners.fragmentAlive(EditingSessionPanel.this)).isAlive()) {
                    return;
                }
                // Re-notifying with APPLY pulls the session state changed by manual editing back
                // into this panel's edit data and compare button.
                notifyImageChanged(ImageStateChangedEvent.ActionDirection.APPLY);
                onAfterSave();
                Preconditions2.checkNotNull(getView()).setVisibility(View.VISIBLE);
                getEditViewModel().setPanelVisibility(View.VISIBLE);
            }
        };
    }

    @Deprecated
    public void onAfterSave() {}

    public final MakeupSetting getOrCreateTemplate() {
        // The activity's template is preferred. Otherwise a template is built from the default
        // session state, the beauty mode and the item subtype.
        MakeupSetting template = MakeupSetting.fromActivity(getActivity());
        if (template == null) {
            template = MakeupSetting.create(getDefaultSessionState(), getBeautyMode(), getItemSubType());
        }
        return template;
    }

    /**
     * Subclasses may override this. chooseTemplateFlow calls it only on the first resume and uses
     * getOrCreateTemplate() afterwards.
     */
    public MakeupSetting getTemplate() {
        return getOrCreateTemplate();
    }

    public void onFineTuneClosed() {

    }

    public void setCompareTint(@NonNull ColorStateList color) {
        if (compareButton != null) {
            compareButton.setColorFilter(color);
        }
    }

    public void setCompareColor(@ColorInt int color) {
        if (compareButton != null) {
            compareButton.setColorFilter(ColorStateList.valueOf(color));
        }
    }

    public final void setToolBarVisibility(int visibility) {
        EditViewActivity hostActivity = getEditViewActivity();
        View detailBtn = hostActivity.findViewById(R.id.EditViewDetailBtn);
        if (detailBtn != null) {
            // When hiding, the detail button receives the same visibility value. When showing, the
            // activity recomputes whether the detail button should appear.
            if (visibility != View.VISIBLE)
                hostActivity.hideDetailButton(visibility);
            else
                hostActivity.updateDetailButton();
        }
        View topBar = hostActivity.findViewById(R.id.topToolBar);
        if (topBar != null) {
            topBar.setVisibility(visibility);
        }
        // Quick launch is shown only when the toolbar becomes visible and quick launch is both
        // enabled in preferences and supported for this beauty mode.
        hostActivity.setQuickLaunchVisible(visibility == View.VISIBLE && canShowQuickLaunch());
    }

    public final boolean canShowQuickLaunch() {
        return QuickLaunchPreferenceHelper.isQuickLaunchEnabled() && MakeupLookSettings.supportsQuickLaunch(getBeautyMode());
    }

    public void onSkuVisibility(boolean visible) {}

    public void onSkuSelected(String skuGuid) {}

    public final Single<Boolean> createTemplateFlow(final SkuUnit2 item) {
        // Template preparation must complete first, and then the item applies currentTemplate. The
        // Single's value comes from applyTemplate; the TRUE placeholder only links the two steps.
        return SkuTemplateUtils.prepareTemplate(getActivity(), currentTemplate, getBeautyMode())
                .toSingleDefault(Boolean.TRUE)
                .flatMap(bool -> item.applyTemplate(currentTemplate));
    }

    public io.reactivex.Completable createTemplateObservable(MakeupSetting template) {
        // The default completes at once. A panel with general settings therefore reaches
        // prepareDownload on the first resume unless a subclass overrides this.
        return io.reactivex.Completable.complete();
    }

    public void onSkuChanged() {

    }

    public final void resetPanZoomView() {
        // When the fragment is detached there is nothing to reset.
        if (getActivity() == null)
            return;

        // The viewer found under glPanZoomViewer is cast to GLPanZoomView before use.
        GLImageView panzoom = (GLPanZoomView) getActivity().findViewById(R.id.glPanZoomViewer);
        panzoom.resetTransform();
        ImageLoader.LoadOptions option = new ImageLoader.LoadOptions();
        // resetView is set so that the current-view buffer is loaded with the view reset as well
        // as the transform.
        option.resetView = true;
        panzoom.loadBuffer(ImageLoader.BufferName.curView, option);
    }

    public void updateCompareButton() {
        if (compareButton != null) {
            // The button is always made visible, but it is enabled only when a current session
            // exists and has changes.
            compareButton.setVisibility(View.VISIBLE);
            SessionManager session = StatusManager.getDefault().getCurrentSession();
            compareButton.setEnabled(session != null && session.hasChanges());
        }
    }

    @Override
    public void onSkuPanelVisibilityChanged(SkuUnit2 item, int visibility) {
        // The editing buttons are hidden while the SKU panel is visible and shown otherwise.
        boolean show = (visibility != View.VISIBLE);
        // For example, an SKU panel that turns VISIBLE gives show=false and INVISIBLE, while one
        // that turns GONE or INVISIBLE gives VISIBLE.
        visibility = show ? View.VISIBLE : View.INVISIBLE;
        ViewSet.ofView(getView(), R.id.editingButtonArea).setVisibility(visibility);
        setToolBarVisibility(visibility);
        updateVellezo(item, visibility);

        View view = findView(R.id.helpToBc);
        if (view != null && TutorialHelper.hasPostId(getTutorialKey())) {
            // INVISIBLE is turned into GONE for the help button, so a hidden help button takes no
            // layout space.
            view.setVisibility(visibility == View.INVISIBLE ? View.GONE : visibility);
        }

        if (visibility != View.VISIBLE) {
            // While the SKU panel covers the editing buttons, the detail panel is paused. When the
            // SKU panel goes away, the detail panel is refreshed if it is not yet initialized or
            // not showing.
            pauseDetailPanel();
        } else {
            cleanupDetailPanel();
        }

        // The promotional button follows the editing buttons only outside Winky mode, with a
        // selected item that has a non-empty guid, and for an SKU in the Winky product list. In
        // every other case it is GONE.
        if (!WinkyLuxHelper.getWinkyEnabled() && !StringUtils2.isEmpty(item.getSelectedItem().getGuid()) &&
                WinkyLuxHelper.getWinkyProducts().contains(item.getSkuMetadata().getGuid())) {
            if (winkyFloatingButton != null) {
                winkyFloatingButton.setVisibility(visibility);
                winkyGiftAnimation.setVisibility(visibility);
            }
        } else {
            if (winkyFloatingButton != null) {
                winkyFloatingButton.setVisibility(View.GONE);
                winkyGiftAnimation.setVisibility(View.GONE);
            }
        }
    }

    public final void updateVellezo(SkuUnit2 item, int visibility) {
        EditViewActivity activity = getEditViewActivity();

        // The entry is looked up only when the editing buttons are showing. Otherwise the vellezo
        // button is simply hidden.
        if (visibility == View.VISIBLE) {
            final SkuMetadata skuMetadata = item.getSkuMetadata();
            final BeautyMode bm = getBeautyMode();
            final SettingsResponse.CmsEntry data = VellezoAIHelper.getEntry(bm, skuMetadata);
            activity.setVellezoEntry(bm, data);
            // The vellezo button shows only when an entry other than EMPTY_ENTRY, compared by
            // reference, exists for this mode and SKU.
            activity.setVellezoButtonVisible(data != VellezoAIHelper.EMPTY_ENTRY);
        } else {
            activity.setVellezoButtonVisible(false);
        }
    }

    @Deprecated
    public static void resetToolBarVisibility() {
        // Fills the toolbar option flags, then applies an edit action with the same grid values
        // that initCompareButton gives the activity.
        ViewFlags.Options opt = new ViewFlags.Options();
        opt.toolBarVisible = true;
        opt.detailVisible = true;
        opt.compareVisible = false;
        opt.manualVisible = true;
        StatusManager.applyEditAction(new GridConfig.GridConfigBuilder()
                .setMinWidth(8)
                .setMinHeight(0)
                .setMaxWidth(0)
                .setMaxHeight(8)
                .setQuality(8)
                .build());
    }

    @Deprecated
    @UiThread
    public static void resetEditingState() {
        // The steps run in this order: refresh the edit view, reset the Stylist's style and
        // colors, release the Stylist, turn auto apply back on, reset VenusHelper, and finally
        // reset the toolbar.
        BeautifierStateHelper.statusManager.refreshEditView();
        Stylist.getInstance().resetStyle();
        Stylist.getInstance().resetColors();
        Stylist.release();
        BeautifierStateHelper.statusManager.setAutoApply(true);
        VenusHelper.reset();
        resetToolBarVisibility();
    }

    /** The settings this panel edits (its edit data). */
    public final MakeupLookSettings getLookSettings() {
        return getEditData();
    }

    public final MakeupLookSettings getEditData() {
        return currentEditData;
    }

    /**
     * Base of the panels' brand-bar callbacks. It is an inner class so a callback reaches its panel;
     * every hook of SkuPanel.SkuCallback does nothing unless the panel's callback overrides it.
     */
    public abstract class SkuPanelCallbacks implements SkuPanel.SkuActionCallback {
    }

    public final void setEditData(MakeupLookSettings newEditData) {
        // The caller's object is never kept. A new copy becomes the panel's data, and that copy is
        // handed to the status manager.
        currentEditData = new MakeupLookSettings(newEditData);
        BeautifierStateHelper.statusManager.setDataEditCenter(currentEditData);
    }

    public static void initStylist(MakeupLookSettings editData, FaceDataUnit.SessionType type) {
        // The session type is set before the Stylist is configured. The Stylist is switched to
        // global mode, its settings are reset, feature and preview are enabled, and then the edit
        // data is handed over.
        VenusHelper.setSessionType(type);
        Stylist stylist = Stylist.getInstance();
        Stylist.setGlobalMode(Boolean.TRUE);

        stylist.resetSettings();
        stylist.setFeatureEnabled(true);
        stylist.setPreviewEnabled(true);
        Stylist.setEditData(editData);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Auto apply is turned on before any views or subscriptions are set up.
        BeautifierStateHelper.statusManager.setAutoApply(true);
        // The panel is attached to the edit view model first. All the init steps below look up
        // views through findView, so the panel's view must already exist.
        getEditViewModel().attachPanel(this);
        initCompareButton();
        initTutorialButton();
        initColorPickerButton();
        initColorPickerStub();
        initTopToolBar();
        initWinkyViews();
        // Registration is paired with the unregister call in onDestroyView.
        getLifecycleRegistry().register(this);

        // Called here so that subclasses such as LegacyV50 register their edit-controller listener
        // when the panel is created.
        onAfterSave();

        Stylist.setCurrentMode(BeautyMode.UNDEFINED);
        YMKApplyBaseEvent.stopTryout();
        // The tutorial post ids are refreshed and the result is discarded. initTutorialButton,
        // which ran above, checks hasPostId against whatever ids are already known.
        TutorialHelper.refreshPostIds().subscribe(SingleObservers.empty());

        // All three streams are observed on the main thread and their errors are logged. Each
        // subscription is added to disposables, so onDestroy ends it.
        addDisposable(getEditViewActivity()
                .faceChangeSourceStream()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onFaceChangeSource, ErrorConsumers.LOG));
        addDisposable(NetworkMonitor.changes()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onNetworkChanged, ErrorConsumers.LOG));
        addDisposable(getEditViewActivity()
                .fineTuneSourceStream()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onFineTuneSource, ErrorConsumers.LOG));

        Bundle bundle = getArguments();
        // Missing arguments and a missing key both give false.
        hideBrandIcon = bundle != null && bundle.getBoolean("HIDE_BRAND_ICON");
    }

    public final void initColorPickerStub() {
        // This stub is inflated only when the console is active but not enabled, which is the
        // complement of initColorPickerButton's condition.
        if (SkuDownloader.ConsoleSkuDownloader.isConsoleActive() &&
                !SkuDownloader.ConsoleSkuDownloader.isConsoleEnabled()) {
            ViewStub colorStub = findView(R.id.editingColorPickerButtonStub);
            colorStub.setVisibility(View.VISIBLE);
        }
    }

    private void initWinkyViews() {
        winkyFloatingButton = findView(R.id.winkyFloatingButtonContainer);
        winkyGiftAnimation = findView(R.id.winkyGiftFloatingLottie);

        Log.debug("EditingSessionPanel",
                "WinkyLuxHelper.isInWinkyMode() = " + WinkyLuxHelper.getWinkyEnabled());

        // Do not show winky if it's in Winky Mode
        if (!WinkyLuxHelper.getWinkyEnabled()) {
            // The cached request is subscribed only outside Winky mode. The view setup runs on the
            // main thread, and failures are only logged.
            addDisposable((WinkyLuxHelper.getCachedRequestResult()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::setupWinkyButton,
                            (throwable) -> {
                                Log.errorThrowable("EditingSessionPanel",
                                        "initWinkyLuxRelatedComponent(): init winkyLux error",
                                        throwable);
                            })));

        }
    }

    private void setupWinkyButton(ProductInfoResponse.ProductResult productResult) throws Exception {
        // Only the arrival of a result matters here; the product result itself is not read. The
        // animation is loaded and the click handler is set.
        WinkyLuxHelper.loadWinkyAnimation(winkyGiftAnimation, this);
        winkyFloatingButton.setOnClickListener(this::onWinkyClick);
    }

    private void onWinkyClick(View view) {
        WinkyLuxHelper.openWinkyDeeplink(requireActivity());
    }

    private void onFaceChangeSource(@NonNull Boolean faceChanged) {
        // Only a true value from the face-change stream re-notifies the panel, as a FACE_CHANGED
        // image-state event.
        if (faceChanged) {
            notifyImageChanged(ImageStateChangedEvent.ActionDirection.FACE_CHANGED);
        }
    }

    private void onFineTuneSource(@NonNull Boolean closed) throws Exception {
        // Only a true value counts as fine-tune being closed.
        if (closed) {
            onFineTuneClosed();
        }
    }

    private void onNetworkChanged(NetworkStatus.Event event) throws Exception {
        // Each network change runs the same style refresh, whatever the event says.
        refreshFromInner();
    }

    public final void notifyImageChanged(ImageStateChangedEvent.ActionDirection action) {
        long imageId = BeautifierStateHelper.statusManager.getImageId();
        SessionManager session;
        // Local changes take priority. Without them, the session is fetched or created for the
        // current image id.
        if (BeautifierStateHelper.statusManager.hasLocalChanges()) {
            session = BeautifierStateHelper.statusManager.getLocalSession(imageId);
        } else {
            session = BeautifierStateHelper.statusManager.getOrCreateSession(imageId);
        }
        // The event carries the session's current and previous states and is handed straight to
        // this panel's own onImageStateChanged, with no separate event bus in between.
        ImageStateChangedEvent event = new ImageStateChangedEvent(imageId, session.getCurrentSessionState(), session.getPreviousState(), action);
        onImageStateChanged(event);
    }

    public void initTutorialButton() {
        View tutorialButton = findView(R.id.helpToBc);
        // A layout without the help button, or a beauty mode with no known tutorial post, leaves
        // the button in its default state.
        if (tutorialButton == null) {
            return;
        }

        if (!TutorialHelper.hasPostId(getTutorialKey())) {
            return;
        }

        tutorialButton.setVisibility(View.VISIBLE);
        // The click goes through the click guard before showTutorial runs.
        tutorialButton.setOnClickListener(getClickGuard().wrap(this::showTutorial));
    }

    public String getTutorialKey() {
        return TutorialHelper.getButtonId(getBeautyMode());
    }

    private void showTutorial(View v) {
        // The tutorial is flagged as opened, then the TUTORIAL operation event is sent, and then
        // the post for this panel's tutorial key is opened.
        EditViewActivity.setTutorialOpened(true);
        new YMKFeatureRoomOperationEvent.SimpleOperationEvent(YMKFeatureRoomOperationEvent.Operation.TUTORIAL).send();
        TutorialHelper.openTutorialPost(getActivity(), getTutorialKey());
    }

    public final void initCompareButton() {
        // These grid values match those used by resetToolBarVisibility.
        GridConfig grid = new GridConfig.GridConfigBuilder()
                .setMinWidth(8)
                .setMinHeight(0)
                .setMaxWidth(0)
                .setMaxHeight(8)
                .setQuality(8)
                .build();
        getEditViewActivity().setGridConfig(grid);
        compareButton  = findView(R.id.editingCompareButton);
        // The compare button reacts to touches through the activity's shared compare listener, not
        // to clicks.
        compareButton.setOnTouchListener(getEditViewActivity().compareTouchListener);
        updateCompareButton();

        View manualButton = findView(R.id.editingManualButton);
        manualButton.setOnClickListener(getClickGuard().wrap(this::openManualEdit));
        getEditViewActivity().updateManualButton();
    }

    private void openManualEdit(View view) {
        EditViewActivity activity = getEditViewActivity();
        // Manual editing starts only while the activity is alive. createManualCloser hides this
        // panel until the returned closer runs.
        if (HangupListeners.isActivityAlive(activity)) {
            activity.startManualEdit(createManualCloser());
        }
    }

    public final void initTopToolBar() {
        // The subscription is added to disposables and its errors are logged.
        addDisposable(TopToolBar.visibilityChanges().subscribe(this::onToolBarChanged, ErrorConsumers.LOG));
    }

    private void onToolBarChanged(Boolean visible) throws Exception {
        // Quick launch follows the toolbar only while createManualCloser's quick-launch conditions
        // hold; the toolbar itself follows the stream value directly.
        getEditViewActivity().setQuickLaunchVisible(visible && canShowQuickLaunch());
        getEditViewActivity().setToolbarVisible(visible);
    }

    public final void disableTopToolBar() {
        // Despite the method's name, only the vellezo button is hidden here.
        getEditViewActivity().setVellezoButtonVisible(false);
    }

    @Override
    public void onDestroy() {
        // The detail panel is destroyed and every subscription is disposed before the superclass's
        // onDestroy runs.
        if (detailPanel != null) {
            detailPanel.destroy();
        }
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onActivityCreated, then runs the subclass cleanup hook.
        getLifecycleRegistry().unregister(this);
        onDestroyCleanup();
        super.onDestroyView();
    }

    @Deprecated
    public void onDestroyCleanup() {}

    public void onHistorySaved() {
        getEditViewActivity().updateDetailButton();
    }

    public void resumeDetailPanel() {
        if (detailPanel != null) {
            detailPanel.resume();
        }
    }

    public void pauseDetailPanel() {
        if (detailPanel != null) {
            detailPanel.pause();
        }
    }

    public void disposeDetailPanel() {
        if (detailPanel != null) {
            detailPanel.dispose();
        }
    }

    public void cleanupDetailPanel() {
        // A refresh happens only when the detail panel exists and is either not initialized or not
        // showing. A showing, initialized panel is left as it is.
        if (detailPanel != null && (!detailPanel.isInitialized() || !detailPanel.isShowing())) {
            detailPanel.refresh();
        }
    }

    @Override
    public void onPause() {
        // The SKU callback is paused before the fragment itself pauses.
        final SkuPanel.SkuCallback state = getSkuPanelState();
        state.onPause();
        super.onPause();
    }

    public final void refreshFromInner() {
        // Refreshing from within the panel means re-running onStyleChanged, which does nothing
        // unless a subclass overrides it.
        onStyleChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the web store asked for a different beauty mode, this panel does no template work
        // on resume.
        if (isFromWebStore()) {
            return;
        }
        // The session acquired here is closed in doFinally, and only while the activity is still
        // alive.
        final Session session = acquireSession();

        // For example, a mode without general settings yields TRUE at once, completes, and goes
        // straight to runTaskThenReport. A mode with general settings first waits for the purchase
        // check and the template flow.
        addDisposable(Single.fromCallable(this::hasGeneralSetting).flatMap((hasSkus) -> {
                    if (hasSkus) {
                        return CheckPurchaseTask.INSTANCE.getCompletable()
                               .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                               .andThen(chooseTemplateFlow())
                               .toSingleDefault(Boolean.TRUE);
                    } else {
                        return Single.just(Boolean.TRUE);
                    }
                })
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .toCompletable()
                .doFinally(() -> closeTaskOnFinish(session))
                .compose(RxHangUpCompletable.hangUp(HangupListeners.fragmentAlive(this)))
                .subscribe(this::runTaskThenReport, EditingSessionPanel::logResumeError)
        );
    }

    /**
     * Picks the template for this resume and, when not busy, returns the Completable that applies
     * it. After the first pass it always uses getOrCreateTemplate().
     */
    private io.reactivex.Completable chooseTemplateFlow() {
        // A pending template task only needs the style to be refreshed.
        if (isTaskPending) {
            EditingSessionPanel.this.refreshFromInner();
            return io.reactivex.Completable.complete();
        } else {
            final MakeupSetting creator = isFirstResume ? getTemplate() :
                    EditingSessionPanel.this.getOrCreateTemplate();
            currentTemplate = creator;
            isFirstResume = false;

            return EditingSessionPanel.this.createTemplateObservable(currentTemplate)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnComplete(this::prepareDownload);
        }
    }

    private void prepareDownload() {
        // Marks the panel as busy so that later resumes only refresh the style. The template is
        // recorded as applied and the pending use-template is cleared.
        isTaskPending = true;
        DownloadUseUtils.setTemplateApplied(true);
        DownloadUseUtils.clearUseTemplate(EditingSessionPanel.this.getActivity());

        if (getEditViewActivity().getIntent().getBooleanExtra("is_from_web_store", false)) {
            // The web-store extra is removed so that later resumes no longer treat the activity as
            // coming from the web store.
            getEditViewActivity().getIntent().removeExtra("is_from_web_store");
        }

        SkuTemplateUtils.setSkipSelected(true);
    }

    private Boolean hasGeneralSetting() {
        return getBeautyMode().hasGeneralSetting();
    }

    private void runTaskThenReport() {
        // The SKU callback resumes first. The feature-room and saving-page timers are then reset
        // in a later main-thread post.
        getSkuPanelState().onResume();
        Globals.post(EditingSessionPanel::reportFeatureEnd);
    }

    private void closeTaskOnFinish(Session session) {
        // The session is closed only when the activity is alive. After the activity is gone the
        // session is left open.
        if (HangupListeners.isActivityAlive(getEditViewActivity())) {
            session.close();
        }
    }

    private static void logResumeError(Throwable throwable) {
        Log.errorThrowable("EditingSessionPanel", "onResume()", throwable);
    }

    public static void reportFeatureEnd() {
        YMKFeatureRoomOperationEvent.resetFeatureRoomTime();
        YMKSavingPageEvent.resetSavingPage();
    }

    /**
     * One container holds every subscription made by this panel, and onDestroy disposes it. After
     * that, RxJava's CompositeDisposable disposes any disposable added later straight away.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public final FutureCallback<BeautifierTaskInfo> defaultApplyCallback = new DefaultFutureCallback<BeautifierTaskInfo>() {
        @Override
        public void onSuccess(BeautifierTaskInfo info) {
            // On success the task result is applied with no color group and with bars; cleanup
            // always restores the Stylist mode to this panel's beauty mode.
            applyInfo(info);
        }

        @Override
        public void onFailure(Throwable t) {
            Log.errorThrowable("EditingSessionPanel", "DEFAULT_APPLY_STYLE_HANDLER", t);
        }

        @Override
        public void cleanup() {
            setStylistMode();
        }
    };

    @Override
    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        disposables.add(disposable);
    }

    public final void resetBusy() {
        // Clears only the busy flag that prepareDownload sets.
        isTaskPending = false;
    }

    public final void setStylistMode() {
        // Puts the Stylist back into this panel's beauty mode after a task, undoing the UNDEFINED
        // mode set by the image-state handlers.
        Stylist.setCurrentMode(getBeautyMode());
    }

    @Override
    public String toString() {
        return "EditingSessionPanel [myBeautyMode=" + getBeautyMode() +
                ", SMBeautyMode=" + BeautifierStateHelper.statusManager.getMakeupMode() + "]";
    }

    @NonNull
    public final ListenableFuture<BeautifierTaskInfo> beautifyTask(Stylist.StyleTask task) {
        // This calls the host's beautifyFromStylist directly, not this class's final override, so
        // defaultApplyCallback does not run. The result is saved and applied by saveThenApply
        // instead.
        return ChainedFuture.wrap(super.beautifyFromStylist(task))
                .transformAsync(this::saveThenApply)
                .addCallback(new DefaultFutureCallback<BeautifierTaskInfo>() {
                    @Override
                    public void cleanup() {
                        setStylistMode();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.errorThrowable("EditingSessionPanel", "defaultBeautifierTaskComplete error", t);
                    }
                });
    }

    private ListenableFuture<BeautifierTaskInfo> saveThenApply(final BeautifierTaskInfo info) throws Exception {
        // The history is saved with bars. The ImageStateInfo is discarded, so the chained future
        // yields the original task info once saving completes.
        return ChainedFuture.wrap(applyWithImageState(info, null, true, isBackgroundMode()))
                .transform(new Function<ImageStateInfo, BeautifierTaskInfo>() {
                    @Nullable
                    @Override
                    public BeautifierTaskInfo apply(@Nullable ImageStateInfo actionInfo) {
                        return info;
                    }
                });
    }

    @Override
    @CallSuper
    public ListenableFuture<BeautifierTaskInfo> getTaskFuture() {
        // The Stylist is set up globally with the current edit data, and the initial snapshot is
        // dropped, before the final task runs.
        initStylist(getEditData(), FaceDataUnit.SessionType.GLOBAL);
        initialEditData = null;

        final Session session = acquireSession();
        final FutureCallback<BeautifierTaskInfo> callback = new DefaultFutureCallback<BeautifierTaskInfo>() {
            @Override
            public void onSuccess(BeautifierTaskInfo info) {
                // On success the SKU callback's onApply runs, then the shared editing state is
                // reset, then the subclass's onApplyComplete.
                getSkuPanelState().onApply();
                resetEditingState();
                onApplyComplete();
            }

            @Override
            public void cleanup() {
                session.close();
            }
        }.asFutureCallback();

        ImageStateInfo stateInfo = getCurrentImageState();
        // Only a panel that overrides getCurrentImageState runs a real beautifier task. With the
        // default null state, the callback's success path runs at once and an immediate future
        // with null is returned.
        if (stateInfo != null) {
            // The task info sent here uses the builder's defaults.
            BeautifierTaskInfo beautifierTask = BeautifierTaskInfo.builder()
                    .useDefaults()
                    .build();
            return FutureCallbacks.addCallbackOn(
                    BeautifierStateHelper.applyBeautifierTask(stateInfo, beautifierTask),
                    callback,
                    CallingThread.MAIN
            );
        }

        callback.onSuccess(null);
        return Futures.immediateFuture((BeautifierTaskInfo) null);
    }


    public void onApplyComplete() {}

    @Nullable
    public ImageStateInfo getCurrentImageState() { return null; }

    public final ListenableFuture<BeautifierTaskInfo> beautifyInternal(Stylist.StyleTask task, FutureCallback<BeautifierTaskInfo> callback) {
        // The caller's callback is attached to the host's beautifier future, and that same future
        // is returned.
        return FutureCallbacks.addCallback(super.beautifyFromStylist(task), callback);
    }

    public final void beautifyWithCallback(Stylist.StyleTask task, FutureCallback<BeautifierTaskInfo> callback) {
        // A session is opened for the duration of the task and closed in the cleanup of the second
        // callback. That callback ignores failures, because the caller's callback already receives
        // them.
        final Session session = openSession(0);

        FutureCallbacks.addCallback(
                beautifyInternal(task, callback),
                new DefaultFutureCallback<BeautifierTaskInfo>() {
                    @Override
                    public void cleanup() {
                        session.close();
                    }

                    @Override
                    public void onFailure(Throwable t) {}
                });
    }

    public ListenableFuture<BeautifierTaskInfo> beautifyAsync(Stylist.StyleTask task) {
        // Turns the callback API into a future. The outcome of the task completes this future,
        // whether it succeeds or fails.
        final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
        beautifyWithCallback(task, new DefaultFutureCallback<BeautifierTaskInfo>() {
            @Override
            public void onSuccess(BeautifierTaskInfo info) {
                future.set(info);
            }

            @Override
            public void onFailure(Throwable t) {
                future.setException(t);
            }
        });
        return future;
    }

    @NonNull
    @Override
    public final ListenableFuture<BeautifierTaskInfo> beautifyFromStylist(Stylist.StyleTask task) {
        // Every Stylist-driven task through this override gets defaultApplyCallback, so its result
        // is applied and the Stylist mode is restored.
        return beautifyInternal(task, defaultApplyCallback);
    }

    public final ListenableFuture<ImageStateInfo> applyInfo(BeautifierTaskInfo info) {
        // Together with the two methods below, this fills in the defaults in turn: no color group,
        // then bars applied, then the background-mode flag.
        return applyInfoWithGroup(info, null);
    }

    public final ListenableFuture<ImageStateInfo> applyInfoWithGroup(BeautifierTaskInfo info, ColorDistanceUnit.ColorGroup group) {
        return applyWithDefaults(info, group, true);
    }


    public final ListenableFuture<ImageStateInfo> applyWithDefaults(BeautifierTaskInfo info,
                                                                    ColorDistanceUnit.ColorGroup group,
                                                                    boolean applyBars) {
        final boolean isBackgroundMode = isBackgroundMode();
        return applyWithImageState(info, group, applyBars, isBackgroundMode);
    }

    public final ListenableFuture<ImageStateInfo> applyWithImageState(final BeautifierTaskInfo info,
                                                                      final ColorDistanceUnit.ColorGroup group,
                                                                      final boolean applyBars,
                                                                      final boolean isBackgroundMode) {
        final EditViewActivity activity = getEditViewActivity();

        // When the activity or fragment is gone, a cancelled future is returned and no buffer is
        // created.
        return HangupListeners.allOf(
                        HangupListeners.activityAlive(activity),
                        HangupListeners.fragmentAlive(this))
                .isAlive() ?
                ChainedFuture
                        .wrap(saveHistoryAndApply(
                                    info,
                                    group,
                                    applyBars ?
                                            activity.createBufferWithBars(info.getSetting(), false) :
                                            activity.createBuffer(info.getSetting(), false),
                                    isBackgroundMode))
                        .transform(new Function<ImageStateInfo, ImageStateInfo>() {
                            @Nullable
                            @Override
                            public ImageStateInfo apply(@Nullable ImageStateInfo imageStateInfo) {
                                // Auto apply is turned back on once history saving succeeds, and
                                // the state info is passed through unchanged.
                                BeautifierStateHelper.statusManager.setAutoApply(true);
                                return imageStateInfo;
                            }
                        }) :
                Futures.immediateCancelledFuture();
    }

    private static ImageBufferWrapper createPreviewBuffer() throws Exception {
        // Builds a buffer at scale 1.0 for the current image id.
        return ViewEngine.getInstance().getBuffer(BeautifierStateHelper.statusManager.getImageId(), 1.0, null);
    }

    public final void applyWithFuture(final BeautifierTaskInfo info) {
        final EditViewActivity activity = getEditViewActivity();
        // Returns without applying when the activity is gone.
        if (!HangupListeners.isActivityAlive(activity)) {
            return;
        }
        final ListenableFuture<ImageBufferWrapper> buffer;
        // With edits present (a feature or intensity set), the preview controller's current buffer is reused.
        // Otherwise a full-scale buffer (scale 1.0) is built on the activity executor instead of
        // the calling thread.
        if (!getEditData().isEmpty()) {
            buffer = getPreviewController().getCurrentImageBuffer();
        } else {
            final ListenableFutureTask<ImageBufferWrapper> future = ListenableFutureTask.create(EditingSessionPanel::createPreviewBuffer);
            // The task runs on the activity's executor, and the future is passed on before it
            // completes.
            activity.executor.execute(future);
            buffer = future;
        }
        applyWithFutureGroup(info, null, buffer);
    }

    /**
     * A session state counts as edited exactly when its edit data sets a feature or an intensity.
     */
    public static boolean hasDataEdit(SessionState state) {
        return !state.getDataEditCenter().isEmpty();
    }

    public final ListenableFuture<ImageStateInfo> applyWithFutureGroup(final BeautifierTaskInfo info,
                                                                       final ColorDistanceUnit.ColorGroup group,
                                                                       final ListenableFuture<ImageBufferWrapper> futureBuffer) {
        // Uses the supplied buffer future and takes the background-mode flag from this panel's
        // beauty mode.
        return saveHistoryAndApply(info, group, futureBuffer, isBackgroundMode());
    }

    public final ListenableFuture<ImageStateInfo> saveHistoryAndApply(final BeautifierTaskInfo info,
                                                                      final ColorDistanceUnit.ColorGroup group,
                                                                      final ListenableFuture<ImageBufferWrapper> futureBuffer,
                                                                      boolean applyAnalysis) {
        HangupListeners.ActivityHandle handle = HangupListeners.allOf(
                HangupListeners.activityAlive(this.getActivity()),
                HangupListeners.fragmentAlive(this));
        // Saving happens only while the activity and fragment are alive and the task reports that
        // it was applied. In every other case a cancelled future is returned.
        if (handle.isAlive() && info.isApplied()) {
            // The current look is saved to the status manager before the history entry is written.
            saveCurrentLook();
            DefaultFutureCallback<ImageStateInfo> historyCallback = new DefaultFutureCallback<ImageStateInfo>() {
                @Override
                public void onSuccess(ImageStateInfo info) {
                    onHistorySaved();
                    // After a successful save, the activity's detail button is updated and the
                    // compare button re-checks whether the session has changes.
                    updateCompareButton();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.errorThrowable("SaveGlobalHistory", "save global history failed", throwable);
                }
            };

            final ImageStateInfo.Builder builder = ImageStateInfo
                    .builder()
                    .setType(ImageStateInfo.Type.GLOBAL);
            // The history entry is marked as a reset only when the task asks for one.
            if (info.needsReset()) {
                builder.markReset();
            }

            // The first argument is always false here. The background-mode flag travels as
            // applyAnalysis, together with the task's targets, its options and the buffer future.
            ListenableFuture<ImageStateInfo> saveFuture = getEditViewActivity().saveHistory(
                    false,
                    applyAnalysis,
                    builder,
                    group,
                    info.getTargets(),
                    futureBuffer,
                    info.getOptions());
            // The history callback is filtered through the same alive handle and runs on the main
            // thread, so it is skipped if the panel has died by then.
            return FutureCallbacks.addCallbackOn(
                    saveFuture,
                    HangupListeners.filterFutureCallback(handle, historyCallback),
                    CallingThread.MAIN);
        } else {
            return Futures.immediateCancelledFuture();
        }
    }

    public final <V extends View> V findView(@IdRes int id) {
        // This lookup requires the panel's view to exist.
        return Preconditions2.checkNotNull(getView()).findViewById(id);
    }

    @Deprecated
    public final long getCurrentImageId() {
        return BeautifierStateHelper.statusManager.getImageId();
    }

    public final SessionState getCurrentSessionState() {
        // Reads the state of the local session for the current image id. The constructor prefers
        // this state over getDefaultSessionState().
        return BeautifierStateHelper.statusManager.getLocalSession(getCurrentImageId()).getCurrentSessionState();
    }

    @Deprecated
    public final SessionState getDefaultSessionState() {
        // Uses getOrCreateSession, so a session for the current image is created if none exists.
        return BeautifierStateHelper.statusManager.getOrCreateSession(getCurrentImageId()).getCurrentSessionState();
    }

    /**
     * Older panels that listen to the beautifier manager and track one running task at a time.
     */
    @Deprecated
    public abstract static class LegacyV50 extends EditingSessionPanel implements BeautifierManager.TaskListener {
        /**
         * The busy session of the running task. It is set by onBeautifierTaskStart, and
         * onBeautifierTaskEnd closes it and clears it.
         */
        @Deprecated
        public Session session;
        /**
         * The task whose completion onBeautifierTaskDone waits for. A null value means that any
         * completion is accepted.
         */
        @Deprecated
        public BeautifierTaskInfo pendingTask;

        @Deprecated
        public final void onBeautifierTaskEnd() {
            // The Stylist mode is restored, and then the held session is closed and cleared. When
            // no session is held, only the mode is restored.
            setStylistMode();
            Session current = session;
            if (current != null) {
                current.close();
                session = null;
            }
        }

        @Deprecated
        public final void onBeautifierTaskStart(Session newSession, @Nullable BeautifierTaskInfo task) {
            // While a session is still held, the new session is closed at once and the old session
            // and task are kept. A warning is logged with a stack trace.
            if (session != null) {
                newSession.close();
                Log.warn("EditingSessionPanel#LegacyV50",
                        "onBeautifierTaskStart : BUG! The previous tasks has not been done yet!",
                        new IllegalStateException());
                return;
            }
            session = newSession;
            pendingTask = task;
            Log.verbose("BusyDebug", "", new NotAnError("onBeautifierTaskStart"));
        }

        @Override
        @Deprecated
        public void onBeautifierTaskDone(BeautifierTaskInfo info) {
            BeautifierTaskInfo pending = pendingTask;
            // The same instance is required, not an equal one. For example, after beginTask the
            // pending task is null, so the next completion is applied. While task A is pending, a
            // completion of task B is ignored.
            if (pending == null || info == pending) {
                pendingTask = null;
                applyInfo(info);
                onBeautifierTaskEnd();
            }
        }

        @Deprecated
        public final void beginTask(Session newSession) {
            // Starts a task that has no task info, so whichever completion arrives next will end
            // it.
            onBeautifierTaskStart(newSession, null);
        }

        @Override
        public void onAfterSave() {
            // Adds this panel as an edit-controller listener. onActivityCreated calls this on
            // creation, and a manual-edit closer calls it again when manual editing ends.
            BeautifierStateHelper.editController.addListener(this);
        }

        @Override
        public void onDestroyCleanup() {
            // Removes the listener. This runs from onDestroyView and at the start of manual
            // editing.
            BeautifierStateHelper.editController.removeListener(this);
        }
    }

    /**
     * SKU panel callback that reloads the primary unit, and the secondary one if present, on pause.
     */
    public abstract class SkuUnitCallback extends SkuPanel.PanelCallback {
        @Override
        public void onPause() {
            // On pause the primary unit is always reloaded, and the secondary unit is reloaded
            // only when a subclass supplies one.
            getPrimaryUnit().reload();
            if (getSecondaryUnit() != null) {
                getSecondaryUnit().reload();
            }
        }

        /**
         * Applying does nothing for these callbacks.
         */
        @Override
        public void onApply() {}

        public SkuUnit2 getSecondaryUnit() {
            // By default there is no secondary unit, so only the primary unit is reloaded.
            return null;
        }

        public abstract SkuUnit2 getPrimaryUnit();
    }

    /**
     * A panel of the older kind: its beautifier work runs as one pending task at a time, shown
     * busy (a session) from startTaskWithoutInfo until finishPendingTask.
     */
    public abstract static class LegacyEditingPanel extends EditingSessionPanel {
        /**
         * The busy session of the task in progress, or null when none is pending.
         */
        @Nullable
        private Session pendingTask;

        /** Starts a task that reports no task info; a task still pending is finished first. */
        public void startTaskWithoutInfo(Session task) {
            // Any earlier session is closed before the new one is stored, so at most one session
            // is ever held.
            finishPendingTask();
            pendingTask = task;
        }

        public void finishPendingTask() {
            final Session task = pendingTask;
            // The field is cleared before the session is closed, so a repeated call finds null and
            // does not close the same session twice.
            pendingTask = null;
            if (task != null) {
                task.close();
            }
        }

        @Override
        public void onDestroy() {
            // A session still pending is closed before the base class disposes the subscriptions
            // and destroys the detail panel.
            finishPendingTask();
            super.onDestroy();
        }
    }
}
