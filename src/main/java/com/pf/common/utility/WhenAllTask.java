/*
 * Starts every child task on this task's executor with the same parameter, and lets the first
 * delivered result complete it while cancelling the others. Each child reports through a
 * WhenAllCallback. Errors count down remaining, and when it reaches zero the last stored error
 * goes to the next task.
 */
package com.pf.common.utility;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs every task with the same parameter. Completes with the first result that arrives and cancels
 * the other tasks; reports the last error once every task has failed.
 */
public class WhenAllTask<TParam, TProgress, TResult> extends PromisedTask<TParam, TProgress, TResult> {
    private final List<PromisedTask<TParam, TProgress, TResult>> tasks;
    public AtomicInteger remaining;
    public boolean done = false;
    public TaskError failure = null;

    public WhenAllTask(List<PromisedTask<TParam, TProgress, TResult>> taskList) {
        tasks = taskList;
        // There is one count per child: with three children, the third error brings it to zero and
        // triggers onAllFailed.
        remaining = new AtomicInteger(tasks.size());
    }

    public final void onAllSucceeded(TResult result) {
        if (isCancelled() || done) {
            return;
        }

        done = true;

        for (PromisedTask<TParam, TProgress, TResult> task : tasks) {
            task.cancelTask(true);
        }

        super.complete(result);
    }

    public final void onAllFailed() {
        if (null != nextTask) {
            nextTask.reportError(failure);
        }

        clearNext();
    }

    @Override
    public TResult doWork(TParam param) throws TaskError {
        for (final PromisedTask<TParam, TProgress, TResult> task : tasks) {
            task.executeOn(executor, param).chainTo(new WhenAllCallback<TResult>(this));
        }

        return null;
    }

    @Override
    public void cancel() {
        for (final PromisedTask<TParam, TProgress, TResult> task : tasks) {
            task.cancelTask(true);
        }

        super.cancel();
    }

    /**
     * This is empty so doWork's null from the runner does not advance the chain; onAllSucceeded
     * calls the base complete instead.
     */
    @Override
    public synchronized void complete(TResult result) {

    }
}
