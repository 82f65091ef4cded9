/*
 * Tracks recording state around a LiveRecordingFilter and forwards calls to it. start, pause,
 * resume and stopFilter each set status first and then call the filter, and start and stop also
 * notify the optional listener. toggle moves STOP to START, START or RESUME to PAUSE, and PAUSE to
 * RESUME. From UNKNOWN, the state after construction or reset, toggle does nothing until a stop
 * sets STOP.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.video;

import com.torletro.clgpuimage.ImageRenderer;

public final class RecordingCtrl {
    public final LiveRecordingFilter filter = new LiveRecordingFilter();
    /**
     * Volatile, so a status written on one thread is seen by readers on other threads.
     */
    public volatile Status status;
    public LiveRecordingFilter.RecordingConfig filterInfo;
    public RecordingListener listener;

    public RecordingCtrl() {
        setUnknownStatus();
    }

    public void reset() {
        // Stops the filter without notifying the listener and leaves status UNKNOWN, so toggle
        // stays inert afterwards.
        stopFilter();
        setUnknownStatus();
    }

    public void stop() {
        stopFilter();

        if (listener != null) {
            listener.onStop();
        }
    }

    public void toggle() {
        if (status == Status.STOP) {
            start();
        } else if (status == Status.START || status == Status.RESUME) {
            pause();
        } else if (status == Status.PAUSE) {
            resume();
        }
    }

    public final void pause() {
        status = Status.PAUSE;
        filter.pauseRecording();
    }

    public final void resume() {
        status = Status.RESUME;
        filter.resumeRecording();
    }

    public final void start() {
        status = Status.START;
        // filterInfo is passed exactly as setFilterInfo left it, which may still be null.
        filter.startRecording(filterInfo);

        if (listener != null) {
            listener.onStart();
        }
    }

    public final void stopFilter() {
        status = Status.STOP;
        filter.stopRecording();
    }

    public LiveRecordingFilter getFilter() {
        return filter;
    }

    public ImageRenderer.FrameConsumer<? super ImageRenderer.FrameData> getOutput() {
        return filter;
    }

    public String getFilterName() {
        // Returns the config's output path, or an empty string before any config is set; the two
        // getters below likewise return -1 when there is no config.
        return filterInfo == null ? "" : filterInfo.getOutputPath();
    }

    public int getFilterId() {
        return filterInfo == null ? -1 : filterInfo.getEncodedHeight();
    }

    public int getFilterType() {
        return filterInfo == null ? -1 : filterInfo.getEncodedWidth();
    }

    public Status getStatus() {
        return status;
    }

    public void prepare() {
        filter.prepare();
    }

    public void setFilterInfo(LiveRecordingFilter.RecordingConfig info) {
        filterInfo = info;
    }

    public boolean isReady() {
        // Readiness is reported as whether the filter is recording audio.
        return filter.isAudioRecording();
    }

    public void release() {
        filter.onPreviewStarted();
    }

    public void setUnknownStatus() {
        status = Status.UNKNOWN;
    }

    public void setFrameListener(LiveRecordingFilter.EncoderErrorListener listener) {
        filter.setErrorListener(listener);
    }

    public void setErrorListener(LiveRecordingFilter.FrameTimeListener listener) {
        filter.setTimeListener(listener);
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    public void dispose() {
        filter.resumeFilters();
    }

    public enum Status {
        START, PAUSE, RESUME, STOP, UNKNOWN;

        public boolean isUnknown() {
            return this == Status.UNKNOWN;
        }

        public boolean isRunning() {
            return this == Status.START || this == Status.RESUME;
        }
    }

    public interface RecordingListener {
        void onStop();

        void onStart();
    }
}
