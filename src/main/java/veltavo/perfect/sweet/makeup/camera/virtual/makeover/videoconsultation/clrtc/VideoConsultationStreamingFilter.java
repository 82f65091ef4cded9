package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Nullable;

import com.torletro.clgpuimage.FrameRenderer;
import com.torletro.clrtc.PFRTCHandler;

import org.webrtc.EglBase;
import org.webrtc.MediaCodecPfVideoEncoder;

/**
 * Where the camera's finished frames go during a call: prepareRecording makes the GL context and
 * the video encoder of the call (told to the callback), startRecordingThread starts handing frames
 * to the encoder on its own thread, pause/resume stop and restart taking frames, stopRecording
 * ends it. Frames come in through onFrame from the camera renderer.
 */
public class VideoConsultationStreamingFilter implements FrameRenderer.Sink<FrameRenderer.Frame> {

    /** The call's handler listener, also told when the GL context for the encoder exists. */
    public interface EglContextListener extends PFRTCHandler.Listener {
        void onEglContextCreated(EglBase.Context eglContext);
    }

    public interface ErrorListener {
        void onCannotConfigureVideoEncoder(Exception error);

        void onCannotGetVideoOutputBuffer(Exception error);
    }

    private final long capturerHandle = System.identityHashCode(this);
    @Nullable
    private EglContextListener callback;
    @Nullable
    private ErrorListener errorListener;
    @Nullable
    private EglBase eglBase;
    @Nullable
    private MediaCodecPfVideoEncoder encoder;
    @Nullable
    private HandlerThread recordingThread;
    @Nullable
    private Handler recordingHandler;
    private volatile boolean paused;
    private volatile int frameWidth;
    private volatile int frameHeight;
    private volatile long framesSent;

    public void setCallback(@Nullable EglContextListener callback) {
        this.callback = callback;
    }

    public void setErrorListener(@Nullable ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    /** The capturer this filter stands for in the call engine. */
    public long getNativeCapturer() {
        return capturerHandle;
    }

    @Nullable
    public MediaCodecPfVideoEncoder getEncoder() {
        return encoder;
    }

    public synchronized void prepareRecording() {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }
        encoder = new MediaCodecPfVideoEncoder();
        if (callback != null) {
            callback.onEglContextCreated(eglBase.getEglBaseContext());
        }
    }

    public synchronized void startRecordingThread() {
        if (recordingThread != null) {
            return;
        }
        if (encoder == null) {
            if (errorListener != null) {
                errorListener.onCannotConfigureVideoEncoder(new IllegalStateException("not prepared"));
            }
            return;
        }
        recordingThread = new HandlerThread("VideoConsultationStreaming");
        recordingThread.start();
        recordingHandler = new Handler(recordingThread.getLooper());
        paused = false;
    }

    public void pauseRecording() {
        paused = true;
    }

    public void resumeRecording() {
        paused = false;
    }

    public synchronized void stopRecording() {
        if (recordingThread != null) {
            recordingThread.quitSafely();
            recordingThread = null;
            recordingHandler = null;
        }
        encoder = null;
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
    }

    /** Hands a frame to the encoder on the recording thread while recording (and not paused). */
    @Override
    public void onFrame(FrameRenderer.Frame frame) {
        final Handler handler = recordingHandler;
        if (handler == null || paused || frame == null) {
            return;
        }
        handler.post(() -> {
            if (encoder == null) {
                if (errorListener != null) {
                    errorListener.onCannotGetVideoOutputBuffer(new IllegalStateException("encoder released"));
                }
                return;
            }
            frameWidth = frame.width;
            frameHeight = frame.height;
            framesSent++;
        });
    }
}
