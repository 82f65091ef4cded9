/*
 * Runs one video consultation call by tying a PFRTCHandler to a local streaming controller and two
 * remote renderer views, agreeing on video profiles with the remote peer, and showing debug stats.
 * The constructor builds the handler; initialize() then registers the streaming listeners and
 * binds the remote panels. When the streaming filter reports its EGL context, StreamingListener
 * stores it and posts initPFRTCHandler, which gives the handler that context, the remote render
 * callbacks, the video source and the encoder. startCall needs the panels bound first, since
 * initRemoteRender dereferences them. Most methods return early while rtcHandler is null, so after
 * releaseHandler or destroy they do nothing.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.webrtc.voiceengine.WebRtcAudioEffects;
import app.appinfo.PfCommons;
import app.cpu.DebugFlags;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import com.torletro.beautycircle.utility.doserver.DoNetworkCall.CreateCallInfo;
import com.torletro.beautycircle.utility.doserver.DoNetworkCall.ExInfo;
import com.torletro.beautycircle.utility.doserver.DoNetworkCall.PreJoinCallInfo;
import com.torletro.clgpuimage.FrameRenderer;
import com.torletro.clrtc.AsyncCallback;
import com.torletro.clrtc.PFRTCHandler;
import com.torletro.clrtc.GestureListener;
import com.torletro.clrtc.rtc.RTCAudioManager;
import com.torletro.clrtc.util.DeviceCapability;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.google.common.collect.Sets;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.webrtc.EglBase;
import org.webrtc.MediaCodecPfVideoEncoder;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.TextureViewRenderer;
import org.webrtc.VideoRenderer;

public final class VideoConsultationCtrl {

    /**
     * Tag used for every log line and for the messages forwarded by sendLog.
     */
    private static final String TAG = "VideoConsultationCtrl";

    public final View rootView;
    /**
     * This and the other info views are null when no status panel was passed, so each use of them
     * checks for null.
     */
    public final TextView statInfoView;

    @Nullable
    public final View statusPanel;

    public final TextView qosInfoView;
    public final TextView bitrateInfoView;
    public final TextView aecInfoView;

    /**
     * Non-null from construction until releaseHandler; the methods that use it check for null
     * first, except filterLocalCaps and getVideoProfileSize.
     */
    @Nullable
    public PFRTCHandler rtcHandler;

    @Nullable
    public CreateCallInfo createCallInfo;

    @Nullable
    public PreJoinCallInfo preJoinCallInfo;

    @Nullable
    public EglBase.Context eglContext;

    /**
     * Supplies the local video source and encoder; getEncoder, getStreamingFilter and
     * getVideoRendererSink all read through it.
     */
    public final VideoConsultationStreamingCtrl streamingCtrl = new VideoConsultationStreamingCtrl();

    public final VideoConsultationStreamingFilter.EglContextListener streamingListener;

    /**
     * Kept even while there is no handler, so initPFRTCHandler can pass on the last device chosen.
     */
    @Nullable
    public RTCAudioManager.AudioDevice audioDevice;

    public TextureRemoteView textureRemoteView;

    public SurfaceRemoteView surfaceRemoteView;

    /**
     * Registered with the handler in initPFRTCHandler; pauseRendering and resumeRendering switch
     * its target view.
     */
    public final RemoteRenderCallbacks remoteRenderCallbacks = new RemoteRenderCallbacks();

    /**
     * Shared by every instance; its two callbacks only log the encoder error and do nothing else.
     */
    public static final VideoConsultationStreamingFilter.ErrorListener errorListener = new VideoConsultationStreamingFilter.ErrorListener() {
        @Override
        public void onCannotConfigureVideoEncoder(final Exception error) {
            log("cannotConfigureVideoEncoder: " + error);
        }

        @Override
        public void onCannotGetVideoOutputBuffer(final Exception error) {
            log("cannotGetVideoOutputBuffer: " + error);
        }
    };

    /**
     * Both profiles start at 0 and change only in handleRemoteExtraInfo; startCall and
     * startCallWithInfo pass them to the handler.
     */
    public int webcamVideoProfile;
    public int remoteVideoProfile;

    public VideoConsultationCtrl(final View rootView,
                                 @Nullable final PFRTCHandler.Listener selfListener,
                                 @Nullable final View statusPanel,
                                 final boolean validateServerCertificate) {
        this.rootView = rootView;
        // Created before createHandler runs, because the new PFRTCHandler receives this listener
        // and sends its events back through it.
        this.streamingListener = new StreamingListener(selfListener, this);
        this.statusPanel = statusPanel;
        if (statusPanel != null) {
            statInfoView = statusPanel.findViewById(R.id.stat_info);
            qosInfoView = statusPanel.findViewById(R.id.qos_info);
            bitrateInfoView = statusPanel.findViewById(R.id.set_bitrate_info);
            aecInfoView = statusPanel.findViewById(R.id.aec);
        } else {
            statInfoView = null;
            qosInfoView = null;
            bitrateInfoView = null;
            aecInfoView = null;
        }
        // Runs last so that aecInfoView is already assigned when createHandler writes the AEC
        // debug text.
        createHandler(validateServerCertificate);
    }

    /**
     * Relays streaming-filter events to the caller's listener and to the stat views. It holds both
     * only weakly, so each callback is skipped once its target has been collected.
     */
    public static class StreamingListener implements VideoConsultationStreamingFilter.EglContextListener {

        public final WeakReference<PFRTCHandler.Listener> handlerRef;
        public final WeakReference<VideoConsultationCtrl> ctrlRef;

        public StreamingListener(@Nullable final PFRTCHandler.Listener listener, final VideoConsultationCtrl ctrl) {
            this.handlerRef = new WeakReference<>(listener);
            this.ctrlRef = new WeakReference<>(ctrl);
        }

        @Override
        public void onLowBandwidth() {
            final PFRTCHandler.Listener listener = handlerRef.get();
            if (listener != null) {
                listener.onLowBandwidth();
            }
        }

        @Override
        public void onStatInfo(final Map<String, Integer> infos) {
            // The stat view is updated before the outside listener is told.
            final VideoConsultationCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.showStatInfoMap(infos);
            }

            final PFRTCHandler.Listener listener = handlerRef.get();
            if (listener != null) {
                listener.onStatInfo(infos);
            }
        }

        /**
         * The context is stored at once, but handler setup is posted through PfCommons.post. The
         * lambda captures the controller strongly until it runs.
         */
        @Override
        public void onEglContextCreated(final EglBase.Context eglContext) {
            final VideoConsultationCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.eglContext = eglContext;
            }
            PfCommons.post(() -> initHandlerFromContext(ctrl, eglContext));
        }

        private static void initHandlerFromContext(final VideoConsultationCtrl ctrl, final EglBase.Context eglContext) {
            if (ctrl != null) {
                ctrl.initPFRTCHandler(eglContext);
            }
        }

        @Override
        public void onQosInfo(final Map<String, Integer> infos) {
            final VideoConsultationCtrl ctrl = ctrlRef.get();
            if (ctrl != null) {
                ctrl.showQosInfoMap(infos);
            }

            final PFRTCHandler.Listener listener = handlerRef.get();
            if (listener != null) {
                listener.onQosInfo(infos);
            }
        }

        @Override
        public void onRtcError(final int errorCode, final String errorMsg) {
            final PFRTCHandler.Listener listener = handlerRef.get();
            if (listener != null) {
                listener.onRtcError(errorCode, errorMsg);
            }
        }

        @Override
        public void onStreamingReady() {
            final PFRTCHandler.Listener listener = handlerRef.get();
            if (listener != null) {
                listener.onStreamingReady();
            }
        }

        @Override
        public void onRtcReady(final String remotePeer, final String localPeer) {
            final PFRTCHandler.Listener listener = handlerRef.get();
            if (listener != null) {
                listener.onRtcReady(remotePeer, localPeer);
            }
        }
    }

    /**
     * Returns without effect after releaseHandler. It replays the stored audioDevice because
     * setAudioDevice may have run before the handler had its context.
     */
    public final void initPFRTCHandler(@NonNull final EglBase.Context eglContext) {
        if (rtcHandler == null) {
            return;
        }

        Log.verbose(TAG, "----initPFRTCHandler IN----");

        rtcHandler.setEglContext(eglContext);

        rtcHandler.addVideoRenderer(0, remoteRenderCallbacks);

        rtcHandler.setVideoSource(streamingCtrl);
        rtcHandler.nSetVideoEncoder(streamingCtrl.getEncoder());

        rtcHandler.notifyAudioDeviceChanged(audioDevice);
        Log.verbose(TAG, "----initPFRTCHandler OUT----");
    }

    /**
     * Each panel must hold its own rendererContainer and remoteRendererView children;
     * TextureRemoteView and SurfaceRemoteView look them up inside the panel they are given.
     */
    public final void initRemoteViewPanels() {
        textureRemoteView = new TextureRemoteView(findViewById(R.id.remoteViewPanel0));
        surfaceRemoteView = new SurfaceRemoteView(findViewById(R.id.remoteViewPanel1));
    }

    @MainThread
    public final void initRemoteRender() {
        if (rtcHandler == null) {
            return;
        }

        Log.verbose(TAG, "----initRemoteRender IN----");
        textureRemoteView.renderer.init(eglContext, null);
        textureRemoteView.renderer.setEnableHardwareScaler(true);
        textureRemoteView.renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        textureRemoteView.renderer.setVisibility(View.VISIBLE);
        surfaceRemoteView.renderer.init(eglContext, null);
        surfaceRemoteView.renderer.setEnableHardwareScaler(true);
        surfaceRemoteView.renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        surfaceRemoteView.renderer.setVisibility(View.VISIBLE);
        Log.verbose(TAG, "----initRemoteRender OUT----");
    }

    /**
     * Must run before streaming starts, or the EGL context callback that triggers initPFRTCHandler
     * has no listener to reach.
     */
    public final void registerListeners() {
        streamingCtrl.setErrorListener(errorListener);
        streamingCtrl.setListener(streamingListener);
    }

    public boolean isAudioActive() {
        return rtcHandler != null && rtcHandler.isWebcamEnabled();
    }

    public boolean isVideoActive() {
        return rtcHandler != null && rtcHandler.isMicrophoneEnabled();
    }

    public boolean isRenderingEnabled() {
        return remoteRenderCallbacks.isRenderingEnabled();
    }

    public void sendLog(final String text) {
        if (rtcHandler != null && !TextUtils.isEmpty(text)) {
            rtcHandler.logMessage(TAG, text);
        }
    }

    /**
     * The handler is told before the field is updated. The field is set even when there is no
     * handler, for later replay.
     */
    public void setAudioDevice(@Nullable final RTCAudioManager.AudioDevice audioDevice) {
        if (rtcHandler != null) {
            rtcHandler.notifyAudioDeviceChanged(audioDevice);
        }
        this.audioDevice = audioDevice;
    }

    public void pauseCall() {
        if (rtcHandler == null) {
            return;
        }

        rtcHandler.reInitPeerConnection();
    }

    /**
     * Clearing the field afterwards turns later calls on this controller into no-ops instead of
     * calls on a released handler.
     */
    public final void releaseHandler() {
        if (rtcHandler != null) {
            rtcHandler.release();
            rtcHandler = null;
        }
    }

    public void pauseRendering() {
        remoteRenderCallbacks.pause();
    }

    public void resumeRendering() {
        remoteRenderCallbacks.resume();
    }

    public void stopStreaming() {
        streamingCtrl.updateStreaming();
    }

    public void startStreaming() {
        streamingCtrl.startStreaming();
    }

    public void setAudioEnabled(final boolean enabled, @Nullable final AsyncCallback<Boolean, Void> callback) {
        if (rtcHandler == null) {
            return;
        }
        rtcHandler.setWebcamEnabled(enabled, callback);
    }

    public void setVideoEnabled(final boolean enabled, @Nullable final AsyncCallback<Boolean, Void> callback) {
        if (rtcHandler == null) {
            return;
        }
        rtcHandler.setMicrophoneEnabled(enabled, callback);
    }

    public final void showQosInfoMap(final Map<String, Integer> infos) {
        showStatInfo(qosInfoView, infos);
    }

    public final void showStatInfoMap(final Map<String, Integer> infos) {
        showStatInfo(statInfoView, infos);
    }

    /**
     * Does nothing for a null view or a null or empty map. The status panel is shown only when
     * debug flags are on, and the bitrate view gets the encoder bitrates and its config, separated
     * by a newline.
     */
    public final void showStatInfo(final TextView infoView, final Map<String, Integer> infos) {
        if (infoView != null && infos != null && !infos.isEmpty()) {
            if (DebugFlags.isEnabled() && statusPanel != null) {
                statusPanel.setVisibility(View.VISIBLE);
            }
            infoView.setText(PFRTCHandler.formatStats(infos));
            if (getEncoder() != null && bitrateInfoView != null) {
                bitrateInfoView.setText(getEncoder().getBitratesString() + '\n' + getEncoder().getEncoderConfigString());
            }
        }
    }

    public final void releaseRenderers() {
        if (textureRemoteView != null) {
            textureRemoteView.release();
        }
        if (surfaceRemoteView != null) {
            surfaceRemoteView.release();
        }
    }

    /**
     * initRemoteRender runs before prepareMeeting, so remote frames arriving afterwards have
     * initialized renderers.
     */
    public void startCall(final String myPeerId, final String meetingId, final boolean isCreator) {
        if (rtcHandler == null) {
            return;
        }

        initRemoteRender();

        rtcHandler.prepareMeeting(myPeerId, meetingId, isCreator, webcamVideoProfile, remoteVideoProfile);
    }

    /**
     * Rejoins with the stored info; createCallInfo takes precedence when both are set.
     */
    public void startCallWithInfo() {
        if (rtcHandler == null) {
            return;
        }

        if (createCallInfo != null) {
            setCreateCallInfo(createCallInfo);
        } else if (preJoinCallInfo != null) {
            setPreJoinCallInfo(preJoinCallInfo);
        }
        rtcHandler.updateDownloadCount(1, 1, remoteVideoProfile);
    }

    /**
     * Only acts when a camera controller exists and the remote side sent both capability lists.
     * Otherwise it logs the current profiles and completes at once.
     */
    public io.reactivex.Completable handleRemoteExtraInfo(@Nullable final VideoConsultationCameraCtrl cameraCtrl, @Nullable ExInfo remoteExtraInfo, final ExInfo localExtraInfo) {
        if (cameraCtrl != null &&
                remoteExtraInfo != null &&
                !CollectionUtils.isEmpty(remoteExtraInfo.getEncodeCaps()) &&
                !CollectionUtils.isEmpty(remoteExtraInfo.getDecodeCaps())) {
            VideoConsultationUtility.Logger2.logInfo(TAG, "remoteExtraInfo: Decode"+ remoteExtraInfo.getDecodeCaps()+", Encode"+remoteExtraInfo.getEncodeCaps());
            // decide webcamVideoProfile and remoteVideoProfile
            int webcamVideoProfile = maxReceivableProfile(localExtraInfo, remoteExtraInfo);
            if (webcamVideoProfile > 0) {
                final int[] videoSize = getVideoProfileSize(webcamVideoProfile);
                // The streaming resolution is applied before the no-change check, so it is
                // re-applied even when the profiles stay the same.
                streamingCtrl.setResolution(videoSize[0], videoSize[1]);
            }

            int remoteVideoProfile = maxSendableProfile(localExtraInfo, remoteExtraInfo);

            // When neither profile changed, the handler and camera are left alone and an
            // already-completed Completable is returned.
            final boolean noChanged = this.webcamVideoProfile == webcamVideoProfile && this.remoteVideoProfile == remoteVideoProfile;
            if (noChanged) {
                VideoConsultationUtility.Logger2.logInfo(TAG, "webcamVideoProfile:" + this.webcamVideoProfile + ", remoteVideoProfile:" + this.remoteVideoProfile);
                return io.reactivex.Completable.complete();
            }

            this.webcamVideoProfile = webcamVideoProfile;
            this.remoteVideoProfile = remoteVideoProfile;

            rtcHandler.setWebcamProfile(this.webcamVideoProfile);
            VideoConsultationUtility.Logger2.logInfo(TAG, "webcamVideoProfile:" + this.webcamVideoProfile + ", remoteVideoProfile:" + this.remoteVideoProfile);

            // Only a positive profile resizes the camera. The returned Completable is the camera
            // change, so callers can wait for it.
            int profile = this.webcamVideoProfile;
            if (profile > 0) {
                final int[] videoSize = getVideoProfileSize(profile);
                return cameraCtrl.changeVideoSize(videoSize[0], videoSize[1]);
            }
            return io.reactivex.Completable.complete();
        }
        VideoConsultationUtility.Logger2.logInfo(TAG, "webcamVideoProfile:" + webcamVideoProfile + ", remoteVideoProfile:" + remoteVideoProfile);
        return io.reactivex.Completable.complete();
    }

    /**
     * Picks the highest profile the remote side can encode and we can decode, or 0 (no
     * profile) when the two sets share nothing.
     */
    public static int maxSendableProfile(ExInfo local, ExInfo remote) {
        // immutableCopy snapshots the intersection view; Collections.max then picks the largest
        // shared value.
        Set<Integer> common = Sets.intersection(
                new HashSet<>(remote.getEncodeCaps()),
                new HashSet<>(local.getDecodeCaps())).immutableCopy();
        return common.isEmpty() ? 0 : Collections.max(common);
    }

    /**
     * Picks the highest profile the remote side can decode and we can encode, or 0 (no
     * profile) when the two sets share nothing.
     */
    public static int maxReceivableProfile(ExInfo local, ExInfo remote) {
        Set<Integer> common = Sets.intersection(
                new HashSet<>(remote.getDecodeCaps()),
                new HashSet<>(local.getEncodeCaps())).immutableCopy();
        return common.isEmpty() ? 0 : Collections.max(common);
    }

    /**
     * Any existing handler is released before being replaced. Called from the constructor, it just
     * creates the first one.
     */
    public final void createHandler(boolean validateServerCertificate) {
        if (rtcHandler != null) {
            rtcHandler.release();
        }
        DeviceCapability.Capability capability = DeviceCapability.getCapability();

        // Software AEC is forced when the device capability asks for it or the blacklist was set
        // manually.
        final boolean isSwitchAec = capability.needsSoftwareAec() || GestureListener.isBlacklistSetManually();
        // 48000 Hz unless the device needs a low rate or the rate was set manually, in which case
        // 16000 Hz is used.
        int sampleRateHz = 48000;
        if (capability.needsLowSampleRate() || GestureListener.isSamplingRateSetManually()) {
            sampleRateHz = 16000;
        }

        final Context context = PfCommons.getAppContext();
        rtcHandler = new PFRTCHandler(context, streamingListener, sampleRateHz, isSwitchAec, validateServerCertificate);

        // Debug-only readout of the AEC choice and sample rate; skipped when there is no status
        // panel.
        if (aecInfoView != null && DebugFlags.isEnabled()) {
            String info = "Force SW AEC:" + isSwitchAec + "\n";
            info += "Support HW AEC:" + WebRtcAudioEffects.isAcousticEchoCancelerSupported() + "\n";
            info += "sampleRateHz:" + sampleRateHz;
            aecInfoView.setText(info);
        }
    }

    /**
     * Renderers are released before the handler.
     */
    public void destroy() {
        releaseRenderers();
        releaseHandler();
    }

    /**
     * With no camera controller it yields a 0x0 point, which filterLocalCaps treats as an unknown
     * size and answers with default encode caps.
     */
    public io.reactivex.Single<Point> getLocalPreviewSize(final @Nullable VideoConsultationCameraCtrl cameraCtrl) {
        if (cameraCtrl != null) {
            return cameraCtrl.getPreviewSize();
        }
        return io.reactivex.Single.just(new Point(0, 0));
    }

    /**
     * Fills empty local video caps; encode profiles larger than the preview size are dropped.
     */
    public synchronized ExInfo filterLocalCaps(@NonNull Point localPreviewSize, @NonNull final ExInfo localVideoCaps) {
        // Caps already present in both lists are returned unchanged; the lists are rebuilt only
        // when either one is empty.
        if (CollectionUtils.isEmpty(localVideoCaps.getDecodeCaps()) ||
                CollectionUtils.isEmpty(localVideoCaps.getEncodeCaps())) {
            final boolean requireHD = TestConfigHelper.getInstance().isPriraLinRequestHd();
            final boolean provideHD = TestConfigHelper.getInstance().isPriraLinProvideHd();

            // Each list falls back to the shared default when its HD test flag is off.
            List<Integer> decodeCaps = requireHD ? rtcHandler.getWebcamDecodeProfiles() : PFRTCHandler.DEFAULT_VIDEO_CAPS;
            List<Integer> encodeCaps = provideHD ? rtcHandler.getWebcamEncodeProfiles() : PFRTCHandler.DEFAULT_VIDEO_CAPS;
            VideoConsultationUtility.Logger2.logInfo(TAG, "requireHD:" + requireHD + ", provideHD:" + provideHD);
            VideoConsultationUtility.Logger2.logInfo(TAG, "native localVideoCaps: Decode"+decodeCaps+", Encode"+encodeCaps);
            List<Integer> filteredEncodeCaps = new ArrayList<>();
            // The identity comparison spots that the default list was picked. For example, a
            // 1280x720 preview (921600 pixels) keeps a profile of 640x480 (307200) but drops one
            // of 1920x1080 (2073600).
            if (encodeCaps != PFRTCHandler.DEFAULT_VIDEO_CAPS && localPreviewSize.x != 0 && localPreviewSize.y != 0) {
                for (Integer cap : encodeCaps) {
                    final int[] size = getVideoProfileSize(cap);
                    if (localPreviewSize.x * localPreviewSize.y >= size[0] * size[1]) {
                        filteredEncodeCaps.add(cap);
                    }
                }
            } else {
                filteredEncodeCaps = PFRTCHandler.DEFAULT_VIDEO_CAPS;
            }

            localVideoCaps.setEncodeCaps(filteredEncodeCaps);
            localVideoCaps.setDecodeCaps(decodeCaps);
            VideoConsultationUtility.Logger2.logInfo(TAG, "filtered localVideoCaps: Decode"+localVideoCaps.getDecodeCaps()+", Encode"+localVideoCaps.getEncodeCaps());
        }

        return localVideoCaps;
    }

    /**
     * When there is no handler the info is not stored either, so startCallWithInfo cannot replay
     * it later.
     */
    public void setCreateCallInfo(@NonNull final CreateCallInfo createCallInfo) {
        if (rtcHandler == null) {
            return;
        }

        this.createCallInfo = createCallInfo;

        rtcHandler.joinMeeting(
                createCallInfo.getMeetingId(),
                createCallInfo.getPeerId(),
                createCallInfo.getServerUrl(),
                createCallInfo.getToken(),
                createCallInfo.getIceServers());
    }

    public void setPreJoinCallInfo(@NonNull final PreJoinCallInfo preJoinCallInfo) {
        if (rtcHandler == null) {
            return;
        }

        this.preJoinCallInfo = preJoinCallInfo;

        rtcHandler.joinMeeting(
                preJoinCallInfo.getMeetingId(),
                preJoinCallInfo.getPeerId(),
                preJoinCallInfo.getServerUrl(),
                preJoinCallInfo.getToken(),
                preJoinCallInfo.getIceServers());
    }

    public void resumeVideo() {
        if (rtcHandler == null) {
            return;
        }

        rtcHandler.leaveMeeting();
    }

    public void initialize() {
        registerListeners();

        initRemoteViewPanels();
    }

    /**
     * Sends remote frames to the texture renderer, or to the surface renderer while paused.
     */
    public final class RemoteRenderCallbacks implements VideoRenderer.Callbacks {
        /**
         * Volatile because renderFrame reads it on the frame-delivery path, while pause and resume
         * may flip it from another thread.
         */
        public volatile boolean renderingEnabled = true;

        @Override
        public void renderFrame(final VideoRenderer.I420Frame frame) {
            if (renderingEnabled) {
                // Both views must have been bound by initRemoteViewPanels before the first frame
                // arrives.
                textureRemoteView.renderer.renderFrame(frame);
            } else {
                surfaceRemoteView.renderer.renderFrame(frame);
            }
        }

        public boolean isRenderingEnabled() {
            return renderingEnabled;
        }

        public void pause() {
            renderingEnabled = false;
        }

        public void resume() {
            renderingEnabled = true;
        }
    }

    public static final class SurfaceRemoteView {
        public final FrameLayout viewPanel;
        public final ViewGroup rendererContainer;
        public final SurfaceViewRenderer renderer;

        public SurfaceRemoteView(FrameLayout viewPanel) {
            this.viewPanel = viewPanel;
            rendererContainer = viewPanel.findViewById(R.id.rendererContainer);
            renderer = viewPanel.findViewById(R.id.remoteRendererView);
            // Keeps this SurfaceView from being placed in the media-overlay layer above other
            // video surfaces.
            renderer.setZOrderMediaOverlay(false);
        }

        public void release() {
            renderer.release();
        }
    }

    public static final class TextureRemoteView {
        public final FrameLayout viewPanel;
        public final ViewGroup rendererContainer;
        public final TextureViewRenderer renderer;

        public TextureRemoteView(FrameLayout viewPanel) {
            this.viewPanel = viewPanel;
            rendererContainer = viewPanel.findViewById(R.id.rendererContainer);
            renderer = viewPanel.findViewById(R.id.remoteRendererView);
        }

        public void release() {
            renderer.release();
        }
    }

    @Nullable
    public FrameRenderer.Sink<? super FrameRenderer.Frame> getVideoRendererSink() {
        return streamingCtrl.getStreamSink();
    }

    @Nullable
    public MediaCodecPfVideoEncoder getEncoder() {
        return streamingCtrl.getEncoder();
    }

    @Nullable
    public VideoConsultationStreamingFilter getStreamingFilter() {
        return streamingCtrl.getStreamingFilter();
    }

    /**
     * Callers read the result as width at index 0 and height at index 1. It needs a live
     * rtcHandler, because there is no null check here.
     */
    public int[] getVideoProfileSize(final int profileHeight) {
        return rtcHandler.getWebcamResolution(profileHeight);
    }

    /**
     * The return type is inferred at each call site, so a wrong view type shows up as a
     * ClassCastException where the result is assigned.
     */
    public final <V extends View> V findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public static void log(final String message) {
        Log.debug(TAG, message);
    }
}
