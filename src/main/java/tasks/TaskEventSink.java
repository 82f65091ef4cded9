package tasks;

import com.pf.common.downloader.MultiPartTaskManager;

/**
 * Told each step of a download's life: created (queued), started, aborted, its result (also a
 * failed or timed-out one), completed, failed, and its content available for use.
 */
public interface TaskEventSink {
    TaskEventSink NONE = new TaskEventSink() {
        @Override
        public void onCreated() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onAborted() {
        }

        @Override
        public void onResult(MultiPartTaskManager.DownloadResult result) {
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onFailed(Throwable t) {
        }

        @Override
        public void onAvailable() {
        }
    };

    void onCreated();

    void onStarted();

    void onAborted();

    void onResult(MultiPartTaskManager.DownloadResult result);

    void onCompleted();

    void onFailed(Throwable t);

    void onAvailable();
}
