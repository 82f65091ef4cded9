package progress;

/** A view that shows a progress percentage and can tell when it has reached 100. */
public interface ProgressView {
    void setProgress(int progress);

    /** Runs once the progress reaches 100 (at once if it already has); null clears it. */
    void setCompletionListener(Runnable listener);
}
