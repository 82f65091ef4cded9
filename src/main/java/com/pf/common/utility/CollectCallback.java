/*
 * Forwards one child task's outcome to its CollectTask: a delivered result goes to collectItem and
 * a reported error goes to collectError.
 */
package com.pf.common.utility;

public class CollectCallback<TParam, TResult> extends PromisedTask.ResultTask<TResult> {
    private final CollectTask<TParam, ?, TResult> owner;

    public CollectCallback(CollectTask<TParam, ?, TResult> owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(TResult result) {
        owner.collectItem(result);
    }

    @Override
    public void onError(TaskError error) {
        owner.collectError(error);
    }
}
