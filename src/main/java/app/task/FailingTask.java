/*
 * A task whose run rethrows the cause stored in the given TaskError; a null cause makes the throw
 * raise NullPointerException.
 */
package app.task;

public class FailingTask extends Task2 {
    @Override
    public void run(TaskError error) throws Exception {
        throw error.getCause();
    }
}
