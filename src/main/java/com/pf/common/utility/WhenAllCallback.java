/*
 * Forwards one child's outcome to its WhenAllTask: a result tries to complete the owner, while an
 * error is stored and counted down, failing the owner once no child remains.
 */
package com.pf.common.utility;

public class WhenAllCallback<TResult> extends PromisedTask.ResultTask<TResult> {
    private final WhenAllTask<?, ?, TResult> owner;

    public WhenAllCallback(WhenAllTask<?, ?, TResult> owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(TResult result) {
        owner.onAllSucceeded(result);
    }

    @Override
    public void onError(TaskError error) {
        owner.failure = error;
        if (owner.remaining.decrementAndGet() <= 0) {
            owner.onAllFailed();
        }
    }
}
