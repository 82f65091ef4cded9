/*
 * Base type for tasks that receive a TaskError and may throw any Exception.
 */
package app.task;

public abstract class Task2 {
    public abstract void run(TaskError err) throws Exception;
}
