/*
 * Holds a message and its causing Exception in final fields; getCause returns the stored
 * exception, which may be null.
 */
package app.task;

public class TaskError {
    public final String message;
    public final Exception cause;

    public TaskError(String message, Exception ex) {
        this.message = message;
        this.cause = ex;
    }

    public Exception getCause() {
        return this.cause;
    }
}
