/*
 * Runs the video consultation screen in preview mode, with no live call or remote party. The
 * constructor and setupUI hide call controls and route back and close to exitIfInvalid, which goes
 * to a back target or else opens the launcher and finishes. Messaging, call and event methods are
 * empty or return already failed futures, and status queries give fixed no-call, makeup-mode
 * answers. Grid mode swaps the camera panel for the bottom container, and a query flow that
 * finishes or fails ends by showing the preview-mode dialog.
 */
package priralin;

import android.view.View;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMK1to1RecommendProductEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneDuringTheCallEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.PriraLinBaseUI;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationStreamingFilter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.clgpuimage.FrameRenderer;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import intents.ActivityLauncher;

import app.util.ViewSet;

import consultation.ConsultationMessage;

import w.dialogs.AlertDialog;

public class PriraLinPreviewUI extends PriraLinBaseUI {
    public final VideoConsultationStreamingFilter streamingFilter;

    public PriraLinPreviewUI(BaseFragmentActivity activity, VideoConsultationCameraCtrl ctrl) {
        super(activity, ctrl);
        // Created once here and returned by both getFrameSink and getStreamingFilter, so frame
        // rendering and other callers share this one filter.
        streamingFilter = new VideoConsultationStreamingFilter();
        setPanelVisible(true);
        callDuration.setVisibility(View.GONE);
        backButton.setOnClickListener(this::onCloseClicked);
        othersName.setText(meetingInfo.displayName);
    }

    @Override
    public long getBaId() {
        // Stays -1 when there is no user id or when AccountManager throws; any Throwable is
        // swallowed.
        long accountId = -1;
        try {
            accountId = AccountManager.getUserId() != null ? AccountManager.getUserId() : -1L;
        } catch (Throwable ex) {
        }
        return accountId;
    }

    @Override
    public void setupUI() {
        muteButton.setVisibility(View.GONE);
        hangupButton.setVisibility(View.GONE);
        remoteViewPanel0.setVisibility(View.GONE);
        // Groups the views kept as the panel in preview mode; the call controls hidden above are
        // left out.
        panelViews = ViewSet.ofViews(backButton, tryOnMakeup, captureButton, checkoutCartButton, brandLogo);
    }

    public void onRemoteLeft() {
    }

    public void onCallConnected() {
    }

    public void onCallEnded() {
    }

    public boolean isBeautyAdvisor() {
        // False when meetingInfo is null.
        return meetingInfo != null && meetingInfo.isBA;
    }

    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean isPreviewMode() {
        return true;
    }

    @Override
    public boolean isCameraOff() {
        return false;
    }

    @Override
    public void onSkuUnitChanged(SkuUnit e, int pos) {
    }

    public boolean isInCall() {
        return false;
    }

    @Override
    public void setUnreadCount(int point) {

    }

    @Override
    public void addMessageListener(Class<? extends ConsultationMessage> type, MessageHelper.MessageListener<? extends ConsultationMessage> listener) {

    }

    public void onRemoteJoined() {

    }

    @Override
    public void sendDuringCallEvent(YMKOneToOneDuringTheCallEvent.Operation operation) {

    }

    public void openWebPage(String url) {

    }

    @Override
    public void sendProductPicked(String pid, boolean isBuy, YMK1to1RecommendProductEvent.Operation operation, String src) {

    }

    @Override
    public void removeMessageListener(Class<? extends ConsultationMessage> type, MessageHelper.MessageListener<? extends ConsultationMessage> listener) {

    }

    public void openProductPage(String url) {
    }

    @Override
    public ListenableFuture<Void> sendVideoConsultation(ConsultationMessage e) {
        // An already failed future makes callers' failure callbacks run at once, and nothing is
        // sent.
        return Futures.immediateFailedFuture(new IllegalStateException("not implemented"));
    }

    @Override
    public ListenableFuture<Void> createMsgError(MessageHelper.Error e) {
        return Futures.immediateFailedFuture(new IllegalStateException("not implemented"));
    }

    public void onCallTimeout() {
    }

    @Override
    public FrameRenderer.Sink<? super FrameRenderer.Frame> getFrameSink() {
        return streamingFilter;
    }

    public void onGridModeChanged(boolean grid) {
        // Grid on hides the panel, shows the camera panel, hides the bottom container with
        // INVISIBLE and then checks categories for the makeup panel; grid off hides the camera
        // panel and lets updateContainerVisibility set the rest.
        setPanelVisible(!grid);
        if (grid) {
            cameraPanelContainer.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.INVISIBLE);
            checkProvidedCategoriesAndShowMakeupPanel();
        } else {
            cameraPanelContainer.setVisibility(View.INVISIBLE);
            updateContainerVisibility();
        }
    }

    @Override
    public VideoConsultationStreamingFilter getStreamingFilter() {
        return streamingFilter;
    }

    public void updateMessage(@NonNull String key, boolean remove) {
        // The note stays visible after remove; only its text is cleared to empty.
        messageNote.setVisibility(View.VISIBLE);
        messageNote.setText(remove ? "" : key);
    }

    @Override
    public void onQueryFlowFinish(VideoConsultationCameraCtrl cameraCtrl) {
        // Base handling runs first, then the makeup panel is set up and containers refreshed
        // before the dialog appears.
        super.onQueryFlowFinish(cameraCtrl);
        cameraCtrl.setupMakeupPanel();
        updateContainerVisibility();
        showPreviewModeDialog();
    }

    @Override
    public void onQueryFlowError(Throwable ex) {
        super.onQueryFlowError(ex);
        // The dialog appears even when the query flow failed, so preview mode is announced either
        // way.
        showPreviewModeDialog();
    }

    public final void exitIfInvalid() {
        // A false result means no back target was started, so the launcher is opened and this
        // activity finished instead.
        if (!ActivityLauncher.finishAndStartBackTarget(activity)) {
            ActivityLauncher.startLauncher(activity);
            activity.finish();
        }
    }

    public final void showPreviewModeDialog() {
        new AlertDialog.StyledBuilder(activity)
                .setTitle(R.string.preview_mode)
                .setMessage(R.string.enter_preview_mode_message)
                .setPositiveButton(R.string.dialog_Ok, null)
                .show();
    }

    @Override
    public boolean onBackPressed() {
        // While the activity is alive, back is always consumed (true); false leaves handling to
        // the caller. Order: web view history, then closing the web view, then the products panel,
        // then exit.
        if (activityHandle.isAlive()) {
            if (isWebViewOpened()) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closeWebView();
                }
            } else if (hideProductsPanel()) {
                return true;
            } else {
                exitIfInvalid();
            }
            return true;
        }
        return false;
    }

    /** No call to hang up in preview: leaving it is the same as closing. */
    @Override
    public void hangUpCall() {
        exitIfInvalid();
    }

    // No call, so nothing is sent to another side.
    @Override
    public void sendTypGreeting() {
    }

    @Override
    public void sendTryLook(String message) {
    }

    @Override
    public void sendTeachMode(String message) {
    }

    @Override
    public void resetUi() {
        // Resetting the UI means leaving grid mode.
        onGridModeChanged(false);
    }

    /** Preview always tries makeup on (onQueryFlowFinish sets up the makeup panel). */
    @Override
    public boolean isMakeupMode() {
        return true;
    }

    @Override
    public boolean isSkinCareMode() {
        // Always false here, because isMakeupMode is fixed to true.
        return !isMakeupMode();
    }

    @Override
    public boolean isCallEnded() {
        // Always true in preview, since isInCall always returns false.
        return !isInCall();
    }

    @Override
    public void showCameraPanel() {
        onGridModeChanged(true);
    }

    @Override
    public void setWebViewVisible(boolean visible) {
        webViewComponent.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Refreshes container layout after the web view appears or goes away.
        updateContainerVisibility();
    }

    @Override
    public boolean onNoConnectionRetry() {
        // Retry restarts the query flow with the session returned by activity.startSession() and
        // reports the retry as handled.
        doQueryFlow(activity.startSession());
        return true;
    }

    @Override
    public void closeBottomPanels() {
        // Only the products panel is closed; its boolean result is ignored here.
        hideProductsPanel();
    }

    private void onCloseClicked(View view) {
        exitIfInvalid();
    }
}
