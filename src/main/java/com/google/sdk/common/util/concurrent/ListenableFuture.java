/*
 * Extends Future with a hook that runs a listener on a given executor.
 */
package com.google.sdk.common.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
	public void addListener(Runnable listener, Executor executor);
}
