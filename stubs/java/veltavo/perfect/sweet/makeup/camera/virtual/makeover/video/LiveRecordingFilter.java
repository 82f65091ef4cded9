package veltavo.perfect.sweet.makeup.camera.virtual.makeover.video;

import androidx.annotation.Nullable;

import com.torletro.clgpuimage.ImageRenderer;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the live camera's recording filter of the CLGPUImage GL renderer library (not
 * served). There is no GL surface and no video encoder here: while recording, each frame the
 * renderer draws is written as it comes (its NV21 bytes, one frame after another) to the config's
 * output path. A pause drops the frames and the gap, the time listener hears the recorded time
 * after each frame, and the error listener hears an output that can't be written. No sound is
 * recorded. The GL lifecycle calls (prepare, onPreviewStarted, resumeFilters) have nothing to do.
 */
public class LiveRecordingFilter implements ImageRenderer.FrameConsumer<ImageRenderer.FrameData> {

    public interface EncoderErrorListener {
        void onEncoderError(Exception error);
    }

    public interface FrameTimeListener {
        void onFrameTime(long recordedMs);
    }

    /** Where the recording goes and the size of its frames. */
    public static class RecordingConfig {
        public final String outputPath;
        public final int encodedWidth;
        public final int encodedHeight;

        public RecordingConfig(String outputPath, int encodedWidth, int encodedHeight) {
            this.outputPath = outputPath;
            this.encodedWidth = encodedWidth;
            this.encodedHeight = encodedHeight;
        }

        public String getOutputPath() {
            return outputPath;
        }

        public int getEncodedWidth() {
            return encodedWidth;
        }

        public int getEncodedHeight() {
            return encodedHeight;
        }
    }

    @Nullable
    private OutputStream output;
    private volatile boolean paused;
    private long lastFrameNs;
    private long recordedNs;
    @Nullable
    private EncoderErrorListener errorListener;
    @Nullable
    private FrameTimeListener timeListener;

    public void prepare() {
    }

    public void onPreviewStarted() {
    }

    public void resumeFilters() {
    }

    public boolean isAudioRecording() {
        return false;
    }

    public void setErrorListener(@Nullable EncoderErrorListener listener) {
        errorListener = listener;
    }

    public void setTimeListener(@Nullable FrameTimeListener listener) {
        timeListener = listener;
    }

    public synchronized void startRecording(@Nullable RecordingConfig config) {
        stopRecording();
        paused = false;
        lastFrameNs = 0;
        recordedNs = 0;
        try {
            if (config == null) {
                throw new IOException("no recording config");
            }
            output = new BufferedOutputStream(new FileOutputStream(config.getOutputPath()));
        } catch (IOException e) {
            reportError(e);
        }
    }

    public void pauseRecording() {
        paused = true;
    }

    public synchronized void resumeRecording() {
        paused = false;
        lastFrameNs = 0;
    }

    public synchronized void stopRecording() {
        if (output == null) {
            return;
        }
        try {
            output.close();
        } catch (IOException e) {
            reportError(e);
        }
        output = null;
    }

    @Override
    public synchronized void accept(ImageRenderer.FrameData frame) {
        if (output == null || paused || frame.data == null) {
            return;
        }
        try {
            output.write(frame.data);
        } catch (IOException e) {
            reportError(e);
            return;
        }
        if (lastFrameNs != 0) {
            recordedNs += frame.timestampNs - lastFrameNs;
        }
        lastFrameNs = frame.timestampNs;
        FrameTimeListener listener = timeListener;
        if (listener != null) {
            listener.onFrameTime(recordedNs / 1_000_000L);
        }
    }

    private void reportError(Exception error) {
        EncoderErrorListener listener = errorListener;
        if (listener != null) {
            listener.onEncoderError(error);
        }
    }
}
