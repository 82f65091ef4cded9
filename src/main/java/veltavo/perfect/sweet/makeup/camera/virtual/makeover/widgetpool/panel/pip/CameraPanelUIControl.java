/*
 * Drives a camera preview fragment hosted in a draggable panel of an activity that is held only
 * through a weak reference. openCamera creates the Landmark fragment once and places it, with a
 * bottom fragment, into the panel. CameraPanelTransition then shows or hides the fragment on
 * delays, switches between full screen and picture-in-picture, and passes an incoming URI on.
 * handleUri rewrites the activity's intent extras for either a look or a SKU and makes the
 * fragment reload from that intent. The PiP margins live in a static RectF shared by all
 * instances, and an AtomicInteger is raised by each executed transition and lowered by its delayed
 * show step.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.pip;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import camera.Landmark;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.controller.fragment.LiveDraggableBottomFragment;
import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;
import com.pf.common.utility.Log;

import intents.ActivityLauncher;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.HangupListeners;

public class CameraPanelUIControl {
    private static final String TAG = "CameraPanelUIControl";
    public final WeakReference<BaseActivity> activityRef;
    public final GestureDetector gestureDetector;
    /**
     * Looked up once in the constructor. It is null when the activity is gone or has no such view,
     * in which case setupPanel throws.
     */
    @Nullable
    public DraggableLivePanel draggablePanel;
    @Nullable
    public Landmark pipFragment;
    @Nullable
    public CameraPanelTransition.TransitionListener transitionListener;
    /**
     * Set by openCamera after the first setup, so later calls return false instead of building a
     * second fragment.
     */
    public boolean started;
    /**
     * The last URI applied by applyLookIntent or applySkuIntent, or Uri.EMPTY until then. A PIP
     * transition without its own URI replays it.
     */
    @NonNull
    public Uri lookUri = Uri.EMPTY;
    public final AtomicInteger pendingCount = new AtomicInteger();
    /**
     * Static, so every instance and getPipBottomMargin read the last parsed margins. The values
     * are pixel integers stored as floats.
     */
    public static final RectF pipMargin = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

    public CameraPanelUIControl(BaseActivity activity, GestureDetector gestureDetector) {
        this.activityRef = new WeakReference<>(activity);
        this.gestureDetector = gestureDetector;
        draggablePanel = (DraggableLivePanel) findView(R.id.draggable_panel_container);
        // Parsing "0,0,0,0" sets left, top and right to 0 and bottom to the t42dp dimension alone.
        parsePipMargin("0,0,0,0");
        // Applies those margins at once if the panel is already initialized; otherwise this does
        // nothing.
        tryAdjustPanel();
    }

    /**
     * A URI counts as a look when its last path segment or its Type query equals "Look" in any
     * case, or when its last segment or host matches the look strings in resources. For example,
     * ...?Type=look qualifies. handleUri treats every other URI as a SKU.
     */
    public static boolean isMakeupLookUri(Uri uri){
        return  "Look".equalsIgnoreCase(uri.getLastPathSegment()) ||
                "Look".equalsIgnoreCase(uri.getQueryParameter("Type")) ||
                Globals.getInstance().getResources().getString(R.string.a_trymakeupcamlooks).equalsIgnoreCase(uri.getLastPathSegment()) ||
                Globals.getInstance().getResources().getString(R.string.host_trymakeupcamlooks).equalsIgnoreCase(uri.getHost());
    }

    /**
     * Pushes the right and bottom margins into an initialized panel. It refreshes the dragged view
     * only when the panel is maximized or minimized, which is what the condition reduces to, and
     * returns true only in that case. A null or uninitialized panel yields false with nothing
     * changed.
     */
    public boolean tryAdjustPanel() {
        DraggableLivePanel panel = getDraggablePanel();
        if (panel != null && panel.isInitialized()) {
            panel.setTopFragmentMarginRight((int) pipMargin.right);
            panel.setTopFragmentMarginBottom((int) pipMargin.bottom);
            if (panel.isMaximized() || (!panel.isMaximized() && panel.isMinimized())) {
                panel.refreshDraggedView();
                return true;
            }
        }
        return false;
    }

    @Nullable
    public final View findView(int id) {
        final BaseActivity activity = activityRef.get();
        return activity == null ? null : activity.findViewById(id);
    }

    public final void handleUri(Uri uri) {
        Log.debug(TAG, " handleMakeupCamIntent: "+uri);
        final BaseActivity activity = activityRef.get();
        if(activity == null){
            return;
        }

        // The last path segment is the SKU type. For a non-look URI without path segments it is
        // null, and applySkuIntent then does nothing.
        final String skuType = uri.getLastPathSegment();
        if(isMakeupLookUri(uri)){
            applyLookIntent(activity.getIntent(), uri);
        }else{
            applySkuIntent(activity.getIntent(), uri, skuType);
        }
    }

    /**
     * Strips SKU and source keys from the current extras, adds the look Guid (null if the query
     * lacks it) and any non-empty source values, then installs the result as the activity's
     * intent. It dereferences pipFragment and the activity unchecked, so openCamera must have run
     * and the activity must still be alive.
     */
    public final void applyLookIntent(Intent intent, Uri uri) {
        final String lookGuidQuery = uri.getQueryParameter("Guid");
        final String sourceTypeQuery = uri.getQueryParameter("SourceType");
        final String sourceIdQuery = uri.getQueryParameter("SourceId");

        // The five SKU keys are cleared only when SkuGuid is present. SkuType and the source keys
        // are cleared in every case, so their old values cannot reach the new intent.
        if(intent.hasExtra("SkuGuid")){
            intent.removeExtra("SkuGuid");
            intent.removeExtra("SkuItemGuid");
            intent.removeExtra("SkuSubitemGuid");
            intent.removeExtra("PatternGuid");
            intent.removeExtra("PaletteGuid");
        }
        intent.removeExtra("SkuType");
        intent.removeExtra("SourceType");
        intent.removeExtra("SourceId");

        // Copies the edited extras into a fresh Intent, which then replaces the activity's intent.
        Intent newIntent = new Intent().putExtras(intent);
        newIntent.putExtra("Guid", lookGuidQuery);
        ActivityLauncher.putStringIfNotEmpty(newIntent, "SourceType", sourceTypeQuery);
        ActivityLauncher.putStringIfNotEmpty(newIntent, "SourceId", sourceIdQuery);

        lookUri = uri;
        activityRef.get().setIntent(newIntent);
        pipFragment.reloadFromIntent();
    }

    public final void applySkuIntent(Intent intent, Uri uri, String skuType) {
        // An empty or null type leaves the intent, lookUri and the fragment untouched.
        if (TextUtils.isEmpty(skuType)) {
            return;
        }

        final String sku = uri.getQueryParameter("SkuGuid");
        final String skuItem = uri.getQueryParameter("SkuItemGuid");
        final String subSkuItem = uri.getQueryParameter("SkuSubitemGuid");
        final String pattern = uri.getQueryParameter("PatternGuid");
        final String palette = uri.getQueryParameter("PaletteGuid");
        final String sourceTypeQuery = uri.getQueryParameter("SourceType");
        final String sourceIdQuery = uri.getQueryParameter("SourceId");

        // Moving to a SKU drops the look Guid, the old source extras and the old optional SKU extras.
        if(intent.hasExtra("Guid")){
            intent.removeExtra("Guid");
        }
        intent.removeExtra("SourceType");
        intent.removeExtra("SourceId");
        intent.removeExtra("SkuSubitemGuid");
        intent.removeExtra("PatternGuid");
        intent.removeExtra("PaletteGuid");

        final Intent newIntent = new Intent().putExtras(intent);
        // SkuType, SkuGuid and SkuItemGuid are always written, even as null, replacing older
        // values. The remaining keys are written only when the query gives a non-empty value.
        newIntent.putExtra("SkuType", skuType)
                .putExtra("SkuGuid", sku)
                .putExtra("SkuItemGuid", skuItem);

        ActivityLauncher.putStringIfNotEmpty(newIntent, "SkuSubitemGuid", subSkuItem);
        ActivityLauncher.putStringIfNotEmpty(newIntent, "PatternGuid", pattern);
        ActivityLauncher.putStringIfNotEmpty(newIntent, "PaletteGuid", palette);
        ActivityLauncher.putStringIfNotEmpty(newIntent, "SourceType", sourceTypeQuery);
        ActivityLauncher.putStringIfNotEmpty(newIntent, "SourceId", sourceIdQuery);

        lookUri = uri;
        activityRef.get().setIntent(newIntent);
        pipFragment.reloadFromIntent();
    }

    // open camera
    public boolean openCamera() {
        // Runs setup only once. If already started it returns false. Otherwise it creates the
        // fragment with empty arguments, installs it with a new bottom fragment, flushes pending
        // fragment transactions and returns true. It reads the activity without a null check after
        // setupPanel, so the activity must still be alive.
        if (started) {
            return false;
        }

        final Bundle args = new Bundle();

        // create fragment and set up the panel
        createPipFragment(args);
        setupPanel(
                draggablePanel,
                R.layout.bc_draggable_camera_panel,
                pipFragment,
                new LiveDraggableBottomFragment()
        );

        final BaseActivity activity = activityRef.get();
        activity.getSupportFragmentManager().executePendingTransactions();

        started = true;
        return true;
    }

    /**
     * Throws when the panel is missing and returns quietly when the activity is gone. It
     * configures layout, fragment manager, both fragments, the top height and the gesture detector
     * before initView, then turns on top resizing, turns off scaling animation and applies the
     * right and bottom PiP margins.
     */
    public final void setupPanel(DraggableLivePanel panel, @LayoutRes int layoutId, Fragment pip, Fragment bottom) {
        if (panel == null) {
            throw new RuntimeException("CANNOT find DraggableLivePanel!");
        }

        final BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        panel.setLayoutId(layoutId);

        panel.setFragmentManager(activity.getSupportFragmentManager());
        panel.setTopFragment(pip);
        // The top view height is the full default display height in pixels.
        panel.setTopViewHeight(activity.getWindowManager().getDefaultDisplay().getHeight());
        panel.setBottomFragment(bottom);
        panel.setGestureDetector(gestureDetector);
        // remove common dragged view
        final View dragView = panel.findViewById(R.id.draggable_live_view);
        if (dragView != null) {
            panel.removeView(dragView);
        }
        panel.initView();
        panel.setTopFragmentResize(true);
        panel.setEnableScalingAnimation(false);

        panel.setTopFragmentMarginBottom((int) pipMargin.bottom);
        panel.setTopFragmentMarginRight((int) pipMargin.right);
    }

    public final void createPipFragment(Bundle args) {
        pipFragment = new Landmark();
        pipFragment.setArguments(args);
    }

    // pause camera
    public void pauseCamera() {
        Log.debug(TAG, " onPauseCamera");

        final BaseActivity activity = activityRef.get();
        // Acts only when the fragment exists, is added and the activity is alive. It pauses the
        // fragment, hides it in a transaction committed immediately even after state saving, and
        // hides the dragged view; otherwise it does nothing.
        if (pipFragment != null && pipFragment.isAdded() && HangupListeners.activityAlive(activity).isAlive()) {
            pipFragment.onPause();
            activity.getSupportFragmentManager().beginTransaction().hide(pipFragment).commitNowAllowingStateLoss();
            getDraggablePanel().getDraggedView().setVisibility(View.GONE);
        }
    }

    // resume camera
    public void resumeCamera() {
        Log.debug(TAG, " onResumeCamera");

        final BaseActivity activity = activityRef.get();
        // Mirrors pauseCamera under the same three conditions: it resumes the preview, shows the
        // fragment immediately and makes the dragged view visible.
        if (pipFragment != null && pipFragment.isAdded() && HangupListeners.activityAlive(activity).isAlive()) {
            pipFragment.resumePreview();
            activity.getSupportFragmentManager().beginTransaction().show(pipFragment).commitNowAllowingStateLoss();
            getDraggablePanel().getDraggedView().setVisibility(View.VISIBLE);
        }
    }

    public final void release() {
        // Called from a transition's delayed show step.
        pendingCount.decrementAndGet();
    }

    @Nullable
    public DraggableLivePanel getDraggablePanel() {
        return draggablePanel;
    }

    public final void acquire() {
        // Called once at the end of every CameraPanelTransition.execute.
        pendingCount.incrementAndGet();
    }

    public CameraPanelTransition newTransition() {
        return new CameraPanelTransition(this);
    }

    /**
     * Notifies the listener first, then switches the fragment. PiP uses the panel's Y scale ratio
     * and refreshes the dragged view if the panel is hidden left or right; full screen uses a
     * scale of 1.0. Both the panel and pipFragment must already exist.
     */
    public final void applyPipState(boolean isPipMode, boolean animated) {
        if (this.transitionListener != null) {
            transitionListener.onPipModeChanged(isPipMode);
        }

        if (isPipMode) {
            float scaleRatio = getDraggablePanel().getYScaleRatio();
            Log.debug(TAG, " enter Pip, scaleRatio:" + scaleRatio);
            pipFragment.updateViewMode(false, scaleRatio, animated);
            if (getDraggablePanel().isHiddenLeft() || getDraggablePanel().isHiddenRight()) {
                getDraggablePanel().refreshDraggedView();
            }
        } else {
            Log.debug(TAG, " enter full screen");
            pipFragment.updateViewMode(true, 1.0F, animated);
        }
    }

    public void setTransitionListener(CameraPanelTransition.TransitionListener listener) {
        transitionListener = listener;
    }

    /**
     * Describes one show or hide request: callers set the public fields and then call execute.
     * reset clears showRequested and sets mode to NO_CHANGE, but leaves animated, pauseOnHide and
     * uri as they were.
     */
    public static class CameraPanelTransition {
        public final CameraPanelUIControl control;
        public boolean showRequested;
        public boolean pauseOnHide;
        public boolean animated;
        @Nullable
        public PipMode mode;

        @Nullable
        public Uri uri;

        public enum PipMode {
            NO_CHANGE, FULL_SCREEN, PIP,
        }

        public interface TransitionListener {
            void onPipModeChanged(boolean pipMode);
        }

        public CameraPanelTransition(CameraPanelUIControl control) {
            this.control = control;
            reset();
        }

        /**
         * When openCamera returns true the fragment was just created, so the work waits 100 ms;
         * otherwise it runs at once on the calling thread. The show path resumes the camera, and
         * 500 ms later it releases the counter, applies the mode, handles the URI and optionally
         * pauses. The hide path only pauses.
         */
        public void execute() {
            final boolean opened = control.openCamera();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (showRequested) {
                        Log.debug(TAG, " showCamera");
                        control.resumeCamera();
                        // pipMode is fixed now, while mode is read again inside the delayed step.
                        // A change to mode in between therefore affects the switch but not the
                        // replay decision.
                        final boolean pipMode = mode == PipMode.PIP;
                        Globals.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                control.release();
                                // update ui mode
                                switch (mode) {
                                    case PIP:
                                        control.applyPipState(true, animated);
                                        control.getDraggablePanel().setAlpha(1);
                                        break;
                                    case FULL_SCREEN:
                                        control.applyPipState(false, animated);
                                        control.getDraggablePanel().setAlpha(1);
                                        break;
                                }

                                // handle intent
                                if(uri != null){
                                    control.handleUri(uri);
                                }else if(pipMode){
                                    if(control.lookUri != null && control.lookUri != Uri.EMPTY){
                                        control.handleUri(control.lookUri);
                                    }
                                }

                                // For example, setPauseAfter(true) with showRequested true shows
                                // the camera, applies the mode and URI, then pauses.
                                if(pauseOnHide){
                                    control.pauseCamera();
                                }
                            }
                        }, 500);
                    } else {
                        Log.debug(TAG, " hideCamera");
                        control.pauseCamera();
                    }
                }
            };
            if (opened) {
                Globals.postDelayed(runnable, 100L);
            } else {
                runnable.run();
            }

            // Runs after the work is either posted or already run. On an immediate show, the
            // matching release still comes later, 500 ms on.
            control.acquire();
        }

        public final void reset() {
            showRequested = false;
            mode = PipMode.NO_CHANGE;
        }

        public CameraPanelTransition setPauseAfter(boolean pauseAfter){
            // pauseOnHide is read only in the show path's delayed step.
            pauseOnHide = pauseAfter;
            return this;
        }
    }

    public static int getPipBottomMargin() {
        // Falls back to the t42dp dimension when the stored bottom is exactly 0. Because parsing
        // always adds that dimension, 0 occurs only before any parse or when the parsed value
        // cancels it out. The result is truncated to int.
        float margin = pipMargin.bottom;
        if (margin == 0) {
            margin = Globals.getInstance().getResources().getDimension(R.dimen.t42dp);
        }
        return (int) margin;
    }

    /**
     * Expects exactly four comma-separated integers: left, top, right, bottom. Empty input or a
     * different count returns false and leaves pipMargin unchanged. The bottom value has the t42dp
     * dimension added, so "0,0,8,10" with that dimension at 42 px gives right 8 and bottom 52.
     */
    public boolean parsePipMargin(String pipMarginStr) {
        if (TextUtils.isEmpty(pipMarginStr)) {
            return false;
        }
        final String[] values = pipMarginStr.split(",");
        if (values.length != 4) {
            return false;
        }
        final int defaultBottomMargin = (int) Globals.getInstance().getResources().getDimension(R.dimen.t42dp);
        try {
            pipMargin.left = Integer.parseInt(values[0]);
            pipMargin.top = Integer.parseInt(values[1]);
            pipMargin.right = Integer.parseInt(values[2]);
            pipMargin.bottom = Integer.parseInt(values[3]) + defaultBottomMargin;
            Log.debug(TAG, "PIP Margin - left: " + pipMargin.left + " ,top: " + pipMargin.top + " ,right: " + pipMargin.right + " ,bottom: " + pipMargin.bottom + " ,default Margin Bottom: " + defaultBottomMargin);
            return true;
        } catch (NumberFormatException ex) {
            Log.debug(TAG, "fail to update PIP Margin: Invalid margin value");
            pipMargin.left = 0f;
            pipMargin.top = 0f;
            pipMargin.right = 0f;
            pipMargin.bottom = defaultBottomMargin;
            return false;
        }
    }
}
