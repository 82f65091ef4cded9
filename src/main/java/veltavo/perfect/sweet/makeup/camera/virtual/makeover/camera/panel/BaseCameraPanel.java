package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.common.util.concurrent.Futures;
import io.reactivex.Completable;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.makeupcam.camera.MakeupCameraController;
import com.pf.ymk.model.BeautyMode;

import app.beauty.settings.LiveBaseFragment;
import app.editflow.Session;
import app.editflow.WindowController;
import ui.BusyIndicator;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraHost;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;

/**
 * A camera panel for one beauty mode. It closes itself when asked (running what waits for the
 * close), and its static helpers put the mode's current live setting on the camera's preview or
 * take the mode off it.
 */
public abstract class BaseCameraPanel extends LiveBaseFragment {

    /**
     * Called once the panel's view exists (onViewCreated): panels look up and bind their views
     * here, after their base class has.
     */
    public void bindViews() {
        Log.debug(TAG, "bindViews " + getClass().getSimpleName());
    }

    /**
     * Shows the activity's busy indicator until the returned handle is closed; without a live
     * BaseFragmentActivity the handle does nothing.
     */
    public BusyIndicator showBusyIndicator() {
        final Session session = getActivity() instanceof BaseFragmentActivity
                ? ((BaseFragmentActivity) getActivity()).showBusyIndicator(0L, 0) : WindowController.NONE2;
        return session::close;
    }

    private static final String TAG = "BaseCameraPanel";

    @Nullable
    private Runnable onCloseListener;

    /**
     * Runs once the panel has closed.
     */
    public void setOnCloseListener(@Nullable Runnable listener) {
        onCloseListener = listener;
    }

    /**
     * Takes the panel off the screen, then runs the close listener.
     */
    public void closePanel() {
        View view = getView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        if (isAdded()) {
            FragmentManager fm = getParentFragmentManager();
            if (!fm.isStateSaved()) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
        Runnable listener = onCloseListener;
        onCloseListener = null;
        if (listener != null) {
            listener.run();
        }
    }

    /**
     * A product panel's back returns to the camera's menu; the shop camera opens on its panel
     * alone (ShopCameraCtrl hides its bars), so back there leaves the camera.
     */
    @Override
    public boolean isExitOnBack() {
        return isLaunchedFromShop;
    }

    /**
     * Back (LiveCameraCtrl.canNavigateBack): the panel closes and the camera stays (false); true,
     * the camera may go back, where back leaves it from this panel or the panel is not shown.
     */
    public boolean onBackPressed() {
        if (!isAdded() || isExitOnBack()) {
            return true;
        }
        closePanel();
        return false;
    }

    /**
     * The camera has started: the panel's mode, when applied, goes back on the preview with its
     * live setting (applyEffectAsync would take it off).
     */
    public void onCameraReady() {
        if (cameraCtrl instanceof LiveCameraCtrl && LiveSettings.getInstance().isApplied(getBeautyMode())) {
            LiveCameraCtrl camera = (LiveCameraCtrl) cameraCtrl;
            camera.getMakeupCamCtrl().applyEffect(camera.buildApplyEffect(getBeautyMode(), CameraCtrl.getDefaultSetting(getBeautyMode())));
        }
    }

    /**
     * The name the consultation reports for the panel's feature.
     */
    public String getFunctionName() {
        return getPageName();
    }

    // ---- what the panel families override ---------------------------------------------------

    /**
     * A horizontal or vertical fling over the camera preview (LiveBaseFragment's fling callback
     * lands here): panels with a palette step to the next colour.
     */
    public void onFling(FlingGestureListener.Direction direction) {
        Log.debug(TAG, "fling " + direction + " ignored by " + getClass().getSimpleName());
    }

    @Override
    public void onFlingDirection(FlingGestureListener.Direction direction) {
        onFling(direction);
    }

    /**
     * The height the panel covers over the preview, in pixels (0 before it is laid out).
     */
    public float getPanelHeight() {
        View view = getView();
        return view != null ? view.getHeight() : 0f;
    }

    /**
     * The mode's setting is dropped (the user cancelled the panel's changes): the mode comes off
     * the preview.
     */
    public void onCancelled() {
        if (cameraCtrl != null) {
            removeEffect(cameraCtrl, getBeautyMode());
        }
    }

    /**
     * Back to the panel's first (empty) item; panels with a palette select it.
     */
    public void resetToDefault() {
        onCancelled();
    }

    /**
     * Rebuilds the panel's item lists; with needToApply the selection is put on the preview after.
     * Panels without lists have nothing to rebuild.
     */
    public Completable updateMenu(boolean needToApply) {
        return needToApply && cameraCtrl != null
                ? Completable.fromFuture(applyEffectAsync(cameraCtrl, getBeautyMode(), null)).onErrorComplete()
                : Completable.complete();
    }

    /** The SKU bar changed (a SKU was picked or the bar reloaded). */
    public void onSkuPanelUpdate() {
        Log.debug(TAG, "SKU panel updated: " + getPageName());
    }

    /** The live-shopping bar may have to show or hide (look mode, shopping hidden...). */
    public void refreshLiveBarVisibility() {
        Log.debug(TAG, "live bar of " + getPageName() + " unchanged");
    }

    /** The SKU bar's listener of the panel. */
    public SkuPanel.Listener getSkuPanelListener() {
        SkuPanel.SkuCallback callback = getDefaultSkuState();
        return callback instanceof SkuPanel.Listener ? (SkuPanel.Listener) callback : new DefaultSkuPanelListener();
    }

    // ---- the mode's effect on the preview ---------------------------------------------------

    @Nullable
    private static MakeupCameraController controllerOf(@Nullable Object host) {
        if (host instanceof MakeupCameraController) {
            return (MakeupCameraController) host;
        }
        if (host instanceof LiveCameraHost) {
            return ((LiveCameraHost) host).getLiveCamCtrl();
        }
        return null;
    }

    @Nullable
    private static ApplyEffectCtrl effectCtrlOf(@Nullable Object host) {
        if (host instanceof LiveMakeupCtrl) {
            return ((LiveMakeupCtrl) host).getEffectCtrl();
        }
        MakeupCameraController controller = controllerOf(host);
        return controller != null ? controller.getApplyEffectCtrl() : null;
    }

    /**
     * Puts the mode's current live setting on the host camera's preview. The future fails when
     * the host has no camera.
     */
    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> applyEffectAsync(@Nullable Object host, BeautyMode mode,
                                                                                   @Nullable Object label) {
        ApplyEffectCtrl effectCtrl = effectCtrlOf(host);
        if (effectCtrl == null) {
            return Futures.immediateFailedFuture(new IllegalStateException("no camera for " + mode));
        }
        ApplyEffectCtrl.EffectFeature feature = effectCtrl.newConfiguration(mode).build();
        MakeupCameraController controller = controllerOf(host);
        if (controller != null) {
            return controller.applyEffect(feature);
        }
        feature.apply2();
        return Futures.immediateFuture(feature);
    }

    /**
     * Callers' other names for applyEffectAsync.
     */
    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> loadEffects(@Nullable Object host, BeautyMode mode,
                                                                              @Nullable Object label) {
        return applyEffectAsync(host, mode, label);
    }

    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> applyColorEffect(@Nullable Object host, BeautyMode mode,
                                                                                   boolean immediate) {
        return applyEffectAsync(host, mode, null);
    }

    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> applyArtEffect(@Nullable Object host, BeautyMode mode) {
        return applyEffectAsync(host, mode, null);
    }

    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> enterMode(@Nullable Object host, BeautyMode mode,
                                                                            boolean immediate) {
        return applyEffectAsync(host, mode, null);
    }

    /**
     * Takes the mode off the preview: its live setting goes, and the preview follows.
     */
    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> removeEffect(@Nullable Object host, BeautyMode mode) {
        Log.debug(TAG, "remove " + mode);
        LiveSettings.getInstance().removeMode(mode);
        return applyEffectAsync(host, mode, null);
    }

    /**
     * Callers' other names for removeEffect (a panel left with nothing valid selected).
     */
    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> clearEffect(@Nullable Object host, BeautyMode mode) {
        return removeEffect(host, mode);
    }

    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> resetEffect(@Nullable Object host, BeautyMode mode) {
        return removeEffect(host, mode);
    }

    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> disableEffect(@Nullable Object host, BeautyMode mode) {
        return removeEffect(host, mode);
    }

    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> resetCameraEffect(@Nullable Object host, BeautyMode mode) {
        return removeEffect(host, mode);
    }

    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> showEmptyState(@Nullable Object host, BeautyMode mode) {
        return removeEffect(host, mode);
    }

    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> showPanelError(@Nullable Object host, BeautyMode mode) {
        return removeEffect(host, mode);
    }

    public static ListenableFuture<ApplyEffectCtrl.EffectFeature> reportMissingFilter(@Nullable Object host, BeautyMode mode) {
        return removeEffect(host, mode);
    }

    // ---- types ------------------------------------------------------------------------------

    /**
     * The panel's SKU panel listener: when the panel shows, the feature's page view is logged
     * (subclasses say how in onFeatureViewed or onFeatureUsed).
     */
    public class DefaultSkuPanelListener extends SkuPanel.Callback {
        @Override
        public void onPanelShown() {
            onFeatureViewed();
            onFeatureUsed();
        }

        public void onFeatureViewed() {
            Log.debug(TAG, "feature viewed: " + getPageName());
        }

        public void onFeatureUsed() {
            Log.debug(TAG, "feature used: " + getPageName());
        }
    }

    /**
     * Callers' other names for DefaultSkuPanelListener.
     */
    public class DefaultSkuCallback extends DefaultSkuPanelListener {
    }

    public class PanelListener extends DefaultSkuPanelListener {
    }

    /**
     * The SKU a camera screen was opened with, for the panel of the given mode.
     */
    public static final class LaunchInfo {
        public final BeautyMode mode;
        @Nullable
        public final String skuType;
        @Nullable
        public final String skuGuid;
        @Nullable
        public final String skuItemGuid;

        public LaunchInfo(@Nullable Intent intent, BeautyMode mode) {
            this.mode = mode;
            this.skuType = intent != null ? intent.getStringExtra("SkuType") : null;
            this.skuGuid = intent != null ? intent.getStringExtra("SkuGuid") : null;
            this.skuItemGuid = intent != null ? intent.getStringExtra("SkuItemGuid") : null;
        }

        public boolean hasSku() {
            return !TextUtils.isEmpty(skuGuid);
        }

        @Nullable
        public String getSkuType() {
            return skuType;
        }
    }
}
