package ycl.daltarex.pages.live;

import android.app.Activity;

import com.renvivel.model.network.account.UserInfo;
import com.google.android.exoplayer2.util.MediaClock;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;

import app.daltarex.DaltaRexConfig;
import app.daltarex.pages.live.fragment.LiveInteractiveFragment;
import app.fullscreen.LivePaidTextViewHolder;
import app.live.card.GiftCard;
import app.privetor.PriveTorController;
import chat.message.ChatMessage;
import chat.message.GiftMessage;
import chat.message.Message2;
import chat.message.SystemMessage;
import messaging.Messenger;
import ycl.daltarex.model.Live;
import ycl.daltarex.pages.live.message.CameraBasePanel;
import ycl.daltarex.pages.live.message.LivePollingMessenger;
import ycl.socket.msg.CaptionMessage;
import ycl.socket.msg.HostMessage;

/**
 * The one live the app is subscribed to: its message files are polled (LivePollingMessenger) once
 * the join answer is in, and what arrives goes to the screen that listens: host and system messages
 * to its MessageListener, chat to the free-text list, gifts to the paid-text list, captions (polled
 * apart, CameraBasePanel) to the caption listener as the video reaches them.
 */
public final class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";
    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    /** What the host did; the server spells each as value(). */
    public enum HostMessageAction {
        CHANGE_SKU("changeSku"),
        CHANGE_PRODUCT("changeProduct"),
        CHANGE_LOOK("changeLook"),
        CHANGE_SLIDE("changeSlide"),
        ENABLE_CHAT("enableChat"),
        TEMP_LEAVE("tempLeave"),
        UNKNOWN("");

        private final String value;

        HostMessageAction(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        public static HostMessageAction from(String value) {
            for (HostMessageAction a : values()) {
                if (a != UNKNOWN && a.value.equalsIgnoreCase(value)) {
                    return a;
                }
            }
            return UNKNOWN;
        }
    }

    /** What happened to the show itself. */
    public enum SystemMessageAction {
        RESUME("resume"),
        PAUSE("pause"),
        STOP("stop"),
        CHANGE_POLL_STATE("changePollState"),
        CHANGE_QUIZ_STATE("changeQuizState"),
        UNKNOWN("");

        private final String value;

        SystemMessageAction(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        public static SystemMessageAction from(String value) {
            for (SystemMessageAction a : values()) {
                if (a != UNKNOWN && a.value.equalsIgnoreCase(value)) {
                    return a;
                }
            }
            return UNKNOWN;
        }
    }

    /** The screen that reacts to the host and to the show's state. */
    public interface MessageListener {
        void onHostMessage(HostMessage msg);

        void onSystemMessage(SystemMessage msg);
    }

    private WeakReference<Activity> activity = new WeakReference<>(null);
    private MessageListener messageListener;
    private LiveFreeTextViewHolder freeTextHolder;
    private LivePaidTextViewHolder paidTextHolder;
    private LiveInteractiveFragment.CaptionMessageListener captionListener;
    private MediaClock mediaClock;
    private PriveTorController heartController;
    private String liveId;
    private LivePollingMessenger messenger;
    private CameraBasePanel captionMessenger;

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    public void setFreeTextHolder(LiveFreeTextViewHolder holder) {
        this.freeTextHolder = holder;
    }

    public void setPaidTextHolder(LivePaidTextViewHolder holder) {
        this.paidTextHolder = holder;
    }

    public void setCaptionListener(LiveInteractiveFragment.CaptionMessageListener listener) {
        this.captionListener = listener;
    }

    /** The player's clock, which times the captions when no playback time was synced. */
    public void setMediaClock(MediaClock clock) {
        this.mediaClock = clock;
    }

    public void setHeartController(PriveTorController controller) {
        this.heartController = controller;
    }

    /** The messenger of the live subscribed to, or null. */
    public Messenger getMessenger() {
        return messenger;
    }

    /** Starts polling the live's messages from the offsets the join answer gives. */
    public synchronized void subscribe(String liveId, Live.JoinLiveResponse response) {
        unsubscribe();
        if (response == null || response.msgOffset == null || response.downloadUrl == null) {
            Log.warn(TAG, "join answer without message files for live " + liveId);
            return;
        }
        this.liveId = liveId;
        messenger = new LivePollingMessenger(Long.parseLong(liveId), response);
        if (activity.get() != null) {
            messenger.attachToActivity(activity);
        }
        messenger.register(HostMessage.class, new Messenger.Listener<HostMessage>() {
            @Override
            public void onMessage(Messenger sender, HostMessage message) {
                if (messageListener != null) {
                    messageListener.onHostMessage(message);
                }
            }
        });
        messenger.register(SystemMessage.class, new Messenger.Listener<SystemMessage>() {
            @Override
            public void onMessage(Messenger sender, SystemMessage message) {
                if (messageListener != null) {
                    messageListener.onSystemMessage(message);
                }
            }
        });
        messenger.register(ChatMessage.class, new Messenger.Listener<ChatMessage>() {
            @Override
            public void onMessage(Messenger sender, ChatMessage chat) {
                if (freeTextHolder != null) {
                    freeTextHolder.addMessage(new LiveFreeTextViewHolder.Message(chat.userId, chat.name, chat.text, chat.msgtype, chat.avname));
                }
            }
        });
        messenger.register(GiftMessage.class, new Messenger.Listener<GiftMessage>() {
            @Override
            public void onMessage(Messenger sender, GiftMessage gift) {
                if (paidTextHolder != null) {
                    long senderId = -1;
                    int giftId = 0;
                    try {
                        senderId = Long.parseLong(gift.userId);
                        giftId = Integer.parseInt(gift.giftId);
                    } catch (NumberFormatException e) {
                        Log.warn(TAG, "gift " + gift.giftId + " from " + gift.userId);
                    }
                    final GiftCard.Gift2.GiftBuilder builder = new GiftCard.Gift2.GiftBuilder(senderId, gift.name, gift.avname).withCount((int) gift.amount);
                    builder.giftId = giftId;
                    paidTextHolder.enqueueGift(builder.build());
                }
            }
        });
    }

    /** Stops polling the live's messages (and captions); the listeners set stay. */
    public synchronized void unsubscribe() {
        stopCaption();
        if (messenger != null) {
            messenger.close();
            messenger = null;
        }
        liveId = null;
    }

    /** Unsubscribes and forgets every listener, holder and the screen. */
    public synchronized void reset() {
        unsubscribe();
        messageListener = null;
        freeTextHolder = null;
        paidTextHolder = null;
        captionListener = null;
        mediaClock = null;
        heartController = null;
        activity = new WeakReference<>(null);
    }

    /** Polls the live's captions in the language from the caption file offset. */
    public synchronized void startCaption(String captionDownloadUrl, String language, String captionOffset) {
        stopCaption();
        captionMessenger = new CameraBasePanel(captionDownloadUrl, language, captionOffset);
        captionMessenger.setCaptionListener(captionListener);
        captionMessenger.register(CaptionMessage.class, new Messenger.Listener<CaptionMessage>() {
            @Override
            public void onMessage(Messenger sender, CaptionMessage message) {
                if (captionListener != null) {
                    captionListener.onCaption(message);
                }
            }
        });
    }

    public synchronized void stopCaption() {
        if (captionMessenger != null) {
            captionMessenger.release();
            captionMessenger = null;
            if (captionListener != null) {
                captionListener.onCaptionStopped();
            }
        }
    }

    /** Hands over the captions the video has reached (playback position in ms). */
    public void syncPlaybackTime(long positionMs) {
        final CameraBasePanel captions = captionMessenger;
        if (captions != null) {
            captions.dispatchMessages(positionMs >= 0 ? positionMs : (mediaClock != null ? mediaClock.getPositionUs() / 1000 : 0));
        }
    }

    /** Sends a chat line to the live as the signed-in user. */
    public void sendTextMessage(String text) {
        final UserInfo user = DaltaRexConfig.requireHost().getUserInfo();
        send(new ChatMessage(String.valueOf(DaltaRexConfig.requireHost().getUserId()), user != null ? user.displayName : "", text));
    }

    /** Tells the live the signed-in user sent count of the gift. */
    public void sendGiftMessage(String giftId, long count) {
        final UserInfo user = DaltaRexConfig.requireHost().getUserInfo();
        send(new GiftMessage(String.valueOf(DaltaRexConfig.requireHost().getUserId()),
                user != null ? user.displayName : "", user != null && user.avatarUrl != null ? user.avatarUrl.toString() : "", giftId, count));
    }

    private void send(Message2 message) {
        final LivePollingMessenger m = messenger;
        if (m == null) {
            Log.warn(TAG, "not subscribed to a live; dropped " + message);
            return;
        }
        m.dispatch(message);
        m.queueOrSend(message);
    }
}
