package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMK1to1RecommendProductEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneDuringTheCallEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationComponents;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;

import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;
import com.torletro.clgpuimage.FrameRenderer;
import com.torletro.clrtc.PFRTCHandler;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.collect.Collections2;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.PromisedTask;

import java.util.Collection;
import java.util.Map;

import app.futures.FutureCallbacks;
import app.sku.Result2;
import app.util.CollectionUtils;
import app.util.ViewSet;
import consultation.ConsultationMessage;
import consultation.GuidControlMessage;
import consultation.MakeupControlMessage;
import consultation.SessionEnterMessage;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The call screen of a real call (callType other than 2; the advisor's preview is
 * PriraLinPreviewUI). The caller puts the call up for the brand (createCall) and waits for a BA;
 * a BA answers a waiting call (preJoinCall). Both join the call's room through
 * VideoConsultationCtrl, the call's MeetingStates state follows it at the server, and the call's
 * messages go through MessageHelper. When the call ends (this side hangs up, or the state sees
 * the other side ended it) the screen leaves: a guest's answered call for its page.
 */
public class PriraLinUI extends PriraLinBaseUI implements VideoConsultationUIControl, PFRTCHandler.Listener {
    private static final String TAG = "PriraLinUI";

    public final VideoConsultationCtrl videoCtrl;
    public final MessageHelper messageHelper;
    /** initialState until the call is up, disposedState once it ended. */
    public MeetingStates.State state = MeetingStates.initialState;
    public Disposable countdown;
    public boolean callEnded;
    /** The looks and SKU items put live in the call (those its try-look and try-SKU messages carried), left with it. */
    public final DoNetworkCall.Products products = new DoNetworkCall.Products();
    /** The BA who answered the call, as the call's status named her (a guest's call page shows her). */
    public DoNetworkUser.BAInfo baInfo;

    /**
     * The other side's teaching mode (VideoConsultationPanelButtonUnit's ENTER and LEAVE): its
     * message shows here while it runs, and each is acked (the sender waits for the ack).
     */
    public final MessageHelper.MessageListener<SessionEnterMessage> teachModeListener = new MessageHelper.MessageListener<SessionEnterMessage>() {
        @Override
        public void onAckReceive(SessionEnterMessage message) {
        }

        @Override
        public void onMessageReceive(SessionEnterMessage message) {
            teachingModeMessage.setVisibility(MessageHelper.Action.fromValue(message.action) == MessageHelper.Action.ENTER ? View.VISIBLE : View.GONE);
            messageHelper.onSendAck(MessageHelper.Error.NONE);
        }
    };

    /**
     * The advisor's try-SKU control message (VideoConsultationCameraCtrl.bindEffect, taken in teaching mode): the
     * call's SKUs it names are downloaded on this side (the query flow downloads them for the BA only), its makeups
     * go live on this side's camera, and it is acked once they are on.
     */
    public final MessageHelper.MessageListener<MakeupControlMessage> trySkuListener = new MessageHelper.MessageListener<MakeupControlMessage>() {
        @Override
        public void onAckReceive(MakeupControlMessage message) {
        }

        @Override
        public void onMessageReceive(MakeupControlMessage message) {
            VideoConsultationCameraCtrl cameraCtrl = cameraCtrlRef.get();
            if (cameraCtrl == null || message.info == null || CollectionUtils.isEmpty(message.info.makeups)) {
                messageHelper.onSendAck(MessageHelper.Error.TRY_SKU_MAKEUP_LIST_IS_EMPTY);
                return;
            }
            keepProducts(message);
            Collection<String> skus = Collections2.filter(Collections2.transform(message.info.makeups, item -> item.skuGuid),
                    VideoConsultationUtility.getCurrentInstance().getSkuIds()::contains);
            activity.addDisposable((skus.isEmpty() ? Single.just(true) : SkuManager2.getInstance().downloadSkuCollectionHigh(skus).all(Result2::hasValue))
                    .flatMap(downloaded -> !downloaded ? Single.just(MessageHelper.Error.DOWNLOAD_SKU_FAIL)
                            : Single.fromFuture(Futures.submitAsync(() -> cameraCtrl.applyMakeups(message.info.makeups), cameraCtrl.getApplyEffectCtrl().getExecutor()))
                            .map(feature -> MessageHelper.Error.NONE))
                    .onErrorReturnItem(MessageHelper.Error.GET_APPLY_CONFIGURATION_FAIL)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(messageHelper::onSendAck));
        }
    };

    public PriraLinUI(BaseFragmentActivity activity, VideoConsultationCameraCtrl ctrl) {
        super(activity, ctrl);
        videoCtrl = new VideoConsultationCtrl(activity.getWindow().getDecorView(), this, null, true);
        videoCtrl.initialize();
        messageHelper = new MessageHelper(this);
        messageHelper.registerListener(SessionEnterMessage.class, teachModeListener);
        messageHelper.registerListener(MakeupControlMessage.class, trySkuListener);
        hangupButton.setOnClickListener(v -> showHangUpDialog(this::hangUpCall));
        products.lookGuids = new java.util.ArrayList<>();
        products.skuItems = new java.util.ArrayList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (meetingInfo.isBA) {
            preJoinCall();
        } else {
            createCall();
        }
    }

    /** The caller's call goes up for the brand's BAs; the caller joins its room and waits. */
    public final void createCall() {
        DoNetworkCall.createCall(meetingInfo.isGuest, meetingInfo.accountToken, meetingInfo.callId, meetingInfo.consultId).chainTo(new PromisedTask.ResultTask<DoNetworkCall.CreateCallInfo>() {
            @Override
            public void onResult(DoNetworkCall.CreateCallInfo info) {
                if (callEnded) {
                    new MeetingStates.WaitingState(buildCallInfo(info.getCallId(), info.getToken(), info.msgDownloadUrl, info.msgOffset)).leave(true, products, null);
                    return;
                }
                state = new MeetingStates.WaitingState(buildCallInfo(info.getCallId(), info.getToken(), info.msgDownloadUrl, info.msgOffset));
                messageHelper.bindCameraCtrl(state.getCallInfo());
                startCall(info.getCallId(), info.getToken(), true);
                videoCtrl.setCreateCallInfo(info);
                followState();
            }

            @Override
            public void onError(PromisedTask.TaskError error) {
                VideoConsultationUtility.Logger2.logError(TAG, "createCall fail: " + error);
                endCall(false);
            }
        });
    }

    /** The BA answers the waiting call and joins its room: the call is on. */
    public final void preJoinCall() {
        DoNetworkCall.preJoinCall(meetingInfo.accountToken, meetingInfo.callId, meetingInfo.joinToken).chainTo(new PromisedTask.ResultTask<DoNetworkCall.PreJoinCallInfo>() {
            @Override
            public void onResult(DoNetworkCall.PreJoinCallInfo info) {
                if (callEnded) {
                    return;
                }
                state = new MeetingStates.InCallState(buildCallInfo(info.getCallId(), info.getToken(), info.msgDownloadUrl, info.msgOffset));
                messageHelper.bindCameraCtrl(state.getCallInfo());
                startCall(info.getCallId(), info.getToken(), false);
                videoCtrl.setPreJoinCallInfo(info);
                onCallConnected();
                followState();
            }

            @Override
            public void onError(PromisedTask.TaskError error) {
                VideoConsultationUtility.Logger2.logError(TAG, "preJoinCall fail: " + error);
                endCall(false);
            }
        });
    }

    /**
     * Readies the call's native client before it joins the room (PFRTCHandler.prepareMeeting): this
     * side's recording is named for the call and the user, and uploaded with the side's call token
     * when the call ends.
     */
    public final void startCall(String callId, String callToken, boolean isCreator) {
        videoCtrl.startCall(callId + "-" + meetingInfo.accountId, callToken, isCreator);
    }

    public final MeetingStates.CallInfo buildCallInfo(String callId, String callToken, String msgDownloadUrl, DoNetworkCall.MsgOffset msgOffset) {
        return new MeetingStates.CallInfo.Builder()
                .setAccountToken(meetingInfo.accountToken)
                .setCallId(callId)
                .setCallToken(callToken)
                .setBrandId(meetingInfo.consultId)
                .setBrandIds(meetingInfo.brandIds)
                .setJoinType(meetingInfo.callType)
                .setUserId(meetingInfo.accountId)
                .setGuest(meetingInfo.isGuest)
                .setMsgDownloadUrl(msgDownloadUrl)
                .setMsgOffset(msgOffset)
                .build();
    }

    /** Goes on to the state's next one when it comes: the call once answered, the end once it ended. */
    public final void followState() {
        final MeetingStates.State current = state;
        FutureCallbacks.addCallbackOn(current.next(), new FutureCallback<MeetingStates.State>() {
            @Override
            public void onSuccess(MeetingStates.State next) {
                if (state != current) {
                    return;
                }
                state = next;
                if (current instanceof MeetingStates.WaitingState) {
                    // the BA who answered: the call's looks are saved for her (getBaId)
                    meetingInfo.setParticipantBcId(((MeetingStates.WaitingState) current).callStatus.baUserId);
                    baInfo = ((MeetingStates.WaitingState) current).callStatus.baInfo;
                }
                if (next == MeetingStates.disposedState) {
                    endCall(false);
                } else {
                    onCallConnected();
                    followState();
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                // unanswered in time, or the call ended before it was answered
                if (state == current) {
                    VideoConsultationUtility.Logger2.logInfo(TAG, "call state " + t);
                    endCall(true);
                }
            }
        }, CallingThread.MAIN);
    }

    public final void onCallConnected() {
        callDuration.setVisibility(View.VISIBLE);
        countdown = startCountdown();
    }

    /**
     * This side leaves the call (the server is told when tellServer) and the screen goes; a guest's answered call
     * goes on to its page (CallingHistoryActivity, where signing in keeps the call), the screen's back target.
     */
    public final void endCall(boolean tellServer) {
        if (callEnded) {
            return;
        }
        leaveCall(tellServer);
        if (meetingInfo.isGuest && baInfo != null) {
            DoNetworkCall.CallHistory call = new DoNetworkCall.CallHistory();
            call.id = meetingInfo.getCallId();
            call.timestamp = System.currentTimeMillis();
            call.productInfo = products;
            activity.getIntent().putExtra(activity.getString(R.string.BACK_TARGET_INTENT), new Intent()
                    .setComponent(VideoConsultationComponents.callingHistoryComponent)
                    .putExtra("GuestCallHistory", Uri.encode(call.toString()))
                    .putExtra("BAInfo", Uri.encode(baInfo.toString()))
                    .putExtra("GuestCallId", call.id)
                    .putExtra("GuestAccessToken", meetingInfo.accountToken)
                    .putStringArrayListExtra("GuestSavedLook", savedLookPaths));
        }
        VideoConsultationCameraCtrl cameraCtrl = cameraCtrlRef.get();
        if (cameraCtrl != null) {
            cameraCtrl.exitListener.onExit();
        }
    }

    public final void leaveCall(boolean tellServer) {
        callEnded = true;
        state.leave(tellServer, products, null);
        state = MeetingStates.disposedState;
        if (countdown != null) {
            countdown.dispose();
        }
        messageHelper.reset();
        videoCtrl.destroy();
    }

    @Override
    public void hangUpCall() {
        endCall(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!callEnded) {
            leaveCall(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (isWebViewOpened()) {
            closeWebView();
        } else if (!hideProductsPanel()) {
            showHangUpDialog(this::hangUpCall);
        }
        return true;
    }

    @Override
    public long getBaId() {
        return meetingInfo.isBA ? meetingInfo.accountId : meetingInfo.getParticipantBcId();
    }

    @Override
    public void setupUI() {
        previewModeText.setVisibility(View.GONE);
        panelViews = ViewSet.ofViews(tryOnMakeup, captureButton, checkoutCartButton, brandLogo, muteButton, hangupButton);
    }

    @Override
    public void sendDuringCallEvent(YMKOneToOneDuringTheCallEvent.Operation operation) {
        new YMKOneToOneDuringTheCallEvent.Builder(operation)
                .setCallingId(meetingInfo.getCallId())
                .setBaId(String.valueOf(getBaId()))
                .setBrandId(meetingInfo.consultId)
                .setApplier(meetingInfo.isBA)
                .send();
    }

    @Override
    public void sendProductPicked(String productId, boolean success, YMK1to1RecommendProductEvent.Operation operation, String transactionId) {
        new YMK1to1RecommendProductEvent.Builder(operation)
                .setCallingId(meetingInfo.getCallId())
                .setBaId(String.valueOf(getBaId()))
                .setBrandId(meetingInfo.consultId)
                .setNonArGuid(productId)
                .send();
    }

    @Override
    public void addMessageListener(Class<? extends ConsultationMessage> type, MessageHelper.MessageListener<? extends ConsultationMessage> listener) {
        messageHelper.registerListener(type, listener);
    }

    @Override
    public void removeMessageListener(Class<? extends ConsultationMessage> type, MessageHelper.MessageListener<? extends ConsultationMessage> listener) {
        messageHelper.unregisterListener(type, listener);
    }

    @Override
    public ListenableFuture<Void> sendVideoConsultation(ConsultationMessage message) {
        keepProducts(message);
        return messageHelper.sendMessageWithTimeout(message);
    }

    /** The look of a try-look message, or the SKU items of a try-SKU one, join the call's products (each once). */
    public final void keepProducts(ConsultationMessage message) {
        if (message instanceof GuidControlMessage && !products.lookGuids.contains(((GuidControlMessage) message).guid)) {
            products.lookGuids.add(((GuidControlMessage) message).guid);
        }
        if (message instanceof MakeupControlMessage && ((MakeupControlMessage) message).info != null && ((MakeupControlMessage) message).info.makeups != null) {
            for (MakeupControlMessage.MakeupItem makeup : ((MakeupControlMessage) message).info.makeups) {
                if (!TextUtils.isEmpty(makeup.skuGuid) && !TextUtils.isEmpty(makeup.skuItemGuid) && products.skuItems.stream()
                        .noneMatch(item -> makeup.skuGuid.equals(item.skuGuid) && makeup.skuItemGuid.equals(item.itemGuid))) {
                    DoNetworkCall.SkuItem item = new DoNetworkCall.SkuItem();
                    item.skuGuid = makeup.skuGuid;
                    item.itemGuid = makeup.skuItemGuid;
                    products.skuItems.add(item);
                }
            }
        }
    }

    @Override
    public ListenableFuture<Void> createMsgError(MessageHelper.Error error) {
        return messageHelper.onSendAck(error);
    }

    @Override
    public void sendTryLook(String message) {
        sendVideoConsultation(MessageHelper.createTryLookMessage(MessageHelper.Action.CONTROL, message));
    }

    @Override
    public void sendTeachMode(String message) {
        sendVideoConsultation(MessageHelper.createTeachModeMessage(MessageHelper.Action.ENTER, message, null));
    }

    // No message of the first commit is named for the greeting.
    @Override
    public void sendTypGreeting() {
    }

    // No view of the call screen shows it.
    @Override
    public void setUnreadCount(int unread) {
    }

    @Override
    public void onSkuUnitChanged(SkuUnit skuUnit, int position) {
    }

    @Override
    public FrameRenderer.Sink<? super FrameRenderer.Frame> getFrameSink() {
        return videoCtrl.getVideoRendererSink();
    }

    @Override
    public VideoConsultationStreamingFilter getStreamingFilter() {
        return videoCtrl.getStreamingFilter();
    }

    @Override
    public boolean isMakeupMode() {
        return true;
    }

    @Override
    public boolean isSkinCareMode() {
        return !isMakeupMode();
    }

    @Override
    public boolean isCallEnded() {
        return callEnded;
    }

    @Override
    public boolean isCameraOff() {
        return false;
    }

    @Override
    public boolean isPreviewMode() {
        return false;
    }

    @Override
    public void resetUi() {
        cameraPanelContainer.setVisibility(View.INVISIBLE);
        updateContainerVisibility();
    }

    /** The makeup panel and the category strip (the camera hid it as it started) with the brand's categories. */
    @Override
    public void showCameraPanel() {
        cameraPanelContainer.setVisibility(View.VISIBLE);
        cameraCtrlRef.get().categoryContainer.setVisibility(View.VISIBLE);
        checkProvidedCategoriesAndShowMakeupPanel();
    }

    @Override
    public void setWebViewVisible(boolean visible) {
        webViewComponent.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateContainerVisibility();
    }

    /** The brand's products are in: the makeup panel of the call is set up and shown. */
    @Override
    public void onQueryFlowFinish(VideoConsultationCameraCtrl cameraCtrl) {
        super.onQueryFlowFinish(cameraCtrl);
        cameraCtrl.setupMakeupPanel();
        updateContainerVisibility();
        showCameraPanel();
    }

    @Override
    public boolean onNoConnectionRetry() {
        doQueryFlow(activity.startSession());
        return true;
    }

    @Override
    public void closeBottomPanels() {
        hideProductsPanel();
    }

    // VideoConsultationUIControl: what the call's messages do to the screen

    @Override
    public void showStatusMessage(int messageRes) {
        showCustomToast(messageRes);
    }

    @Override
    public void hideLoadingIcon() {
        customToast.setVisibility(View.GONE);
    }

    @Override
    public boolean isTeachingMode() {
        return isInLiveTeaching();
    }

    @Override
    public void showNormalPreview() {
        videoCtrl.resumeRendering();
    }

    @Override
    public void showSwitchedPreview() {
        videoCtrl.pauseRendering();
    }

    // PFRTCHandler.Listener: the call's room

    @Override
    public void onLowBandwidth() {
        VideoConsultationUtility.Logger2.logInfo(TAG, "onLowBandwidth");
    }

    // VideoConsultationCtrl shows the stats itself (its status panel).
    @Override
    public void onStatInfo(Map<String, Integer> stats) {
    }

    @Override
    public void onQosInfo(Map<String, Integer> stats) {
    }

    @Override
    public void onRtcError(int err, String msg) {
        VideoConsultationUtility.Logger2.logInfo(TAG, "onRtcError: " + err + " " + msg);
    }

    @Override
    public void onStreamingReady() {
        videoCtrl.startStreaming();
    }

    @Override
    public void onRtcReady(String roomID, String userID) {
        VideoConsultationUtility.Logger2.logInfo(TAG, "onRtcReady: " + roomID + ", " + userID);
    }
}
