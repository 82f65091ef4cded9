package ycl.daltarex.model.network;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.daltarex.DaltaRexConfig;
import ycl.daltarex.model.Live;

/**
 * The live-show server's requests: the show lists, a show's info and its static info (products,
 * captions, message files), joining and leaving a show, the heartbeat while watching, and the
 * reports of a replay's watch time. Each waits for the init answer (NetworkManager) and takes its
 * URL from it; a request the init answer names no URL for fails with notInitialized.
 */
public final class NetworkLive {
    private static final String TAG = "NetworkLive";

    /** A show's state as the server spells it. */
    public enum Status {
        Pending("Pending"),
        Started("Started"),
        Paused("Paused"),
        Ended("Ended");

        public final String value;

        Status(String value) {
            this.value = value;
        }

        /** The state the server's text names; an unknown or missing text counts as Pending. */
        public static Status fromValue(String value) {
            for (Status s : values()) {
                if (s.value.equalsIgnoreCase(value)) {
                    return s;
                }
            }
            return Pending;
        }
    }

    /** The kind of show (GetLiveInfoResponse.type). */
    public enum Types {
        Normal("Normal"),
        Brand("Brand"),
        Training("Training");

        public final String value;

        Types(String value) {
            this.value = value;
        }
    }

    private NetworkLive() {
    }

    /** Picks the URL out of the init answer's live section. */
    private interface UrlOf {
        String get(Key.Init.Response init);
    }

    /** Fills a request's parameters. */
    private interface Params {
        void add(ApiRequest request);
    }

    private static <T extends Model> PromisedTask<?, ?, T> call(final String name, final UrlOf urlOf, final boolean post, final Params params, final Class<T> type) {
        return NetworkManager.whenReady(NetworkManager.readyTimeout)
                .setNext(new PromisedTask<NetworkManager, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(NetworkManager networkManager) {
                        final String url = urlOf.get(NetworkManager.initResponse);
                        if (url == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }
                        final ApiRequest request = new ApiRequest(url);
                        params.add(request);
                        Log.debug(TAG, "[" + name + "] " + request.getUrl());
                        return request;
                    }
                })
                .setNext(post ? NetTask.postNoRetry() : NetTask.getWithRetry())
                .setNext(NetworkManager.responseChecker())
                .setNext(new PromisedTask<String, Void, T>() {
                    @Override
                    public T doWork(String body) {
                        final T result = Model.parseFromJSON(type, body);
                        if (result == null) {
                            fail(NetTask.ErrorCode.emptyResponse.getCode());
                        }
                        return result;
                    }
                });
    }

    private static String join(Collection<?> values) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        final List<String> texts = new ArrayList<>();
        for (Object v : values) {
            texts.add(v instanceof Status ? ((Status) v).value : String.valueOf(v));
        }
        return TextUtils.join(",", texts);
    }

    private static void addIfSet(ApiRequest request, String key, Object value) {
        if (value != null && !"".equals(value)) {
            request.addParam(key, value);
        }
    }

    public static PromisedTask<?, ?, Live.GetLiveInfoResponse> getLiveInfo(final long liveId) {
        return call("getLiveInfo", init -> init.live.getLiveInfo, false,
                request -> request.addParam("liveId", liveId), Live.GetLiveInfoResponse.class);
    }

    /** The viewers now in the live (the top toolbar's viewer list). */
    public static PromisedTask<?, ?, Live.ListLiveViewerResponse> listLiveViewer(final long liveId) {
        return call("listLiveViewer", init -> init.live.listLiveViewer, false,
                request -> request.addParam("liveId", liveId), Live.ListLiveViewerResponse.class);
    }

    /** The show's static info; signed in, with the free gifts the viewer may still send it (remainGifts). */
    public static PromisedTask<?, ?, Live.GetStaticLiveInfoResponse> getStaticLiveInfo(final long liveId) {
        return call("getStaticLiveInfo", init -> init.live.getStaticLiveInfo, false, request -> {
            request.addParam("liveId", liveId);
            addIfSet(request, "token", DaltaRexConfig.host != null ? DaltaRexConfig.host.getAccountToken() : null);
        }, Live.GetStaticLiveInfoResponse.class);
    }

    /** How many viewers' streams went down lately, against the threshold that calls the show paused. */
    public static PromisedTask<?, ?, Live.StreamStatusResponse> getStreamStatus(final long liveId) {
        return call("getStreamStatus", init -> init.live.getStreamStatus, false,
                request -> request.addParam("liveId", liveId), Live.StreamStatusResponse.class);
    }

    /** The caption file offset that goes with a point of the video (ms). */
    public static PromisedTask<?, ?, Live.CaptionOffsetResponse> getCaptionOffset(final long liveId, final int videoTimeMs) {
        return call("getCaptionOffset", init -> init.live.getCaptionOffsetByVideotime, false, request -> {
            request.addParam("liveId", liveId);
            request.addParam("videoTime", videoTimeMs);
        }, Live.CaptionOffsetResponse.class);
    }

    /** Joins the show: the answer gives the stream and where its message files are. */
    public static PromisedTask<?, ?, Live.JoinLiveResponse> joinLive(final String token, final long liveId) {
        return call("joinLive", init -> init.live.joinLive, true, request -> {
            addIfSet(request, "token", token);
            request.addParam("liveId", liveId);
        }, Live.JoinLiveResponse.class);
    }

    public static PromisedTask<?, ?, Live.BaseResponse> leaveLive(final String token, final long liveId) {
        return call("leaveLive", init -> init.live.leaveLive, true, request -> {
            addIfSet(request, "token", token);
            request.addParam("liveId", liveId);
        }, Live.BaseResponse.class);
    }

    /** Tells the server the viewer is still watching; the answer says when to call again. */
    public static PromisedTask<?, ?, Live.HeartBeatResponse> heartBeat(final String token, final long liveId) {
        return call("heartBeat", init -> init.live.heartBeat, true, request -> {
            addIfSet(request, "token", token);
            request.addParam("liveId", liveId);
        }, Live.HeartBeatResponse.class);
    }

    /**
     * The shows between two times (UTC texts; an empty one leaves that side open) in the given
     * states, paged by offset and limit, soonest first when asc.
     */
    public static PromisedTask<?, ?, Live.ListLiveResponse> listLives(List<String> ownedLiveIds, String startDate, String endDate,
                                                                       long offset, long limit, boolean asc, List<Status> statuses, long startTime) {
        return listLivesWithOwned(null, startDate, endDate, offset, limit, asc, statuses, startTime, ownedLiveIds);
    }

    /** As listLives, kept to the shows in liveIds when given. */
    public static PromisedTask<?, ?, Live.ListLiveResponse> listLivesWithOwned(final List<String> liveIds, final String startDate, final String endDate,
                                                                                final long offset, final long limit, final boolean asc,
                                                                                final List<Status> statuses, final long startTime,
                                                                                final List<String> ownedLiveIds) {
        return call("listLive", init -> init.live.listLive, false, request -> {
            addIfSet(request, "liveIds", join(liveIds));
            addIfSet(request, "startDate", startDate);
            addIfSet(request, "endDate", endDate);
            request.addParam("offset", offset);
            request.addParam("limit", limit);
            request.addParam("asc", asc);
            addIfSet(request, "status", join(statuses));
            addIfSet(request, "ownedLiveIds", join(ownedLiveIds));
            if (startTime > 0) {
                request.addParam("startTime", startTime);
            }
        }, Live.ListLiveResponse.class);
    }

    public static PromisedTask<?, ?, Live.ListBrandLiveResponse> listBrandLives(final String brandId, final long startTime, final List<Long> removeLiveIds,
                                                                                 final Integer limit, final Integer offset, final Boolean asc) {
        return call("listBrandLive", init -> init.live.listBrandLive, false, request -> {
            addIfSet(request, "brandId", brandId);
            if (startTime > 0) {
                request.addParam("startTime", startTime);
            }
            addIfSet(request, "removeLiveIds", join(removeLiveIds));
            addIfSet(request, "limit", limit);
            addIfSet(request, "offset", offset);
            addIfSet(request, "asc", asc);
        }, Live.ListBrandLiveResponse.class);
    }

    public static PromisedTask<?, ?, Live.ListVideoWallResponse> listVideoWalls(final long platformType, final long startTime, final String metaData,
                                                                                 final long lastVideoWallId) {
        return call("listVideoWall", init -> init.live.listVideoWall, false, request -> {
            request.addParam("platformType", platformType);
            if (startTime > 0) {
                request.addParam("startTime", startTime);
            }
            addIfSet(request, "metaData", metaData);
            request.addParam("lastId", lastVideoWallId);
        }, Live.ListVideoWallResponse.class);
    }

    /** The shows promoted on the home screen's banner. */
    public static PromisedTask<?, ?, Live.ListLauncherBannerResponse> listLauncherBanners() {
        return call("listLauncherBanner", init -> init.live.listLauncherBanner, false, request -> {
        }, Live.ListLauncherBannerResponse.class);
    }

    /** Logs that the viewer put one of the show's products in their cart. */
    public static PromisedTask<?, ?, Live.BaseResponse> reportAddToCart(final long liveId, final long userId) {
        return call("logProductPurchase", init -> init.live.logProductPurchase, true, request -> {
            request.addParam("liveId", liveId);
            request.addParam("userId", userId);
            request.addParam("action", "addToCart");
        }, Live.BaseResponse.class);
    }

    /** Starts watching a replay. */
    public static PromisedTask<?, ?, Live.BaseResponse> startWatching(final long liveId) {
        return call("replayJoinLive", init -> init.replay != null ? init.replay.replayJoinLive : null, true,
                request -> request.addParam("liveId", liveId), Live.BaseResponse.class);
    }

    public static PromisedTask<?, ?, Live.BaseResponse> stopWatching(final long liveId) {
        return call("replayLeaveLive", init -> init.replay != null ? init.replay.replayLeaveLive : null, true,
                request -> request.addParam("liveId", liveId), Live.BaseResponse.class);
    }

    /** Reports how long (ms) the replay has been watched so far. */
    public static PromisedTask<?, ?, Live.BaseResponse> reportWatchTime(final long liveId, final long watchedMs) {
        return call("replayHeartBeat", init -> init.replay != null ? init.replay.replayHeartBeat : null, true, request -> {
            request.addParam("liveId", liveId);
            request.addParam("duration", watchedMs);
        }, Live.BaseResponse.class);
    }
}
