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
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.clgpuimage.FramePipeline;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import intents.ActivityLauncher;

import app.util.ViewSet;

import consultation.ConsultationMessage;

import w.dialogs.AlertDialog;

/**
 * Preview-only variant of the consultation UI. isInCall() always returns false here, so the call
 * callbacks below do nothing and sending messages always fails.
 */
public class PriraLinPreviewUI extends PriraLinBaseUI {
    public final VideoConsultationStreamingFilter streamingFilter;

    public PriraLinPreviewUI(BaseFragmentActivity activity, VideoConsultationCameraCtrl ctrl) {
        super(activity, ctrl);
        streamingFilter = new VideoConsultationStreamingFilter();
        setControlsVisible(true);
        // Preview has no call whose status could be shown, so the status view starts hidden.
        callStatusView.hide();
        setLaunchSource(activity.getLaunchSource());
        closeButton.setOnClickListener(this::onCloseClicked);
        this.activity.registerCallback(getActivityCallback());
        showTitle(meetingInfo.getTitle());
    }

    @Override
    public long getAccountId() {
        // -1 means "no account". It is returned both when AccountManager reports null and when the
        // lookup throws.
        long accountId = -1;
        try {
            accountId = AccountManager.getUserId() != null ? AccountManager.getUserId() : -1L;
        } catch (Throwable ex) {
        }
        return accountId;
    }

    @Override
    public void initToolbarViews() {
        // Chat, hang-up and remote video need a call, so they are hidden. toggleableViews lists
        // only the controls that preview keeps.
        chatButton.setVisibility(View.GONE);
        hangUpButton.setVisibility(View.GONE);
        remoteVideoView.setVisibility(View.GONE);
        toggleableViews = ViewSet.ofViews(topBar, closeButton, bottomBar, makeupButton, gridButton, productButton, infoButton);
    }

    @Override
    public void onRemoteLeft() {
    }

    @Override
    public void onCallConnected() {
    }

    @Override
    public void onCallEnded() {
    }

    @Override
    public boolean isBeautyAdvisor() {
        // False while meetingInfo is still null.
        return meetingInfo != null && meetingInfo.isBA;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean isPreviewMode() {
        return true;
    }

    @Override
    public boolean isMicMuted() {
        return false;
    }

    @Override
    public void onSkuSelected(SkuUnit2 e, int pos) {
    }

    @Override
    public boolean isInCall() {
        return false;
    }

    @Override
    public void updatePoints(int point) {

    }

    @Override
    public void addMessageListener(Class<? extends ConsultationMessage> type, MessageHelper.MessageListener<? extends ConsultationMessage> listener) {

    }

    @Override
    public void onRemoteJoined() {

    }

    @Override
    public void logCallEvent(YMKOneToOneDuringTheCallEvent.Operation operation) {

    }

    @Override
    public void openWebPage(String url) {

    }

    @Override
    public void logRecommendProductEvent(String pid, boolean isBuy, YMK1to1RecommendProductEvent.Operation operation, String src) {

    }

    @Override
    public void removeMessageListener(Class<? extends ConsultationMessage> type, MessageHelper.MessageListener<? extends ConsultationMessage> listener) {

    }

    @Override
    public void openProductPage(String url) {
    }

    @Override
    public ListenableFuture<Void> sendMessage(ConsultationMessage e) {
        // Callers get a future that has already failed with IllegalStateException, not null, so
        // their failure callbacks run.
        return Futures.immediateFailedFuture(new IllegalStateException("not implemented"));
    }

    @Override
    public ListenableFuture<Void> sendError(MessageHelper.Error e) {
        return Futures.immediateFailedFuture(new IllegalStateException("not implemented"));
    }

    @Override
    public void onCallTimeout() {
    }

    @Override
    public FramePipeline.FrameHandler<? super FramePipeline.FrameData> getFrameHandler() {
        return streamingFilter;
    }

    @Override
    public void onGridModeChanged(boolean grid) {
        // Grid mode hides the regular controls. The control panel is made INVISIBLE, so it keeps
        // its layout space. Leaving grid mode hides only the grid panel and then relies on
        // refreshLayout().
        setControlsVisible(!grid);
        if (grid) {
            gridPanel.setVisibility(View.VISIBLE);
            controlPanel.setVisibility(View.INVISIBLE);
            gridAdapter.refresh();
        } else {
            gridPanel.setVisibility(View.INVISIBLE);
            refreshLayout();
        }
    }

    @Override
    public VideoConsultationStreamingFilter getStreamingFilter() {
        return streamingFilter;
    }

    @Override
    public void updateMessage(@NonNull String key, boolean remove) {
        // The panel is shown before delegating, so any update makes it visible, including a
        // removal.
        messagePanel.setVisibility(View.VISIBLE);
        super.updateMessage(key, remove);
    }

    @Override
    public void onCameraReady(VideoConsultationCameraCtrl cameraCtrl) {
        // The base handling runs before the makeup panel is set up and the layout is refreshed.
        // The dialog comes last, on every camera-ready callback.
        super.onCameraReady(cameraCtrl);
        cameraCtrl.setupMakeupPanel();
        refreshLayout();
        showPreviewModeDialog();
    }

    @Override
    public void onConnectionFailed(Throwable ex) {
        super.onConnectionFailed(ex);
        // A failed connection still leaves the user in preview, so the same dialog is shown.
        showPreviewModeDialog();
    }

    public final void exitIfInvalid() {
        // If there is no back target to return to, start the launcher and finish, so the user is
        // not left on this screen.
        if (!ActivityLauncher.finishAndStartBackTarget(activity)) {
            ActivityLauncher.startLauncher(activity);
            activity.finish();
        }
    }

    public final void showPreviewModeDialog() {
        // A null listener on the OK button means it only dismisses the dialog.
        new AlertDialog.StyledBuilder(activity)
                .setTitle(R.string.preview_mode)
                .setMessage(R.string.enter_preview_mode_message)
                .setPositiveButton(R.string.dialog_Ok, null)
                .show();
    }

    @Override
    public boolean onBackPressed() {
        // While uiState is active, back is always consumed, whichever branch runs. The order is
        // web history, then closing the web view, then overlays, then leaving. Returning false
        // lets the activity handle back.
        if (uiState.isActive()) {
            if (isWebViewShown()) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closeWebView();
                }
            } else if (dismissOverlay()) {
                return true;
            } else {
                exitIfInvalid();
            }
            return true;
        }
        return false;
    }

    private void onCloseClicked(View view) {
        exitIfInvalid();
    }
}
