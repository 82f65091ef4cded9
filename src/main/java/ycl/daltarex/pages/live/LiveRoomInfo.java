package ycl.daltarex.pages.live;

import com.renvivel.model.Model;

import ycl.daltarex.model.Live;

/**
 * The show a live screen plays: its info, the stream it pulls, the URL the player opens and that
 * URL's content type (ExoPlayer's C.CONTENT_TYPE_*). It travels between screens as its JSON
 * (toString, parse) under "BaseLiveFragment_KEY_LIVE_ROOM_INFO".
 */
public class LiveRoomInfo extends Model {
    /** What an unset stream URL holds. */
    public static final String INVALID_URL_STRING = "";

    public Live.GetLiveInfoResponse live;
    public String pullUrl = INVALID_URL_STRING;
    public String playUrl = INVALID_URL_STRING;
    public int urlType;

    /** The room the JSON describes, or null for none or bad JSON. */
    public static LiveRoomInfo parse(String json) {
        return Model.parseFromJSON(LiveRoomInfo.class, json);
    }

    public static class LiveRoomInfoBuilder {
        private final LiveRoomInfo info = new LiveRoomInfo();

        public LiveRoomInfoBuilder setLiveInfo(Live.GetLiveInfoResponse live) {
            info.live = live;
            return this;
        }

        public LiveRoomInfoBuilder setPullUrl(String pullUrl) {
            info.pullUrl = pullUrl;
            return this;
        }

        public LiveRoomInfoBuilder setPlayUrl(String playUrl) {
            info.playUrl = playUrl;
            return this;
        }

        public LiveRoomInfoBuilder setUrlType(int urlType) {
            info.urlType = urlType;
            return this;
        }

        public LiveRoomInfo build() {
            return info;
        }
    }
}
