package ycl.daltarex.pages.live.message;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.common.base.Function;
import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import chat.message.HeartMessage;
import chat.message.Message2;
import messaging.Messenger;
import playback.MediaPlayerControl;
import ycl.daltarex.model.Live;
import ycl.socket.msg.CaptionMessage;
import ycl.socket.msg.HostMessage;

/**
 * Plays a replay's timed events back in step with the player: as the video passes each second,
 * the host's slide changes (slides by second) and look changes (looks by second) are handed out
 * as host messages, the captions as caption messages, and the heart total of that second (the
 * message offsets' totalHearts) goes to the heart count callback. A seek moves the clock without
 * replaying what was skipped.
 */
public final class ReplayMessenger extends Messenger {
    private static final long TICK_MS = 500L;

    private final Long liveId;
    @Nullable
    private final Map<String, Live.MessageOffset> messageOffsets;
    private final Map<Integer, Live.GetStaticLiveInfoResponse.Slide> slides;
    private final Map<Integer, Live.GetStaticLiveInfoResponse.LookInfo> lookSkuMap;
    @Nullable
    private final Uri downloadUrl;
    private final List<CaptionMessage.CaptionTransformer> captions = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    private MediaPlayerControl player;
    @Nullable
    private Function<Long, Void> heartCountCallback;
    private long totalHearts;
    /** The last second handed out (events up to it are done). */
    private int lastSecond;
    private int nextCaption;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running || player == null) {
                running = false;
                return;
            }
            advanceTo(player.getCurrentPosition() / 1000);
            handler.postDelayed(this, TICK_MS);
        }
    };

    private ReplayMessenger(Builder builder) {
        liveId = builder.liveId;
        messageOffsets = builder.messageOffsets;
        slides = builder.slides != null ? builder.slides : Collections.<Integer, Live.GetStaticLiveInfoResponse.Slide>emptyMap();
        lookSkuMap = builder.lookSkuMap != null ? builder.lookSkuMap : Collections.<Integer, Live.GetStaticLiveInfoResponse.LookInfo>emptyMap();
        downloadUrl = builder.downloadUrl;
        if (builder.captions != null) {
            captions.addAll(builder.captions);
        }
        lastSecond = builder.startPosition / 1000 - 1;
        syncCaptionsTo(builder.startPosition);
    }

    /** The player whose position drives the events; playback starts the clock. */
    public void setMediaPlayer(@Nullable MediaPlayerControl player) {
        this.player = player;
        resume();
    }

    public void resume() {
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** The player jumped: events continue from there, the skipped ones are not handed out. */
    public void seekTo(int positionMs) {
        lastSecond = positionMs / 1000 - 1;
        syncCaptionsTo(positionMs);
    }

    public void setHeartCountCallback(@Nullable Function<Long, Void> callback) {
        heartCountCallback = callback;
    }

    /** The live's heart total before the replay (shown until a second names its own). */
    public void setTotalHearts(long total) {
        totalHearts = total;
        reportHearts();
    }

    public void setCaptionTransformers(List<CaptionMessage.CaptionTransformer> transformers) {
        captions.clear();
        captions.addAll(transformers);
    }

    public void resetCaptions() {
        nextCaption = 0;
    }

    /** The next caption handed out is the first at or after the position. */
    public void syncCaptionsTo(int positionMs) {
        int second = positionMs / 1000;
        nextCaption = 0;
        while (nextCaption < captions.size() && timeOf(captions.get(nextCaption)) < second) {
            nextCaption++;
        }
    }

    /**
     * The viewer's own message at a second of the video. A replay sends nothing to the show:
     * hearts stay on the device (the sender drew it and the page counts it); other messages go to
     * the listeners.
     */
    public void postMessage(Message2 message, int second) {
        if (message instanceof HeartMessage) {
            return;
        }
        dispatch(message);
    }

    @Override
    public void release() {
        pause();
        super.release();
    }

    private void advanceTo(int second) {
        if (second <= lastSecond) {
            return;
        }
        for (int s = lastSecond + 1; s <= second; s++) {
            Live.GetStaticLiveInfoResponse.Slide slide = slides.get(s);
            if (slide != null) {
                dispatch(hostMessage("changeSlide", slide.fileId, null));
            }
            Live.GetStaticLiveInfoResponse.LookInfo look = lookSkuMap.get(s);
            if (look != null) {
                dispatch(hostMessage("changeLook", null, look.lookGUID));
            }
            Live.MessageOffset offset = messageOffsets != null ? messageOffsets.get(String.valueOf(s)) : null;
            if (offset != null && offset.totalHearts != null) {
                totalHearts = offset.totalHearts;
                reportHearts();
            }
        }
        while (nextCaption < captions.size() && timeOf(captions.get(nextCaption)) <= second) {
            CaptionMessage.CaptionTransformer line = captions.get(nextCaption++);
            CaptionMessage caption = CaptionMessage.parse(Model.toJson(line));
            if (caption != null) {
                dispatch(caption);
            }
        }
        lastSecond = second;
    }

    private static int timeOf(CaptionMessage.CaptionTransformer line) {
        return line.videoTime != null ? line.videoTime : 0;
    }

    private static HostMessage hostMessage(String action, @Nullable Long fileId, @Nullable String lookGuid) {
        HostMessage message = new HostMessage();
        message.action = action;
        message.info = new HostMessage.Info();
        message.info.fileId = fileId;
        message.info.lookGUID = lookGuid;
        return message;
    }

    private void reportHearts() {
        if (heartCountCallback != null) {
            heartCountCallback.apply(totalHearts);
        }
    }

    public static final class Builder {
        private Long liveId;
        private Map<String, Live.MessageOffset> messageOffsets;
        private Map<Integer, Live.GetStaticLiveInfoResponse.Slide> slides;
        private Map<Integer, Live.GetStaticLiveInfoResponse.LookInfo> lookSkuMap;
        private Uri downloadUrl;
        private List<CaptionMessage.CaptionTransformer> captions;
        private Map<String, Live.ReplayCaptionOffset> captionOffsets;
        private int startPosition;

        public Builder setLiveId(Long liveId) {
            this.liveId = liveId;
            return this;
        }

        /** Per second of the video (as text): where its messages are and the heart total then. */
        public Builder setMessageOffsets(@Nullable Map<String, Live.MessageOffset> offsets) {
            this.messageOffsets = offsets;
            return this;
        }

        /** The slides the host showed, by the second they came. */
        public Builder setSlides(@Nullable Map<Integer, Live.GetStaticLiveInfoResponse.Slide> slides) {
            this.slides = slides;
            return this;
        }

        /** The looks the host wore, by the second they came. */
        public Builder setLookSkuMap(@Nullable Map<Integer, Live.GetStaticLiveInfoResponse.LookInfo> lookSkuMap) {
            this.lookSkuMap = lookSkuMap;
            return this;
        }

        public Builder setDownloadUrl(@Nullable Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        /** The caption files' offsets in the video; the captions given carry their own times already. */
        public Builder setCaptionOffsets(@Nullable Map<String, Live.ReplayCaptionOffset> offsets) {
            this.captionOffsets = offsets;
            return this;
        }

        public Builder setCaptions(@Nullable List<CaptionMessage.CaptionTransformer> captions) {
            this.captions = captions;
            return this;
        }

        /** Where the replay starts (ms). */
        public Builder setStartPosition(int startPositionMs) {
            this.startPosition = startPositionMs;
            return this;
        }

        public ReplayMessenger build() {
            return new ReplayMessenger(this);
        }
    }
}
