/*
 * Steps a VideoConsultationStreamingFilter through its recording phases as a small state machine.
 * The same object serves as the VideoEncoderSource that hands the filter's encoder and native
 * capturer handle to the RTC layer. updateStreaming is the driver: it prepares from UNKNOWN,
 * starts from PREPARING and resumes from PAUSE. In START, RESUME or DISPOSE it does nothing.
 * pauseIfRunning, dispose and resetStatus move the state from outside that loop, and each
 * transition is logged through the DoNetworkManager logger before the filter is called.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc;

import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.clgpuimage.FrameRenderer;
import com.torletro.clrtc.PFRTCVideoCapturer;
import com.torletro.clrtc.VideoEncoderSource;

import org.webrtc.MediaCodecPfVideoEncoder;

public final class VideoConsultationStreamingCtrl implements VideoEncoderSource {
    public final VideoConsultationStreamingFilter streamingFilter;
    public VideoConsultationStreamingCtrl.Status status;
    /**
     * Can run from any state; afterwards updateStreaming does nothing until resetStatus returns
     * the state to UNKNOWN.
     */
    public final void disposeStreaming() {
        DoNetworkManager.getLogger().onAdd("VideoConsultationStreamingCtrl", "disposeStreaming");
        this.status = VideoConsultationStreamingCtrl.Status.DISPOSE;
        this.streamingFilter.stopRecording();
    }

    public final void pauseStreaming() {
        DoNetworkManager.getLogger().onAdd("VideoConsultationStreamingCtrl", "pauseStreaming");
        this.status = VideoConsultationStreamingCtrl.Status.PAUSE;
        this.streamingFilter.pauseRecording();
    }

    public final void prepareStreaming() {
        // Preparing is allowed only from UNKNOWN; any other state throws.
        if (this.status != VideoConsultationStreamingCtrl.Status.UNKNOWN) {
            throw new IllegalStateException("IllegalStateException:" + this.status);
        } else {
            DoNetworkManager.getLogger().onAdd("VideoConsultationStreamingCtrl", "prepareStreaming");
            this.status = VideoConsultationStreamingCtrl.Status.PREPARING;
            this.streamingFilter.prepareRecording();
        }
    }

    /**
     * A fresh controller needs two calls to go live: the first prepares it, the second starts it,
     * and a third does nothing.
     */
    public void updateStreaming() {
        if (this.status == VideoConsultationStreamingCtrl.Status.UNKNOWN) {
            this.prepareStreaming();
        } else {
            if (this.status == VideoConsultationStreamingCtrl.Status.PREPARING) {
                this.startStreaming();
            } else {
                VideoConsultationStreamingCtrl.Status current = this.status;
                if (current == VideoConsultationStreamingCtrl.Status.PAUSE) {
                    this.resumeStreaming();
                } else if (current != VideoConsultationStreamingCtrl.Status.START && current != VideoConsultationStreamingCtrl.Status.RESUME) {
                    if (current != VideoConsultationStreamingCtrl.Status.DISPOSE) {
                        throw new IllegalStateException("status:" + this.status + " is illegal");
                    }
                }
            }
        }
    }

    public final void resumeStreaming() {
        DoNetworkManager.getLogger().onAdd("VideoConsultationStreamingCtrl", "resumeStreaming");
        this.status = VideoConsultationStreamingCtrl.Status.RESUME;
        this.streamingFilter.resumeRecording();
    }

    public final void startStreaming() {
        // Starting is allowed only directly after preparing; any other state throws.
        if (this.status != VideoConsultationStreamingCtrl.Status.PREPARING) {
            throw new IllegalStateException("IllegalStateException:" + this.status);
        } else {
            DoNetworkManager.getLogger().onAdd("VideoConsultationStreamingCtrl", "startStreaming");
            this.status = VideoConsultationStreamingCtrl.Status.START;
            this.streamingFilter.startRecordingThread();
        }
    }

    /**
     * Only START and RESUME count as running; in any other state the call does nothing.
     */
    public void pauseIfRunning() {
        if (this.status == VideoConsultationStreamingCtrl.Status.RESUME || this.status == VideoConsultationStreamingCtrl.Status.START) {
            this.pauseStreaming();
        }

    }

    @Override
    public MediaCodecPfVideoEncoder getEncoder() {
        return this.streamingFilter.getEncoder();
    }

    @Override
    public long getSourceHandle() {
        return this.streamingFilter.getNativeCapturer();
    }

    public final void addCaptureFormat() {
        // The constructor calls this after the filter exists, since the handle comes from the
        // filter's native capturer.
        PFRTCVideoCapturer.nativeAddSupportedCaptureFormat(this.getSourceHandle(), 640, 368, 30, 17);
    }

    public void setResolution(int width, int height) {
        this.streamingFilter.setFrameSize(width, height);
    }

    @Override
    public void resetFormat(int w, int h, int rowBytes) {
    }

    @Override
    public void dispose() {
        this.disposeStreaming();
    }

    public VideoConsultationStreamingFilter getStreamingFilter() {
        return this.streamingFilter;
    }

    public void setErrorListener(VideoConsultationStreamingFilter.ErrorListener errorListener) {
        this.streamingFilter.setErrorListener(errorListener);
    }

    public void setListener(VideoConsultationStreamingFilter.EglContextListener listener) {
        // setListener and setSinkListener both set the same filter callback, just as
        // setErrorListener and setEventListener both set the same error listener.
        this.streamingFilter.setCallback(listener);
    }

    public FrameRenderer.Sink<? super FrameRenderer.Frame> getStreamSink() {
        return this.streamingFilter;
    }

    /**
     * Returning to UNKNOWN makes the next updateStreaming call prepare again.
     */
    public void resetStatus() {
        this.status = VideoConsultationStreamingCtrl.Status.UNKNOWN;
    }

    public void setSinkListener(VideoConsultationStreamingFilter.EglContextListener sinkListener) {
        this.streamingFilter.setCallback(sinkListener);
    }

    public void setEventListener(VideoConsultationStreamingFilter.ErrorListener errorListener) {
        this.streamingFilter.setErrorListener(errorListener);
    }

    public VideoConsultationStreamingCtrl() {
        // The filter must exist before resetStatus and addCaptureFormat, because addCaptureFormat
        // reads the filter's native capturer.
        this.streamingFilter = new VideoConsultationStreamingFilter();
        this.resetStatus();
        this.addCaptureFormat();
    }

    public enum Status {
        START,
        PAUSE,
        RESUME,
        DISPOSE,
        UNKNOWN,
        PREPARING;

        private Status() {
        }
    }
}
