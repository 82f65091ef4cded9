package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.ItemAction;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.PriraLinBaseUI;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.makeupcam.camera.ApplyEffectCtrl;

import consultation.ConsultationMessage;

/**
 * Bridge between consultation UI parts and the message channel. NOP stands in when no session is
 * bound.
 */
public interface MessageBridge {
    /**
     * Null-object implementation: sends fail through the returned future instead of throwing,
     * listeners are not kept, and it reports itself neither connected nor ready.
     */
    public static final MessageBridge NOP = new MessageBridge() {

        @Nullable
        @Override
        public ItemAction getItemAction() {
            return null;
        }

        @Override
        public ListenableFuture<Void> sendError(MessageHelper.Error error) {
            return Futures.immediateFailedFuture(new IllegalStateException("Using NOP object"));
        }

        @Nullable
        @Override
        public VideoConsultationCameraCtrl.SkinDiagView getSkinDiagView() {
            // Returns the shared static view rather than null, even though the method is marked
            // Nullable.
            return VideoConsultationCameraCtrl.applyFunSticker;
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Nullable
        @Override
        public PriraLinBaseUI getBaseUi() {
            return null;
        }

        @Override
        public void registerListener(Class<? extends ConsultationMessage> clazz, MessageHelper.MessageListener<? extends ConsultationMessage> messageListener) {
        }

        @Override
        public void bindEffect(ListenableFuture<ApplyEffectCtrl.EffectFeature> future) {
        }


        @Override
        public void unregisterListener(Class<? extends ConsultationMessage> clazz, MessageHelper.MessageListener<? extends ConsultationMessage> messageListener) {
        }

        @Override
        public ListenableFuture<Void> send(ConsultationMessage consultationMessage) {
            return Futures.immediateFailedFuture(new IllegalStateException("Using NOP object"));
        }

        @Override
        public boolean isReady() {
            return false;
        }
    };

    @Nullable
    ItemAction getItemAction();

    /**
     * Implementations report the given error as the ack for the message currently being handled.
     */
    ListenableFuture<Void> sendError(MessageHelper.Error error);

    @Nullable
    VideoConsultationCameraCtrl.SkinDiagView getSkinDiagView();

    boolean isConnected();

    @Nullable
    PriraLinBaseUI getBaseUi();

    void registerListener(Class<? extends ConsultationMessage> clazz, MessageHelper.MessageListener<? extends ConsultationMessage> messageListener);

    void bindEffect(ListenableFuture<ApplyEffectCtrl.EffectFeature> future);


    void unregisterListener(Class<? extends ConsultationMessage> clazz, MessageHelper.MessageListener<? extends ConsultationMessage> messageListener);

    /**
     * The future reports delivery failure. Callers should check isReady or isConnected first if
     * they must avoid a failed future.
     */
    ListenableFuture<Void> send(ConsultationMessage consultationMessage);

    boolean isReady();

    /** Whether this side of the meeting is the beauty advisor (false with no meeting UI). */
    default boolean isBeautyAdvisor() {
        final PriraLinBaseUI ui = getBaseUi();
        return ui != null && ui.meetingInfo != null && ui.meetingInfo.isBA;
    }

    /**
     * Whether a message sent earlier still waits for its ack: the channel is connected but not
     * ready for the next message.
     */
    default boolean hasPendingMessage() {
        return isConnected() && !isReady();
    }

    /** The consultation screen's side: what the camera panels tell it. */
    interface Listener {
        void showMessage(int messageRes);

        void setProductSelected(boolean selected);

        void requestSample(android.app.Activity activity, veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PaletteItem item);
    }

    /** The consultation screen when it listens to the panels, else null. */
    @Nullable
    default Listener getListener() {
        PriraLinBaseUI ui = getBaseUi();
        return ui instanceof Listener ? (Listener) ui : null;
    }

    /** The advisor's effect goes to the other side once it is applied here. */
    default void syncEffect(ListenableFuture<ApplyEffectCtrl.EffectFeature> future) {
        bindEffect(future);
    }

    /** The consultation's id (the call id of its meeting), empty outside a consultation. */
    default String getMeetingId() {
        PriraLinBaseUI ui = getBaseUi();
        return ui != null && ui.meetingInfo != null ? ui.meetingInfo.getCallId() : "";
    }

}
