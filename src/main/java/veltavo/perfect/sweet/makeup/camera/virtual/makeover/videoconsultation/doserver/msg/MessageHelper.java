/*
 * Carries consultation messages between the two sides of a call over a polling messenger, turning
 * each typed message into a wire message of a type string plus JSON and back again. Outgoing
 * requests go through sendMessageWithTimeout, which arms a 15-second timer per action; when the
 * matching ack arrives, dispatchOnAckReceived disposes that timer, and the disposal completes the
 * caller's future. Incoming non-ack messages are queued and handled one at a time. Only the queue
 * head is dispatched to listeners, and onSendAck removes it, replies with an ack copy and
 * dispatches the next. Listeners are kept per message class and looked up through the Type enum.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg;

import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.StringRes;

import io.reactivex.disposables.Disposable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.MeetingStates;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationUIControl;

import chat.message.MessageTypes;

import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.SkinCare.SkinAnalysisReport;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.msgpack.PriraLinPollingMessenger;
import app.ui.ToastHelper;
import app.util.CollectionUtils;

import consultation.ConsultationMessage;
import consultation.GuidControlMessage;
import consultation.MakeupControlMessage;
import consultation.ProductControlMessage;
import consultation.SessionEnterMessage;
import consultation.SkinAnalysisMessage;
import consultation.ToolControlMessage;

import wire.PushMessage;
import wire.WireMessage;

import messaging.Messenger;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

import rx.ErrorConsumers;

public class MessageHelper {
    public final VideoConsultationUIControl uiControl;
    /**
     * Listener sets are keyed by the exact class they were registered with. getListeners looks
     * them up by Type.clazz, so a listener registered under any other class is never called.
     */
    public final Map<Class<? extends ConsultationMessage>, HashSet<MessageListener<? extends ConsultationMessage>>> listeners = new HashMap();
    public final PriraLinPollingMessenger messenger;
    /**
     * The EnumMap keying allows at most one armed timer per action. A non-empty map means some
     * request still has neither been acked nor timed out, which hasPendingSends reports.
     */
    public final Map<Action, Disposable> pendingTimeouts = new EnumMap(Action.class);
    /**
     * Holds received requests in arrival order. The head is the one being handled, and it stays
     * queued until onSendAck or the teach-mode drop in dispatchOnMessageReceive polls it, so later
     * requests wait behind it.
     */
    public final Queue<Pair<Type, ConsultationMessage>> pendingMessages = new LinkedList();

    /**
     * Gets acks through dispatchOnAckReceived and incoming requests through
     * dispatchOnMessageReceive, each parsed as the class of its Type.
     */
    public interface MessageListener<T extends ConsultationMessage> {
        void onAckReceive(T t);

        void onMessageReceive(T t);
    }

    /**
     * Each action pairs a wire value with its ack string and with the status notes for sending and
     * receipt. A sendingNote of -1 shows nothing on send. On receipt a note is shown only when
     * receivedNote equals applying_makeup___, which only CONTROL has, so other values have no
     * effect there.
     */
    public enum Action {
        CONTROL("control", R.string.sending___, R.string.applying_makeup___),
        ENTER("enter", R.string.enabling_teaching_mode___, -2),
        LEAVE("leave", R.string.disabling_teaching_mode___, -2),
        ENTER_SKIN_DIAG("enter_skin_diag", -1, -2),
        LEAVE_SKIN_DIAG("leave_skin_diag", -1, -2),
        REPORT_SKIN_DIAG_STATUS("report_skin_diag_status", -1, -1),
        SHOW_SKIN_DIAG_RESULT("show_skin_diag_result", -1, -2),
        NONE("none", -1, -2);
        
        @StringRes
        public final int receivedNote;
        @StringRes
        public final int sendingNote;
        /**
         * Derived as the value plus "_ack", so CONTROL gives "control_ack" and NONE gives
         * "none_ack".
         */
        public final String ack;
        public final String value;

        private Action(String value, @StringRes int sendingNote, @StringRes int receivedNote) {
            this.value = value;
            this.sendingNote = sendingNote;
            this.receivedNote = receivedNote;
            this.ack = value + "_ack";
        }

        /**
         * Maps a received ack string back to its action by linear search. Unknown strings give
         * NONE, and so does null without throwing, since equals is called on the constant.
         */
        public static Action fromAck(String ack) {
            Action[] values = values();
            int length = values.length;
            int i = 0;
            while (i < length) {
                Action action = values[i];
                if (!action.ack.equals(ack)) {
                    i++;
                } else {
                    return action;
                }
            }
            return NONE;
        }

        /**
         * Uses the same search on the request value. "none" and unknown values both yield NONE,
         * which sendMessageWithTimeout rejects.
         */
        public static Action fromValue(String action) {
            Action[] values = values();
            int length = values.length;
            int i = 0;
            while (i < length) {
                Action action2 = values[i];
                if (!action2.value.equals(action)) {
                    i++;
                } else {
                    return action2;
                }
            }
            return NONE;
        }

        /**
         * True when the string equals any action's ack, "none_ack" included. receiveMessage uses
         * it to split acks from requests.
         */
        public static boolean isAckAction(String action) {
            Action[] actions = values();
            int length = actions.length;
            int i = 0;
            while (i < length) {
                if (!actions[i].ack.equals(action)) {
                    i++;
                } else {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Failure reasons reported back in an ack. Only whether the code is above zero reaches the
     * wire, and the reason text is only logged by onSendAck.
     */
    public enum Error {
        NONE(0, "None"),
        DOWNLOAD_SKU_FAIL(1, "Download sku fail"),
        LOOK_NOT_FOUND(2, "Look not found"),
        LOOK_ITEM_OR_METADATA_IS_EMPTY(3, "Look item or metadata is empty"),
        STATUS_CODE_NOT_FOUND(4, "Status code not found"),
        DOWNLOAD_LOOK_FAIL(5, "Download look fail"),
        TRY_SKU_MAKEUP_LIST_IS_EMPTY(6, "Try sku makeup list is empty"),
        GET_APPLY_CONFIGURATION_FAIL(7, "Get apply configuration fail"),
        TRY_SKIN_CARE_PRODUCT_IS_EMPTY(8, "Try skin care product is empty"),
        QUERY_SKIN_CARE_PRODUCT_FAIL(9, "Query skin care product fail"),
        TRY_TOOL_PRODUCT_IS_EMPTY(10, "Try tool product is empty");
        
        public final int errorCode;
        public final String reason;

        private Error(int errorCode, String reason) {
            this.errorCode = errorCode;
            this.reason = reason;
        }
    }

    /**
     * Links each wire type string to the message class that GSON parses it into. NONE, with an
     * empty string and the base class, is the fallback for unknown input, and receiveMessage
     * rejects it.
     */
    public enum Type {
        TRY_LOOK("try_look", GuidControlMessage.class),
        TRY_SKU("try_sku", MakeupControlMessage.class),
        TEACH_MODE("teach_mode", SessionEnterMessage.class),
        TRY_SKIN_CARE("try_skin_care", ProductControlMessage.class),
        SKIN_DIAG("skin_diag", SkinAnalysisMessage.class),
        TRY_TOOL("try_tool", ToolControlMessage.class),
        NONE("", ConsultationMessage.class);
        
        public final Class<? extends ConsultationMessage> clazz;
        public final String value;

        private Type(String value, Class<? extends ConsultationMessage> clazz) {
            this.value = value;
            this.clazz = clazz;
        }

        /**
         * Compares classes by identity, so a subclass of a listed message class maps to NONE and
         * is sent with an empty type string.
         */
        public static Type fromClass(Class<?> clazz) {
            Type[] values = values();
            int length = values.length;
            int i = 0;
            while (i < length) {
                Type type = values[i];
                if (type.clazz != clazz) {
                    i++;
                } else {
                    return type;
                }
            }
            return NONE;
        }

        /**
         * An unknown or empty wire type gives NONE.
         */
        public static Type fromValue(String value) {
            Type[] values = values();
            int length = values.length;
            int i = 0;
            while (i < length) {
                Type type = values[i];
                if (!type.value.equals(value)) {
                    i++;
                } else {
                    return type;
                }
            }
            return NONE;
        }
    }

    /**
     * Builds the wire form from the type string found for the runtime class plus the whole message
     * serialized with the shared GSON instance.
     */
    public static WireMessage toWireMessage(ConsultationMessage message) {
        WireMessage result = new WireMessage();
        result.type = Type.fromClass(message.getClass()).value;
        result.data = MessageTypes.GSON.toJson((Object) message);
        return result;
    }

    /**
     * Creates its own messenger and routes each pushed payload's data into receiveMessage, the
     * only caller of it here.
     */
    public MessageHelper(VideoConsultationUIControl uiControl) {
        this.uiControl = uiControl;
        this.messenger = new PriraLinPollingMessenger();
        this.messenger.register(PushMessage.Payload.class, new Messenger.Listener<PushMessage.Payload>() {
            @Override
            public void onMessage(Messenger channel, PushMessage.Payload message) {
                MessageHelper.this.receiveMessage(message.data);
            }
        });
    }

    /**
     * Sends with no timer or ack tracking. Acks go out this way directly, and
     * sendMessageWithTimeout wraps it for requests.
     */
    public final ListenableFuture<Void> sendMessage(ConsultationMessage consultationMessage) {
        WireMessage wireMessage = toWireMessage(consultationMessage);
        VideoConsultationUtility.Logger2.logInfo("MessageHelper", "[send] " + wireMessage);
        return this.messenger.sendMessage(wireMessage);
    }

    /**
     * Replies to the request at the queue head: it polls that request, sends a copy carrying the
     * error flag, then dispatches the next queued request. With an empty queue nothing is sent and
     * a failed future is returned.
     */
    public ListenableFuture<Void> onSendAck(Error error) {
        VideoConsultationUtility.Logger2.logError("MessageHelper", "onSendAck");
        if (this.pendingMessages.isEmpty()) {
            VideoConsultationUtility.Logger2.logWarning("MessageHelper", "onSendAck mPendingMessagesQueue is empty");
            return Futures.immediateFailedFuture(new IllegalStateException("onSendAck mPendingMessagesQueue is empty"));
        }
        Pair<Type, ConsultationMessage> pendingType = (Pair) this.pendingMessages.poll();
        VideoConsultationUtility.Logger2.logInfo("MessageHelper", "sendAck error: " + error.reason);
        // Collapses the error to a flag: NONE (0) gives 0, while DOWNLOAD_SKU_FAIL (1) or
        // LOOK_NOT_FOUND (2) give 1, which for a control ack also selects the apply_unsuccessful
        // status.
        ConsultationMessage copyMessage = ((ConsultationMessage) pendingType.second).withErrorCode(error.errorCode > 0 ? 1 : 0);
        if (Action.fromAck(copyMessage.action) == Action.CONTROL) {
            this.uiControl.showStatusMessage(error.errorCode > 0 ? R.string.apply_unsuccessful : R.string.applied);
        }
        ListenableFuture<Void> sendAckFuture = sendMessage(copyMessage);
        // Runs after the poll, so the request dispatched is the new head. The ack send is not
        // awaited first.
        sendNextPending();
        return sendAckFuture;
    }

    /**
     * Returns a future that succeeds when the ack disposes this action's timer. It fails on a send
     * error, on timeout, or when the action is NONE. A send failure does not disarm the timer, so
     * the loading icon is still hidden when the timer fires.
     */
    public ListenableFuture<Void> sendMessageWithTimeout(ConsultationMessage message) {
        final SettableFuture<Void> result = SettableFuture.create();
        final Action action = Action.fromValue(message.action);
        if (action != Action.NONE) {
            FutureCallbacks.addCallback(sendMessage(message), new DefaultFutureCallback<Void>() {
                @Override
                public void onSuccess(@Nullable Void voidParam) {

                }

                @Override
                public void onFailure(Throwable t) {
                    result.setException(t);
                }
            });
            // Only CONTROL, ENTER and LEAVE have a sending note to show.
            if (action.sendingNote != -1) {
                this.uiControl.showStatusMessage(action.sendingNote);
            }
            // Waits up to 15 seconds for the ack; on expiry the pending send is dropped and the loading icon hidden.
            Disposable previous = this.pendingTimeouts.get(action);
            // Replacing an armed timer for the same action disposes it. That runs its doOnDispose
            // and completes the earlier call's future successfully, though no ack came.
            if (previous != null) {
                previous.dispose();
            }
            // The delay runs on the io scheduler and fires on the main thread. doOnDispose is what
            // turns an ack into success for this call's future.
            this.pendingTimeouts.put(action, io.reactivex.Completable.complete().delay(15L, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnDispose(new io.reactivex.functions.Action() {
                @Override
                public void run() throws Exception {
                    result.set(null);
                }
            }).subscribe(new io.reactivex.functions.Action() {
                @Override
                public void run() throws Exception {
                    // If the send already failed, SettableFuture ignores this second failure.
                    result.setException(new TimeoutException("Timeout!! Send message over 15 sec."));
                    // Removing the entry lets hasPendingSends turn false. The future is already
                    // done, so a set(null) from doOnDispose here would be ignored.
                    Disposable disposable = pendingTimeouts.get(action);
                    if (disposable != null) {
                        disposable.dispose();
                        pendingTimeouts.remove(action);
                    }
                    uiControl.hideLoadingIcon();
                }
            }, ErrorConsumers.errorLogger));
        } else {
            // NONE covers both "none" and unrecognized actions; nothing is sent and no timer is
            // armed.
            result.setException(new IllegalArgumentException("message action is NONE:\n" + message));
            ToastHelper.show("message action is NONE:\n" + message);
        }
        // Logs each failure of the returned future, whether it came from sending, timeout or a
        // NONE action.
        FutureCallbacks.addCallback(result, new DefaultFutureCallback<Void>() {
            @Override
            public void onSuccess(@Nullable Void voidParam) {

            }

            @Override
            public void onFailure(Throwable t) {
                DoNetworkManager.getInstance().log("MessageHelper", "send message failed: " + t);
            }
        });
        return result;
    }

    /**
     * Peeks rather than polls, so the next request stays at the head while its listeners work,
     * until onSendAck removes it.
     */
    public final void sendNextPending() {
        if (!this.pendingMessages.isEmpty()) {
            dispatchOnMessageReceive((Pair) this.pendingMessages.peek());
        }
    }

    /**
     * The set ignores a listener added twice under the same class.
     */
    public void registerListener(Class<? extends ConsultationMessage> clazz, MessageListener<? extends ConsultationMessage> listener) {
        if (this.listeners.containsKey(clazz)) {
            ((HashSet) this.listeners.get(clazz)).add(listener);
        } else {
            this.listeners.put(clazz, new HashSet(Collections.singletonList(listener)));
        }
    }

    /**
     * Matches the ack to its armed timer by action, and disposing the timer completes the waiting
     * future. An ack with no armed timer, such as one arriving after the timeout, skips the status
     * update but still reaches listeners.
     */
    @MainThread
    public final void dispatchOnAckReceived(Pair<Type, ConsultationMessage> typeAndMessage) {
        Action action = Action.fromAck(((ConsultationMessage) typeAndMessage.second).action);
        Disposable disposable = this.pendingTimeouts.get(action);
        if (disposable != null) {
            disposable.dispose();
            this.pendingTimeouts.remove(action);
            // Only CONTROL has the sending___ note. Control acks therefore show applied or
            // apply_unsuccessful from the ack's errorCode, while other actions just hide the
            // loading icon.
            if (action.sendingNote != R.string.sending___) {
                this.uiControl.hideLoadingIcon();
            } else {
                this.uiControl.showStatusMessage(((ConsultationMessage) typeAndMessage.second).errorCode > 0 ? R.string.apply_unsuccessful : R.string.applied);
            }
        }
        for (MessageListener<? extends ConsultationMessage> messageListener : getListeners((Type) typeAndMessage.first)) {
            ((MessageListener) messageListener).onAckReceive((ConsultationMessage) typeAndMessage.second);
        }
    }

    /**
     * Hands a request to its listeners. The drop branch polls the queue, so the message passed in
     * must be the queue head.
     */
    @MainThread
    public final void dispatchOnMessageReceive(Pair<Type, ConsultationMessage> typeAndMessage) {
        Action action = Action.fromValue(((ConsultationMessage) typeAndMessage.second).action);
        // Tool and skin care tries are accepted outside teach mode; other control messages are dropped there.
        boolean isProductTry = ((ConsultationMessage) typeAndMessage.second) instanceof ToolControlMessage || ((ConsultationMessage) typeAndMessage.second) instanceof ProductControlMessage;
        // Example: a MakeupControlMessage with action "control" outside teach mode is polled and
        // skipped with no reply, and the next queued request is dispatched. A ToolControlMessage
        // with the same action goes through.
        if (action == Action.CONTROL && !this.uiControl.isTeachingMode() && !isProductTry) {
            VideoConsultationUtility.Logger2.logError("MessageHelper", "dispatchOnMessageReceive, not in teach mode drop message:" + typeAndMessage.second);
            this.pendingMessages.poll();
            sendNextPending();
            return;
        }
        VideoConsultationUtility.Logger2.logError("MessageHelper", "dispatchOnMessageReceive message:" + typeAndMessage.second);
        for (MessageListener<? extends ConsultationMessage> messageListener : getListeners((Type) typeAndMessage.first)) {
            // Only CONTROL's receivedNote matches here, and the note is shown once per listener in
            // this loop.
            if (action.receivedNote == R.string.applying_makeup___) {
                this.uiControl.showStatusMessage(R.string.applying_makeup___);
            }
            ((MessageListener) messageListener).onMessageReceive((ConsultationMessage) typeAndMessage.second);
        }
    }

    /**
     * Returns a copy so a listener may register or unregister during dispatch without disturbing
     * the loop. A missing or empty set is logged and gives an empty list, and a request that no
     * listener gets stays at the queue head.
     */
    public final Iterable<MessageListener<? extends ConsultationMessage>> getListeners(Type type) {
        Set<MessageListener<? extends ConsultationMessage>> foundLst = (Set) this.listeners.get(type.clazz);
        if (!CollectionUtils.isEmpty(foundLst)) {
            return new HashSet(foundLst);
        }
        VideoConsultationUtility.Logger2.logError("MessageHelper", "type list is empty, class name=" + type.clazz.getName());
        return Collections.emptyList();
    }

    /**
     * Parses by wire type and splits acks from requests. A request is dispatched at once only when
     * the queue was empty before it (size 1 after offering); otherwise it waits until onSendAck
     * reaches it. Unknown types are logged and dropped.
     */
    @MainThread
    public final void receiveMessage(WireMessage wireMessage) {
        VideoConsultationUtility.Logger2.logInfo("MessageHelper", "[receiveMessage]" + wireMessage);
        Type type = Type.fromValue(wireMessage.type);
        switch (type) {
            case NONE:
                Log.error("MessageHelper", "unsupported type, message = " + wireMessage);
                break;
            default:
                // The JSON must fit the Type's class, since GSON parse errors are not caught here.
                Pair<Type, ConsultationMessage> typeAndMessage = new Pair(type, MessageTypes.GSON.fromJson(wireMessage.data, type.clazz));
                if (!Action.isAckAction(((ConsultationMessage) typeAndMessage.second).action)) {
                    this.pendingMessages.offer(typeAndMessage);
                    if (this.pendingMessages.size() == 1) {
                        dispatchOnMessageReceive(typeAndMessage);
                        return;
                    }
                    return;
                }
                dispatchOnAckReceived(typeAndMessage);
                break;
        }
    }

    /**
     * An unknown class is ignored, and removal leaves the set in the map even when it becomes
     * empty.
     */
    public void unregisterListener(Class<? extends ConsultationMessage> clazz, MessageListener<? extends ConsultationMessage> listener) {
        if (this.listeners.containsKey(clazz)) {
            ((HashSet) this.listeners.get(clazz)).remove(listener);
        }
    }

    /**
     * Every skin-diagnosis factory builds a SkinAnalysisMessage, so each travels with the
     * skin_diag type. This one and the leave message carry only an action.
     */
    public static ConsultationMessage createEnterSkinDiagMessage() {
        ConsultationMessage message = new SkinAnalysisMessage();
        message.action = Action.ENTER_SKIN_DIAG.value;
        return message;
    }

    public static ConsultationMessage createLeaveSkinDiagMessage() {
        ConsultationMessage message = new SkinAnalysisMessage();
        message.action = Action.LEAVE_SKIN_DIAG.value;
        return message;
    }

    /**
     * Reports an uploaded photo with its download URL and scores. The report must be non-null,
     * since buildSkinScore reads its fields directly.
     */
    public static ConsultationMessage createSkinDiagUploadedMessage(String url, SkinAnalysisReport report) {
        SkinAnalysisMessage result = new SkinAnalysisMessage();
        result.action = Action.REPORT_SKIN_DIAG_STATUS.value;
        result.status = "photo_uploaded";
        result.download_url = url;
        result.score = buildSkinScore(report);
        return result;
    }

    /**
     * The same status report before the upload, with scores but no URL.
     */
    public static ConsultationMessage createSkinDiagUploadingMessage(SkinAnalysisReport report) {
        SkinAnalysisMessage result = new SkinAnalysisMessage();
        result.action = Action.REPORT_SKIN_DIAG_STATUS.value;
        result.status = "photo_uploading";
        result.score = buildSkinScore(report);
        return result;
    }

    /**
     * A status report carrying neither scores nor URL.
     */
    public static ConsultationMessage createSkinDiagStartedMessage() {
        SkinAnalysisMessage result = new SkinAnalysisMessage();
        result.action = Action.REPORT_SKIN_DIAG_STATUS.value;
        result.status = "started";
        return result;
    }

    public static ConsultationMessage createShowSkinDiagResultMessage(String result) {
        SkinAnalysisMessage message = new SkinAnalysisMessage();
        message.action = Action.SHOW_SKIN_DIAG_RESULT.value;
        message.result = result;
        return message;
    }

    /**
     * Copies the total score and four per-area results from the report into the wire score.
     */
    public static SkinAnalysisMessage.SkinScore buildSkinScore(SkinAnalysisReport report) {
        SkinAnalysisMessage.SkinScore score = new SkinAnalysisMessage.SkinScore();
        score.all = report.total_score;
        score.dark_circles = report.dark_circle_report;
        score.spots = report.spot_report;
        score.texture = report.texture_report;
        score.wrinkles = report.wrinkle_report;
        return score;
    }

    /**
     * Carries the given action with a type string and SKU guid. Its class maps to the teach_mode
     * wire type.
     */
    public static ConsultationMessage createTeachModeMessage(Action action, String type, String skuGuid) {
        SessionEnterMessage result = new SessionEnterMessage();
        result.action = action.value;
        result.type = type;
        result.skuGuid = skuGuid;
        return result;
    }

    public static ConsultationMessage createTryLookMessage(Action action, String guid) {
        GuidControlMessage result = new GuidControlMessage();
        result.action = action.value;
        result.guid = guid;
        return result;
    }

    public static ConsultationMessage createTrySkinCareMessage(Action action, String prodId) {
        ProductControlMessage result = new ProductControlMessage();
        result.action = action.value;
        result.prodId = prodId;
        return result;
    }

    /**
     * The list is stored by reference, so changes made to it before sending appear in the JSON.
     */
    public static ConsultationMessage createTrySkuMessage(Action action, String currentType, List<MakeupControlMessage.MakeupItem> makeupItemList) {
        MakeupControlMessage result = new MakeupControlMessage();
        result.action = action.value;
        MakeupControlMessage.MakeupInfo makeupInfo = new MakeupControlMessage.MakeupInfo();
        result.info = makeupInfo;
        makeupInfo.currentType = currentType;
        makeupInfo.makeups = makeupItemList;
        return result;
    }

    public static ConsultationMessage createTryToolMessage(Action action, String guid, String categoryId) {
        ToolControlMessage result = new ToolControlMessage();
        result.action = action.value;
        result.guid = guid;
        result.categoryId = categoryId;
        return result;
    }

    /**
     * Closes the messenger, leaving the queue, timers and listeners as they are.
     */
    public void reset() {
        this.messenger.close();
    }

    /**
     * Initializes the messenger with the call's info.
     */
    public void bindCameraCtrl(MeetingStates.CallInfo info) {
        this.messenger.init(info);
    }


    /**
     * True while any armed timer remains, which covers a request that has neither been acked nor
     * timed out, even one whose send failed.
     */
    public boolean hasPendingSends() {
        return !this.pendingTimeouts.isEmpty();
    }

    /**
     * Restarts the messenger's polling from the given message offset.
     */
    public void updateOffset(DoNetworkCall.MsgOffset offset) {
        this.messenger.restartPolling(offset);
    }
}
