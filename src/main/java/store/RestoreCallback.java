package store;

/** Told when a restore (a fresh inventory query) has finished, whatever its outcome. */
public interface RestoreCallback {
    void onFinished();
}
