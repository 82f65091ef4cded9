/*
 * Wraps a PfGPUBufferToVideoEncodedFilter and tracks a recording status next to it. configure
 * builds the settings that startRecording hands to the filter, so it should run before starting.
 * startRecording and stopRecording set status to START or STOP, while pause and drain pass
 * straight to the filter and leave status alone. restart stops the filter, then drops status to
 * UNKNOWN.
 */
package com.torletro.youperfect.video;

import com.torletro.youperfect.kernelctrl.gpuimage.PfGPUBufferToVideoEncodedFilter;

public class GpuBufferToVideoEncoder {
    public RecordingStatus status;

    public enum RecordingStatus {
        START,
        PAUSE,
        RESUME,
        STOP,
        UNKNOWN
    }

    public PfGPUBufferToVideoEncodedFilter.RecordingConfig settings = null;
    public PfGPUBufferToVideoEncodedFilter filter;

    public GpuBufferToVideoEncoder() {
        filter = new PfGPUBufferToVideoEncodedFilter();
        resetStatus();
    }

    public void configure(String path, int frameWidth, int frameHeight, int FRAME_RATE, int BIT_RATE) {
        this.settings = new PfGPUBufferToVideoEncodedFilter.Builder()
                .setOutputPath(path)
                .setSize(frameWidth, frameHeight)
                .setFrameRate(FRAME_RATE)
                .setBitRate(BIT_RATE).build();
    }

    public void restart() {
        stopRecording();
        resetStatus();
    }

    public void resumeRecording() {
        // Only a STOP status restarts here; after restart the status is UNKNOWN, and after pause
        // it stays START, so in both cases this call does nothing.
        if (status == RecordingStatus.STOP) {
            startRecording();
        }
    }

    public final void startRecording() {
        status = RecordingStatus.START;
        filter.startRecording(settings);
    }

    public final void stopRecording() {
        status = RecordingStatus.STOP;
        filter.stopRecording();
    }

    public void pause() {
        filter.pause();
    }

    public PfGPUBufferToVideoEncodedFilter getFilter() {
        return filter;
    }

    public void drain() {
        filter.drain();
    }

    public void stop() {
        stopRecording();
    }

    public void resetStatus() {
        status = RecordingStatus.UNKNOWN;
    }

    public void setListener(PfGPUBufferToVideoEncodedFilter.Listener listener) {
        filter.setListener(listener);
    }
}
