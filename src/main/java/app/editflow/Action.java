package app.editflow;

/**
 * Something shown for the length of a gesture or a task (a busy indicator, a pending task):
 * {@link #start()} when it begins, {@link #finish()} when it ends. Built by {@link UiActions}.
 */
public interface Action {
    void start();

    void finish();
}
