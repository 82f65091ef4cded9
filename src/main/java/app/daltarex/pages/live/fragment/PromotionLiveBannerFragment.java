/*
 * Shows one promotion banner or live card that plays either a started live stream or a replay in
 * an embedded player laid over a cover image. Arguments read in onCreate choose the layout and
 * mode. onActivityCreated binds the views, builds the cover and preview, creates the player, and
 * then either plays the room already held in roomInfo or lets LiveBannerTask choose one.
 * Visibility changes either stop the player and show the preview, or fetch the room again and
 * restart it. While playback runs, a background thread samples frames for a face and feeds an
 * averaged offset to the player, with all detection state guarded by detectLock.
 */
package app.daltarex.pages.live.fragment;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.exoplayer2.ui.LivePlayer;

import app.cache.KeyedCache;
import app.futures.FutureCallbacks;
import app.recycler2.LiveUtils;
import app.daltarex.DimensionRes;
import app.daltarex.DrawableIds;
import app.daltarex.LayoutIds;
import app.daltarex.DaltaRexConfig;
import app.daltarex.DaltaRexPrefs;
import app.daltarex.LoggerFactory;
import app.daltarex.StringResources;
import app.daltarex.ViewIds;
import app.appinfo.PfCommons;
import app.util.BooleanUtils;
import app.util.DateUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Objects;

import w.PfImageView;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.Key;
import ycl.daltarex.model.network.NetworkLive;
import ycl.daltarex.model.network.NetworkManager;
import ycl.daltarex.pages.live.LiveRoomInfo;
import ycl.daltarex.utility.LivePreviewImageManager;

public class PromotionLiveBannerFragment extends AudienceFragment {
    static final String TAG = "PromotionLiveBannerFragment";
    /**
     * Every bitmap that bitmapCache decodes uses these options; the static block sets inSampleSize
     * to 2, so images decode at half their width and height.
     */
    public static final BitmapFactory.Options DECODE_OPTIONS = new BitmapFactory.Options();
    /**
     * Points at the bundled launcher image through the "res" scheme that bitmapCache.create
     * recognises, with the resource id in the path.
     */
    public static final Uri PLACEHOLDER_URI = new Uri.Builder().scheme("res")
            .path(String.valueOf(DrawableIds.img_ycl_launcher_girl_android)).build();

    public final KeyedCache<Uri> bitmapCache = new KeyedCache<Uri>(4096, "PromotionLiveBannerFragment") {
        // A "res" URI decodes a bundled drawable whose id is parsed from the path after its first
        // character; any other scheme is opened through the content resolver. Failures are logged
        // and return null, and the input stream is closed on every path.
        @Override
        public Bitmap create(Uri uri) {
            if ("res".equals(uri.getScheme())) {
                try {
                    Resources r = DaltaRexConfig.getAppContext().getResources();
                    int resId = Integer.valueOf(Objects.requireNonNull(uri.getPath()).substring(1));
                    return BitmapFactory.decodeResource(r, resId, DECODE_OPTIONS);
                } catch (Throwable t) {
                    Log.warnThrowable(TAG, "Unable to open content: " + uri, t);
                    return null;
                }
            } else {
                InputStream input = null;
                try {
                    input = DaltaRexConfig.getAppContext().getContentResolver().openInputStream(uri);
                    return BitmapFactory.decodeStream(input, null, DECODE_OPTIONS);
                } catch (Throwable t) {
                    Log.warnThrowable("ImageView", "Unable to open content: " + uri, t);
                    return null;
                } finally {
                    IO.closeQuietly(input);
                }
            }
        }
    };

    /**
     * Written by setUserVisibleHint and read by detectTask on the detection thread, which stops
     * its chain once this turns false.
     */
    public boolean userVisible = true;

    public View liveTagView;
    public View videoFrame;
    public View replayTagView;
    public View liveInfoContainer;
    public View replayInfoContainer;
    public TextView liveWatchView;
    public TextView liveLikeView;
    public TextView replayWatchView;
    public TextView replayLikeView;
    public TextView hostNameView;
    public TextView titleView;
    public TextView hostTitleView;
    public PfImageView avatarView;
    public View videoArea;
    public View playerView;
    public View coverView;
    public ImageView coverImage;
    /**
     * Default cover from the ARG_DEFAULT_COVER argument; content and file URIs are decoded through
     * bitmapCache, and other URIs go straight to the ImageView.
     */
    public Uri coverUri;
    public boolean disableLive;
    public boolean liveCard;
    public boolean multipleCard;
    /**
     * Last state passed to onPlaybackStateChanged; once it is 4, hasReplay refuses to restart the
     * replay.
     */
    public int playState = 1;

    public ReplayFragment.ReplayStatusStore playbackReporter;
    /**
     * Replay length in milliseconds, Long.MIN_VALUE until updateSeekPosition sets it; until then
     * onCoverClicked always saves position 0.
     */
    public long durationMillis = Long.MIN_VALUE;
    /**
     * Sentinel meaning no seek is pending; onPlaybackStateChanged applies seekPosition once and
     * then resets it to this value.
     */
    public final long startPosition = -1L;
    public long seekPosition = startPosition;

    public long liveViewers;
    public long replayViewers;
    public long liveHearts;

    public final CoverLoader coverLoader = new CoverLoader(this);
    public PreviewHolder previewHolder;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Last measured root height seen by LayoutListener; a different height triggers a resize.
     */
    public int layoutHeight;

    /**
     * True once a room has been chosen for playback; setUserVisibleHint loads banners only while
     * it is false.
     */
    public boolean playerStarted;
    public final FutureCallback<Object> emptyCallback = new FutureCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
        }

        @Override
        public void onFailure(Throwable t) {
        }
    };

    /**
     * Runs are spaced by this interval, and detection stops after maxFaceSamples frames with a
     * face or after maxDetectRuns runs, whichever comes first.
     */
    public final int detectIntervalMillis = 1000;
    public final int maxFaceSamples = 10;
    public final int maxDetectRuns = 20;

    /**
     * Guards the detection fields below; detectTask holds it for a whole run and
     * startFaceDetection holds it for its scheduling check.
     */
    public final Object detectLock = new Object();
    public HandlerThread detectThread;
    public FaceDetector faceDetector;
    public FaceDetector.Face[] faces;
    public int faceSamples;
    public int detectCount;
    public Handler detectHandler;
    /**
     * Stays true from the first run until detectTask stops itself, so startFaceDetection does not
     * post a second chain while one is active.
     */
    public boolean detecting;
    /**
     * Running mean of the offsets from updateFaceOffset, in view pixels, which is handed to the
     * player.
     */
    public int faceOffset;

    public final Runnable detectTask = new Runnable() {
        @Override
        public void run() {
            synchronized (detectLock) {
                try {
                    // Ends the chain and clears detecting, so a later startFaceDetection can
                    // resume, when the banner is hidden, a budget is spent or the player is not
                    // prepared.
                    if (!userVisible || faceSamples >= maxFaceSamples || detectCount >= maxDetectRuns || !player.isPrepared()) {
                        detecting = false;
                        return;
                    }
                    detecting = true;
                    long drawTime = System.currentTimeMillis();
                    int numberFound = 0;

                    Bitmap bitmap = player.getFrameBitmap();
                    if (bitmap != null && player.getVideoWidth() != 0) {
                        // The detector is sized once from the video dimensions at the first usable
                        // frame and looks for at most one face.
                        if (faces == null) {
                            faces = new FaceDetector.Face[1];
                            faceDetector = new FaceDetector(player.getVideoWidth(), player.getVideoHeight(), 1);
                        }
                        // FaceDetector accepts only RGB_565 bitmaps, so the frame is copied into
                        // that format, and the copy is recycled after the search.
                        Bitmap copy = bitmap.copy(Bitmap.Config.RGB_565, false);
                        if (copy != null) {
                            numberFound = faceDetector.findFaces(copy, faces);
                            if (numberFound > 0) {
                                updateFaceOffset(faces[0]);
                                // The offset is computed on the detection thread but passed to the
                                // player on the UI thread, and only while the activity is alive.
                                PfCommons.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!HangupListeners.activityAlive(getActivity()).isAlive()) {
                                            return;
                                        }
                                        player.setFaceOffset(faceOffset);
                                    }
                                });
                            }
                            copy.recycle();
                        }
                    }
                    // Counts frames in which a face was found, and the guards keep it from passing
                    // maxFaceSamples.
                    if (faceSamples < maxFaceSamples && detectCount < maxDetectRuns && numberFound > 0) {
                        faceSamples++;
                    }
                    long duration = System.currentTimeMillis() - drawTime;
                    // Subtracting the run's own time keeps runs about one interval apart; a run
                    // longer than the interval gives a negative delay, so the next run is due at
                    // once.
                    detectHandler.postDelayed(this, detectIntervalMillis - duration);
                    detectCount++;
                } catch (Exception e) {
                    Log.wtf(TAG, "faceDetect exception", e);
                    // Any failure uses up the run budget, so neither the next run nor
                    // startFaceDetection continues detecting.
                    detectCount = maxDetectRuns;
                }
            }
        }
    };

    static {
        DECODE_OPTIONS.inSampleSize = 2;
    }

    /**
     * Maps the face midpoint into view pixels and averages it into faceOffset. The midpoint's y is
     * scaled by videoFrame width over video width and the dp bias is subtracted; a negative result
     * gives 0, anything else is negated. For example, a position of 400 px with a 303 px bias
     * gives -97. faceSamples counts earlier samples only, so faceOffset -50 after one sample plus
     * a new -30 gives (-50 + -30) / 2 = -40, using integer division.
     */
    public final void updateFaceOffset(FaceDetector.Face face) {
        PointF point = new PointF();
        face.getMidPoint(point);

        int biasDp = ResourceUtils.dimenToPx(DimensionRes.f101dp);
        int facePositionInView = (int) ((point.y * videoFrame.getMeasuredWidth()) / player.getVideoWidth());
        int offset = facePositionInView - biasDp;
        if (offset < 0) {
            offset = 0;
        } else {
            offset = 0 - offset;
        }

        faceOffset = (faceOffset * faceSamples + offset) / (faceSamples + 1);
    }

    /**
     * Picks a replay start point from the time elapsed since the replay's endTime, taken modulo
     * the duration. A point before 900,000 ms moves forward by that much (modulo the duration)
     * unless that result is smaller. For a 3,600,000 ms replay with 4,000,000 ms elapsed, seek is
     * 400,000 and becomes max(400,000, 1,300,000) = 1,300,000. A parse failure or a zero duration
     * throws and is swallowed, leaving seekPosition unchanged, although durationMillis may already
     * have been set.
     */
    public final void updateSeekPosition(Live.GetLiveInfoResponse replayInfo) {
        try {
            Date startTime = DateUtils.parse(replayInfo.endTime, "yyyy-MM-dd'T'HH:mm:ss'Z'");
            Date endTime = new Date();
            durationMillis = BooleanUtils.toLong(replayInfo.duration) * 1000L;
            long seek = (endTime.getTime() - startTime.getTime()) % durationMillis;
            int playPositionMillis = (int) seek;

            // 30000 × 30 = 900,000 ms.
            final int startPlayLivePointMillis = 30000 * 30;//開始播放指定秒數

            if (playPositionMillis >= startPlayLivePointMillis) {
                seekPosition = playPositionMillis;
            } else {
                seekPosition = Math.max(playPositionMillis,
                        (int) ((playPositionMillis + startPlayLivePointMillis) % durationMillis));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Starts the asynchronous banner request; LiveBannerTask handles the response and checks that
     * the activity is still alive.
     */
    public final void loadBanners() {
        NetworkLive.listLauncherBanners()
                .chainTo(new LiveBannerTask(this));

    }

    public final void showLiveInfo(Live.GetLiveInfoResponse live) {
        if (!HangupListeners.activityAlive(getActivity()).isAlive()) {
            return;
        }
        if (liveInfoContainer != null && liveCard)
            liveInfoContainer.setVisibility(View.VISIBLE);

        hostNameView.setText(live.hostName);
        titleView.setText(live.title);

        // The secure pull URL is preferred for playback when present while the plain pullUrl is
        // still stored, and the content type comes from the URL actually played.
        String pullUrl = TextUtils.isEmpty(live.pullUrlSecure) ? live.pullUrl : live.pullUrlSecure;
        roomInfo = new LiveRoomInfo.LiveRoomInfoBuilder()
                .setLiveInfo(live)
                .setPullUrl(live.pullUrl)
                .setPlayUrl(pullUrl)
                .setUrlType(com.google.android.exoplayer2.util.Util.inferContentType(pullUrl))
                .build();

        // Tags the video frame with the room's live id; showReplayInfo does the same for replays.
        if (getView() != null)
            getView().findViewById(ViewIds.video_frame).setTag(live.liveId);

        // Null counts from the response are shown as 0.
        liveViewers = 0;
        if (live.currentViewers != null) {
            liveViewers = live.currentViewers;
        }

        liveHearts = 0;
        if (live.totalHearts != null) {
            liveHearts = live.totalHearts;
        }

        if (liveWatchView != null)
            liveWatchView.setText(LiveUtils.formatCount(liveViewers));
        if (liveLikeView != null)
            liveLikeView.setText(LiveUtils.formatCount(liveHearts));
    }

    public final void showReplayInfo(Live.GetLiveInfoResponse replay) {
        if (!HangupListeners.activityAlive(getActivity()).isAlive()) {
            return;
        }
        if (liveInfoContainer != null && liveCard)
            replayInfoContainer.setVisibility(View.VISIBLE);

        hostNameView.setText(replay.hostName);
        titleView.setText(replay.title);

        if (liveCard) {
            final String avatarUri = replay.hostAvatar;
            if (avatarUri != null) {
                avatarView.setImageURI(Uri.parse(avatarUri));
                avatarView.setVisibility(View.VISIBLE);
            }
            // The host title is an HTML-formatted string resource.
            String hostTitle = getResources().getString(StringResources.daltarex_host_was_replay);
            hostTitleView.setText(Html.fromHtml(hostTitle));
            hostTitleView.setVisibility(View.VISIBLE);
        }

        // A replay room has no pull URL; its replay URL is the play URL.
        roomInfo = new LiveRoomInfo.LiveRoomInfoBuilder()
                .setLiveInfo(replay)
                .setPlayUrl(replay.replayUrl)
                .setUrlType(com.google.android.exoplayer2.util.Util.inferContentType(replay.replayUrl))
                .build();

        liveHearts = 0;
        if (replay.totalHearts != null) {
            liveHearts = replay.totalHearts;
        }

        replayViewers = 0;
        if (replay.totalViewers != null)
            replayViewers = replay.totalViewers;

        if (replayWatchView != null)
            replayWatchView.setText(LiveUtils.formatCount(replayViewers));
        if (replayLikeView != null)
            replayLikeView.setText(LiveUtils.formatCount(liveHearts));

        if (getView() != null)
            getView().findViewById(ViewIds.video_frame).setTag(replay.liveId);
    }

    @Override
    public void startPlayer() {
        // With no room there is nothing to play, so the base start is skipped.
        if (!hasLiveRoom())
            return;
        super.startPlayer();
    }

    @Override
    public void stopPlayer() {
        // The cover is shown again even when there is no room to stop.
        showPlayingView(false);
        if (!hasLiveRoom())
            return;
        super.stopPlayer();
    }

    @Override
    public AudienceFragment.PlayerProfile getPlayerProfile() {
        return AudienceFragment.PlayerProfile.EMBEDDED;
    }

    /**
     * Ignored until the player is prepared; after that it records the choice in playWhenReady and
     * then plays or pauses.
     */
    public void setPlaying(Boolean isContinue) {
        if (!player.isPrepared()) {
            return;
        }
        Log.verbose(TAG, "livePlay play: " + isContinue);
        playWhenReady = isContinue;
        if (isContinue) {
            player.play();
        } else {
            player.pause();
        }
    }

    @Override
    public void onVideoFrameUpdated() {
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.debug(TAG, "onRenderedFirstFrame");
        // The first rendered frame hides the preview image, except on multiple cards, which keep
        // it.
        if (videoArea != null && previewHolder != null && !multipleCard) {
            previewHolder.hidePreview();
        }
    }

    /**
     * Saves the current position for the replay store, then forwards the click to the fragment's
     * root view. A position not below durationMillis is saved as 0, and any failure is only
     * logged.
     */
    public final void onCoverClicked() {
        try {
            View v = getView();
            if (v != null) {
                if (playbackReporter != null && roomInfo != null && roomInfo.live != null) {
                    long position = 0;
                    if (player != null && player.getPlayer() != null)
                        position = player.getPlayer().getPosition();
                    playbackReporter.saveStartPosition(roomInfo.live.liveId, (position < durationMillis ? position : 0));
                }
                v.performClick();
            }
        } catch (Throwable e) {
            Log.debug(TAG, "" + e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        if (view == null) {
            return;
        }

        liveTagView = view.findViewById(ViewIds.core_player_live_tag);
        replayTagView = view.findViewById(ViewIds.core_player_replay_tag);

        coverImage = view.findViewById(ViewIds.banner_cover);
        hostNameView = view.findViewById(ViewIds.live_caster_name);
        titleView = view.findViewById(ViewIds.live_title);
        avatarView = view.findViewById(ViewIds.avatar);
        hostTitleView = view.findViewById(ViewIds.hostTitle);

        replayInfoContainer = view.findViewById(ViewIds.replay_info_container);
        replayWatchView = view.findViewById(ViewIds.replay_info_item_watch);
        replayLikeView = view.findViewById(ViewIds.replay_info_item_like);

        liveInfoContainer = view.findViewById(ViewIds.live_info_container);
        liveWatchView = view.findViewById(ViewIds.live_item_watch);
        liveLikeView = view.findViewById(ViewIds.live_item_like);

        // Local cover URIs go through bitmapCache, which onCreate already filled for the same URI;
        // other URIs go straight to the ImageView.
        if (isLocalUri(coverUri)) {
            Bitmap b = bitmapCache.getBitmap(coverUri);
            coverImage.setImageBitmap(b);
        } else {
            coverImage.setImageURI(coverUri);
        }

        playerView = view.findViewById(ViewIds.live_player_view);

        coverView = view.findViewById(ViewIds.live_preview_cover);
        if (coverView != null) {
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCoverClicked();
                }
            });
        }

        videoArea = view.findViewById(ViewIds.live_video_area);
        if (videoArea != null && coverView != null && !disableLive) {
            // The bundled placeholder becomes the background only when the launcher cover did not
            // come back at once.
            Drawable cover = coverLoader.loadLauncherCover(liveCard);
            if (cover == null) {
                if (liveCard) {
                    Bitmap b = bitmapCache.get(PLACEHOLDER_URI);
                    // Crops a band from the placeholder that is width / 1.78 tall and starts 20%
                    // down. A 1080 × 1920 bitmap gives 606 rows from row 384; createBitmap needs
                    // 0.2 × height + width / 1.78 to fit within the height.
                    int bannerHeight = (int) (b.getWidth() / 1.78);
                    int topPosition = (int) (b.getHeight() * 0.2);
                    b = Bitmap.createBitmap(b, 0, topPosition, b.getWidth(), bannerHeight);
                    coverView.setBackground(new BitmapDrawable(DaltaRexConfig.getAppContext().getResources(), b));
                } else {
                    coverView.setBackground(new BitmapDrawable(DaltaRexConfig.getAppContext().getResources(),
                            bitmapCache.get(PLACEHOLDER_URI)));
                }
            }
            // The preview starts from its own drawable built from the cover background; mutate
            // keeps later changes to one drawable from reaching the other.
            Drawable.ConstantState state = coverView.getBackground().getConstantState();
            if (state != null) {
                previewHolder = new PreviewHolder((ImageView) view.findViewById(ViewIds.live_preview),
                        state.newDrawable().mutate(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onCoverClicked();
                            }
                        });
            }
        }

        videoFrame = view.findViewById(ViewIds.video_frame);
        if (videoFrame != null) {
            videoFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCoverClicked();
                }
            });
        }

        // The player draws into videoFrame, which is cast to AspectRatioFrameLayout, so the
        // layout's video_frame must be that type.
        player = LivePlayer.create(getActivity(),
                (AspectRatioFrameLayout) videoFrame,
                PromotionLiveBannerFragment.this,
                false, LoggerFactory.createPlayerLogger()
        );

        player.setStatusView(view.findViewById(ViewIds.status_view),
                DaltaRexPrefs.isDeveloperShowPlayerStatusView());

        if (liveCard) player.setCropMode(LivePlayer.CropMode.LIVE_CARD_MODE);

        // A room set before the view existed is played directly: a started room as live, anything
        // else as a replay with a computed seek point. A roomInfo without a live id plays nothing.
        if (roomInfo != null) {
            if (hasLiveRoom()) {
                playerStarted = true;
                if (LiveUtils.isStarted(roomInfo.live)) {
                    liveTagView.setVisibility(View.VISIBLE);
                    showLiveInfo(roomInfo.live);
                } else {
                    showReplayInfo(roomInfo.live);
                    updateSeekPosition(roomInfo.live);
                }
                startPlayer();
            }
        } else {
            // With no room yet, the banner list decides what to play.
            if (!disableLive) {
                loadBanners();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the mode flags and the default cover; a local cover is decoded now so that
        // onActivityCreated can take it from the cache. Without arguments every flag stays false.
        if (getArguments() != null) {
            disableLive = getArguments().getBoolean("ARG_DISABLE_LIVE", false);
            liveCard = getArguments().getBoolean("ARG_LIVE_CARD", false);
            multipleCard = getArguments().getBoolean("ARG_IS_MULTIPLE_CARD", false);
            coverLoader.refresh(liveCard);
            coverUri = getArguments().getParcelable("ARG_DEFAULT_COVER");
            if (isLocalUri(coverUri)) {
                bitmapCache.get(coverUri);
            }
        }

        if (playbackReporter == null) {
            playbackReporter = new ReplayFragment.ReplayStatusStore(getActivity());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Live cards use their own layout. The listener sizes the video area on each global layout
        // until onDestroyView removes it.
        View view = inflater.inflate(
                liveCard ? LayoutIds.daltarex_fragment_live_card : LayoutIds.daltarex_fragment_live_promotion_banner,
                container,
                false
        );
        layoutListener = new LayoutListener(this);
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases cached bitmaps, drops a pending detection run and stops the detection thread.
        bitmapCache.evictAll();

        Handler h = detectHandler;
        if (h != null) {
            h.removeCallbacks(detectTask);
        }

        HandlerThread t = detectThread;
        if (t != null) {
            t.quit();
        }
    }

    @Override
    public void onDestroyView() {
        if (getView() != null) {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Recomputes the replay start point and saves whichever is further along, that point or the
     * player's current position.
     */
    public void reportPlayback() {
        if (playbackReporter != null && roomInfo != null && roomInfo.live != null) {
            updateSeekPosition(roomInfo.live);
            long position = player != null && player.getPlayer() != null ? player.getPlayer().getPosition() : 0;
            playbackReporter.saveStartPosition(roomInfo.live.liveId, Math.max(position, seekPosition));
        }
    }

    /**
     * Needs roomInfo.live to be set; the only caller checks hasLiveRoom first. When visible,
     * the room is fetched again and restarted only if it still has a playable replay or is a
     * started, promoted live.
     */
    public final void refreshForVisibility(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            stopPlayer();
            if (previewHolder != null && !multipleCard) {
                previewHolder.showPreview();
            }
        } else {
            long liveId = roomInfo.live.liveId;
            NetworkLive.getLiveInfo(liveId)
                    .chainTo(new PromisedTask.ResultTask<Live.GetLiveInfoResponse>() {
                        @Override
                        public void onResult(Live.GetLiveInfoResponse param) {
                            if (!HangupListeners.activityAlive(getActivity()).isAlive()) {
                                showPlayingView(false);
                                return;
                            }
                            // hasReplay also fails once the last playback state was 4, so a
                            // finished replay is not restarted. The stop before the start makes
                            // playback begin afresh.
                            if (hasReplay(param) || (NetworkLive.Status.fromValue(param.status) == NetworkLive.Status.Started
                                    && BooleanUtils.isTrue(param.isBannerPromote))) {
                                Log.debug(TAG, "re-startPlayer:" + liveId);
                                stopPlayer();
                                startPlayer();
                            } else {
                                stopPlayer();
                            }
                        }
                    });
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.debug(TAG, "setUserVisibleHint:" + isVisibleToUser);
        // Stored before the isAdded check so detectTask sees the change even while the fragment is
        // not added.
        userVisible = isVisibleToUser;

        super.setUserVisibleHint(isVisibleToUser);
        if (!isAdded()) {
            return;
        }
        // The first time a banner with no room becomes visible, the list is loaded. An existing
        // room with a player is stopped or refreshed, and any other case just shows the cover.
        if (!disableLive && !hasLiveRoom() && isVisibleToUser && !playerStarted) {
            showPlayingView(false);
            loadBanners();
        } else {
            if (player != null && hasLiveRoom()) {
                refreshForVisibility(isVisibleToUser);
            } else {
                showPlayingView(false);
            }
        }
    }

    @Override
    public void onPlayerReleased() {

    }

    @Override
    public void onLoadError(IOException e, int errorCount) {
        if (errorCount >= 3) {
            ListenableFuture<Object> onError = Futures.immediateFuture(null);
            FutureCallbacks.addCallbackOn(onError, emptyCallback, CallingThread.MAIN);
        }
    }

    @Override
    public void onPlayerPrepared() {

    }

    /**
     * A replay is playable when it has a URL and the last playback state was not 4.
     */
    public final boolean hasReplay(Live.GetLiveInfoResponse detail) {
        return detail != null
                && !TextUtils.isEmpty(detail.replayUrl)
                && playState != 4;//沒有播完才播放
    }

    /**
     * A live id of 0 counts as no room.
     */
    public final boolean hasLiveRoom() {
        return roomInfo != null && roomInfo.live != null && roomInfo.live.liveId != 0;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        super.onPlaybackStateChanged(playbackState);
        // In states 2 and 3 the screen stays on only while the preview image is hidden; in other
        // states it may turn off.
        if (playbackState == 2 || playbackState == 3) {
            setKeepScreenOn(!previewHolder.isPreviewVisible());
        } else {
            setKeepScreenOn(false);
        }
        // On state 4 the saved start position for the room is cleared and the player rewinds to 0.
        if (playbackState == 4) {
            if (roomInfo != null && roomInfo.live != null) {
                if (playbackReporter != null) {
                    playbackReporter.clearStartPosition(roomInfo.live.liveId);
                }
                player.getPlayer().seekTo(0);
            }
        } else if (playbackState == 3) {
            // The first state 3 after a replay is chosen only applies the pending seek. The
            // playing view and face detection start on a later state 3, once no seek is pending
            // and the player is playing.
            if (seekPosition != startPosition) {
                player.getPlayer().seekTo((int) seekPosition);
                seekPosition = startPosition;
            } else if (player.getPlayer().isPlaying()) {
                startFaceDetection();
                showPlayingView(true);
            }
        }
        // Recorded after handling, so hasReplay sees the most recent state.
        playState = playbackState;
    }


    @Override
    public void onPlayerReset() {
    }

    /**
     * The first call creates the detection thread and schedules the first run; later calls resume
     * only if runs remain and no chain is active. Each chain starts one full interval after the
     * call.
     */
    public final void startFaceDetection() {
        synchronized (detectLock) {
            if (detectCount == 0 && !detecting) {
                if (detectThread == null) {
                    detectThread = new HandlerThread("detectFace");
                    detectThread.start();
                    detectHandler = new Handler(detectThread.getLooper());
                }
                detectHandler.postDelayed(detectTask, detectIntervalMillis);
            } else if (detectCount < maxDetectRuns && !detecting) {
                detectHandler.postDelayed(detectTask, detectIntervalMillis);
            }
        }
    }

    /**
     * Switches between the player and the cover on the UI thread; hiding the player also retries
     * the launcher cover unless live is disabled.
     */
    public final void showPlayingView(final boolean playing) {
        Log.debug(TAG, "showLivePlayingView:" + playing);
        PfCommons.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    playerView.setVisibility(View.VISIBLE);
                    coverView.setVisibility(View.INVISIBLE);
                } else {
                    playerView.setVisibility(View.INVISIBLE);
                    coverView.setVisibility(View.VISIBLE);
                    if (!disableLive) {
                        coverLoader.refresh(liveCard);
                    }
                }
            }
        });
    }

    /**
     * Only content and file URIs count as local, and a null URI does not.
     */
    public static boolean isLocalUri(@Nullable Uri uri) {
        return uri != null && (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                || ContentResolver.SCHEME_FILE.equals(uri.getScheme()));
    }

    /**
     * Wraps the optional preview ImageView: each method does nothing on a null view, except
     * loadPreview, which fails at once.
     */
    public static final class PreviewHolder {
        public final ImageView imageView;

        public PreviewHolder(ImageView imageView, Drawable initPreviewCache, View.OnClickListener onClickListener) {
            this.imageView = imageView;
            if (imageView != null) {
                imageView.setOnClickListener(onClickListener);
                imageView.setBackground(initPreviewCache);
            }
        }

        /**
         * A missing view gives an already failed future, which ResultCallback turns into
         * updateCoverState(false).
         */
        public ListenableFuture<Boolean> loadPreview(long liveId) {
            if (imageView == null) {
                return Futures.immediateFailedFuture(new RuntimeException("no target ImageView"));
            } else {
                return LivePreviewImageManager.loadInto(liveId,
                        imageView, 1.78);
            }
        }

        public void hidePreview() {
            if (imageView == null) {
                return;
            }
            imageView.setVisibility(View.GONE);
        }

        public void showPreview() {
            if (imageView == null) {
                return;
            }
            imageView.setVisibility(View.VISIBLE);
        }

        public boolean isPreviewVisible() {
            return imageView != null && imageView.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Resizes the video area when the root's measured height changes, and holds the fragment
     * weakly so that the listener does not keep it alive.
     */
    public static final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public final WeakReference<PromotionLiveBannerFragment> fragmentRef;

        public LayoutListener(PromotionLiveBannerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * A changed height hides the video area and sets its new size; the next layout pass sees
         * the same height and shows it again. Cards fill the root. Banners subtract the title and
         * two margins, then use 0.75 of that height as width, so a 900 px root with a 318 px title
         * and 42 px margins gives 498 × 373.
         */
        public final void resizeBanner(PromotionLiveBannerFragment fragment) {
            if (!fragment.isVisible()) {
                return;
            }
            RelativeLayout.LayoutParams videoAreaLayoutParams = (RelativeLayout.LayoutParams) fragment.videoArea.getLayoutParams();

            if (fragment.getView() != null) {
                int height = fragment.getView().getMeasuredHeight();
                int width = fragment.getView().getMeasuredWidth();
                if (fragment.layoutHeight != height) {
                    fragment.videoArea.setVisibility(View.INVISIBLE);
                    fragment.layoutHeight = height;
                    int title_height = (int) fragment.getResources().getDimension(DimensionRes.f106dp);
                    int margin_height = (int) fragment.getResources().getDimension(DimensionRes.t14dp);

                    if (fragment.liveCard) {
                        videoAreaLayoutParams.height = height;
                        videoAreaLayoutParams.width = width;
                    } else {
                        videoAreaLayoutParams.height = height - (title_height + margin_height * 2);
                        videoAreaLayoutParams.width = (int) (videoAreaLayoutParams.height * 0.75);
                    }
                    fragment.videoArea.setLayoutParams(videoAreaLayoutParams);
                } else {
                    fragment.videoArea.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onGlobalLayout() {
            PromotionLiveBannerFragment fragment = fragmentRef.get();
            if (HangupListeners.isFragmentAlive(fragment)) {
                resizeBanner(fragment);
            }
        }
    }

    /**
     * Loads the remote launcher cover into coverView. coverChecked stays true while a load is
     * outstanding, which makes getLauncherGirlUrl report nothing, so refresh calls do not start a
     * second load; each Glide callback clears it.
     */
    public static final class CoverLoader {
        public final WeakReference<PromotionLiveBannerFragment> fragmentRef;
        /**
         * Used when the fragment is gone: it reports not alive, so loadCover returns null.
         */
        public final HangupListeners.ActivityHandle noCheck = new HangupListeners.ActivityHandle() {
            @Override
            public boolean isAlive() {
                return false;
            }
        };
        public boolean coverChecked;

        public CoverLoader(PromotionLiveBannerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        public final HangupListeners.ActivityHandle resolveChecker(Fragment fragment) {
            if (fragment != null) {
                return HangupListeners.allOf(
                        HangupListeners.fragmentAlive(fragment),
                        HangupListeners.activityAlive(fragment.getActivity())
                );
            } else {
                return noCheck;
            }
        }

        @Nullable
        public final Drawable loadCover(String url, boolean isBanner) {
            final PromotionLiveBannerFragment fragment = fragmentRef.get();
            if (!resolveChecker(fragment).isAlive()) {
                return null;
            }
            coverChecked = true;

            final Drawable[] defaultCoverRef = new Drawable[1];
            Glide.with(fragment)
                    .load(Uri.parse(url))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            try {
                                PromotionLiveBannerFragment fragment = fragmentRef.get();
                                if (isBanner) {
                                    Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                                    int bannerHeight = (int) (b.getWidth() / 1.78);
                                    int topPosition = (int) (b.getHeight() * 0.2);
                                    b = Bitmap.createBitmap(b, 0, topPosition, b.getWidth(), bannerHeight);
                                    drawable = new BitmapDrawable(DaltaRexConfig.getAppContext().getResources(), b);
                                }
                                defaultCoverRef[0] = drawable;
                                if (resolveChecker(fragment).isAlive()) {
                                    if (fragment.coverView != null) {
                                        fragment.coverView.setBackground(drawable);
                                    }
                                }
                            } catch (Throwable e) {
                                Log.error(TAG, "" + e);
                            } finally {
                                coverChecked = false;
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            coverChecked = false;
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            coverChecked = false;
                        }
                    });

            return defaultCoverRef[0];
        }

        @Nullable
        public Drawable loadLauncherCover(boolean isBanner) {
            Optional<String> urlOpt = getLauncherGirlUrl();
            if (urlOpt.isPresent()) {
                return loadCover(urlOpt.get(), isBanner);
            } else {
                return null;
            }
        }

        public final Optional<String> getLauncherGirlUrl() {
            Key.Init.Response res = NetworkManager.initResponse;
            // No init response, or a load already in flight, gives absent.
            if (res == null || coverChecked) {
                return Optional.absent();
            } else {
                String launcherGirlImg = res.misc.banner.launcherGirlImg;
                return TextUtils.isEmpty(launcherGirlImg) ? Optional.absent() : Optional.of(launcherGirlImg);
            }
        }

        public void refresh(boolean isBanner) {
            // The return value is dropped; the cover arrives through the Glide target.
            loadLauncherCover(isBanner);
        }
    }
}
