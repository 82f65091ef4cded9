package tasks;

/**
 * Told how far a download has come, from 0 to 1.
 */
public interface ProgressListener {
    void onProgress(double progress);
}
