package app.util2;

/**
 * Receives the result of a background task on the thread it is posted to.
 */
public interface Callback<T> {
    void accept(T result);
}
