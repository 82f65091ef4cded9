/*
 * Starts each child task on this task's executor with the next element of the parameter list, and
 * completes only once every child has delivered a result. Each child is chained to a
 * CollectCallback, so results and errors come back through collectItem and collectError rather
 * than through doWork's return value. Results are appended in the order they arrive. An error is
 * passed to the next task and cancels every child.
 */
package com.pf.common.utility;

import java.util.List;

/**
 * Starts each task with the next element of the parameter list and collects their results into
 * {@link #results}; completes once every task has delivered a result.
 */
public class CollectTask<TParam, TProgress, TResult> extends PromisedTask<List<TParam>, TProgress, List<TResult>> {
    private final List<TResult> results;
    private final List<PromisedTask<TParam, TProgress, TResult>> tasks;


    public CollectTask(List<TResult> collectedList,
                List<PromisedTask<TParam, TProgress, TResult>> taskList) {
        this.results = collectedList;
        this.tasks = taskList;
    }

    public final void collectItem(TResult result) {
        if (isCancelled()) {
            return;
        }

        results.add(result);
        // The collected list must start empty, because completion compares its size with the task
        // count: with three tasks, the third result to arrive triggers completion.
        if (results.size() == tasks.size()) {
            // 之所以这里传入null，是因为该任务通过results传递其需要的参数
            super.complete(null);
        }
    }

    public final void collectError(TaskError e) {
        if (isCancelled()) {
            return;
        }

        if (nextTask != null) {
            nextTask.reportError(e);
        }

        for (PromisedTask<TParam, TProgress, TResult> task : tasks) {
            task.cancelTask(true);
        }
    }

    @Override
    public List<TResult> doWork(List<TParam> params) throws TaskError {
        if (params != null && params.size() < tasks.size()) {
            throw new TaskError(new IndexOutOfBoundsException())
                    .withCode(-2147483644)
                    .withMessage("Parameter count is less than task count");
        }

        for (PromisedTask<TParam, TProgress, TResult> task : tasks) {
            // params.remove(0) consumes the caller's list from the front, so the first task gets
            // the first element and any extra parameters stay in the list.
            task.executeOn(executor, params == null ? null : params.remove(0)).chainTo(new CollectCallback<>(this));
        }

        // 一定返回null
        return null;
    }

    @Override
    public void cancel() {
        for (PromisedTask<TParam, TProgress, TResult> task : tasks) {
            task.cancelTask(true);
        }

        super.cancel();
    }

    @Override
    public void onError(TaskError error) {
        for (PromisedTask<TParam, TProgress, TResult> task : tasks) {
            task.cancelTask(true);
        }

        super.onError(error);
    }

    /**
     * This is left empty so the runner's post-execute call with doWork's null does not advance the
     * chain; only collectItem completes it.
     */
    @Override
    public synchronized void complete(List<TResult> result) {

    }
}
