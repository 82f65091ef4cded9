/*
 * Wraps one native RTC client handle for a call. Public methods run on the caller's thread, most
 * native operations are posted to a private worker thread, and native callbacks and results are
 * posted back to the main Handler for a weakly held Listener. The constructor clears the audio
 * record directory, starts the worker, creates the native client, queues audio settings and
 * subscribes to two readiness subjects. release tears down in order: leave, audio manager, then on
 * the worker the native release, quitting the worker looper, closing the logger and uploading any
 * recorded .opus file.
 */
package com.torletro.clrtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils;

import com.torletro.beautycircle.utility.doserver.DoNetworkFile;
import com.torletro.beautycircle.utility.doserver.Logger;
import com.torletro.clrtc.rtc.RTCAudioManager;
import org.webrtc.voiceengine.WebRtcAudioEffects;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioUtils;
import com.pf.common.utility.Log;

import app.util.FileUtils2;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.webrtc.EglBase;
import org.webrtc.MediaCodecPfVideoEncoder;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

import app.preferences.OneOnOnePreferenceHelper;

import app.reflect.FieldReader;

import io.reactivex.Observable;

public class PFRTCHandler implements PFRTCNativeCallback, RTCAudioManager.AudioManagerEvents {

    private static final String TAG = "PFRTCHandler";

    /**
     * Checks against the application context from PfCommons, not the Context given to the
     * constructor.
     */
    public static boolean hasPermission(String permission) {
        return PfCommons.getAppContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Keep
    private final long nativePfRTCClient;

    /**
     * A single worker thread, so native calls posted here run one at a time in submission order.
     */
    public final HandlerThread workerThread;
    public final Handler workerHandler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by setEglContext; joinMeeting reads it to decide whether streaming can start at once.
     */
    public EglBase.Context eglContext;

    /**
     * Held weakly so this handler does not keep the listener alive; every notify path checks for
     * null first.
     */
    public final WeakReference<Listener> listenerRef;

    public final HashSet<SurfaceViewRenderer> surfaceRenderers = new HashSet<>();
    /**
     * Guarded by its own monitor, since addVideoRenderer runs on callers' threads and
     * disposeRenderers on the worker.
     */
    public final HashSet<VideoRenderer> videoRenderers = new HashSet<>();
    public VideoRenderer localRenderer;

    public final Logger logger;
    public String audioFileName;
    public String accessToken;
    public boolean useHttps;
    public final File logDir = Logger.getLogDirectory();
    /**
     * Recording output goes to logDir/temp; the constructor wipes and recreates it, and
     * uploadAudioRecording copies the chosen file up into logDir.
     */
    public final File audioRecordDir = new File(logDir, "temp");
    public final RTCAudioManager audioManager;

    public VideoEncoderSource videoSource = null;

    /**
     * Readiness signals consumed by subscribeStates. A PublishSubject does not replay, so a value
     * emitted while no subscription is live is lost.
     */
    public final PublishSubject<Boolean> micEnabledSubject = PublishSubject.create();
    public final PublishSubject<Boolean> webcamEnabledSubject = PublishSubject.create();
    public io.reactivex.disposables.Disposable subscription;

    public PFRTCHandler(Context context, Listener listener, int samplingRate, boolean aecForceBuiltin, boolean audioRecord) {
        // Each instance starts with an empty recording directory, so only this session's files are
        // seen at upload.
        if (audioRecordDir.exists()) FileUtils2.deleteRecursively(audioRecordDir);
        audioRecordDir.mkdirs();

        workerThread = new HandlerThread("PFRTCHandler_worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        logger = Logger.create(context, 1);
        listenerRef = new WeakReference<>(listener);

        Log.debug(TAG, "audio record path=" + audioRecordDir.getAbsolutePath() + ", enableRecord=" + audioRecord);
        // The path gets a trailing slash; nEnableRecording then sets the same record flag on the
        // client object created here.
        nativePfRTCClient = nCreatePfRTCClient(context, logger, audioRecordDir.getAbsolutePath() + "/", audioRecord);
        nEnableRecording(audioRecord);

        audioManager = new RTCAudioManager(context, mainHandler, this);
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);

        WebRtcAudioUtils.setDefaultSampleRateHz(samplingRate);
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(aecForceBuiltin);

        // Both settings are only queued on the worker here, so their native calls run after the
        // constructor returns.
        setPinkNoiseEnabled(GestureListener.isPinkNoiseEnabled(), GestureListener.getPinkNoiseLevel(), GestureListener.getPinkNoiseDelay());
        setPoorConnectionAudioHint(GestureListener.isPoorConnectionAudioHintEnabled(), GestureListener.getPoorConnectionAudioHintVolumeGain());

        logDeviceInfo();

        // Subscribes last, once the worker and native client exist, because streaming may be
        // posted as soon as both subjects emit.
        subscribeStates();
    }

    public void addVideoRenderer(int width, VideoRenderer.Callbacks callbacks) {
        final VideoRenderer renderer = new VideoRenderer(callbacks);
        synchronized (videoRenderers) {
            videoRenderers.add(renderer);
        }

        // Reads the renderer's nativeVideoRenderer field by reflection and passes it on together
        // with width.
        nAddVideoRenderer(width, FieldReader.readLongField(VideoRenderer.class, renderer, "nativeVideoRenderer"));
    }

    public List<Integer> getWebcamDecodeProfiles() {
        // Parses the JSON array string from native into a read-only list; malformed JSON yields
        // defaultProfiles, the single value 0.
        return Collections.unmodifiableList(parseIntList(nGetWebcamDecodeProfileList()));
    }

    public List<Integer> getWebcamEncodeProfiles() {
        return Collections.unmodifiableList(parseIntList(nGetWebcamEncodeProfileList()));
    }

    public int[] getWebcamResolution(int profile) {
        return nGetWebcamResolution(profile);
    }

    public boolean isMicrophoneEnabled() {
        return nIsMicrophoneEnabled();
    }

    public boolean isWebcamEnabled() {
        return nIsWebcamEnabled();
    }

    @Override
    public void OnLowBandwidth() {
        logger.warn(TAG, "onLowBandwidth");
        mainHandler.post(this::notifyLowBandwidth);
    }

    @Override
    public void OnRtcError(final int err, final String msg) {
        logger.warn(TAG, "onRtcError:" + msg + "(" + err + ")");
        mainHandler.post(new Runnable() {
            public void run() {
                // The listener is fetched inside the Runnable, so one collected between post and
                // run is skipped.
                Listener listener = listenerRef.get();
                if (listener != null) {
                    listener.onRtcError(err, msg);
                }
            }
        });
    }

    @Override
    public void OnQosInfo(final Map<String, Integer> stats) {
        mainHandler.post(() -> notifyQosInfo(stats));
    }

    @Override
    public void OnRtcReady(String roomId, String userId) {
        logger.info(TAG, "onRtcReady: [" + roomId + "], [" + userId + "]");
        mainHandler.post(() -> notifyRtcReady(roomId, userId));
    }

    @Override
    public void OnStatInfo(final Map<String, Integer> stats) {
        mainHandler.post(() -> notifyStatInfo(stats));
    }

    @Override
    public void OnStreamingReady() {
        logger.info(TAG, "onStreamingReady");
        mainHandler.post(this::notifyStreamingReady);
    }

    @Override
    public void onVolumeChanged(int volume) {
        logger.info(TAG, "onVolumeChanged:" + volume);
        // Volume changes go to the worker so nSetSystemVolume is serialised with the other native
        // calls.
        workerHandler.post(() -> applyVolume(volume));
    }

    public void leaveMeeting() {
        logger.info(TAG, "leaveMeeting");
        // The video source and subscription are dropped at once on the calling thread, while the
        // native leave and renderer disposal wait behind work already queued on the worker.
        disposeVideoSource();
        surfaceRenderers.clear();
        disposeSubscription();
        workerHandler.post(new Runnable() {
            public void run() {
                nLeaveEvent();
                // Runs after nLeaveEvent in the same task, so renderers are disposed only once the
                // leave call has returned.
                disposeRenderers();
                logger.info(TAG, " > leaveMeeting successfully");
            }
        });
    }

    @WorkerThread
    public final void disposeRenderers() {
        // Shares the lock with addVideoRenderer, so a concurrent add lands either before this
        // disposal or after the clear.
        synchronized (videoRenderers) {
            if (!videoRenderers.isEmpty()) {
                for (VideoRenderer renderer : videoRenderers) {
                    renderer.dispose();
                }
                videoRenderers.clear();
            }
        }

        // The null check and reset make a second call a no-op.
        if (localRenderer != null) {
            localRenderer.dispose();
            localRenderer = null;
        }
    }

    public void notifyAudioDeviceChanged(final RTCAudioManager.AudioDevice device) {
        logger.info(TAG, "notifyAudioDeviceChanged:" + device);
        // A null device makes the audio manager re-evaluate through onChange(true) instead of
        // switching to a named device.
        if (device != null) {
            audioManager.onAudioDeviceChanged(device);
        } else {
            audioManager.onChange(true);
        }
    }

    public void prepareMeeting(String filename, String accessToken, boolean useHttps, int logMask, int size) {
        // The file name, token and scheme are kept for uploadAudioRecording, which runs at
        // release.
        this.audioFileName = filename;
        this.accessToken = accessToken;
        this.useHttps = useHttps;

        // Queued with id 1 and tag 1, carrying the size argument.
        updateDownloadCount(1, 1, size);

        // No callback is passed, so a denied permission here is only logged.
        setMicrophoneEnabled(true, null);
        setWebcamEnabled(true, null);
    }

    public void joinMeeting(String roomID, int[] profiles, String userID, String userName, int logMask) {
        // The join is posted before any streaming start, so on the single worker nSetJoinResult
        // runs ahead of nStartStreaming.
        workerHandler.post(() -> applyJoinResult(roomID, profiles, userID, userName, logMask));
        // With an EGL context already set, streaming starts directly; otherwise the join signal is
        // emitted and the subscription starts streaming once setEglContext has emitted too.
        if (eglContext != null) {
            startStreaming();
        } else {
            webcamEnabledSubject.onNext(true);
        }
    }

    public void logMessage(String tag, String msg) {
        if (logger != null) {
            logger.info(tag, msg);
        }
    }

    public void release() {
        logger.info(TAG, "release");
        // leaveMeeting posts its task first, so releaseInternal, which quits the worker looper,
        // runs after the leave.
        leaveMeeting();
        audioManager.release();
        workerHandler.post(() -> releaseInternal());
    }

    public void reInitPeerConnection() {
        logger.info(TAG, "reInitPeerConnection");
        // Resubscribing is needed because the previous subscription ends after its first value or
        // was disposed by leaveMeeting; both subjects must emit again before streaming restarts.
        subscribeStates();
        workerHandler.post(() -> reInitConnection());
    }

    public void setEglContext(EglBase.Context context) {
        // The context reaches native before the EGL signal is emitted; this runs on the caller's
        // thread, not the worker.
        nSetEglContext(context);
        this.eglContext = context;
        micEnabledSubject.onNext(true);
    }

    public void setMicrophoneEnabled(final boolean enabled, final AsyncCallback<Boolean, Void> callback) {
        logger.info(TAG, "setMicrophoneEnabled[" + enabled + "]");
        // Only enabling needs RECORD_AUDIO; disabling is always queued. On denial the callback
        // gets fail(), so onError(null), and nothing is posted.
        if (enabled && !hasPermission(Manifest.permission.RECORD_AUDIO)) {
            logger.info(TAG, " > setMicrophoneEnabled[true] permission denied");

            if (callback != null) {
                callback.fail();
            }
            return;
        }
        workerHandler.post(() -> applyMicrophoneEnabled(enabled, callback));
    }

    public void setVideoSource(@NonNull VideoEncoderSource videoEncoderSource) {
        this.videoSource = videoEncoderSource;
        applyVideoFormat();
    }

    public void setWebcamEnabled(final boolean enabled, final AsyncCallback<Boolean, Void> callback) {
        logger.info(TAG, "setWebcamEnabled[" + enabled + "]");
        if (enabled && !hasPermission(Manifest.permission.CAMERA)) {
            logger.info(TAG, " > setWebcamEnabled[true] permission denied");

            if (callback != null) {
                callback.fail();
            }
            return;
        }
        // When a source is set, the 640x360 at 24 fps format is re-applied on the calling thread
        // before the enable is queued.
        if (enabled && videoSource != null) {
            applyVideoFormat();
        }
        workerHandler.post(() -> applyWebcamEnabled(enabled, callback));
    }

    public void setWebcamProfile(int profile) {
        nSetWebcamProfile(profile);
    }

    public final void startStreaming() {
        workerHandler.post(() -> startStreamingInternal());
    }

    public void updateDownloadCount(int id, int tag, int size) {
        workerHandler.post(() -> applyDownloadCount(id, tag, size));
    }

    private void applyVolume(int volume) {
        logger.info(TAG, " > onVolumeChanged run");

        if (nSetSystemVolume(volume)) {
            logger.info(TAG, " > nSetSystemVolume[" + volume + "] successfully");

        } else {
            logger.warn(TAG, " > nSetSystemVolume[" + volume + "] failed");
        }
    }

    /**
     * Needs a non-null videoSource; both callers set or check it first. A source with no encoder
     * skips nSetVideoEncoder.
     */
    public final void applyVideoFormat() {
        videoSource.resetFormat(640, 360, 24);
        nSetVideoSource(videoSource.getSourceHandle());

        MediaCodecPfVideoEncoder encoder = videoSource.getEncoder();
        if (encoder != null)
            nSetVideoEncoder(encoder);
    }

    private void applyDownloadCount(int id, int tag, int size) {
        logger.info(TAG, " > updateDownloadCount run");

        if (nUpdateDownloadCount(id, tag, size)) {
            logger.info(TAG, " > updateDownloadCount successfully");
        } else {
            logger.warn(TAG, " > updateDownloadCount failed");
        }
    }

    private void applyJoinResult(String roomId, int[] profileList, String userId, String endpointId, int peerCount) {
        logger.info(TAG, " > nSetJoinResult run");

        if (nSetJoinResult(roomId, profileList, userId, endpointId, peerCount)) {
            logger.info(TAG, " > nSetJoinResult successfully");
        } else {
            logger.warn(TAG, " > nSetJoinResult failed");
        }
    }

    /**
     * Reports the resulting state rather than success: a successful enable gives true, a failed
     * enable false, a successful disable false and a failed disable true. The callback runs on the
     * main thread.
     */
    private void applyMicrophoneEnabled(final boolean enabled, final AsyncCallback<Boolean, Void> callback) {
        final boolean success;

        if (nSetEnableMicrophone(enabled)) {
            logger.info(TAG, " > setMicrophoneEnabled[" + enabled + "] successfully");

            success = enabled;
        } else {
            logger.warn(TAG, " > setMicrophoneEnabled[" + enabled + "] failed");

            success = !enabled;
        }

        if (callback != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    callback.onSuccess(success);
                }
            });
        }
    }

    private void applyPinkNoise(boolean enable, int level, int delay) {
        logger.info(TAG, " > setPinkNoiseEnabled run");

        if (nSetPinkNoiseEnabled(enable, level, delay)) {
            logger.info(TAG, " > setPinkNoiseEnabled[" + enable + "] successfully");

        } else {
            logger.warn(TAG, " > setPinkNoiseEnabled[" + enable + "] failed");
        }
    }

    private void applyPoorConnectionHint(boolean enable, int volumeGain) {
        logger.info(TAG, " > setPoorConnectionAudioHintEnabled run");
        if (nSetPoorConnectionAudioHintEnabled(enable, volumeGain)) {
            logger.info(TAG, " > setPoorConnectionAudioHintEnabled[" + enable + "] successfully");
        } else {
            logger.warn(TAG, " > setPoorConnectionAudioHintEnabled[" + enable + "] failed");
        }
    }

    /**
     * Same state-reporting rule as applyMicrophoneEnabled, with the callback posted to the main
     * thread.
     */
    private void applyWebcamEnabled(final boolean enabled, final AsyncCallback<Boolean, Void> callback) {
        final boolean success;

        if (nSetEnableWebcam(enabled)) {
            logger.info(TAG, " > setWebcamEnabled[" + enabled + "] successfully");
            success = enabled;
        } else {
            logger.warn(TAG, " > setWebcamEnabled[" + enabled + "] failed");
            success = !enabled;
        }

        if (callback != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    callback.onSuccess(success);
                }
            });
        }
    }

    private void startStreamingInternal() {
        logger.info(TAG, " > nStartStreaming run");

        if (nStartStreaming()) {
            logger.info(TAG, " > nStartStreaming successfully");
        } else {
            logger.warn(TAG, " > nStartStreaming failed");
        }
    }

    private void reInitConnection() {
        if (nReInitPeerConnection()) {
            logger.info(TAG, " > nReInitPeerConnection successfully, reJoinCount:");
        } else {
            logger.warn(TAG, " > nReInitPeerConnection failed");
        }
    }

    /**
     * Must be the last task on the worker, since it quits the worker's looper.
     */
    private void releaseInternal() {
        logger.info(TAG, " > release run");

        if (nReleasePfRTCClient()) {
            logger.info(TAG, " > release successfully");
        } else {
            logger.info(TAG, " > release failed");
        }

        // Drops everything still pending on the main thread, including listener notifications and
        // callbacks posted by earlier worker tasks.
        mainHandler.removeCallbacksAndMessages(null);
        // quit() discards messages still queued on the worker, and any post made after this never
        // runs.
        workerHandler.getLooper().quit();

        // The logger is closed before the upload, so upload problems go through Log instead.
        logger.close();

        // Upload is tried only when prepareMeeting supplied a file name, and only then is the
        // record directory deleted, whether the upload succeeds or throws.
        if (!TextUtils.isEmpty(audioFileName)) {
            try {
                uploadAudioRecording();
            } catch (Throwable tr) {
                Log.warnThrowable(TAG, "copyAudioRecordingFile failed", tr);
            } finally {
                if (audioRecordDir.exists()) {
                    FileUtils2.deleteRecursively(audioRecordDir);
                }
            }
        }
    }

    /**
     * Ignores both flags and returns true, so the subscription reacts only to both subjects having
     * emitted, not to their values.
     */
    public static Boolean combineFlags(Boolean micEnabled, Boolean webcamEnabled) throws Exception {
        return true;
    }

    /**
     * The value is ignored; reaching here means both signals have arrived.
     */
    private void onStatesReady(Boolean ready) throws Exception {
        startStreaming();
    }

    /**
     * Synchronized with subscribeStates so the field is not swapped while it is being disposed.
     */
    public final synchronized void disposeSubscription() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    // Starts streaming once both the EGL context and the join result have been signalled
    public final synchronized void subscribeStates() {
        disposeSubscription();
        // combineLatest emits only after each subject has produced a value; take(1) then
        // completes, so streaming starts at most once per subscription, on the main thread via
        // observeOn.
        subscription = Observable.combineLatest(micEnabledSubject.doOnNext(io.reactivex.internal.functions.Functions.emptyConsumer()), webcamEnabledSubject.doOnNext(io.reactivex.internal.functions.Functions.emptyConsumer()),
                        (micEnabled, webcamEnabled) -> combineFlags(micEnabled, webcamEnabled))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .take(1L)
                .subscribe(ready -> onStatesReady(ready), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }

    public final synchronized void uploadAudioRecording() {

        // Takes the first .opus file that uploads without throwing; a failure is logged and the
        // loop tries the next .opus file.
        final File[] files = audioRecordDir.listFiles();
        for (File f : files) {
            final String name = f.getName();
            if (name.endsWith(".opus")) {
                try {
                    // The upload always uses audioFileName plus .opus, whatever the recorded file
                    // is called.
                    final String callRecordFileName = audioFileName + ".opus";

                    final DoNetworkFile.GetUploadUrlResult result = DoNetworkFile.getUploadUrl(
                            "",
                            useHttps,
                            accessToken,
                            "AUD_OGG",
                            /*contentType=*/"audio/ogg",
                            callRecordFileName)
                            .get2()
                            .getResult();

                    final com.google.gson.Gson gson = new com.google.gson.Gson();
                    // Stores the upload URL result as JSON under the call file name, copies the
                    // recording into logDir under that name, then starts the upload service.
                    OneOnOnePreferenceHelper.setStringSetting(callRecordFileName, gson.toJson(result));
                    FileUtils2.copyFile(f, new File(logDir, callRecordFileName));

                    CloudSettingUtils.INSTANCE.getOneOnOneUploadService()
                            .setBound(true)
                            .start();

                    break;
                } catch (Throwable tr) {
                    Log.warn(TAG, "" + tr);
                }
            }
        }
    }

    // Helper methods for supported profiles
    public static final List<Integer> defaultProfiles = Arrays.asList(0);
    /** The call screens' name for the default video capability list. */
    public static final List<Integer> DEFAULT_VIDEO_CAPS = defaultProfiles;

    public final List<Integer> parseIntList(String s) {
        try {
            JSONArray jarray = new JSONArray(s);
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < jarray.length(); ++i) {
                // The (int) cast on Object unboxes an Integer, so an element such as 1.5 or a
                // string throws ClassCastException, which the JSONException catch does not handle.
                list.add((int) jarray.get(i));
            }
            return list;
        } catch (JSONException e) {
            Log.error(TAG, "");
        }

        return defaultProfiles;
    }

    private long nCreatePfRTCClient(Context context, Logger logger, String path, boolean audioRecord) {
        return PfRtcNative.create(this, path, audioRecord);
    }

    private void nEnableRecording(boolean enable) {
        PfRtcNative.client(nativePfRTCClient).recording = enable;
    }

    private boolean nReleasePfRTCClient() {
        return PfRtcNative.release(nativePfRTCClient);
    }

    private boolean nSetEnableMicrophone(boolean enabled) {
        return PfRtcNative.setMicrophone(nativePfRTCClient, enabled);
    }

    private boolean nSetPinkNoiseEnabled(boolean enable, int level, int delay) {
        // Success here is just PfRtcNative.exists for the handle.
        return PfRtcNative.exists(nativePfRTCClient);
    }

    private boolean nSetPoorConnectionAudioHintEnabled(boolean enable, int volumeGain) {
        return PfRtcNative.exists(nativePfRTCClient);
    }

    private boolean nSetEnableWebcam(boolean enabled) {
        return PfRtcNative.setWebcam(nativePfRTCClient, enabled);
    }

    private boolean nStartStreaming() {
        return PfRtcNative.startStreaming(nativePfRTCClient);
    }

    private boolean nSetJoinResult(String roomID, int[] profileList, String userID, String userName, int peerCount) {
        return PfRtcNative.join(nativePfRTCClient, roomID, userID);
    }

    private boolean nSetSystemVolume(int volume) {
        return PfRtcNative.setSystemVolume(nativePfRTCClient, volume);
    }

    private boolean nReInitPeerConnection() {
        return PfRtcNative.exists(nativePfRTCClient);
    }

    private boolean nLeaveEvent() {
        return PfRtcNative.leave(nativePfRTCClient);
    }

    private boolean nSetEglContext(Object eglContext) {
        return PfRtcNative.exists(nativePfRTCClient);
    }

    private void nAddVideoRenderer(int streamId, long rendererPointer) {
    }

    private String nGetWebcamEncodeProfileList() {
        return PfRtcNative.profileList();
    }

    private String nGetWebcamDecodeProfileList() {
        return PfRtcNative.profileList();
    }

    private int[] nGetWebcamResolution(int profile) {
        return PfRtcNative.resolution(profile);
    }

    private boolean nIsMicrophoneEnabled() {
        return PfRtcNative.client(nativePfRTCClient).microphoneEnabled;
    }

    private boolean nIsWebcamEnabled() {
        return PfRtcNative.client(nativePfRTCClient).webcamEnabled;
    }

    private void nSetVideoSource(long pointer) {
    }

    public void nSetVideoEncoder(MediaCodecPfVideoEncoder encoder) {
    }

    private boolean nSetWebcamProfile(int profile) {
        return PfRtcNative.setWebcamProfile(nativePfRTCClient, profile);
    }

    private boolean nUpdateDownloadCount(int id, int tag, int size) {
        return PfRtcNative.exists(nativePfRTCClient);
    }

    public static String formatStats(Map<String, Integer> stats) {
        // A TreeSet orders the keys, giving one key:value per line, e.g. {rtt=40, bw=900} becomes
        // "bw:900\nrtt:40". The last newline is trimmed, and an empty map gives "".
        Set sortedKeys = new TreeSet(stats.keySet());
        StringBuilder output = new StringBuilder();
        for (Object sortedKey : sortedKeys) {
            String key = (String) sortedKey;
            output.append(key).append(":").append(stats.get(key)).append("\n");
        }
        if (output.length() > 0)
            output.deleteCharAt(output.length() - 1);
        return output.toString();
    }

    private void notifyLowBandwidth() {
        Listener listener = listenerRef.get();
        if (listener != null) {
            listener.onLowBandwidth();
        }
    }

    private void notifyQosInfo(Map stats) {
        // Encoder bitrates are logged only while a source with an encoder is attached; the
        // listener is told either way.
        if (videoSource != null && videoSource.getEncoder() != null) {
            logger.info(TAG, formatStats(stats));
            logger.info(TAG, videoSource.getEncoder().getBitratesString());
        }

        Listener listener = listenerRef.get();
        if (listener != null) {
            listener.onQosInfo(stats);
        }
    }

    private void notifyRtcReady(String roomID, String endpointID) {
        Listener listener = listenerRef.get();
        if (listener != null) {
            listener.onRtcReady(roomID, endpointID);
        }
    }

    private void notifyStatInfo(Map stats) {
        if (videoSource != null && videoSource.getEncoder() != null) {
            logger.info(TAG, formatStats(stats));
            logger.info(TAG, videoSource.getEncoder().getBitratesString());
        }

        Listener listener = listenerRef.get();
        if (listener != null) {
            listener.onStatInfo(stats);
        }
    }

    private void notifyStreamingReady() {
        Listener listener = listenerRef.get();
        if (listener != null) {
            listener.onStreamingReady();
        }
    }

    /**
     * Called from leaveMeeting on the caller's thread; nulling the field stops setWebcamEnabled
     * from re-applying the format.
     */
    public final void disposeVideoSource() {
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
    }

    public final void logDeviceInfo() {
        // Logs the device build fields and the echo-cancellation inputs once, at construction.
        final String deviceinfo =
                "DEVICE:" + Build.DEVICE
                        + ", MODEL:" + Build.MODEL
                        + ", PRODUCT:" + Build.PRODUCT
                        + ", BOARD:" + Build.BOARD
                        + ", HARDWARE:" + Build.HARDWARE
                        + ", BRAND:" + Build.BRAND
                        + ", MANUFACTURER:" + Build.MANUFACTURER;
        logger.info(TAG, deviceinfo);
        // The ! prefixes print inverted flags, e.g. !Blacklist(true) means the WebRTC-based
        // canceller is not in use; *manual marks values GestureListener reports as set manually.
        final String aecInfo = "Built-In AEC(" + WebRtcAudioEffects.canUseAcousticEchoCanceler() + "):  "
                + "HW(" + WebRtcAudioEffects.isAcousticEchoCancelerSupported() + ")  "
                + "!AOSP(" + !WebRtcAudioEffects.isAcousticEchoCancelerExcludedByUUID() + ")  "
                + "!Blacklist(" + !WebRtcAudioUtils.useWebRtcBasedAcousticEchoCanceler() + (GestureListener.isBlacklistSetManually() ? " *manual" : "") + ")  "
                + "Sampling-Rate(" + WebRtcAudioUtils.getDefaultSampleRateHz() + "Hz" + (GestureListener.isSamplingRateSetManually() ? " *manual" : "") + ")";

        logger.info(TAG, aecInfo);
    }

    public final void setPinkNoiseEnabled(boolean enabled, int level, int delay) {
        logger.info(TAG, "setPinkNoiseEnabled: " + enabled);
        workerHandler.post(() -> applyPinkNoise(enabled, level, delay));
    }

    public final void setPoorConnectionAudioHint(boolean enable, int volumeGain) {
        logger.info(TAG, "setPoorConnectionAudioHintEnabled: " + enable);
        workerHandler.post(() -> applyPoorConnectionHint(enable, volumeGain));
    }

    /**
     * Every method is invoked on the main thread, posted from the native callbacks above.
     */
    public interface Listener {
        void onLowBandwidth();
        void onStatInfo(Map<String, Integer> stats);
        void onQosInfo(Map<String, Integer> stats);
        void onRtcError(int err, String msg);
        void onStreamingReady();
        void onRtcReady(String roomID, String userID);
    }
}
